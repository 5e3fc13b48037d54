/*
 * STAND-IN for Google Play's in-app billing helper: billing is not rebuilt here. Setup succeeds,
 * every purchase flow ends unpaid (cancelled), and an inventory holds only the purchases that a
 * test recorded with recordPurchase.
 */
package com.evririo.lockscreen.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int IABHELPER_NOT_SET_UP = -1;

    /** Where the stand-in keeps the recorded purchases: the store's side, not the app's. */
    private static final String RECORD = "iab_stand_in_purchases";

    private final Context mContext;
    private boolean mSetupDone = false;

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    /** For tests: the store now holds a purchase of sku on this device. */
    public static void recordPurchase(Context context, String sku) {
        record(context).edit().putBoolean(sku, true).commit();
    }

    private static SharedPreferences record(Context context) {
        return context.getSharedPreferences(RECORD, Context.MODE_PRIVATE);
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return "User canceled";
            case IABHELPER_NOT_SET_UP:
                return "IAB helper is not set up";
            default:
                return "Unknown response " + code;
        }
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (!mSetupDone) {
            throw new IabException(new IabResult(IABHELPER_NOT_SET_UP, "Query before setup or after dispose."));
        }
        Inventory inventory = new Inventory();
        for (String sku : moreSkus) {
            if (record(mContext).getBoolean(sku, false)) {
                inventory.addPurchase(new Purchase(sku));
            }
        }
        return inventory;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                "No billing service in this build."), null);
    }

    /** No purchase flow is ever pending. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mSetupDone = false;
    }
}
