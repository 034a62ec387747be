/*
 * Checks the launcher's search list: which rows it shows and the count under them as tabs,
 * keywords, prices and currency change. Items are either added through the UI or written straight
 * into the managers, followed by a redraw request. After each change to the query or a field, the
 * tests wait for the background search to finish. Then shown() reads the shared static results
 * list. One test destroys the launcher to see the search thread stop, and another removes every
 * category of a tab to see its status row.
 */
package com.pelvalor.root.clothorganiser.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvalor.root.clothorganiser.AppRun;
import com.pelvalor.root.clothorganiser.Application.SearchRunnable;
import com.pelvalor.root.clothorganiser.R;

import app.data.manager.CategoryManager;
import app.data.manager.ClothesManager;
import app.data.manager.ItemManager;
import app.data.manager.RecordManager;
import app.model.Item;
import app.model.ItemCategory;
import app.model.ItemCurrency;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives the tab button backgrounds real pixels to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    /**
     * Kept so a test can drive the launcher's lifecycle, down to destroying it.
     */
    ActivityController<LauncherActivity> controller;
    LauncherActivity launcher;

    @Before
    public void startWithCategories() throws Exception {
        controller = AppRun.launch();
        launcher = controller.get();
        AppRun.addPredefinedClothesCategories(launcher);
    }

    /** The labels (or status texts) of the listed rows, then the count shown. */
    List<String> shown() {
        List<String> rows = new ArrayList<>();
        // A status row has a header and no item, so its header is taken in place of a label.
        for (SearchResult row : ItemSearchActivity.searchResults) rows.add(row.header != null ? row.header : row.label.toString());
        rows.add(((TextView) launcher.findViewById(R.id.itemCount)).getText().toString());
        return rows;
    }

    void search(String keywords) throws Exception {
        ((SearchView) launcher.findViewById(R.id.itemSearchView)).setQuery(keywords, false);
        // The search follows the query text, so the test only waits for it to finish.
        AppRun.waitForSearch();
    }

    void enter(int field, String text) throws Exception {
        ((EditText) launcher.findViewById(field)).setText(text);
        // Each typed field starts a new search, and the test waits for it to finish.
        AppRun.waitForSearch();
    }

    @Test
    public void tabsListTheirItemsWithThumbnailAndLabel() throws Exception {
        // Shoes categories are added too, so the shoes tab has an item to list.
        AppRun.addPredefinedCategories(launcher, R.string.tab_shoes);
        AppRun.addClothing(launcher, AppRun.photoFile(gallery.getRoot(), "shirt.jpg", Color.RED), "12.5", null, null, "colour", "red", "kind", "shirt");
        AppRun.addItem(launcher, R.string.nav_add_shoes, null, null, null, null, "colour", "black");
        // Only the clothes item is listed on the clothes tab.
        assertEquals(List.of("red, shirt", "1 items found"), shown());
        ImageView thumbnail = AppRun.resultRow(launcher, 0).findViewById(R.id.thumbnail);
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

        AppRun.click(launcher.findViewById(R.id.tabs), launcher.getString(R.string.tab_shoes));
        AppRun.waitForSearch();
        assertEquals(List.of("black", "1 items found"), shown());
        // After switching, the two tab buttons' backgrounds show different colours at pixel (1,
        // 1).
        assertEquals(Color.parseColor("#EF9A9A"), ((BitmapDrawable) launcher.findViewById(R.id.shoesSwitchButton).getBackground()).getBitmap().getPixel(1, 1));
        assertEquals(Color.parseColor("#E0E0E0"), ((BitmapDrawable) launcher.findViewById(R.id.clothesSwitchButton).getBackground()).getBitmap().getPixel(1, 1));

        controller.pause().stop().destroy();   // leaving the screen ends its search thread
        // The thread stops some time after destroy, so the test polls until no search is running.
        AppRun.waitUntil(() -> !AppRun.searchRunning());
        assertFalse(AppRun.searchRunning());
    }

    int categoryId(String parent, String name) {
        CategoryManager categories = new CategoryManager();
        // The parent is looked up among the clothes tab's top-level categories, id 1, and the
        // child under the parent's id; both names must exist.
        return categories.findCategoryId(name, categories.findCategoryId(parent, 1));
    }

    /** An item of the clothes tab, as the add screen stores it; price null for none. */
    void item(int id, String dateAdded, Double price, int currencyId, String... parentAndChild) {
        // Written straight through the managers, so the UI is not told; the test asks for a redraw
        // afterwards.
        Item item = new Item();
        item.id = id;
        item.dateAdded = dateAdded;
        // The ItemManager below stores each category as a value row with a null value.
        new ClothesManager().saveItem(item);
        ItemManager values = new ItemManager();
        for (int i = 0; i < parentAndChild.length; i += 2)
            values.addItemCategory(new ItemCategory(id, categoryId(parentAndChild[i], parentAndChild[i + 1]), null));
        if (price != null) {
            // A price is stored as a value of category 4, with its currency in a separate record;
            // an item without a price gets neither.
            values.addItemCategory(new ItemCategory(id, 4, price));
            new RecordManager().saveRecord(new ItemCurrency(id, currencyId));
        }
    }

    @Test
    public void keywordsPricesAndCurrencyNarrowTheList() throws Exception {
        item(1, "202601010000", 10.0, 1, "colour", "red", "kind", "shirt");
        item(2, "202602010000", 20.0, 2, "colour", "blue", "kind", "shirt");
        item(3, "202603010000", 25.0, 1, "colour", "red", "kind", "skirt");
        item(4, "202604010000", null, 0, "colour", "green", "kind", "dress");
        // The items were written behind the UI's back, so a redraw makes the search run again.
        SearchRunnable.requestRedraw(true);
        AppRun.waitForSearch();
        // Listed in reverse of the order they were stored, item 4 first, and the count comes last.
        assertEquals(List.of("green, dress", "red, skirt", "blue, shirt", "red, shirt", "4 items found"), shown());

        // "re" matches words anywhere inside them: red, green and dress all contain it, but blue
        // and shirt do not, so only the blue shirt drops out.
        search("re");
        assertEquals(List.of("green, dress", "red, skirt", "red, shirt", "3 items found"), shown());
        // Every word must match, so only the red shirt is left.
        search("red shirt");
        assertEquals(List.of("red, shirt", "1 items found"), shown());
        // A one-letter query leaves the last list as it was: every item has an r in it, yet only
        // "red, shirt" stays.
        search("r");
        assertEquals(List.of("red, shirt", "1 items found"), shown());
        // No item matches "zz", so a status row takes the place of results and the count is 0.
        search("red zz");
        assertEquals(List.of(launcher.getString(R.string.search_status_not_matching_keywords), "0 items found"), shown());
        AppRun.resultRow(launcher, 0).findViewById(R.id.tags).performClick();   // a status row opens nothing
        assertNull(shadowOf(launcher).getNextStartedActivity());

        search("");
        // A leading space is ignored, and "red" matches red but not green.
        search(" red");
        assertEquals(List.of("red, skirt", "red, shirt", "2 items found"), shown());
        // A query of only spaces lists every item again.
        search("  ");
        assertEquals(List.of("green, dress", "red, skirt", "blue, shirt", "red, shirt", "4 items found"), shown());
        enter(R.id.minPrice, "10");
        enter(R.id.maxPrice, "20");
        // Both bounds are inclusive, so items 1 (10) and 2 (20) stay, item 3 (25) goes and item 4,
        // which has no price, drops out.
        assertEquals(List.of("blue, shirt", "red, shirt", "2 items found"), shown());
        // A maximum that is not a number is ignored, so only the minimum of 10 applies: items 1 to
        // 3.
        enter(R.id.maxPrice, "x");
        assertEquals(List.of("red, skirt", "blue, shirt", "red, shirt", "3 items found"), shown());
        // No price reaches 1000, and the status row says the prices are why.
        enter(R.id.minPrice, "1000");
        assertEquals(List.of(launcher.getString(R.string.search_status_not_matching_price), "0 items found"), shown());

        enter(R.id.minPrice, "");
        ((Spinner) launcher.findViewById(R.id.currencySpinner)).setSelection(1);
        AppRun.waitForSearch();
        // Spinner position 1 keeps items 1 and 3, both stored with currency id 1; the minimum was
        // cleared, and the "x" maximum is still ignored.
        assertEquals(List.of("red, skirt", "red, shirt", "2 items found"), shown());
    }

    @Test
    public void aTabWithoutCategoriesSaysSo() throws Exception {
        CategoryManager categories = new CategoryManager();
        // Removes every category of tab 3, whose tab is opened next.
        for (app.model.Category category : categories.getCategories(3)) categories.deleteCategory(category);
        AppRun.click(launcher.findViewById(R.id.tabs), launcher.getString(R.string.tab_accessories));
        AppRun.waitForSearch();
        assertEquals(List.of(launcher.getString(R.string.search_status_no_items_no_categories), "0 items found"), shown());
        // Changing a filter keeps the search running, but the no-categories row stays.
        enter(R.id.minPrice, "10");
        assertTrue(AppRun.searchRunning());
        assertEquals(List.of(launcher.getString(R.string.search_status_no_items_no_categories), "0 items found"), shown());
    }
}
