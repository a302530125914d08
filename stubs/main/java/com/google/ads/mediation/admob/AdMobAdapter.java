/* Stand-in for the Mobile Ads SDK's AdMobAdapter (play-services-ads): the key of the AdMob network extras. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
