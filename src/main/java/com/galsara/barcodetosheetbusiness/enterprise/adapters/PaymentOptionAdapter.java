/*
 * Shows each in-app subscription SKU as a card in a RecyclerView and reports card taps to a
 * PaymentClickListener as adapter positions. Binding fills the user count, price, free-trial text,
 * introductory-price text and a coloured badge from an InAppSku. The context used for strings and
 * drawables is captured in onCreateViewHolder, so binding relies on RecyclerView creating a holder
 * before binding one. setListener must be called before any card is tapped, because the click
 * handler calls the listener directly.
 */
package com.galsara.barcodetosheetbusiness.enterprise.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.enterprise.interfaces.PaymentClickListener;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppSku;

import java.util.ArrayList;

public class PaymentOptionAdapter extends RecyclerView.Adapter<PaymentOptionAdapter.PaymentHolder> {
    /**
     * Receives card taps through onLinearLayoutClick with the holder's current adapter position,
     * so the caller can find the SKU in its own list.
     */
    PaymentClickListener paymentClickListener;
    /**
     * Backing list read by both getItemCount and binding; the caller owns it, and the adapter
     * keeps no copy.
     */
    private ArrayList<InAppSku> arrayListInAppSKU;
    /**
     * Assigned from the parent view on every onCreateViewHolder rather than in the constructor, so
     * it is null until the first holder is created.
     */
    private Context mContext;
    private Activity mActivity;

    public PaymentOptionAdapter(ArrayList<InAppSku> arrayListInAppSKU, Activity activity) {
        this.arrayListInAppSKU = arrayListInAppSKU;
        this.mActivity = activity;
    }


