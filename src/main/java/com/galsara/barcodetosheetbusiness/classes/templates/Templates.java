/*
 * Gson target for one template. Each field is filled from the JSON key named in its
 * @SerializedName, and the no-argument constructor lets Gson create the object before filling it.
 * The fields are public and mutable, so the price and paid setters can override what was read.
 */
package com.galsara.barcodetosheetbusiness.classes.templates;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One sheet template read from the "template" node: its name, prices, the SKUs that sell it, its
 * preview images and its columns.
 */
public class Templates {
    @SerializedName("name")
    public String name;
    @SerializedName("price")
    public String price;
    @SerializedName("discount_price")
    public String discount_price;
    /**
     * Read through is_paid() rather than a get-prefixed getter. If the key is missing from the
     * JSON, the field keeps its default of false.
     */
    @SerializedName("is_paid")
    public boolean is_paid;
    /**
     * The two SKUs are kept side by side. This class does not choose between them; callers decide
     * which one to buy or check.
     */
    @SerializedName("real_google_play_purchase_sku")
    public String real_google_play_purchase_sku;
    @SerializedName("fake_google_play_purchase_sku")
    public String fake_google_play_purchase_sku;
    @SerializedName("images")
    public ArrayList<Images> images;
    @SerializedName("template_column")
    public ArrayList<Template_columns> template_column;

    public Templates() {
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public boolean is_paid() {
        return is_paid;
    }

    public void setIs_paid(boolean is_paid) {
        this.is_paid = is_paid;
    }

    public String getReal_google_play_purchase_sku() {
        return real_google_play_purchase_sku;
    }

    public String getFake_google_play_purchase_sku() {
        return fake_google_play_purchase_sku;
    }

    public ArrayList<Images> getImages() {
        return images;
    }

    public ArrayList<Template_columns> getTemplate_column() {
        return template_column;
    }
}
