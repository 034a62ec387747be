/*
 * About screen handlers that show raw HTML texts in dialogs, open the app's store page, share a
 * store link through a chooser, Facebook or a tweet intent, and, when logging is on, log the
 * signing-certificate hashes. The Facebook share result comes back through onActivityResult, which
 * forwards it to the callback manager made by the latest share click.
 */
package com.pelvalor.root.clothorganiser.UI;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvalor.root.clothorganiser.Application.ErrorLogger;
import com.pelvalor.root.clothorganiser.Application.StorageUtils;
import com.pelvalor.root.clothorganiser.Application.ScreenMetrics;
import com.pelvalor.root.clothorganiser.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * applyThemeStyle, setTitleFromRes and setupNavigation, used in onCreate, are not defined here, so
 * they come from MainActivity or a class above it.
 */
public class AboutActivity extends MainActivity {

    /**
     * Null until the first Facebook share click; each click replaces it.
     */
    CallbackManager facebookCallbackManager;

    /**
     * Logs the Base64 SHA digest of each signing certificate. Base64.DEFAULT appends a line break.
     */
    private void showFacebookHashKey() {
        try {
            String hash;
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" is the Java standard alias for SHA-1; one digest is computed for each
                // certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                ErrorLogger.logMessage(this, "fb hash key"+hash, false);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            ErrorLogger.logMessage(this, "fb hash key name not found" + e1.toString(), false);
        } catch (NoSuchAlgorithmException e) {
            ErrorLogger.logMessage(this, "fb hash key no such an algorithm:" + e.toString(), false);
        } catch (Exception e) {
            ErrorLogger.logMessage(this, "fb hash key exception:" + e.toString(), false);
        }
    }

    /**
     * Click handlers take a View and return void, the signature Android requires for handlers
     * named in a layout's onClick attribute.
     */
    public void ContactDeveloperClick(View v) {
        showRawDialog(R.raw.contact_developer, R.string.about_contact_developer);
    }

    public void RateGooglePlayClick(View v) {
        // The market: scheme opens the Play Store app; if no app handles it,
        // ActivityNotFoundException is thrown and the catch below opens the web page instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page off the back stack; NEW_DOCUMENT with MULTIPLE_TASK
        // opens it in a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, getShareUri()));
        }
    }

    public void ShareAnyClick(View v) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.about_share_message) + "\n\n" + getShareUrl());
            // The chooser asks for an app on every share; any failure is only printed, and the
            // screen stays open.
            startActivity(Intent.createChooser(i, "choose one"));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback manager created here is the one onActivityResult forwards to. A screen
     * recreated while the dialog was open has none, and drops the result.
     */
    public void ShareFacebookClick(View v) {
        FacebookDialogBase dialog = new ShareDialog(this);
        // A new manager for each click, so only the latest dialog's result is forwarded.
        facebookCallbackManager = CallbackManager.Factory.create();
        dialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                ErrorLogger.logMessage(AboutActivity.this, "Facebook Sharing Cancelled by User", true);
            }

            @Override
            public void onError(FacebookException e) {
                ErrorLogger.logMessage(AboutActivity.this, "Facebook Share Error: " + e.getLocalizedMessage(), true);
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("TAG", "Facebook Share Success");
            }
        });

        // The Facebook post links to the https store page, with the share message set as its
        // quote.
        ShareLinkContent.Builder b = (new ShareLinkContent.Builder())
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        b.setQuote(getString(R.string.about_share_message));
        dialog.show(b.build());
    }


    public void ShareTwitterClick(View v) {
        // Builds a tweet intent URL whose query carries the share message and the store link; the
        // view intent goes to whatever app handles that link.
        Uri uri = Uri.parse("https://twitter.com/intent/tweet?" +
                "text=" + getString(R.string.about_share_message) + "&" +
                "url=" + getShareUrl());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void UsageInstructionsClick(View v) {
        showRawDialog(R.raw.usage_instructions, R.string.about_usage_instructions);
    }

    String getShareUrl() {
        return "http://play.google.com/store/apps/details?id=" + getPackageName();
    }

    Uri getShareUri() {
        return Uri.parse(getShareUrl());
    }

    /**
     * Puts the HTML in a TextView inside a ScrollView so long texts scroll. LinkMovementMethod
     * makes the links in it clickable. The close button has no listener, so pressing it only
     * dismisses the dialog.
     */
    void showRawDialog(int rawResId, int titleResId) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        ScrollView view = new ScrollView(this);
        TextView tv = new TextView(this);
        StorageUtils.loadRawHtml(rawResId, tv);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setPadding(ScreenMetrics.spacing, ScreenMetrics.spacing, ScreenMetrics.spacing, ScreenMetrics.spacing);
        view.addView(tv);

        dialog.setTitle(titleResId);
        dialog.setView(view);
        dialog.setPositiveButton(R.string.dialog_close, null);
        dialog.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null-checked because the manager only exists after a Facebook share click.
        if (facebookCallbackManager != null)
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen before setContentView, so the layout is inflated with it.
        applyThemeStyle(R.style.RedTheme_NoActionBar, R.style.BlueTheme_NoActionBar);
        setContentView(R.layout.activity_about);
        setTitleFromRes(R.string.about_title);
        setupNavigation();
        // The hash lookup runs only while error logging is enabled.
        if (ErrorLogger.isLoggingEnabled()) showFacebookHashKey();
    }
}
