package com.galsara.barcodetosheetbusiness.classes;

import android.os.Environment;

/**
 * Holds constants to be used to communicating with different classes
 * Also holds the relative directory path of the file folder which contains saved sheets'
 * data.
 */
public class Constants {

    //common path for the file exporting
    public static final String commonPathForFileExport = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    //current in app enterprise version monthly subscription
    public static final String STANDARD = "standard";
    /**
     * Tier keys compared as plain strings; a changed value no longer matches anything already
     * stored under the old one.
     */
    public static final String PRO_PLUS = "proplus";
    public static final String ENTERPRISE = "enterprise";

    //licence used variable which states how much of the licence purchased has been used
    public static final String LICENCE_PURCHASED = "licencePurchased";
    /**
     * Paired with LICENCE_PURCHASED to track how much of the purchased licence count has been
     * consumed.
     */
    public static final String LICENCE_USED = "licenceUsed";

    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    //encoded key string
    public static final String RSAEncryptedKey = "InpxI3sjLn16Blk4B1hRJgs+X3F5MHcPLnJ3InMYV3J1KHsLLFRzInMYKnJBNEs4CHhAOXsELkpq\nC1AmRFVbIEsNA3FXM38+WAQONkt+H3YICX56AmtbFkN/CQdVWUYEB0FtGHQEFQoLBVUHWQpfNHN/\nK3FgFWMZBnhCDQQvCEZ7Ml0dX11TIFkwAQd7Dl4OJnZeDWcYGlJBC0E+N3pvGUobGnttJR0xDFRB\nFUgeBGN9LHssCAt0CHkRNnxIB0B5X2dRVUgfXnFzCFZ9JkZzVWY6VmlfA0V6GmoLCwtxX0pMFVcN\nO0V/MVobW2sPBkN9I3dXOUYEAUB/KXwNWHEBA0AzG3tsAmoxC2BAV3c9KQULBHUHOEd2G0oRCHh9\nCkd9DHBeE3MIVlJVKlF6HABtEX86X0BhWEYrOUFrO2IoV1lgB1N6OlYXLUgsA1lUNGE8BWFVGX17\nHVJrIn0DKEd3FGI+AFBvNl8rIHdPEwEuDQFBCwsMDVQKGR0iP2JTC1QIKWJxJXMYLnE=\n";


    //export file types
    public static final String FILE_CSV = "CSV";
    /**
     * MIME types are passed to the upload as the created file's content type, so each must stay
     * matched to its FILE_ name below.
     */
    public static final String FILE_TYPE_CSV = "text/csv";
    public static final String FILE_TYPE_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String FILE_TYPE_XML = "text/xml";
    /**
     * Callers compare these export type names case-insensitively against the third task argument;
     * anything that is neither XLSX nor CSV is treated as XML.
     */
    public static final String FILE_XLSX = "XLSX";
    public static final String FILE_XML = "XML";

    //service names
    public static final String DROPBOX = "dropbox";
    /**
     * Also used as the fourth task argument selecting the upload destination, compared
     * case-insensitively.
     */
    public static final String DRIVE = "drive";

    //bottom dialog option string
    public static final String bottomSheetDialogOptionPreviewSheet = "Preview Sheet Data";
    public static final String bottomSheetDialogOptionEditSheet = "Edit Sheet";
    public static final String bottomSheetDialogOptionCopySheet = "Copy Sheet without Data";
    public static final String bottomSheetDialogOptionCopySheetWithData = "Copy Sheet with Data";
    public static final String bottomSheetDialogOptionOpenSheet = "Add Data to Sheet";
    public static final String bottomSheetDialogOptionExportXLSX = "Export XLSX";
    public static final String bottomSheetDialogOptionExportCSV = "Export CSV";
    public static final String bottomSheetDialogOptionExportXML = "Export XML";
    public static final String bottomSheetDialogOptionEmailXLSX = "Email XLSX";
    public static final String bottomSheetDialogOptionEmailCSV = "Email CSV";
    public static final String bottomSheetDialogOptionEmailXML = "Email XML";
    public static final String bottomSheetDialogOptionDeleteSheet = "Delete Sheet";

    /**
     * A delay in milliseconds; it is non-final, so any class can change it at runtime.
     */
    public static int ANIMATION_DELAY_MS = 500;

    //Email variables
    public static final String EMAIL = "EMAIL";
    public static final String subjectEmailCSV = "Barcode to Sheet-";


    //SharedPreferences
    public static final String UNIQUE_IDS = "UniqueLicences";

    public static final String NOTIFY_USER = "NOTIFY_USER";

    public static final String UNIQUE_DEVICE_ID = "uniqueDeviceId";


    /**
     * Package and bind action of the Play Store billing service; both must match exactly for the
     * bind to succeed.
     */
    public static final String BILLING_PACKAGE = "com.android.vending";
    public static final String BILLING_BIND_INTENT = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * Number of users covered by each monthly subscription tier.
     */
    public static final int MONTHLY_15_USER_SUB=15;
    public static final int MONTHLY_10_USER_SUB=10;
    public static final int MONTHLY_5_USER_SUB=5;
    public static final int MONTHLY_3_USER_SUB=3;
}
