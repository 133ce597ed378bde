/* Plain stand-in for the Play Billing Library, which no registry here serves: billing is not rebuilt. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
  private final JSONObject info;

  public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
    info = new JSONObject(jsonPurchaseInfo);
  }

  public String getSku() {
    return info.optString("productId");
  }

  public String getPurchaseToken() {
    return info.optString("purchaseToken");
  }
}
