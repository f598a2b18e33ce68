/*
 * Callers run startSetup first: its connection callback stores the bound service and records
 * subscription support, and every later operation depends on that service being present.
 * Operations share one busy flag guarded by the helper's lock; flagStartAsync sets it on the
 * caller's thread, a worker thread makes the service calls, and finishAsync clears it on the main
 * thread just before the listener runs. Buying is split in two: launchPurchaseFlow starts the
 * store's checkout and remembers its request code and listener, and handleActivityResult, given
 * the activity's result, ends the operation and reports. Inventory queries page through owned
 * purchases before fetching catalogue details.
 */
package com.telrerio.telrerioSDK.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service (API version 3). One asynchronous operation runs at a time;
 * its work is done off the main thread and its listener is called on the main thread. Every
 * purchase, listed or bought, is verified against the public key given here, and one that fails is
 * refused.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Passed as the API version on every call to the billing service.
     */
    private static final int API_VERSION = 3;

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Failure codes produced by the helper itself rather than by the billing service; they travel
     * in the same IabResult field as the service's codes.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Bundle keys for the billing service's requests and replies; a key that does not match reads
     * back as null, or as 0 from getInt, and 0 is the OK code.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    static final String DETAILS_LIST = "DETAILS_LIST";
    static final String BUY_INTENT = "BUY_INTENT";
    static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** Thrown when an asynchronous operation is asked for while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Always the application context, so binding, unbinding and package lookups use one long-lived
     * context whichever activity built the helper.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper; finishAsync posts here so listeners and the busy-flag reset run on
     * the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Stays false unless setup found in-app billing supported and then got OK for subscriptions;
     * queryInventory lists subscriptions only when it is true.
     */
    private boolean mSubscriptionsSupported = false;
    /**
     * Read and written only under the helper's lock; mAsyncOperation names the running operation
     * for error messages and is empty when idle.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    /**
     * Null before the service connects and after a disconnect or dispose; checkSetupDone treats
     * null as not set up.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set by launchPurchaseFlow and matched by handleActivityResult; a null listener means no
     * checkout is waiting for its answer.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    /**
     * Binds the store's billing service and asks it whether in-app billing is supported. Without a
     * store the listener gets "billing unavailable" at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The package is set explicitly because newer Android versions reject implicit intents in
        // bindService.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Android calls these callbacks on the main thread, so when binding succeeds the setup
        // listener is called there.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // If the service later reconnects, onServiceConnected runs again and the setup
                // listener is called a second time.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                IabResult result;
                try {
                    // Subscriptions are checked only when in-app billing answers OK; otherwise the
                    // in-app code itself is reported and mSubscriptionsSupported keeps its
                    // previous value.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        mSubscriptionsSupported = BILLING_RESPONSE_RESULT_OK
                                == mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS);
                        result = new IabResult(response, "Setup successful.");
                    } else {
                        result = new IabResult(response, "Error checking for billing v3 support.");
                    }
                } catch (RemoteException e) {
                    // mService stays set even though setup failed, so later operations still pass
                    // checkSetupDone.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                logDebug("Setup: " + result);
                listener.onIabSetupFinished(result);
            }
        };
        // An empty service list means no store is installed; either that or a refused bind drops
        // the connection, so dispose will not unbind it, and the listener then runs synchronously
        // on the caller's thread.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Unbinds the service; refused while an asynchronous operation runs. */
    public void dispose() throws IabAsyncInProgressException {
        // Read under the same lock that flagStartAsync writes it under.
        synchronized (this) {
            if (mAsyncInProgress)
                throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
        }
        // mServiceConn is null when setup never bound or dispose already ran, so a second dispose
        // unbinds nothing.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        // With the listener gone, a checkout answer that arrives later makes handleActivityResult
        // return false.
        mPurchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        // Unchecked: calling an operation before the service connects, or after a disconnect or
        // dispose, throws IllegalStateException rather than IabAsyncInProgressException.
        if (mService == null) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * The setup check runs first, so a helper that is not set up fails that way even when busy;
     * the test and the set happen under one lock, so two threads cannot both start.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        checkSetupDone(operation);
        if (mAsyncInProgress)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncInProgress = true;
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncInProgress = false;
        mAsyncOperation = "";
    }

    /** Ends the running operation on the main thread, then hands its result on. */
    private void finishAsync(final Runnable report) {
        // The flag is cleared inside the posted runnable, right before the report, so a listener
        // can start the next operation from its own callback; until the main thread reaches this
        // runnable the flag stays set.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                report.run();
            }
        });
    }

    /**
     * Fetches catalogue details for owned SKUs only, with no extra SKUs.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(true, null, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Throws on the caller's thread before any worker starts; from here the flag stays set
        // until finishAsync runs.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The success result stands unless queryInventory throws IabException, in which
                // case the listener gets that exception's result and a null inventory.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Synchronous, and blocks on the service. In-app purchases are listed before their details
     * because querySkuDetails asks for every owned SKU; subscriptions follow only when setup found
     * them supported. RemoteException and JSONException become IabException with the helper's
     * codes, while an IabException thrown by the steps passes through unchanged.
     */
    Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
        try {
            Inventory inventory = new Inventory();
            queryPurchases(inventory, ITEM_TYPE_INAPP);
            if (querySkuDetails) querySkuDetails(ITEM_TYPE_INAPP, inventory, moreItemSkus);
            if (mSubscriptionsSupported) {
                queryPurchases(inventory, ITEM_TYPE_SUBS);
                if (querySkuDetails) querySkuDetails(ITEM_TYPE_SUBS, inventory, moreSubsSkus);
            }
            return inventory;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    /**
     * Pages through the owned items: the first call passes a null token and each later call passes
     * the token from the page before. Entry i of the data list is paired with entry i of the
     * signature list.
     */
    private void queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException, IabException {
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            // A reply without RESPONSE_CODE reads as 0, which counts as OK; the code is checked
            // before the lists, so a store error keeps its own code instead of being reported as a
            // bad response.
            int response = owned.getInt(RESPONSE_CODE);
            ArrayList<String> purchaseData = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            if (response != BILLING_RESPONSE_RESULT_OK)
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            if (purchaseData == null || signatures == null)
                throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            for (int i = 0; i < purchaseData.size(); i++) {
                // A purchase whose signature fails is logged and left out, while the rest of the
                // page is still added.
                if (verifyPurchase(purchaseData.get(i), signatures.get(i)))
                    inventory.addPurchase(new Purchase(itemType, purchaseData.get(i), signatures.get(i)));
                else
                    Log.w(TAG, "Purchase signature verification FAILED, purchase refused: " + purchaseData.get(i));
            }
            // Example: a page carrying token t leads to another call with t; a page with no token
            // or an empty one ends the loop.
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
    }

    private void querySkuDetails(String itemType, Inventory inventory, List<String> moreSkus)
            throws RemoteException, JSONException, IabException {
        // Owned SKUs of this type come first, then extra SKUs not already present; owned [a] with
        // extras [a, b] asks for [a, b].
        ArrayList<String> skus = new ArrayList<String>(inventory.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) skus.add(sku);
            }
        }
        // Nothing owned and no extras means no service call, and the inventory gets no details of
        // this type.
        if (skus.isEmpty()) return;

        Bundle query = new Bundle();
        query.putStringArrayList(ITEM_ID_LIST, skus);
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        ArrayList<String> detailsList = details.getStringArrayList(DETAILS_LIST);
        // Without a details list, the store's own code is reported when it is an error; an OK
        // reply that lacks the list is reported as IABHELPER_BAD_RESPONSE.
        if (detailsList == null) {
            int response = details.getInt(RESPONSE_CODE);
            throw new IabException(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
                    "Error querying SKU details.");
        }
        for (String json : detailsList) {
            // Malformed entry JSON throws JSONException, which queryInventory turns into
            // IABHELPER_BAD_RESPONSE for the whole query.
            inventory.addSkuDetails(new SkuDetails(itemType, json));
        }
    }

    /**
     * Consumes on a worker thread; the result carries the service's response code as it came, and
     * the listener gets the same purchase object back either way.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The token comes from the purchase JSON's purchaseToken field, or is empty
                    // when that field was missing.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                final IabResult finalResult = result;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the store for the checkout of an in-app product and starts it; the answer comes back
     * through handleActivityResult. A refusal (7: already owned) reaches the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        // Unlike the other operations, the service call runs on the caller's thread; on success
        // the flag stays set until handleActivityResult answers.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            // Always buys an in-app product, with an empty developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
                // Stored before the checkout starts so that handleActivityResult can match its
                // answer.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // On any failure the flag is cleared here and the listener runs synchronously on the
        // caller's thread, with a null purchase.
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /** Turns the checkout's answer into a result; false for a request code it did not start. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // When nothing is pending, including a second delivery of the same answer, the flag is
        // left alone, and returning false lets the caller handle the result itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        // Cleared before the listener runs so the listener can start another operation.
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result.");
        } else {
            // A missing RESPONSE_CODE extra counts as OK. Checks run in order: cancelled, no data,
            // failed response, failed verification, unparsable JSON.
            int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
                // Example: RESULT_OK with response 7 reports 7; any other result code with
                // response 0 reports IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
                result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                        "Problem purchasing item.");
            } else if (purchaseData == null || !verifyPurchase(purchaseData, signature)) {
                // Missing purchase data is reported as a failed signature, since verifyPurchase is
                // never reached.
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        // The listener is taken and cleared before the call, so a new checkout started from inside
        // the callback keeps its own listener.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** SHA1withRSA over the purchase JSON, checked with the X.509 public key in Base64. */
    private boolean verifyPurchase(String signedData, String signature) {
        // An empty key, data or signature is refused before any key decoding.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
            return false;
        try {
            // The public key is decoded again on every call; nothing is cached.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // IllegalArgumentException covers malformed Base64; every failure counts as
            // unverified, which callers treat as a refused purchase.
            Log.w(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
