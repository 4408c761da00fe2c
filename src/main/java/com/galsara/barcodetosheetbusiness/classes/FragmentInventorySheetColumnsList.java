package com.galsara.barcodetosheetbusiness.classes;

import com.galsara.barcodetosheetbusiness.fragments.FragmentInventorySheetColumn;

/**
 * This class holds all the fragments in the columns of the sheet one to one mapping
 * Holds whether the fragment is edited or not for saving any previous data
 * on the fragment if really edited or not to avoid any need to get the data
 * from the database.
 */
public class FragmentInventorySheetColumnsList {

    private String fragment_name;
    private FragmentInventorySheetColumn fragmentInventorySheetColumn;

    /**
     * Boxed Boolean defaults to false here, but a null passed to setEdited would throw when
     * callers unbox it.
     */
    private Boolean IsEdited = false;
    /**
     * Only meaningful while IsEdited is true; it is never cleared when the flag is reset.
     */
    private String IsEditedThenColumnId; //holds which column fragment is edited for access

    public String getFragment_name() {
        return fragment_name;
    }

    public void setFragment_name(String fragment_name) {
        this.fragment_name = fragment_name;
    }

    public FragmentInventorySheetColumn getFragmentInventorySheetColumn() {
        return fragmentInventorySheetColumn;
    }

    public void setFragmentInventorySheetColumn(FragmentInventorySheetColumn fragmentInventorySheetColumn) {
        this.fragmentInventorySheetColumn = fragmentInventorySheetColumn;
    }

    public Boolean getEdited() {
        return IsEdited;
    }

    public void setEdited(Boolean edited) {
        IsEdited = edited;
    }

    public String getIsEditedThenColumnId() {
        return IsEditedThenColumnId;
    }

    public void setIsEditedThenColumnId(String isEditedThenColumnId) {
        IsEditedThenColumnId = isEditedThenColumnId;
    }
}
