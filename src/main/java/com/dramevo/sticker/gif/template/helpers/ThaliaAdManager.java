/*
 * Process-wide singleton that loads and shows AdMob interstitials, banners and a native ad; every
 * request it builds lists the registered test devices. setContext must come before
 * loadAllInterstitials, because loading reads resources and creates ads from the stored context.
 * Interstitials sit in a map keyed by id. Showing one stores the caller's close listener under
 * that id, and the ad's own AdListener removes and calls that listener on close. On close it also
 * reloads the Back and Exit ads, but not the start ad. The start ad can show only once per
 * setContext, guarded by startShown.
 */
package com.dramevo.sticker.gif.template.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dramevo.sticker.gif.template.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's ads: the start, Back and Exit interstitials, banners and the native ad. Interstitials
 * are known by id: START_INTERSTITIAL, or the integer resources Back and Exit.
 */
public class ThaliaAdManager {

    public interface OnInterstitialClosed {
        void interstitialClosed(int id);
    }

    public interface OnInterstitialLoaded {
        void interstitialLoaded(boolean isLoaded);
    }

    public interface NativeListenerInterface {
        void nativeLoaded(UnifiedNativeAd nativeAd);
    }

    public interface BannerListenerInterface {
        void bannerLoaded(boolean loaded);
    }

    public static final int START_INTERSTITIAL = 0;
    private static final String TAG = "ThaliaAdManager";
    private static ThaliaAdManager instance;

    private Context context;
    private OnInterstitialLoaded interstitialLoadedListener;
    private NativeListenerInterface nativeListener;
    private boolean logOn;
    private final Set<String> testDevices = new HashSet<>();
    /**
     * One InterstitialAd per id; each reload replaces the entry for its id.
     */
    private final Map<Integer, InterstitialAd> interstitials = new HashMap<>();
    /**
     * Holds at most one listener per id: the one given to the latest showInterstitial call. It is
     * removed when that ad closes.
     */
    private final Map<Integer, OnInterstitialClosed> closedListeners = new HashMap<>();
    /**
     * True only after the start ad has actually been shown since the last setContext.
     */
    private boolean startShown;

    public static ThaliaAdManager getInstance() {
        if (instance == null) {
            instance = new ThaliaAdManager();
        }
        return instance;
    }

    /**
     * Called at each app start: keeps the context, the start ad's load listener and the native
     * ad's listener.
     */
    public void setContext(Context context, OnInterstitialLoaded loadedListener, NativeListenerInterface nativeListener) {
        this.context = context;
        this.interstitialLoadedListener = loadedListener;
        this.nativeListener = nativeListener;
        // The instance outlives activities, so resetting the flag here lets each new app start
        // show the start ad again.
        startShown = false;
    }

    public void setLogOnOff(boolean logOn) {
        this.logOn = logOn;
    }

    public void setTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    private AdRequest newRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String device : testDevices) {
            // Every request carries all ids added through setTestDevice, so those devices receive
            // test ads.
            builder.addTestDevice(device);
        }
        return builder.build();
    }

    private void log(String message) {
        if (logOn) {
            Log.v(TAG, message);
        }
    }

    public void loadAllInterstitials() {
        loadInterstitial(START_INTERSTITIAL, R.string.ad_unit_start);
        // The Back and Exit ids are read from integer resources. They must differ from
        // START_INTERSTITIAL and from each other, because the map keeps one ad per id.
        loadInterstitial(context.getResources().getInteger(R.integer.Back), R.string.ad_unit_back);
        loadInterstitial(context.getResources().getInteger(R.integer.Exit), R.string.ad_unit_exit);
    }

    private void loadInterstitial(final int id, final int adUnitRes) {
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(adUnitRes));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                log("interstitial " + id + " loaded");
                // Only the start ad's outcome reaches the load listener; the Back and Exit ads
                // load without telling anyone.
                if (id == START_INTERSTITIAL && interstitialLoadedListener != null) {
                    interstitialLoadedListener.interstitialLoaded(true);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                log("interstitial " + id + " failed: " + errorCode);
                if (id == START_INTERSTITIAL && interstitialLoadedListener != null) {
                    interstitialLoadedListener.interstitialLoaded(false);
                }
            }

            @Override
            public void onAdClosed() {
                log("interstitial " + id + " closed");
                // Uses remove rather than get, so a listener fires once and a later close of the
                // same id cannot call it again.
                OnInterstitialClosed listener = closedListeners.remove(id);
                if (listener != null) {
                    listener.interstitialClosed(id);
                }
                // The next one of this id waits loaded.
                if (id != START_INTERSTITIAL) {
                    // The reload replaces the map entry, so later showInterstitial calls for this
                    // id find the new ad.
                    loadInterstitial(id, adUnitRes);
                }
            }
        });
        interstitials.put(id, interstitial);
        interstitial.loadAd(newRequest());
    }

    /**
     * Shows the start ad once per app start. Returns whether it was shown.
     */
    public boolean showStartInterstitial(OnInterstitialClosed listener) {
        if (startShown) {
            return false;
        }
        // If the start ad is not loaded yet, startShown stays false and a later call can still
        // show it.
        startShown = showInterstitial(START_INTERSTITIAL, listener);
        return startShown;
    }

    /**
     * Shows the loaded interstitial of this id. Returns whether it was shown; the listener hears
     * interstitialClosed(id) when it closes.
     */
    public boolean showInterstitial(int id, OnInterstitialClosed listener) {
        InterstitialAd interstitial = interstitials.get(id);
        // For an unknown id, or an ad that is still loading or failed, this returns false and the
        // listener is never called, so callers must carry on by themselves.
        if (interstitial == null || !interstitial.isLoaded()) {
            return false;
        }
        // Stored before show() so the close callback can find it; it replaces any earlier listener
        // for this id.
        closedListeners.put(id, listener);
        interstitial.show();
        return true;
    }

    public boolean showExitInterstitial(int id, OnInterstitialClosed listener) {
        // Takes the same path as showInterstitial with the given id.
        return showInterstitial(id, listener);
    }

    /**
     * Returns a banner that is loading; the listener hears bannerLoaded when it is done.
     */
    public AdView createBanner(Activity activity, final BannerListenerInterface listener) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.ad_unit_banner));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The listener must not be null; both callbacks call it without a check.
                listener.bannerLoaded(true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                log("banner failed: " + errorCode);
                listener.bannerLoaded(false);
            }
        });
        adView.loadAd(newRequest());
        // Returned while the ad is still loading, so the caller can place the banner in a layout
        // at once.
        return adView;
    }

    public void loadNativeAd(Context context) {
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.ad_unit_native))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // This uses the context passed in, not the stored one. The loaded ad goes
                        // to the listener from the latest setContext and is dropped if that
                        // listener was null.
                        if (nativeListener != null) {
                            nativeListener.nativeLoaded(unifiedNativeAd);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Failures are only logged; the native listener hears nothing.
                        log("native failed: " + errorCode);
                    }
                })
                .build();
        adLoader.loadAd(newRequest());
    }
}
