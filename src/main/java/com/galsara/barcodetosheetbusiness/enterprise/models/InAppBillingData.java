/*
 * Mutable holder for in-app billing results: a list of purchase records, two string lists and a
 * continuation token, with plain getters and void setters.
 */
package com.galsara.barcodetosheetbusiness.enterprise.models;

import java.util.ArrayList;

public class InAppBillingData {

    /**
     * The three lists start empty, so getters return a non-null list unless a setter was given
     * null. Getters hand out the live list, so adding to it changes this object.
     */
    private ArrayList<InAppPurchaseData> purchaseDataList = new ArrayList<>();
    private ArrayList<String> purchaseItemList = new ArrayList<>();
    private ArrayList<String> signatureList = new ArrayList<>();
    /**
     * Null until set.
     */
    private String continuationToken;

    public ArrayList<InAppPurchaseData> getPurchaseDataList() {
        return purchaseDataList;
    }

    public void setPurchaseDataList(ArrayList<InAppPurchaseData> purchaseDataList) {
        this.purchaseDataList = purchaseDataList;
    }

    public ArrayList<String> getPurchaseItemList() {
        return purchaseItemList;
    }

    public void setPurchaseItemList(ArrayList<String> purchaseItemList) {
        this.purchaseItemList = purchaseItemList;
    }

    public ArrayList<String> getSignatureList() {
        return signatureList;
    }

    public void setSignatureList(ArrayList<String> signatureList) {
        this.signatureList = signatureList;
    }

    public String getContinuationToken() {
        return continuationToken;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
}
