// Stand-in for Google Play Billing's BillingClientStateListener (Play Store billing, not available
// here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
