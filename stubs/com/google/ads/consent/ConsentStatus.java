// Stand-in for the ad Consent SDK's consent status (see ConsentInformation).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, PERSONALIZED, NON_PERSONALIZED
}
