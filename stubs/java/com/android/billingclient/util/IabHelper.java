// Stand-in for the store's in-app billing helper (com.android.billingclient.util, not served).
// Nothing of the store is rebuilt: setup succeeds, and the user is unpaid. The inventory holds no
// purchase and a purchase flow ends without one, unless a test's own call put one in (addPurchase).
package com.android.billingclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    // Purchases the store knows of; only tests add to it.
    private static final List<Purchase> purchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context, String base64PublicKey, MarketIntentFactorySDK marketIntentFactory) {
    }

    /** Test hook: the store holds this purchase from now on. */
    public static void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** Test hook: the store forgets every purchase. */
    public static void clearPurchases() {
        purchases.clear();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void setFillInIntent(Intent intent) {
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, final String sku, int requestCode,
                                               final OnIabPurchaseFinishedListener listener, String payload)
            throws IabAsyncInProgressException {
        post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = new Inventory(purchases).getPurchase(sku);
                if (purchase == null)
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
                else
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        });
    }

    /**
     * Here an overlapping call never throws IabAsyncInProgressException, unlike the helper this
     * imitates, which refuses a second asynchronous operation while one is running.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        new Inventory(purchases));
            }
        });
    }

    // The flow above reports through its listener directly, so no activity result belongs to it.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Here pending results are dropped at once, whereas the helper this imitates lets a running
     * operation finish and report before it disposes.
     */
    public void disposeWhenFinished() {
        disposed = true;
    }

    // Results come later on the main thread, as the store's do; none after disposal.
    private void post(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed)
                    callback.run();
            }
        });
    }
}
