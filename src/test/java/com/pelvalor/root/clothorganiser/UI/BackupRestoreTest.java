/*
 * Robolectric tests of backup and restore started from the drawer's popup. Before each test the
 * app starts fresh, gets the predefined clothes categories and saves a skirt and a shirt, the
 * shirt with a red JPEG from a temporary gallery; withPhoto is the first search result, whose
 * photo path the assertions use. backup waits for its toast and returns the first file of the
 * Backup folder. restore picks a file by name, confirms, and waits for either a toast (failure) or
 * the restart popup (success).
 */
package com.pelvalor.root.clothorganiser.UI;

import static com.pelvalor.root.clothorganiser.AppRun.popupButton;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvalor.root.clothorganiser.AppRun;
import com.pelvalor.root.clothorganiser.Application.StorageUtils;
import com.pelvalor.root.clothorganiser.R;

import app.model.Item;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupRestoreTest {
    /**
     * Holds the photo files the gallery pick hands over; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    LauncherActivity launcher;
    Item withPhoto;

    @Before
    public void twoItemsSaved() throws Exception {
        launcher = AppRun.launch().get();
        AppRun.addPredefinedClothesCategories(launcher);
        // Null photo, currency and date keep their defaults; "kind" is opened, then "skirt" is
        // chosen.
        AppRun.addClothing(launcher, null, "20", null, null, "kind", "skirt");
        AppRun.addClothing(launcher, AppRun.photoFile(gallery.getRoot(), "shirt.jpg", Color.RED), "12.5", null, null, "kind", "shirt");
        withPhoto = ItemSearchActivity.searchResults.get(0).item;
    }

    File backup() throws Exception {
        AppRun.navigate(launcher, R.id.nav_backup_restore);
        popupButton(launcher.getString(R.string.backup)).performClick();
        // The toast marks the end of the backup; waitUntil stops after about 5 s (100 × 50 ms)
        // without failing.
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Takes the first file, relying on the folder holding only this backup.
        return StorageUtils.getOrCreateExternalDir("Backup").listFiles()[0];
    }

    void deleteItemWithPhoto() throws Exception {
        ItemDetailsActivity details = AppRun.openResult(launcher, 0);
        AppRun.click(details.findViewById(R.id.itemActionLinearLayout), details.getString(R.string.delete));
        // Confirms the delete in the yes/no popup.
        popupButton(details.getString(R.string.yes)).performClick();
        AppRun.waitForSearch();
    }

    /** Restores the named file of the Backup folder through the file picker and the confirm popup. */
    void restore(String fileName) throws Exception {
        AppRun.navigate(launcher, R.id.nav_backup_restore);
        popupButton(launcher.getString(R.string.restore)).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = picker.getListView();
        List<String> names = new ArrayList<>();
        // The picker lists the file names as strings; the click goes to the position of the
        // requested name.
        for (int i = 0; i < entries.getCount(); i++) names.add((String) entries.getItemAtPosition(i));
        entries.performItemClick(null, names.indexOf(fileName), 0);
        // Cleared so the wait below reacts only to a toast from this restore, not the one left by
        // backup.
        ShadowToast.reset();
        popupButton(launcher.getString(R.string.yes)).performClick();
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || popupButton(launcher.getString(R.string.restart)) != null);
    }

    @Test
    public void backupZipsTheDatabaseAndThePhotos() throws Exception {
        File zip = backup();

        // "backup_" followed by exactly 12 digits and ".zip".
        assertTrue(zip.getName().matches("backup_\\d{12}\\.zip"));
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is the success text followed by the folder path, which lies under
        // /Android/data/ and ends in /Backup.
        assertTrue(toast, toast.startsWith(launcher.getString(R.string.local_backup_success) + "/Android/data/"));
        assertTrue(toast, toast.endsWith("/Backup"));
        List<String> entries = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) entries.add(entry.getName());
        }
        // Sorted so the check doesn't depend on entry order; "Pictures/" sorts before "databases/"
        // because 'P' (0x50) comes before 'd' (0x64).
        Collections.sort(entries);
        assertArrayEquals(new String[]{"Pictures/" + new File(withPhoto.photoPath).getName(), "databases/db.sqlite"},
                entries.toArray());
    }

    @Test
    public void restoreBringsBackADeletedItemAndItsPhoto() throws Exception {
        File zip = backup();
        deleteItemWithPhoto();
        // Deleting the item also removes its photo file.
        assertFalse(new File(withPhoto.photoPath).exists());

        restore(zip.getName());
        TextView title = (TextView) popupButton(launcher.getString(R.string.restart)).getRootView().findViewById(R.id.askRestartTitle);
        assertEquals(String.format(launcher.getString(R.string.local_restore_success), zip.getName()), title.getText().toString());
        // After a successful restore no "Pictures_" folder is left beside the photos.
        assertFalse(new File(launcher.getExternalFilesDir(null), Environment.DIRECTORY_PICTURES + "_").exists());
        int exits = AppRun.exitCalls;
        // The restart button calls System.exit, which AppRun counts in exitCalls and turns into an
        // exception; here it surfaces as IllegalStateException.
        try {
            popupButton(launcher.getString(R.string.restart)).performClick();
            fail("the restart ends the process");
        } catch (IllegalStateException exit) {
            assertEquals(exits + 1, AppRun.exitCalls);
        }
        // Before exiting, the app started SplashScreenActivity again.
        Intent relaunch = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), relaunch.getComponent().getClassName());

        // In a new process both items are back and the deleted photo file exists again.
        launcher = AppRun.launch().get();
        assertEquals(2, ItemSearchActivity.searchResults.size());
        assertTrue(new File(withPhoto.photoPath).exists());
    }

    @Test
    public void damagedZipRollsBackAndReportsTheFailure() throws Exception {
        File zip = backup();
        File damaged = new File(zip.getParentFile(), "damaged.zip");
        assertTrue(zip.renameTo(damaged));
        try (RandomAccessFile file = new RandomAccessFile(damaged, "rw")) {
            // Cuts the zip to two thirds, e.g. 3000 bytes to 2000, dropping its central directory
            // at the end, so it can't be read.
            file.setLength(file.length() * 2 / 3);
        }

        restore(damaged.getName());

        // A failed restore reports through a toast and leaves the photo and both items in place,
        // including after a new start.
        assertEquals(launcher.getString(R.string.local_restore_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(withPhoto.photoPath).exists());
        launcher = AppRun.launch().get();
        assertEquals(2, ItemSearchActivity.searchResults.size());
    }
}
