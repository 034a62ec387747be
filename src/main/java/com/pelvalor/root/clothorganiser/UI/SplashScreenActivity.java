/*
 * Entry screen that constructs a OneTimeSqlRunner, starts LauncherActivity and then finishes
 * itself, so Back from the launcher does not return here.
 */
package com.pelvalor.root.clothorganiser.UI;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.data.manager.OneTimeSqlRunner;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new OneTimeSqlRunner();

        Intent startIntent = new Intent(SplashScreenActivity.this, LauncherActivity.class);
        startActivity(startIntent);
        finish();
    }
}
