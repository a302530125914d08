/* Stand-in for the Mobile Ads SDK's AdError (play-services-ads): why an ad failed to show. */
package com.google.android.gms.ads;

public class AdError {
}
