/*
 * Holds one billing SKU as plain mutable fields, written through setters and read back through
 * getters with no checks. Until a setter runs, each String field stays null and is_purchased stays
 * false. Prices and trial days are kept as text exactly as given and are never parsed.
 */
package com.galsara.barcodetosheetbusiness.enterprise.models;

/**
 * One product or subscription as the billing service describes it; free_trial_days and
 * introductory_price stay null when the SKU has none.
 */
public class InAppSku {

    private String productId;
    private String price;
    private String title;
    private String description;
    private String free_trial_days;
    private String introductory_price;
    private boolean is_purchased;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFree_trial_days() {
        return free_trial_days;
    }

    public void setFree_trial_days(String free_trial_days) {
        this.free_trial_days = free_trial_days;
    }

    public String getIntroductory_price() {
        return introductory_price;
    }

    public void setIntroductory_price(String introductory_price) {
        this.introductory_price = introductory_price;
    }

    /**
     * The getter keeps the field's own name rather than a bean-style isIs_purchased, so callers
     * must use this exact name.
     */
    public boolean is_purchased() {
        return is_purchased;
    }

    public void setIs_purchased(boolean is_purchased) {
        this.is_purchased = is_purchased;
    }
}
