/*
 * Stand-in for Google Mobile Ads, which no registry here serves. There is no ad server: every
 * load succeeds at once with a blank test ad, delivered on the main thread. Only the members
 * that the app calls are here.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
