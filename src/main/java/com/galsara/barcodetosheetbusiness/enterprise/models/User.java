/*
 * Serializable model of a user account: id, type, name, email, the enterprise it belongs to, a
 * password string and timestamps. Chained setters build it, and toMap flattens every field into a
 * string-keyed map under its own field name. Being Serializable lets an instance be passed whole
 * wherever Java serialization is used.
 */
package com.galsara.barcodetosheetbusiness.enterprise.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class User implements Serializable {
    private String id;

    public String getId() {
        return id;
    }

    public User setId(String id) {
        this.id = id;
        return this;
    }

    private String user_type;

    public String getUser_type() {
        return user_type;
    }

    public User setUser_type(String user_type) {
        this.user_type = user_type;
        return this;
    }

    private String user_name;

    public String getUser_name() {
        return user_name;
    }

    public User setUser_name(String user_name) {
        this.user_name = user_name;
        return this;
    }

    private String email_id;

    public String getEmail_id() {
        return email_id;
    }

    public User setEmail_id(String email_id) {
        this.email_id = email_id;
        return this;
    }

    /**
     * Paired with enterprise_name; setting one does not update the other.
     */
    private String enterprise_id;

    public String getEnterprise_id() {
        return enterprise_id;
    }

    public User setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
        return this;
    }

    private String enterprise_name;

    public String getEnterprise_name() {
        return enterprise_name;
    }

    public User setEnterprise_name(String enterprise_name) {
        this.enterprise_name = enterprise_name;
        return this;
    }

    /**
     * Stored and returned exactly as given; toMap puts it into the map like every other field.
     */
    private String password;

    public String getPassword() {
        return password;
    }

    public User setPassword(String password) {
        this.password = password;
        return this;
    }

    private String created_date;

    public String getCreated_date() {
        return created_date;
    }

    public User setCreated_date(String created_date) {
        this.created_date = created_date;
        return this;
    }

    private String modified_date;

    public String getModified_date() {
        return modified_date;
    }

    public User setModified_date(String modified_date) {
        this.modified_date = modified_date;
        return this;
    }

    public Map<String, Object> toMap() {
        // A new HashMap is built on each call with all nine keys present, null-valued for unset
        // fields; the values are references to the same strings.
        HashMap<String, Object> result = new HashMap<>();
        result.put("id", id);
        result.put("user_type", user_type);
        result.put("user_name", user_name);
        result.put("email_id", email_id);
        result.put("enterprise_id", enterprise_id);
        result.put("enterprise_name", enterprise_name);
        result.put("password", password);
        result.put("modified_date", modified_date);
        result.put("created_date", created_date);
        return result;
    }
}
