/*
 * Application subclass that keeps in-memory state shared between screens and applies the language
 * chosen in preferences. onCreate reads pref_language and maps fr, es and ru to specific locales,
 * with anything else mapped to English. It stores that locale and applies it to the base resources
 * and the JVM default. onConfigurationChanged reapplies the stored locale, so a system
 * configuration change does not bring back the device language. The other fields are plain getters
 * and setters that last only as long as the process.
 */
package com.galsara.barcodetosheetbusiness.classes;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

/*
 * Application class holding shared state and applying the saved language to the app locale.
 */
public class GlobalClass extends Application {

    private boolean isRowEditedOnPreviewActivity = false;
    /**
     * Stays null until a caller sets it, so readers must handle null.
     */
    private ArrayList<RowList> newRowList;
    private String selectedLanguage = "";
    private int firstTimeRun = 0;
    private Locale locale = null;

    public int getFirstTimeRun() {
        return firstTimeRun;
    }

    public void setFirstTimeRun(int firstTimeRun) {
        this.firstTimeRun = firstTimeRun;
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(String selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public boolean isRowEditedOnPreviewActivity() {
        return isRowEditedOnPreviewActivity;
    }

    public void setRowEditedOnPreviewActivity(boolean rowEditedOnPreviewActivity) {
        isRowEditedOnPreviewActivity = rowEditedOnPreviewActivity;
    }

    public ArrayList<RowList> getNewRowList() {
        return newRowList;
    }

    public void setNewRowList(ArrayList<RowList> newRowList) {
        this.newRowList = newRowList;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale stays null when onCreate found the device already using the preferred
        // language, and then the new configuration is passed through unchanged.
        if (locale != null) {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(newConfig,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        Configuration config = getBaseContext().getResources().getConfiguration();

        // Change locale settings in the app.
        String language = pref.getString("pref_language", "en");
        // The default of "en" applies when no preference is saved, and an empty string skips the
        // override. For example, "fr" on an English device applies fr_FR. An already French device
        // changes nothing, and an unlisted code such as "de" falls to English.
        if (!"".equals(language) && !config.locale.getLanguage().equals(language)) {
            if (language.equalsIgnoreCase("fr")) {
                // The second argument is the country code, without the resource folder's r.
                locale = new Locale("fr", "FR");
            } else if (language.equalsIgnoreCase("es")) {
                // Spanish is paired with the US country code, unlike the other two, where country
                // matches language.
                locale = new Locale("es", "US");
            } else if (language.equalsIgnoreCase("ru")) {
                locale = new Locale("ru", "RU");
            } else {
                locale = new Locale("en");
            }
            // Setting the JVM default as well keeps Locale-dependent formatting in line with the
            // resources.
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }
}
