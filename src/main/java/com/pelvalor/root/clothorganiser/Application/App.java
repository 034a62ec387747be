/*
 * Application subclass that publishes the app context for static helpers, installs the crash
 * logger, measures the screen, and owns one shared AdMob banner. Screens pass their LinearLayout
 * to setAdContainer, which moves the single AdView into it and requests an ad. The listener then
 * adds or removes the view as loads succeed or fail. The ad request is built only once
 * MainActivity's consent choice is known, and a static timestamp throttles loads.
 */
package com.pelvalor.root.clothorganiser.Application;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvalor.root.clothorganiser.R;
import com.pelvalor.root.clothorganiser.UI.MainActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class App extends Application {

    /**
     * Set at the start of onCreate. ScreenMetrics, StorageUtils and KeyboardUtils read it, so they
     * must not be used before that.
     */
    public static Context appContext;

    AdView adView;
    /**
     * Time in milliseconds of the last load attempt; null until the first one.
     */
    static Long lastAdLoadTime;
    /**
     * Starts true so the banner is placed in the first container before any load result arrives.
     */
    boolean adVisible;
    AdRequest adRequest;

    LinearLayout adContainer;

    @Override
    public void onCreate() {
        super.onCreate();

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        appContext = getApplicationContext();

        ErrorLogger.installCrashHandler(appContext);
        ScreenMetrics.init();

        MobileAds.initialize(this, initializationStatus -> {
        });

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(App.this.getString(R.string.admob_ad_unit_id));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adVisible = false;
                if (adView.getParent() != null)
                    adContainer.removeView(adView);
            }

            @Override
            public void onAdLoaded() {
                adVisible = true;
                if (adView.getParent() == null)
                    adContainer.addView(adView);
            }
        });
        lastAdLoadTime = null;
        adVisible = true;

        // add test device ids
        List<String> testDeviceIds = new ArrayList<>();
        // The resource holds the IDs separated by single spaces.
        String testDevices[] = App.this.getString(R.string.admob_test_device_ids).split(" ");
        Collections.addAll(testDeviceIds, testDevices);
        RequestConfiguration.Builder requestConfiguration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(testDeviceIds);
        MobileAds.setRequestConfiguration(requestConfiguration.build());

        ErrorLogger.restrictLoggingToTestDevices(appContext);
    }

    void loadAd() {
        Long t;
        if (lastAdLoadTime == null) {
            t = System.currentTimeMillis();
        } else {
            t = System.currentTimeMillis();
            // Allows at most one load per 10 seconds: with the last attempt at 1000 ms, a call at
            // 9000 ms returns (8000 < 10000), while one at 12000 ms loads.
            if (t - lastAdLoadTime < 10000) {
                return;
            }
        }
        // Recorded before loading, so a failed attempt also starts the 10-second wait.
        lastAdLoadTime = t;

        adView.loadAd(adRequest);
    }

    void buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // When consent is refused, the npa extra asks AdMob for non-personalised ads.
        if (MainActivity.consentState == MainActivity.ConsentChoice.no) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        adRequest = builder.build();
    }

    public void setAdContainer(LinearLayout container) {
        if (container == null) return;
        if (adRequest == null) {
            // While consent is unknown the container is ignored and nothing loads; a later call
            // made after the choice builds the request.
            if (MainActivity.consentState == MainActivity.ConsentChoice.unknown) return;
            buildAdRequest();
        }

        if (adView.getParent() != null) {
            // make sure adContainer maintains the current width/height of the adView
            ConstraintLayout.LayoutParams containerParams = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();
            containerParams.width = adView.getWidth();
            containerParams.height = adView.getHeight();
            adContainer.setLayoutParams(containerParams);

            // detach adView from this container
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        adContainer = container;
        // If the last load failed, the view stays detached until onAdLoaded adds it after a later
        // successful load.
        if (adVisible)
            adContainer.addView(adView);
        loadAd();
    }
}
