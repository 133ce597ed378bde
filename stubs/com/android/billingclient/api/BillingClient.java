/* Plain stand-in for the Play Billing Library, which no registry here serves: billing is not rebuilt. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Connects at once, lists a small made-up catalog and answers unpaid: no flow ends in a purchase. */
public final class BillingClient {

  public interface BillingResponseCode {
    int OK = 0;
    int USER_CANCELED = 1;
    int ITEM_NOT_OWNED = 8;
  }

  public interface SkuType {
    String INAPP = "inapp";
  }

  private static final Map<String, String> CATALOG = Map.of("gems_small", "0,99 €", "gems_large", "4,99 €");

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  public static final class Builder {
    private PurchasesUpdatedListener listener;

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder enablePendingPurchases() {
      return this;
    }

    public BillingClient build() {
      return new BillingClient(listener);
    }
  }

  private final PurchasesUpdatedListener listener;
  private boolean ready;

  private BillingClient(PurchasesUpdatedListener listener) {
    this.listener = listener;
  }

  private static BillingResult result(int responseCode) {
    return BillingResult.newBuilder().setResponseCode(responseCode).build();
  }

  /**
   * Connects at once and answers OK on the calling thread, unlike the Play Billing Library, which
   * binds to the Play service and calls back later.
   */
  public void startConnection(BillingClientStateListener stateListener) {
    ready = true;
    stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
  }

  public boolean isReady() {
    return ready;
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
    List<SkuDetails> found = new ArrayList<>();
    for (String sku : params.getSkusList()) {
      if (CATALOG.containsKey(sku)) {
        found.add(new SkuDetails(sku, CATALOG.get(sku)));
      }
    }
    responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
  }

  /**
   * Shows no purchase screen; the listener hears USER_CANCELED before this returns, while the
   * library opens the purchase screen and reports the outcome later.
   */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
    return result(BillingResponseCode.OK);
  }

  public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
    consumeListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
  }
}
