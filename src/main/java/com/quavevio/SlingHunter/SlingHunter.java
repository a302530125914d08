/*
 * Hosts the Cocos2d-x game and links its native side to Google Play Billing, the UMP consent flow
 * and AdMob interstitials. onCreate stores the instance in a static field, which the static entry
 * points called from C++ use, so they work only after onCreate has run. For billing, onCreate
 * connects, SKU details are cached in a map, and the buy methods launch a flow from that map.
 * Purchases arrive through the update listener or the onResume query and go to verifyPayment,
 * which consumes them and then calls a native grant method. For ads, the consent callbacks set
 * isPersonalizedAds and then load an interstitial, and every dismissal loads the next one, so
 * showAdsAction usually has an ad ready.
 */
package com.quavevio.SlingHunter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SlingHunter extends Cocos2dxActivity{

    /**
     * Holds the loaded interstitial. It is null until a load succeeds and becomes null again after
     * the ad is dismissed or fails to show. showAdsAction reads it.
     */
    InterstitialAd mInterstitialAd;
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Starts as true. The consent code overwrites it, and both the first ad request and every
     * reload after a dismissal read it to choose the personalized or non-personalized request.
     */
    Boolean isPersonalizedAds = true;
    AdRequest adRequest;

    /**
     * Static handle used by the static methods called from C++. It is set in onCreate only after
     * the task-root check passes.
     */
    static SlingHunter mSlingHunter;

    private ConsentInformation consentInformation;
    private ConsentForm consentForm;

    private BillingClient billingClient;
    FirebaseAnalytics mfirebaseAnalytics;

    /**
     * Set only by the retry callbacks, never by connectToGoogle. Its only job is to end the retry
     * loop early.
     */
    boolean isConnected = false;
    /**
     * Maps each SKU string to its details and is filled by querySkuDetails. The buy methods launch
     * nothing while it is empty.
     */
    Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    final static String package1 = "com_quavevio_slinghunter_p111";
    final static String package2 = "com_quavevio_slinghunter_p222";
    final static String package3 = "com_quavevio_slinghunter_p333";

    /**
     * Declared native. verifyPayment calls one of these after a successful consume to grant the
     * matching package.
     */
    public static native void savePackageOne();
    public static native void savePackageTwo();
    public static native void savePackageThree();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate, so the setting is in place while the base activity sets
        // itself up.
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);

        // When the activity is not the root of its task, it returns here, before ads, billing,
        // consent and the static instance are set up.
        if (!isTaskRoot()) {
            return;
        }

        MobileAds.initialize(SlingHunter.this);

        // On API 28 and above, this lets the game draw into the short-edge display cutout instead
        // of being letterboxed around it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        mSlingHunter = this;

        // Every purchase in an OK update is sent to verifyPayment with no state check, unlike the
        // onResume path. A non-OK code or a null list is ignored.
        billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {

                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        verifyPayment(purchase);
                    }
                }
            }
        }).enablePendingPurchases().build();


        // The billing connection and the consent check both start asynchronously here, and neither
        // waits for the other.
        connectToGoogle();

        checkForConsent();
        mfirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }


