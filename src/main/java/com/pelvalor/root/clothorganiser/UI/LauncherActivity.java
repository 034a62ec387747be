/*
 * Launcher screen: on creation it applies a theme from the two styles passed, sets its layout and
 * title, and then runs navigation setup, the inherited search initialisation and creation of an
 * external "Backup" directory. Consent is loaded last.
 */
package com.pelvalor.root.clothorganiser.UI;

import android.os.Bundle;

import com.pelvalor.root.clothorganiser.Application.StorageUtils;
import com.pelvalor.root.clothorganiser.R;

// The main launcher activity.
public class LauncherActivity extends ItemSearchActivity {

    // Prepare the backup folder
    private void prepareBackupFolder() {
        StorageUtils.getOrCreateExternalDir("Backup");
    }

    public void initialiseScreen() {
        setupNavigation();
        initViews();
        prepareBackupFolder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        applyThemeStyle(R.style.RedTheme_NoActionBar, R.style.BlueTheme_NoActionBar);
        setContentView(R.layout.activity_launcher);
        setTitleFromRes(R.string.search_item_title);
        initialiseScreen();
        loadConsent();
    }
}
