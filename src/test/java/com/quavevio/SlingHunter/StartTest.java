/*
 * Launches the activity once and checks the whole start-up: the three package SKUs are fetched,
 * one consent form is shown and leaves consent OBTAINED, and an interstitial ad is loaded. With no
 * purpose consents stored, the ad request is expected to be non-personalised, with npa "1".
 */
package com.quavevio.SlingHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsPackagesAsksConsentAndLoadsAnAd() {
        SlingHunter act = Robolectric.buildActivity(SlingHunter.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // One entry per SKU asked for, since the billing client answers for each one.
        assertEquals(3, act.mSkuDetailsMap.size());
        assertNotNull(act.mSkuDetailsMap.get(SlingHunter.package3));
        assertEquals(1, ShadowLog.getLogsForTag("ConsentForm").size());
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(act).getConsentStatus());
        assertNotNull(act.mInterstitialAd);
        assertEquals("1", act.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }
}
