/*
 * Robolectric tests for creating a sheet from a template. The templates screen lists the tree's
 * "template" node. A free template asks for a sheet name and writes local tables when called from
 * Pro+, or nodes in the Firebase tree when called for the enterprise. A paid template goes through
 * billing first. setUp signs in to the licence and seeds two templates, one free and one paid,
 * each with a small PNG in the cache as its picture. card() lays out the list so its rows exist,
 * nameSheet() fills in and confirms the name dialog, and ProPlusFixture.select() reads the local
 * database back as rows of strings.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.PlayStore;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.database.dynamic_inventory_tables;
import com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture;
import com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.idle;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A sheet from a template (TemplatesActivity), read from the tree's "template" node; free and paid templates. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        EnterpriseFixture.signInToLicence();
        // Runs before every test, so each one starts with the same two templates in the tree.
        seedTemplates();
    }

    @Test
    public void freeTemplateFromTheProTabCreatesAProPlusSheet() {
        // The Pro tab's floating button shows the create-options dialog that openTemplates picks
        // from.
        ProPlusFixture.proTab().findViewById(R.id.filterFloatingActionButton).performClick();
        idle();
        // The value names the caller, the same "calledFrom" value the paid-template tests put on
        // their intent by hand.
        TemplatesActivity templates = openTemplates("proPlus");
        assertEquals("Shop stock", ((TextView) card(templates, 0).findViewById(R.id.textViewTemplateName)).getText().toString());
        // The paid marker is hidden for the free template and shown for the paid one. Seed order
        // fixes them at positions 0 and 1.
        assertEquals(View.GONE, card(templates, 0).findViewById(R.id.imageViewPurchasePaid).getVisibility());
        assertEquals("Office assets", ((TextView) card(templates, 1).findViewById(R.id.textViewTemplateName)).getText().toString());
        assertEquals(View.VISIBLE, card(templates, 1).findViewById(R.id.imageViewPurchasePaid).getVisibility());

        card(templates, 0).performClick();
        nameSheet("Shop");

        assertTrue(templates.isFinishing());
        // select returns strings, so the sheet id is read as text and passed as a bound argument
        // in the next query.
        String id = select("SELECT _id FROM table_inventory_sheets WHERE sheet_name = 'Shop'").get(0).get(0);
        List<List<String>> columns = select("SELECT _id, column_name, column_type, is_scannable, is_unique "
                + "FROM table_inventory_sheets_columns WHERE sheet_id = ? ORDER BY _id", id);
        // subList(1, 5) drops the _id. What remains is name, type, is_scannable and is_unique,
        // with both flags stored as 0 for template columns.
        assertEquals(Arrays.asList("Item", "Text", "0", "0"), columns.get(0).subList(1, 5));
        assertEquals(Arrays.asList("Qty", "Number", "0", "0"), columns.get(1).subList(1, 5));
        assertEquals(Arrays.asList("Status", "Dropdown", "0", "0"), columns.get(2).subList(1, 5));
        // The dropdown's first value is stored with isDefault 1 and the other with 0.
        assertEquals(Arrays.asList(Arrays.asList("In stock", "1"), Arrays.asList("Sold", "0")),
                select("SELECT column_value, isDefault FROM table_inventory_sheets_columns_type WHERE column_id = ? ORDER BY _id", columns.get(2).get(0)));
        // The sheet's data table is named Inventory_ plus the sheet id and holds _id followed by
        // one field_<column id> per column. For example, sheet 1 with columns 1, 2 and 3 gives
        // Inventory_1 with _id, field_1, field_2 and field_3.
        assertEquals(Arrays.asList("_id", "field_" + columns.get(0).get(0), "field_" + columns.get(1).get(0), "field_" + columns.get(2).get(0)),
                dynamic_inventory_tables.getTableColumns(app, "Inventory_" + id));
    }

    @Test
    public void freeTemplateForTheEnterpriseWritesTheSheetToTheTree() {
        // Makes an enterprise with a three-user plan and one user, then logs that user in. The
        // returned id is the tree key that the sheets are written under.
        String enterpriseId = EnterpriseFixture.makeEnterprise("ACME-1", "Acme", 3, new String[]{"Ann Admin", "ann@acme.co", "secret1"});
        EnterpriseFixture.logIn("ACME-1", "ann@acme.co", "secret1");
        // Cleared so the next started activity read comes only from the create options.
        shadowOf(app).clearNextStartedActivities();
        // The Enterprise tab's + button makes this call (EnterpriseSheetListFragment.filterFloatingActionButtonClickListener). The tab itself is
        // not opened: loading its list posts the subscription check to the host the code names.
        CommonMethods.showCreateSheetOption(Robolectric.buildActivity(MainTabActivity.class).setup().get(), "enterprise");
        idle();
        TemplatesActivity templates = openTemplates("enterprise");
        card(templates, 0).performClick();
        nameSheet("Shop");

        assertTrue(templates.isFinishing());
        // read returns the node as nested maps and lists. Sheets sit under the enterprise id, one
        // child per sheet.
        Map<String, Object> sheets = (Map<String, Object>) EnterpriseFixture.read("sheets/" + enterpriseId);
        assertEquals(1, sheets.size());
        String sheetId = sheets.keySet().iterator().next();
        Map<String, Object> sheet = (Map<String, Object>) sheets.get(sheetId);
        assertEquals("Shop", sheet.get("sheet_name"));
        // Owner fields come from the logged-in user. The owner id is the email with its dot turned
        // into a comma, since tree keys cannot hold dots.
        assertEquals("Ann Admin", sheet.get("owner_name"));
        assertEquals("ann@acme,co", sheet.get("owner_id"));
        assertEquals(false, sheet.get("is_locked"));
        // Push keys sort in the order they were made.
        List<Map<String, Object>> columns = new ArrayList<>(new TreeMap<>((Map<String, Map<String, Object>>)
                EnterpriseFixture.read("sheet_columns/" + enterpriseId + "/" + sheetId)).values());
        // All three template columns are written, in template order once sorted by key.
        assertEquals(3, columns.size());
        assertEquals(Arrays.asList("Item", "Text"), Arrays.asList(columns.get(0).get("column_name"), columns.get(0).get("column_type")));
        assertEquals(Arrays.asList("Qty", "Number"), Arrays.asList(columns.get(1).get("column_name"), columns.get(1).get("column_type")));
        assertEquals(Arrays.asList("Status", "Dropdown"), Arrays.asList(columns.get(2).get("column_name"), columns.get(2).get("column_type")));
        // column_values is a list in the tree, and its first entry is the default, matching the
        // local isDefault rule.
        List<Map<String, Object>> values = (List<Map<String, Object>>) columns.get(2).get("column_values");
        assertEquals(Arrays.asList("In stock", true, "Sold", false), Arrays.asList(values.get(0).get("column_name"), values.get(0).get("is_default"),
                values.get(1).get("column_name"), values.get(1).get("is_default")));
    }

    @Test
    public void paidTemplateGoesToBillingAndIsNotBoughtWhileUnpaid() {
        // Opened directly with the caller extra, skipping the create options.
        TemplatesActivity templates = Robolectric.buildActivity(TemplatesActivity.class,
                new Intent(app, TemplatesActivity.class).putExtra("calledFrom", "proPlus")).setup().get();
        idle();
        // The dialog showing before the click. If the unpaid purchase had opened the name dialog,
        // the latest dialog would differ.
        Object before = ShadowDialog.getLatestDialog();
        card(templates, 1).performClick();
        // Tapping a paid template starts billing with request code 787, the same code the store's
        // buy buttons use.
        assertEquals(787, shadowOf(templates).getLastIntentSenderRequest().requestCode);
        assertEquals(Activity.RESULT_CANCELED, PlayStore.runPurchaseStep(templates));

        assertEquals(before, ShadowDialog.getLatestDialog());
        // The purchase flag is kept per product id, here the template's real sku.
        assertFalse(LocalSharedPrefs.getIsTemplatePurchased(app, "template_office_assets"));
        assertEquals(View.VISIBLE, card(templates, 1).findViewById(R.id.imageViewPurchasePaid).getVisibility());
        // No sheet exists because the name dialog never appeared.
        assertTrue(select("SELECT _id FROM table_inventory_sheets").isEmpty());
    }

    @Test
    public void boughtTemplateAsksForANameAndRefusesEmptyAndTakenNames() {
        // Every billing step from here on succeeds.
        PlayStore.pay();
        TemplatesActivity templates = Robolectric.buildActivity(TemplatesActivity.class,
                new Intent(app, TemplatesActivity.class).putExtra("calledFrom", "proPlus")).setup().get();
        idle();
        // The original price is the _fake sku's price and the discounted price is the real sku's,
        // as the price labels show.
        assertEquals("price of template_office_assets_fake", ((TextView) card(templates, 1).findViewById(R.id.textViewPriceOriginal)).getText().toString());
        assertEquals("price of template_office_assets", ((TextView) card(templates, 1).findViewById(R.id.textViewDiscountedPrice)).getText().toString());
        card(templates, 1).performClick();
        assertEquals(Activity.RESULT_OK, PlayStore.runPurchaseStep(templates));
        // Idled so the stored flag and the redrawn row are in place before they are checked.
        idle();
        assertTrue(LocalSharedPrefs.getIsTemplatePurchased(app, "template_office_assets"));
        assertEquals(View.GONE, card(templates, 1).findViewById(R.id.imageViewPurchasePaid).getVisibility());

        // A sheet named Shop is made first, so the bought template can then be tried with that
        // name taken.
        card(templates, 0).performClick();
        nameSheet("Shop");
        card(templates, 1).performClick();
        // Each of the three names given must be refused in turn (a blank one, the taken Shop, and
        // Office/2) before the valid name is typed.
        CreateSteps.assertRefused((AlertDialog) ShadowDialog.getLatestDialog(), " ", "Shop", "Office/2");
        nameSheet("Office");
        // Both sheets exist in creation order, and the refused names left no rows behind.
        assertEquals(Arrays.asList(Arrays.asList("Shop"), Arrays.asList("Office")), select("SELECT sheet_name FROM table_inventory_sheets ORDER BY _id"));
        // The Office sheet's columns come from the bought template, including the Radio buttons
        // type.
        assertEquals(Arrays.asList(Arrays.asList("Tag", "Text"), Arrays.asList("Room", "Radio buttons")),
                select("SELECT column_name, column_type FROM table_inventory_sheets_columns WHERE sheet_id = "
                        + "(SELECT _id FROM table_inventory_sheets WHERE sheet_name = 'Office') ORDER BY _id"));
    }

    @Test
    public void aStoppedScreenFollowsTheTemplatesAgainOnlyOnceStarted() {
        // setup() brings the screen to resumed, and after idling its list is filled from the tree.
        ActivityController<TemplatesActivity> controller = Robolectric.buildActivity(TemplatesActivity.class,
                new Intent(app, TemplatesActivity.class).putExtra("calledFrom", "proPlus")).setup();
        idle();
        RecyclerView list = controller.get().findViewById(R.id.recyclerViewTemplates);
        // Kept to show that the adapter is not replaced while the screen is stopped.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        controller.pause().stop();
        // The seed list is stored under index keys 0 and 1, so removing child "1" drops the paid
        // template.
        FirebaseDatabase.getInstance().getReference("template").child("1").removeValue();
        idle();
        // Same adapter instance after the removal: the stopped screen did not react to the change.
        assertSame(shown, list.getAdapter());

        controller.restart().resume();
        idle();
        // After restart and resume the screen shows the one remaining template.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Picks "create from a template" in the create options and opens the screen it starts. */
    private TemplatesActivity openTemplates(String calledFrom) {
        MaterialDialog options = ProPlusFixture.latestDialog();
        // Position 1 in the options list is the template choice. CreateSteps then checks and
        // builds the screen it started.
        options.getRecyclerView().getChildAt(1).performClick();
        return CreateSteps.started(TemplatesActivity.class, calledFrom);
    }

    private static View card(Activity templates, int position) {
        RecyclerView list = templates.findViewById(R.id.recyclerViewTemplates);
        // The list has no real window, so it is measured and laid out at a fixed 1080 by 4000
        // pixels. Without this the layout manager holds no child views and findViewByPosition has
        // nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Returns the clickable template layout inside the row, not the row itself.
        return list.getLayoutManager().findViewByPosition(position).findViewById(R.id.linearLayoutTemplates);
    }

    /** Types the name into the template's name dialog and confirms it. */
    private static void nameSheet(String name) {
        // The latest dialog must be the name dialog, an AlertDialog, or the cast fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextSheetName)).setText(name);
        dialog.findViewById(R.id.buttonOkay).performClick();
        // The dialog closing means the name was accepted.
        assertFalse(dialog.isShowing());
    }

    /** Two templates, one free and one paid, written to the "template" node as the server's owner keeps them. */
    private void seedTemplates() throws IOException {
        File picture = new File(app.getCacheDir(), "template.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A real 4 by 4 PNG file, so the template image points at something loadable.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String image = Uri.fromFile(picture).toString();
        // setValue with a list writes children 0 and 1, which places the free template at position
        // 0 and the paid one at position 1.
        FirebaseDatabase.getInstance().getReference("template").setValue(Arrays.asList(
                template("Shop stock", false, "", image, column("Item", "Text"), column("Qty", "Number"),
                        column("Status", "Dropdown", "In stock", "Sold")),
                template("Office assets", true, "template_office_assets", image, column("Tag", "Text"),
                        column("Room", "Radio buttons", "Office", "Store"))));
        // Idled so the write has landed before any test opens the templates screen.
        idle();
    }

    /**
     * Builds one template node in the shape the templates screen reads. price and discount_price
     * stay empty, and the shown prices come from the billing helper.
     */
    private static Map<String, Object> template(String name, boolean paid, String sku, String image, Map<?, ?>... columns) {
        Map<String, Object> template = new HashMap<>();
        template.put("name", name);
        template.put("price", "");
        template.put("discount_price", "");
        template.put("is_paid", paid);
        template.put("real_google_play_purchase_sku", sku);
        // A free template has an empty sku, so both sku fields are empty. A paid one gets its sku
        // and the same sku with _fake appended, for example template_office_assets_fake.
        template.put("fake_google_play_purchase_sku", sku.isEmpty() ? "" : sku + "_fake");
        template.put("images", Arrays.asList(map("src", image)));
        // Columns are kept in the order given, which fixes the column order of the created sheet.
        template.put("template_column", Arrays.asList(columns));
        return template;
    }

    /**
     * The type goes under column_types, and each option value becomes a map with a single "value"
     * entry.
     */
    private static Map<String, Object> column(String name, String type, String... values) {
        Map<String, Object> column = map("column_name", name);
        column.put("column_types", type);
        List<Object> list = new ArrayList<>();
        for (String value : values) {
            list.add(map("value", value));
        }
        column.put("column_values", list);
        return column;
    }

    /**
     * Returns a mutable one-entry map, so callers such as column() can add more keys.
     */
    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
