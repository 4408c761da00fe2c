/*
 * Renders spreadsheet rows in a ListView, each as a horizontal strip of fixed-width text cells: an
 * index cell numbered from 1, then one cell per value in getRowValues. When a Google Sheet id is
 * given, the index cell is tinted green, or red for rows whose form id is among the offline row
 * ids stored for that sheet. For a new view, getView builds the cells from scratch. For a recycled
 * view, it rewrites the existing cells and adds or removes cells to match the new row.
 */
package com.galsara.barcodetosheetbusiness.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.OfflineSheets;
import com.galsara.barcodetosheetbusiness.classes.RowList;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_offline_rows;

import java.util.ArrayList;

public class TableRowListAdapter extends ArrayAdapter<RowList> {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<RowList> mList;
    ArrayList<OfflineSheets> offlineSheets;
    private String google_sheet_id;
    table_inventory_sheets_offline_rows table_inventory_sheets_offline_rows;


    /**
     * google_sheet_id must not be null, since getView calls isEmpty on it, and an empty id turns
     * off both the offline lookup and the tinting.
     */
    public TableRowListAdapter(Context context, int layoutResourceId, ArrayList<RowList> list, String google_sheet_id) {
        super(context, R.layout.list_item_row, list);
        mContext = context;
        mList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.google_sheet_id = google_sheet_id;
    }

    private class ViewHolder {
        LinearLayout linearLayoutRow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowList rowList = getItem(position);
        // The offline ids are fetched on every getView call, so each row drawn costs one lookup
        // for the sheet.
        ArrayList<Integer> offline_sheets_rows_ids = new ArrayList<>();
        if (!google_sheet_id.isEmpty()) {
            offline_sheets_rows_ids = table_inventory_sheets_offline_rows.fetchRowIdByGoogleSheetId(mContext, google_sheet_id);
        }


        if (convertView == null) {

            final ViewHolder holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_row, parent, false);
            holder.linearLayoutRow = (LinearLayout) convertView.findViewById(R.id.linearLayoutRow);
            ArrayList<String> rowValues = mList.get(position).getRowValues();

            TextView indexTextView = new TextView(mContext);
            indexTextView.setPadding(10, 10, 10, 10);
            indexTextView.setTextColor(Color.BLACK);
            if (!google_sheet_id.isEmpty()) {
                indexTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_green));
                // getFormId must hold a decimal integer, or parseInt throws NumberFormatException.
                // Red is set after green, so a row that is linked and also offline ends up red.
                if (offline_sheets_rows_ids.contains(Integer.parseInt(rowList.getFormId()))) {
                    indexTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_red));
                }
            }
            indexTextView.setText(Integer.toString(position + 1));
            indexTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            indexTextView.setLayoutParams(new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.MATCH_PARENT));
            holder.linearLayoutRow.addView(indexTextView);

            for (String cell : rowValues) {
                TextView tv = new TextView(mContext);
                tv.setPadding(10, 10, 10, 10);
                tv.setTextColor(Color.BLACK);
                tv.setText(cell);
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv.setLayoutParams(new
                        LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.MATCH_PARENT));
                holder.linearLayoutRow.addView(tv);
            }
            // The inserted flag is cleared before the animation starts, so a later getView for the
            // same row won't play it again. The animation runs only in this branch for newly
            // inflated views, not on recycled ones.
            if (mList.get(position).isInserted()) {
                mList.get(position).setInserted(false);
                final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.enter);
                convertView.startAnimation(animation);
                // The Handler posts to the current thread's looper and cancels the enter animation
                // after 1000 ms, cutting it short if it runs longer.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation.cancel();

                    }
                }, 1000);

            }


        } else {
            // The recycled root is taken to be a LinearLayout whose first child is the same row
            // strip that the new-view branch finds by id.
            LinearLayout row = (LinearLayout) ((LinearLayout) convertView).getChildAt(0);
            ArrayList<String> rowValues = mList.get(position).getRowValues();

            TextView indexTextView = (TextView) row.getChildAt(0);
            indexTextView.setPadding(10, 10, 10, 10);
            indexTextView.setTextColor(Color.BLACK);
            if (!google_sheet_id.isEmpty()) {
                // Green is set again before the red check, so a recycled index cell that was red
                // for another row is reset.
                indexTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_green));
                if (offline_sheets_rows_ids.contains(Integer.parseInt(rowList.getFormId()))) {
                    indexTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_red));
                }
            }

            indexTextView.setText(Integer.toString(position + 1));

            // Cell views begin at child index 1 because child 0 is the index cell. A recycled row
            // gets a cell added for each value beyond its own cells, and loses the cells it has
            // beyond the new row's values.
            int i = 1;
            for (String cell : rowValues) {
                TextView tv = (TextView) row.getChildAt(i);
                if (tv == null) {
                    tv = new TextView(mContext);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    tv.setLayoutParams(new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.MATCH_PARENT));
                    row.addView(tv);
                }
                tv.setPadding(10, 10, 10, 10);
                tv.setTextColor(Color.BLACK);
                tv.setText(cell);
                i++;

            }
            // For example, a recycled row with an index cell and five value cells has six
            // children. Binding three values leaves i at 4, so the two trailing cells are removed.
            // When the counts match, zero cells are removed.
            row.removeViews(i, row.getChildCount() - i);

        }
        return convertView;
    }


}
