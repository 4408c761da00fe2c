/*
 * Plain data holder for one saved sheet. It keeps the id, name, timestamps and an optional Google
 * Sheet id as strings, set and read through accessors.
 */
package com.galsara.barcodetosheetbusiness.classes;

/**
 * One row of table_sheets or table_inventory_sheets; google_sheet_id is null for Standard sheets.
 */
public class Sheets {

    private String id;
    private String sheet_name;
    private String created_date;
    private String modified_date;
    /**
     * Null until setGoogle_sheet_id is called, and left null for Standard sheets, so a null check
     * tells the two kinds of sheet apart.
     */
    private String google_sheet_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSheet_name() {
        return sheet_name;
    }

    public void setSheet_name(String sheet_name) {
        this.sheet_name = sheet_name;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getModified_date() {
        return modified_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }

    public String getGoogle_sheet_id() {
        return google_sheet_id;
    }

    public void setGoogle_sheet_id(String google_sheet_id) {
        this.google_sheet_id = google_sheet_id;
    }
}
