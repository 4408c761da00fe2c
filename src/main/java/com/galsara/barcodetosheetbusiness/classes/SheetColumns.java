/*
 * Plain data holder for one column name of a sheet, tied to its sheet through sheet_id. Every
 * value, ids included, is kept as a string.
 */
package com.galsara.barcodetosheetbusiness.classes;

/**
 * One row of table_sheet_columns.
 */
public class SheetColumns {

    /**
     * The id is a String rather than a number, so callers compare it with equals().
     */
    private String id;
    private String sheet_id;
    private String column_name;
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

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }
}
