/*
 * Item search screen: initViews wires a results list, a keyword search box, min and max price
 * boxes, a currency spinner and three category tabs, and keeps every filter value in static
 * fields. Each listener updates its field and then calls SearchRunnable.requestRedraw. The tab
 * switch and the first search pass true to requestRedraw, while filter edits pass false.
 * addSearchResult, showSearchStatus and showItemCount fill the list and the count shown to the
 * user. initViews has to run before any other method here, because the views and managers they use
 * are reached only through static fields it sets.
 */
package com.pelvalor.root.clothorganiser.UI;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalor.root.clothorganiser.Application.SearchRunnable;
import com.pelvalor.root.clothorganiser.R;

import app.data.manager.CategoryManager;
import app.data.manager.ClothesManager;
import app.data.manager.ItemManager;
import app.data.manager.RecordManager;
import app.data.manager.TypeManager;
import app.model.Currency;
import app.model.Item;
import app.model.ItemCategory;

import java.util.ArrayList;

public class ItemSearchActivity extends MainActivity {

    // The current list of search results
    public static ArrayList<SearchResult> searchResults;
    public static RecyclerView searchResultRecyclerView;
    public static SearchResultAdapter itemAdapter;

    public static TextView itemCountView;

    /**
     * Price bounds from the two edit boxes; null means the box is empty or its text does not parse
     * as a float, so that bound is not set.
     */
    public static Float minPrice;
    public static Float maxPrice;

    public static ProgressBar progressBar;

    public static ArrayList<ItemCategory> itemCategories;

    /**
     * -1 stands for "All" (spinner position 0); otherwise it holds the id of the chosen Currency.
     */
    public static int selectedCurrencyId;
    public static String searchKeyword;
    /**
     * The id that categoryLookup.findCategoryId returns for the "price" category under the
     * selected tab; it is recomputed whenever the tab changes.
     */
    public static Integer priceFilter;
    /**
     * Selected tab: 1 is clothes, 2 is shoes and 3 is accessories, the same numbers used by the
     * click handlers below.
     */
    public static int selectedCategory;

    public static RecordManager recordManager;
    public static ClothesManager clothesManager;
    public static ItemManager itemManager;
    public static TypeManager currencyRepository;

    enum ActivityMode { unknown }
    static boolean searchEnabled, addEnabled;
    static ActivityMode activityMode;

