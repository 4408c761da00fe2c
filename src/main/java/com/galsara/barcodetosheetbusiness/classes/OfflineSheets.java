/*
 * Plain data holder for one row saved while offline, linking a local sheet id and a Google Sheet
 * id to the row's values.
 */
package com.galsara.barcodetosheetbusiness.classes;

/**
 * One row of table_inventory_sheets_offline_rows: a row kept while offline, its values joined with
 * "@#$".
 */
public class OfflineSheets {

    private int _id;
    private String google_sheet_id;
    private int sheet_id;
    private int row_id;
    /**
     * All of the row's cell values in one string. A reader splits on the same "@#$" separator to
     * get the separate cells back.
     */
    private String row_data;

    public void set_id(int _id) {
        this._id = _id;
    }

    public void setGoogle_sheet_id(String google_sheet_id) {
        this.google_sheet_id = google_sheet_id;
    }

    public void setSheet_id(int sheet_id) {
        this.sheet_id = sheet_id;
    }

    public int getRow_id() {
        return row_id;
    }

    public void setRow_id(int row_id) {
        this.row_id = row_id;
    }

    public String getRow_data() {
        return row_data;
    }

    public void setRow_data(String row_data) {
        this.row_data = row_data;
    }
}
