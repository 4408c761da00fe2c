/*
 * Runs enterprise setup as a four-slide AppIntro wizard: welcome, enterprise details, payment,
 * then users. Swiping is locked, so the pager moves forward only through the Next button, pressed
 * either by onNextButtonClick, the listener callback for the payment and users fragments, or by
 * onActivityResult after a successful purchase. A purchase result is parsed from JSON, and its
 * token, product, user count and matching monthly flag are written to LocalSharedPrefs. The Skip
 * button, relabelled as quit, asks for confirmation before returning to the main screen, and the
 * shared progress dialog is dismissed whenever the activity stops or is destroyed.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.paolorotolo.appintro.AppIntro;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.AddEnterpriseFragment;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.AddUsersFragment;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.PaymentFragment;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.WelcomeFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupEnterpriseActivity extends AppIntro implements AddUsersFragment.OnFragmentInteractionListener, PaymentFragment.OnFragmentInteractionListener {

    private Context mContext;

    /**
     * Slide fragments are kept as fields; the order of the addSlide calls in onCreate is the order
     * the pager shows them.
     */
    private AddEnterpriseFragment addEnterpriseFragment;
    private AddUsersFragment addUsersFragment;
    private PaymentFragment paymentFragment;
    private WelcomeFragment welcomeFragment;

    private MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Here mContext is the activity itself, not the application context, so CustomView and the
        // colour lookups get an activity context.
        mContext = this;

        welcomeFragment = new WelcomeFragment();
        addEnterpriseFragment = new AddEnterpriseFragment();
        paymentFragment = new PaymentFragment();
        addUsersFragment = new AddUsersFragment();

        addSlide(welcomeFragment);
        addSlide(addEnterpriseFragment);
        addSlide(paymentFragment);
        addSlide(addUsersFragment);

        setBarColor(ContextCompat.getColor(mContext, R.color.intrBarColor));
        setIndicatorColor(ContextCompat.getColor(mContext, R.color.colorAccent), ContextCompat.getColor(mContext, R.color.black_overlay));
        setColorSkipButton(ContextCompat.getColor(mContext, R.color.black_overlay));
        setSeparatorColor(ContextCompat.getColor(mContext, R.color.white));
        setNextArrowColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        setColorDoneText(ContextCompat.getColor(mContext, R.color.colorPrimary));

        // With swipe locked, users cannot move past a slide by swiping; Next and the quit dialog
        // are the only ways off it.
        setSwipeLock(true);
        showSkipButton(true);
        setSkipText(getString(R.string.text_quit_setup));
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonFirebaseMethods.trackScreenView(getApplicationContext(), "Setup Enterprise");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        mFirebaseAnalytics.setCurrentScreen(this, "Setup Enterprise", this.getClass().getSimpleName());
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        showMaterialDialog();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    @Override
    public void onNextButtonClick() {
        // Clicks AppIntro's own next button, so programmatic advancing follows the same path as a
        // user tap.
        nextButton.performClick();
    }

    @Override
    public void onBackPressed() {
        // Back acts only on the first slide, where the superclass closes the activity; on every
        // later slide it is ignored, so Back cannot leave the wizard part way.
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here and in onStop, so any progress dialog shown through the shared CustomView
        // instance is closed once this screen leaves view.
        CustomView.getInstance(mContext).dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        CustomView.getInstance(mContext).dismissProgressDialog();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 786 and 788 get identical handling; a result with any other code is passed
        // only to the superclass.
        if (requestCode == 786) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Only RESULT_OK is processed; a cancelled purchase leaves preferences untouched and
            // the pager on its current slide.
            if (resultCode == RESULT_OK) {
                try {
                    // purchaseData must parse as a JSON object; if it does not, the catch below
                    // swallows the error and the wizard does not advance.
                    JSONObject jo = new JSONObject(purchaseData);

                    String orderId = "";
                    if (jo.has("orderId")) {
                        orderId = jo.getString("orderId");
                    }

                    String purchaseToken = "";
                    // The token is stored only when the key exists; otherwise any token saved
                    // earlier is kept.
                    if (jo.has("purchaseToken")) {
                        purchaseToken = jo.getString("purchaseToken");
                        LocalSharedPrefs.setPurchaseToken(mContext, purchaseToken);
                    }

                    /* Stores the purchased subscription and its number of users */
                    String sku = "";
                    if (jo.has("productId")) {
                        // productId is compared ignoring case against four SKU string resources;
                        // for example the 5-user SKU stores that SKU, a user count of 5 and sets
                        // the 5-user flag true. Each branch sets only its own flag and does not
                        // clear the other three, and a product matching none of them stores
                        // nothing.
                        if (jo.getString("productId").equalsIgnoreCase(getString(R.string.sku_monthly_3_user_subscription))) {
                            sku = jo.getString("productId");
                            LocalSharedPrefs.setPurchaseSKU(mContext, sku);
                            LocalSharedPrefs.setNumberOfUsers(mContext, 3);
                            LocalSharedPrefs.setMonthly3Users(mContext, true);
                        } else if (jo.getString("productId").equalsIgnoreCase(getString(R.string.sku_monthly_5_user_subscription))) {
                            sku = jo.getString("productId");
                            LocalSharedPrefs.setPurchaseSKU(mContext, sku);
                            LocalSharedPrefs.setNumberOfUsers(mContext, 5);
                            LocalSharedPrefs.setMonthly5Users(mContext, true);
                        } else if (jo.getString("productId").equalsIgnoreCase(getString(R.string.sku_monthly_10_user_subscription))) {
                            sku = jo.getString("productId");
                            LocalSharedPrefs.setPurchaseSKU(mContext, sku);
                            LocalSharedPrefs.setNumberOfUsers(mContext, 10);
                            LocalSharedPrefs.setMonthly10Users(mContext, true);
                        } else if (jo.getString("productId").equalsIgnoreCase(getString(R.string.sku_monthly_15_user_subscription))) {
                            sku = jo.getString("productId");
                            LocalSharedPrefs.setPurchaseSKU(mContext, sku);
                            LocalSharedPrefs.setNumberOfUsers(mContext, 15);
                            LocalSharedPrefs.setMonthly15Users(mContext, true);
                        }
                    }

                    // Moves the pager one slide on once the purchase fields are stored, whether or
                    // not productId matched a known SKU.
                    onNextButtonClick();

                } catch (JSONException jsonException) {
                    // Malformed purchase data is ignored
                }
            }
        }

        // Same steps as the 786 branch above: store token, SKU, user count and flag, then advance.
        if (requestCode == 788) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);

                    String orderId = "";
                    if (jo.has("orderId")) {
                        orderId = jo.getString("orderId");
                    }

                    String purchaseToken = "";
                    if (jo.has("purchaseToken")) {
                        purchaseToken = jo.getString("purchaseToken");
                        LocalSharedPrefs.setPurchaseToken(mContext, purchaseToken);
                    }

                    /* Stores the purchased subscription and its number of users */
                    String sku = "";
                    if (jo.has("productId")) {
                        if (jo.getString("productId").equalsIgnoreCase(getString(R.string.sku_monthly_3_user_subscription))) {
                            sku = jo.getString("productId");
                            LocalSharedPrefs.setPurchaseSKU(mContext, sku);
                            LocalSharedPrefs.setNumberOfUsers(mContext, 3);
                            LocalSharedPrefs.setMonthly3Users(mContext, true);
                        } else if (jo.getString("productId").equalsIgnoreCase(getString(R.string.sku_monthly_5_user_subscription))) {
                            sku = jo.getString("productId");
                            LocalSharedPrefs.setPurchaseSKU(mContext, sku);
                            LocalSharedPrefs.setNumberOfUsers(mContext, 5);
                            LocalSharedPrefs.setMonthly5Users(mContext, true);
                        } else if (jo.getString("productId").equalsIgnoreCase(getString(R.string.sku_monthly_10_user_subscription))) {
                            sku = jo.getString("productId");
                            LocalSharedPrefs.setPurchaseSKU(mContext, sku);
                            LocalSharedPrefs.setNumberOfUsers(mContext, 10);
                            LocalSharedPrefs.setMonthly10Users(mContext, true);
                        } else if (jo.getString("productId").equalsIgnoreCase(getString(R.string.sku_monthly_15_user_subscription))) {
                            sku = jo.getString("productId");
                            LocalSharedPrefs.setPurchaseSKU(mContext, sku);
                            LocalSharedPrefs.setNumberOfUsers(mContext, 15);
                            LocalSharedPrefs.setMonthly15Users(mContext, true);
                        }
                    }

                    // Advances here too even when productId matched none of the four SKUs.
                    onNextButtonClick();

                } catch (JSONException jsonException) {
                    // Malformed purchase data is ignored
                }
            }
        }
    }

    /**
     * Builds a non-cancelable confirm dialog, so it closes only through Yes or No, and autoDismiss
     * closes it after either button. Yes opens MainTabActivity on tab3 in a cleared task and
     * finishes the wizard; No only closes the dialog and leaves the current slide in place.
     */
    private void showMaterialDialog() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(R.string.title_exit_setup)
                .theme(Theme.LIGHT)
                .content(R.string.message_quit_setup)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .cancelable(false)
                .autoDismiss(true)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            Intent intent = new Intent(SetupEnterpriseActivity.this, MainTabActivity.class);
                            intent.putExtra("tab", "tab3");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else if (which == DialogAction.NEGATIVE) {

                        }
                    }
                });
        // At most one exit dialog is kept: an existing one is dismissed before a new one is built
        // and shown, so repeated Skip taps never stack dialogs.
        if (dialog == null) {
            dialog = builder.build();
            dialog.show();
        } else {
            dialog.dismiss();
            dialog = builder.build();
            dialog.show();
        }
    }
}
