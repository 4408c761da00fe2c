package com.galsara.barcodetosheetbusiness.util;

/**
 * The old in-app billing v3 helper, kept only for the listener types the screens declare. Billing
 * itself goes through enterprise.classes.InAppBilling.
 */
public class IabHelper {

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
