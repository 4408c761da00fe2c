/*
 * Shows one inventory sheet from the local database as a scrolling table and lets the user sync it
 * with Google Sheets or edit and delete single rows. onCreate reads the sheet ids from the intent
 * extras and loads the column list. It then builds a header row and a list whose items are RowList
 * objects, each holding a form id and the cell values. A row tap disables the list and opens a
 * dialog: delete either removes the row locally and animates it out, or hands it to the inherited
 * online delete, while edit opens InventoryEditRowActivity and closes this screen. Offline row
 * ids, matched against one-based row numbers, decide which actions need a connection.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.adapters.TableRowListAdapter;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.GoogleSheetsActivity;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumn;
import com.galsara.barcodetosheetbusiness.classes.PreviewSheetReloadInterface;
import com.galsara.barcodetosheetbusiness.classes.RowList;
import com.galsara.barcodetosheetbusiness.database.dynamic_inventory_tables;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_columns;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_offline_rows;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements PreviewSheetReloadInterface through reloadPreviewSheetActivity, and passes itself as
 * the last argument of the inherited sync and delete calls.
 */
public class InventoryPreviewSheetActivity extends GoogleSheetsActivity implements PreviewSheetReloadInterface {
    /**
     * Application context set in onCreate; toasts, analytics and every table helper call use it,
     * while views, dialogs and intents use the activity itself.
     */
    Context context;
    /**
     * The row-action dialog currently shown; tableRowClick dismisses it before showing a new one.
     */
    MaterialDialog dialog;
    @BindView(R.id.linearLayoutForHeaderRow)
    LinearLayout linearLayoutForHeaderRow;
    @BindView(R.id.listView)
    ListView listView;
    ProgressDialog mProgress;
    /**
     * Columns of the sheet in the order their header cells are drawn; filled in onCreate before
     * the table is built.
     */
    ArrayList<InventorySheetColumn> sheetColumnsArrayList;
    TableRowListAdapter tableRowListAdapter;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Holds the zero-based position of the row picked for deletion. It is set just before the
     * delete checks, which compare deletePosition + 1 against the stored offline row ids.
     */
    int deletePosition;
    /**
     * Name of the last sync or delete request, set just before the matching inherited helper is
     * called and passed to it.
     */
    public String action = "";
    public String sheetName = "";
    public String sheetId = "";
    /**
     * Row position from the intent, as a string; when present the list scrolls to it after the
     * table is built.
     */
    private String position = null;
    /**
     * One RowList per stored record, in the order the database returns them; the list is indexed
     * by list position on taps and removals.
     */
    ArrayList<RowList> newRowList = new ArrayList();
    String google_sheet_id = "";
    private ArrayList<InventorySheetColumn> inventorySheetColumnsArrayList = new ArrayList();
    /**
     * Scratch value holding the form id of the record being parsed; after the build it still holds
     * the last record's id.
     */
    String formIdValue = "";

