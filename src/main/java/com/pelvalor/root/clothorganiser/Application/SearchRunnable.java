/*
 * Runs item searches on a background thread for ItemSearchActivity and pushes results to it on the
 * UI thread. start() creates one thread shared by all instances. run() checks the static
 * searchState once a second, and on a redraw request calls runSearch, which sets the state back to
 * NO first so each request runs once. runSearch gets one item list per keyword (searchKeywords),
 * keeps the items found for every keyword that also pass the currency and price filters
 * (searchPrices), then stores the keywords and lists so unchanged keywords skip the lookup next
 * time. finishSearch makes the loop drop that state and end the thread.
 */
package com.pelvalor.root.clothorganiser.Application;

import android.content.Context;
import android.util.Log;

import com.pelvalor.root.clothorganiser.UI.ItemSearchActivity;
import com.pelvalor.root.clothorganiser.UI.MainActivity;

import app.model.Category;
import app.model.Item;
import app.model.ItemCategory;
import app.model.ItemCurrency;

import java.util.ArrayList;

public class SearchRunnable implements Runnable {
    /**
     * Outcomes of searchKeywords and searchPrices that runSearch turns into a status on screen;
     * skip means a newer request cut the lookup short, and nothing is shown for it.
     */
    public enum SearchResult {
        found,
        nothingMatchingKeywords,
        nothingAtAll,
        nothingAtAllNoCategories,
        nothingMatchingPrice,
        skip
    }

    /**
     * NO means idle. REDRAW reruns the search. CLEARPREV_REDRAW first drops the stored results so
     * every keyword is looked up again. FINISH stops the thread.
     */
    enum SearchState {
        REDRAW,
        CLEARPREV_REDRAW,
        NO,
        FINISH
    }

    private String[] keywords;
    /**
     * One list per keyword, at the same index as in keywords, ordered newest item first.
     */
    private ArrayList<Item>[] keywordResults;
    private String[] previousKeywords;
    private ArrayList<Item>[] previousResults;
    private boolean[] keywordFound;
    private boolean[] previousFound;
    /**
     * Lists from an empty query, reused by later empty queries until resetPrevious clears them.
     */
    private ArrayList<Item>[] cachedResults;
    private String previousQuery;
    /**
     * Reset at the start of each search, counted in searchPrices, and shown after every search,
     * failed ones included.
     */
    private int matchCount;
    /**
     * Static so the UI can set it through the static methods below while the search thread reads
     * it.
     */
    private static SearchState searchState;
    /**
     * While this is non-null, start() will not create a second thread; release() clears it.
     */
    private static Thread searchThread;
    private ItemSearchActivity activity;

    /**
     * The context must be an ItemSearchActivity, or the cast throws ClassCastException.
     */
    public SearchRunnable(Context context) {
        this.activity = (ItemSearchActivity) context;
        ErrorLogger.installCrashHandler(context);
    }
    public static void finishSearch() {
        searchState = SearchState.FINISH;
    }
    public static void requestRedraw(boolean clearPrevResult) {
        if (clearPrevResult) {
            searchState = SearchState.CLEARPREV_REDRAW;
        } else {
            searchState = SearchState.REDRAW;
        }
    }

    /**
     * Called by run() on FINISH, so a later start() can create a fresh thread.
     */
    private void release() {
        resetPrevious();
        searchThread = null;
        activity = null;
    }

    /**
     * An item fails when a currency is selected (anything but -1) and the item has no currency
     * record or a different currency. The price check uses the first entry whose categoryId equals
     * priceFilter. Bounds are inclusive: with min 10 and max 20, a value of 20 passes.
     */
    public boolean matchesFilters(Item item,  ArrayList<ItemCategory> itemIcs) {
        //currency filter
        if (ItemSearchActivity.selectedCurrencyId != -1) {
            ItemCurrency ic = ItemSearchActivity.recordManager.findRecord(item);
            if (ic == null) return false;
            if (ItemSearchActivity.selectedCurrencyId != ic.currencyId) {
                return false;
            }
        }
        // With no price bound set, an item passes once the currency check passes, even if it has
        // no price entry.
        if (ItemSearchActivity.minPrice == null && ItemSearchActivity.maxPrice == null) return true;
        ItemCategory ic;
        Double price = null;
        for (int p = 0; p < itemIcs.size(); p++) {
            ic = itemIcs.get(p);
            if (ic.categoryId == ItemSearchActivity.priceFilter) {
                price = ic.value;
                break;
            }
        }
        // When any bound is set, an item with no price entry fails.
        if (price == null) return false;
        if (ItemSearchActivity.minPrice != null && price < ItemSearchActivity.minPrice) return false;
        if (ItemSearchActivity.maxPrice != null && price > ItemSearchActivity.maxPrice) return false;
        return true;
    }

