/*
 * Binds EnterpriseSheets rows: sheet name, owner, enterprise name with the stored enterprise id,
 * the formatted modified date, a lock indicator, an owner initials tile and a strip of avatars.
 * The same userArrayList supplies the avatars for every row. Clicks on the row, menu icon and lock
 * area reach the SheetListCallBackListener only when LocalSharedPrefs reports a subscription.
 * Otherwise a subscription-expired dialog opens, with the payment prompt for Admin users and the
 * renewal message for others. Taps on the avatar strip are forwarded with no subscription check.
 */
package com.galsara.barcodetosheetbusiness.enterprise.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheets;
import com.galsara.barcodetosheetbusiness.enterprise.models.User;
import com.galsara.barcodetosheetbusiness.listeners.SheetListCallBackListener;

import java.util.ArrayList;

public class EnterpriseSheetAdapter extends RecyclerView.Adapter<EnterpriseSheetAdapter.MyViewHolder> {

  private ArrayList<EnterpriseSheets> sheetsArrayList;
  /**
   * The empty list is replaced by the constructor's argument.
   */
  private ArrayList<User> userArrayList = new ArrayList<>();
  private Context mContext;
  /**
   * Set through setListener and read at click time; every handler calls it directly, so it must be
   * set before the first tap.
   */
  SheetListCallBackListener sheetListCallBackListener;
  private Activity mActivity;

  public EnterpriseSheetAdapter(ArrayList<EnterpriseSheets> sheetsArrayList,
      ArrayList<User> userArrayList, Activity mActivity) {
    this.sheetsArrayList = sheetsArrayList;
    this.userArrayList = userArrayList;
    this.mActivity = mActivity;
  }