    protected void onStart() {
        super.onStart();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_preview_sheet);
        this.context = getApplicationContext();
        // Binding must follow setContentView, because the bound views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("sheetName")) {
            this.sheetName = getIntent().getStringExtra("sheetName");
        }
        if (bundle.containsKey("sheetId")) {
            this.sheetId = getIntent().getStringExtra("sheetId");
        }
        if (bundle.containsKey("google_sheet_id")) {
            this.google_sheet_id = getIntent().getStringExtra("google_sheet_id");
        }
        if (bundle.containsKey("position")) {
            this.position = getIntent().getStringExtra("position");
        }
        // The information strip is only shown for sheets linked to a Google Sheet.
        if (this.google_sheet_id != null && !this.google_sheet_id.isEmpty()) {
            findViewById(R.id.linearLayoutInformation).setVisibility(View.VISIBLE);
        }
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setSubtitle(this.sheetName);
        this.mProgress = new ProgressDialog(this);
        this.mProgress.setMessage("Loading ...");
        setTitle(R.string.title_activity_preview_sheet);
        // Without a name or id the screen stays open with no header or rows, since it returns
        // without calling finish.
        if (this.sheetName.isEmpty() || this.sheetId.isEmpty()) {
            Toast.makeText(this.context, R.string.msg_sheet_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Any exception while loading columns or building the table, including a non-numeric
        // position extra, ends with a toast and closes the screen.
        try {
            this.sheetColumnsArrayList = table_inventory_sheets_columns.fetchAllSheetColumnsOfSheet(this.context, this.sheetId);
            createTableLayoutOfDataByCode();
        } catch (Exception e) {
            Toast.makeText(this.context, R.string.text_no_data_available, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    protected void onResume() {
        super.onResume();
        // Screen tracking runs on every resume, not only on first creation.
        CommonFirebaseMethods.trackScreenView(this.context, "Preview a sheet in PRO+ Edition");
        FirebaseAnalytics.getInstance(this.context).setCurrentScreen(this, "Preview a sheet in PRO+ Edition", getClass().getSimpleName());
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview_inventory_sheet, menu);
        MenuItem action_sync_from_google_sheets = menu.findItem(R.id.action_sync_from_google_sheets);
        MenuItem action_sync_to_google_sheets = menu.findItem(R.id.action_sync_to_google_sheets);
        // A sheet without a Google Sheet id is local only, so both sync items are hidden.
        if (this.google_sheet_id.isEmpty()) {
            action_sync_from_google_sheets.setVisible(false);
            action_sync_to_google_sheets.setVisible(false);
        }
        if (!this.google_sheet_id.isEmpty()) {
            // Sync-to is only offered when at least one offline row is recorded for the linked
            // sheet; an empty id list hides it.
            if (table_inventory_sheets_offline_rows.fetchRowIdByGoogleSheetId(this.context, this.google_sheet_id).size() < 1) {
                action_sync_to_google_sheets.setVisible(false);
            }
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sync_from_google_sheets:
                // Each sync first checks connectivity; without it only a toast is shown and
                // nothing is sent.
                if (CommonMethods.isConnectingToInternet(this.context)) {
                    this.action = "SYNC_FROM_GOOGLE_SHEETS";
                    syncFromSheet(this.action, this.google_sheet_id, this.sheetName, this.sheetId, this);
                } else {
                    Toast.makeText(this.context, "Connect Device With Internet", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_sync_to_google_sheets:
                if (CommonMethods.isConnectingToInternet(this.context)) {
                    this.action = "SYNC_TO_GOOGLE_SHEETS";
                    syncToGoogleSheet(this.action, this.google_sheet_id, this.sheetName, this.sheetId, this);
                } else {
                    Toast.makeText(this.context, "Connect Device With Internet", Toast.LENGTH_LONG).show();
                }
                break;
            case android.R.id.home:
                // Up navigation just closes this screen.
                finish();
                break;
        }
        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    private void backButtonClicked() {
    }

    /**
     * Builds the header cells and then the list rows. Every header cell is 250 px wide and matches
     * the parent's height, so the list item layout needs the same width to keep the columns
     * lined up.
     */
    private void createTableLayoutOfDataByCode() {
        // The S.NO cell is added first, before one cell per stored column.
        TextView headerCell = new TextView(this);
        headerCell.setPadding(5, 5, 5, 5);
        headerCell.setTextColor(Color.BLACK);
        headerCell.setText("S.NO");
        // The first setGravity call is overridden by the next one, which centres the
        // text.
        headerCell.setGravity(Gravity.START);
        headerCell.setTypeface(null, Typeface.BOLD);
        headerCell.setGravity(Gravity.CENTER);
        headerCell.setLayoutParams(new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.MATCH_PARENT));
        this.linearLayoutForHeaderRow.addView(headerCell);
        // One bold, centred header cell per column, in the order fetchAllSheetColumnsOfSheet
        // returned them.
        Iterator<InventorySheetColumn> it = this.sheetColumnsArrayList.iterator();
        while (it.hasNext()) {
            InventorySheetColumn column = it.next();
            headerCell = new TextView(this);
            headerCell.setPadding(5, 5, 5, 5);
            headerCell.setTextColor(Color.BLACK);
            headerCell.setText(column.getColumn_name());
            headerCell.setGravity(Gravity.START);
            headerCell.setGravity(Gravity.CENTER);
            headerCell.setTypeface(null, Typeface.BOLD);
            headerCell.setLayoutParams(new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.MATCH_PARENT));
            this.linearLayoutForHeaderRow.addView(headerCell);
        }
        ArrayList<ArrayList<String>> allRecordsOfSheet = dynamic_inventory_tables.getAllRecordsOfSheet(this.sheetId, this.context);
        // For example the record ["17", "Pen", "4"] becomes a RowList with form id 17 and values
        // [Pen, 4].
        for (ArrayList<String> record : allRecordsOfSheet) {
            RowList rowList = new RowList();
            // An empty record yields no cells and keeps the form id of the previous record,
            // because formIdValue is a field and is only overwritten at index 0.
            int index = 0;
            ArrayList<String> columnValues = new ArrayList();
            // The first value of each record is its form id, the rest are the row's cells
            for (String value : record) {
                if (index == 0) {
                    this.formIdValue = value;
                } else {
                    columnValues.add(value);
                }
                index++;
            }
            rowList.setRowValues(columnValues);
            rowList.setFormId(this.formIdValue);
            this.newRowList.add(rowList);
        }
        // The adapter also gets the Google Sheet id, which is empty for local sheets.
        this.tableRowListAdapter = new TableRowListAdapter(this.context, R.layout.list_item_row, this.newRowList, this.google_sheet_id);
        this.listView.setAdapter(this.tableRowListAdapter);
        // Taps look up the form id in newRowList by the tapped position, so that list's order must
        // match what the adapter shows.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                InventoryPreviewSheetActivity.this.tableRowClick(view, InventoryPreviewSheetActivity.this.newRowList.get(position).getFormId(), position);
            }
        });
        // The position extra is read as one-based, so "5" scrolls to list index 4.
        if (this.position != null) {
            this.listView.smoothScrollToPosition(Integer.parseInt(this.position) - 1);
        }
    }

    /**
     * Shows the edit/delete dialog for the tapped row. The list stays disabled until the dialog is
     * cancelled, an action is refused while offline, or a deletion finishes animating, which blocks
     * a second tap from opening another action on a different row.
     */
    private void tableRowClick(final View v, final String formId, final int position) {
        this.listView.setEnabled(false);
        // Ids of rows not yet sent to Google Sheets, one-based like the row number shown in the
        // dialog; fetched once per tap and used by every branch below.
        final ArrayList<Integer> offlineRowIds = table_inventory_sheets_offline_rows.fetchRowIdByGoogleSheetId(this.context, this.google_sheet_id);
        // The dialog text ends with position + 1, so the first list item reads as row 1;
        // cancelable(false) means only the three buttons close it, so the list is re-enabled only
        // from the button handlers below or the code they call.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title(this.sheetName).theme(Theme.LIGHT).content(getString(R.string.edit_delete_row) + (position + 1) + "?").positiveText(R.string.delete).negativeText(R.string.cancel).neutralText(R.string.edit).cancelable(false).autoDismiss(true).onAny(new MaterialDialog.SingleButtonCallback() {
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (which == DialogAction.POSITIVE) {
                    InventoryPreviewSheetActivity.this.deletePosition = position;
                    // Rows already on Google Sheets can only be deleted while online
                    if (InventoryPreviewSheetActivity.this.google_sheet_id.isEmpty() || offlineRowIds.contains(Integer.valueOf(InventoryPreviewSheetActivity.this.deletePosition + 1)) || CommonMethods.isConnectingToInternet(InventoryPreviewSheetActivity.this.context)) {
                        // Local sheets and offline rows are deleted straight from the database;
                        // for example position 2 with offline ids [3, 5] matches row 3 and is
                        // removed here without a network call.
                        if (offlineRowIds.contains(Integer.valueOf(position + 1)) || InventoryPreviewSheetActivity.this.google_sheet_id.isEmpty()) {
                            // Records are removed by form id, while the offline row entry is
                            // removed by the one-based row number.
                            dynamic_inventory_tables.deleteAllRecordsOfForm(InventoryPreviewSheetActivity.this.context, InventoryPreviewSheetActivity.this.sheetId, formId);
                            table_inventory_sheets_offline_rows.deleteAllRecordsOfSheetByIdAndRowId(InventoryPreviewSheetActivity.this.context, InventoryPreviewSheetActivity.this.google_sheet_id, InventoryPreviewSheetActivity.this.deletePosition + 1);
                            InventoryPreviewSheetActivity.this.removeListItemAnimation(v, position, formId);
                        } else {
                            // Rows already on Google Sheets go to the inherited delete with the
                            // zero-based position and the tapped view.
                            InventoryPreviewSheetActivity.this.action = "DELETE_ROW";
                            InventoryPreviewSheetActivity.this.deleteGoogleSheetRow(InventoryPreviewSheetActivity.this.google_sheet_id, InventoryPreviewSheetActivity.this.sheetName, InventoryPreviewSheetActivity.this.sheetId, InventoryPreviewSheetActivity.this.action, InventoryPreviewSheetActivity.this.deletePosition, formId, InventoryPreviewSheetActivity.this, v);
                        }
                    } else {
                        Toast.makeText(InventoryPreviewSheetActivity.this.getApplicationContext(), "You can not delete online sheets while offline", Toast.LENGTH_LONG).show();
                        InventoryPreviewSheetActivity.this.listView.setEnabled(true);
                    }
                } else if (which == DialogAction.NEGATIVE) {
                    InventoryPreviewSheetActivity.this.listView.setEnabled(true);
                } else if (which == DialogAction.NEUTRAL) {
                    // Edit is refused only for a linked sheet whose row is not offline while no
                    // connection is available; local sheets and offline rows can always be edited.
                    if (!InventoryPreviewSheetActivity.this.google_sheet_id.isEmpty() && !offlineRowIds.contains(Integer.valueOf(position + 1)) && !CommonMethods.isConnectingToInternet(InventoryPreviewSheetActivity.this.context)) {
                        Toast.makeText(InventoryPreviewSheetActivity.this.getApplicationContext(), "Online Rows Can be edited when device is online", Toast.LENGTH_LONG).show();
                        InventoryPreviewSheetActivity.this.listView.setEnabled(true);
                        return;
                    }
                    Intent editRowActivity = new Intent(InventoryPreviewSheetActivity.this, InventoryEditRowActivity.class);
                    editRowActivity.putExtra("sheetId", InventoryPreviewSheetActivity.this.sheetId);
                    editRowActivity.putExtra("sheetName", InventoryPreviewSheetActivity.this.sheetName);
                    // The edit screen learns through the offlinerow flag whether the row exists
                    // only locally.
                    boolean isOfflineRow = offlineRowIds.contains(Integer.valueOf(position + 1));
                    editRowActivity.putExtra("formId", InventoryPreviewSheetActivity.this.newRowList.get(position).getFormId());
                    // This position is passed as the zero-based list index.
                    editRowActivity.putExtra("position", Integer.toString(position));
                    editRowActivity.putExtra("google_sheet_id", InventoryPreviewSheetActivity.this.google_sheet_id);
                    editRowActivity.putExtra("offlinerow", isOfflineRow);
                    InventoryPreviewSheetActivity.this.startActivity(editRowActivity);
                    // This screen closes once the editor is started.
                    InventoryPreviewSheetActivity.this.finish();
                }
            }
        });
        // Only one row dialog exists at a time: any earlier one is dismissed before the new one is
        // built and shown.
        if (this.dialog == null) {
            this.dialog = builder.build();
            this.dialog.show();
            return;
        }
        this.dialog.dismiss();
        this.dialog = builder.build();
        this.dialog.show();
    }

    /**
     * Plays the exit animation on the tapped row's view, then after 500 ms removes the row at
     * position from newRowList, refreshes the adapter and re-enables the list. The Handler posts
     * to the thread that calls this method, here the main thread from the dialog callback.
     */
    public void removeListItemAnimation(View v, final int position, String formId) {
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.exit);
        v.startAnimation(animation);
        v.startAnimation(animation);
        final ListView listView = this.listView;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                animation.cancel();
                try {
                    // A failed removal, such as an index no longer in the list, is ignored so the
                    // adapter refresh and the list re-enable still run.
                    InventoryPreviewSheetActivity.this.newRowList.remove(position);
                } catch (Exception e) {
                }
                InventoryPreviewSheetActivity.this.tableRowListAdapter.notifyDataSetChanged();
                listView.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Starts a fresh copy of this screen with the sheet name and both ids but no position, then
     * finishes this one, so the table is rebuilt from the database and no scroll is applied.
     */
    public void reloadPreviewSheetActivity() {
        Intent i = new Intent(this, InventoryPreviewSheetActivity.class);
        i.putExtra("sheetId", this.sheetId);
        i.putExtra("sheetName", this.sheetName);
        i.putExtra("google_sheet_id", this.google_sheet_id);
        startActivity(i);
        finish();
    }
}
