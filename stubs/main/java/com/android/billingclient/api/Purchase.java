/* Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing): an owned, unacknowledged purchase of one SKU. */
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final ArrayList<String> skus = new ArrayList<>();
    private final String purchaseToken;

    Purchase(String sku, String purchaseToken) {
        this.skus.add(sku);
        this.purchaseToken = purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Fixed values here and below; Play Billing can report PENDING or an acknowledged purchase.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return false;
    }
}
