/*
 * Holds one template column as read from JSON with Gson: the keys column_name, column_types and
 * column_values fill the public fields of the same names, and plain getters and setters expose
 * them.
 */
package com.galsara.barcodetosheetbusiness.classes.templates;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Template_columns {
    @SerializedName("column_name")
    public String column_name;
    @SerializedName("column_types")
    public String column_types;
    @SerializedName("column_values")
    public ArrayList<Column_values> column_values;


    public Template_columns(){
        // The list starts empty so callers can add entries without a null check until
        // setColumn_values replaces it.
        column_values=new ArrayList<Column_values>();
    }

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public String getColumn_types() {
        return column_types;
    }

    public void setColumn_types(String column_types) {
        this.column_types = column_types;
    }

    public ArrayList<Column_values> getColumn_values() {
        return column_values;
    }

    public void setColumn_values(ArrayList<Column_values> column_values) {
        this.column_values = column_values;
    }
}
