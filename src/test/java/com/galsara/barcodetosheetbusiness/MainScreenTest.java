/*
 * Robolectric tests of the main tab screen, opened through the shared MainScreen helpers. One test
 * puts one sheet in each of the three stores and checks that each tab lists only its own sheet.
 * The Standard sheet comes from StandardSheetFixture, the Pro+ sheet from ProPlusFixture, and the
 * enterprise sheet is written straight into the Firebase "sheets" node under the enterprise's id.
 * The other test runs a table of "tab" extra values and checks which tab position each one opens.
 * setUp runs before every test: it signs in to the licence and grants storage permission before
 * any screen is built.
 */
package com.galsara.barcodetosheetbusiness;

import android.Manifest;
import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheets;
import com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.galsara.barcodetosheetbusiness.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen the launcher opens, its three tabs and the "tab" extra that opens one of them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The application whose shadow receives the permission grant.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        EnterpriseFixture.signInToLicence();
        // Granted before anything is launched, so every screen in these tests starts with storage
        // access already in place.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void launcherOpensTheTabsAndEachListsItsSheets() {
        // Called with no arguments, the fixture makes its default sheet, which the Standard tab is
        // expected to list as "Stock".
        StandardSheetFixture.makeSheet();
        ProPlusFixture.createSheet("Stock Room", "", new String[][]{{"Item", "Text", "0", "0"}});
        String enterpriseId = EnterpriseFixture.makeEnterprise("ACME1", "Acme", 3, new String[]{"Ann Admin", "ann@acme.example", "secret"});
        // Enterprise sheets live at sheets/<enterpriseId>/<pushKey>, so the sheet sits under the
        // enterprise that was just created.
        DatabaseReference sheets = FirebaseDatabase.getInstance().getReference("sheets").child(enterpriseId);
        // The push key is used both as the node name and as the record's own id, so the two match.
        String sheetId = sheets.push().getKey();
        sheets.child(sheetId).setValue(new EnterpriseSheets().setId(sheetId).setSheet_name("Shared Stock").setEnterprise_name("Acme")
                .setOwner_name("Ann Admin").setOwner_id("ann@acme,example").setLocked_by_id("").setLocked_by_user("")
                .setModified_date(CommonMethods.getCurrentDateTime()).toMap());
        // Logging in comes after the data exists and before the launch, so the enterprise tab can
        // list the sheet when it loads.
        EnterpriseFixture.logIn("ACME1", "ann@acme.example", "secret");

        MainTabActivity main = launch();

        // Each tab is checked against exactly one name, so a sheet that appears in the wrong tab
        // fails the test.
        assertEquals(Arrays.asList("Stock Room"), sheetNames(tab(main, PRO_PLUS).getView()));
        assertEquals(Arrays.asList("Stock"), sheetNames(tab(main, STANDARD).getView()));
        assertEquals(Arrays.asList("Shared Stock"), sheetNames(tab(main, ENTERPRISE).getView()));
    }

    @Test
    public void tabExtraOpensItsTab() {
        // Each case pairs an extra value with its expected position: tab1 gives 1, tab2 gives 0,
        // tab3 gives 2, and null is expected to give 0, the same as tab2.
        String[][] cases = {{"tab1", "1"}, {"tab2", "0"}, {"tab3", "2"}, {null, "0"}};
        for (String[] c : cases) {
            MainTabActivity main = open(c[0]);
            int position = Integer.parseInt(c[1]);
            // c[0] is the failure message, so a failing case names its extra. The ViewPager and
            // the TabLayout are both checked, so the two must agree on the position.
            assertEquals(c[0], position, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
            assertEquals(c[0], position, ((TabLayout) main.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        }
    }
}
