/*
 * Plain data holder for one allowed value of an option-list column, tied to its column through
 * column_id. Values pass through the setters unchanged as strings.
 */
package com.galsara.barcodetosheetbusiness.classes;

/**
 * One allowed value of an option-list column (table_inventory_sheets_columns_type); isDefault is "1"
 * for the default value.
 */
public class InventorySheetColumnType {

    private String id;
    private String column_id;
    private String column_value;
    /**
     * Stored as the raw string flag. This class does not check that only one value per column
     * carries "1"; that is left to whoever fills it.
     */
    private String isDefault;
    private String created_date;
    private String modified_date;

    public void setId(String id) {
        this.id = id;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }

    public String getColumn_value() {
        return column_value;
    }

    public void setColumn_value(String column_value) {
        this.column_value = column_value;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }
}
