/*
 * Runs purchases of single items for one Activity, paying either through the billing helper or
 * from a locally stored credit balance. At most one pending Transaction is kept in memory, and its
 * item id is persisted so that a new instance picks it up again. Billing setup starts in onResume.
 * When setup succeeds, onIabSetupFinished queues an inventory query on a shared thread pool, which
 * reports the item as owned, launches the purchase flow, or reports the item unchanged. Results of
 * the purchase flow arrive through handleActivityResult, and a successful purchase triggers a
 * fresh query. Inventory outcomes reach callbacks on pool threads, not on the caller's thread.
 */
package com.evririo.lockscreen.purchase;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evririo.pinball.dynamictheme.Application;
import com.evririo.pinball.dynamictheme.R;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The same instance listens for both setup results and purchase results, so the flow launched in
 * queryInventoryAsync reports back to onIabPurchaseFinished here.
 */
public class PaymentHelper implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

    /**
     * onFinished is called both when the item is owned and when it is not, so receivers must read
     * getPurchaseState to tell the two apart.
     */
    public static interface Callback {

        void onFinished(PurchasedItem purchasedItem);
        void onError(String error);
    }

    /**
     * Inventory queries are synchronous calls that return an Inventory, so they run on this shared
     * pool and not on the calling thread.
     */
    private final static Executor EX = AsyncTask.THREAD_POOL_EXECUTOR;

    private static final String TAG = PaymentHelper.class.getSimpleName();

    /**
     * Stores the id of the latest transaction's item. finishTransaction clears only the in-memory
     * transaction, so the id stays here until the next setTransaction overwrites it.
     */
    private static final String PURCHASE_IN_PROGRESS_KEY = "purchase_in_progress";

    /**
     * The credit balance spent by checkAndConsumeCreditsSsa. It reads as 0 when absent.
     */
    private static final String TOTAL_CREDITS_KEY = "total_credits";

    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Passed to launchPurchaseFlow. handleActivityResult forwards only results that carry this
     * code.
     */
    private static final int IAB_PURCHASE_REQUEST = 100;

    private final IabHelper mIabHelper;
    private final Activity mActivity;

    /**
     * Set from every setup result. While it is false, onResume retries setup,
     * startPaymentTransactionIab fails at once, and checkIabPurchase starts a setup of its own.
     */
    private boolean mIsIabSetupComplete = false;

    // may be null
    private Transaction mTransaction;

    private String clientId;

    public PaymentHelper(Activity activity) {

        this.mActivity = activity;

        // A transaction restored here has no callback, so its outcome is stored but never
        // reported. If no stored item is found, no transaction is pending.
        SharedPreferences sp = getSharedPrefs();
        PurchasedItem pi = PurchasedItem.load(sp.getString(PURCHASE_IN_PROGRESS_KEY, ""), sp);
        mTransaction = (pi == null) ? null : new Transaction(pi, null);

        // Setup is started later, in onResume or checkIabPurchase, not here.
        mIabHelper = new IabHelper(mActivity, BASE64_PUBLIC_KEY);
        resolveClientId();
    }

    /**
     * Any other request code returns false without touching the billing helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled;

        if (requestCode == IAB_PURCHASE_REQUEST) {
            handled = mIabHelper.handleActivityResult(requestCode, resultCode, data);
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {

        // Re-queries without launching, so the owned state is read back from inventory, stored and
        // reported. A failed purchase produces no callback and leaves the transaction pending.
        if (result.isSuccess()) {
            queryInventoryAsync(false);
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {

        Log.d(TAG, "onIabSetupFinished: result=" + result);

        mIsIabSetupComplete = result.isSuccess();

        if (result.isSuccess()) {
            // Launching is enabled only when a transaction is pending. For example, one restored
            // in the constructor gets its purchase flow started again if inventory shows it is not
            // owned.
            queryInventoryAsync(getTransaction() != null);
        } else {
            Log.e(TAG, "Iab setup error: " + result);
        }
    }

    public void onResume() {
        resolveClientId();

        if (!mIsIabSetupComplete) {
            mIabHelper.startSetup(this);
        }
    }

    public void onPause() {
    }

    public void onDestroy() {
        mIabHelper.dispose();
    }

    /**
     * The transaction is recorded and persisted even when setup is incomplete and the error is
     * reported synchronously.
     */
    public void startPaymentTransactionIab(PurchasedItem purchasedItem, Callback callback) {
        setTransaction(purchasedItem, callback);
        if (mIsIabSetupComplete) {
            queryInventoryAsync(true);
        } else {
            if (callback != null) {
                callback.onError("Google Play not set up");
            }
        }
    }

    /**
     * Only records and persists the transaction; no query or payment starts here.
     */
    public void startPaymentTransactionSS(PurchasedItem purchasedItem, Callback callback) {
        setTransaction(purchasedItem, callback);
    }

    /**
     * The transaction is read when the task runs, not when it is queued, so a later setTransaction
     * changes what gets queried. If nothing is pending by then, the task does nothing.
     */
    private void queryInventoryAsync(final boolean launchPurchase) {

        EX.execute(new Runnable() {

            @Override
            public void run() {

                Transaction tx = getTransaction();
                if (tx != null) {

                    final PurchasedItem pi = tx.getPurchasedItem();
                    try {
                        Inventory inventory = mIabHelper.queryInventory(true, Arrays.asList(pi.getSku()));
                        Purchase purchase = inventory.getPurchase(pi.getSku());

                        Log.d(TAG, "queryInventoryAsync: purchase=" + purchase);

                        // A purchase record in any other state falls through as not owned.
                        if (purchase != null && purchase.getPurchaseState() == 0) { // 0 - purchased
                            pi.setPurchaseState(PurchaseState.PURCHASED);
                            pi.store(getSharedPrefs());
                            if (tx.getCallback() != null) {
                                tx.getCallback().onFinished(pi);
                            }
                            finishTransaction();
                        } else if (launchPurchase) {
                            // The transaction stays pending so that onIabPurchaseFinished's
                            // re-query can report it.
                            mIabHelper.launchPurchaseFlow(mActivity, pi.getSku(), IAB_PURCHASE_REQUEST, PaymentHelper.this);
                        } else {
                            if (tx.getCallback() != null) {
                                tx.getCallback().onFinished(pi);
                            }
                            finishTransaction();
                        }

                    } catch (IabException e) {
                        // The transaction is not finished here, so it stays pending for a later
                        // query.
                        Log.e(TAG, "queryInventoryAsync", e);
                        if (tx.getCallback() != null) {
                            tx.getCallback().onError(e.getResult().getMessage());
                        }
                    }
                }
            }
        });
    }


    /**
     * Unlike startPaymentTransactionIab, this does not check whether setup is complete before
     * querying.
     */
    public void queryPaymentIab(PurchasedItem purchasedItem, Callback callback) {
        setTransaction(purchasedItem, callback);
        queryInventoryAsync(false); // do not launch purchase flow if not purchased
    }

    /**
     * Replaces any earlier transaction without notifying its callback.
     */
    private void setTransaction(PurchasedItem purchasedItem, Callback callback) {
        mTransaction = new Transaction(purchasedItem, callback);
        getSharedPrefs().edit()
                .putString(PURCHASE_IN_PROGRESS_KEY, purchasedItem.getId())
                .apply();
    }

    /**
     * The read-subtract-write of the balance is synchronized so that calls on this object cannot
     * interleave. Example: a balance of 5 and a price of 3 store PURCHASED and leave 2; a price of
     * 6 changes nothing and calls no callback. A zero balance or a null transaction returns at
     * once.
     */
    private synchronized void checkAndConsumeCreditsSsa(Transaction tx) {
        int totalCredits = getTotalCredits();
        Log.d(TAG, MessageFormat.format("checkAndConsumeCreditsSsa: transaction={0} totalCredits={1}", tx, totalCredits));
        if (totalCredits > 0 && tx != null) {
            PurchasedItem pi = tx.getPurchasedItem();
            int toConsume = pi.getPriceSupersonic();
            if (totalCredits >= toConsume) {
                pi.setPurchaseState(PurchaseState.PURCHASED);
                pi.store(getSharedPrefs());
                setTotalCredits(totalCredits - toConsume);
                if (tx.getCallback() != null) {
                    tx.getCallback().onFinished(pi);
                    finishTransaction();
                }
            }
        }
    }

    private String getClientId() {
        return clientId;
    }

    private SharedPreferences getSharedPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    private String getSSAAppKey() {
        return mActivity.getString(R.string.supersonic_application_key);
    }

    private int getTotalCredits() {
        SharedPreferences sp = getSharedPrefs();
        return sp.getInt(TOTAL_CREDITS_KEY, 0);
    }

    private Transaction getTransaction() {
        return mTransaction;
    }

    private void resolveClientId() {
        Application app = Application.getApplication(mActivity);
        clientId = app.getInstallationId();
        Log.d(TAG, "resolveClientId: clientId=" + clientId);
    }

    private void setTotalCredits(int totalCredits) {
        SharedPreferences sp = getSharedPrefs();
        sp.edit().putInt(TOTAL_CREDITS_KEY, totalCredits).apply();
    }

    /**
     * Builds a new map on each call with client-side callbacks enabled.
     */
    private static Map<String, String> getSSAParams() {
        Map<String, String> result = new HashMap<>();
        result.put("useClientSideCallbacks", "true");
        return result;
    }

    private void finishTransaction() {
        mTransaction = null;
    }

    /**
     * The credit check runs synchronously on the caller's thread and the inventory check runs
     * afterwards on the pool. When credits pay, the callback can receive onFinished from both
     * paths.
     */
    public void checkPurchaseStatus(PurchasedItem pi, Callback callback) {
        Log.d(TAG, "checkPurchaseStatus: purchasedItem=" + pi);
        checkAndConsumeCreditsSsa(new Transaction(pi, callback));
        checkIabPurchase(pi, callback);
    }

    /**
     * Any purchase record found marks the item PURCHASED, whatever its state, whereas
     * queryInventoryAsync requires state 0. The callback must be non-null. Query failures are only
     * logged. finishTransaction clears the shared pending transaction even though this check never
     * set it.
     */
    private void checkIabPurchase(final PurchasedItem purchasedItem, final Callback callback) {
        final Runnable r = new Runnable() {

            @Override
            public void run() {

                try {
                    Inventory inventory = mIabHelper.queryInventory(true, Arrays.asList(purchasedItem.getSku()));
                    Purchase purchase = inventory.getPurchase(purchasedItem.getSku());

                    Log.d(TAG, "checkIabPurchase: purchase=" + purchase);

                    if (purchase != null) {
                        purchasedItem.setPurchaseState(PurchaseState.PURCHASED);
                        purchasedItem.store(getSharedPrefs());
                    }

                    callback.onFinished(purchasedItem);
                    finishTransaction();

                } catch (IabException e) {
                    Log.e(TAG, "queryInventoryAsync", e);
                }
            }
        };

        // If setup is incomplete, a separate listener starts setup and runs the check only on
        // success; a failed setup never calls the callback.
        if (!mIsIabSetupComplete) {

            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                @Override
                public void onIabSetupFinished(IabResult result) {

                    Log.d(TAG, "onIabSetupFinished: result=" + result);

                    mIsIabSetupComplete = result.isSuccess();
                    if (result.isSuccess()) {
                        EX.execute(r);
                    } else {
                        Log.e(TAG, "Iab setup error: " + result);
                    }
                }
            });
        } else {
            EX.execute(r);
        }

    }
}
