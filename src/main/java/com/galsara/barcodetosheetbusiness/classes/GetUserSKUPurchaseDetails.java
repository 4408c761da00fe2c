/*
 * Restores earlier purchases by asking the billing service which items the user owns. It then sets
 * local flags for the picture pack and Google spreadsheet SKUs. A progress dialog is shown before
 * the query and closed after the result is handled. The query runs on a worker thread, while flag
 * updates and the final toast happen on the UI thread in onPostExecute.
 */
package com.galsara.barcodetosheetbusiness.classes;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.classes.InAppBilling;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppBillingData;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppPurchaseData;

import org.json.JSONException;

/**
 * AsyncTask fetches the details of previous user purchase
 * That is list of SKU purchased in JSONObject which is parsed in the object variable 'inAppSkuList'.
 */
public class GetUserSKUPurchaseDetails extends AsyncTask<Void, Void, InAppBillingData> {

    IInAppBillingService mService; // reference to mService
    Activity mActivity;
    Context mContext;
    InAppBillingData inAppSkuList;

    public GetUserSKUPurchaseDetails(Activity mActivity, Context mContext, IInAppBillingService mService) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.mService = mService;
    }

    // onPreExecute invoked on UI thread before background operation starts
    @Override
    protected void onPreExecute() {

        CustomView.getInstance(mContext).showProgressDialog(mContext.getString(R.string.please_wait),
                mContext.getString(R.string.checking_for_previous_purchase), mActivity);
    }

    // doInBackground executed on non-UI separate thread
    @Override
    protected InAppBillingData doInBackground(Void... arg0) {
        try {
            // On either exception the message is logged at debug level, and inAppSkuList keeps its
            // earlier value, null on a first run.
            inAppSkuList = InAppBilling.getInstance(mContext).getUserPurchases(mService);
        } catch (RemoteException e) {
            Log.d(GetUserSKUPurchaseDetails.class.getSimpleName(), e.getMessage());
        } catch (JSONException e) {
            Log.d(GetUserSKUPurchaseDetails.class.getSimpleName(), e.getMessage());
        }
        return inAppSkuList;
    }

    // onPostExecute invoked on UI thread after background process to get google previous purchases
    @Override
    protected void onPostExecute(InAppBillingData result) {
        // A null result or an empty purchase list skips the flag updates, but the toast and dialog
        // dismissal below still run.
        if (result != null && result.getPurchaseDataList().size() != 0) {
            for (InAppPurchaseData item: result.getPurchaseDataList()){
                // Each purchase is checked against both SKUs independently and without regard to
                // case. Flags are only ever set to true here and never cleared.
                if (item.getProductId().equalsIgnoreCase(mContext.getString(R.string.sku_picture_purchase))){
                    LocalSharedPrefs.saveIsPicturePurchased(mContext, true);
                }

                if (item.getProductId().equalsIgnoreCase(mContext.getString(R.string.sku_googleSpreadsheet_purchse))){
                    LocalSharedPrefs.saveIsGoogleShreadsheetPurchased(mContext, true);
                }

            }
        }
        // The toast depends only on the stored picture flag, read after the loop, so a flag saved
        // earlier also counts. A user who owns only the spreadsheet SKU sees the pack_not_restored
        // message.
        if (LocalSharedPrefs.getIsPicturePurchase(mContext))
            Toast.makeText(mContext, R.string.purchase_restored,Toast.LENGTH_LONG).show();
        else
            Toast.makeText(mContext, R.string.pack_not_restored,Toast.LENGTH_LONG).show();

        CustomView.getInstance(mContext).dismissProgressDialog();

    }
}