    /**
     * Intersects the keyword lists: each item of the first list is looked up by id, one at a time,
     * in every other list. The results keep the first list's newest-first order. Example: for "red
     * shirt", an item in both lists passes and one only under "red" is dropped.
     * nothingMatchingKeywords means no item was in every list; nothingMatchingPrice means some
     * were, but all failed the filters.
     */
    SearchResult searchPrices() {
        int i, j, k, count;
        int loopRuntimes;
        boolean noItems = true;
        boolean noMatching = true;

        loopRuntimes = keywordResults[0].size();
        for (i = 0; i < loopRuntimes; i++) {
            Item item = keywordResults[0].get(i);
            // the item has to be found for every keyword
            for (j = 1; j < keywords.length; j++) {
                count = keywordResults[j].size();
                for (k = 0; k < count; k++) {
                    if (item.id == keywordResults[j].get(k).id) {
                        break;
                    }
                }
                // k reaching count means the item is missing from list j, so the remaining
                // keywords are not checked.
                if (k == count) {
                    break;
                }
            }
            // j only reaches keywords.length when no inner search failed.
            if (j == keywords.length) {
                ArrayList<ItemCategory> itemIcs = ItemSearchActivity.itemManager.getItemCategories(item);
                noItems = false;
                if (matchesFilters(item, itemIcs)) {
                    matchCount++;
                    noMatching = false;
                    // Each match is posted to the UI thread as soon as it is found, not collected
                    // first.
                    activity.runOnUiThread(() -> activity.addSearchResult(item, keywords, itemIcs));
                }
            }
        }
        if (noItems) return SearchResult.nothingMatchingKeywords;
        else if (noMatching) return SearchResult.nothingMatchingPrice;
        else return SearchResult.found;
    }

    void clearResultsOnUi() {
        activity.runOnUiThread(() -> {
            ItemSearchActivity.searchResults.clear();
            ItemSearchActivity.itemAdapter.notifyDataSetChanged();
            ItemSearchActivity.hideProgress();
        });
    }

    /**
     * Splits on single spaces. An empty query, or one of spaces only, gives one empty keyword. A
     * keyword that is unchanged at the same position and was found last time reuses the previous
     * list instead of querying again.
     */
    SearchResult searchKeywords() {
        // The lowercased query is written back into the shared field, so what runSearch later
        // compares and stores is the lowercased text.
        ItemSearchActivity.searchKeyword = ItemSearchActivity.searchKeyword.toLowerCase();
        // split drops trailing empty strings, but a double space inside the query gives an empty
        // keyword: "red  shirt" yields ["red", "", "shirt"].
        keywords = ItemSearchActivity.searchKeyword.split(" ");
        if (keywords.length == 0) keywords = new String[]{""};
        int i, j, k;
        int loopRuntimes;
        int count;
        ArrayList<Category> cats;
        keywordFound = new boolean[keywords.length];

        // An empty query with a cache returns at once, with no category lookup.
        if (cachedResults != null && keywords.length == 1 && keywords[0].equals("")) {
            keywordResults = cachedResults;
            if (keywordResults[0].size() == 0) {
                return SearchResult.nothingAtAll;
            }
            return SearchResult.found;
        }

        keywordResults = new ArrayList[keywords.length];
        for (i = 0; i < keywords.length; i++) {
            keywordFound[i] = true;
            // previousKeywords is null on the first run and after resetPrevious, so every keyword
            // is looked up.
            if (previousKeywords == null) {
                cats = MainActivity.categoryLookup.searchCategories(ItemSearchActivity.selectedCategory, keywords[i]);
            } else if (i < previousKeywords.length && previousKeywords[i].equals(keywords[i]) && previousFound[i]) {
                // keyword unchanged since the previous search: reuse its result
                if (previousResults[i] == null) {
                    // keywordFound[i] is set to true before the lookup, so an earlier run that
                    // failed at this index left it true with a null list; that failure is reported
                    // again without a new lookup.
                    if (keywords.length == 1 && keywords[0].equals("")) {
                        return SearchResult.nothingAtAllNoCategories;
                    } else {
                        return SearchResult.nothingMatchingKeywords;
                    }
                }
                keywordResults[i] = previousResults[i];
                continue;
            } else {
                cats = MainActivity.categoryLookup.searchCategories(ItemSearchActivity.selectedCategory, keywords[i]);
            }

            // No category list means there is nothing to look up; for an empty query that is
            // reported as having no categories at all.
            if (cats == null) {
                if (keywords.length == 1 && keywords[0].equals("")) {
                    return SearchResult.nothingAtAllNoCategories;
                } else {
                    return SearchResult.nothingMatchingKeywords;
                }
            } else {
                keywordResults[i] = new ArrayList<Item>();
                count = cats.size();
                for (int p = 0; p < count; p++) {
                    // Checked before each category so a new request or FINISH aborts this search;
                    // run() then handles the newer state on its next pass.
                    if (SearchRunnable.searchState != SearchState.NO) return SearchResult.skip;
                    // Fills the activity's shared itemCategories field, which is read again just
                    // below.
                    ItemSearchActivity.itemCategories = ItemSearchActivity.itemManager.getItemsByCategory(cats.get(p));
                    if (ItemSearchActivity.itemCategories != null) {
                        loopRuntimes = ItemSearchActivity.itemCategories.size();
                        for (j = 0; j < loopRuntimes; j++) {
                            // An item reached through several categories is added only once.
                            k = keywordResults[i].size();
                            int index = 0;
                            // Linear scan of what is already collected, so a duplicate costs one
                            // pass over the list.
                            for (; index < k; index++) {
                                if (ItemSearchActivity.itemCategories.get(j).itemId == keywordResults[i].get(index).id) {
                                    break;
                                }
                            }
                            if (index == k) {
                                Item item = ItemSearchActivity.clothesManager.getItem(ItemSearchActivity.itemCategories.get(j).itemId);
                                if (item != null) {
                                    // keep the list ordered with the newest items first
                                    int insertPos;
                                    for (insertPos = 0; insertPos < keywordResults[i].size(); insertPos++) {
                                        // dateAdded is parsed as a long, so a value that is not
                                        // numeric throws NumberFormatException. The insert goes
                                        // before the first older item: with dates [30, 10], a new
                                        // 20 lands at position 1, giving [30, 20, 10]. Equal dates
                                        // go after the existing item.
                                        if (Long.parseLong(item.dateAdded) > Long.parseLong(keywordResults[i].get(insertPos).dateAdded)) {
                                            break;
                                        }
                                    }
                                    keywordResults[i].add(insertPos, item);
                                }
                            }
                        }
                    }
                }

                // A keyword with no items ends the search, because the intersection would be
                // empty.
                if (keywordResults[i].size() == 0) {
                    if (i == 0 && keywords.length == 1 && keywords[0].equals("")) {
                        return SearchResult.nothingAtAll;
                    }
                    return SearchResult.nothingMatchingKeywords;
                }
            }
        }
        return SearchResult.found;
    }

