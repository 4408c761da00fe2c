/*
 * Tests of the general settings fragment and of what its choices change elsewhere. Picking a
 * language stores a code under "pref_language", and a main screen launched afterwards shows its
 * tab titles and the Standard tab's total line in that language. The second setting row flips
 * "example_switch", and the entry screen passes that value to the scanner as BEEP_ENABLED. Each
 * main or entry screen is built after the preference is written, so it reads the current value.
 * The settings helpers click rows by index, which makes the tests depend on the fragment's row
 * order.
 */
package com.galsara.barcodetosheetbusiness;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.activities.SettingsActivity;
import com.galsara.barcodetosheetbusiness.activities.SheetEntry2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galsara.barcodetosheetbusiness.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Settings (SettingsActivity), the language the main screen shows after the restart, and the scan beep. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandardSheetFixture.signIn();
    }

    /** Settings as the Enterprise tab's menu opens it. */
    private SettingsActivity settings() {
        // EXTRA_SHOW_FRAGMENT together with EXTRA_NO_HEADERS opens the general fragment on its
        // own, so row 0 is that fragment's first setting.
        Intent intent = new Intent(app, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    /** Taps the setting in the given row of the screen. */
    private static void tapSetting(SettingsActivity settings, int row) {
        // The preference list is android.R.id.list inside the first fragment that was added.
        ListView list = settings.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
        // A fresh row view is taken from the adapter and clicked with that row's position and id,
        // as a tap on a list would do.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        idle();
    }

    private static List<String> tabTitles(MainTabActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    @Test
    public void chosenLanguageShowsOnTheMainScreenAfterTheRestart() {
        SettingsActivity settings = settings();
        // Row 0 is the language setting, which opens a list dialog of languages.
        tapSetting(settings, 0);
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = languages.getListView();
        // Index 1 in the list must be French for the click below to choose it.
        assertEquals("French", choices.getAdapter().getItem(1).toString());
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        idle();
        // The stored value is the code "fr", not the label "French".
        assertEquals("fr", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_language", null));

        MainTabActivity main = launch();
        // Only the third title changes: "Pro+" and "Standard" stay the same in French.
        assertEquals(Arrays.asList("Pro+", "Standard", "Entreprise"), tabTitles(main));
    }

    @Test
    public void eachLanguageGivesTheMainScreenItsStrings() {
        StandardSheetFixture.makeSheet();
        // Each entry holds a language code, the Enterprise tab title expected in that language,
        // and the Standard total line expected for one sheet.
        String[][] shown = {{"es", "Empresa", "Total: 1 hojas"}, {"ru", "Предприятие", "Всего: 1 листов"}, {"en", "Enterprise", "Total: 1 sheets"}};
        for (String[] language : shown) {
            // commit() writes the preference synchronously, so the launch on the next line reads
            // the new language.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_language", language[0]).commit();
            MainTabActivity main = launch();
            // The language code is the failure message, so a failing check names its language.
            assertEquals(language[0], language[1], tabTitles(main).get(ENTERPRISE));
            assertEquals(language[0], language[2],
                    ((TextView) tab(main, STANDARD).getView().findViewById(R.id.textViewTotal)).getText().toString());
        }
    }

    @Test
    public void scanBeepFollowsItsSwitch() {
        String sheetId = StandardSheetFixture.makeSheet();
        SettingsActivity settings = settings();
        // Each pass taps the switch once. The first tap must store false and the second tap true.
        for (boolean beep : new boolean[]{false, true}) {
            tapSetting(settings, 1);
            // The fallback is !beep, so a key that is missing fails. For example, on the first
            // pass the fallback is true and only a stored false passes.
            assertEquals(beep, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("example_switch", !beep));
            // A new entry screen is built on each pass so it reads the switch value that was just
            // stored.
            SheetEntry2Activity entry = Robolectric.buildActivity(SheetEntry2Activity.class,
                    StandardSheetFixture.sheetIntent(SheetEntry2Activity.class, sheetId)).setup().get();
            entry.findViewById(R.id.filterFloatingActionButtonScanItem).performClick();
            assertEquals(beep, shadowOf(entry).getNextStartedActivityForResult().intent.getBooleanExtra("BEEP_ENABLED", !beep));
        }
    }
}
