/*
 * Renders each RowList of a sheet table as a horizontal row. Each row has a row-number cell, one
 * fixed-width text cell per value, a coloured badge naming the user who locked the row, and an
 * initials avatar with a modified date for the last editor. getView inflates the layout and
 * creates the cells when there is no view to recycle. Otherwise it rewrites the recycled row's
 * existing cells, growing or shrinking them to this row's value count. Both paths apply the same
 * lock, editor and insert-animation rules, and both clear the RowList's insert flag. Widths are
 * given to LayoutParams as raw pixels, not density-scaled values.
 */
package com.galsara.barcodetosheetbusiness.enterprise.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.RowList;

import java.util.ArrayList;

public class TableRowEnterpriseAdapter extends ArrayAdapter<RowList> {

    private Context mContext;
    /**
     * The same list is handed to ArrayAdapter; getView reads each row's values from it by
     * position.
     */
    private ArrayList<RowList> mList;
    private LayoutInflater mInflater;

    public TableRowEnterpriseAdapter(Context context, int textViewResourceId, ArrayList<RowList> list) {
        super(context, R.layout.list_item_row_enterprise, list);
        mContext = context;
        mList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowList rowObj = getItem(position);
        // The MATERIAL palette picks a colour from the key's hash, so one user name gets the same
        // colour in every row and on every redraw.
        ColorGenerator generator = ColorGenerator.MATERIAL;
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_row_enterprise, parent, false);
            holder.linearLayoutRow = (LinearLayout) convertView.findViewById(R.id.linearLayoutRow);
            holder.linearLayout1 = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
            holder.linearLayoutUser = (LinearLayout) convertView.findViewById(R.id.linearLayoutUser);

            holder.imageViewData = (ImageView) convertView.findViewById(R.id.imageViewData);
            holder.imageViewUser = (ImageView) convertView.findViewById(R.id.imageViewUser);
            holder.textViewModifiedDate = (TextView) convertView.findViewById(R.id.textViewModifiedDate);

            ArrayList<String> list = mList.get(position).getRowValues();

