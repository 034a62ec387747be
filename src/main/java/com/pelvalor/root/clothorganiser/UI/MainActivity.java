/*
 * Runs the shared toolbar and navigation drawer, sends drawer items to category, settings, backup
 * and policy screens, applies the red or blue theme saved in shared preferences, and settles ad
 * consent. Backup and restore run as a chain of popups: the backup popup starts a BackupTask
 * thread or opens a zip file picker, the chosen path waits in restoreFilePath for the confirm
 * popup, and the finish callbacks dismiss the popups. Static fields carry state across screens,
 * and onCreate must load prefs before any other method reads it.
 */
package com.pelvalor.root.clothorganiser.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.data.manager.BackupTask;
import app.data.manager.CategoryManager;

import com.pelvalor.root.clothorganiser.Application.App;
import com.pelvalor.root.clothorganiser.Application.FilePickerDialog;
import com.pelvalor.root.clothorganiser.Application.ScreenMetrics;
import com.pelvalor.root.clothorganiser.Application.StorageUtils;
import com.pelvalor.root.clothorganiser.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.android.material.navigation.NavigationView;

import java.io.File;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The ad consent outcome; it stays unknown until loadConsent or the consent dialog sets it.
     */
    public enum ConsentChoice {
        unknown, yes, no;
    }

    /**
     * Static so that other screens can read the photo path set here or by the search adapter;
     * openCategory clears it.
     */
    public static String selectedImagePath;
    /**
     * The search adapter reads this to turn a category id into its name; nothing in this class
     * assigns it.
     */
    public static CategoryManager categoryLookup;
    /**
     * Static, so a choice made on one screen holds for every activity in the process until the
     * process ends.
     */
    public static ConsentChoice consentState = ConsentChoice.unknown;
    PopupWindow backupPopup;
    PopupWindow restorePopup;
    PopupWindow restartPopup;
    /**
     * The zip path picked in RestoreLocalClick; StartRestoreLocal reads it once the confirm popup
     * is accepted.
     */
    String restoreFilePath;
    App app;

    AlertDialog consentDialog;
    /**
     * The cached theme name. It is null until applyThemeStyle or a theme switch sets it, and after
     * that preferences are no longer reread for it.
     */
    static String themeName;
    /**
     * Shared by every instance and loaded once, in onCreate.
     */
    static SharedPreferences prefs;
    /**
     * nonGdpr picks which privacy policy text is shown and stays false until the consent update
     * reports a user outside the EEA. themePending lets the drawer sync the theme switches only
     * once per setupNavigation call.
     */
    boolean nonGdpr, themePending;

    /**
     * Opens the item details screen for a category, clearing the static photo path first. The
     * strings come from App.appContext, so the given context is used only to start the activity.
     */
    public static void openCategory(Context context, String category, int categoryID) {
        selectedImagePath = null;
        Bundle bundle = new Bundle();
        bundle.putString(App.appContext.getString(R.string.activity_name), MainActivity.class.getName());
        bundle.putString(App.appContext.getString(R.string.category_name), category);
        bundle.putInt(App.appContext.getString(R.string.category_id), categoryID);
        Intent i = new Intent(context, ItemDetailsActivity.class);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    /**
     * Starts a local backup on a background thread. The progress bar is shown first, and both
     * popup buttons are greyed and made unclickable, so neither a second backup nor a restore can
     * start from this popup while the thread runs. Nothing here turns the buttons back on;
     * onBackupFinished dismisses the popup instead.
     */
    public void BackupLocalClick(View v) {
        View popupContent = backupPopup.getContentView();
        popupContent.findViewById(R.id.BackupProgressBar).setVisibility(View.VISIBLE);

        View backupLocal = popupContent.findViewById(R.id.backupLocal);
        backupLocal.setClickable(false);
        backupLocal.setBackground(getResources().getDrawable(R.drawable.default_button_gray));

        View restoreLocal = popupContent.findViewById(R.id.restoreLocal);
        restoreLocal.setClickable(false);
        restoreLocal.setBackground(getResources().getDrawable(R.drawable.default_button_gray));

        Thread t = new Thread(new BackupTask(this));
        t.start();
    }

    /**
     * The three close handlers check for null because each popup field stays null until its popup
     * has been shown once.
     */
    public void CloseAskRestartClick(View v) {
        if (restartPopup != null) {
            restartPopup.dismiss();
        }
    }

    public void CloseBackupRestoreClick(View v) {
        if (backupPopup != null) {
            backupPopup.dismiss();
        }
    }

    public void CloseRestoreConfirmClick(View v) {
        if (restorePopup != null) {
            restorePopup.dismiss();
        }
    }

    /**
     * Inflates a fresh backup/restore popup each time and centres it. The last argument makes the
     * popup focusable, so it takes touches and back presses while it is shown.
     */
    public void showBackupPopup() {

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout popupLayout = (LinearLayout) layoutInflater.inflate(R.layout.backup_restore, null);
        backupPopup = new PopupWindow(popupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        backupPopup.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * duration starts at Toast.LENGTH_SHORT, so a failure shows a short toast and a success a long
     * one.
     */
    public void onBackupFinished(boolean ok) {
        int duration = Toast.LENGTH_SHORT;
        String message;
        if (ok) {
            message = getString(R.string.local_backup_success) + StorageUtils.getAndroidRelativePath("Backup");
            duration = Toast.LENGTH_LONG;
        } else {
            message = getString(R.string.local_backup_fail);
        }
        Toast.makeText(this, message, duration).show();
        // Closed on success and on failure alike. This needs backupPopup to have been created by
        // showBackupPopup.
        backupPopup.dismiss();
    }

    /**
     * Asks the consent SDK for the user's status and turns the answer into a ConsentChoice. Test
     * device ids come from a space-separated string resource, and on a test device the geography
     * is forced to the EEA so that the full consent path runs. Every path ends in setConsentChoice
     * except the one that opens the consent dialog, whose buttons set the choice later.
     */
    public void loadConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] testDeviceIds = getString(R.string.admob_test_device_ids).split(" ");
        for (int i = 0; i < testDeviceIds.length; i++) {
            ConsentInformation.getInstance(this).addTestDevice(testDeviceIds[i]);
        }
        if (ConsentInformation.getInstance(this).isTestDevice())
            consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        String[] publisherIds = {getString(R.string.admob_publisher_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                nonGdpr = false;
                setConsentChoice(ConsentChoice.no);
            }

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown()) {
                    nonGdpr = false;
                    // A stored answer is reused without asking again; any status other than
                    // NON_PERSONALIZED counts as yes.
                    if (consentStatus != ConsentStatus.UNKNOWN) {
                        setConsentChoice(consentStatus == ConsentStatus.NON_PERSONALIZED ? ConsentChoice.no : ConsentChoice.yes);
                    } else {
                        // With an unknown status, gdprAttempts counts how many more updates may
                        // pass without asking. After "ask later" stores 10, the next ten updates
                        // lower it from 10 down to 0, each answering no, and the eleventh finds 0
                        // and shows the dialog. With no stored value the count defaults to 0, so
                        // the dialog shows at once.
                        int gdprAttempts = prefs.getInt(getString(R.string.gdpr_attempts), 0);
                        if (gdprAttempts <= 0) {
                            showConsentDialog();
                            // Returns without setting a choice; the dialog buttons set it.
                            return;
                        } else {
                            prefs.edit().putInt(getString(R.string.gdpr_attempts), --gdprAttempts).apply();
                            setConsentChoice(ConsentChoice.no);
                        }
                    }
                } else {
                    // Outside the EEA consent is taken as "yes", and the privacy policy is the non-GDPR one.
                    nonGdpr = true;
                    setConsentChoice(ConsentChoice.yes);
                }
            }
        });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing launcher instance rather
     * than stacking a new launcher on top.
     */
    public void openLauncher() {
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Binds the toolbar and the drawer toggle, and sends drawer taps to onNavigationItemSelected.
     * A layout without a drawer gets only the toolbar. Icon tinting is turned off so the menu
     * icons keep their own colours.
     */
    protected void setupNavigation() {
        themePending = true;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // The theme switches live inside the drawer, so they are synced on its first
                    // slide after setup; the flag stops this from running on every slide frame.
                    // Any stored theme other than red selects the blue switch.
                    if (themePending) {
                        themePending = false;
                        int themeSwitchId;
                        if (prefs.getString("theme", "red").equals("red"))
                            themeSwitchId = R.id.red_theme;
                        else
                            themeSwitchId = R.id.blue_theme;

                        Switch switchToggle = (Switch) ((RelativeLayout) findViewById(themeSwitchId)).getChildAt(0);
                        switchToggle.setChecked(true);
                    }
                }
            };
            drawer.addDrawerListener(toggle);
            // Matches the toolbar's drawer icon to whether the drawer is currently open or closed.
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setItemIconTintList(null);
            navigationView.setNavigationItemSelectedListener(this);
        }
    }

    /**
     * StartRestoreLocal reads this popup's content, so this popup must be shown before a restore
     * starts.
     */
    void showRestoreConfirm() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout popupLayout = (LinearLayout) layoutInflater.inflate(R.layout.restore_confirm, null);
        restorePopup = new PopupWindow(popupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        restorePopup.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
    }

    public void openFacebookPage() {
        String pageId = getString(R.string.facebook_page_id);
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageId));
        }

        // The launch sits outside the try block, so an error while starting the intent is not
        // caught here.
        startActivity(intent);
    }

    /**
     * On success it builds a restart prompt naming the restored file; on failure it shows a short
     * toast. Either way the confirm and backup popups are closed, each only if it was ever
     * created.
     */
    public void onRestoreFinished(boolean ok, String restoredFile) {
        if (ok) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout popupLayout = (LinearLayout) layoutInflater.inflate(R.layout.restore_ask_restart, null);
            TextView askElement = popupLayout.findViewById(R.id.askRestartTitle);
            askElement.setText(String.format(getString(R.string.local_restore_success), restoredFile));
            restartPopup = new PopupWindow(popupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            restartPopup.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
        } else
            Toast.makeText(this, getString(R.string.local_restore_fail), Toast.LENGTH_SHORT).show();
        if (restorePopup != null)
            restorePopup.dismiss();
        if (backupPopup != null)
            backupPopup.dismiss();
    }

    /**
     * Relaunches the app from scratch. finishAffinity closes this task's activities, the launch
     * intent starts a fresh entry, and System.exit ends the process, so static state such as
     * prefs, themeName and consentState is rebuilt on the next start.
     */
    public void RestartConfirmedClick(View v) {
        Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
        finishAffinity();
        startActivity(i);
        System.exit(0);
    }

    /**
     * Lists the .zip files in the external Backup folder, creating the folder if it is missing.
     * Picking a file stores its path and opens the confirm popup.
     */
    public void RestoreLocalClick(View v) {
        FilePickerDialog fileDlg = new FilePickerDialog(this, StorageUtils.getOrCreateExternalDir("Backup"), ".zip");
        fileDlg.addListener(new FilePickerDialog.FileSelectListener() {
            @Override
            public void onFileSelected(File file) {
                restoreFilePath = file.toString();
                showRestoreConfirm();
            }
        });
        fileDlg.show();
    }

    /**
     * Titles read as the app name, a dash, then the screen's string, as in "<app name> -
     * Settings".
     */
    protected void setTitleFromRes(int id) {
        setTitle(getString(R.string.app_name) + " - " + getString(id));
    }

    /**
     * Runs the restore for restoreFilePath on a background thread. RestoreLocalClick and
     * showRestoreConfirm must have set restoreFilePath and restorePopup first. Both buttons are
     * disabled and greyed so the restore cannot start twice, and onRestoreFinished closes the
     * popup.
     */
    public void StartRestoreLocal(View v) {
        View popupContent = restorePopup.getContentView();

        popupContent.findViewById(R.id.RestoreProgressBar).setVisibility(View.VISIBLE);

        View restoreYesLocal = popupContent.findViewById(R.id.restoreYesLocal);
        restoreYesLocal.setEnabled(false);
        restoreYesLocal.setBackground(getResources().getDrawable(R.drawable.default_button_gray));

        View restoreNoLocal = popupContent.findViewById(R.id.restoreNoLocal);
        restoreNoLocal.setEnabled(false);
        restoreNoLocal.setBackground(getResources().getDrawable(R.drawable.default_button_gray));

        Thread t = new Thread(new BackupTask(this, restoreFilePath));
        t.start();
    }

    /**
     * Keeps the red and blue switches mutually exclusive: turning one on turns the other off, and
     * turning one off turns the other on, so after each tap exactly one is on. The id of the
     * switch's parent layout tells which switch was tapped. The choice goes to preferences and
     * themeName, but it only shows once a screen applies the theme again, hence the restart toast.
     */
    public void SwitchOnClick(View v) {
        Switch switchToggle = (Switch) v;
        int id = ((View) v.getParent()).getId();
        boolean isChecked = switchToggle.isChecked();
        if (isChecked) {
            if (id == R.id.blue_theme) {
                // setChecked on the other switch is not a click, so this handler does not run
                // again for it.
                Switch redToggle = (Switch) ((RelativeLayout) findViewById(R.id.red_theme)).getChildAt(0);
                redToggle.setChecked(false);
                prefs.edit().putString("theme", "blue").apply();
                themeName = "blue";
            } else {
                Switch blueToggle = (Switch) ((RelativeLayout) findViewById(R.id.blue_theme)).getChildAt(0);
                blueToggle.setChecked(false);
                prefs.edit().putString("theme", "red").apply();
                themeName = "red";
            }
        } else {
            if (id != R.id.blue_theme) {
                Switch blueToggle = (Switch) ((RelativeLayout) findViewById(R.id.blue_theme)).getChildAt(0);
                blueToggle.setChecked(true);
                prefs.edit().putString("theme", "blue").apply();
                themeName = "blue";
            } else {
                Switch redToggle = (Switch) ((RelativeLayout) findViewById(R.id.red_theme)).getChildAt(0);
                redToggle.setChecked(true);
                prefs.edit().putString("theme", "red").apply();
                themeName = "red";
            }
        }
        int duration = Toast.LENGTH_SHORT;
        String message = getString(R.string.manual_restart_required);
        Toast.makeText(this, message, duration).show();
    }

    /**
     * The args fill the format codes of the joined title; for example, a resource of "Item %d"
     * with argument 5 gives the app name, " - ", then "Item 5".
     */
    protected void setTitleFormatted(int id, Object... args) {
        setTitle(String.format(getString(R.string.app_name) + " - " + getString(id), args));
    }

    /**
     * Shows a consent dialog that back and outside taps cannot cancel, so one of its three buttons
     * must be chosen. Yes and no store PERSONALIZED or NON_PERSONALIZED with the SDK. Ask later
     * stores UNKNOWN and sets gdprAttempts to 10, so loadConsent skips asking for the next ten
     * updates. Every button closes the dialog and sets a choice at once, with ask later counting
     * as no.
     */
    void showConsentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.eu_consent, null);

        builder.setView(dialogView);
        builder.setCancelable(false);
        consentDialog = builder.create();
        consentDialog.show();

        Button yesButton = dialogView.findViewById(R.id.btn_eu_consent_yes);
        Button noButton = dialogView.findViewById(R.id.btn_eu_consent_no);
        Button askLaterButton = dialogView.findViewById(R.id.btn_eu_consent_ask_later);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consentDialog.cancel();
                Toast.makeText(MainActivity.this, getString(R.string.thank_you), Toast.LENGTH_SHORT).show();
                ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                setConsentChoice(ConsentChoice.yes);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consentDialog.cancel();
                Toast.makeText(MainActivity.this, getString(R.string.thank_you), Toast.LENGTH_SHORT).show();
                ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                setConsentChoice(ConsentChoice.no);
            }
        });

        askLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consentDialog.cancel();
                setConsentChoice(ConsentChoice.no);
                ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.UNKNOWN);
                prefs.edit().putInt(getString(R.string.gdpr_attempts), 10).apply();
            }
        });
    }

    /**
     * Shows the privacy policy from a raw HTML resource in a scrolling dialog. Users outside the
     * EEA get the non-GDPR text. Everyone else gets the GDPR text, in which the first "Settings"
     * becomes a link that reopens the consent dialog, and LinkMovementMethod is what lets that
     * span respond to taps.
     */
    public void showPrivacyPolicy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ScrollView sv = new ScrollView(this);
        TextView tv = new TextView(this);
        SpannableString ss;
        if (nonGdpr)
            ss = new SpannableString(Html.fromHtml(StorageUtils.loadRawHtml(R.raw.privacy_policy_no_gdpr, null)));
        else {
            ss = new SpannableString(Html.fromHtml(StorageUtils.loadRawHtml(R.raw.privacy_policy, null)));

            ClickableSpan cs = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    showConsentDialog();
                }
            };
            // The span covers the eight letters of "Settings" in the rendered text: if the word
            // starts at index 120, characters 120 through 127 are clickable, and the end index 128
            // is exclusive.
            int start = ss.toString().indexOf("Settings");
            ss.setSpan(cs, start, start + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        int padding = ScreenMetrics.spacing;
        tv.setPadding(padding, padding, padding, padding);
        sv.addView(tv);
        builder.setTitle(R.string.privacy_policy_title);
        builder.setView(sv);
        builder.setPositiveButton(R.string.dialog_close, null);
        builder.create().show();
    }

    /**
     * Stores the choice in the static consentState, then passes the current layout's layad view to
     * App again, the same call that onResume makes.
     */
    void setConsentChoice(ConsentChoice consentChoice) {
        consentState = consentChoice;
        app.setAdContainer(findViewById(R.id.layad));
    }

    /**
     * Chooses between the red and blue theme resources passed in. The stored name defaults to red,
     * and any other value selects blue. setTheme only affects views inflated afterwards, so this
     * belongs before the layout is set.
     */
    protected void applyThemeStyle(int red, int blue) {
        if (themeName == null)
            themeName = prefs.getString("theme", "red");
        if (themeName.equals("red"))
            setTheme(red);
        else
            setTheme(blue);
    }

    /**
     * Home goes back to the launcher. The three add items open ItemDetailsActivity with the fixed
     * category ids 1, 2 and 3, and the other items open their own screens or popups. The drawer is
     * closed after every item, and returning false leaves the item unhighlighted in the drawer.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.home) {
            openLauncher();
        } else {
            String cat = null;
            int categoryId = 0;
            if (id == R.id.add_clothing) {
                cat = getString(R.string.clothes);
                categoryId = 1;
            } else if (id == R.id.add_shoes) {
                cat = getString(R.string.shoes);
                categoryId = 2;
            } else if (id == R.id.add_accessories) {
                cat = getString(R.string.accessories);
                categoryId = 3;
            } else if (id == R.id.nav_edit_categories) {
                Intent i = new Intent(this, GenericCategoriesActivity.class);
                startActivity(i);
            } else if (id == R.id.nav_about) {
                Intent i = new Intent(this, AboutActivity.class);
                startActivity(i);
            } else if (id == R.id.nav_privacy_policy) {
                showPrivacyPolicy();
            } else if (id == R.id.nav_backup_restore) {
                showBackupPopup();
            } else if (id == R.id.nav_like_fb_page) {
                openFacebookPage();
            }

            if (cat != null) {
                openCategory(this, cat, categoryId);
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs is loaded before super.onCreate and is named after MainActivity rather than the
        // running class, so any subclass instance reads the same preference file.
        if (prefs == null)
            prefs = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        super.onCreate(savedInstanceState);
        // App is the Application object, shared by every activity; the ad container calls go
        // through it.
        app = (App) getApplication();
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // cancelled first.
        if (consentDialog != null && consentDialog.isShowing())
            consentDialog.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Each time the screen returns, App is handed this layout's layad view, so the shared App
        // gets the container of the screen now in front.
        app.setAdContainer(findViewById(R.id.layad));
        super.onResume();
    }
}
