/*
 * Reads and writes the app's login, purchase and enterprise-subscription state as key/value pairs.
 * Four private helpers each reopen the same private preferences file on every call. Each public
 * getter and setter pair names one fixed key, so a value written by a setter is read back only by
 * the getter using that exact key string. Writes use apply(), which updates the in-memory values
 * at once, so a read right after a write in the same process sees the new value. The language
 * getter is the one exception, reading the default preferences instead.
 */
package com.galsara.barcodetosheetbusiness.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored session and purchase flags, all in one SharedPreferences file. Each getter
 * and its setter share one key; the method names keep the spellings the callers use.
 * String getters return "" when nothing is stored.
 */
public class LocalSharedPrefs {

    /**
     * Name of the file that holds every key below. Renaming it would leave all stored values
     * unread, so every getter would fall back to its default.
     */
    private static final String PREFS_NAME = "local_shared_prefs";

    /**
     * Looks the file up by name on each call. Any Context of the app therefore reaches the same
     * data.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns defaultValue when the key has never been written, which is how the first-run flag
     * and all purchase flags get their starting state.
     */
    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        // apply() writes to disk in the background and reports no failure, so a caller cannot
        // learn whether the disk write succeeded.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Missing keys read as "" rather than null, so callers can use isEmpty() or equals() on the
     * result directly.
     */
    private static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // launch and login

    public static boolean getIsAppFirstTimeRun(Context context) {
        // Defaults to true, so a fresh install or cleared data reports a first run until
        // saveIsAppFirstTimeRun(context, false) is stored.
        return getBoolean(context, "is_app_first_time_run", true);
    }

    public static void saveIsAppFirstTimeRun(Context context, boolean value) {
        putBoolean(context, "is_app_first_time_run", value);
    }

    /**
     * Returns 0 before the first saveLaunchCount. The count changes only when a caller writes a
     * new value; this class never increments it.
     */
    public static int getLauchCount(Context context) {
        return prefs(context).getInt("launch_count", 0);
    }

    public static void saveLaunchCount(Context context, int count) {
        prefs(context).edit().putInt("launch_count", count).apply();
    }

    /**
     * The language chosen in Settings, read from the same default-prefs key GlobalClass uses.
     */
    public static String getLanguageAlreadySet(Context context) {
        // Reads the default preferences file, not the private one, so no setter in this class
        // changes it. "" means no language has been chosen in Settings yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_language", "");
    }

    public static boolean getIsUserLoggedIn(Context context) {
        // Uses a separate key from the "is_logged_in" flag read by getIsLoggedIn, so writing one
        // flag leaves the other unchanged.
        return getBoolean(context, "is_user_logged_in", false);
    }

    public static void setIsUserLoggedIn(Context context, boolean value) {
        putBoolean(context, "is_user_logged_in", value);
    }

    public static String getAccountName(Context context) {
        return getString(context, "account_name");
    }

    public static void saveAccountName(Context context, String accountName) {
        putString(context, "account_name", accountName);
    }

    // purchases

    public static boolean getIsPremiumUser(Context context) {
        return getBoolean(context, "is_premium_user", false);
    }

    public static void saveIsPremiumUser(Context context, boolean value) {
        putBoolean(context, "is_premium_user", value);
    }

    public static boolean getIsProPlusUser(Context context) {
        return getBoolean(context, "is_pro_plus_user", false);
    }

    public static void saveIsProPlusUser(Context context, boolean value) {
        putBoolean(context, "is_pro_plus_user", value);
    }

    /**
     * The getter and saver names are spelled differently, but both use
     * "is_google_spreadsheet_purchased", so they read and write one flag.
     */
    public static boolean getIsGoogleSreadsheetPurchased(Context context) {
        return getBoolean(context, "is_google_spreadsheet_purchased", false);
    }

    public static void saveIsGoogleShreadsheetPurchased(Context context, boolean value) {
        putBoolean(context, "is_google_spreadsheet_purchased", value);
    }

    /**
     * Shares the key "is_picture_purchased" with saveIsPicturePurchased, despite the different
     * method names.
     */
    public static boolean getIsPicturePurchase(Context context) {
        return getBoolean(context, "is_picture_purchased", false);
    }

    public static void saveIsPicturePurchased(Context context, boolean value) {
        putBoolean(context, "is_picture_purchased", value);
    }

    /**
     * One flag per template SKU.
     */
    public static boolean getIsTemplatePurchased(Context context, String sku) {
        // The SKU is appended to a fixed prefix, so sku "abc" reads the key
        // "is_template_purchased_abc". A SKU that was never saved reads false.
        return getBoolean(context, "is_template_purchased_" + sku, false);
    }

