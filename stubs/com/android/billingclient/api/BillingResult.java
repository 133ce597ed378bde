/* Plain stand-in for the Play Billing Library, which no registry here serves: billing is not rebuilt. */
package com.android.billingclient.api;

public final class BillingResult {
  private int responseCode;

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private final BillingResult result = new BillingResult();

    public Builder setResponseCode(int responseCode) {
      result.responseCode = responseCode;
      return this;
    }

    public BillingResult build() {
      return result;
    }
  }

  public int getResponseCode() {
    return responseCode;
  }
}
