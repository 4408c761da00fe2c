/*
 * Holds the fields of one purchase entry, set one by one by a caller. Only the product id,
 * purchase state and token have getters to read them back.
 */
package com.galsara.barcodetosheetbusiness.enterprise.models;

/**
 * One purchase from the billing service's INAPP_PURCHASE_DATA_LIST; purchaseState "0" means
 * purchased.
 */
public class InAppPurchaseData {

    private String packageName;
    private String productId;
    /**
     * The only numeric field; every other field, state and auto-renew included, is a string.
     */
    private long purchaseTime;
    /**
     * A string, so a check for "purchased" must compare it with "0" using equals(), not ==.
     */
    private String purchaseState;
    private String autoRenewing;
    private String orderId;
    private String purchaseToken;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(String purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setAutoRenewing(String autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
