// Stand-in for com.amazon.device.ads.AdRegistration (Amazon Mobile Ads SDK, not available here).
// Static settings the app makes before loading an ad; no ad service is contacted.
package com.amazon.device.ads;

/** App-wide ad settings. Logging and testing flags are accepted and ignored. */
public final class AdRegistration {

    private AdRegistration() {
    }

    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }

    /**
     * Accepts any non-blank key. The callers treat IllegalArgumentException as "key rejected" and
     * skip loading the ad, so a missing or blank key throws it.
     */
    public static void setAppKey(String appKey) {
        if (appKey == null || appKey.trim().isEmpty()) {
            throw new IllegalArgumentException("Amazon ad app key is blank");
        }
    }
}
