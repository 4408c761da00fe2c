package com.galsara.barcodetosheetbusiness.listeners;

/**
 * Told when the close button of a column fragment is tapped.
 */
public interface FragmentSheetColumnInterface {
    void onClickCloseButton(String fragmentTag);
}
