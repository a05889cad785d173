package com.google.android.gms.ads;

/** Stand-in for Google's ads SDK: ad events; the stand-in never loads an ad, so none arrive. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
