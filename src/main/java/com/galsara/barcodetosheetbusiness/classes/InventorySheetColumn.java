/*
 * Plain data holder for one column definition of an inventory sheet, filled field by field through
 * its setters and read back through its getters. It does no parsing or checking, so every value
 * stays exactly the string it was given, ids and dates included. Until a setter runs, each field
 * is null.
 */
package com.galsara.barcodetosheetbusiness.classes;

/**
 * One row of table_inventory_sheets_columns; the scannable and unique flags are "0" or "1".
 */
public class InventorySheetColumn {

    private String id;
    private String sheet_id;
    private String column_name;
    private String column_type;
    /**
     * Kept as the raw string flag rather than a boolean, so callers compare it with "1"
     * themselves. It stays null until setIsScannable is called.
     */
    private String isScannable;
    private String is_unique;
    private String created_date;
    private String modified_date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSheet_id(String sheet_id) {
        this.sheet_id = sheet_id;
    }

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public String getColumn_type() {
        return column_type;
    }

    public void setColumn_type(String column_type) {
        this.column_type = column_type;
    }

    public String getIsScannable() {
        return isScannable;
    }

    public void setIsScannable(String isScannable) {
        this.isScannable = isScannable;
    }

    public String getIs_unique() {
        return is_unique;
    }

    public void setIs_unique(String is_unique) {
        this.is_unique = is_unique;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }
}
