/*
 * Shows EnterpriseLogin entries as cards with email, enterprise id and enterprise name, plus a
 * rounded tile holding the email's first letter. Taps on a card or on its close icon reach the
 * EnterpriseClickListener as the row position, not the entry. The constructor keeps a reference to
 * the caller's list, so getItemCount follows later changes to it once the adapter is notified.
 */
package com.galsara.barcodetosheetbusiness.enterprise.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.enterprise.interfaces.EnterpriseClickListener;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseLogin;

import java.util.ArrayList;

public class EnterpriseListAdapter extends RecyclerView.Adapter<EnterpriseListAdapter.EnterpriseViewHolder> {

  private ArrayList<EnterpriseLogin> enterpriseLoginArrayList;
  private Context mContext;
  private Activity mActivity;
  /**
   * Set through setListener; both click handlers call it directly, so it must be set before the
   * first tap.
   */
  private EnterpriseClickListener enterpriseClickListener;

  public class EnterpriseViewHolder extends RecyclerView.ViewHolder{
    CardView cardViewEnterprise;
    ImageView imageViewEnterprise;
    TextView textViewEnterpriseName;
    TextView textViewEnterpriseId;
    TextView textViewEmailId;
    ImageView imageViewClose;
    public EnterpriseViewHolder(View itemView) {
      super(itemView);
      cardViewEnterprise = (CardView) itemView.findViewById(R.id.cardViewEnterprise);
      imageViewEnterprise = (ImageView) itemView.findViewById(R.id.imageViewEnterprise);
      imageViewClose = (ImageView) itemView.findViewById(R.id.imageViewClose);
      textViewEnterpriseName  = (TextView) itemView.findViewById(R.id.textViewEnterpriseName);
      textViewEnterpriseId  = (TextView) itemView.findViewById(R.id.textViewEnterpriseId);
      textViewEmailId = (TextView) itemView.findViewById(R.id.textViewEmailId);
    }
  }

  public EnterpriseListAdapter(ArrayList<EnterpriseLogin> enterpriseLoginArrayList, Activity mActivity) {
    this.enterpriseLoginArrayList = enterpriseLoginArrayList;
    this.mActivity = mActivity;
  }

  @Override public EnterpriseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_enterprise_list,parent,false);
    mContext = parent.getContext();
    return new EnterpriseListAdapter.EnterpriseViewHolder(v);
  }

  @Override public void onBindViewHolder(EnterpriseViewHolder holder, final int position) {
    EnterpriseLogin login = enterpriseLoginArrayList.get(position);
    // Null entries are skipped, so their row keeps whatever the recycled holder last showed.
    if(login!=null) {
      holder.textViewEmailId.setText(login.getEmailId());
      holder.textViewEnterpriseId.setText(login.getEnterpriseId());
      holder.textViewEnterpriseName.setText(login.getEnterpriseName());
      // The first character of the email, upper-cased, is the tile text; an email starting with
      // "k" gives "K". A non-empty email is a precondition, since charAt(0) throws on an empty
      // string.
      String initials = String.valueOf(login.getEmailId().charAt(0)).toUpperCase();
      // ColorGenerator.MATERIAL derives the color from the key, so the same email keeps the same
      // tile color across rebinds.
      int initialColor = ColorGenerator.MATERIAL.getColor(login.getEmailId());
      // The last argument is the corner radius of the rounded rectangle.
      TextDrawable textDrawable = TextDrawable.builder().buildRoundRect(initials, initialColor, 100);
      holder.imageViewEnterprise.setImageDrawable(textDrawable);

      // The handler captures the position bound now; it reports that index, so the caller must
      // look the entry up in the same list.
      holder.cardViewEnterprise.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          enterpriseClickListener.enterpriseLayoutClicked(position);
        }
      });

      holder.imageViewClose.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          enterpriseClickListener.deleteIconClicked(position);
        }
      });
    }
  }

  @Override public int getItemCount() {
    return enterpriseLoginArrayList.size();
  }

  /**
   * Replaces the listener for every row, including rows already bound, because the handlers read
   * the field at click time.
   */
  public void setListener(EnterpriseClickListener enterpriseClickListener){
    this.enterpriseClickListener = enterpriseClickListener;
  }
}
