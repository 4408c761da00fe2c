package com.galsara.barcodetosheetbusiness.classes.templates;

import com.google.gson.annotations.SerializedName;

/**
 * One preview image of a template; src is the image URL.
 */
public class Images {
    @SerializedName("src")
    public String src;

    public String getSrc() {
        return src;
    }
}
