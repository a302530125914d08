/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which no
 * registry here serves. The connection succeeds; SKU details: one per asked SKU; the purchase
 * screen answers unpaid (USER_CANCELED) unless a test has called setPaid(true); then a PURCHASED
 * purchase with a new token is kept as owned, in one store for all clients (the app's
 * SharedPreferences, like a Play account), and delivered. Results arrive on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static boolean paid;

    // The stand-in's one extra member: what the purchase screen answers, for tests only.
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    private final SharedPreferences owned;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.owned = context.getSharedPreferences("play_purchases", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here, and build() succeeds without it, unlike Play Billing, whose build() throws
         * if pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Always reports OK and never calls onBillingServiceDisconnected; the real client can fail
        // to connect.
        mainHandler.post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(new Runnable() {
            public void run() {
                detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code;
        final List<Purchase> purchases;
        Log.i("BillingClient", "purchase flow for " + params.skuDetails.getSku() + (paid ? ": paid" : ": canceled"));
        // No purchase screen is shown; the outcome comes only from the static paid flag.
        if (paid) {
            Purchase purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString());
            owned.edit().putString(purchase.getPurchaseToken(), purchase.getSkus().get(0)).commit();
            code = BillingResponseCode.OK;
            purchases = new ArrayList<>();
            purchases.add(purchase);
        } else {
            code = BillingResponseCode.USER_CANCELED;
            purchases = null;
        }
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(code), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> purchases = new ArrayList<>();
        // skuType is ignored and every owned purchase is returned, whereas Play Billing returns
        // only purchases of that type.
        for (Map.Entry<String, ?> entry : owned.getAll().entrySet()) {
            purchases.add(new Purchase((String) entry.getValue(), entry.getKey()));
        }
        mainHandler.post(new Runnable() {
            public void run() {
                purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final int code;
        if (owned.contains(params.purchaseToken)) {
            owned.edit().remove(params.purchaseToken).commit();
            code = BillingResponseCode.OK;
        } else {
            code = BillingResponseCode.ITEM_NOT_OWNED;
        }
        mainHandler.post(new Runnable() {
            public void run() {
                consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
            }
        });
    }
}
