/* Plain stand-in for the Play Billing Library, which no registry here serves: billing is not rebuilt. */
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
  private List<String> skus;

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private final SkuDetailsParams params = new SkuDetailsParams();

    public Builder setSkusList(List<String> skus) {
      params.skus = skus;
      return this;
    }

    public Builder setType(String type) {
      return this;
    }

    public SkuDetailsParams build() {
      return params;
    }
  }

  public List<String> getSkusList() {
    return skus;
  }
}
