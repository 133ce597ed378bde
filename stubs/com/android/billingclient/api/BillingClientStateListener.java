/* Plain stand-in for the Play Billing Library, which no registry here serves: billing is not rebuilt. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
  void onBillingSetupFinished(BillingResult billingResult);

  void onBillingServiceDisconnected();
}
