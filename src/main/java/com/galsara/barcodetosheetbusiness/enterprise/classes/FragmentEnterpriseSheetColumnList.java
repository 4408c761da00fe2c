/*
 * A plain holder that pairs a column fragment with a name and edit tracking: an edited flag that
 * starts false, and a column id. No method links the fields, so the id and the flag are set
 * independently.
 */
package com.galsara.barcodetosheetbusiness.enterprise.classes;

import com.galsara.barcodetosheetbusiness.enterprise.fragments.FragmentEnterpriseSheetColumn;

public class FragmentEnterpriseSheetColumnList {
    private FragmentEnterpriseSheetColumn fragmentEnterpriseSheetColumn;
    private String fragment_name;
    private String IsEditedThenColumnId;
    /**
     * A Boolean wrapper, so setEdited(null) makes getEdited return null, and a caller unboxing it
     * would throw NullPointerException.
     */
    private Boolean IsEdited=false;

    public String getFragment_name() {
        return fragment_name;
    }

    public void setFragment_name(String fragment_name) {
        this.fragment_name = fragment_name;
    }

    public FragmentEnterpriseSheetColumn getFragmentEnterpriseSheetColumn() {
        return fragmentEnterpriseSheetColumn;
    }

    public void setFragmentEnterpriseSheetColumn(FragmentEnterpriseSheetColumn fragmentEnterpriseSheetColumn) {
        this.fragmentEnterpriseSheetColumn = fragmentEnterpriseSheetColumn;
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
