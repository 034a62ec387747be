package com.pelvalor.root.clothorganiser.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvalor.root.clothorganiser.R;
import com.pelvalor.root.clothorganiser.Application.CategoryNames;
import com.pelvalor.root.clothorganiser.Application.ColorCodes;
import com.pelvalor.root.clothorganiser.Application.BitmapUtils;
import com.pelvalor.root.clothorganiser.Application.KeyboardUtils;
import com.pelvalor.root.clothorganiser.Application.ScreenMetrics;
import com.pelvalor.root.clothorganiser.Application.SearchRunnable;

import app.data.manager.CategoryManager;
import app.data.manager.ClothesManager;
import app.data.manager.ItemManager;
import app.data.manager.RecordManager;
import app.data.manager.TypeManager;

import app.model.Category;
import app.model.Currency;
import app.model.Item;
import app.model.ItemCategory;
import app.model.ItemCurrency;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
* Input:
* Mode (add/edit)
* - photo
* - categories
* - if edit mode, prepopulated categories
*
* Get input from user
* - If user selected a value for field and the field is not empty, convert and store the value for later
* - If the user selected a value for a field and the field is empty, remove the stored value/entry
*
* User presses Save:
* - If creating new item, add new item to DB
* - If editing existing item, update corresponding DB entry and its photo
* - Remove the item's old category values and currency
* - For each stored value, insert it into DB
*
* User presses Cancel/Back:
* - If the photo and the values are unchanged, return
* - Else, confirm discarding the changes
*
* User presses Delete:
* - Erase item entry
* - Erase item's category values
* - Erase item's currency
*
* */

public class ItemDetailsActivity extends MainActivity {

    PopupWindow cancelPopup;
    PopupWindow deletePopup;
    ClothesManager itemRepository;
    ItemManager itemPriceRepository;
    RecordManager itemCurrencyRepository;
    ArrayList<ItemCategory> itemCategories;

    CategoryManager categoryRepository;
    TypeManager currencyRepository;
    Currency[] currencies;

    LinearLayout.LayoutParams buttonParams;

    /**
     * Each entry is {field or button view id, category id, parsed Double value or null}. In edit
     * mode the item's existing records are loaded into this list as the screen is built, so it
     * holds the full set to write on save, not just the edits.
     */
    ArrayList<Object[]> changes = new ArrayList<>(); // keep track of changes made
    boolean photoChanged = false;
    String mode;
    Item item;
    int selectedCount = 0;
    /**
     * Number of records the item had when the screen opened. Lookups and the unsaved-change check
     * go by this count rather than by the list's live size; it stays 0 when there is no list.
     */
    int itemPriceCount;
    ImageView photoImageView;
    LinearLayout categoriesLayout;
    static Bitmap photoBitmap;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        applyThemeStyle(R.style.RedTheme, R.style.BlueTheme);
        setContentView(R.layout.activity_details_item);
        itemRepository = new ClothesManager();
        itemPriceRepository = new ItemManager();
        itemCurrencyRepository = new RecordManager();

        Bundle extras = getIntent().getExtras();
        String categoryName = extras.getString(getString(R.string.category_name));
        int categoryId = extras.getInt(getString(R.string.category_id));
        String activityPath = extras.getString(getString(R.string.activity_name));
        int itemId = extras.getInt(getString(R.string.item_id));
        itemCategories = ItemSearchActivity.itemCategories;

        if (itemCategories != null) { itemPriceCount = itemCategories.size(); }

        photoImageView = findViewById(R.id.uploadPhotoImageView);
        categoriesLayout = findViewById(R.id.linearLayoutCategories);