//------------------Code for In-App Purchase--------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // Queries owned in-app purchases on every resume. Any purchase that is PURCHASED but not
        // acknowledged, such as one whose earlier consume failed, is sent through verifyPayment
        // again.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult responseCode, List<Purchase> purchases) {

                if(responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    //The list of purchases is in the list 'purchases'
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() ==  Purchase.PurchaseState.PURCHASED) {
                            if (!purchase.isAcknowledged()) {
                                verifyPayment(purchase);
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * The size check only shows that some details arrived, not that this SKU's did. The flow is
     * posted to the UI thread because it shows UI and the C++ entry point may call in from another
     * thread.
     */
    private void PackageOne(){

        if (mSkuDetailsMap.size() > 0) {
            final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mSkuDetailsMap.get(package1)).build();
            runOnUiThread(new Runnable() {
                public void run() {
                    billingClient.launchBillingFlow(SlingHunter.this, flowParams);
                }
            });
        }
    }

    /**
     * Same as PackageOne, but for the second SKU.
     */
    private void PackageTwo(){

        if (mSkuDetailsMap.size() > 0) {
            final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mSkuDetailsMap.get(package2)).build();

            runOnUiThread(new Runnable() {
                public void run() {
                    billingClient.launchBillingFlow(SlingHunter.this, flowParams);
                }
            });
        }
    }

    /**
     * Same as PackageOne, but for the third SKU.
     */
    private void PackageThree(){

        if (mSkuDetailsMap.size() > 0) {
            final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mSkuDetailsMap.get(package3)).build();

            runOnUiThread(new Runnable() {
                public void run() {
                    billingClient.launchBillingFlow(SlingHunter.this, flowParams);
                }
            });
        }
    }

//-----For packages Calls from C++------------
    public static void buyPackageOne(){
        // mSlingHunter must already be set by onCreate, or this call throws a
        // NullPointerException.
        mSlingHunter.PackageOne();
    }

    public static void buyPackageTwo(){
        mSlingHunter.PackageTwo();
    }

    public static void buyPackageThree(){
        mSlingHunter.PackageThree();
    }

    private void connectToGoogle(){

        // If setup succeeds, SKU details are fetched at once. A failed setup or a later disconnect
        // both go to the three-try retry loop.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                }else {
                    retryConnectionToGoogle();
                }

            }
            @Override
            public void onBillingServiceDisconnected() {
                retryConnectionToGoogle();
            }
        });
    }

    /**
     * Consumes the token and ignores the result. Unlike verifyPayment, it grants no package.
     */
    private void consumePurchase(Purchase purchases){

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchases.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
            }
        });

    }

    /**
     * Asks for the three fixed SKUs as INAPP products. A failed query leaves the map unchanged,
     * and a repeated query overwrites the same keys.
     */
    private void querySkuDetails(){
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();

        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(package1);
        skuList.add(package2);
        skuList.add(package3);

        skuDetailsParams.setSkusList(skuList);
        skuDetailsParams.setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            for (SkuDetails skuDetails : skuDetailsList) {
                                // Each entry is keyed by getSku(), which is the same string the
                                // buy methods use in get().
                                mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            }
                        }
                    }
                });
    }

    /**
     * startConnection reports through its listener, so isConnected is usually still false when the
     * loop condition is checked. tries then goes 1, 2, 3, 4, which can mean three connection
     * attempts back to back. Exceptions are swallowed, and a disconnect reported to these
     * listeners starts no further retry.
     */
    private void retryConnectionToGoogle(){
        int tries = 1;

        do {

            try {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Setting this flag stops the loop only if the callback runs before
                            // the next condition check.
                            isConnected = true;
                            querySkuDetails();
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {

                    }
                });

            } catch(Exception ignored) {}

            tries++;

        } while(tries<=3 && !isConnected);

    }

