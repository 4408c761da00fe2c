/*
 * A single test walks the two list screens from before the tabs. After signing in, it stores one
 * Standard sheet and one Pro+ sheet, opens MainActivity, and checks that its list and total show
 * only the Standard sheet and that a row opens SheetEntry2Activity. The inventory button's intent
 * is then used to build InventorySheets, which lists only the Pro+ sheet, and whose row opens
 * InventorySheetEntryActivity. The lists are read with MainScreen's helpers from each activity's
 * content view.
 */
package com.galsara.barcodetosheetbusiness;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galsara.barcodetosheetbusiness.activities.InventorySheetEntryActivity;
import com.galsara.barcodetosheetbusiness.activities.InventorySheets;
import com.galsara.barcodetosheetbusiness.activities.MainActivity;
import com.galsara.barcodetosheetbusiness.activities.SheetEntry2Activity;
import com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.galsara.barcodetosheetbusiness.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The two list screens from before the tabs: MainActivity (Standard) and InventorySheets (Pro+), which it opens. */
@RunWith(RobolectricTestRunner.class)
public class LegacyListsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The content root holds the list, so MainScreen's row helpers can search it by id.
     */
    private static View content(Activity screen) {
        return screen.findViewById(android.R.id.content);
    }

    @Test
    public void standardListOpensTheProPlusListAndBothListTheirSheets() {
        StandardSheetFixture.signIn();
        StandardSheetFixture.makeSheet();
        ProPlusFixture.createSheet("Stock Room", "", new String[][]{{"Item", "Text", "0", "0"}});

        MainActivity standard = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the screen load its list before the rows are measured and read.
        idle();
        assertEquals(Arrays.asList("Stock"), sheetNames(content(standard)));
        // The total counts only the Standard sheet; the Pro+ sheet is not included.
        assertEquals("Total: 1 sheets", ((TextView) standard.findViewById(R.id.textViewTotal)).getText().toString());
        row(content(standard), "Stock").findViewById(R.id.linearLayoutOuter).performClick();
        // nextScreen consumes that started intent, so the next read below sees the inventory
        // button's intent.
        assertEquals(SheetEntry2Activity.class.getName(), nextScreen());

        standard.findViewById(R.id.inventory_button).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InventorySheets.class.getName(), next.getComponent().getClassName());
        // Built from the started intent itself, so the screen gets whatever extras the button
        // added.
        InventorySheets proPlus = Robolectric.buildActivity(InventorySheets.class, next).setup().get();
        idle();
        assertEquals(Arrays.asList("Stock Room"), sheetNames(content(proPlus)));
        row(content(proPlus), "Stock Room").findViewById(R.id.linearLayoutOuter).performClick();
        assertEquals(InventorySheetEntryActivity.class.getName(), nextScreen());
    }
}