    /**
     * Resets the filter state and the managers, wires the views and listeners, then asks for a
     * first redraw and starts the SearchRunnable. Those two calls come last, after every filter
     * field has its initial value.
     */
    protected void initViews() {
        itemCategories = null;
        searchEnabled = true;
        addEnabled = true;
        activityMode = ActivityMode.unknown;
        recordManager = new RecordManager();
        categoryLookup = new CategoryManager();
        clothesManager = new ClothesManager();
        itemManager = new ItemManager();
        currencyRepository = new TypeManager();
        itemCountView = this.findViewById(R.id.itemCount);

        progressBar = this.findViewById(R.id.progressBar);
        // The bar is visible from the start and is hidden only through hideProgress.
        showProgress();

        searchResultRecyclerView = this.findViewById(R.id.searchResultRecyclerView);
        searchResultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given this same list, so adding to searchResults and then calling
        // notifyItemInserted is how rows appear.
        searchResults = new ArrayList<SearchResult>();
        itemAdapter = new SearchResultAdapter(this, searchResults);
        searchResultRecyclerView.setAdapter(itemAdapter);

        // Set the listener for the search box
        SearchView searchView = findViewById(R.id.itemSearchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String keyword) {
                searchKeyword = keyword;
                SearchRunnable.requestRedraw(false);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String keyword){
                searchKeyword = keyword;
                SearchRunnable.requestRedraw(false);
                return false;
            }
        });

        // Initial filters: all currencies, an empty keyword, no price bounds and the clothes tab.
        selectedCurrencyId = -1;
        searchKeyword = "";
        minPrice = null;
        maxPrice = null;
        selectedCategory = 1;
        // This must follow the assignment of selectedCategory, because the lookup is made for that
        // tab.
        priceFilter = categoryLookup.findCategoryId("price", selectedCategory);

        // Set the listener for the "Min price" edit box
        EditText minPriceField = findViewById(R.id.minPrice);
        minPriceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Example: "12.5" gives 12.5f, while an empty box, or a lone "-" typed on the way
                // to a negative number, leaves the bound null instead of throwing.
                if (s.length() == 0)
                    minPrice = null;
                else {
                    try {
                        minPrice = Float.parseFloat(s.toString());
                    } catch (NumberFormatException e) {
                        minPrice = null;
                    }
                }
                // A redraw is requested on every edit, including edits that leave the bound null.
                SearchRunnable.requestRedraw(false);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        // Set the listener for the "Max price" edit box
        EditText maxPriceField = findViewById(R.id.maxPrice);
        maxPriceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    maxPrice = null;
                else {
                    try {
                        maxPrice = Float.parseFloat(s.toString());
                    } catch (NumberFormatException e) {
                        maxPrice = null;
                    }
                }
                SearchRunnable.requestRedraw(false);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        // Set up currency spinner
        Spinner currencySpinner = this.findViewById(R.id.currencySpinner);
        final Currency[] currencies = currencyRepository.getCurrencies();
        // One extra slot, so position 0 is "All" and position p holds currencies[p-1].
        String[] currencyArray = new String[currencies.length+1];
        currencyArray[0] = "All";
        for (int i=0; i<currencies.length; i++)
            currencyArray[i+1] = currencies[i].name;

        ArrayAdapter<String> currencySpinnerAdapter
                = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, currencyArray);
        currencySpinner.setAdapter(currencySpinnerAdapter);
        currencySpinner.setSelection(0);
        // setSelection(0) causes a callback by itself; any non-null tag makes the listener skip
        // that one call and clear the tag.
        currencySpinner.setTag("ignoreFirstSelect");

        // listen to user selecting a currency
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The tag marks the selection made while setting up the spinner, which is ignored once.
                if (parent.getTag() != null) {
                    parent.setTag(null);
                    return;
                }

                // Example: with currencies A and B, position 2 maps to B's id and position 0 maps
                // to -1.
                if (position == 0)
                    selectedCurrencyId = -1;
                else
                    selectedCurrencyId = currencies[position-1].id;
                SearchRunnable.requestRedraw(false);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Get searching!
        SearchRunnable.requestRedraw(true);
        new SearchRunnable(this).start();
    }

    /**
     * Static, so it can be called without a reference to the activity; it uses the progressBar set
     * in initViews.
     */
    public static void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    static void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    // Called when the clothes tab is clicked
    public void ClothesSwitchClick(View view) {
        switchCategory(view, 1);
    }

    // Called when the shoes tab is clicked
    public void ShoesSwitchClick(View view) {
        switchCategory(view, 2);
    }

    // Called when the accessories tab is clicked
    public void AccessoriesSwitchClick(View view) {
        switchCategory(view, 3);
    }

    // ADD button clicks
    public void ClothesAddClick(View view) { openCategory(ItemSearchActivity.this, getString(R.string.clothes), 1); }
    public void ShoesAddClick(View view) { openCategory(ItemSearchActivity.this, getString(R.string.shoes), 2); }
    public void AccessoriesAddClick(View view) { openCategory(ItemSearchActivity.this, getString(R.string.accessories), 3); }

    /**
     * Builds a comma-separated list of the item's category names, leaving out "price" and "date
     * bought", and bolds the longest search term found in each name. It then appends one row and
     * notifies the adapter of that single insertion.
     */
    public void addSearchResult(Item item, String[] searchTerms, ArrayList<ItemCategory> categories) {

        SpannableString finalCategoryString = new SpannableString("");
        int numCategories = categories.size();

        // categoryNames[i] is read alongside categories[i], so the lookup must return one name per
        // category, in the same order.
        String[] categoryNames = categoryLookup.getCategoryNames(categories);

        // Setup a highlighted version of the categories
        int matchPos;
        for (int catIndex = 0; catIndex < numCategories; catIndex++) {

            if (categoryNames[catIndex].equals("price") || categoryNames[catIndex].equals("date bought"))
                continue;

            SpannableString s = new SpannableString(categoryNames[catIndex] + ", ");

            // Find the longest matching search term
            String largestSearchTerm = "";
            String catName = "";
            // Matching is done against the lowercased name, so only terms already in lower case
            // can match.
            for (String st : searchTerms) {
                catName = categoryNames[catIndex].toLowerCase();
                if (catName.contains(st) && st.length() > largestSearchTerm.length())
                    largestSearchTerm = st;
            }

            // Highlight the longest matching search term
            if (!largestSearchTerm.isEmpty()) {
                // Example: the terms "co" and "cot" against "Cotton" pick "cot", found at position
                // 0, so characters 0 to 3 of "Cotton, " become bold.
                matchPos = catName.indexOf(largestSearchTerm);
                s.setSpan(new StyleSpan(Typeface.BOLD), matchPos, matchPos + largestSearchTerm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Add this category name to the final string
            finalCategoryString = new SpannableString(TextUtils.concat(finalCategoryString, s));
        }

        // Remove the trailing ", "
        if (finalCategoryString.length() > 2) {
            finalCategoryString = (SpannableString) finalCategoryString.subSequence(0, finalCategoryString.length() - 2);
        }

        // Add the result
        searchResults.add(new SearchResult(item, categories, finalCategoryString, null));
        itemAdapter.notifyItemInserted(searchResults.size() - 1);
    }

    /**
     * The switch must run before selectedCategory is overwritten, because it uses the old value to
     * find the tab to reset. The new tab takes its look from a theme attribute rather than from a
     * fixed drawable.
     */
    void switchCategory(View view, int newCategory) {

        showProgress();

        // Deselect the old category tab
        switch (selectedCategory) {
            case 1:
                this.findViewById(R.id.clothesSwitchButton).setBackground(getResources().getDrawable(R.drawable.change_generic_category_unselected));
                break;
            case 2:
                this.findViewById(R.id.shoesSwitchButton).setBackground(getResources().getDrawable(R.drawable.change_generic_category_unselected));
                break;
            case 3:
                this.findViewById(R.id.accessoriesSwitchButton).setBackground(getResources().getDrawable(R.drawable.change_generic_category_unselected));
                break;
        }

        // Set the new category tab
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.changeGenericCategorySelected, typedValue, true);
        view.setBackground(getResources().getDrawable(typedValue.resourceId));

        // priceFilter is recomputed for the new tab before the redraw request.
        selectedCategory = newCategory;
        priceFilter = categoryLookup.findCategoryId("price", selectedCategory);

        // Get searching!
        SearchRunnable.requestRedraw(true);
    }

    @Override
    public void onDestroy() {
        // The search is finished before the activity is torn down by super.onDestroy.
        SearchRunnable.finishSearch();
        super.onDestroy();
    }

    /**
     * Adds a message-only row, with no item, categories or highlight text, whose message depends
     * on which of the four empty-result statuses was reported.
     */
    public void showSearchStatus(SearchRunnable.SearchResult status) {
        if (status == SearchRunnable.SearchResult.nothingMatchingKeywords)
            searchResults.add(new SearchResult(null, null, null, getString(R.string.search_status_not_matching_keywords)));
        else if (status == SearchRunnable.SearchResult.nothingAtAll)
            searchResults.add(new SearchResult(null, null, null, getString(R.string.search_status_no_items)));
        else if (status == SearchRunnable.SearchResult.nothingMatchingPrice)
            searchResults.add(new SearchResult(null, null, null, getString(R.string.search_status_not_matching_price)));
        else if (status == SearchRunnable.SearchResult.nothingAtAllNoCategories)
            searchResults.add(new SearchResult(null, null, null, getString(R.string.search_status_no_items_no_categories)));

        itemAdapter.notifyItemInserted(0);
    }

    public void showItemCount(int numFound) {
        // items_found is a format string that takes the count as its argument.
        itemCountView.setText(String.format(getString(R.string.items_found), numFound));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the bitmap in ItemDetailsActivity's static field each time this screen resumes.
        ItemDetailsActivity.photoBitmap = null;
    }
}
