package com.galsara.barcodetosheetbusiness.classes.templates;

import com.google.gson.annotations.SerializedName;

/**
 * One option of a template column's value list.
 */
public class Column_values {
    @SerializedName("value")
    public String value;

    public String getValue() {
        return value;
    }
}
