/*
 * Wraps the Play in-app billing service at API version 7 for subscriptions ("subs") and one-time
 * products ("inapp"). It binds the service, lists owned items, fetches SKU details and launches
 * purchase flows. Callers bind with bindService first, then pass the connected
 * IInAppBillingService to each other method. Responses arrive as Bundles holding JSON strings,
 * which are parsed into InAppPurchaseData and InAppSku models. Each purchase flow starts the
 * store's buy intent with its own request code, so the activity's result handler can tell
 * subscriptions, products and upgrades apart.
 */
package com.galsara.barcodetosheetbusiness.enterprise.classes;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppBillingData;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppPurchaseData;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppSku;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling {
    /**
     * 786 marks a subscription purchase from purchaseSku, 787 a product purchase, and 788 a
     * subscription upgrade.
     */
    public static final int REQUEST_CODE = 786;
    public static final int REQUEST_CODE_PRODUCTS = 787;
    public static final int REQUEST_CODE_UPGRADE = 788;
    private static InAppBilling mInstance;
    /**
     * Holds the context from the first getInstance call and is used only for the package name.
     */
    private static Context mContext;

    /**
     * Passed as the final string argument to every getPurchases, getBuyIntent and
     * getBuyIntentExtraParams call.
     */
    private String developerPayload = "bGoa+V7g/yqDXgkHGDdgDGDqq+JTFn4uQZbPiQJo4yufFgyFDg";
    private int InAppBillingVersion = 7;
    /**
     * Shared by both purchase queries and handed to their results, not copied, so each query
     * clears and refills the list that an earlier result still holds.
     */
    private ArrayList<InAppPurchaseData> listInAppPurchaseData = new ArrayList<>();
    private static final String SUBSCRIPTION = "subs";
    private static final String PRODUCTS = "inapp";

    private InAppBilling(Context context) {
        mContext = context;
    }

    public static synchronized InAppBilling getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new InAppBilling(context);
        }
        return mInstance;
    }

    /**
     * The intent names the Play Store package explicitly; the caller's ServiceConnection receives
     * the service once binding completes.
     */
    public void bindService(Activity mActivity, ServiceConnection serviceConnection) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        mActivity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * A response code of 0 means success; any other code returns an InAppBillingData with none of
     * its lists or token set.
     */
    public InAppBillingData getUserSubscriptions(IInAppBillingService mService) throws RemoteException, JSONException {
        Bundle bundleResponse = mService.getPurchases(InAppBillingVersion, mContext.getPackageName(), SUBSCRIPTION, developerPayload);
        int response = bundleResponse.getInt("RESPONSE_CODE");
        InAppBillingData response_data=new InAppBillingData();
        if (response == 0) {
            // The data, item and signature lists are parallel, one entry per owned subscription.
            ArrayList<String> purchaseDataList = bundleResponse.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            response_data.setPurchaseItemList(bundleResponse.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
            response_data.setSignatureList(bundleResponse.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"));
            response_data.setContinuationToken(bundleResponse.getString("INAPP_CONTINUATION_TOKEN"));
            listInAppPurchaseData.clear();


            // Each purchase must carry packageName, productId, purchaseTime, purchaseState and
            // autoRenewing, or JSONException aborts the whole call; getString turns non-string
            // values into text, e.g. 0 becomes "0" and true becomes "true".
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                InAppPurchaseData inAppPurchaseData = new InAppPurchaseData();
                String purchaseData = purchaseDataList.get(i);
                JSONObject jsonObject = new JSONObject(purchaseData);
                inAppPurchaseData.setPackageName(jsonObject.getString("packageName"));
                inAppPurchaseData.setProductId(jsonObject.getString("productId"));
                inAppPurchaseData.setPurchaseTime(jsonObject.getLong("purchaseTime"));
                inAppPurchaseData.setPurchaseState(jsonObject.getString("purchaseState"));
                inAppPurchaseData.setAutoRenewing(jsonObject.getString("autoRenewing"));
                // orderId and purchaseToken are optional and stay unset when absent.
                if (jsonObject.has("orderId"))
                    inAppPurchaseData.setOrderId(jsonObject.getString("orderId"));
                if (jsonObject.has("purchaseToken"))
                    inAppPurchaseData.setPurchaseToken(jsonObject.getString("purchaseToken"));
                listInAppPurchaseData.add(inAppPurchaseData);
            }
            response_data.setPurchaseDataList(listInAppPurchaseData);
        }
        return response_data;
    }

    /**
     * Same flow as getUserSubscriptions but for one-time products, which are parsed without
     * autoRenewing.
     */
    public InAppBillingData getUserPurchases(IInAppBillingService mService) throws RemoteException, JSONException {
        Bundle bundleResponse = mService.getPurchases(InAppBillingVersion, mContext.getPackageName(), PRODUCTS, developerPayload);
        int response = bundleResponse.getInt("RESPONSE_CODE");
        InAppBillingData response_data=new InAppBillingData();
        if (response == 0) {
            ArrayList<String> purchaseDataList = bundleResponse.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            response_data.setPurchaseItemList(bundleResponse.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
            response_data.setSignatureList(bundleResponse.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"));
            response_data.setContinuationToken(bundleResponse.getString("INAPP_CONTINUATION_TOKEN"));
            listInAppPurchaseData.clear();

            for (int i = 0; i < purchaseDataList.size(); ++i) {
                InAppPurchaseData inAppPurchaseData = new InAppPurchaseData();
                String purchaseData = purchaseDataList.get(i);
                JSONObject jsonObject = new JSONObject(purchaseData);
                inAppPurchaseData.setPackageName(jsonObject.getString("packageName"));
                inAppPurchaseData.setProductId(jsonObject.getString("productId"));
                inAppPurchaseData.setPurchaseTime(jsonObject.getLong("purchaseTime"));
                inAppPurchaseData.setPurchaseState(jsonObject.getString("purchaseState"));
                if (jsonObject.has("orderId"))
                    inAppPurchaseData.setOrderId(jsonObject.getString("orderId"));
                if (jsonObject.has("purchaseToken"))
                    inAppPurchaseData.setPurchaseToken(jsonObject.getString("purchaseToken"));
                listInAppPurchaseData.add(inAppPurchaseData);
            }
            response_data.setPurchaseDataList(listInAppPurchaseData);
        }
        return response_data;
    }

    /**
     * Looks up subscription details for the given ids; a non-zero response code returns an empty
     * list.
     */
    public ArrayList<InAppSku> getInAppSkuDetails(ArrayList<String> ItemId, IInAppBillingService mService) throws RemoteException, JSONException {
        ArrayList<InAppSku> mList = new ArrayList<>();
        Bundle queryDetails = new Bundle();
        queryDetails.putStringArrayList("ITEM_ID_LIST", ItemId);
        Bundle detailsOfItems = mService.getSkuDetails(InAppBillingVersion, mContext.getPackageName(), SUBSCRIPTION, queryDetails);
        int response = detailsOfItems.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> responseList
                    = detailsOfItems.getStringArrayList("DETAILS_LIST");
            // Each entry must have productId, price, title and description, or JSONException
            // aborts the lookup.
            for (String singleResponse : responseList) {
                InAppSku object = new InAppSku();
                JSONObject json = new JSONObject(singleResponse);
                object.setProductId(json.getString("productId"));
                object.setPrice(json.getString("price"));
                object.setTitle(json.getString("title"));
                object.setDescription(json.getString("description"));
                // Strip the ISO 8601 period markers, e.g. "P7D" -> "7"
                if (json.has("freeTrialPeriod"))
                    object.setFree_trial_days(json.getString("freeTrialPeriod").replaceAll("[PD]", ""));
                // Introductory price is optional and stored as the formatted string the store
                // sends.
                if (json.has("introductoryPrice"))
                    object.setIntroductory_price(json.getString("introductoryPrice"));
                mList.add(object);
            }
        }
        return mList;
    }

    /**
     * Product version of the lookup; products carry no trial or introductory fields, so none are
     * read.
     */
    public ArrayList<InAppSku> getInAppSkuDetailsProducts(ArrayList<String> ItemId, IInAppBillingService mService) throws RemoteException, JSONException {
        ArrayList<InAppSku> mList = new ArrayList<>();
        Bundle queryDetails = new Bundle();
        queryDetails.putStringArrayList("ITEM_ID_LIST", ItemId);
        Bundle detailsOfItems = mService.getSkuDetails(InAppBillingVersion, mContext.getPackageName(), PRODUCTS, queryDetails);
        int response = detailsOfItems.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> responseList
                    = detailsOfItems.getStringArrayList("DETAILS_LIST");
            for (String singleResponse : responseList) {
                InAppSku object = new InAppSku();
                JSONObject json = new JSONObject(singleResponse);
                object.setProductId(json.getString("productId"));
                object.setPrice(json.getString("price"));
                object.setTitle(json.getString("title"));
                object.setDescription(json.getString("description"));
                mList.add(object);
            }
        }
        return mList;
    }


    /**
     * Swaps the subscriptions in sku_id_to_replace for Sku, with proration on; the result comes
     * back under REQUEST_CODE_UPGRADE.
     */
    public void upgradeSubscription(Activity activity, String Sku, ArrayList<String> sku_id_to_replace, IInAppBillingService mService) throws IntentSender.SendIntentException, RemoteException {
        Bundle buyIntentExtraParams = new Bundle();
        buyIntentExtraParams.putStringArrayList("skusToReplace", sku_id_to_replace);
        buyIntentExtraParams.putBoolean("replaceSkusProration", true);

        Bundle upgradeBuyIntent = mService.getBuyIntentExtraParams(
                InAppBillingVersion, mContext.getPackageName(), Sku, SUBSCRIPTION, developerPayload, buyIntentExtraParams);

        // The response must contain BUY_INTENT; the three trailing zeros are the fill-in intent's
        // flag mask, flag values and extra flags.
        activity.startIntentSenderForResult(((PendingIntent) upgradeBuyIntent.getParcelable("BUY_INTENT")).getIntentSender(),
                REQUEST_CODE_UPGRADE, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
    }

    /**
     * Starts a subscription purchase whose result arrives under REQUEST_CODE.
     */
    public void purchaseSku(Activity activity, String mSku, IInAppBillingService mService) throws IntentSender.SendIntentException, RemoteException {
        Bundle fetchBuyIntent = mService.getBuyIntent(InAppBillingVersion, mContext.getPackageName(), mSku, SUBSCRIPTION, developerPayload);
        PendingIntent pendingIntent = fetchBuyIntent.getParcelable("BUY_INTENT");
        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());

    }

    /**
     * Starts a one-time product purchase whose result arrives under REQUEST_CODE_PRODUCTS.
     */
    public void purchaseSkuProducts(Activity activity, String mSku, IInAppBillingService mService) throws IntentSender.SendIntentException, RemoteException {

        Bundle fetchBuyIntent = mService.getBuyIntent(InAppBillingVersion, mContext.getPackageName(), mSku, PRODUCTS, developerPayload);
        PendingIntent pendingIntent = fetchBuyIntent.getParcelable("BUY_INTENT");
        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_PRODUCTS, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());

    }
}
