/*
 * Stand-in for Google Mobile Ads, which no registry here serves. There is no ad server: every
 * load succeeds at once with a blank test ad, delivered on the main thread. Only the members
 * that the app calls are here.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
