/*
 * Checks under Robolectric that the activity asks for consent only when needed. It also checks
 * that the activity picks personalised or non-personalised ad requests from the stored IAB TCF
 * purpose consents, and keeps an interstitial ad loaded around showing and resetting. Each test
 * seeds SharedPreferences before launching and idles the main looper so that queued callbacks run.
 * It then reads the outcome from log entries under the ConsentForm and InterstitialAd tags, from
 * the stored consent status, and from the activity's adRequest and mInterstitialAd fields. Consent
 * status is kept in SharedPreferences, so it carries over between launches within one test.
 */
package com.quavevio.SlingHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    // Launches SlingHunter; setup() idles the main looper, so consent is settled and an ad loaded.
    private static SlingHunter launch() {
        return Robolectric.buildActivity(SlingHunter.class).setup().get();
    }

    private static void storePurposeConsents(String consents) {
        // commit() writes at once, so the value is in place before the activity reads it during
        // launch; tests call this before launch().
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IABTCF_PurposeConsents", consents).commit();
    }

    private static int formsShown() {
        // The ConsentForm class logs once each time a form is shown, so this counts forms across
        // every launch in the test.
        return ShadowLog.getLogsForTag("ConsentForm").size();
    }

    private static String npa(SlingHunter act) {
        // Only for non-personalised requests: a personalised one carries no AdMob extras, so
        // getNetworkExtrasBundle gives null and this line would throw.
        return act.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    @Test
    public void consentIsAskedOnceAndKeptForTheNextStart() {
        launch().finish();
        SlingHunter later = launch();
        // One form for two launches: the second start finds consent already OBTAINED, so no form
        // is available.
        assertEquals(1, formsShown());
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(later).getConsentStatus());
        assertNotNull(later.mInterstitialAd);
    }

    @Test
    public void adsArePersonalisedOnlyWithThePurposeConsents() {
        // Ten purpose flags, one character each in IAB TCF order; with all of them zero, the test
        // expects non-personalised ads with npa "1".
        storePurposeConsents("0000000000");
        SlingHunter act = launch();
        assertFalse(act.isPersonalizedAds);
        assertEquals("1", npa(act));

        // later starts, consent already obtained
        act.finish();
        act = launch();
        assertEquals("1", npa(act));

        act.finish();
        storePurposeConsents("1111100000");
        act = launch();
        assertTrue(act.isPersonalizedAds);
        // A personalised request is expected to carry no AdMob extras bundle at all, not one with
        // a different npa value.
        assertNull(act.adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void showAdsShowsTheLoadedAdThenLoadsOneOfTheSameKind() {
        storePurposeConsents("0000000000");
        // create() without idling leaves the consent update and the ad load queued, so no ad is
        // loaded yet and showAds is expected to log nothing.
        SlingHunter act = Robolectric.buildActivity(SlingHunter.class).create().get();
        SlingHunter.showAds();
        assertTrue(ShadowLog.getLogsForTag("showAds").isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        InterstitialAd shown = act.mInterstitialAd;
        SlingHunter.showAds();
        shadowOf(Looper.getMainLooper()).idle();
        // Entry 0 is the first load's log entry; entry 1 comes from show().
        assertEquals("shown, then dismissed", ShadowLog.getLogsForTag("InterstitialAd").get(1).msg);
        assertNotNull(act.mInterstitialAd);
        // A new instance shows that another ad was loaded after the dismissal, and npa shows that
        // it kept the non-personalised request.
        assertNotSame(shown, act.mInterstitialAd);
        assertEquals("1", npa(act));
    }

    @Test
    public void resetConsentAsksAgainThenLoadsAnAd() {
        SlingHunter act = launch();
        // Cleared so the final assertNotNull passes only if an ad is loaded after the reset.
        act.mInterstitialAd = null;
        SlingHunter.resetConsent();
        shadowOf(Looper.getMainLooper()).idle();
        // Two forms, the first launch's and one after resetConsent: the test expects the reset to
        // clear the stored status so that consent must be asked again.
        assertEquals(2, formsShown());
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(act).getConsentStatus());
        assertNotNull(act.mInterstitialAd);
    }
}