    void showSearchResult(final SearchResult searchResult) {
        activity.runOnUiThread(() -> activity.showSearchStatus(searchResult));
    }

    void resetPrevious() {
        previousResults = null;
        previousKeywords = null;
        cachedResults = null;
        previousFound = null;
        previousQuery = null;
    }

    void runSearch() {
        SearchRunnable.searchState = SearchState.NO;
        // A query equal to the previous one plus a single trailing space splits into the same
        // keywords, so it is not searched again.
        if (ItemSearchActivity.searchKeyword.equals(previousQuery + " ")) {
            return;
        }

        matchCount = 0;
        // A one-character query runs no lookup and changes nothing on screen, but the lines below
        // still record it as the previous query.
        if (ItemSearchActivity.searchKeyword.length() == 0 || ItemSearchActivity.searchKeyword.length() >= 2) {
            switch (searchKeywords()) {
                case nothingMatchingKeywords:
                    clearResultsOnUi();
                    showSearchResult(SearchResult.nothingMatchingKeywords);
                    break;
                case found:
                    clearResultsOnUi();
                    // A found result needs no status here, because searchPrices has already posted
                    // every match.
                    switch (searchPrices()) {
                        case nothingMatchingKeywords:
                            showSearchResult(SearchResult.nothingMatchingKeywords);
                            break;
                        case nothingMatchingPrice:
                            showSearchResult(SearchResult.nothingMatchingPrice);
                            break;
                    }
                    break;
                case skip:
                    return;
                case nothingAtAll:
                    clearResultsOnUi();
                    showSearchResult(SearchResult.nothingAtAll);
                    break;
                case nothingAtAllNoCategories:
                    clearResultsOnUi();
                    showSearchResult(SearchResult.nothingAtAllNoCategories);
                    break;
            }
            activity.runOnUiThread(() -> activity.showItemCount(matchCount));
        }

        // Stored so the next runSearch can reuse the lists of keywords that stay unchanged at the
        // same position.
        previousKeywords = keywords;
        previousResults = keywordResults;
        previousQuery = ItemSearchActivity.searchKeyword;
        previousFound = keywordFound;
        // The cache is filled only from an empty query that found categories, and stays until
        // resetPrevious.
        if (cachedResults == null) {
            // keywordResults[0] is null only when the lookup returned before filling it. An empty
            // but filled list is cached too, so later empty queries report nothingAtAll from the
            // cache.
            if (ItemSearchActivity.searchKeyword.equals("") && keywordResults[0] != null) {
                cachedResults = keywordResults;
            }
        }
    }

    /**
     * Because searchThread is static, one search thread serves every instance until release()
     * runs.
     */
    public void start() {
        if (searchThread == null) {
            searchThread = new Thread(this);
            Log.i("info:", "Starting new SearchRunnable...");
            searchThread.start();
        }
    }

    @Override
    public void run() {
        // The state is polled, so a request waits up to one second before it starts.
        while (true) {
            switch (searchState) {
                case FINISH:
                    release();
                    return;
                case CLEARPREV_REDRAW:
                    // Clears the stored results, then goes on to the redraw case below.
                    resetPrevious();
                    // falls through to redraw
                case REDRAW:
                    runSearch();
                    break;
            }
            try {
                // An interrupt during the sleep becomes a RuntimeException that ends this thread.
                Thread.sleep(1000);
            } catch (InterruptedException exception) {
                throw new RuntimeException(exception);
            }
        }
    }
}
