/*
 * Serializable model of one sheet column: its parent sheet id, name, type, scannable and unique
 * flags, timestamps and a list of Column_values entries. Chained setters build it, and toMap
 * flattens it into a map for Firebase writes. The isUniqueValidated flag exists only on the
 * object, because toMap does not include it.
 */
package com.galsara.barcodetosheetbusiness.enterprise.models;

import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EnterpriseSheetColumns implements Serializable {
    /**
     * Held only in memory, with no key in toMap. Its accessors use isX/setX naming rather than the
     * is_ prefix the other flags use.
     */
    private boolean isUniqueValidated;

    public boolean isUniqueValidated(){
        return isUniqueValidated;
    }

    public void setUniqueValidated(boolean uniqueValidated){
        isUniqueValidated = uniqueValidated;
    }
    private String id;

    public String getId() {
        return id;
    }

    public EnterpriseSheetColumns setId(String id) {
        this.id = id;
        return this;
    }

    private String sheet_id;

    public String getSheet_id() {
        return sheet_id;
    }

    public EnterpriseSheetColumns setSheet_id(String sheet_id) {
        this.sheet_id = sheet_id;
        return this;
    }

    private String column_name;

    public String getColumn_name() {
        return column_name;
    }

    public EnterpriseSheetColumns setColumn_name(String column_name) {
        this.column_name = column_name;
        return this;
    }

    private String column_type;

    public String getColumn_type() {
        return column_type;
    }

    public EnterpriseSheetColumns setColumn_type(String column_type) {
        this.column_type = column_type;
        return this;
    }

    /**
     * The primitive flags is_scannable and is_unique default to false and are written as booleans,
     * never as null.
     */
    private boolean is_scannable;

    public boolean getIs_scannable() {
        return is_scannable;
    }

    public EnterpriseSheetColumns setIs_scannable(boolean is_scannable) {
        this.is_scannable = is_scannable;
        return this;
    }

    private boolean is_unique;

    public boolean getIs_unique() {
        return is_unique;
    }

    public EnterpriseSheetColumns setIs_unique(boolean is_unique) {
        this.is_unique = is_unique;
        return this;
    }

    /**
     * Public, and null until set. Serializing this object also serializes each Column_values
     * element, which is why that class must be Serializable as well.
     */
    public ArrayList<Column_values> column_values;
    private String created_date;

    public String getCreated_date() {
        return created_date;
    }

    public EnterpriseSheetColumns setCreated_date(String created_date) {
        this.created_date = created_date;
        return this;
    }

    private String modified_date;

    public String getModified_date() {
        return modified_date;
    }

    public EnterpriseSheetColumns setModified_date(String modified_date) {
        this.modified_date = modified_date;
        return this;
    }

    public ArrayList<Column_values> getColumn_values() {
        return column_values;
    }

    public EnterpriseSheetColumns setColumn_values(ArrayList<Column_values> column_values) {
        this.column_values = column_values;
        return this;
    }

    @Exclude
    public Map<String, Object> toMap() {
        // The column_values list goes into the map as the same list reference, not converted
        // element by element to maps. Later changes to the list therefore show through the
        // returned map.
        HashMap<String, Object> result = new HashMap<>();
        result.put("id", id);
        result.put("sheet_id", sheet_id);
        result.put("column_name", column_name);
        result.put("column_type", column_type);
        result.put("is_scannable", is_scannable);
        result.put("is_unique", is_unique);
        result.put("modified_date", modified_date);
        result.put("created_date", created_date);
        result.put("modified_date", modified_date);
        result.put("column_values", column_values);
        return result;
    }

}
