/*
 * Hosts the payment screen for the enterprise subscription and records the result of a completed
 * purchase. onCreate places a PaymentFragment into the linear layout container. The fragment
 * reports back through onNextButtonClick, and purchase results arrive through onActivityResult. A
 * successful result is parsed as JSON, and the purchase token and matched product tier are written
 * to LocalSharedPrefs. The code then sets the subscribed flag, renews through
 * CommonFirebaseMethods and sends the user to the third tab of MainTabActivity.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.PaymentFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionBuyActivity extends AppCompatActivity implements PaymentFragment.OnFragmentInteractionListener{
  /**
   * Application context taken in onCreate; onStop, onDestroy and onActivityResult pass it to
   * CustomView and LocalSharedPrefs rather than the activity.
   */
  private Context mContext;

  @BindView(R.id.linearLayout)
  LinearLayout linearLayoutHolder;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_subscription_buy);
    mContext = this.getApplicationContext();
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // The enter and exit animations play when the fragment is added; the pop pair plays only when
    // a back-stack entry is popped.
    fragmentTransaction.setCustomAnimations(R.anim.enter,R.anim.exit,R.anim.pop_enter,R.anim.pop_exit);
    PaymentFragment paymentFragment = new PaymentFragment();
    fragmentTransaction.add(R.id.linearLayout,paymentFragment);
    // commit() schedules the transaction, so the fragment attaches after onCreate returns, not
    // during this call.
    fragmentTransaction.commit();
  }

  @Override protected void onPostResume() {
    super.onPostResume();
    // Runs after every resume, so each return to this screen is logged: once through the app's
    // helper and once directly with setCurrentScreen, using the class's simple name as the screen
    // class.
    CommonFirebaseMethods.trackScreenView(getApplicationContext(), "Buy Subscription-Enterprise Edition");
    FirebaseAnalytics mFireBaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
    mFireBaseAnalytics.setCurrentScreen(this, "Buy Subscription-Enterprise Edition",this.getClass().getSimpleName());
  }

  @Override
  protected void onDestroy() {
    // The progress dialog belongs to the CustomView instance looked up with the application
    // context, so it is dismissed here before teardown.
    CustomView.getInstance(mContext).dismissProgressDialog();
    super.onDestroy();
  }

  @Override
  protected void onStop() {
    // Also dismissed on stop, so the dialog is cleared whenever the screen leaves view, not only
    // when it is destroyed.
    CustomView.getInstance(mContext).dismissProgressDialog();
    super.onStop();

  }

  @Override
  public void onBackPressed() {
    // REORDER_TO_FRONT brings an existing MainTabActivity in the task to the front if there is
    // one, otherwise starts one; the "tab" extra selects "tab3".
    super.onBackPressed();
    Intent intent = new Intent(SubscriptionBuyActivity.this,MainTabActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    intent.putExtra("tab","tab3");
    startActivity(intent);
    finish();
  }

  /**
   * Called by PaymentFragment and by onActivityResult after a successful purchase; performs the
   * same navigation as onBackPressed, without the super call.
   */
  @Override
  public void onNextButtonClick() {
    Intent intent = new Intent(SubscriptionBuyActivity.this,MainTabActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    intent.putExtra("tab","tab3");
    startActivity(intent);
    finish();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only these two request codes are handled; any other result stops after the super call.
    if (requestCode == 786 || requestCode == 788) {
      int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
      String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

      if (resultCode == RESULT_OK) {
        // Retrieve purchase token, order id from purchase data
        try {
          // If parsing fails, control jumps to the catch and skips the preference writes, the
          // renewal and the navigation below, so the activity stays on this screen.
          JSONObject purchaseJSONObject = new JSONObject(purchaseData);
          if (purchaseJSONObject.has("orderId")) {
            String orderID = purchaseJSONObject.getString("orderId");
          }
          if (purchaseJSONObject.has("purchaseToken")) {
            String purchaseToken = purchaseJSONObject.getString("purchaseToken");
            // The token is written only when the key is present in the purchase JSON.
            LocalSharedPrefs.setPurchaseToken(mContext,purchaseToken);
          }
          if (purchaseJSONObject.has("productId")) {
            // The productId is compared case-insensitively with four SKU strings, and a match
            // stores the SKU, the seat count (3, 5, 10 or 15) and that tier's flag. For example,
            // an id equal to sku_monthly_5_user_subscription stores 5 users and sets the 5-user
            // flag. An id that matches none of them writes none of these values.
            if (purchaseJSONObject.getString("productId")
                .equalsIgnoreCase(getString(R.string.sku_monthly_3_user_subscription))) {
              LocalSharedPrefs.setPurchaseSKU(mContext,purchaseJSONObject.getString("productId"));
              LocalSharedPrefs.setNumberOfUsers(mContext,3);
              LocalSharedPrefs.setMonthly3Users(mContext,true);

            } else if (purchaseJSONObject.getString("productId").equalsIgnoreCase(getString(R.string.sku_monthly_5_user_subscription))) {
              LocalSharedPrefs.setPurchaseSKU(mContext,purchaseJSONObject.getString("productId"));
              LocalSharedPrefs.setNumberOfUsers(mContext,5);
              LocalSharedPrefs.setMonthly5Users(mContext,true);

            } else if (purchaseJSONObject.getString("productId").equalsIgnoreCase(getString(R.string.sku_monthly_10_user_subscription))) {
              LocalSharedPrefs.setPurchaseSKU(mContext,purchaseJSONObject.getString("productId"));
              LocalSharedPrefs.setNumberOfUsers(mContext,10);
              LocalSharedPrefs.setMonthly10Users(mContext,true);

            } else if (purchaseJSONObject.getString("productId").equalsIgnoreCase(getString(R.string.sku_monthly_15_user_subscription))) {
              LocalSharedPrefs.setPurchaseSKU(mContext,purchaseJSONObject.getString("productId"));
              LocalSharedPrefs.setNumberOfUsers(mContext,15);
              LocalSharedPrefs.setMonthly15Users(mContext,true);

            }
          }

          // Reached for any purchase JSON that parses, whether or not a tier matched. It then
          // renews and navigates through onNextButtonClick, which finishes this activity.
          LocalSharedPrefs.saveIsSubscribed(mContext, true);
          CommonFirebaseMethods.renewSubscription(mContext, this, true);
          onNextButtonClick();

        } catch (JSONException e) {

        }
      }
    }
  }
}
