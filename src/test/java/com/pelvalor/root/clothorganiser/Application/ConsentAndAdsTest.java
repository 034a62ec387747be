/*
 * Robolectric tests of the consent dialog and the ad flow; each start goes through AppRun.launch,
 * which clears the statics a new process lacks. restart returns the consent dialog only when the
 * latest dialog is showing and holds the yes button, so null means the app started without asking.
 * The tests cover the state before an answer, "no" giving a non-personalised request, "ask later"
 * lasting ten starts, a different ANDROID_ID getting no dialog and the choice yes, and the shared
 * ad view moving between screens with throttled loads.
 */
package com.pelvalor.root.clothorganiser.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.pelvalor.root.clothorganiser.AppRun;
import com.pelvalor.root.clothorganiser.R;
import com.pelvalor.root.clothorganiser.UI.AboutActivity;
import com.pelvalor.root.clothorganiser.UI.LauncherActivity;
import com.pelvalor.root.clothorganiser.UI.MainActivity;
import com.pelvalor.root.clothorganiser.UI.MainActivity.ConsentChoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndAdsTest {
    LauncherActivity launcher;

    /** Starts the app again; returns the consent dialog if it shows. */
    Dialog restart() throws Exception {
        // Reset so a dialog from the previous start isn't taken for one shown by this start.
        ShadowDialog.reset();
        launcher = AppRun.launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be a different or closed one; only a showing dialog with the yes
        // button counts as the consent dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_eu_consent_yes) != null ? dialog : null;
    }

    @Test
    public void noAdRequestUntilTheConsentDialogIsAnsweredAndNoMeansNonPersonalised() throws Exception {
        Dialog consent = restart();
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull(consent);
        assertEquals(ConsentChoice.unknown, MainActivity.consentState);
        // No ad request is built while the choice is unknown.
        assertNull(app.adRequest);

        consent.findViewById(R.id.btn_eu_consent_no).performClick();
        assertEquals(ConsentChoice.no, MainActivity.consentState);
        // AdMob's "npa" extra set to "1" asks for non-personalised ads.
        assertEquals("1", app.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // The answer persists: the next start shows no dialog and keeps "no".
        assertNull(restart());
        assertEquals(ConsentChoice.no, MainActivity.consentState);
    }

    @Test
    public void askLaterAsksAgainOnTheEleventhStart() throws Exception {
        restart().findViewById(R.id.btn_eu_consent_ask_later).performClick();
        // After "ask later", ten starts show no dialog and treat the choice as no; the eleventh
        // asks again.
        for (int start = 1; start <= 10; start++) {
            assertNull(restart());
            assertEquals(ConsentChoice.no, MainActivity.consentState);
        }
        assertNotNull(restart());
    }

    @Test
    public void outsideTheEeaTheChoiceIsYesAndThePolicyIsTheNonGdprOne() throws Exception {
        // With this ANDROID_ID the app asks nothing and sets yes, so the request has no AdMob
        // extras and the privacy policy text has no "Settings".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "not-a-test-device");
        assertNull(restart());
        assertEquals(ConsentChoice.yes, MainActivity.consentState);
        assertNull(((App) RuntimeEnvironment.getApplication()).adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
        AppRun.navigate(launcher, R.id.nav_privacy_policy);
        assertFalse(AppRun.dialogText().toString().contains("Settings"));
    }

    @Test
    public void theAdViewMovesToTheScreenInFrontAndLoadsAtMostEveryTenSeconds() throws Exception {
        restart().findViewById(R.id.btn_eu_consent_yes).performClick();
        App app = (App) RuntimeEnvironment.getApplication();
        // app.adView is a single view held by App; it is reparented into the layad container of
        // whichever screen is in front.
        assertSame(launcher.findViewById(R.id.layad), app.adView.getParent());

        AppRun.navigate(launcher, R.id.nav_about);
        AboutActivity about = AppRun.follow(launcher, AboutActivity.class);
        assertSame(about.findViewById(R.id.layad), app.adView.getParent());

        // A failed load detaches the view; a later successful load attaches it again to the front
        // screen.
        app.adView.getAdListener().onAdFailedToLoad(2);
        assertNull(app.adView.getParent());
        app.adView.getAdListener().onAdLoaded();
        assertSame(about.findViewById(R.id.layad), app.adView.getParent());

        // 9000 ms ago is inside the ten-second window, so loadAd must leave the field alone;
        // assertSame compares the boxed Long object, so any reassignment would fail it.
        App.lastAdLoadTime = System.currentTimeMillis() - 9000;
        Long throttled = App.lastAdLoadTime;
        app.loadAd();
        assertSame(throttled, App.lastAdLoadTime);
        // At 10000 ms the window has passed, so loadAd stores a newer time.
        App.lastAdLoadTime = System.currentTimeMillis() - 10000;
        app.loadAd();
        assertTrue(App.lastAdLoadTime > throttled);
    }
}
