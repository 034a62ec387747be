package com.pelvalor.root.clothorganiser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.pelvalor.root.clothorganiser.Application.SearchRunnable;
import com.pelvalor.root.clothorganiser.UI.LauncherActivity;
import com.pelvalor.root.clothorganiser.UI.GenericCategoriesActivity;
import com.pelvalor.root.clothorganiser.UI.ItemDetailsActivity;
import com.pelvalor.root.clothorganiser.UI.MainActivity;
import com.pelvalor.root.clothorganiser.UI.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: starts the app as a new process would, from its launcher, and waits for its
 * search thread. The app ends its process with System.exit (crash handler, restart button); here
 * the app's call throws SecurityException instead and is counted in exitCalls.
 */
public class AppRun {
    public static int exitCalls;

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) { }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.pelvalor.root.clothorganiser.")
                            && !frame.getClassName().startsWith(AppRun.class.getName())) {
                        exitCalls++;
                        throw new SecurityException("System.exit(" + status + ") in a test");
                    }
                }
            }
        });
    }

    static Field field(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Ends the search thread and clears the statics that a new process starts without.
     */
    public static void newProcess() throws Exception {
        SearchRunnable.finishSearch();
        Thread thread = (Thread) field(SearchRunnable.class, "searchThread").get(null);
        if (thread != null) thread.join(5000);
        field(SearchRunnable.class, "searchThread").set(null, null);   // one that died with a crash too
        field(Class.forName("app.database.DatabaseHelper"), "instance").set(null, null);
        field(MainActivity.class, "prefs").set(null, null);
        field(MainActivity.class, "themeName").set(null, null);
        MainActivity.consentState = MainActivity.ConsentChoice.unknown;
    }

    /**
     * Whether the search screen's search thread is running.
     */
    public static boolean searchRunning() {
        try {
            Thread thread = (Thread) field(SearchRunnable.class, "searchThread").get(null);
            return thread != null && thread.isAlive();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app from its launcher activity and follows its intent to the search screen.
     */
    public static ActivityController<LauncherActivity> launch() throws Exception {
        newProcess();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().visible();
        waitForSearch();
        return controller;
    }

    /**
     * Waits until the search thread has run the pending request, then runs what it posted.
     */
    public static void waitForSearch() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100; i++) {
            Thread thread = (Thread) field(SearchRunnable.class, "searchThread").get(null);
            Object state = field(SearchRunnable.class, "searchState").get(null);
            if (thread == null || ("NO".equals(String.valueOf(state)) && thread.getState() == Thread.State.TIMED_WAITING)) break;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first visible view under root whose text is the given one.
     */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null && found.isShown()) return found;
            }
        return null;
    }

    public static void click(View root, String text) {
        findByText(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the activity that the given one started, as the system would.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(expected.getName())) throw new AssertionError(intent);
        return Robolectric.buildActivity(expected, intent).setup().visible().get();
    }

    /**
     * A photo as the gallery or the camera hands it over: a JPEG file filled with one colour.
     */
    public static File photoFile(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * On the add or edit screen: picks a photo from the gallery (null keeps the photo), selects the
     * categories given as parent/child pairs, and enters the price, the currency (spinner position)
     * and the date bought (null leaves each as it is).
     */
    public static void fillItem(Activity details, File photo, String price, Integer currencyPosition,
                                int[] dateBought, String... parentAndChild) {
        if (photo != null) {
            details.findViewById(R.id.uploadPhotoButton).performClick();
            AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
            source.getListView().performItemClick(null, 1, 1);
            Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
            shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        View categories = details.findViewById(R.id.linearLayoutCategories);
        for (int i = 0; i < parentAndChild.length; i += 2) {
            if (findByText(categories, parentAndChild[i + 1]) == null) click(categories, parentAndChild[i]);
            click(categories, parentAndChild[i + 1]);
        }
        if (price != null) ((EditText) details.findViewById(R.id.priceEditText)).setText(price);
        if (currencyPosition != null) ((Spinner) details.findViewById(R.id.spinnerCurrency)).setSelection(currencyPosition);
        if (dateBought != null) {
            details.findViewById(R.id.dateBoughtEditText).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(dateBought[0], dateBought[1], dateBought[2]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Chooses a drawer item, as a tap on it does.
     */
    public static void navigate(Activity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From a screen with the drawer: adds the predefined categories under clothes in the category
     * editor, then goes back.
     */
    public static void addPredefinedClothesCategories(Activity activity) {
        addPredefinedCategories(activity, R.string.tab_clothes);
    }

    public static void addPredefinedCategories(Activity activity, int tabName) {
        navigate(activity, R.id.nav_edit_categories);
        GenericCategoriesActivity editor = follow(activity, GenericCategoriesActivity.class);
        click(editor.getWindow().getDecorView(), editor.getString(tabName));
        click(editor.getWindow().getDecorView(), editor.getString(R.string.add_predefined_categories));
        editor.finish();
    }

    /**
     * Adds a clothing item through the search screen's add button and the add screen.
     */
    public static void addClothing(Activity launcher, File photo, String price, Integer currencyPosition,
                                   int[] dateBought, String... parentAndChild) throws Exception {
        addItem(launcher, R.string.nav_add_clothing, photo, price, currencyPosition, dateBought, parentAndChild);
    }

    public static void addItem(Activity launcher, int addButton, File photo, String price, Integer currencyPosition,
                               int[] dateBought, String... parentAndChild) throws Exception {
        click(launcher.getWindow().getDecorView(), launcher.getString(addButton));
        ItemDetailsActivity details = follow(launcher, ItemDetailsActivity.class);
        fillItem(details, photo, price, currencyPosition, dateBought, parentAndChild);
        details.findViewById(R.id.saveItemButton).performClick();
        waitForSearch();
    }

    /**
     * Opens a search result in the edit screen, as a tap on its label does.
     */
    public static ItemDetailsActivity openResult(Activity launcher, int position) {
        resultRow(launcher, position).findViewById(R.id.tags).performClick();
        return follow(launcher, ItemDetailsActivity.class);
    }

    /**
     * The view of the search screen's result row at the given position.
     */
    public static View resultRow(Activity launcher, int position) {
        RecyclerView results = launcher.findViewById(R.id.searchResultRecyclerView);
        results.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 320, 2000);
        return results.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Runs the main looper until the condition holds, for work done on another thread.
     */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The button with the given text in the popup window shown last.
     */
    public static View popupButton(String text) {
        return findByText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
    }

    /**
     * The text of the dialog shown last that holds a scrolling text (the raw HTML pages).
     */
    public static CharSequence dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        return ((TextView) content.getChildAt(0)).getText();
    }
}
