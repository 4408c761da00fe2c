/*
 * Shows one sheet's stored records as a table that cannot be edited here: a bold header row of
 * column names is built in code, and each database record becomes a RowList given to a
 * TableRowListAdapter on the ListView. The sheet id and name arrive as intent extras in onCreate.
 * The columns are loaded and the table built only when both extras are non-empty. A long press on
 * a row opens EditRowActivity with the sheet id, the sheet name, that row's form id and its list
 * position, reading the form id from newRowList at the clicked position.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.adapters.TableRowListAdapter;
import com.galsara.barcodetosheetbusiness.classes.RowList;
import com.galsara.barcodetosheetbusiness.classes.SheetColumns;
import com.galsara.barcodetosheetbusiness.database.dynamic_tables;
import com.galsara.barcodetosheetbusiness.database.table_sheet_columns;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;

import java.util.ArrayList;

public class PreviewSheet2Activity extends AppCompatActivity {

    @BindView(R.id.linearLayoutForHeaderRow)
    LinearLayout linearLayoutForHeaderRow;

    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    Context context;
    /**
     * Set from the "sheetName" intent extra in onCreate, shown as the toolbar subtitle and passed
     * on to EditRowActivity.
     */
    public String sheetName = "";
    /**
     * Set from the "sheetId" intent extra; it selects both the columns and the records that are
     * loaded, and is passed on to EditRowActivity.
     */
    public String sheetId = "";
    TableRowListAdapter tableRowListAdapter;
    /**
     * One entry per record, in the order getAllRecordsOfSheet returns them; the long-press
     * listener looks up rows here by list position.
     */
    ArrayList<RowList> newRowList = new ArrayList<>();
    ArrayList<SheetColumns> sheetColumnsArrayList;
    /**
     * Holds the first value of the record being processed; createTableLayoutOfDataByCode reassigns
     * it for each record.
     */
    String formIdValue = "";

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu show, but no items are inflated into it, so the
        // toolbar carries only the Up button.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_priview_sheet_2);
        context = getApplicationContext();
        // Binding must follow setContentView, because the bound views are looked up in the layout
        // just set; the toolbar, list and header fields are null before this line.
        ButterKnife.bind(this);
        sheetName = getIntent().getStringExtra("sheetName");
        sheetId = getIntent().getStringExtra("sheetId");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setSubtitle(sheetName);
        setTitle(R.string.title_activity_preview_sheet);

        // If either extra is empty, a toast is shown, nothing is loaded and the screen stays
        // empty.
        if (!sheetName.isEmpty() && !sheetId.isEmpty()) {
            // Columns must be loaded before createTableLayoutOfDataByCode, which iterates this
            // list to build the header.
            sheetColumnsArrayList = table_sheet_columns.fetchAllSheetColumnsOfSheet(context, sheetId);
            createTableLayoutOfDataByCode();
        } else {
            Toast.makeText(context, R.string.msg_sheet_name_empty, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Screen views are reported on every resume, so returning from EditRowActivity logs this
        // screen again.
        CommonFirebaseMethods.trackScreenView(context, "Preview Screen in Standard Edition");
        FirebaseAnalytics.getInstance(context).setCurrentScreen(this, "Preview Screen in Standard Edition", getClass().getSimpleName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            backButtonClicked();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backButtonClicked();
    }

    private void backButtonClicked() {
    }

    /**
     * Builds the header first, then the rows. Header widths are fixed pixel values: the serial
     * column is 100 and each data column 250, so a sheet with three columns gives a header 850
     * pixels wide.
     */
    private void createTableLayoutOfDataByCode() {
        TextView textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setText("S.NO");
        textView.setGravity(Gravity.START);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayoutForHeaderRow.addView(textView);
        for (SheetColumns sheetColumns : sheetColumnsArrayList) {
            textView = new TextView(this);
            textView.setTextColor(Color.BLACK);
            textView.setText(sheetColumns.getColumn_name());
            textView.setGravity(Gravity.START);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setLayoutParams(new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayoutForHeaderRow.addView(textView);
        }
        // Each inner list is one record; for a record ["F7", "a", "b"], the loop below sets the
        // form id to "F7" and the row values to ["a", "b"].
        ArrayList<ArrayList<String>> allRecordsOfSheet = dynamic_tables.getAllRecordsOfSheet(sheetId, context);
        for (ArrayList<String> record : allRecordsOfSheet) {
            RowList rowListItem = new RowList();
            ArrayList<String> rowValues = new ArrayList<>();
            int count = 0;
            // The first value of each record is its form id, the rest are the column values
            for (String value : record) { //columns
                if (count == 0) {
                    formIdValue = value;
                } else {
                    rowValues.add(value);
                }
                count++;
            }
            rowListItem.setRowValues(rowValues);
            rowListItem.setFormId(formIdValue);
            newRowList.add(rowListItem);
        }
        tableRowListAdapter = new TableRowListAdapter(context, R.layout.list_item_row, newRowList,"");
        listView.setAdapter(tableRowListAdapter);

        // A long press, not a tap, opens the editor; returning true consumes the event.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent startIntent = new Intent(PreviewSheet2Activity.this, EditRowActivity.class);
                startIntent.putExtra("sheetId", sheetId); //This is the SheetId
                startIntent.putExtra("sheetName", sheetName);
                startIntent.putExtra("formId", newRowList.get(position).getFormId());
                // The position is sent as a string, so row index 2 becomes "2" and the receiver
                // must read it with getStringExtra.
                startIntent.putExtra("position", Integer.toString(position));
                startActivity(startIntent);
                return true;
            }
        });
    }
}
