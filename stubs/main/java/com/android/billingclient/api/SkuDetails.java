/* Stand-in for Google Play Billing's SkuDetails (com.android.billingclient:billing): one SKU's details. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
