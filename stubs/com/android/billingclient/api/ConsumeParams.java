/* Plain stand-in for the Play Billing Library, which no registry here serves: billing is not rebuilt. */
package com.android.billingclient.api;

public final class ConsumeParams {
  private String purchaseToken;

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private final ConsumeParams params = new ConsumeParams();

    public Builder setPurchaseToken(String purchaseToken) {
      params.purchaseToken = purchaseToken;
      return this;
    }

    public ConsumeParams build() {
      return params;
    }
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }
}
