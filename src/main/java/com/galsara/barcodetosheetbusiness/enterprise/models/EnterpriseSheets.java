/*
 * Model of a sheet record: its name, owning enterprise and owner, timestamps, and a lock made of a
 * flag plus the id and name of whoever holds it. Chained setters build it, and toMap flattens it
 * for Firebase writes. The three lock fields are independent, and nothing here keeps them
 * consistent, so callers should set them together.
 */
package com.galsara.barcodetosheetbusiness.enterprise.models;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class EnterpriseSheets {
    private String id;

    public String getId() {
        return id;
    }

    public EnterpriseSheets setId(String id) {
        this.id = id;
        return this;
    }

    private String created_date;

    public String getCreated_date() {
        return created_date;
    }

    public EnterpriseSheets setCreated_date(String created_date) {
        this.created_date = created_date;
        return this;
    }

    private String enterprise_name;

    public String getEnterprise_name() {
        return enterprise_name;
    }

    public EnterpriseSheets setEnterprise_name(String enterprise_name) {
        this.enterprise_name = enterprise_name;
        return this;
    }

    /**
     * Explicitly set to false, the same value a boolean field gets by default, so a new sheet
     * starts unlocked.
     */
    private boolean is_locked = false;

    public boolean getIs_locked() {
        return is_locked;
    }

    public EnterpriseSheets setIs_locked(boolean is_locked) {
        this.is_locked = is_locked;
        return this;
    }

    /**
     * Null until set; toMap still writes this key, with a null value.
     */
    private String locked_by_id;

    public String getLocked_by_id() {
        return locked_by_id;
    }

    public EnterpriseSheets setLocked_by_id(String locked_by_id) {
        this.locked_by_id = locked_by_id;
        return this;
    }

    private String locked_by_user;

    public String getLocked_by_user() {
        return locked_by_user;
    }

    public EnterpriseSheets setLocked_by_user(String locked_by_user) {
        this.locked_by_user = locked_by_user;
        return this;
    }

    private String modified_date;

    public String getModified_date() {
        return modified_date;
    }

    public EnterpriseSheets setModified_date(String modified_date) {
        this.modified_date = modified_date;
        return this;
    }

    private String owner_id;

    public String getOwner_id() {
        return owner_id;
    }

    public EnterpriseSheets setOwner_id(String owner_id) {
        this.owner_id = owner_id;
        return this;
    }

    private String owner_name;

    public String getOwner_name() {
        return owner_name;
    }

    public EnterpriseSheets setOwner_name(String owner_name) {
        this.owner_name = owner_name;
        return this;
    }

    private String sheet_name;

    public String getSheet_name() {
        return sheet_name;
    }

    public EnterpriseSheets setSheet_name(String sheet_name) {
        this.sheet_name = sheet_name;
        return this;
    }

    @Exclude
    public Map<String, Object> toMap() {
        // Writes nine keys, each with a null value when its field is unset. created_date is held
        // on the object but has no key in this map.
        HashMap<String, Object> result = new HashMap<>();
        result.put("id", id);
        result.put("enterprise_name", enterprise_name);
        result.put("is_locked", is_locked);
        result.put("locked_by_id", locked_by_id);
        result.put("locked_by_user", locked_by_user);
        result.put("modified_date", modified_date);
        result.put("owner_id",owner_id);
        result.put("owner_name", owner_name);
        result.put("sheet_name", sheet_name);
        return result;
    }
}
