package com.galsara.barcodetosheetbusiness.listeners;

/**
 * Clicks on an item of a sheet list, by list position.
 */
public interface SheetListCallBackListener {
    void onLinearLayoutOuterClick(int position);

    void onIconMenuClick(int position);

    void onUsersClick(int position);

    void onUnlockIconClick(int position);
}
