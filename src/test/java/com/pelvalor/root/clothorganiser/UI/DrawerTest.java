/*
 * Checks where each drawer entry and each About-screen button leads, by reading the intents the
 * activities start or the dialogs they show. The drawer test also checks that Back first shuts an
 * open drawer before it finishes the screen. The theme test flips the two linked switches and
 * restarts the app to see the blue theme applied and still selected. The About test covers the
 * Facebook share dialog, which the test host must set up itself. It cancels that dialog once
 * normally and once after the screen is recreated. The last test follows a link inside the privacy
 * policy text to the consent dialog.
 */
package com.pelvalor.root.clothorganiser.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.facebook.internal.FacebookInitProvider;
import com.pelvalor.root.clothorganiser.AppRun;
import com.pelvalor.root.clothorganiser.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Navigates through the drawer and returns the intent the screen then started, or null when it
     * started none.
     */
    static Intent started(MainActivity screen, int drawerItem) {
        AppRun.navigate(screen, drawerItem);
        return shadowOf(screen).getNextStartedActivity();
    }


    @Test
    public void drawerItemsOpenWhatTheyName() throws Exception {
        LauncherActivity launcher = AppRun.launch().get();
        Intent add = started(launcher, R.id.add_shoes);
        assertEquals(ItemDetailsActivity.class.getName(), add.getComponent().getClassName());
        // The shoes entry opens the details screen with category id 2 and the name "shoes" as
        // extras.
        assertEquals(2, add.getIntExtra(launcher.getString(R.string.category_id), 0));
        assertEquals("shoes", add.getStringExtra(launcher.getString(R.string.category_name)));
        assertEquals(GenericCategoriesActivity.class.getName(), started(launcher, R.id.nav_edit_categories).getComponent().getClassName());
        assertEquals("fb://page/" + launcher.getString(R.string.facebook_page_id), started(launcher, R.id.nav_like_fb_page).getDataString());
        AppRun.navigate(launcher, R.id.nav_backup_restore);
        // Backup and restore opens a popup rather than a new screen, so the test looks for its
        // backup button.
        assertNotNull(AppRun.popupButton(launcher.getString(R.string.backup)));

        AppRun.navigate(launcher, R.id.nav_about);
        AboutActivity about = AppRun.follow(launcher, AboutActivity.class);
        // The home item of About leads back to the launcher.
        Intent home = started(about, R.id.home);
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes Android drop the screens above the existing launcher
        // instead of stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        DrawerLayout drawer = about.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, Back only starts closing the drawer.
        about.onBackPressed();
        for (int frame = 0; frame < 60; frame++) {   // the drawer slides shut, one drawn frame at a time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll moves the drawer one step of its slide each frame; 60 frames of 16 ms
            // give nearly a second, enough for it to shut.
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(about.isFinishing());
        // With the drawer shut, the second Back finishes the About screen.
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    static Switch themeSwitch(MainActivity screen, int id) {
        // Each theme row is a RelativeLayout whose first child is the Switch.
        return (Switch) ((RelativeLayout) screen.findViewById(id)).getChildAt(0);
    }

    @Test
    public void blueThemeIsKeptForTheNextStart() throws Exception {
        LauncherActivity launcher = AppRun.launch().get();
        ((DrawerLayout) launcher.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Red is the theme selected on a first start.
        assertTrue(themeSwitch(launcher, R.id.red_theme).isChecked());
        themeSwitch(launcher, R.id.blue_theme).performClick();
        assertFalse(themeSwitch(launcher, R.id.red_theme).isChecked());
        // The choice takes effect only on the next start, as the toast says.
        assertEquals(launcher.getString(R.string.manual_restart_required), ShadowToast.getTextOfLatestToast());
        themeSwitch(launcher, R.id.blue_theme).performClick();   // unchecking one checks the other
        assertTrue(themeSwitch(launcher, R.id.red_theme).isChecked());
        // The third click leaves blue selected for the relaunch below.
        themeSwitch(launcher, R.id.blue_theme).performClick();

        // A new launch must read the saved choice: colorPrimary now resolves to blue_primary, and
        // the blue switch is on.
        launcher = AppRun.launch().get();
        TypedValue primary = new TypedValue();
        launcher.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(launcher.getColor(R.color.blue_primary), primary.data);
        ((DrawerLayout) launcher.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        assertTrue(themeSwitch(launcher, R.id.blue_theme).isChecked());
    }

    @Test
    public void aboutButtonsStartTheirIntentsAndDialogs() throws Exception {
        LauncherActivity launcher = AppRun.launch().get();
        AppRun.navigate(launcher, R.id.nav_about);
        // The About screen is built from the intent the launcher started; the controller is kept
        // so the screen can be recreated later.
        ActivityController<AboutActivity> controller =
                Robolectric.buildActivity(AboutActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        AboutActivity about = controller.get();
        android.view.View screen = about.getWindow().getDecorView();
        AppRun.click(screen, about.getString(R.string.about_contact_developer));
        // Both About dialogs are checked by how their text begins.
        assertTrue(AppRun.dialogText().toString().startsWith("Contact the developer"));
        AppRun.click(screen, about.getString(R.string.about_usage_instructions));
        assertTrue(AppRun.dialogText().toString().startsWith("Usage instructions"));
        AppRun.click(screen, about.getString(R.string.about_rate));
        // Rating opens the store details page for the app's package.
        assertEquals("market://details?id=com.pelvalor.root.clothorganiser", shadowOf(about).getNextStartedActivity().getDataString());
        AppRun.click(screen, about.getString(R.string.about_share_any));
        // Sharing starts a chooser, whose EXTRA_INTENT holds the share intent carrying the text.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the share message, a blank line, then the app's store page.
        assertEquals(about.getString(R.string.about_share_message) + "\n\nhttp://play.google.com/store/apps/details?id=com.pelvalor.root.clothorganiser",
                share.getStringExtra(Intent.EXTRA_TEXT));
        AppRun.click(screen, about.getString(R.string.about_share_twitter));
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet?text="));

        // The host's part: Robolectric runs no manifest provider and grants no permission.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.pelvalor.root.clothorganiser.FacebookInitProvider");
        shadowOf(about.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        AppRun.click(screen, about.getString(R.string.about_share_facebook));
        // The share dialog runs in FacebookActivity, started for a result.
        ShadowActivity.IntentForResult dialog = shadowOf(about).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), dialog.intent.getComponent().getClassName());
        // NativeProtocol builds the result intent the SDK would return when the user cancels,
        // carrying a FacebookOperationCanceledException.
        shadowOf(about).receiveResult(dialog.intent, Activity.RESULT_CANCELED,   // the user cancels
                NativeProtocol.createProtocolResultIntent(dialog.intent, null, new FacebookOperationCanceledException()));
        // The cancel is logged as a line in error.log in the app's external documents folder.
        File log = new File(about.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "error.log");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Facebook Sharing Cancelled by User"));

        AppRun.click(screen, about.getString(R.string.about_share_facebook));   // the screen is recreated behind the dialog
        dialog = shadowOf(about).getNextStartedActivityForResult();
        // The result is delivered to the new instance only, and it must go on running rather than
        // finish.
        about = controller.recreate().get();
        shadowOf(about).receiveResult(dialog.intent, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog.intent, null, new FacebookOperationCanceledException()));
        assertFalse(about.isFinishing());
    }

    @Test
    public void privacyPolicySettingsOpenTheConsentDialog() throws Exception {
        LauncherActivity launcher = AppRun.launch().get();
        ShadowDialog.getLatestDialog().dismiss();   // the consent dialog of a first start
        AppRun.navigate(launcher, R.id.nav_privacy_policy);
        Spanned text = (Spanned) AppRun.dialogText();
        assertTrue(text.toString().startsWith("Privacy policy"));
        // The clickable span covers the word "Settings", whose eight letters give the end offset.
        int settings = text.toString().indexOf("Settings");
        text.getSpans(settings, settings + 8, ClickableSpan.class)[0].onClick(null);
        // The consent dialog is told apart by its ask-later button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_eu_consent_ask_later));
    }
}
