/*
 * Stand-in for the Google Mobile Ads SDK: an ad service is not rebuilt or reached. It "loads" at
 * once, "shows" a plain dialog and calls the listener; no network. See README.md.
 */
package com.google.android.gms.ads;

/**
 * Told of the interstitial's load and close; each method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
