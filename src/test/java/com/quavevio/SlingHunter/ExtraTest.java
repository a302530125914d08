/*
 * Checks Extra's helpers and the review dialog: string lookup by resource name with an English
 * fallback, the share chooser, and links that must open in the Facebook or Play Store app. JUnit
 * builds a new instance per test, so the field gives each test its own fully set-up activity, and
 * every started intent is read back from it. install registers an app with Robolectric's package
 * manager so that a view intent for one exact uri resolves to that package. assertStartedIn then
 * takes the next started intent and checks its data, package and flags.
 */
package com.quavevio.SlingHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtraTest {

    private static final String FACEBOOK_PAGE = "fb://facewebmodal/f?href=https://www.facebook.com/samplestudio";
    private static final String STORE_PAGE = "market://details?id=com.quavevio.SlingHunter";
    private static final String MSG_EN = "Enjoying Sling Bird Hunter? Please take a moment to rate it.";

    /**
     * Extra's methods and requestReviewDialog take no activity, yet the intents they start are
     * read from this activity's shadow.
     */
    private final SlingHunter act = Robolectric.buildActivity(SlingHunter.class).setup().get();

    // Registers an activity of packageName that views uri.
    private void install(String packageName, String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // The package is set on both activityInfo and its applicationInfo so that the resolved
        // component reports it.
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // The match is on an equal intent, ACTION_VIEW with this exact uri, so only that uri
        // resolves to the package.
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private void assertStartedIn(String packageName, String uri) {
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(uri, started.getDataString());
        assertEquals(packageName, started.getComponent().getPackageName());
        // Flags are compared exactly: both must be set, and no other.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
    }

    @Test
    public void localizedStringIsTheStringResourceOfThatName() {
        // Reads the app's string resource named rate_en, which the test expects to be "Rate".
        assertEquals("Rate", Extra.getLocalizedString("rate_en"));
    }

    @Test
    public void localizedStringFallsBackToEnglishElseNull() {
        assertEquals(MSG_EN, Extra.getLocalizedString("msg_de"));
        // title_de gives null, so the test expects no German title and no English one to fall back
        // to.
        assertNull(Extra.getLocalizedString("title_de"));
    }

    @Test
    public void shareGameStartsAChooserForAPlainTextSend() {
        Extra.shareGame();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Sling Bird Hunter", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Compared exactly, including the leading space.
        assertEquals(" Android:  https://play.google.com/store/apps/details?id=com.quavevio.SlingHunter",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openFacebookStartsTheFacebookApp() {
        install("com.facebook.katana", FACEBOOK_PAGE);
        Extra.openFacebook();
        assertStartedIn("com.facebook.katana", FACEBOOK_PAGE);
    }

    @Test
    public void rateGameStartsThePlayStore() {
        install("com.android.vending", STORE_PAGE);
        Extra.rateGame();
        assertStartedIn("com.android.vending", STORE_PAGE);
    }

    @Test
    public void withoutTheirAppsFacebookAndRateStartNothing() {
        // Only a browser resolves either uri, and the test expects nothing to start, so the links
        // must reach their own app and not any viewer.
        install("com.android.chrome", FACEBOOK_PAGE);
        install("com.android.chrome", STORE_PAGE);
        Extra.openFacebook();
        Extra.rateGame();
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void reviewDialogRatesTheGameOrJustCloses() {
        install("com.android.vending", STORE_PAGE);
        SlingHunter.requestReviewDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(MSG_EN, shadowOf(dialog).getMessage());
        // The neutral button is checked only by its text and is never clicked.
        assertEquals("Remind me later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        // Negative is clicked first: the dialog must close without starting anything.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the click's dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(act).getNextStartedActivity());

        SlingHunter.requestReviewDialog();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No thanks", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // Positive must open the Play Store exactly as rateGame does.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertStartedIn("com.android.vending", STORE_PAGE);
    }
}
