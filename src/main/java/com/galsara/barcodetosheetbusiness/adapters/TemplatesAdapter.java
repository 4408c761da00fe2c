/*
 * Lists purchasable sheet templates, each row showing a name, an original and a discounted price,
 * a paid badge and an image carousel that Picasso fills from the template's image URLs. Paid
 * status is checked again on every bind against the purchase record in LocalSharedPrefs for the
 * template's Play SKU. The Templates object is updated in place, so a purchased template is
 * treated as free from then on. Taps on the row or on any carousel image report the bound position
 * to TemplateClickListeners, which must be set through setListener first.
 */
package com.galsara.barcodetosheetbusiness.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ImageListener;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.classes.templates.Templates;
import com.galsara.barcodetosheetbusiness.listeners.TemplateClickListeners;

import java.util.ArrayList;

public class TemplatesAdapter extends RecyclerView.Adapter<TemplatesAdapter.ViewHolder> {

    private TemplateClickListeners templateClickListeners;
    private ArrayList<Templates> templatesArrayList;
    /**
     * Taken from the parent in onCreateViewHolder. onBindViewHolder and the Picasso loads depend
     * on it being set before any bind.
     */
    private Context context;

    public TemplatesAdapter(ArrayList<Templates> templatesArrayList) {
        this.templatesArrayList = templatesArrayList;
    }

    @Override
    public TemplatesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_templates_listing, parent, false);
        context = parent.getContext();
        return new TemplatesAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TemplatesAdapter.ViewHolder holder, final int position) {
        final Templates templates = templatesArrayList.get(position);

        holder.textViewTemplateName.setText(templates.getName());
        holder.textViewPriceOriginal.setText(templates.getPrice());                                   //Setting Original Price
        holder.textViewDiscountedPrice.setText(templates.getDiscount_price());

        holder.carouselViewTemplate.setPageColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        holder.carouselViewTemplate.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(int pos, ImageView imageView) {
                // pos is the carousel page index and picks the image from this template's list.
                // The page count set below limits pos to that list's range.
                Picasso.with(context).load(Uri.parse(templatesArrayList.get(position).getImages().get(pos).getSrc())).into(imageView);
            }

        });
        holder.carouselViewTemplate.setPageCount(templatesArrayList.get(position).getImages().size());
        holder.carouselViewTemplate.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(int pos) {
                // A tap on any carousel image is handled the same as a row tap, and the page index
                // is not passed on.
                templateClickListeners.onTemplateClick(position);
            }
        });

        // Only templates flagged paid are checked. A purchased SKU clears the flag, so later binds
        // of the same object skip the check, while an unpurchased SKU keeps the flag set.
        if (templates.is_paid()) {
            //Check Template Purchase for Paid Templates
            if (LocalSharedPrefs.getIsTemplatePurchased(context, templates.getReal_google_play_purchase_sku())) {
                templates.setIs_paid(false);
            } else {
                templates.setIs_paid(true);
            }
        }

        // Free templates hide the badge and both prices, while paid templates show the badge.
        if (templates.is_paid()) {
            holder.imageViewPaid.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewPaid.setVisibility(View.GONE);
            holder.textViewDiscountedPrice.setVisibility(View.GONE);
            holder.textViewPriceOriginal.setVisibility(View.GONE);
        }

        //Linear Layout On Click Listener
        holder.linearLayoutTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateClickListeners.onTemplateClick(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return templatesArrayList.size();
    }

    public void setListener(TemplateClickListeners templateClickListeners) {
        this.templateClickListeners = templateClickListeners;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewTemplateName;
        TextView textViewPriceOriginal;
        TextView textViewDiscountedPrice;
        CarouselView carouselViewTemplate;
        ImageView imageViewPaid;
        LinearLayout linearLayoutTemplate;

        public ViewHolder(View view) {
            super(view);
            linearLayoutTemplate = (LinearLayout) view.findViewById(R.id.linearLayoutTemplates);
            textViewTemplateName = (TextView) view.findViewById(R.id.textViewTemplateName);
            textViewPriceOriginal = (TextView) view.findViewById(R.id.textViewPriceOriginal);
            textViewDiscountedPrice = (TextView) view.findViewById(R.id.textViewDiscountedPrice);
            carouselViewTemplate = (CarouselView) view.findViewById(R.id.carouselView);
            imageViewPaid = (ImageView) view.findViewById(R.id.imageViewPurchasePaid);
        }

    }
}
