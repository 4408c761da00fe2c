/*
 * Looks up Play in-app product details for one SKU, chosen by the hosting activity, and offers
 * each result for purchase. onPreExecute shows a progress dialog through the CustomView singleton.
 * doInBackground builds a one-element SKU list and queries InAppBilling with the billing service.
 * onPostExecute closes the dialog and passes each product to the purchase prompt that matches the
 * activity type.
 */
package com.galsara.barcodetosheetbusiness.classes;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.CreateNewInventorySheetActivity;
import com.galsara.barcodetosheetbusiness.activities.ImportGoogleSheetActivity;
import com.galsara.barcodetosheetbusiness.activities.InventorySheetEditActivity;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.classes.InAppBilling;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppSku;

import java.util.ArrayList;

import org.json.JSONException;

public class GetSKUDetailsTask extends AsyncTask<Void, Void, ArrayList<InAppSku>> {

    IInAppBillingService mService; // reference to mService
    Activity mActivity;
    Context mContext;
    ArrayList<InAppSku> inAppSkuList;

    /**
     * The same billing service reference is used for the details query and passed on to each
     * purchase prompt.
     */
    public GetSKUDetailsTask(Activity mActivity, Context mContext,IInAppBillingService mService) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.mService = mService;
    }

    // onPreExecute invoked on UI thread before background operation starts
    @Override
    protected void onPreExecute() {

        CustomView.getInstance(mContext).showProgressDialog(mContext.getString(R.string.please_wait),
                mContext.getString(R.string.getting_picture_pack_details), mActivity);
    }

    // doInBackground executed on non-UI separate thread
    @Override
    protected ArrayList<InAppSku> doInBackground(Void... arg0) {
        try {
            final ArrayList<String> skuList = new ArrayList<>();
            // This choice must agree with the checks in onPostExecute. ImportGoogleSheetActivity
            // gets the spreadsheet SKU and the spreadsheet prompt, and the two sheet-editing
            // activities get the picture SKU and the picture prompt. Any other activity fetches
            // the picture SKU but shows nothing.
            if (mActivity instanceof ImportGoogleSheetActivity){
                skuList.add(mContext.getString(R.string.sku_googleSpreadsheet_purchse));
            }
            else{
                skuList.add(mContext.getString(R.string.sku_picture_purchase));
            }
            // If a RemoteException or JSONException is thrown, inAppSkuList keeps its earlier
            // value, which is null on a first run, and that value is returned.
            inAppSkuList = InAppBilling.getInstance(mContext).getInAppSkuDetailsProducts(skuList, mService);
        } catch (RemoteException | JSONException e) {
        }
        return inAppSkuList;
    }

    // onPostExecute invoked on UI thread after background process to get google sku products
    @Override
    protected void onPostExecute(ArrayList<InAppSku> result) {
        // The dialog is closed before the null check, so it also disappears when the lookup
        // produced nothing.
        CustomView.getInstance(mContext).dismissProgressDialog();

        // nothing to show when the sku details could not be loaded
        if (result == null) {
            return;
        }

        if (mActivity instanceof CreateNewInventorySheetActivity || mActivity instanceof InventorySheetEditActivity) {
            // One prompt is shown per returned product, and an empty list shows none.
            for (InAppSku inAppSku : result) {
                CommonMethods.showPictureInAppPurchase(mActivity, mContext, inAppSku, mService);
            }
        }
        if (mActivity instanceof ImportGoogleSheetActivity){
            for (InAppSku inAppSku : result){
                CommonMethods.showGoogleSpreadsheetInAppPurchase(mActivity, mContext, inAppSku, mService);
            }
        }
    }
}
