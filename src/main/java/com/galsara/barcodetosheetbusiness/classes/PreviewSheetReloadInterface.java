package com.galsara.barcodetosheetbusiness.classes;

/**
 * Implemented by the Pro+ preview screen so that it can be reloaded after a Google Sheets change.
 */
public interface PreviewSheetReloadInterface {
    void reloadPreviewSheetActivity();
}
