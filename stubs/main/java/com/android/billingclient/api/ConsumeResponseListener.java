/* Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient:billing): a consume's outcome. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
