// Stand-in for the ad Consent SDK's listener of a consent update (see ConsentInformation).
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
