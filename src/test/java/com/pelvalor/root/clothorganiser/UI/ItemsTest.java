/*
 * Adds, edits, deletes and cancels clothing items through the details screen, then reads back what
 * the managers stored. Each test starts from a fresh launch with the predefined clothes
 * categories. Photos are written as one-colour JPEGs into a temporary folder or at the path the
 * app gives the camera. Their pixels are read back from the full-screen view, so the class runs
 * with native graphics to get real bitmap pixels.
 */
package com.pelvalor.root.clothorganiser.UI;

import static com.pelvalor.root.clothorganiser.AppRun.addClothing;
import static com.pelvalor.root.clothorganiser.AppRun.click;
import static com.pelvalor.root.clothorganiser.AppRun.fillItem;
import static com.pelvalor.root.clothorganiser.AppRun.follow;
import static com.pelvalor.root.clothorganiser.AppRun.popupButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvalor.root.clothorganiser.AppRun;
import com.pelvalor.root.clothorganiser.Application.BitmapUtils;
import com.pelvalor.root.clothorganiser.R;

import app.data.manager.ClothesManager;
import app.data.manager.ItemManager;
import app.data.manager.RecordManager;
import app.model.Item;
import app.model.ItemCategory;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes bitmaps hold real pixels, which the photo colour checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsTest {
    /**
     * JUnit deletes this folder after each test; it holds the photos picked as if from a gallery.
     */
    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    LauncherActivity launcher;

    @Before
    public void startWithCategories() throws Exception {
        launcher = AppRun.launch().get();
        AppRun.addPredefinedClothesCategories(launcher);
    }

    void addRedShirt() throws Exception {
        // Currency spinner position 1 is stored as currency id 2, and the date {2026, 2, 5} counts
        // months from zero, so it is 5 March 2026, stored as 20260305.
        addClothing(launcher, AppRun.photoFile(gallery.getRoot(), "shirt.jpg", Color.RED), "12.5", 1,
                new int[]{2026, 2, 5}, "colour", "red", "kind", "shirt");
    }

    @Test
    public void addKeepsPhotoCategoriesPriceCurrencyAndDateBought() throws Exception {
        addRedShirt();

        // The label joins the names of the selected child categories.
        assertEquals(1, ItemSearchActivity.searchResults.size());
        SearchResult result = ItemSearchActivity.searchResults.get(0);
        assertEquals("red, shirt", result.label.toString());
        Item item = result.item;
        assertNotNull(item.thumbnail);
        assertTrue(new File(item.photoPath).exists());
        assertEquals(2, new RecordManager().findRecord(item).currencyId);
        ArrayList<ItemCategory> values = new ItemManager().getItemCategories(item);
        // Four values: price, date bought and the two selected categories.
        assertEquals(4, values.size());
        assertEquals(12.5, values.get(0).value, 0);         // price, category 4
        assertEquals(4, values.get(0).categoryId);
        assertEquals(20260305.0, values.get(1).value, 0);   // date bought, category 5, as yyyyMMdd
        assertEquals(item.id, values.get(1).itemId);
    }

    @Test
    public void editShowsWhatWasSavedAndKeepsWhatIsNotChanged() throws Exception {
        addRedShirt();
        ItemDetailsActivity details = AppRun.openResult(launcher, 0);

        // An existing item opens in edit mode, showing its saved values and "Change" on the save
        // button.
        assertEquals(details.getString(R.string.app_name) + " - Edit clothing", details.getTitle().toString());
        assertEquals("12.5", ((EditText) details.findViewById(R.id.priceEditText)).getText().toString());
        assertEquals(1, ((Spinner) details.findViewById(R.id.spinnerCurrency)).getSelectedItemPosition());
        assertEquals("05 March 2026", ((TextView) details.findViewById(R.id.dateBoughtEditText)).getText().toString());
        assertEquals("2 categories selected", ((TextView) details.findViewById(R.id.categoriesSelectedTextView)).getText().toString());
        assertEquals(details.getString(R.string.change), ((TextView) details.findViewById(R.id.saveItemButton)).getText().toString());
        details.onBackPressed();   // nothing changed: no discard popup
        assertTrue(details.isFinishing());

        details = AppRun.openResult(launcher, 0);
        // "kind"/"shirt" is already selected, so choosing it again unselects it, and "blue" is
        // added, giving the label "red, blue"; the null date and currency keep their saved values.
        fillItem(details, null, "15", null, null, "kind", "shirt", "colour", "blue");
        details.findViewById(R.id.saveItemButton).performClick();
        AppRun.waitForSearch();

        SearchResult result = ItemSearchActivity.searchResults.get(0);
        assertEquals("red, blue", result.label.toString());
        ArrayList<ItemCategory> values = new ItemManager().getItemCategories(result.item);
        assertEquals(15.0, values.get(0).value, 0);
        assertEquals(20260305.0, values.get(1).value, 0);
        assertEquals(2, new RecordManager().findRecord(result.item).currencyId);
    }

    @Test
    public void deleteAfterConfirmRemovesTheItemItsRowsAndItsPhoto() throws Exception {
        addRedShirt();
        Item item = ItemSearchActivity.searchResults.get(0).item;
        ItemDetailsActivity details = AppRun.openResult(launcher, 0);

        // Delete is in the action row at the bottom, and it only acts after Yes in the confirm
        // popup.
        click(details.findViewById(R.id.itemActionLinearLayout), details.getString(R.string.delete));
        popupButton(details.getString(R.string.yes)).performClick();
        AppRun.waitForSearch();

        assertTrue(details.isFinishing());
        // Deleting removes the photo file, the item, its category values and its currency record.
        assertFalse(new File(item.photoPath).exists());
        assertNull(new ClothesManager().getItem(item.id));
        assertNull(new ItemManager().getItemCategories(item));
        assertNull(new RecordManager().findRecord(item));
        // With no items left, the list shows a status row with a header instead of a label.
        assertEquals(launcher.getString(R.string.search_status_no_items), ItemSearchActivity.searchResults.get(0).header);
    }

    ItemDetailsActivity openAddScreen() {
        // The add screen is opened by tapping the add-clothing text on the launcher.
        click(launcher.getWindow().getDecorView(), launcher.getString(R.string.nav_add_clothing));
        return follow(launcher, ItemDetailsActivity.class);
    }

    @Test
    public void cancelAsksBeforeDiscardingAChange() throws Exception {
        ItemDetailsActivity details = openAddScreen();
        // An empty add screen cannot be saved; a toast says so, and the screen stays.
        details.findViewById(R.id.saveItemButton).performClick();
        assertEquals(details.getString(R.string.cant_save_add_item), ShadowToast.getTextOfLatestToast());

        // Selecting and unselecting a category leaves nothing to save or discard.
        fillItem(details, null, null, null, null, "colour", "red", "colour", "red");
        details.onBackPressed();
        assertTrue(details.isFinishing());

        details = openAddScreen();
        // A typed price counts as a change, so leaving now must ask first.
        fillItem(details, null, "3", null, null);
        details.onBackPressed();
        assertFalse(details.isFinishing());
        // No keeps the screen, and the Cancel button asks the same question again.
        popupButton(details.getString(R.string.no)).performClick();
        assertFalse(details.isFinishing());
        click(details.findViewById(R.id.itemActionLinearLayout), details.getString(R.string.cancel));
        popupButton(details.getString(R.string.yes)).performClick();
        assertTrue(details.isFinishing());
        // Nothing was saved, so there is no item 1.
        assertNull(new ClothesManager().getItem(1));
    }

    /** Takes a photo with the camera, which writes it to the file that the app names. */
    static void takePhoto(ItemDetailsActivity details, int color) throws Exception {
        details.findViewById(R.id.uploadPhotoButton).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The camera option starts an activity for a result, which is captured here.
        android.content.Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
        // The photo is written at the path createTempPhotoUri gives before the result arrives,
        // because the result carries no data and the app reads that file.
        File temp = new File(BitmapUtils.createTempPhotoUri().getPath());
        AppRun.photoFile(temp.getParentFile(), temp.getName(), color);
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The colour in the middle of the photo that the full-screen view shows, less JPEG's noise. */
    int fullScreenColour(android.app.Activity opener) {
        ImageFullscreenActivity screen = follow(opener, ImageFullscreenActivity.class);
        android.graphics.Bitmap photo = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) screen.findViewById(R.id.fullscreenImageView)).getDrawable()).getBitmap();
        // Finishing the full-screen view lets the next follow() find the next one opened.
        screen.finish();
        // The mask keeps alpha and the top two bits of each channel, so small JPEG errors vanish:
        // 0xFFFF0000 and a decoded 0xFFFE0302 both give 0xFFC00000.
        return photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2) & 0xFFC0C0C0;
    }

    @Test
    public void cameraPhotoIsSavedAndPhotosShowFullScreen() throws Exception {
        ItemDetailsActivity details = openAddScreen();
        takePhoto(details, Color.RED);
        fillItem(details, null, null, null, null, "kind", "dress");
        details.findViewById(R.id.saveItemButton).performClick();
        AppRun.waitForSearch();
        Item item = ItemSearchActivity.searchResults.get(0).item;
        assertNotNull(item.thumbnail);
        // A camera photo is copied to a non-empty file and gets a thumbnail once the item is
        // saved.
        assertTrue(new File(item.photoPath).length() > 0);

        // A full-screen view opens from the thumbnail in the result list and from the photo on the
        // details screen.
        AppRun.resultRow(launcher, 0).findViewById(R.id.thumbnail).performClick();
        assertEquals(Color.RED & 0xFFC0C0C0, fullScreenColour(launcher));
        details = AppRun.openResult(launcher, 0);
        details.findViewById(R.id.uploadPhotoImageView).performClick();
        assertEquals(Color.RED & 0xFFC0C0C0, fullScreenColour(details));

        details = openAddScreen();
        // An unsaved add screen also shows its new photo full screen.
        takePhoto(details, Color.BLUE);
        details.findViewById(R.id.uploadPhotoImageView).performClick();
        assertEquals(Color.BLUE & 0xFFC0C0C0, fullScreenColour(details));
    }
}
