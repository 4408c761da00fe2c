/*
 * Serializable value holder for one column entry: an id, a name, a default flag and two date
 * strings. Setters return this, so a value can be built in one chained expression. Because it is
 * Serializable, it can travel inside the ArrayList that EnterpriseSheetColumns holds.
 */
package com.galsara.barcodetosheetbusiness.enterprise.models;

import java.io.Serializable;

public class Column_values implements Serializable {
    /**
     * Primitive, so it reads false until set and is never null.
     */
    private boolean is_default;
    private String column_id;

    public String getColumn_id() {
        return column_id;
    }

    public Column_values setColumn_id(String column_id) {
        this.column_id = column_id;
        return this;
    }

    /**
     * These three fields are public, unlike column_id and is_default, so code can write them
     * directly and bypass the chained setters.
     */
    public String column_name;
    public String created_date;

    public String modified_date;

    public String getColumn_name() {
        return column_name;
    }

    public Column_values setColumn_name(String column_name) {
        this.column_name = column_name;
        return this;
    }

    public boolean getIs_default() {
        return is_default;
    }

    public Column_values setIs_default(boolean is_default) {
        this.is_default = is_default;
        return this;
    }

    public String getCreated_date() {
        return created_date;
    }

    public Column_values setCreated_date(String created_date) {
        this.created_date = created_date;
        return this;
    }

    public String getModified_date() {
        return modified_date;
    }

    public Column_values setModified_date(String modified_date) {
        this.modified_date = modified_date;
        return this;
    }
}
