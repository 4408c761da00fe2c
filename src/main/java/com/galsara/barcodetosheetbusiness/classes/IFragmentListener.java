package com.galsara.barcodetosheetbusiness.classes;

/**
 * Told by a column fragment once its views exist.
 */
public interface IFragmentListener {
    void fragmentInitialized();
}
