/*
 * Stand-in for Google Mobile Ads, which no registry here serves. There is no ad server: every
 * load succeeds at once with a blank test ad, delivered on the main thread. Only the members
 * that the app calls are here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
