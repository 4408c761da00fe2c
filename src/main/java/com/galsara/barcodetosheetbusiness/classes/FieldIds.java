package com.galsara.barcodetosheetbusiness.classes;

/**
 * Special class to hold all the field id where other sheets are imported or exported
 * Also used to stored the relation between row ID of the newly created Table sheet database
 * which holds the row and column data of the imported sheet.
 */
public class FieldIds {

    /**
     * Plain holder tying an imported field to its column, value and sheet; every field starts null
     * until set.
     */
    private String fieldId;
    private String columnId;
    private String fieldValue;
    private String sheetId;

    //this sheetId is of the newly pasted cell on sheets page so as to directly refer to the editing cell view easily
    private String IdOfTableSheetColumnValues;

    public String getIdOfTableSheetColumnValues() {
        return IdOfTableSheetColumnValues;
    }

    public void setIdOfTableSheetColumnValues(String idOfTableSheetColumnValues) {
        IdOfTableSheetColumnValues = idOfTableSheetColumnValues;
    }

    public String getSheetId() {
        return sheetId;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

}
