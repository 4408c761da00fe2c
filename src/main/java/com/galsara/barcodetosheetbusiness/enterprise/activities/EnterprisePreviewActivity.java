/*
 * Shows one sheet as a table, with a header row built in code above a ListView of rows. onCreate
 * reads the sheet name and id from the intent and listens on the sheet's columns in Firebase under
 * the stored enterprise id. Each column change rebuilds the header and puts a new listener on the
 * sheet's values, which turns every child into a RowList holding its cells in column order plus
 * lock and update details. A row tap passes a lock check, per row normally or per sheet in
 * compatibility mode, before a dialog offers delete or edit. onDestroy removes both listeners.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.classes.RowList;
import com.galsara.barcodetosheetbusiness.enterprise.adapters.TableRowEnterpriseAdapter;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheetColumns;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays the rows of a sheet and lets the user edit or delete a row.
 */
public class EnterprisePreviewActivity extends AppCompatActivity{

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.listView)
    ListView listView;
    /**
     * A new adapter replaces this one each time the values listener fires.
     */
    TableRowEnterpriseAdapter tableRowListAdapter;
    /**
     * Holds the last edit/delete dialog, so a data reload or a new tap can dismiss it first.
     */
    MaterialDialog dialog;
    /**
     * The application context, not the activity, so it serves toasts, preferences and CustomView
     * but not the dialogs, which are built on the activity.
     */
    Context mContext;
    /**
     * The caller must pass both sheetName and sheetId, since onCreate calls isEmpty on them with
     * no null check.
     */
    public String sheetName = "";
    public String sheetId = "";
    /**
     * A list index as text, scrolled to after every load; null when the caller passes no position
     * extra.
     */
    private String position = null;
    /**
     * Sheet-wide lock from the caller, looked at only when compatibility mode is on.
     */
    private boolean lockStatus = false;
    /**
     * Name shown in the sheet-locked dialog in compatibility mode.
     */
    private String lockedByUser = "";

    /**
     * The order of this list sets both the header order and the cell order of every row.
     */
    ArrayList<EnterpriseSheetColumns> sheetColumnsArrayList = new ArrayList<>();
    /**
     * Kept as fields so onDestroy and a rebuild can remove listeners from the same references they
     * were added to.
     */
    private DatabaseReference mDatabaseColumn, mDatabaseRef;
    private ValueEventListener columnsListener, valuesListener;
    @BindView(R.id.linearLayoutForHeaderRow)
    LinearLayout linearLayoutForHeaderRow;
    /**
     * Backs the adapter, so an index here equals the tapped list position.
     */
    ArrayList<RowList> newRowList = new ArrayList<>();
    /**
     * Maps each row key to that row's raw child map; both edit paths hand this map on.
     */
    HashMap<String, Object> rowDataByFormId = new HashMap<>();
    private String enterpriseId = "";
    String formIdValue = "";

    @Override
    protected void onStart() {


        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the views bound below and the linearLayout view that
        // checkCompatibilityMode uses as a snackbar anchor.
        setContentView(R.layout.activity_inventory_preview_sheet);

        mContext = getApplicationContext();
        ButterKnife.bind(this);
        // getIntent extras fill the sheet fields; getBooleanExtra falls back to false when
        // lock_status is absent.
        sheetName = getIntent().getStringExtra("sheetName");
        sheetId = getIntent().getStringExtra("sheetId");
        position = getIntent().getStringExtra("position");
        lockStatus = getIntent().getBooleanExtra("lock_status", false);
        lockedByUser = getIntent().getStringExtra("lockedBy");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setSubtitle(sheetName);
        setTitle(R.string.title_activity_preview_sheet);
        // Shows the compatibility snackbar once the sheet id is known, since the snackbar takes
        // it.
        checkCompatibilityMode();

        // Data loads only when both name and id are non-empty; otherwise the screen stays empty
        // after a toast.
        if (!sheetName.isEmpty() && !sheetId.isEmpty()) {
            enterpriseId = LocalSharedPrefs.getEnterpriseFirebaseId(mContext);

            // The columns listener dismisses this dialog on both data and cancel, so it cannot
            // stay up.
            CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait),
                    getString(R.string.message_loading_sheet_data), this);


            /** Event for sheet columns.*/
            mDatabaseColumn = FirebaseDatabase.getInstance().getReference("sheet_columns").child(enterpriseId).child(sheetId);
            // This listener stays registered until onDestroy and fires again on each change under
            // the columns node; every call builds the column list and the header again.
            columnsListener = mDatabaseColumn.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Clearing the list and the header first keeps repeated firings from adding
                    // duplicate columns and header cells.
                    sheetColumnsArrayList.clear();
                    linearLayoutForHeaderRow.removeAllViews();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        // Each child under the sheet's columns node maps to one
                        // EnterpriseSheetColumns, in the order Firebase returns them.
                        EnterpriseSheetColumns sheetColumns = postSnapshot.getValue(EnterpriseSheetColumns.class);
                        sheetColumnsArrayList.add(sheetColumns);
                    }
                    /**Create a table by adding row by Custom adapter, inflate a layout according to the data and apply to list view*/
                    createTableLayoutOfDataByCode();
                    CustomView.getInstance(mContext).dismissProgressDialog();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    CustomView.getInstance(mContext).dismissProgressDialog();
                }
            });


        } else {

            Toast.makeText(mContext,R.string.msg_sheet_name_empty,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Both listeners go with the screen, so they no longer update its views.
        if (columnsListener != null) {
            mDatabaseColumn.removeEventListener(columnsListener);
        }
        if (valuesListener != null) {
            mDatabaseRef.removeEventListener(valuesListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked again on resume, so a mode change made on another screen shows here too.
        checkCompatibilityMode();
        CommonFirebaseMethods.trackScreenView(getApplicationContext(), "Preview Sheet Screen-Enterprise");
        FirebaseAnalytics.getInstance(getApplicationContext()).setCurrentScreen(this, "Preview Sheet Screen-Enterprise", getClass().getSimpleName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates no menu items; returning true still lets the options menu be created.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow closes this screen just as back does.
        if (id == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    private void backButtonClicked() {
    }

    /** Builds the header row and loads the sheet rows into the list view */
    private void createTableLayoutOfDataByCode() {

        /**Header cell for the last updated by column*/
        TextView textViewLastUpdatedBy = new TextView(mContext);
        // LayoutParams widths are raw pixels: 200 here, 100 for S.NO and 250 per column, so a
        // sheet with 3 columns gives a header 200 + 100 + 3 × 250 = 1050 pixels wide.
        textViewLastUpdatedBy.setPadding(10, 10, 10, 10);
        textViewLastUpdatedBy.setTextColor(Color.BLACK);
        textViewLastUpdatedBy.setText(R.string.msg_last_updated_by);
        textViewLastUpdatedBy.setTypeface(null, Typeface.BOLD);
        int width = 200;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams paramsLastUpdatedBy = new LinearLayout.LayoutParams(width, height);
        textViewLastUpdatedBy.setLayoutParams(paramsLastUpdatedBy);
        linearLayoutForHeaderRow.addView(textViewLastUpdatedBy);

        /**Header cell for the serial number column*/
        TextView textViewSno = new TextView(this);
        textViewSno.setPadding(5, 5, 5, 5);
        textViewSno.setTextColor(Color.BLACK);
        textViewSno.setText("S.NO");
        textViewSno.setGravity(Gravity.START);
        textViewSno.setTypeface(null, Typeface.BOLD);
        width = 100;
        height = ViewGroup.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams paramsSno = new LinearLayout.LayoutParams(width, height);
        textViewSno.setLayoutParams(paramsSno);
        linearLayoutForHeaderRow.addView(textViewSno);

        // One header cell per column in list order, the same order the values listener uses for
        // each row's cells.
        for (int i = 0; i < sheetColumnsArrayList.size(); i++)
        {
            /** Header cell for each sheet column.*/
            TextView textViewColumn = new TextView(this);
            textViewColumn.setPadding(5, 5, 5, 5);
            textViewColumn.setTextColor(Color.BLACK);
            textViewColumn.setText(sheetColumnsArrayList.get(i).getColumn_name());
            textViewColumn.setGravity(Gravity.START);
            textViewColumn.setTypeface(null, Typeface.BOLD);
            width = 250;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
            LinearLayout.LayoutParams paramsColumn = new LinearLayout.LayoutParams(width, height);
            textViewColumn.setLayoutParams(paramsColumn);
            linearLayoutForHeaderRow.addView(textViewColumn);
        }

        // A column change builds the table again, and its values listener takes the old one's place.
        if (valuesListener != null) {
            mDatabaseRef.removeEventListener(valuesListener);
        }
        // Row values live under sheet_values, then the enterprise id, then the sheet id, with one
        // child per row.
        mDatabaseRef = FirebaseDatabase.getInstance().getReference("sheet_values").child(enterpriseId).child(sheetId);
        valuesListener = mDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                /**Before adding clearing the previously loaded data*/
                newRowList.clear();
                // An open row dialog is closed when new data arrives; any exception from dismiss
                // is ignored.
                if (dialog != null) {
                    if (dialog.isShowing()) try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }

                ArrayList<ArrayList<String>> rows = new ArrayList<>();
                ArrayList<String> sheetValueKey    = new ArrayList<>();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Keeps the raw map by row key for the edit paths and the lock fields read
                    // below.
                    rowDataByFormId.put(postSnapshot.getKey(), (HashMap<String, Object>) postSnapshot.getValue());


                    ArrayList<String> arrayListRow = new ArrayList<>();
                    // Each cell is looked up by its column's id and cast to String. For columns
                    // [c1, c2] and a child {c1: "A", is_locked: "true"} the row is ["A", null]; a
                    // value that is not a String throws ClassCastException.
                    HashMap<String, Object> data = (HashMap<String, Object>) postSnapshot.getValue();
                    for (int i = 0; i < sheetColumnsArrayList.size(); i++) {

                        /**Adding data based on the columns added in the sheet.*/
                        arrayListRow.add((String) data.get(sheetColumnsArrayList.get(i).getId()));

                    }
                    sheetValueKey.add(postSnapshot.getKey());
                    rows.add(arrayListRow);
                }

                int sheetValueKeyIndex = 0;
                // A second pass turns each list of cells into a RowList, taking its key from
                // sheetValueKey at the same index.
                for (ArrayList<String> row : rows) {
                    RowList rowList = new RowList();
                    ArrayList<String> rowValue = new ArrayList<>();

                    for (String rowV : row) {
                        rowValue.add(rowV);
                    }
                    rowList.setRowValues(rowValue);
                    // sheetValueKey and rows are filled in the same loop, so the same index gives
                    // a row's key.
                    rowList.setFormId(sheetValueKey.get(sheetValueKeyIndex));

                    HashMap<String, Object> rowDataMap = (HashMap<String, Object>) rowDataByFormId.get(sheetValueKey.get(sheetValueKeyIndex));
                    if (rowDataMap != null) {
                        // The lock flag is stored as text; only "true", in any letter case, locks
                        // the row, and a missing flag leaves it unlocked.
                        String is_locked = (String) rowDataMap.get("is_locked");
                        if (is_locked!=null && is_locked.equalsIgnoreCase("true")) {
                            rowList.setLocked(true);

                        } else {
                            rowList.setLocked(false);
                        }
                        // Each lock or update detail is set only when present, so a missing one
                        // keeps RowList's own default.
                        String locked_by_user = (String) rowDataMap.get("locked_by_user");
                        if (locked_by_user != null) {
                            rowList.setLockedByUser(locked_by_user);
                        }

                        String locked_by_userId = (String) rowDataMap.get("locked_by_id");
                        if (locked_by_userId != null) {
                            rowList.setLockedById(locked_by_userId);
                        }
                        String updated_by_user = (String) rowDataMap.get("updated_by_user");
                        if (updated_by_user != null) {
                            rowList.setUpdatedByUser(updated_by_user);
                        }
                        String updated_by_id = (String) rowDataMap.get("updated_by_id");
                        if (updated_by_id != null) {
                            rowList.setUpdatedByID(updated_by_id);
                        }

                        String modified_date = (String) rowDataMap.get("modified_date");
                        if (modified_date != null) {
                            rowList.setModifiedDate(modified_date);
                        }
                    }

                    newRowList.add(rowList);
                    sheetValueKeyIndex++;
                }

                // A fresh adapter on each load resets the list to the new rows.
                tableRowListAdapter = new TableRowEnterpriseAdapter(mContext, R.layout.list_item_row, newRowList);
                listView.setAdapter(tableRowListAdapter);
                // The listener is set again on each load and reads newRowList at tap time, so the
                // position always matches the current rows.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                        // Outside compatibility mode each row carries its own lock.
                        if (!LocalSharedPrefs.getIsCompatibilityMode(mContext)) {
                            String formId = newRowList.get(position).getFormId();

                            boolean rowLocked = newRowList.get(position).isLocked();
                            // This local shadows the field of the same name and holds the row's
                            // locker.
                            String lockedByUser = newRowList.get(position).getLockedByUser();

                            String lockedId = newRowList.get(position).getLockedById();

                            // A locked row opens only for the user whose stored email equals its
                            // locked_by_id, ignoring case; a locked row with no id opens for no
                            // one.
                            if (rowLocked) {
                                if (lockedId!=null) {
                                    if (!lockedId.equalsIgnoreCase(LocalSharedPrefs.getUserEmail(mContext))) {
                                        CommonFirebaseMethods.showRowLockedDialogPopup(null, EnterprisePreviewActivity.this, lockedByUser, false);
                                    } else {
                                        tableRowClick(view, formId, position);
                                    }
                                }
                                else {
                                    CommonFirebaseMethods.showRowLockedDialogPopup(null, EnterprisePreviewActivity.this, lockedByUser, false);
                                }
                            } else {
                                tableRowClick(view, formId, position);
                            }
                        } else {
                            String formId = newRowList.get(position).getFormId();
                            // In compatibility mode the sheet-wide flag from the intent decides
                            // instead, and the dialog names the field lockedByUser.
                            if (lockStatus) {
                                CommonFirebaseMethods.showLockedDialogPopup(null, EnterprisePreviewActivity.this, lockedByUser, false);

                            } else {
                                tableRowClick(view, formId, position);

                            }
                        }
                    }
                });

                if(position!=null)
                {
                    // The position extra is the row's list index as the row dialog sent it; a
                    // value that is not a number throws NumberFormatException.
                    int scrollPosition = Integer.parseInt(position);
                    listView.smoothScrollToPosition(scrollPosition);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read leaves the list as it was and only shows a toast.
                Toast.makeText(mContext, R.string.msg_failed_to_load_data, Toast.LENGTH_LONG).show();
            }
        });

    }

    //Row choose dialog for edit and delete
    private void tableRowClick(View view, final String formIdValue, final int position) {
        // The prompt counts rows from one, so list position 0 reads as row 1.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title(sheetName)
                .theme(Theme.LIGHT)
                .content(getString(R.string.edit_delete_row) + (position + 1) + "?")
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .neutralText(R.string.edit)
                .cancelable(false)
                .autoDismiss(true)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        if (which == DialogAction.POSITIVE) {

                            // Deleting removes the row's child in the database; the values
                            // listener then fires and rebuilds the list without it.
                            mDatabaseRef.child(formIdValue).removeValue();

                        } else if (which == DialogAction.NEGATIVE) {

                        } else if (which == DialogAction.NEUTRAL) {
                            if (!LocalSharedPrefs.getIsCompatibilityMode(mContext)) {
                                try {
                                    // The raw row map is cast to a map of strings for the popup;
                                    // any exception here is shown as a toast and logged.
                                    CommonFirebaseMethods.showRowUnlockedDialogPopup(sheetId, sheetName, EnterprisePreviewActivity.this, formIdValue, position, sheetColumnsArrayList, (HashMap<String, String>) rowDataByFormId.get(formIdValue));
                                } catch (Exception e) {
                                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                                    Log.d("Intent", e.getMessage());
                                }
                            } else {

                                /** Open the edit row screen*/
                                try {

                                    // Compatibility mode opens EnterpriseEditRowActivity with the
                                    // sheet, the row key, the columns and the raw row map;
                                    // position goes as text, the form this screen parses from its
                                    // own position extra.
                                    Intent formEditIntent = new Intent(EnterprisePreviewActivity.this, EnterpriseEditRowActivity.class);
                                    formEditIntent.putExtra("sheetId", sheetId);
                                    formEditIntent.putExtra("sheetName", sheetName);
                                    formEditIntent.putExtra("formId", formIdValue);
                                    formEditIntent.putExtra("position", Integer.toString(position));
                                    formEditIntent.putExtra("sheetColumns", sheetColumnsArrayList);
                                    formEditIntent.putExtra("sheetData", (HashMap<String, Object>) rowDataByFormId.get(formIdValue));
                                    startActivity(formEditIntent);
                                } catch (Exception e) {
                                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                                    Log.d("Intent", e.getMessage());
                                }
                            }
                        }
                    }
                });


        // A dialog still held is dismissed before the new one replaces it, so at most one row
        // dialog is kept.
        if (dialog == null) {
            dialog = builder.build();
            dialog.show();
        } else {
            dialog.dismiss();
            dialog = builder.build();
            dialog.show();
        }

    }


    //remove a row from the list with an exit animation
    protected void removeListItemAnimation(View view, final int position, String name) {
        // Plays the exit animation on the row view, then after 500 ms removes the row from the
        // local list only; the database is not touched.
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.exit);
        view.startAnimation(animation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animation.cancel();
                // The position is the one captured at call time, so the list must not shift during
                // the 500 ms.
                newRowList.remove(position);
                tableRowListAdapter.notifyDataSetChanged();//Notify for data change in adapter
            }
        }, 500);

    }

    private void checkCompatibilityMode()
    {
        // The linearLayout view is the snackbar's anchor.
        View mainView = findViewById(R.id.linearLayout);

        if (LocalSharedPrefs.getIsCompatibilityMode(mContext))
        {
            /** Show the compatibility snack bar when compatibility mode is enabled*/
            CustomView.getInstance(mContext).showCompatibilitySnackBar(EnterprisePreviewActivity.this,mainView,sheetId);
        }
    }

}
