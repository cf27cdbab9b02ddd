/*
 * Stand-in for Google Mobile Ads' ad listener: the callbacks an app may override. The stand-in ad
 * service never loads an ad, so none of them is called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
