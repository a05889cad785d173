/*
 * Declares only some of the SDK's asset getters, so getImages and others are absent.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

/** Stand-in for Google's ads SDK: a native ad's assets (the stand-in never delivers one). */
public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public abstract VideoController getVideoController();

    public abstract void destroy();
}
