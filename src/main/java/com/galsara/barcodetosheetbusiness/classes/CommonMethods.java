/*
 * Static helpers for the app's tiers: dates are stored in one fixed pattern and shown in a display
 * pattern, and input strings are checked by small validators. Local sheet exports run from the
 * public exportXxx methods into exportSheet, which reads the sheet's columns and rows and hands
 * them to CommonFirebaseMethods' writers. The resulting file name or path is later resolved by
 * exportedFile, shared through a FileProvider uri and labelled by mimeTypeOfName for notifications
 * and e-mail. The dialog helpers pass the user's choice on to a listener, an async export task, a
 * Firebase export or a new activity. The only shared state is the Typeface cached on first use.
 */
package com.galsara.barcodetosheetbusiness.classes;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.util.Patterns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.vending.billing.IInAppBillingService;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.CreateNewInventorySheetActivity;
import com.galsara.barcodetosheetbusiness.activities.ImportGoogleSheetActivity;
import com.galsara.barcodetosheetbusiness.activities.ImportSheetsActivity;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.activities.StoreActivity;
import com.galsara.barcodetosheetbusiness.activities.TemplatesActivity;
import com.galsara.barcodetosheetbusiness.database.dynamic_inventory_tables;
import com.galsara.barcodetosheetbusiness.database.dynamic_tables;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_columns;
import com.galsara.barcodetosheetbusiness.database.table_sheet_columns;
import com.galsara.barcodetosheetbusiness.enterprise.activities.CreateEnterpriseSheetActivity;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.InAppBilling;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheetColumns;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppSku;
import com.galsara.barcodetosheetbusiness.listeners.EmailClickListener;
import com.galsara.barcodetosheetbusiness.listeners.PermissionListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import es.dmoral.toasty.Toasty;

/**
 * Static helpers shared by all tiers: dates and validators, the export folder and file writers,
 * e-mail and notification of exported files, and the app's small MaterialDialog prompts.
 */
public class CommonMethods {

    /** Stored dates; no ' so they can sit inside the SQL the database helpers build. */
    private static final String STORED_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** Shown in date and time fields; isValidDate/isValidTime accept exactly these. */
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    /**
     * 12-hour clock with an AM/PM marker; because the formatter uses the device locale, the marker
     * text that display and validation expect follows the device language.
     */
    private static final String TIME_FORMAT = "hh:mm a";

    /**
     * Subfolder of Constants.commonPathForFileExport; getFileLocation creates it, and exported
     * files and the per-sheet picture folders are placed inside it.
     */
    private static final String EXPORT_FOLDER = "BarcodeToSheet";
    /**
     * Channel id used by showNotification, which creates the channel on Android 8 and later before
     * posting.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "exported_files";

    /**
     * Column type stored for each position of R.array.column_type_array_enterprise: 4 and 5 are
     * the option-list types, 0-3 and 6-9 may be scannable or unique, the rest may not.
     */
    private static final String[] COLUMN_TYPES_ENTERPRISE = {"Text", "Text - Not Null", "Number",
            "Number - Not Null", "Dropdown", "Radio buttons", "E-mail", "e-mail (Required)", "Web",
            "web (Required)", "Date (Auto-Filled)", "Current Date and Time", "Date (Selectable)",
            "Time (Selectable)", "latitude", "longitude"};

    /**
     * Loaded from assets by the first setLightNotoSansFont call and reused by every later call for
     * the rest of the process.
     */
    private static Typeface lightNotoSans;

    // dates