//-----For Ads Calls from C++------------
    public static void showAds(){
        // Delegates to the instance. Calling it before onCreate has set mSlingHunter throws.
        mSlingHunter.showAdsAction();
    }

    // To reset consent form and request the again.
    public static void resetConsent(){
        mSlingHunter.resetConsentAction();
    }

    public static void requestReviewDialog(){
        // The dialog is built on the UI thread. The device language picks the keys; for example,
        // "fr" gives "msg_fr", "rate_fr", "remindMeLater_fr" and "noThanks_fr". Extra falls back
        // to English for any key it cannot find.
        mSlingHunter.runOnUiThread(new Runnable() {
            public void run() {
                String language = "_" + Locale.getDefault().getLanguage();
                new AlertDialog.Builder(mSlingHunter)
                        .setMessage(Extra.getLocalizedString("msg" + language))
                        .setPositiveButton(Extra.getLocalizedString("rate" + language), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Extra.rateGame();
                            }
                        })
                        .setNeutralButton(Extra.getLocalizedString("remindMeLater" + language), null)
                        .setNegativeButton(Extra.getLocalizedString("noThanks" + language), null)
                        .show();
            }
        });
    }

    public void checkForConsent(){
        // Set tag for under age of consent. Here false means people are not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        // The field is stored so the async callbacks, loadForm,
        // startInterstitialAdsWithKeptConsent and resetConsentAction can read the latest status.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        this.consentInformation.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        } else {
                            // With no form available, NOT_REQUIRED gives personalized ads.
                            // OBTAINED reads the IAB TCF purpose-consent string, where each
                            // position is 0 or 1. "1111" means purposes 1 to 4 were all granted.
                            // For example, "1111110" gives personalized ads, while "1011" or a
                            // missing key (read as "") gives non-personalized ads.
                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                                isPersonalizedAds = true;
                            } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {

                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SlingHunter.this);
                                String IABTCF_PurposeConsents = "IABTCF_PurposeConsents";
                                String res = prefs.getString(IABTCF_PurposeConsents, "");

                                if (res.startsWith("1111")) {
                                    isPersonalizedAds = true;
                                } else {
                                    isPersonalizedAds = false;
                                }
                            } else {
                                // Any other status, such as REQUIRED or UNKNOWN with no form to
                                // show, loads no ads.
                                return;
                            }

                            startInterstitialAds();
                        }
                    }

                },

                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // If the update fails, the decision falls back to whatever status was kept
                        // from before.
                        startInterstitialAdsWithKeptConsent();
                    }
                });
    }

    //Helping Function to Pass NON-Personalised Data to AdMob
    public Bundle getNonPersonalizedAdsBundle() {
        // The "npa" extra set to "1" asks AdMob for non-personalized ads.
        // requestNONPersonalizedInterstitialAds attaches it through AdMobAdapter.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * show() returns before the user finishes, so the status checks below still see UNKNOWN or
     * REQUIRED and return at once. Ads start only when the dismissal calls loadForm again and the
     * status has become OBTAINED or NOT_REQUIRED. At that point no form is shown.
     */
    public void loadForm() {
        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(
                SlingHunter.this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // The form is kept in a field, although the code shown only uses the local
                        // parameter.
                        SlingHunter.this.consentForm = consentForm;
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                            consentForm.show(
                                    SlingHunter.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            loadForm();
                                        }
                                    });
                        }

                        // Handle dismissal by reloading form.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    SlingHunter.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            loadForm();
                                        }
                                    });
                        }

                        // This is the same rule as checkForConsent: NOT_REQUIRED gives
                        // personalized ads, and OBTAINED needs the TCF string to start with
                        // "1111".
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            isPersonalizedAds = true;
                        }else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SlingHunter.this);
                            String IABTCF_PurposeConsents  = "IABTCF_PurposeConsents";
                            String res = prefs.getString(IABTCF_PurposeConsents, "");

                            if (res.startsWith("1111")){
                                isPersonalizedAds = true;
                            }else{
                                isPersonalizedAds = false;
                            }
                        }else{
                            return;
                        }

                        startInterstitialAds();

                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // If the form cannot be loaded, ads depend only on the consent status
                        // already stored.
                        startInterstitialAdsWithKeptConsent();
                    }
                }
        );

    }

    /**
     * Treats every purchase as a consumable. The package is granted only after the consume
     * succeeds, so a failed consume grants nothing and leaves the purchase for onResume to retry.
     * Only the first SKU is checked, and it is compared against literals that must stay equal to
     * package1 to package3.
     */
    void verifyPayment(Purchase purchases){

            // consume the purchase, then grant the package
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchases.getPurchaseToken())
                    .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {


                        // A SKU that is not one of the three matches no branch, so nothing is
                        // granted even though the purchase is consumed.
                        if (purchases.getSkus().get(0).equals("com_quavevio_slinghunter_p111")) {
                            savePackageOne();
                        } else if (purchases.getSkus().get(0).equals("com_quavevio_slinghunter_p222")) {

                            savePackageTwo();

                        } else if (purchases.getSkus().get(0).equals("com_quavevio_slinghunter_p333")) {

                            savePackageThree();

                        }

                    }
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Only onAdLoaded is overridden, so a failed load leaves mInterstitialAd unchanged and nothing
     * is retried.
     */
    public void requestNONPersonalizedInterstitialAds(){
        // Leverage the Google Mobile Ads Unified SDK to load an ad.

        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()) //NON-Personal AD
                .build();
        InterstitialAd.load(this, INTERSTITIAL_AD_UNIT_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // The callback is attached before the ad is shown, so dismissal always
                        // clears the field and starts the next load.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                mInterstitialAd = null;
                                // Load a new interstitial ad.
                                if (isPersonalizedAds) {
                                    // isPersonalizedAds is read again here, so a consent change
                                    // made after the first load applies to the next ad.
                                    requestPersonalizedInterstitialAds();
                                }else{
                                    requestNONPersonalizedInterstitialAds();
                                }

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.

                            }

                        });

                    }
                });
    }

    public void requestPersonalizedInterstitialAds(){

        // A plain request with no extras leaves personalization to AdMob's defaults.
        adRequest = new AdRequest.Builder().build(); //Personalized AD

        InterstitialAd.load(this,INTERSTITIAL_AD_UNIT_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // This is the same dismissal and failure handling as the non-personalized
                        // path, so each ad loads the next one using the current consent choice.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.

                                mInterstitialAd = null;
                                // Load a new interstitial ad.
                                if (isPersonalizedAds) {
                                    requestPersonalizedInterstitialAds();
                                }else{
                                    requestNONPersonalizedInterstitialAds();
                                }

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.

                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.

                            }
                        });

                    }
                });

    }

    public void resetConsentAction(){
        // reset() clears the stored consent state, so the check that follows sees a fresh status
        // and may show the form again. It needs consentInformation, which only checkForConsent
        // sets.
        consentInformation.reset();
        checkForConsent();
    }

    public void showAdsAction(){
        // The null check runs on the calling thread, and the show is posted to the UI thread. If
        // no ad has loaded yet, the call does nothing.
        if (mInterstitialAd != null) {
            runOnUiThread(new Runnable(){
                public void run(){
                    Log.d("showAds", "ShowAds");
                    mInterstitialAd.show(SlingHunter.this);

                }
            });

        }
    }

    public void startInterstitialAds(){
        // This is the single place that picks the request type. Each consent path calls it after
        // setting isPersonalizedAds.
        if (isPersonalizedAds){
            requestPersonalizedInterstitialAds();
        }else{
            requestNONPersonalizedInterstitialAds();
        }
    }

    // Without fresh consent information or a form: ads go on only with the consent already kept.
    void startInterstitialAdsWithKeptConsent(){
        int status = consentInformation.getConsentStatus();
        if (status == ConsentInformation.ConsentStatus.NOT_REQUIRED || status == ConsentInformation.ConsentStatus.OBTAINED) {
            // This is the same rule written as one expression. For example, OBTAINED with "1110"
            // gives false, and NOT_REQUIRED gives true whatever the string holds.
            isPersonalizedAds = status == ConsentInformation.ConsentStatus.NOT_REQUIRED
                    || PreferenceManager.getDefaultSharedPreferences(this).getString("IABTCF_PurposeConsents", "").startsWith("1111");
            startInterstitialAds();
        }
    }

    /**
     * The listener ignores the result, so nothing is granted or consumed here. The onResume query
     * is the path that processes owned purchases.
     */
    protected void RestoringPurchases(){

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
            }

        });

    }

}
