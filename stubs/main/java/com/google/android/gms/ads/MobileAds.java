/* Stand-in for the Mobile Ads SDK's MobileAds (play-services-ads): there is no ad service here to set up. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
