/*
 * Plain model of an enterprise record holding identity, owner, subscription state and timestamps.
 * Chained setters fill it in, and toMap flattens it into a string-keyed map for Firebase Realtime
 * Database writes. The map carries each field under its own field name, except the platform, whose
 * value is fixed. Dates are plain strings, and nothing here parses or validates them.
 */
package com.galsara.barcodetosheetbusiness.enterprise.models;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class Enterprise {
    private String id;
    private String enterprise_name;
    private String unique_enterprise_id;
    private String owner_id;
    private String owner_name;
    /**
     * Primitive flag, so it defaults to false and cannot be null; toMap writes false, not null,
     * when it was never set.
     */
    private boolean has_subscription;
    private String subscription_platform;
    private String subscription_expiry_date;
    private String purchase_sku;
    /**
     * Defaults to 0 when unset; toMap boxes it to an Integer, so this key never holds null in the
     * map.
     */
    private int number_of_users;
    private String purchase_token;
    private String created_date;
    private String modified_date;

    @Exclude
    public Map<String, Object> toMap() {
        // A new HashMap is built on each call, so callers can change the result without touching
        // this object, though the field values themselves are the same references. Null fields are
        // still put as null values, so all 13 keys are always present.
        HashMap<String, Object> result = new HashMap<>();
        result.put("id", id);
        result.put("enterprise_name", enterprise_name);
        result.put("unique_enterprise_id", unique_enterprise_id);
        result.put("owner_id", owner_id);
        result.put("owner_name", owner_name);
        result.put("has_subscription", has_subscription);
        result.put("purchase_sku", purchase_sku);
        result.put("number_of_users", number_of_users);
        result.put("subscription_expiry_date", subscription_expiry_date);
        // the platform is always written as this app's own, not the stored field
        result.put("subscription_platform", "Android");
        result.put("purchase_token", purchase_token);
        result.put("modified_date", modified_date);
        result.put("created_date", created_date);
        return result;
    }

    public String getId() {
        return id;
    }

    public Enterprise setId(String id) {
        this.id = id;
        return this;
    }

    public String getEnterprise_name() {
        return enterprise_name;
    }

    public Enterprise setEnterprise_name(String enterprise_name) {
        this.enterprise_name = enterprise_name;
        return this;
    }

    public String getUnique_enterprise_id() {
        return unique_enterprise_id;
    }

    public Enterprise setUnique_enterprise_id(String unique_enterprise_id) {
        this.unique_enterprise_id = unique_enterprise_id;
        return this;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public Enterprise setOwner_id(String owner_id) {
        this.owner_id = owner_id;
        return this;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public Enterprise setOwner_name(String owner_name) {
        this.owner_name = owner_name;
        return this;
    }

    public boolean isHas_subscription() {
        return has_subscription;
    }

    public Enterprise setHas_subscription(boolean has_subscription) {
        this.has_subscription = has_subscription;
        return this;
    }

    /**
     * Returns the stored field, which can differ from the constant that toMap writes under the
     * same key.
     */
    public String getSubscription_platform() {
        return subscription_platform;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be used in a setter chain.
     */
    public void setSubscription_platform(String subscription_platform) {
        this.subscription_platform = subscription_platform;
    }

    public String getSubscription_expiry_date() {
        return subscription_expiry_date;
    }

    public Enterprise setSubscription_expiry_date(String subscription_expiry_date) {
        this.subscription_expiry_date = subscription_expiry_date;
        return this;
    }

    public String getPurchase_sku() {
        return purchase_sku;
    }

    public Enterprise setPurchase_sku(String purchase_sku) {
        this.purchase_sku = purchase_sku;
        return this;
    }

    public int getNumber_of_users() {
        return number_of_users;
    }

    public Enterprise setNumber_of_users(int number_of_users) {
        this.number_of_users = number_of_users;
        return this;
    }

    public String getPurchase_token() {
        return purchase_token;
    }

    public Enterprise setPurchase_token(String purchase_token) {
        this.purchase_token = purchase_token;
        return this;
    }

    public String getCreated_date() {
        return created_date;
    }

    public Enterprise setCreated_date(String created_date) {
        this.created_date = created_date;
        return this;
    }

    public String getModified_date() {
        return modified_date;
    }

    public Enterprise setModified_date(String modified_date) {
        this.modified_date = modified_date;
        return this;
    }
}
