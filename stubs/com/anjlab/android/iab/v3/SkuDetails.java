// Stand-in for the in-app billing library (no store here): a product's store listing.
package com.anjlab.android.iab.v3;

public class SkuDetails {

    public String productId;
    public String priceText;
}
