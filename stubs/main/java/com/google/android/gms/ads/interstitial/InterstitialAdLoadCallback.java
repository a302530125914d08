/* Stand-in for the Mobile Ads SDK's InterstitialAdLoadCallback (play-services-ads): receives a loaded ad. */
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public abstract void onAdLoaded(InterstitialAd interstitialAd);
}
