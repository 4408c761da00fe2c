/*
 * Shows a list of Item objects as rows of icon and title, each inflated from the bottom-sheet
 * option layout. A tap on a row goes through its ViewHolder, which keeps the Item bound to it
 * last, to the ItemListener. setListener can swap that listener at any time, and with no listener
 * taps are ignored. The list is held by reference, so its size and contents at bind time decide
 * what appears.
 */
package com.galsara.barcodetosheetbusiness.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    private List<Item> mItems;
    private ItemListener mListener;
    private Context context;

    public ItemAdapter(List<Item> items, ItemListener listener) {
        mItems = items;
        mListener = listener;
    }

    public void setListener(ItemListener itemListener) {
        mListener = itemListener;
    }

    /**
     * The context is stored before the ViewHolder is built because the holder's constructor reads
     * it to apply the font.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_sheet_model_options, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = mItems.get(position);
        holder.setData(item);

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public TextView textView;
        public Item item;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            CommonMethods.setLightNotoSansFont(context, textView);
        }

        /**
         * Keeping the Item here lets onClick report the item now shown in this row, even after the
         * holder has been recycled.
         */
        public void setData(Item item) {
            this.item = item;
            imageView.setImageResource(item.getDrawableResource());
            textView.setText(item.getTitle());
            
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }
    }

    // Make sure to implement this interface from your activity/fragment
    public interface ItemListener {
        void onItemClick(Item item);
    }
}
