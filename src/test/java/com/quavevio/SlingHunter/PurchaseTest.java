/*
 * Checks the activity's in-app purchase handling: packages are bought through the static buy
 * methods, the billing client answers on the main looper, and each paid package must be consumed
 * and then granted once. Grants are read from log entries under the SlingHunter tag, and purchase
 * flows from the BillingClient tag. Tests idle the main looper after each step so that the queued
 * billing callbacks run. Owned purchases sit in one SharedPreferences store shared by every
 * billing client, which lets buyElsewhere create an owned purchase the activity has not yet seen.
 */
package com.quavevio.SlingHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Kept so a test can drive pause and resume after launch.
     */
    private ActivityController<SlingHunter> controller;
    private SlingHunter act;

    // Launches SlingHunter; setup() idles the main looper, so the package details are in.
    private void launch() {
        controller = Robolectric.buildActivity(SlingHunter.class).setup();
        act = controller.get();
    }

    @After
    public void unpaid() {
        // paid is static, so without this a test that paid would leave the tests after it paying
        // too.
        BillingClient.setPaid(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // What the game's native side was granted, from its stand-in's log.
    private static List<String> grants() {
        List<String> grants = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SlingHunter")) {
            // One entry per grant, in order, so a repeated grant shows as a repeated entry.
            grants.add(item.msg);
        }
        return grants;
    }

    private static String lastFlow() {
        List<ShadowLog.LogItem> flows = ShadowLog.getLogsForTag("BillingClient");
        // Messages read "purchase flow for <sku>: paid" or ": canceled"; null means that no flow
        // was launched.
        return flows.isEmpty() ? null : flows.get(flows.size() - 1).msg;
    }

    // Buys through a second billing client, which grants nothing itself.
    private Purchase buyElsewhere(String sku) {
        final List<Purchase> bought = new ArrayList<>();
        // This client's own listener gets the purchase, so the activity never hears of it, though
        // the shared store marks it as owned.
        BillingClient other = BillingClient.newBuilder(act).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                bought.addAll(purchases);
            }
        }).build();
        SkuDetails details = act.mSkuDetailsMap.get(sku);
        other.launchBillingFlow(act, BillingFlowParams.newBuilder().setSkuDetails(details).build());
        idle();
        // Callers must set paid first: an unpaid flow delivers null purchases, and addAll(null)
        // throws.
        return bought.get(0);
    }

    @Test
    public void buyPackageOneConsumesAndGrantsIt() {
        launch();
        BillingClient.setPaid(true);
        SlingHunter.buyPackageOne();
        idle();
        // The test expects package one's SKU to be com_quavevio_slinghunter_p111.
        assertEquals("purchase flow for com_quavevio_slinghunter_p111: paid", lastFlow());
        assertEquals(Arrays.asList("savePackageOne"), grants());
    }

    @Test
    public void resumeGrantsAnUnconsumedPurchaseOnce() {
        launch();
        BillingClient.setPaid(true);
        buyElsewhere(SlingHunter.package3);
        assertTrue(grants().isEmpty());
        // The first resume is expected to find the owned purchase and grant it; the second resume
        // must not grant it again.
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList("savePackageThree"), grants());
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList("savePackageThree"), grants());
    }

    @Test
    public void eachPackageGrantsOnlyItsOwn() {
        launch();
        BillingClient.setPaid(true);
        SlingHunter.buyPackageTwo();
        idle();
        assertEquals(Arrays.asList("savePackageTwo"), grants());
        SlingHunter.buyPackageThree();
        idle();
        assertEquals(Arrays.asList("savePackageTwo", "savePackageThree"), grants());
    }

    @Test
    public void anUnpaidPurchaseGrantsNothing() {
        launch();
        SlingHunter.buyPackageOne();
        idle();
        assertEquals("purchase flow for com_quavevio_slinghunter_p111: canceled", lastFlow());
        assertTrue(grants().isEmpty());
    }

    @Test
    public void buyingBeforeThePackageDetailsArriveDoesNothing() {
        // create() alone leaves the SKU details reply queued, so the details have not arrived when
        // buying and no flow may start.
        Robolectric.buildActivity(SlingHunter.class).create();
        BillingClient.setPaid(true);
        SlingHunter.buyPackageOne();
        idle();
        assertNull(lastFlow());
        assertTrue(grants().isEmpty());
    }

    @Test
    public void aFailedConsumeGrantsNothing() {
        launch();
        BillingClient.setPaid(true);
        Purchase purchase = buyElsewhere(SlingHunter.package1);
        // Verified twice before idling; if both try to consume, the store answers the second with
        // ITEM_NOT_OWNED, and the test expects a single grant.
        act.verifyPayment(purchase);
        act.verifyPayment(purchase);
        idle();
        assertEquals(Arrays.asList("savePackageOne"), grants());
    }
}
