/*
 * Wraps one SKU string that only the constructor sets.
 */
package com.galsara.barcodetosheetbusiness.util;

/**
 * A purchased SKU.
 */
public class Purchase {

    private String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