    public static String getCurrentDateTime() {
        // Locale.US keeps the digits ASCII whatever the device language, so
        // getFormattedDateEnterprise can parse the value back with the same pattern and locale.
        return new SimpleDateFormat(STORED_DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Display form of the date part only, in the device locale.
     */
    public static String getFormattedDate(Context context, Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * Display form of the time part only, with the device locale's AM/PM marker.
     */
    public static String getFormattedTime(Context context, Date date) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(date);
    }

    public static String getFormattedTime(Context context) {
        return getFormattedTime(context, new Date());
    }

    /**
     * One Date feeds both parts, so date and time cannot come from two different instants around
     * midnight.
     */
    public static String getFormattedDateTime(Context context) {
        Date now = new Date();
        return getFormattedDate(context, now) + " " + getFormattedTime(context, now);
    }

    /**
     * Shows a date stored by getCurrentDateTime; anything else is returned as it is.
     */
    public static String getFormattedDateEnterprise(Context context, String storedDate) {
        // Any parse failure lands in the catch; a null storedDate makes parse throw, so null comes
        // back unchanged as well.
        try {
            Date date = new SimpleDateFormat(STORED_DATE_TIME_FORMAT, Locale.US).parse(storedDate);
            return getFormattedDate(context, date) + " " + getFormattedTime(context, date);
        } catch (Exception e) {
            return storedDate;
        }
    }

    // validators

    public static boolean isValidDate(Context context, String value) {
        // Strict, whole-string match against the display date pattern.
        return matchesFormat(DATE_FORMAT, value);
    }

    public static boolean isValidTime(Context context, String value) {
        return matchesFormat(TIME_FORMAT, value);
    }

    /**
     * Shared by isValidDate and isValidTime so both apply the same strict rules.
     */
    private static boolean matchesFormat(String pattern, String value) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Non-lenient parsing rejects out-of-range fields such as month 13 or minute 75 instead of
        // rolling them into the next unit.
        format.setLenient(false);
        // The ParsePosition form returns null instead of throwing and records where parsing
        // stopped.
        ParsePosition position = new ParsePosition(0);
        // The index check rejects a valid value followed by extra text, such as "09:30 PMx"; an
        // empty string fails because parse returns null.
        return format.parse(value, position) != null && position.getIndex() == value.length();
    }

    public static boolean isOnlyNumber(String value) {
        // Optional minus, optional integer digits, optional dot, then at least one digit: "12",
        // "-3.5" and ".5" pass, while "5.", "+1", "1e3", "1,000" and "" fail.
        return value.matches("-?\\d*\\.?\\d+");
    }

    /**
     * matches() needs the whole string to be an address, not only a part of it.
     */
    public static boolean isEmail(String value) {
        return Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    /**
     * Whole-string match against Android's web URL pattern.
     */
    public static boolean isValidURL(String value) {
        return Patterns.WEB_URL.matcher(value).matches();
    }

    /**
     * Null, empty and whitespace-only strings all count as blank.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    // names and device

    /** The first word of a full name, or "" when there is none. */
    public static String getFirstName(String fullName) {
        // Trimming first keeps leading spaces from producing an empty first word; for "  x y z "
        // the parts are x, y, z and x is returned.
        String[] parts = fullName.trim().split("\\s+");
        return parts[0];
    }

    /** The last word of a full name of two words or more, otherwise "". */
    public static String getLastName(String fullName) {
        String[] parts = fullName.trim().split("\\s+");
        // For "x y z" this returns z; middle words are dropped by both name helpers, and a
        // one-word name gives "".
        return parts.length > 1 ? parts[parts.length - 1] : "";
    }

    public static String getDeviceId(Context context) {
        // Reads the platform ANDROID_ID setting through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isConnectingToInternet(Context context) {
        // Uses the older NetworkInfo API of ConnectivityManager.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, so the null test must
        // come before isConnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean checkInternetConnection(Context context) {
        // Same answer as isConnectingToInternet under a second name.
        return isConnectingToInternet(context);
    }

    // views

    public static void setLightNotoSansFont(Context context, TextView textView) {
        // After the first load the context is only needed for the text view, not for the font.
        if (lightNotoSans == null) {
            lightNotoSans = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Light.ttf");
        }
        textView.setTypeface(lightNotoSans);
    }

    public static void setViewColor(Context context, View view, int colorRes) {
        // colorRes is a color resource id resolved with ContextCompat; ViewCompat applies the tint
        // as a background tint list on older API levels too.
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)));
    }

    /** The column type string stored for a position of the enterprise type spinner. */
    public static String getIndexOfSelectedColumnTypeEnterprise(int position) {
        // position must be between 0 and 15, the indexes of COLUMN_TYPES_ENTERPRISE; any other
        // value throws ArrayIndexOutOfBoundsException.
        return COLUMN_TYPES_ENTERPRISE[position];
    }

    /** The enterprise type spinner position of a stored column type; 0 (Text) when unknown. */
    public static int getIndexOfSelectedColumnTypeEnterprise(String columnType) {
        // Case-insensitive scan that returns the first hit, so "e-mail" gives 6 and "e-mail
        // (required)" gives 7.
        for (int i = 0; i < COLUMN_TYPES_ENTERPRISE.length; i++) {
            if (COLUMN_TYPES_ENTERPRISE[i].equalsIgnoreCase(columnType)) {
                return i;
            }
        }
        // Unknown or null types fall back to the Text position, since equalsIgnoreCase(null) is
        // false.
        return 0;
    }

    // files

    /**
     * The export folder on external storage, created if missing. Pro+ picture folders sit in it
     * as Inventory_<sheetId>/.
     */
    public static String getFileLocation(Context context) {
        // Every call rebuilds the same path, so callers can store names relative to it and resolve
        // them later.
        File folder = new File(Constants.commonPathForFileExport, EXPORT_FOLDER);
        if (!folder.exists()) {
            // mkdirs also creates any missing parent folders.
            folder.mkdirs();
        }
        // The path is returned whether or not the folder could be made.
        return folder.getAbsolutePath();
    }

    /**
     * Deletes the sheet's folder Inventory_<sheetId> with its files. Its files go first, since
     * File.delete removes a directory only when it is empty.
     */
    public static void deleteSheetFolder(Context context, String sheetId) {
        // Same folder name that saveImageToSheetFolder writes pictures into.
        File folder = new File(getFileLocation(context), "Inventory_" + sheetId);
        // listFiles gives null for a missing folder, so deleting a sheet without pictures simply
        // does nothing.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File sheetFile : files) {
                // Only direct children are removed; a non-empty child directory would stay, and so
                // would the sheet folder itself.
                sheetFile.delete();
            }
        }
        folder.delete();
    }

    /**
     * Copies a picture into the sheet's folder and returns the copy's path ("" if it fails).
     */
    public static String saveImageToSheetFolder(Context context, String sheetId, String columnName, String previousValue, String sourcePath) {
        // Same per-sheet folder that deleteSheetFolder removes.
        File folder = new File(getFileLocation(context), "Inventory_" + sheetId);
        // No-op when the folder already exists.
        folder.mkdirs();
        // The extension keeps its dot and comes from the last dot, so "/x/photo.jpg" gives ".jpg".
        String extension = sourcePath.substring(sourcePath.lastIndexOf('.'));
        // Spaces become underscores and the millisecond clock is appended, e.g. column "Item
        // Photo" at 123456 gives "Item_Photo_123456.jpg", so repeated pictures of one column get
        // different names.
        File target = new File(folder, columnName.replace(" ", "_") + "_" + System.currentTimeMillis() + extension);
        try {
            // copy closes both streams when it finishes without error.
            copy(new FileInputStream(sourcePath), target);
            return target.getAbsolutePath();
        } catch (IOException e) {
            // Callers receive "" rather than an exception when reading or writing fails.
            return "";
        }
    }

    /**
     * A readable file path for a picked Uri. Content that has no file behind it is copied into the
     * cache first. Null if it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        // A file uri already carries a usable path, so no copy is made.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Every other uri is copied to a new cache file named with the current milliseconds, so
        // each call leaves its own copy behind.
        File target = new File(context.getCacheDir(), "import_" + System.currentTimeMillis());
        try {
            copy(context.getContentResolver().openInputStream(uri), target);
            return target.getAbsolutePath();
        } catch (IOException e) {
            // A failed open or copy reports null to the caller.
            return null;
        }
    }

    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        // Only content uris can be asked for their type through the resolver.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            mimeType = context.getContentResolver().getType(uri);
        }
        // With no resolver answer the empty type passed to mimeTypeOfName forces a lookup by
        // extension.
        return mimeType != null ? mimeType : mimeTypeOfName(uri.getPath(), "");
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        // Copies in 8 KB chunks so large pictures or imports are never held in memory at once.
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at end of stream, which ends the loop.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        out.close();
        in.close();
    }

    /** The given mime type, or one from the file extension when it is empty. */
    private static String mimeTypeOfName(String fileName, String mimeType) {
        // A non-empty type from the caller always wins over the extension.
        if (mimeType != null && !mimeType.isEmpty()) {
            return mimeType;
        }
        // Lowercasing lets "SHEET.CSV" match the same branches as "sheet.csv".
        String name = fileName.toLowerCase(Locale.US);
        // The three export types use the app's own constants before MimeTypeMap is consulted.
        if (name.endsWith(".csv")) {
            return Constants.FILE_TYPE_CSV;
        } else if (name.endsWith(".xml")) {
            return Constants.FILE_TYPE_XML;
        } else if (name.endsWith(".xlsx")) {
            return Constants.FILE_TYPE_XLSX;
        }
        // Other extensions go through MimeTypeMap, e.g. "scan.png" gives image/png; an unknown
        // extension gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
    }

    /** Export results are absolute paths (Standard) or names inside getFileLocation (Pro+, enterprise). */
    private static File exportedFile(Context context, String path) {
        // Absolute paths are used as they are, while a bare name like "Stock.csv" resolves to the
        // export folder.
        File file = new File(path);
        return file.isAbsolute() ? file : new File(getFileLocation(context), path);
    }

    private static Uri uriForFile(Context context, File file) {
        // The authority is the package name plus ".fileprovider"; FileProvider accepts only files
        // under the paths configured for that authority.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    // export

    /** Writes a Standard sheet as CSV; returns the file's absolute path, or null on failure. */
    public static String exportCSVFile(Context context, String sheetName, String sheetId, boolean isSheetTitleRequired) {
        // Standard sheets read the Sheet_ tables, and absolutePath turns the returned name into a
        // full path.
        return absolutePath(context, exportSheet(context, sheetName, sheetId, false, Constants.FILE_CSV));
    }

    public static String exportXLSXFile(Context context, String sheetName, String sheetId, boolean isSheetTitleRequired) {
        // Standard sheet as XLSX; same path or null as the CSV form.
        return absolutePath(context, exportSheet(context, sheetName, sheetId, false, Constants.FILE_XLSX));
    }

    public static String exportXMLFile(Context context, String sheetName, String sheetId, boolean isSheetTitleRequired) {
        // Standard sheet as XML; same path or null as the CSV form.
        return absolutePath(context, exportSheet(context, sheetName, sheetId, false, Constants.FILE_XML));
    }

    /** Writes a Pro+ sheet as CSV; returns the file name inside getFileLocation, or null on failure. */
    public static String exportInventoryCSVFile(Context context, String sheetName, String sheetId, boolean isSheetTitleRequired) {
        // The bare name is returned here; exportedFile resolves it under getFileLocation when the
        // file is shared.
        return exportSheet(context, sheetName, sheetId, true, Constants.FILE_CSV);
    }

    public static String exportInventoryXLSXFile(Context context, String sheetName, String sheetId, boolean isSheetTitleRequired) {
        // Pro+ sheet as XLSX; bare file name or null.
        return exportSheet(context, sheetName, sheetId, true, Constants.FILE_XLSX);
    }

    public static String exportInventoryXMLFile(Context context, String sheetName, String sheetId, boolean isSheetTitleRequired) {
        // Pro+ sheet as XML; bare file name or null.
        return exportSheet(context, sheetName, sheetId, true, Constants.FILE_XML);
    }

    private static String absolutePath(Context context, String fileName) {
        // A failed export (null) stays null instead of becoming a folder path.
        return fileName == null ? null : new File(getFileLocation(context), fileName).getAbsolutePath();
    }

    /**
     * Reads a local sheet's columns and rows and writes them with the enterprise file writers of
     * CommonFirebaseMethods into getFileLocation()/<sheet name without spaces>.<type>. Header =
     * column names; each row's cells are matched to the columns through the field_<columnId>
     * table columns. The writers take an Activity, which every caller passes as the context.
     */
    private static String exportSheet(Context context, String sheetName, String sheetId, boolean inventory, String type) {
        // columns and columnIds are filled in step, so index i of both describes the same sheet
        // column.
        ArrayList<EnterpriseSheetColumns> columns = new ArrayList<>();
        ArrayList<String> columnIds = new ArrayList<>();
        ArrayList<String> tableFields;
        ArrayList<ArrayList<String>> records;
        if (inventory) {
            for (InventorySheetColumn column : table_inventory_sheets_columns.fetchAllSheetColumnsOfSheet(context, sheetId)) {
                columns.add(new EnterpriseSheetColumns().setColumn_name(column.getColumn_name()));
                columnIds.add(column.getId());
            }
            // The names of the Inventory_<sheetId> table's columns, used below to find each sheet
            // column's cell in a record.
            tableFields = dynamic_inventory_tables.getTableColumns(context, "Inventory_" + sheetId);
            records = dynamic_inventory_tables.getAllRecordsOfSheet(sheetId, context);
        } else {
            for (SheetColumns column : table_sheet_columns.fetchAllSheetColumnsOfSheet(context, sheetId)) {
                columns.add(new EnterpriseSheetColumns().setColumn_name(column.getColumn_name()));
                columnIds.add(column.getId());
            }
            // The names of the Sheet_<sheetId> table's columns, used the same way as in the Pro+
            // branch.
            tableFields = dynamic_tables.getTableColumns(context, "Sheet_" + sheetId);
            records = dynamic_tables.getAllRecordsOfSheet(sheetId, context);
        }

        // Each record is taken to list its values in the order of tableFields.
        ArrayList<String[]> rows = new ArrayList<>();
        for (ArrayList<String> record : records) {
            String[] row = new String[columnIds.size()];
            for (int i = 0; i < row.length; i++) {
                // Example: with tableFields [id, field_7, field_3] and column ids [3, 7], the row
                // becomes record[2] then record[1], which reorders cells to the sheet's column
                // order.
                int index = tableFields.indexOf("field_" + columnIds.get(i));
                // A column with no field_ column in the table gets an empty cell instead of
                // failing.
                row[i] = index < 0 ? "" : record.get(index);
            }
            rows.add(row);
        }

        // Spaces are removed from the sheet name and the lowercased type becomes the extension, so
        // "Stock Count" gives "StockCount." plus the type.
        String fileName = sheetName.replace(" ", "") + "." + type.toLowerCase(Locale.US);
        // A context that is not an Activity throws ClassCastException here.
        Activity activity = (Activity) context;
        boolean created;
        // Any type other than XLSX or CSV is written as XML.
        if (type.equals(Constants.FILE_XLSX)) {
            created = CommonFirebaseMethods.exportDataToXLSX(activity, columns, rows, fileName);
        } else if (type.equals(Constants.FILE_CSV)) {
            created = CommonFirebaseMethods.exportDataToCSV(activity, columns, rows, fileName);
        } else {
            created = CommonFirebaseMethods.exportDataToXML(activity, columns, rows, fileName);
        }
        // The caller learns of a writer failure only through this null.
        return created ? fileName : null;
    }

    // share

    /**
     * Posts a notification for an exported file; tapping it opens the file. An empty mime type is
     * taken from the file extension.
     */
    public static void showNotification(Context context, Activity activity, String path, String mimeType) {
        // Accepts both a full path and a bare name inside the export folder.
        File file = exportedFile(context, path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider content uri with a type chosen by mimeTypeOfName, so a viewer can open the
        // file without file-path access.
        intent.setDataAndType(uriForFile(context, file), mimeTypeOfName(file.getName(), mimeType));
        // Without this grant the app that opens the notification could not read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Intents for different files differ in their data, so each file gets its own
        // PendingIntent; exporting the same file again updates the existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; creating one whose id already exists only refreshes
        // its name, so repeating this on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.notification_channel_exports), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.title_file_exported))
                .setContentText(file.getName())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The id comes from the file name's hash, so a re-export of the same name replaces its
        // earlier notification instead of adding another.
        manager.notify(file.getName().hashCode(), builder.build());
    }

    /**
     * Opens an e-mail chooser with the exported file attached. The subject is
     * Constants.subjectEmailCSV followed by the file's name without extension.
     */
    public static void sendFileInEmail(Context context, Activity activity, String path, String sheetId, String mimeType) {
        // Path or bare name is resolved the same way as in showNotification.
        File file = exportedFile(context, path);
        String name = file.getName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeTypeOfName(name, mimeType));
        // The subject drops the extension, e.g. "StockCount.csv" adds "StockCount" after
        // Constants.subjectEmailCSV.
        intent.putExtra(Intent.EXTRA_SUBJECT, Constants.subjectEmailCSV + name.substring(0, name.lastIndexOf('.')));
        intent.putExtra(Intent.EXTRA_STREAM, uriForFile(context, file));
        // Lets the chosen mail app read the attached content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, context.getString(R.string.title_send_email)));
    }

    /**
     * sendFileInEmail for the enterprise export, which calls it from a worker thread.
     */
    public static void sendFileInEmailEnterprise(final Context context, final Activity activity, final String fileName, final String sheetId, final String mimeType) {
        // runOnUiThread runs the Runnable at once when already on the main thread, otherwise posts
        // it to the main thread's queue.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendFileInEmail(context, activity, fileName, sheetId, mimeType);
            }
        });
    }

    // file type choosers

    private static MaterialDialog.Builder fileTypeDialog(Activity activity, int titleRes) {
        // Item order is CSV, XML, XLSX; each callback below receives the item text and uses it as
        // the file type.
        return new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(titleRes)
                .items(Constants.FILE_CSV, Constants.FILE_XML, Constants.FILE_XLSX);
    }

    /**
     * Asks for CSV, XML or XLSX and hands the choice to emailClick (mode EMAIL) or exportClick.
     */
    public static void showFileTypeEmailDialog(Activity activity, final String sheetName, final String sheetId, String tier,
                                               final String mode, final EmailClickListener listener) {
        // Mode is compared case-insensitively; any mode other than Constants.EMAIL goes to
        // exportClick.
        final boolean email = mode.equalsIgnoreCase(Constants.EMAIL);
        fileTypeDialog(activity, email ? R.string.title_email_sheet_as : R.string.title_export_sheet_as)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        if (email) {
                            listener.emailClick(text.toString(), sheetName, sheetId);
                        } else {
                            listener.exportClick(text.toString(), sheetName, sheetId);
                        }
                    }
                })
                .show();
    }

    /** Dropbox upload of a Pro+ sheet in the chosen file type. */
    public static void showFileTypeSelection(final Activity activity, final String sheetName, final String sheetId) {
        fileTypeDialog(activity, R.string.title_upload_sheet_as)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The task receives sheet name, sheet id, chosen type and destination in
                        // that order.
                        new ExportProDropboxSheet(activity).execute(sheetName, sheetId, text.toString(), Constants.DROPBOX);
                    }
                })
                .show();
    }

    /** Dropbox upload of an enterprise sheet in the chosen file type. */
    public static void showFileTypeDropboxEnterprise(final Activity activity, final String sheetName, final String sheetId) {
        fileTypeDialog(activity, R.string.title_upload_sheet_as)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        String type = text.toString();
                        // Columns and values are read from sheet_columns and sheet_values under
                        // this enterprise's Firebase id and the sheet id; the file name is built
                        // as in exportSheet.
                        CommonFirebaseMethods.createDataToExportFile(sheetId, enterpriseSheetReference(activity, "sheet_columns", sheetId),
                                enterpriseSheetReference(activity, "sheet_values", sheetId), activity,
                                sheetName.replace(" ", "") + "." + type.toLowerCase(Locale.US), type, Constants.DROPBOX, null);
                    }
                })
                .show();
    }

    /** Google Drive upload of an enterprise sheet in the chosen file type. */
    public static void showFileTypeGoogleDriveEnterprise(final Activity activity, final String sheetName, final String sheetId,
                                                         final DriveServiceHelper driveServiceHelper) {
        fileTypeDialog(activity, R.string.title_upload_sheet_as)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        String type = text.toString();
                        // Same Firebase sources and file name as the Dropbox variant, plus the
                        // Drive helper and the original sheet name.
                        CommonFirebaseMethods.createDataToExportFileNew(sheetId, enterpriseSheetReference(activity, "sheet_columns", sheetId),
                                enterpriseSheetReference(activity, "sheet_values", sheetId), activity,
                                sheetName.replace(" ", "") + "." + type.toLowerCase(Locale.US), type, Constants.DRIVE,
                                driveServiceHelper, sheetName);
                    }
                })
                .show();
    }

    /** Google Drive upload of a Pro+ sheet in the chosen file type. */
    public static void showFileTypeGoogleDrivePro(final Activity activity, final String sheetName, final String sheetId,
                                                  final DriveServiceHelper driveServiceHelper) {
        fileTypeDialog(activity, R.string.title_upload_sheet_as)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Drive counterpart of showFileTypeSelection, with the Drive helper given
                        // to the task.
                        new ExportProDriveSheet(activity, driveServiceHelper).execute(sheetName, sheetId, text.toString(), Constants.DRIVE);
                    }
                })
                .show();
    }

    private static DatabaseReference enterpriseSheetReference(Context context, String node, String sheetId) {
        // Builds node/<enterprise Firebase id>/<sheetId>, the layout both enterprise upload
        // dialogs read from.
        return FirebaseDatabase.getInstance().getReference(node)
                .child(LocalSharedPrefs.getEnterpriseFirebaseId(context)).child(sheetId);
    }

    // dialogs

    public static void showMessage(Activity activity, String message, String title) {
        // Information only: a single OK button with no callback.
        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(title)
                .content(message)
                .positiveText(R.string.okay)
                .show();
    }

    public static void showPermissionAlert(Activity activity, String title, String message, int iconRes,
                                           final PermissionListener listener) {
        // Not cancelable, so the dialog ends only through a button and the listener hears
        // onYesClicked or onNoClicked.
        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .iconRes(iconRes)
                .title(title)
                .content(message)
                .cancelable(false)
                .positiveText(R.string.okay)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        listener.onYesClicked();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        listener.onNoClicked();
                    }
                })
                .show();
    }

    /** Offers Pro+ in the store. */
    public static void showPurchasePrompt(Activity activity) {
        // Same store dialog as showTrialQuotaReached, with the Pro+ upgrade title and message.
        showStoreDialog(activity, activity.getString(R.string.title_upgrade_pro_plus), activity.getString(R.string.msg_upgrade_pro_plus));
    }

    /** The free sheet limit is reached; offers Pro+ in the store. */
    public static void showTrialQuotaReached(Activity activity, String message) {
        // The caller supplies the message, so it can state the limit that was reached.
        showStoreDialog(activity, activity.getString(R.string.title_trial_quota_reached), message);
    }

    private static void showStoreDialog(final Activity activity, String title, String message) {
        // The "later" button has no callback and only closes the dialog.
        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(title)
                .content(message)
                .positiveText(R.string.text_upgrade_now)
                .negativeText(R.string.text_upgrade_later)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(activity, StoreActivity.class);
                        // The extra tells StoreActivity which purchase to offer.
                        intent.putExtra("purchase_intent", "pro_plus_purchase");
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    public static void showEnterpriseFeatures(Activity activity) {
        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(R.string.title_enterprise_features)
                .content(R.string.msg_enterprise_features)
                .positiveText(R.string.okay)
                .show();
    }

    /**
     * New sheet, from a template, or from a file; Pro+ may also import a Google Sheet. tier is
     * "proPlus" or "enterprise" and is passed on as calledFrom.
     */
    public static void showCreateSheetOption(final Activity activity, final String tier) {
        // Any tier other than Constants.ENTERPRISE, compared case-insensitively, gets the Pro+
        // list.
        final boolean enterprise = tier.equalsIgnoreCase(Constants.ENTERPRISE);
        ArrayList<String> options = new ArrayList<>();
        options.add(activity.getString(R.string.create_new_sheet));
        options.add(activity.getString(R.string.title_activity_create_from_templates));
        options.add(activity.getString(R.string.title_import_new_sheet));
        // Enterprise sees three options, so the final else below is reached only from the Pro+
        // list.
        if (!enterprise) {
            options.add(activity.getString(R.string.option_import_google_sheet));
        }
        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(R.string.title_create_sheet)
                .items(options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        Intent intent;
                        if (position == 0) {
                            // The first option opens a different create screen for each tier.
                            intent = new Intent(activity, enterprise ? CreateEnterpriseSheetActivity.class : CreateNewInventorySheetActivity.class);
                        } else if (position == 1) {
                            intent = new Intent(activity, TemplatesActivity.class);
                            // Templates and file import both receive the tier so they know which
                            // kind of sheet to create.
                            intent.putExtra("calledFrom", tier);
                        } else if (position == 2) {
                            intent = new Intent(activity, ImportSheetsActivity.class);
                            intent.putExtra("calledFrom", tier);
                        } else {
                            // Position 3, Google Sheet import, takes no extra.
                            intent = new Intent(activity, ImportGoogleSheetActivity.class);
                        }
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    public static void showPictureInAppPurchase(Activity activity, Context context, InAppSku inAppSku, IInAppBillingService service) {
        // Same dialog as showGoogleSpreadsheetInAppPurchase; the two differ only in the InAppSku
        // passed.
        showInAppPurchase(activity, context, inAppSku, service);
    }

    public static void showGoogleSpreadsheetInAppPurchase(Activity activity, Context context, InAppSku inAppSku, IInAppBillingService service) {
        // Same dialog as showPictureInAppPurchase for a different pack.
        showInAppPurchase(activity, context, inAppSku, service);
    }

    /**
     * The pack's title and price with a Buy button; the purchase result comes back to the
     * activity's onActivityResult with InAppBilling.REQUEST_CODE_PRODUCTS (787).
     */
    private static void showInAppPurchase(final Activity activity, final Context context, final InAppSku inAppSku,
                                          final IInAppBillingService service) {
        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(inAppSku.getTitle())
                .content(inAppSku.getPrice())
                .positiveText(R.string.buy)
                .negativeText(R.string.cancel)
                .neutralText(R.string.restore)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Restore asks the billing service for the user's existing purchases in a
                        // background task.
                        new GetUserSKUPurchaseDetails(activity, context, service).execute();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Any exception while starting the purchase flow is shown as an error
                        // toast instead of reaching the caller.
                        try {
                            InAppBilling.getInstance(context).purchaseSkuProducts(activity, inAppSku.getProductId(), service);
                        } catch (Exception e) {
                            Toasty.error(context, context.getString(R.string.msg_purchase_not_initiated), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .show();
    }

    // navigation

    /** Restarts the activity with the intent it was started with. */
    public static void reloadActivity(Activity activity) {
        // Reusing the original intent keeps its extras for the new instance.
        Intent intent = activity.getIntent();
        activity.finish();
        // Starting from an activity that is finishing still launches a fresh instance, and finish
        // removes the old one from the back stack.
        activity.startActivity(intent);
    }

    /** Restarts the main screen on the Pro+ tab. */
    public static void reloadActivityMainTab(Activity activity) {
        // A new intent drops the current screen's extras; only the tab selection is passed on.
        Intent intent = new Intent(activity, MainTabActivity.class);
        intent.putExtra("tab", "tab2");
        activity.finish();
        activity.startActivity(intent);
    }
}