    @Override
    public PaymentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_subscription, parent, false);
        mContext = parent.getContext();
        return new PaymentHolder(view);
    }

    @Override
    public void onBindViewHolder(final PaymentHolder holder, int position) {
        // The holder's adapter position is used to index the list, so it must fall inside
        // arrayListInAppSKU.
        InAppSku inAppSKU = arrayListInAppSKU.get(holder.getAdapterPosition());

        // The trial and introductory blocks become visible only when the SKU carries a value; for
        // example, a trial value of 7 gives the text_free_trial_for string, a space, then 7.
        if (inAppSKU.getFree_trial_days() != null) {
            holder.textViewFreeTrial.setVisibility(View.VISIBLE);
            String freeTrial = mContext.getString(R.string.text_free_trial_for) + " " + inAppSKU.getFree_trial_days();
            holder.textViewFreeTrial.setText(freeTrial);
        }

        if (inAppSKU.getIntroductory_price() != null) {
            holder.textViewIntroductoryPrice.setVisibility(View.VISIBLE);
            // The block is a blank line, the label, the price and the first-month label, each on
            // its own line; a blank line and the regular-price notice are then appended, so the
            // newlines set the card's spacing.
            String introductoryPrice = "\n" + mContext.getString(R.string.text_introductory_price) + "\n"
                    + inAppSKU.getIntroductory_price() + "\n"
                    + mContext.getString(R.string.text_for_the_first_month);
            introductoryPrice = introductoryPrice + "\n\n" + mContext.getString(R.string.text_regular_prices_will_be_charged) + "\n";
            holder.textViewIntroductoryPrice.setText(introductoryPrice);
        }

        // Product ids are compared case-insensitively with SKU ids kept in string resources. The
        // four checks are separate ifs, so an id matching none leaves the count, unit and price as
        // inflated. The 3-user plan hides the badge.
        if (inAppSKU.getProductId().equalsIgnoreCase(mContext.getString(R.string.sku_monthly_3_user_subscription))) {
            holder.textViewPeriod.setText(Integer.toString(3));
            holder.textViewPeriodType.setText(R.string.text_users);
            holder.textViewPriceOriginal.setText(inAppSKU.getPrice());
            holder.textViewMostPopular.setVisibility(View.GONE);

        }

        // The 5-user plan shows the badge with the most-popular text on an orange background.
        if (inAppSKU.getProductId().equalsIgnoreCase(mContext.getString(R.string.sku_monthly_5_user_subscription))) {
            holder.textViewPeriod.setText(Integer.toString(5));
            holder.textViewPeriodType.setText(R.string.text_users);
            holder.textViewPriceOriginal.setText(inAppSKU.getPrice());
            holder.textViewMostPopular.setVisibility(View.VISIBLE);
            holder.textViewMostPopular.setText(R.string.text_most_popular);
            holder.textViewMostPopular.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.subscription_orange));


        }
        // The 10-user plan sets the badge text and purple background but leaves the badge hidden.
        if (inAppSKU.getProductId().equalsIgnoreCase(mContext.getString(R.string.sku_monthly_10_user_subscription))) {
            holder.textViewPeriod.setText(Integer.toString(10));
            holder.textViewPeriodType.setText(R.string.text_users);
            holder.textViewPriceOriginal.setText(inAppSKU.getPrice());
            holder.textViewMostPopular.setVisibility(View.GONE);
            holder.textViewMostPopular.setText(R.string.text_popular);
            holder.textViewMostPopular.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.subscription_purple));
        }

        // The 15-user plan shows the best-value badge on a purple background.
        if (inAppSKU.getProductId().equalsIgnoreCase(mContext.getString(R.string.sku_monthly_15_user_subscription))) {
            holder.textViewPeriod.setText(Integer.toString(15));
            holder.textViewPeriodType.setText(R.string.text_users);
            holder.textViewPriceOriginal.setText(inAppSKU.getPrice());
            holder.textViewMostPopular.setVisibility(View.VISIBLE);
            holder.textViewMostPopular.setText(R.string.text_best_value);
            holder.textViewMostPopular.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.subscription_purple));
        }

        // Runs after the plan checks, so a purchased plan's green currently-subscribed badge
        // replaces whatever badge its plan set; the grey card and hidden check icon also mark it.
        if (inAppSKU.is_purchased()) {
            holder.cardViewSubscription.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_transparent3));
            holder.imageViewCheckedIcon.setVisibility(View.GONE);
            holder.textViewMostPopular.setVisibility(View.VISIBLE);
            holder.textViewMostPopular.setText(R.string.text_currently_Subscribed);
            holder.textViewMostPopular.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.subscription_green));
        }


        holder.cardViewSubscription.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The position is read when the tap happens, not captured at bind time, so taps
                // still report the right item after items move.
                paymentClickListener.onLinearLayoutClick(holder.getAdapterPosition());

            }
        });


    }

    @Override
    public int getItemCount() {
        return arrayListInAppSKU.size();
    }

    public void setListener(PaymentClickListener paymentClickListener) {
        this.paymentClickListener = paymentClickListener;
    }

    /**
     * Looks up the card's views once per inflated item, so binding does no findViewById calls.
     */
    public class PaymentHolder extends RecyclerView.ViewHolder {
        CardView cardViewSubscription;
        ImageView imageViewCheckedIcon;
        TextView textViewPeriod, textViewPeriodType, textViewMostPopular, textViewPriceOriginal,
                textViewFreeTrial, textViewIntroductoryPrice;


        public PaymentHolder(final View itemView) {
            super(itemView);
            cardViewSubscription = (CardView) itemView.findViewById(R.id.cv_monthly_buy_subscription);
            imageViewCheckedIcon = (ImageView) itemView.findViewById(R.id.imageViewCheckedIcon);
            textViewPeriod = (TextView) itemView.findViewById(R.id.textViewPeriod);
            textViewPeriodType = (TextView) itemView.findViewById(R.id.textViewPeriodType);
            textViewFreeTrial = (TextView) itemView.findViewById(R.id.textViewFreeTrial);
            textViewIntroductoryPrice = (TextView) itemView.findViewById(R.id.textViewIntroductoryPrice);
            textViewPriceOriginal = (TextView) itemView.findViewById(R.id.textViewPriceOriginal);
            textViewMostPopular = (TextView) itemView.findViewById(R.id.textViewMostPopular);

        }
    }


}
