package com.galsara.barcodetosheetbusiness.listeners;

/**
 * The file type chosen for a sheet: fileType is "CSV", "XML" or anything else for XLSX.
 */
public interface EmailClickListener {
    void emailClick(String fileType, String sheetName, String sheetId);

    void exportClick(String fileType, String sheetName, String sheetId);
}
