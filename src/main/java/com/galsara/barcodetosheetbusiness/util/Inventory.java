/*
 * Two SKU-keyed maps held in package-private fields that same-package code fills directly. Lookups
 * give null or false for any SKU never added.
 */
package com.galsara.barcodetosheetbusiness.util;

import java.util.HashMap;
import java.util.Map;

/**
 * SKU details and purchases known to the store, by SKU.
 */
public class Inventory {

    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }
}
