// Stand-in for the ad Consent SDK's debug geography (see ConsentInformation).
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_EEA
}
