/*
 * Mutable holder for one previewed sheet row and its Enterprise lock and update details. It is
 * filled through setters and read through getters, with no checks and no defaults beyond Java's
 * own.
 */
package com.galsara.barcodetosheetbusiness.classes;

import java.util.ArrayList;

/**
 * One sheet row for the preview lists: its values in column order and its form id (the row _id,
 * or the row key for Enterprise sheets), plus the Enterprise lock and last-update details.
 */
public class RowList {

    /**
     * The list object itself is stored and returned, not copied, so changes made through
     * getRowValues() also change this row.
     */
    private ArrayList<String> rowValues;
    private String formId;
    /**
     * Starts false, like locked, and both stay false until a caller sets them.
     */
    private boolean inserted;
    private boolean locked;
    private String lockedById;
    /**
     * Null until set. Calling setLocked(false) does not clear the lock holder's id or name, so an
     * unlocked row may still carry them.
     */
    private String lockedByUser;
    private String updatedByID;
    private String updatedByUser;
    /**
     * Kept as the string it was given; this class neither parses nor formats it.
     */
    private String modifiedDate;

    public ArrayList<String> getRowValues() {
        return rowValues;
    }

    public void setRowValues(ArrayList<String> rowValues) {
        this.rowValues = rowValues;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public boolean isInserted() {
        return inserted;
    }

    public void setInserted(boolean inserted) {
        this.inserted = inserted;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getLockedById() {
        return lockedById;
    }

    public void setLockedById(String lockedById) {
        this.lockedById = lockedById;
    }

    public String getLockedByUser() {
        return lockedByUser;
    }

    public void setLockedByUser(String lockedByUser) {
        this.lockedByUser = lockedByUser;
    }

    public String getUpdatedByID() {
        return updatedByID;
    }

    public void setUpdatedByID(String updatedByID) {
        this.updatedByID = updatedByID;
    }

    public String getUpdatedByUser() {
        return updatedByUser;
    }

    public void setUpdatedByUser(String updatedByUser) {
        this.updatedByUser = updatedByUser;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