    public static void setTemplatePurchased(Context context, String sku, boolean value) {
        putBoolean(context, "is_template_purchased_" + sku, value);
    }

    // enterprise session

    /**
     * Used as a Firebase path segment by every caller, enterprise user or not, so it is never
     * empty: "none" stands for no enterprise.
     */
    public static String getEnterpriseFirebaseId(Context context) {
        String id = getString(context, "enterprise_firebase_id");
        // An empty id, whether never saved or saved as "", comes back as "none". Storing the
        // literal "none" therefore reads the same as having no enterprise.
        return id.isEmpty() ? "none" : id;
    }

    public static void setEnterpriseFirebaseId(Context context, String id) {
        putString(context, "enterprise_firebase_id", id);
    }

    public static String getEnterpriseName(Context context) {
        return getString(context, "enterprise_name");
    }

    public static void setEnterpriseName(Context context, String name) {
        putString(context, "enterprise_name", name);
    }

    public static String getEnterpriseUniqueId(Context context) {
        return getString(context, "enterprise_unique_id");
    }

    public static void setEnterpriseUniqueId(Context context, String id) {
        putString(context, "enterprise_unique_id", id);
    }

    public static String getUserEmail(Context context) {
        return getString(context, "user_email");
    }

    public static void setUserEmail(Context context, String email) {
        putString(context, "user_email", email);
    }

    public static String getUserName(Context context) {
        return getString(context, "user_name");
    }

    public static void setUserName(Context context, String name) {
        putString(context, "user_name", name);
    }

    public static String getUserType(Context context) {
        return getString(context, "user_type");
    }

    public static void setUserType(Context context, String type) {
        putString(context, "user_type", type);
    }

    public static String getPassword(Context context) {
        return getString(context, "password");
    }

    public static void setPassword(Context context, String password) {
        putString(context, "password", password);
    }

    public static boolean getIsLoggedIn(Context context) {
        return getBoolean(context, "is_logged_in", false);
    }

    public static void saveIsLoggedIn(Context context, boolean value) {
        putBoolean(context, "is_logged_in", value);
    }

    public static boolean getIsCompatibilityMode(Context context) {
        return getBoolean(context, "is_compatibility_mode", false);
    }

    public static void saveCompatibilityMode(Context context, boolean value) {
        putBoolean(context, "is_compatibility_mode", value);
    }

    // enterprise subscription

    public static boolean getIsSubscribed(Context context) {
        return getBoolean(context, "is_subscribed", false);
    }

    public static void saveIsSubscribed(Context context, boolean value) {
        putBoolean(context, "is_subscribed", value);
    }

    public static boolean getIsMonthly3Users(Context context) {
        // Each plan size has its own key, and setting one does not clear the others, so more than
        // one of these flags can read true at once.
        return getBoolean(context, "monthly_3_users", false);
    }

    public static void setMonthly3Users(Context context, boolean value) {
        putBoolean(context, "monthly_3_users", value);
    }

    public static boolean getIsMonthly5Users(Context context) {
        return getBoolean(context, "monthly_5_users", false);
    }

    public static void setMonthly5Users(Context context, boolean value) {
        putBoolean(context, "monthly_5_users", value);
    }

    public static boolean getIsMonthly10Users(Context context) {
        return getBoolean(context, "monthly_10_users", false);
    }

    public static void setMonthly10Users(Context context, boolean value) {
        putBoolean(context, "monthly_10_users", value);
    }

    public static boolean getIsMonthly15Users(Context context) {
        return getBoolean(context, "monthly_15_users", false);
    }

    public static void setMonthly15Users(Context context, boolean value) {
        putBoolean(context, "monthly_15_users", value);
    }

    public static int getNumberOfUsers(Context context) {
        // Returns 0 until setNumberOfUsers is called. It is stored apart from the monthly plan
        // flags and is not derived from them.
        return prefs(context).getInt("number_of_users", 0);
    }

    public static void setNumberOfUsers(Context context, int numberOfUsers) {
        prefs(context).edit().putInt("number_of_users", numberOfUsers).apply();
    }

    public static String getPurchaseSKU(Context context) {
        return getString(context, "purchase_sku");
    }

    public static void setPurchaseSKU(Context context, String sku) {
        putString(context, "purchase_sku", sku);
    }

    public static String getPurchaseToken(Context context) {
        return getString(context, "purchase_token");
    }

    public static void setPurchaseToken(Context context, String token) {
        putString(context, "purchase_token", token);
    }

    public static String getSubscriptionPlatform(Context context) {
        return getString(context, "subscription_platform");
    }

    public static void setSubscriptionPlatform(Context context, String platform) {
        putString(context, "subscription_platform", platform);
    }
}
