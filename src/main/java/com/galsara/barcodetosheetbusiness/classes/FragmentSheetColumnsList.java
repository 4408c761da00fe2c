package com.galsara.barcodetosheetbusiness.classes;

import com.galsara.barcodetosheetbusiness.fragments.FragmentSheetColumn;

/**
 * This class holds all the fragments in the columns of the sheet one to one mapping
 * Holds whether the fragment is edited or not for saving any previous data
 * on the fragment if really edited or not to avoid any need to get the data
 * from the database.
 */
public class FragmentSheetColumnsList {

    private String fragment_name;
    private FragmentSheetColumn fragmentSheetColumn;
    /**
     * Starts false; setting it to null would make unboxing callers throw NullPointerException.
     */
    private Boolean IsEdited = false;
    /**
     * Not reset by setIsEdited(false); callers must check IsEdited before trusting this value.
     */
    private String IsEditedThenColumnId; //holds which column fragment is edited for access

    public String getIsEditedThenColumnId() {
        return IsEditedThenColumnId;
    }

    public void setIsEditedThenColumnId(String isEditedThenColumnId) {
        IsEditedThenColumnId = isEditedThenColumnId;
    }

    public Boolean getIsEdited() {
        return IsEdited;
    }

    public void setIsEdited(Boolean isEdited) {
        IsEdited = isEdited;
    }

    public String getFragment_name() {
        return fragment_name;
    }

    public void setFragment_name(String fragment_name) {
        this.fragment_name = fragment_name;
    }

    public FragmentSheetColumn getFragmentSheetColumn() {
        return fragmentSheetColumn;
    }

    public void setFragmentSheetColumn(FragmentSheetColumn fragmentSheetColumn) {
        this.fragmentSheetColumn = fragmentSheetColumn;
    }
}