  @Override public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enterprise_row_list,parent,false);
    // mContext is assigned before the holder is built because MyViewHolder's constructor passes it
    // to setLightNotoSansFont; onBindViewHolder reads it too.
    mContext = parent.getContext();
    return new MyViewHolder(v);
  }

  @Override public void onBindViewHolder(final MyViewHolder holder, final int position) {
    String currentUser = LocalSharedPrefs.getUserEmail(mContext);
    // Encoded so that the comparison with getLocked_by_id below uses the same encoded form.
    currentUser = CommonFirebaseMethods.encodedEmail(currentUser);
    EnterpriseSheets enterpriseSheets = sheetsArrayList.get(position);
    holder.textViewSheetName.setText(enterpriseSheets.getSheet_name());
    holder.textViewCreatedBy.setText(enterpriseSheets.getOwner_name());
    // The id comes from preferences, not from the sheet; an enterprise "Acme" with stored id 42
    // shows "Acme ( 42 ) ".
    holder.textViewEnterprise.setText(enterpriseSheets.getEnterprise_name()+" ( "+LocalSharedPrefs.getEnterpriseUniqueId(mContext)+" ) ");
    String dateModified = mContext.getString(R.string.message_last_modified) + " "
            + CommonMethods.getFormattedDateEnterprise(mContext, enterpriseSheets.getModified_date());
    holder.textViewLastDateModified.setText(dateModified);

    // The lock UI appears only in compatibility mode. Every branch sets both views explicitly,
    // because recycled holders would otherwise keep the last row's state.
    if(LocalSharedPrefs.getIsCompatibilityMode(mContext)) {
      if (enterpriseSheets.getIs_locked()) {
        holder.linearLayoutLock.setVisibility(View.VISIBLE);
        holder.textViewLockedBy.setVisibility(View.VISIBLE);
        // When the current user holds the lock, the lock area, which carries the unlock click,
        // stays visible. When another user holds it, only the text shows and the area is hidden.
        if (enterpriseSheets.getLocked_by_id().equalsIgnoreCase(currentUser)) {
          holder.textViewLockedBy.setText(R.string.message_you_locked_the_sheet);
          holder.linearLayoutLock.setVisibility(View.VISIBLE);
        } else {
          holder.textViewLockedBy.setText(
              mContext.getString(R.string.message_locked_by) + " " + enterpriseSheets.getLocked_by_user());
          holder.linearLayoutLock.setVisibility(View.GONE);
        }
      } else {
        holder.linearLayoutLock.setVisibility(View.GONE);
        holder.textViewLockedBy.setVisibility(View.GONE);
      }
    }else {
      holder.linearLayoutLock.setVisibility(View.GONE);
      holder.textViewLockedBy.setVisibility(View.GONE);
    }

    holder.linearLayoutOuter.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The subscription flag is checked at click time, so a change in the stored flag affects
        // rows already on screen. The last dialog argument is true only when the user type equals
        // "Admin", ignoring case.
        if (LocalSharedPrefs.getIsSubscribed(mContext)) {
          sheetListCallBackListener.onLinearLayoutOuterClick(position);
        } else {
          //Not in Paid mode
          if (LocalSharedPrefs.getUserType(mContext)
                  .equalsIgnoreCase("Admin")) {
            CommonFirebaseMethods.showSubscriptionExpired(mActivity,
                    mContext.getString(R.string.title_subscription_expired),
                    mContext.getString(R.string.msg_make_payment_to_continue), true);
          } else {
            CommonFirebaseMethods.showSubscriptionExpired(mActivity,
                    mContext.getString(R.string.title_subscription_expired),
                    mContext.getString(R.string.message_renew_subscription_normal), false);
          }
        }
      }
    });

    // Same subscription gate as the row click, forwarding to onIconMenuClick.
    holder.iconMenu.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (LocalSharedPrefs.getIsSubscribed(mContext)) {
          sheetListCallBackListener.onIconMenuClick(position);
        } else {
          //Not in Paid mode
          if (LocalSharedPrefs.getUserType(mContext)
                  .equalsIgnoreCase("Admin")) {
            CommonFirebaseMethods.showSubscriptionExpired(mActivity,
                    mContext.getString(R.string.title_subscription_expired),
                    mContext.getString(R.string.msg_make_payment_to_continue), true);
          } else {
            CommonFirebaseMethods.showSubscriptionExpired(mActivity,
                    mContext.getString(R.string.title_subscription_expired),
                    mContext.getString(R.string.message_renew_subscription_normal), false);
          }
        }
      }
    });

    // Same gate, forwarding to onUnlockIconClick; the area is only visible when the current user
    // holds the lock in compatibility mode.
    holder.linearLayoutLock.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (LocalSharedPrefs.getIsSubscribed(mContext)) {
          sheetListCallBackListener.onUnlockIconClick(position);
        } else {
          //Not in Paid mode
          if (LocalSharedPrefs.getUserType(mContext)
                  .equalsIgnoreCase("Admin")) {
            CommonFirebaseMethods.showSubscriptionExpired(mActivity,
                    mContext.getString(R.string.title_subscription_expired),
                    mContext.getString(R.string.msg_make_payment_to_continue), true);
          } else {
            CommonFirebaseMethods.showSubscriptionExpired(mActivity,
                    mContext.getString(R.string.title_subscription_expired),
                    mContext.getString(R.string.message_renew_subscription_normal), false);
          }
        }
      }
    });

    // Owner initials come from the first letters of the first and last name parts, kept in their
    // original case, unlike the user avatars below. firstNameAdmin must be non-empty or charAt(0)
    // throws.
    String firstNameAdmin = CommonMethods.getFirstName(enterpriseSheets.getOwner_name());
    String lastNameAdmin = CommonMethods.getLastName(enterpriseSheets.getOwner_name());
    int adminColorGenerated = ColorGenerator.MATERIAL.getColor(enterpriseSheets.getOwner_name());
    // 25dp converted to pixels for the screen density; at density 2.0 this gives 50 pixels, used
    // as both width and height of each avatar.
    int imageSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25,mContext.getResources().getDisplayMetrics());

    // With no last name only one letter is shown; a two-part name gives two letters.
    if(lastNameAdmin.isEmpty()){
      String initialsAdmin = String.valueOf(firstNameAdmin.charAt(0));
      TextDrawable textDrawableAdmin = TextDrawable.builder()
          .buildRoundRect(initialsAdmin, adminColorGenerated, 100);
      holder.imageViewAdmin.setImageDrawable(textDrawableAdmin);
    }else {
      String initialsAdmin = String.valueOf(firstNameAdmin.charAt(0))+String.valueOf(lastNameAdmin.charAt(0));
      int initialColorAdmin = ColorGenerator.MATERIAL.getColor(enterpriseSheets.getOwner_name());
      TextDrawable textDrawableAdmin =
          TextDrawable.builder().buildRoundRect(initialsAdmin, initialColorAdmin, 100);
      holder.imageViewAdmin.setImageDrawable(textDrawableAdmin);
    }

    // The strip is rebuilt on each bind: all children are removed, the label goes back first and
    // then the avatars are added, so a recycled holder never keeps another row's avatars.
    holder.linearLayoutSharedWith.removeAllViews();
    holder.linearLayoutSharedWith.addView(holder.textViewSharedWith);
    // counter limits the avatars. Users at indexes 0 to 2 get initials tiles, index 3 gets a "+N"
    // tile with N equal to the list size minus 3, and later users add nothing. For 5 users this
    // draws three initials tiles and "+2"; for exactly 4 users the fourth shows as "+1".
    int counter =0;
    for(User user : userArrayList){
      // Inflated with a null parent, so the layout params are set explicitly before the view is
      // added.
      ImageView imageView = (ImageView)LayoutInflater.from(mContext).inflate(R.layout.layout_imageview,null);
      String firstName = CommonMethods.getFirstName(user.getUser_name());
      String lastName = CommonMethods.getLastName(user.getUser_name());
      int colorGenerated = ColorGenerator.MATERIAL.getColor(user.getUser_name());
      if(counter<3) {
        if (lastName.isEmpty()) {
          String initials = String.valueOf(firstName.charAt(0)).toUpperCase();
          TextDrawable textDrawable =
              TextDrawable.builder().buildRoundRect(initials, colorGenerated, 100);
          imageView.setImageDrawable(textDrawable);
        } else {
          String initials = String.valueOf(firstName.charAt(0)).toUpperCase()+String.valueOf(lastName.charAt(0)).toUpperCase();
          int initialColor = ColorGenerator.MATERIAL.getColor(user.getUser_name());
          TextDrawable textDrawable =
              TextDrawable.builder().buildRoundRect(initials, initialColor, 100);
          imageView.setImageDrawable(textDrawable);
        }
        LinearLayout.LayoutParams imageViewLayout = new LinearLayout.LayoutParams(imageSize,imageSize);
        // 20-pixel right margin between avatars, each centered vertically in the strip.
        imageViewLayout.setMargins(0,0,20,0);
        imageViewLayout.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(imageViewLayout);
        holder.linearLayoutSharedWith.addView(imageView);
      }else if(counter == 3){
        // The "+N" tile takes the color generated from the fourth user's name.
        TextDrawable textDrawable = TextDrawable.builder().buildRoundRect("+"+Integer.toString(userArrayList.size() - 3), colorGenerated, 100);
        imageView.setImageDrawable(textDrawable);
        LinearLayout.LayoutParams imageViewLayout = new LinearLayout.LayoutParams(imageSize,imageSize);
        imageViewLayout.setMargins(0,0,20,0);
        imageViewLayout.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(imageViewLayout);
        holder.linearLayoutSharedWith.addView(imageView);
      }
      counter++;
    }

    // Forwarded with no subscription check, unlike the other three clicks.
    holder.linearLayoutSharedWith.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        sheetListCallBackListener.onUsersClick(position);
      }
    });


  }

  @Override public int getItemCount() {
    return sheetsArrayList.size();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder{
    TextView textViewSheetName;
    TextView textViewCreatedBy;
    TextView textViewEnterprise;
    TextView textViewLockedBy;
    TextView textViewLastDateModified;
    TextView textViewSharedWith;
    LinearLayout linearLayoutOuter;
    LinearLayout linearLayoutLock;
    ImageView iconMenu;
    ImageView imageViewAdmin;
    LinearLayout linearLayoutSharedWith;

    public MyViewHolder(View view) {
      super(view);
      textViewSheetName = (TextView) view.findViewById(R.id.textViewSheetName);
      textViewCreatedBy = (TextView) view.findViewById(R.id.textViewCreatedBy);
      textViewEnterprise = (TextView) view.findViewById(R.id.textViewEnterprise);
      textViewLockedBy  = (TextView) view.findViewById(R.id.textViewLockedBy);
      textViewLastDateModified = (TextView) view.findViewById(R.id.textViewLastDateModified);
        textViewSharedWith = (TextView)view.findViewById(R.id.textViewSharedWith);
      linearLayoutOuter = (LinearLayout) view.findViewById(R.id.linearLayoutOuter);
      linearLayoutLock = (LinearLayout) view.findViewById(R.id.linearLayoutLock);
      iconMenu = (ImageView) view.findViewById(R.id.iconMenu);
      imageViewAdmin = (ImageView) view.findViewById(R.id.imageViewAdmin);
        linearLayoutSharedWith = (LinearLayout)view.findViewById(R.id.linearLayoutSharedWith);
      // Uses the adapter's mContext, which onCreateViewHolder sets just before building the
      // holder.
      CommonMethods.setLightNotoSansFont(mContext,textViewSheetName);
      CommonMethods.setLightNotoSansFont(mContext,textViewLastDateModified);
    }
  }

  /**
   * Stored for all rows; handlers read it at click time, so it must be set before the first tap.
   */
  public void setListener(SheetListCallBackListener sheetListCallBackListener){
    this.sheetListCallBackListener = sheetListCallBackListener;
  }
}
