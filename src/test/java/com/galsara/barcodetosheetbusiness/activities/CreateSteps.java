package com.galsara.barcodetosheetbusiness.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the template and import tests share: the screen a create option starts, and the sheet-name dialog. */
final class CreateSteps {

    private CreateSteps() {
    }

    /** Opens the screen that was started last, after checking it is that screen with that calledFrom. */
    static <T extends Activity> T started(Class<T> screen, String calledFrom) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(calledFrom, started.getStringExtra("calledFrom"));
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        ProPlusFixture.idle();
        return activity;
    }

    /** Types each name and presses OK: the dialog stays open and the name field shows an error. */
    static void assertRefused(AlertDialog dialog, String... names) {
        EditText name = dialog.findViewById(R.id.editTextSheetName);
        for (String refused : names) {
            name.setText(refused);
            dialog.findViewById(R.id.buttonOkay).performClick();
            assertTrue(refused, dialog.isShowing());
            assertNotNull(refused, name.getError());
        }
    }
}