            // The user column is fixed at 200 px wide, and its height wraps the avatar and date.
            LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(200,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.linearLayoutUser.setLayoutParams(userParams);

            // The row-number cell is 100 px wide and fills the row's height.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(100,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // The row number is 1-based, so position 0 shows 1. It must stay child 0 of
            // linearLayoutRow, because the recycled path reads it back with getChildAt(0).
            TextView rowTitle = new TextView(mContext);
            rowTitle.setPadding(10, 10, 10, 10);
            rowTitle.setTextColor(Color.BLACK);
            rowTitle.setText(Integer.toString(position + 1));
            rowTitle.setLayoutParams(param);
            holder.linearLayoutRow.addView(rowTitle);

            // Adds one 250 px cell per value, in order, as children 1 to n; three values give four
            // children including the row number.
            for (String value : list) {
                LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams(250,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                TextView rowText = new TextView(mContext);
                rowText.setPadding(10, 10, 10, 10);
                rowText.setTextColor(Color.BLACK);
                rowText.setText(value);
                rowText.setLayoutParams(textparam);
                holder.linearLayoutRow.addView(rowText);
            }

            // The insert flag is cleared before the animation starts, so the enter animation plays
            // only once per row. The recycled path below does the same.
            if (rowObj.isInserted()) {
                rowObj.setInserted(false);
                final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.enter);
                convertView.startAnimation(animation);
                // The Handler is bound to the thread running getView, the UI thread. It cancels
                // the enter animation 1000 ms after it starts, cutting it short if it runs longer.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        animation.cancel();
                    }
                };
                handler.postDelayed(runnable, 1000);
            }


            // Locked rows get a light-blue background on linearLayout1 and all other rows white.
            if (rowObj.isLocked()) {
                holder.linearLayout1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimaryLightBlueCustom));
            } else {
                holder.linearLayout1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            }

            if (rowObj.isLocked()) {
                // The lock badge appears only when the locker's name is non-empty: a rounded
                // rectangle with radius 10 showing the full name. A locked row with no name hides
                // it.
                if (rowObj.getLockedByUser() != null && !rowObj.getLockedByUser().isEmpty()) {
                    holder.imageViewData.setVisibility(View.VISIBLE);

                    int color = generator.getColor(rowObj.getLockedByUser());

                    TextDrawable textDrawableData = TextDrawable.builder().buildRoundRect(rowObj.getLockedByUser(), color, 10);

                    holder.imageViewData.setImageDrawable(textDrawableData);

                } else {
                    holder.imageViewData.setVisibility(View.GONE);
                }
            }
            else {
                holder.imageViewData.setVisibility(View.GONE);
            }

            // The editor avatar needs both a non-empty editor id and a non-empty editor name.
            if (rowObj.getUpdatedByID() != null && !rowObj.getUpdatedByID().isEmpty()) {
                if (rowObj.getUpdatedByUser() != null && !rowObj.getUpdatedByUser().isEmpty()) {
                    int color = generator.getColor(rowObj.getUpdatedByUser());
                    String firstName = CommonMethods.getFirstName(rowObj.getUpdatedByUser());
                    String lastName = CommonMethods.getLastName(rowObj.getUpdatedByUser());

                    // Initials use the first name's first letter alone when there is no last name,
                    // else the first letters of both; first name Ana and last name Ruiz give AR,
                    // and Ana alone gives A.
                    if (lastName == null || lastName.isEmpty()) {
                        TextDrawable textDrawableUser = TextDrawable.builder().buildRound(String.valueOf(firstName.charAt(0)), color);
                        holder.imageViewUser.setImageDrawable(textDrawableUser);
                    } else {
                        TextDrawable textDrawableUser = TextDrawable.builder().buildRound(String.valueOf(firstName.charAt(0)) + String.valueOf(lastName.charAt(0)), color);
                        holder.imageViewUser.setImageDrawable(textDrawableUser);
                    }

                    // The modified date is shown exactly as stored on the row, without formatting.
                    if (rowObj.getModifiedDate() != null && !rowObj.getModifiedDate().isEmpty()) {
                        holder.textViewModifiedDate.setText(rowObj.getModifiedDate());
                        holder.textViewModifiedDate.setVisibility(View.VISIBLE);
                    } else {
                        holder.textViewModifiedDate.setVisibility(View.GONE);
                    }
                    holder.linearLayoutUser.setVisibility(View.VISIBLE);
                } else {
                    // These branches hide the avatar but leave linearLayoutUser as it was; the
                    // success branch makes the container visible, and on the recycled path the
                    // avatar too.
                    holder.textViewModifiedDate.setVisibility(View.GONE);
                    holder.imageViewUser.setVisibility(View.GONE);
                }
            } else {
                holder.textViewModifiedDate.setVisibility(View.GONE);
                holder.imageViewUser.setVisibility(View.GONE);
            }
        } else {
            // The cast relies on the root of list_item_row_enterprise being a LinearLayout.
            LinearLayout rootLayout = (LinearLayout) convertView;
            ImageView imageViewData = (ImageView) convertView.findViewById(R.id.imageViewData);
            ImageView imageViewUser = (ImageView) convertView.findViewById(R.id.imageViewUser);
            LinearLayout linearLayoutRow = (LinearLayout) rootLayout.findViewById(R.id.linearLayoutRow);
            LinearLayout linearLayoutUser = (LinearLayout) rootLayout.findViewById(R.id.linearLayoutUser);
            TextView textViewModifiedDate = (TextView) convertView.findViewById(R.id.textViewModifiedDate);
            TextView rowTitle;
            // Index into linearLayoutRow's children; it starts at 1 because child 0 holds the row
            // number.
            int i = 1;


            ArrayList<String> list = mList.get(position).getRowValues();

            LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(200,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The same 200 px user-column params are applied again, matching the fresh path.
            linearLayoutUser.setLayoutParams(userParams);

            rowTitle = (TextView) linearLayoutRow.getChildAt(0);
            rowTitle.setPadding(10, 10, 10, 10);
            rowTitle.setTextColor(Color.BLACK);
            rowTitle.setText(Integer.toString(position + 1));

            // Reuse the cells created when the row view was first inflated, adding a cell where this
            // row has more values and dropping the cells it has no value for.
            for (String value : list) {
                TextView rowText = (TextView) linearLayoutRow.getChildAt(i);
                if (rowText == null) {
                    rowText = new TextView(mContext);
                    rowText.setLayoutParams(new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.MATCH_PARENT));
                    linearLayoutRow.addView(rowText);
                }
                rowText.setPadding(10, 10, 10, 10);
                rowText.setTextColor(Color.BLACK);
                rowText.setText(value);
                i++;
            }
            // Trims leftover cells. A recycled row with a title and four cells has five children;
            // binding two values ends with i at 3, so removeViews(3, 2) drops the last two. When
            // there are more values than cells, getChildAt returns null past the end, cells are
            // added, and nothing is removed.
            linearLayoutRow.removeViews(i, linearLayoutRow.getChildCount() - i);

            if (rowObj.isInserted()) {
                rowObj.setInserted(false);
                // On this path no delayed cancel is posted, so the enter animation runs its full
                // length.
                convertView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.enter));
            }

            if (rowObj.isLocked()) {
                // On this path the background colour goes on the row's root layout.
                rootLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimaryLightBlueCustom));
            } else {
                rootLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            }

            // Same lock-badge rules as the freshly inflated path.
            if (rowObj.isLocked()) {
                if (rowObj.getLockedByUser() != null && !rowObj.getLockedByUser().isEmpty()) {
                    imageViewData.setVisibility(View.VISIBLE);

                    int color = generator.getColor(rowObj.getLockedByUser());

                    TextDrawable textDrawableData = TextDrawable.builder().buildRoundRect(rowObj.getLockedByUser(), color, 10);

                    imageViewData.setImageDrawable(textDrawableData);
                } else {
                    imageViewData.setVisibility(View.GONE);
                }
            } else {
                imageViewData.setVisibility(View.GONE);
            }

            // The success branch also makes imageViewUser visible, since this view may have been
            // hidden while showing an earlier row that had no editor.
            if (rowObj.getUpdatedByID() != null && !rowObj.getUpdatedByID().isEmpty()) {
                if (rowObj.getUpdatedByUser() != null && !rowObj.getUpdatedByUser().isEmpty()) {
                    int color = generator.getColor(rowObj.getUpdatedByUser());
                    String firstName = CommonMethods.getFirstName(rowObj.getUpdatedByUser());
                    String lastName = CommonMethods.getLastName(rowObj.getUpdatedByUser());

                    if (lastName == null || lastName.isEmpty()) {
                        TextDrawable textDrawableUser = TextDrawable.builder().buildRound(String.valueOf(firstName.charAt(0)), color);
                        imageViewUser.setImageDrawable(textDrawableUser);
                    } else {
                        TextDrawable textDrawableUser = TextDrawable.builder().buildRound(String.valueOf(firstName.charAt(0)) + String.valueOf(lastName.charAt(0)), color);
                        imageViewUser.setImageDrawable(textDrawableUser);
                    }

                    if (rowObj.getModifiedDate() != null && !rowObj.getModifiedDate().isEmpty()) {
                        textViewModifiedDate.setText(rowObj.getModifiedDate());
                        textViewModifiedDate.setVisibility(View.VISIBLE);
                    } else {
                        textViewModifiedDate.setVisibility(View.GONE);
                    }
                    linearLayoutUser.setVisibility(View.VISIBLE);
                    imageViewUser.setVisibility(View.VISIBLE);

                } else {
                    textViewModifiedDate.setVisibility(View.GONE);
                    imageViewUser.setVisibility(View.GONE);
                }
            } else {
                textViewModifiedDate.setVisibility(View.GONE);
                imageViewUser.setVisibility(View.GONE);
            }
        }
        // Returns either the new view or the recycled one, now holding this position's data.
        return convertView;
    }


    /**
     * Holds the views looked up while a row view is first inflated.
     */
    private class ViewHolder {
        LinearLayout linearLayout1, linearLayoutRow, linearLayoutUser;
        ImageView imageViewData, imageViewUser;
        TextView textViewModifiedDate;
    }




}