        // Add mode
        if (activityPath.equals(MainActivity.class.getName())) {
            mode = getString(R.string.add);
            setTitleFormatted(R.string.add_item_title, CategoryNames.CATEGORY_MAP.get(categoryName));
            ((Button) findViewById(R.id.saveItemButton)).setText(R.string.save);
        }
        // Edit mode
        else if (activityPath.equals(ItemSearchActivity.class.getName())) {
            mode = getString(R.string.edit);
            setTitleFormatted(R.string.edit_item_title, CategoryNames.CATEGORY_MAP.get(categoryName));
            item = itemRepository.getItem(itemId);
            Date dateAdded = null;
            try { dateAdded = new SimpleDateFormat("yyyyMMddhhmm").parse(item.dateAdded); } catch (ParseException pe) { throw new RuntimeException(pe); }
            ((TextView) findViewById(R.id.dateAddedTextView)).setText(String.format(getString(R.string.date_added), new SimpleDateFormat("dd MMMM yyyy").format(dateAdded))); // display date added
            ((Button) findViewById(R.id.saveItemButton)).setText(R.string.change);

            // Add delete button
            Button deleteButton = new Button(this);
            deleteButton.setText(getString(R.string.delete));
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) { showDeletePopup(); }});
            LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(ScreenMetrics.gridItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            int spacing = ScreenMetrics.spacing;
            // The negative left margin pulls the delete button left by one spacing unit, toward
            // the neighbouring button.
            deleteParams.setMargins(-spacing, spacing, spacing, spacing);
            // Add delete button to layout
            ((LinearLayout) findViewById(R.id.itemActionLinearLayout)).addView(deleteButton, deleteParams);
        }

        // Display photo if it exists
        if (mode.equals(getString(R.string.add)) || item.photoPath == null) {
            photoImageView.setImageDrawable(getResources().getDrawable(R.drawable.photo)); // Add placeholder
            ((Button) findViewById(R.id.uploadPhotoButton)).setText(R.string.upload_photo);
        }
        else { // Display item photo
            photoImageView.setImageBitmap(BitmapFactory.decodeByteArray(item.thumbnail, 0, item.thumbnail.length));
            ((Button) findViewById(R.id.uploadPhotoButton)).setText(getText(R.string.change_photo)); }

        // Add default linear layout parameters
        buttonParams = new LinearLayout.LayoutParams(ScreenMetrics.dialogWidth, ScreenMetrics.dialogTextPadding);
        buttonParams.bottomMargin = ScreenMetrics.spacingSmall;
        loadCategories(categoryId); }

    // View individual photo in full-screen mode, or pick a photo if there is none
    public void uploadPhotoImageViewClick(View view) {
        // With no selected path and no bitmap there is nothing to show full screen, so the user is
        // asked for a photo instead.
        if (MainActivity.selectedImagePath == null && photoBitmap == null) {
            showPhotoSourceDialog(); }
        else {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.activity_name), ItemDetailsActivity.class.getName());
            Intent i = new Intent(this, ImageFullscreenActivity.class);
            i.putExtras(bundle);
            startActivity(i);
        }
    }

    public void cancelItemButtonClick(View clickedView) {
        if (confirmDiscardIfChanged()) { finish(); }
    }

    public void saveItemButtonClick(View clickedView) {
        // In edit mode, changes is empty only when the item had no records and none were added.
        if (changes.isEmpty()) {
            Toast.makeText(this, getString(R.string.cant_save_add_item), Toast.LENGTH_SHORT).show();
        }
        else {
            if (mode.equals(getString(R.string.add))) {
                item = itemRepository.createItem(photoBitmap);  // Add new item and save its reference
                itemRepository.saveItem(item);                  // Insert new item to database
            }
            else {
                // In edit mode all old value and currency records are removed and every entry in
                // changes is written again. This is why changes is preloaded with the existing
                // records; otherwise untouched values would be lost.
                itemRepository.updateItem(item, photoChanged? photoBitmap : null);  // Update item fields and save new image (if any)
                itemPriceRepository.removeItemCategories(item);                    // Remove old user input records for item
                itemCurrencyRepository.deleteRecord(item);                           // Remove item's currency record
            }
            // Record price and category for item
            Double currentPrice;
            int changeCount = changes.size();
            for (int x = 0; x < changeCount; x++) {
                Object[] change = changes.get(x);
                try {
                    // A null value throws on toString() and ends up as null. The currency is
                    // therefore saved only when the price field holds a number.
                    currentPrice = Double.parseDouble(change[2].toString());

                    // Save the item's currency if the price field has a value
                    if ((int) change[0] == findViewById(R.id.priceEditText).getId()) {
                        int currencyId = currencies[((Spinner) findViewById(R.id.spinnerCurrency)).getSelectedItemPosition()].id;
                        itemCurrencyRepository.saveRecord(new ItemCurrency(item.id, currencyId));
                    }
                }
                catch (Exception e) { currentPrice = null; }
                itemPriceRepository.addItemCategory(new ItemCategory(item.id, (int) change[1], currentPrice)); }

            // Refresh ItemSearch activity to reflect changes
            ItemSearchActivity.showProgress();
            SearchRunnable.requestRedraw(true);
            finish(); }
    }

    public void uploadPhotoButtonClick(View clickedView) {
        showPhotoSourceDialog();
    }

    public void CancelCloseAddItemClick(View view) { cancelPopup.dismiss(); }

    public void CancelDeleteItemClick(View view) { deletePopup.dismiss(); }

    public void ConfirmCloseAddItemClick(View view) {
        cancelPopup.dismiss();
        finish();
    }

    public void ConfirmDeleteItemClick(View view) {
        // The item entry, its value records and its currency record are all removed, leaving
        // nothing behind for the item.
        itemRepository.deleteItem(item); // Delete item entry from database
        itemPriceRepository.removeItemCategories(item); // Delete all price+category entries for item
        itemCurrencyRepository.deleteRecord(item); // Delete item's currency entry

        deletePopup.dismiss();

        // Refresh ItemSearch activity to reflect changes
        ItemSearchActivity.showProgress();
        SearchRunnable.requestRedraw(true);
        finish();
    }

    // Given a category, add its view (and any subcategory views) according to its nesting level
    void addCategoryView(LinearLayout categoryView, Category category, int nestingLevel) {
        LinearLayout.LayoutParams padding = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (category.name.equals("price")) { addPriceField(category); }
        else if (category.name.equals("date bought")) { addDateBoughtField(category); }
        else {
            LinearLayout singleCategory = new LinearLayout(this); // Holds the category, the dropdown, and possibly the "select" button
            singleCategory.setOrientation(LinearLayout.VERTICAL);
            if (nestingLevel != 0) { padding.leftMargin = ScreenMetrics.smallPadding; }
            int buttonId = View.generateViewId(); // id for dropdown button, needed to show/hide other parts of category
            LinearLayout categoryButtonPanel = buildCategoryRow(category, singleCategory, buttonId, nestingLevel); // Add the category name and dropdown button
            singleCategory.addView(categoryButtonPanel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Build view according to the nesting level and if category was selected
            categoryView.addView(singleCategory, padding);

            // In edit mode, expand categories that contain recorded subcategories
            if (mode.equals(getString(R.string.edit)) && hasRecordedSubcategory(category))
            { toggleSubcategories(singleCategory, category, buttonId, nestingLevel + 1); }
        }
    }

    /**
     * Row children are kept in a fixed order: 0 is the name button, 1 is the dropdown and 2 is the
     * select button. toggleSubcategories reads index 2, which is absent for top-level rows.
     */
    LinearLayout buildCategoryRow(Category category, LinearLayout singleCategory, int buttonId, int nestingLevel) {
        LinearLayout categoryRow = new LinearLayout(this); // Holds the category name and dropdown button
        categoryRow.setOrientation(LinearLayout.HORIZONTAL);

        // Add category button
        Button categoryButton = new Button(this); // displays the category name
        categoryButton.setBackground(getResources().getDrawable(R.drawable.default_category_button));
        // Names longer than 17 characters get smaller 10dip text.
        if (category.name.length() > 17) { categoryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10); }
        categoryButton.setText(category.name); // display category name
        if (ColorCodes.COLOR_CODES.containsKey(category.name)) { categoryButton.setTextColor(Color.parseColor(ColorCodes.COLOR_CODES.get(category.name).toString())); }
        categoryButton.setOnClickListener(new View.OnClickListener() {public void onClick(View clickedView) {
            toggleSubcategories(singleCategory, category, buttonId, nestingLevel + 1); }});
        categoryRow.addView(categoryButton, buttonParams);

        // Add dropdown button
        Button dropdownButton = new Button(this); // displays the dropdown arrow
        dropdownButton.setId(buttonId);
        dropdownButton.setBackgroundResource(R.drawable.dropdown_left);
        dropdownButton.setTag(getString(R.string.category_not_shown));
        dropdownButton.setOnClickListener(new View.OnClickListener() {public void onClick(View clickedView) {
            toggleSubcategories(singleCategory, category, buttonId, nestingLevel + 1); }});
        // INVISIBLE rather than GONE keeps the empty slot, so select buttons stay lined up with
        // rows that have a dropdown.
        if (category.children == null) { dropdownButton.setVisibility(View.INVISIBLE); }
        int dialogPadding = ScreenMetrics.dialogTextPadding;
        categoryRow.addView(dropdownButton, new LinearLayout.LayoutParams(dialogPadding, dialogPadding));

        // Top-level categories get no select button
        if (nestingLevel != 0) {

            // Add category select button
            Button selectButton = new Button(this); // displays "select" button for lower levels
            selectButton.setTag(getString(R.string.category_unselected));
            selectButton.setId(View.generateViewId());

            // Preselecting happens before the click listener is set and before the button is added
            // to the row. It still records the change and counts the selection.
            if (mode.equals(getString(R.string.edit)) && isPriceRecorded(category)) {
                toggleCategorySelection(selectButton, category.id); }
            else { selectButton.setBackgroundResource(R.drawable.unselected); }
            selectButton.setOnClickListener(new View.OnClickListener() {public void onClick(View clickedView) {
                toggleCategorySelection((Button) clickedView, category.id); }});
            categoryRow.addView(selectButton, new LinearLayout.LayoutParams(dialogPadding, dialogPadding));
        }
        return categoryRow;
    }

    void addPriceField(Category category) {
        EditText priceField = findViewById(R.id.priceEditText);
        if (mode.equals(getString(R.string.edit)) && isPriceRecorded(category)) {
            Double price = findPrice(category.id);
            // This is recorded before the text watcher is attached, so the setText below does not
            // fire it and record a second time.
            recordPriceChange(priceField.getId(), category.id, price); // Record price change and show price (if any)
            if (price != null) { priceField.setText(price.toString()); }
        }
        priceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field removes its entry instead of storing a null price.
                if (editable.length() == 0) {
                    recordPriceChange((priceField.getId() * -1), category.id, null); } // Negative value indicates to remove price
                else { recordPriceChange(priceField.getId(), category.id, editable); }
            }
        });
        priceField.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtils.hideKeyboard(priceField);
                return true;
            }
            return false;
        });

        // Load saved currencies to spinner
        currencyRepository = new TypeManager();
        currencies = currencyRepository.getCurrencies();
        ItemCurrency itemCurrency;
        int selectedCurrencyId;
        // Check if item has existing currency records
        if (mode.equals(getString(R.string.edit)) && (itemCurrency = itemCurrencyRepository.findRecord(item)) != null)
        { selectedCurrencyId = itemCurrency.currencyId; }
        else { // No currency records yet for item
            selectedCurrencyId = prefs.getInt("defaultCurrencyId", -1); // Check for default global currency ID
        }
        String[] currencyOptions = new String[currencies.length];
        // Falls back to the first currency when the stored id matches none, e.g. the -1 used when
        // no default exists yet.
        int selectedId = 0;
        for (int i = 0; i < currencies.length; i++) {
            currencyOptions[i] = currencies[i].name;
            if (currencies[i].id == selectedCurrencyId) { selectedId = i; }
        }
        Spinner spinner = findViewById(R.id.spinnerCurrency);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.support_simple_spinner_dropdown_item, currencyOptions);
        spinner.setAdapter(adapter);
        spinner.setSelection(selectedId);
        // Setting an adapter and a selection fires one onItemSelected callback that the user did
        // not make. This tag makes the listener skip that one call, so the preset choice is not
        // written back as the global default.
        spinner.setTag("ignoreFirstSelect");

        // Prevents default selection from being set to new global default value
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // After the first call clears the tag, every real pick becomes the new default
                // currency for items without their own record.
                if (adapterView.getTag() == null) {
                    SharedPreferences.Editor editor = MainActivity.prefs.edit();
                    editor.putInt("defaultCurrencyId", currencies[i].id);
                    editor.apply(); }
                else { adapterView.setTag(null); }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    // Add date bought field
    void addDateBoughtField(Category category) {
        TextView dateField = findViewById(R.id.dateBoughtEditText);
        if (mode.equals(getString(R.string.edit)) && isPriceRecorded(category)) {
            // Date bought is stored as a Double whose digits are yyyyMMdd.
            Double dateBought = findPrice(category.id); // Get record for date bought
            // As with price, this is recorded before the watcher is attached, so the setText below
            // does not trigger it.
            recordPriceChange(dateField.getId(), category.id, dateBought); // Store record

            // Display date bought field
            Date date = null; // Date bought is stored as a double, instead
            // "%f" prints the eight digits followed by ".000000". Taking the first 8 characters
            // drops the fraction, so it can be parsed back as yyyyMMdd.
            try { date = new SimpleDateFormat("yyyyMMdd").parse(String.format("%f", dateBought).substring(0, 8)); }
            catch (ParseException pe) { throw new RuntimeException(pe); }
            dateField.setText(new SimpleDateFormat("dd MMMM yyyy").format(date)); // display as a date
        }
        dateField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // The old entry is removed first and added again below. The text must be in "dd
                // MMMM yyyy" form; any other text throws and ends the activity.
                recordPriceChange(dateField.getId() * -1, category.id, null); // Remove record
                Date newDate;
                Double convertedDateBought;
                try { newDate = new SimpleDateFormat("dd MMMM yyyy").parse(editable.toString()); } // Parse the date
                catch (ParseException pe) { throw new RuntimeException(); }
                // For example, text whose date formats as yyyyMMdd "YYYYMMDD" becomes the Double
                // YYYYMMDD.0.
                convertedDateBought = Double.parseDouble(new SimpleDateFormat("yyyyMMdd").format(newDate)); // convert and store date
                recordPriceChange(dateField.getId(), category.id, convertedDateBought); // Add new record
            }
        });
    }

    boolean isPriceRecorded(Category category) {
        for (int i = 0; i < itemPriceCount; i++) { if (category.id == itemCategories.get(i).categoryId) { return true; }}
        return false;
    }

    boolean hasRecordedSubcategory(Category category) {
        // Recursion only proceeds while itemPriceCount is above zero; with no records the result
        // is false.
        if (category.children == null) { return false; } // If no price or subcategory for this level, then no price for any other levels lower down

        ArrayList<Category> categories = category.children;
        int siblingsCount = categories.size();

        // This is true if any descendant at any depth has a record for this item. It decides which
        // branches open expanded in edit mode.
        for (int i = 0; i < siblingsCount; i++) { // For every subcategory within this category level
            for (int x = 0; x < itemPriceCount; x++) { // For every price in the item
                Category subcategory = category.children.get(i); // Get the subcategory
                if (subcategory.id == itemCategories.get(x).categoryId) { return true; } // If user selected subcategory

                // Check any of the subcategory's own children for any of their prices
                if (hasRecordedSubcategory(subcategory)) { return true; } } }
        return false;
    }

    void showDeletePopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.delete_item_popup, null);
        deletePopup = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        deletePopup.showAtLocation(photoImageView, Gravity.CENTER, 0, 0);
    }

    /**
     * Returns the first record's value for the category, or null when the item has none.
     */
    Double findPrice(int categoryId) {
        for (int i = 0; i < itemPriceCount; i++) {
            if (itemCategories.get(i).categoryId == categoryId) { return itemCategories.get(i).value; }
        }
        return null;
    }

    void loadCategories(int categoryId) {
        categoryRepository = new CategoryManager();
        ArrayList<Category> categories = categoryRepository.getCategories(categoryId);
        int count = categories.size();
        for (int i = 0; i < count; i++) { addCategoryView(categoriesLayout, categories.get(i), 0); }
    }

    // If photo has been added/changed or if the user has changed any values
    // for the item, confirm cancel (and discard all changes made)
    boolean confirmDiscardIfChanged() {
        // A new or changed photo also requires confirmation, even when no values changed.
        if (photoChanged || hasUnsavedChanges()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.cancel_new_item_popup, null);
            cancelPopup = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            cancelPopup.showAtLocation(photoImageView, Gravity.CENTER, 0, 0);
            // False keeps the activity open. The popup's buttons then either finish it or dismiss
            // the popup.
            return false; } // Return, so as to not finish this activity

        return true; // No changes made, and is able to safely finish and return
    }

    // User added or removed a price
    void toggleCategorySelection(View selectedButton, int categoryId) {
        // No select button exists for this category
        if (selectedButton == null) { Toast.makeText(this, getString(R.string.no_subcategories), Toast.LENGTH_SHORT).show(); }
        // User clicked a select button
        else {
            int buttonId;
            if (selectedButton.getTag().toString().equals(getString(R.string.category_unselected))) { // Is not selected
                selectedButton.setTag(getString(R.string.category_selected)); // Change tag to "Selected"
                selectedButton.setBackgroundResource(R.drawable.selected); // Change image to "Selected"
                selectedCount++; // Add record
                buttonId = selectedButton.getId(); }
            else {
                selectedButton.setTag(getString(R.string.category_unselected)); // Change tag to "UnSelected"
                selectedButton.setBackgroundResource(R.drawable.unselected); // Change image to "UnSelected"
                selectedCount--; // Remove record
                // Generated view ids are positive, so negating one cannot collide with a real id.
                buttonId = (selectedButton.getId() * -1); } // Negative value indicates to remove this price
            recordPriceChange(buttonId, categoryId, null); // attach corresponding category button ID to changes array (for later reference)
        }
    }

    // User clicked category button or dropdown
    void toggleSubcategories(LinearLayout singleCategory, Category category, int buttonId, int nestingLevel) {
        // The dropdown's tag, not its visibility, records whether the subcategories are open.
        Button dropdownButton = findViewById(buttonId);

        if (dropdownButton.getTag().toString().equals(getString(R.string.category_not_shown))) // Subcategories are hidden
        {
            dropdownButton.setBackgroundResource(R.drawable.dropdown_down); // Change dropdown button image
            dropdownButton.setTag(getString(R.string.category_shown));
            // Check if subcategory(s) exist
            if (category.children != null) {
                ArrayList<Category> subcategories = category.children;
                int subcategoriesCount = subcategories.size();
                // Child 0 is the row itself. Any further children are subcategory views, built on
                // the first expand and after that only shown or hidden.
                int potentialSubcategoryCount = singleCategory.getChildCount();
                if (potentialSubcategoryCount > 1) { // Subcategories already exist, show them
                    for (int i = 1; i < potentialSubcategoryCount; i++) {
                        singleCategory.getChildAt(i).setVisibility(View.VISIBLE); } }
                else {
                    for (int x = 0; x < subcategoriesCount; x++) { // add subcategories view
                        addCategoryView(singleCategory, category.children.get(x), nestingLevel + 1); } } }
            // No subcategories, so toggle the category's select button instead
            else {
                // For a leaf category, every click toggles the selection, while the dropdown tag
                // keeps flipping between shown and not shown.
                LinearLayout categoryRow = (LinearLayout) singleCategory.getChildAt(0);
                View selectButton = categoryRow.getChildAt(2);
                toggleCategorySelection(selectButton, category.id); // put subcategory into changes array
            }
        }
        else { // Subcategories are shown, so hide them
            dropdownButton.setBackgroundResource(R.drawable.dropdown_left); // Change dropdown image back to "closed"
            dropdownButton.setTag(getString(R.string.category_not_shown));
            if (category.children != null) { // Hide subcategories view
                int potentialSubcategoryCount = singleCategory.getChildCount();
                for (int i = 1; i < potentialSubcategoryCount; i++) {
                    singleCategory.getChildAt(i).setVisibility(View.GONE); } }
            // No subcategories, so toggle the category's select button instead
            else {
                LinearLayout categoryRow = (LinearLayout) singleCategory.getChildAt(0);
                View selectButton = categoryRow.getChildAt(2);
                toggleCategorySelection(selectButton, category.id);
            } }
    }

    // Records all user entered values
    void recordPriceChange(int fieldId, int categoryId, Object value) {
        // A negative fieldId removes the stored entry whose id is its absolute value (e.g. -57
        // removes the entry for 57). Only the first match is removed, and nothing happens if there
        // is none. A positive id replaces any entry for that id, so each field or select button
        // holds at most one entry.
        int changeCount = changes.size();
        if (fieldId < 0) { // Remove stored element at target index
            for (int i = 0; i < changeCount; i++) {
                if ((int) changes.get(i)[0] == fieldId * -1) {
                    changes.remove(i);
                    break; } }
        }
        else {
            // Replace any existing element for this field
            int absFieldId;
            for (int i = 0; i < changeCount; i++) {
                absFieldId = (int) changes.get(i)[0];
                if (absFieldId == fieldId) {
                    changes.remove(i);
                    break; }
            }
            // A value that is null or not numeric (e.g. the text "12a") throws here and is stored
            // as null. Category selections pass null on purpose.
            Double price; // Store null if this is not a price field
            try { price = Double.parseDouble(value.toString()); }
            catch (Exception e) { price = null; }
            changes.add(new Object[]{ fieldId, categoryId, price }); // attach corresponding category button ID to changes array (for later reference)
        }

        // Update selected category count
        TextView categoryCountTextView = findViewById(R.id.categoriesSelectedTextView);
        String categoryText = "";
        if (selectedCount > 0) { categoryText = String.format(getString(R.string.categories_selected), selectedCount); }
        categoryCountTextView.setText(categoryText);
    }

    /**
     * In add mode any entry counts as a change. In edit mode a differing count, a category without
     * an original record, or a differing value counts as a change.
     */
    boolean hasUnsavedChanges() {
        if (mode.equals(getString(R.string.add))) { return !changes.isEmpty(); }

        int changeCount = changes.size();
        Object[] change;
        // Number of values differs from the original
        if (changeCount != itemPriceCount) { return true; }
        else { // Look for changed prices
            for (int i = 0; i < changeCount; i++) {
                change = changes.get(i);
                ItemCategory originalItem = null;
                double changePrice;
                int x;
                // A null value is compared as 0.0.
                if (change[2] != null) { changePrice = (double) change[2]; }
                else { changePrice = 0.0; }

                // Check if this price is the same as the original
                for (x = 0; x < itemPriceCount; x++) {
                    originalItem = itemCategories.get(x);
                    if ((int) change[1] == originalItem.categoryId) { break; }
                }
                if (x == itemPriceCount) { return true; } // User has input/changed at least 1 price

                // Check if price value has changed
                if (changePrice != originalItem.value.doubleValue()) { return true; }
            }
        }
        return false;
    }

    void showPhotoSourceDialog() {
        // An empty VM policy replaces any StrictMode VM checks, including the check for file URIs
        // exposed to other apps. The camera intent below passes such a URI.
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(vmPolicy);

        CharSequence[] dialogOptions = { "Take Photo", "Choose From Gallery", "Cancel" };
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Select Option");
        dialogBuilder.setItems(dialogOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The choice is matched by label, so these cases must stay identical to the
                // strings in dialogOptions.
                switch (dialogOptions[which].toString()) {
                    case "Take Photo":
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, BitmapUtils.createTempPhotoUri());
                        // The request codes 0 and 1 must match the branches in onActivityResult.
                        startActivityForResult(takePictureIntent, 0); //requestCode = 0 to indicate user's intent to take a picture
                        break;
                    case "Choose From Gallery":
                        Intent openGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(openGalleryIntent, 1); //requestCode = 1 to indicate user's intent to choose a photo from gallery
                        break;
                    default:
                        break; }
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the photo and photoChanged untouched.
        if (resultCode != RESULT_OK) { return; }

        // User took a photo with the camera
        if (requestCode == 0) {
            // The camera wrote to the URI given in EXTRA_OUTPUT. This relies on createTempPhotoUri
            // returning that same location again.
            photoBitmap = BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(BitmapUtils.createTempPhotoUri().getPath()));
        }
        // User selected photo from gallery
        else if (requestCode == 1) {
            try { photoBitmap = BitmapUtils.scaleBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData())); }
            catch (IOException ie) { throw new RuntimeException(ie); }
        }

        photoImageView.setImageBitmap(photoBitmap);
        // This makes save pass the new bitmap to updateItem and makes leaving the screen ask for
        // confirmation.
        photoChanged = true;
    }

    @Override
    public void onBackPressed() {
        if (confirmDiscardIfChanged()) { super.onBackPressed(); }
    }

    public void DateBoughtClick(View view) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.show(getFragmentManager(), "datePicker");
    }
}
