/*
 * Shows the available subscription tiers as a horizontally snapping carousel and lets the user buy
 * a tier or switch to a different one. Binding the billing service starts a chain: the connection
 * callback stores the service and starts a task that loads and sorts the four tier SKUs. That task
 * builds the list and then starts a second task, which reads the user's current subscriptions. The
 * second task writes them into local preferences and marks the owned tier in the list. Those
 * preference flags decide whether isPolicyRespected lets the setup slides move on.
 */
package com.galsara.barcodetosheetbusiness.enterprise.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.vending.billing.IInAppBillingService;
import com.github.paolorotolo.appintro.ISlidePolicy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.activities.SetupEnterpriseActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.SubscriptionBuyActivity;
import com.galsara.barcodetosheetbusiness.enterprise.adapters.PaymentOptionAdapter;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CenterZoomLayoutManager;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.classes.FirstLastItemSpacesDecoration;
import com.galsara.barcodetosheetbusiness.enterprise.classes.InAppBilling;
import com.galsara.barcodetosheetbusiness.enterprise.interfaces.PaymentClickListener;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppBillingData;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppPurchaseData;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppSku;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

public class PaymentFragment extends Fragment implements ISlidePolicy, PaymentClickListener {

    private static final int REQUEST_CODE = 786;
    @BindView(R.id.coordinatorLayout_buy_subscription)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.button_purchase_buy_subscription)
    Button btn_purchase;

    /**
     * Created in getInAppSkuDetailsTask.onPostExecute, so it is null until the first SKU load
     * finishes; UserSubscriptionTasks is only started after that point, so its
     * notifyDataSetChanged call finds it set.
     */
    private PaymentOptionAdapter paymentAdapter;
    private CenterZoomLayoutManager linearLayoutManager;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerViewPayment;
    /**
     * SKU bought by the purchase button; onCreateView sets it to the 3-user tier and nothing in
     * this class changes it afterwards.
     */
    String mSkuToPurchase;
    /**
     * Replaced wholesale by the SKU task and kept sorted by tier size, so its indexes are the
     * adapter positions that onLinearLayoutClick receives; an empty list means nothing has loaded
     * yet, which makes setUserVisibleHint bind again.
     */
    ArrayList<InAppSku> inAppSkuList = new ArrayList<>();
    private Context mContext;
    private Activity mActivity;
    /**
     * Null until the billing connection is established and again after it drops; every billing
     * call in this class passes it through.
     */
    private IInAppBillingService mService;
    private OnFragmentInteractionListener mListener;

    public PaymentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_payment, container, false);
        ButterKnife.bind(this, v);

        mSkuToPurchase = getString(R.string.sku_monthly_3_user_subscription);

        // Only the standalone purchase screen loads at creation; in any other host, loading waits
        // until setUserVisibleHint reports the page as visible.
        if (getActivity() instanceof SubscriptionBuyActivity) {
            InAppBilling.getInstance(mContext).bindService(getActivity(), new billingServiceConnection());
        }

        initBtnPurchaseClickListener();

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // The empty-list check stops a rebind and reload every time the user swipes back to this
        // page after the SKUs are already shown.
        if (isVisibleToUser && inAppSkuList.size() == 0) {
            InAppBilling.getInstance(mContext).bindService(getActivity(), new billingServiceConnection());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext and mActivity are only assigned here, so every later use depends on the host
        // implementing the listener; otherwise attaching fails at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mContext = context;
            mActivity = getActivity();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public boolean isPolicyRespected() {

        // The four tier flags are written by UserSubscriptionTasks, so the user cannot move past
        // this slide until a subscription check has found at least one tier.
        if (!LocalSharedPrefs.getIsMonthly3Users(mContext) && !LocalSharedPrefs.getIsMonthly5Users(mContext) &&
                !LocalSharedPrefs.getIsMonthly10Users(mContext) && !LocalSharedPrefs.getIsMonthly15Users(mContext)) {
            Toasty.error(mContext.getApplicationContext(), getString(R.string.message_make_payment), Toast.LENGTH_LONG, false).show();
            return false;
        }

        return true;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {

    }

    @Override
    public void onResume() {
        super.onResume();
        CommonFirebaseMethods.trackScreenView(mContext, "Payment Screen");
        FirebaseAnalytics.getInstance(mContext).setCurrentScreen(getActivity(), "Payment Screen", this.getClass().getSimpleName());
    }

    public interface OnFragmentInteractionListener {
        void onNextButtonClick();
    }

    /**
     * Entry point of the loading chain: each successful bind leads to one SKU load, which in turn
     * starts one subscription check.
     */
    public class billingServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            // The SKU query runs only after the binder is available, because it passes mService
            // straight to the billing helper.
            new getInAppSkuDetailsTask().execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    }

    /**
     * Keeps every digit in the string and joins them together, so "15 Users" gives 15, "3 Users"
     * gives 3, and a title with no digits gives 0.
     */
    private int extractInt(String str) {
        String num = str.replaceAll("\\D", "");
        // return 0 if no digits found
        return num.isEmpty() ? 0 : Integer.parseInt(num);
    }

    /**
     * Shows a progress dialog, queries the details of the four tier SKUs off the main thread, and
     * then builds the carousel on the main thread.
     */
    private class getInAppSkuDetailsTask extends AsyncTask<Void, Void, ArrayList<InAppSku>> {
        @Override
        protected void onPreExecute() {
            CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait), getString(R.string.message_available_subscriptions), getActivity());
            super.onPreExecute();
        }

        @Override
        protected ArrayList<InAppSku> doInBackground(Void... voids) {

            try {
                // These four resource IDs are the only products queried; any new tier needs an
                // entry here and in the UserSubscriptionTasks matching.
                ArrayList<String> skulist = new ArrayList<>();
                skulist.add(getString(R.string.sku_monthly_3_user_subscription));
                skulist.add(getString(R.string.sku_monthly_5_user_subscription));
                skulist.add(getString(R.string.sku_monthly_10_user_subscription));
                skulist.add(getString(R.string.sku_monthly_15_user_subscription));

                // The query result replaces the field directly; if the query throws, the previous
                // list is kept and shown again.
                inAppSkuList = InAppBilling.getInstance(mContext).getInAppSkuDetails(skulist, mService);

                // Sort according to the number in the title
                Collections.sort(inAppSkuList, new Comparator<InAppSku>() {
                    @Override
                    public int compare(InAppSku productSku1, InAppSku productSku2) {
                        String name1 = productSku1.getTitle();
                        String name2 = productSku2.getTitle();

                        // Numeric order rather than text order: "3 Users" (3) sorts before "15
                        // Users" (15), whereas plain string comparison would put "15" first.
                        return extractInt(name1) - extractInt(name2);
                    }
                });
            } catch (JSONException | RemoteException e) {

            }

            return inAppSkuList;

        }

        @Override
        protected void onPostExecute(ArrayList<InAppSku> list) {
            //define snap margin
            int snapMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());

            // Moves at most one item per fling, whatever its speed: a negative velocity targets
            // the previous item and any other velocity targets the next one.
            LinearSnapHelper snapHelper = new LinearSnapHelper() {
                @Override
                public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                    View centerView = findSnapView(layoutManager);
                    if (centerView == null)
                        return RecyclerView.NO_POSITION;

                    int position = layoutManager.getPosition(centerView);
                    int targetPosition = -1;
                    if (layoutManager.canScrollHorizontally()) {
                        if (velocityX < 0) {
                            targetPosition = position - 1;
                        } else {
                            targetPosition = position + 1;
                        }
                    }

                    // When both axes can scroll, this later check overrides the horizontal result;
                    // when neither can, the target stays -1 and the clamp below turns it into 0.
                    if (layoutManager.canScrollVertically()) {
                        if (velocityY < 0) {
                            targetPosition = position - 1;
                        } else {
                            targetPosition = position + 1;
                        }
                    }

                    final int firstItem = 0;
                    final int lastItem = layoutManager.getItemCount() - 1;
                    // Clamps to a valid index: flinging back from item 0 gives -1, which becomes
                    // 0, and flinging forward from the last of four items gives 4, which becomes
                    // 3.
                    targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
                    return targetPosition;
                }
            };

            // The SnapHelper refuses to attach to a RecyclerView that already has a fling
            // listener, and this method can run again after a rebind, so the old listener is
            // cleared first.
            recyclerViewPayment.setOnFlingListener(null);

            //attach snap helper, and setup recycler/layout manager etc:
            snapHelper.attachToRecyclerView(recyclerViewPayment);
            linearLayoutManager = new CenterZoomLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            recyclerViewPayment.setLayoutManager(linearLayoutManager);
            // Receives the list field itself, not a copy, so the is_purchased flags that
            // UserSubscriptionTasks changes later show up after notifyDataSetChanged.
            paymentAdapter = new PaymentOptionAdapter(inAppSkuList, getActivity());
            recyclerViewPayment.setAdapter(paymentAdapter);
            recyclerViewPayment.setItemAnimator(new DefaultItemAnimator());
            paymentAdapter.setListener(PaymentFragment.this);
            recyclerViewPayment.addItemDecoration(new FirstLastItemSpacesDecoration(snapMargin, false));
            recyclerViewPayment.scrollToPosition(0);
            recyclerViewPayment.invalidate();
            recyclerViewPayment.requestLayout();
            CustomView.getInstance(mContext).dismissProgressDialog();

            // Started here, rather than at bind time, so the purchase check can flag entries in a
            // list that is already loaded and shown.
            new UserSubscriptionTasks(mService, getActivity(), mContext).execute();
        }
    }

    /**
     * Keeps its own copies of the service, activity and context, captured when it is created;
     * these fields hide the fragment's fields of the same names inside this class.
     */
    public class UserSubscriptionTasks extends AsyncTask<Void, Void, InAppBillingData> {
        public IInAppBillingService mService;
        public Activity mActivity;
        public Context mContext;

        public UserSubscriptionTasks(IInAppBillingService mService, Activity mActivity, Context mContext) {
            this.mService = mService;
            this.mActivity = mActivity;
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait), getString(R.string.message_checking_active_subs), getActivity());
            super.onPreExecute();
        }

        @Override
        protected InAppBillingData doInBackground(Void... voids) {

            try {
                // Any exception gives null, which onPostExecute treats the same as having no
                // subscriptions.
                return InAppBilling.getInstance(mContext).getUserSubscriptions(mService);
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(InAppBillingData purchaseData) {
            CustomView.getInstance(mContext).dismissProgressDialog();
            // When the result is null or empty, only the dialog is dismissed; the stored tier
            // flags and the is_purchased marks keep their earlier values.
            if (purchaseData != null && purchaseData.getPurchaseDataList().size() != 0) {
                // All four flags are cleared first, so a tier that is no longer returned does not
                // stay enabled from an earlier check.
                LocalSharedPrefs.setMonthly3Users(mContext, false);
                LocalSharedPrefs.setMonthly5Users(mContext, false);
                LocalSharedPrefs.setMonthly10Users(mContext, false);
                LocalSharedPrefs.setMonthly15Users(mContext, false);

                // Records are handled in list order: when several have state "0", each tier's flag
                // is set, but the stored SKU, user count and token come from the last one.
                for (InAppPurchaseData data : purchaseData.getPurchaseDataList()) {
                    if (data.getProductId().equalsIgnoreCase(getString(R.string.sku_monthly_5_user_subscription))) {

                        // Only records with purchase state "0" change the stored preferences; the
                        // is_purchased marks below are updated whatever the state.
                        if (data.getPurchaseState().equalsIgnoreCase("0")) {
                            LocalSharedPrefs.setMonthly5Users(mContext, true);
                            LocalSharedPrefs.saveIsSubscribed(mContext, true);
                            LocalSharedPrefs.setPurchaseSKU(mContext, data.getProductId());
                            LocalSharedPrefs.setNumberOfUsers(mContext, 5);
                            LocalSharedPrefs.setPurchaseToken(mContext, data.getPurchaseToken());
                        }

                        // Resets every entry, so each matching record clears the marks set by
                        // earlier records; after the loop only the last matched tier is flagged in
                        // the list.
                        for (InAppSku inAppSku : inAppSkuList) {
                            if (data.getProductId().equalsIgnoreCase(inAppSku.getProductId())) {
                                inAppSku.setIs_purchased(true);
                            } else {
                                inAppSku.setIs_purchased(false);
                            }
                        }
                    }

                    if (data.getProductId().equalsIgnoreCase(getString(R.string.sku_monthly_3_user_subscription))) {

                        if (data.getPurchaseState().equalsIgnoreCase("0")) {
                            LocalSharedPrefs.setMonthly3Users(mContext, true);
                            LocalSharedPrefs.saveIsSubscribed(mContext, true);
                            LocalSharedPrefs.setPurchaseSKU(mContext, data.getProductId());
                            LocalSharedPrefs.setNumberOfUsers(mContext, 3);
                            LocalSharedPrefs.setPurchaseToken(mContext, data.getPurchaseToken());
                        }

                        for (InAppSku inAppSku : inAppSkuList) {
                            if (data.getProductId().equalsIgnoreCase(inAppSku.getProductId())) {
                                inAppSku.setIs_purchased(true);
                            } else {
                                inAppSku.setIs_purchased(false);
                            }
                        }
                    }

                    if (data.getProductId().equalsIgnoreCase(getString(R.string.sku_monthly_10_user_subscription))) {

                        if (data.getPurchaseState().equalsIgnoreCase("0")) {
                            LocalSharedPrefs.setMonthly10Users(mContext, true);
                            LocalSharedPrefs.saveIsSubscribed(mContext, true);
                            LocalSharedPrefs.setPurchaseSKU(mContext, data.getProductId());
                            LocalSharedPrefs.setNumberOfUsers(mContext, 10);
                            LocalSharedPrefs.setPurchaseToken(mContext, data.getPurchaseToken());
                        }

                        for (InAppSku inAppSku : inAppSkuList) {
                            if (data.getProductId().equalsIgnoreCase(inAppSku.getProductId())) {
                                inAppSku.setIs_purchased(true);
                            } else {
                                inAppSku.setIs_purchased(false);
                            }
                        }

                    }

                    if (data.getProductId().equalsIgnoreCase(getString(R.string.sku_monthly_15_user_subscription))) {

                        if (data.getPurchaseState().equalsIgnoreCase("0")) {
                            LocalSharedPrefs.setMonthly15Users(mContext, true);
                            LocalSharedPrefs.saveIsSubscribed(mContext, true);
                            LocalSharedPrefs.setPurchaseSKU(mContext, data.getProductId());
                            LocalSharedPrefs.setNumberOfUsers(mContext, 15);
                            LocalSharedPrefs.setPurchaseToken(mContext, data.getPurchaseToken());
                        }

                        for (InAppSku inAppSku : inAppSkuList) {
                            if (data.getProductId().equalsIgnoreCase(inAppSku.getProductId())) {
                                inAppSku.setIs_purchased(true);
                            } else {
                                inAppSku.setIs_purchased(false);
                            }
                        }
                    }

                }
                // Redraws the carousel so the tier marked as purchased shows its new state.
                paymentAdapter.notifyDataSetChanged();
                // What happens after a subscription is found depends on the host: the setup flow
                // only shows a confirmation, while the purchase screen hands over to the renewal
                // logic.
                if (mActivity instanceof SetupEnterpriseActivity) {
                    Toasty.success(mContext.getApplicationContext(), getString(R.string.message_already_subscribed), Toast.LENGTH_LONG).show();
                } else if (mActivity instanceof SubscriptionBuyActivity) {
                    CommonFirebaseMethods.renewSubscription(mContext, getActivity(), false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initBtnPurchaseClickListener() {

        btn_purchase.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Always buys mSkuToPurchase rather than the tier centred in the carousel;
                    // launch or remote failures are caught and nothing is shown.
                    InAppBilling.getInstance(mContext).purchaseSku(getActivity(), mSkuToPurchase, mService);
                } catch (IntentSender.SendIntentException e) {
                } catch (RemoteException e) {
                }
            }
        });

    }

    @Override
    public void onLinearLayoutClick(int productSkuPos) {
        // Decides between a plain purchase and an upgrade by checking which SKUs are flagged as
        // purchased.
        boolean isActivePurchase = false;
        try {
            ArrayList<String> activeSubsArray = new ArrayList<>();

            for (InAppSku sku : inAppSkuList) {
                if (sku.is_purchased()) {
                    isActivePurchase = true;
                    activeSubsArray.add(sku.getProductId());
                }
            }

            // Example: if the 3-user tier is flagged and the user taps the 10-user tier, the
            // 10-user SKU is sent as an upgrade with the 3-user SKU in the replaced list; tapping
            // the 3-user tier shows the already-subscribed dialog instead.
            InAppSku sku = inAppSkuList.get(productSkuPos);
            if (sku.is_purchased()) {
                CommonFirebaseMethods.showAlreadySubscribedDialog(getActivity());
            } else if (isActivePurchase) {
                InAppBilling.getInstance(mContext).upgradeSubscription(getActivity(), sku.getProductId(), activeSubsArray, mService);
            } else {
                InAppBilling.getInstance(mContext).purchaseSku(getActivity(), sku.getProductId(), mService);
            }
        } catch (IntentSender.SendIntentException e) {
        } catch (RemoteException e) {
        }
    }

}
