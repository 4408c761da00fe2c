/*
 * Lists sheets as rows that show the name, the last-modified date and an icon that appears only
 * for sheets with a non-empty Google Sheet id. Taps on a row and on its menu icon go to the
 * SheetListCallBackListener as the adapter position. The caller then looks up the Sheets entry in
 * the same list it passed in. The listener must be set through setListener before any row is
 * tapped, because the click handlers call it without a null check.
 */
package com.galsara.barcodetosheetbusiness.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.Sheets;
import com.galsara.barcodetosheetbusiness.listeners.SheetListCallBackListener;

import java.util.ArrayList;

public class SheetsAdapter extends RecyclerView.Adapter<SheetsAdapter.MyViewHolder> {
    private ArrayList<Sheets> sheetsArrayList;
    SheetListCallBackListener sheetListCallBackListener;

    public SheetsAdapter(ArrayList<Sheets> sheetsArrayList) {
        this.sheetsArrayList = sheetsArrayList;
    }

    /**
     * Assigned in onCreateViewHolder before each MyViewHolder is constructed, and the holder's
     * constructor relies on it to apply the font.
     */
    private Context context;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_total_sheets, parent, false);
        context=parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Sheets sheets = sheetsArrayList.get(position);

        //Setting Sheet Name
        holder.textViewSheetName.setText(sheets.getSheet_name());

        //Setting Google Sheet Icon Visibility
        if(sheetsArrayList.get(position).getGoogle_sheet_id()!=null){
            // An empty id also counts as unlinked. INVISIBLE keeps the icon's space in the layout,
            // so the rows stay aligned either way.
            if(!sheetsArrayList.get(position).getGoogle_sheet_id().isEmpty()){
                holder.iconSheets.setVisibility(View.VISIBLE);
            }else{
                holder.iconSheets.setVisibility(View.INVISIBLE);
            }
        }else{
            // A null id is an unlinked sheet too, so a recycled row loses the icon of its
            // previous binding.
            holder.iconSheets.setVisibility(View.INVISIBLE);
        }

        //Setting Date
        holder.textViewLastDateModified.setText(sheets.getModified_date());

        //Linear Layout Listener
        holder.linearLayoutOuter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position passed is the one captured when the row was bound. Each bind
                // replaces both listeners, so a recycled row reports the position it was last
                // bound to.
                sheetListCallBackListener.onLinearLayoutOuterClick(position);

            }
        });

        holder.iconMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetListCallBackListener.onIconMenuClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return sheetsArrayList.size();
    }

    /**
     * Replaces the listener for every row, including rows already bound, because the click
     * handlers read the field only when tapped.
     */
    public void setListener(SheetListCallBackListener sheetListener) {
        this.sheetListCallBackListener = sheetListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textViewSheetName;
        TextView textViewLastDateModified;
        LinearLayout linearLayoutOuter;
        ImageView iconMenu;
        ImageView iconSheets;

        /**
         * Fonts are applied once per holder rather than on each bind, since every row uses the
         * same font.
         */
        public MyViewHolder(View view) {
            super(view);
            textViewSheetName = (TextView) view.findViewById(R.id.textViewSheetName);
            textViewLastDateModified = (TextView) view.findViewById(R.id.textViewLastDateModified);
            linearLayoutOuter = (LinearLayout) view.findViewById(R.id.linearLayoutOuter);
            iconMenu = (ImageView) view.findViewById(R.id.iconMenu);
            iconSheets = (ImageView) view.findViewById(R.id.iconSheets);
            CommonMethods.setLightNotoSansFont(context, textViewSheetName);
            CommonMethods.setLightNotoSansFont(context, textViewLastDateModified);
        }

    }
}
