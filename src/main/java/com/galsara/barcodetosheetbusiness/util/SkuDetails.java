package com.galsara.barcodetosheetbusiness.util;

/**
 * The store details of one SKU; only its formatted price is read.
 */
public class SkuDetails {

    private String mPrice;

    public SkuDetails(String price) {
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
