// Stand-in for the ad Consent SDK's ConsentInformation (the SDK is served by no registry here).
// It keeps the consent status in the app's SharedPreferences and answers an update request with
// the stored status; the location counts as in the EEA only under the EEA debug geography.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ConsentInformation {
    private static ConsentInformation instance;

    private final Context context;
    private final Set<String> testDevices = new HashSet<>();
    private DebugGeography debugGeography;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) instance = new ConsentInformation(appContext);
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(ConsentInformation.class.getName(), Context.MODE_PRIVATE);
    }

    /** This device's id: the upper-case MD5 hex digest of its ANDROID_ID. */
    private String deviceId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
            return String.format(Locale.ROOT, "%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public boolean isTestDevice() {
        return testDevices.contains(deviceId());
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs().edit().putString("consent_status", status.name()).apply();
    }

    /** Answers on the main thread, as the SDK does after its network round trip. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        ConsentStatus status = ConsentStatus.valueOf(prefs().getString("consent_status", ConsentStatus.UNKNOWN.name()));
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }
}
