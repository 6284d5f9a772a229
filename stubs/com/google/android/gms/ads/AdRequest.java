/*
 * Plain stand-in for the ad service's SDK class of this name: the ad service is not rebuilt and
 * the served SDK does not run under the test host, so this shows no ad and loads nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
