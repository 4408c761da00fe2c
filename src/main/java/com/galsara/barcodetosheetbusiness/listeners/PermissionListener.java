package com.galsara.barcodetosheetbusiness.listeners;

/**
 * The answer to a permission explanation dialog.
 */
public interface PermissionListener {
    void onYesClicked();

    void onNoClicked();
}
