/*
 * Wraps the store's in-app billing service in a helper with a setup step, three operations and a
 * dispose step. startSetup binds the service, and only when the service reports support does
 * mSetupDone let the query, purchase and consume calls through. Each operation claims the single
 * busy flag through flagStartAsync, so starting a second one before flagEndAsync throws
 * IabAsyncInProgressException. The query and consume calls work on a new thread and post their
 * listener back to the main looper, while a purchase ends when the activity forwards its result to
 * handleActivityResult. disposeWhenFinished unbinds either at once or, when an operation is
 * running, from flagEndAsync.
 */
package ixrelio.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the store's in-app billing service (version 3), for one-time ("inapp") items only.
 * One asynchronous operation runs at a time; listeners are called on the main thread.
 * Signatures are not checked here: the caller verifies each purchase with {@link Security}.
 */
public class IabHelper {
    private static final String TAG = "Gtv3";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * The helper's own codes are negative from -1001 down, so they never collide with the store's
     * codes, which start at 0; getResponseDesc uses this to choose its table.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Every service call sends this version, and setup fails unless the store supports it.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * setPackage makes the bind intent explicit, so only this package's service is bound.
     */
    static final String STORE_PACKAGE = "com.android.vending";

    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * The store includes this key while more pages of owned items remain.
     */
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Indexed directly by store code, so code 7 reads entry 7.
     */
    private static final String[] RESPONSE_DESC = {
            "0:OK", "1:User Canceled", "2:Service Unavailable", "3:Billing Unavailable",
            "4:Item unavailable", "5:Developer Error", "6:Error", "7:Item Already Owned",
            "8:Item not owned"};
    // Indexed by -1001 - code.
    private static final String[] HELPER_DESC = {
            "-1001:Remote exception", "-1002:Bad response received",
            "-1003:Purchase signature verification failed", "-1004:Send intent failed",
            "-1005:User cancelled", "-1006:Unknown purchase response", "-1007:Missing token",
            "-1008:Unknown error", "-1009:Subscriptions not available",
            "-1010:Invalid consumption attempt", "-1011:Subscription update not available"};

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * inv is passed even on failure and then holds whatever pages were read before the failing
     * one.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * info is non-null only when the returned purchase data parsed.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown when an asynchronous operation is asked for while another one is running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Kept as the application context, so the helper and its binding do not hold an activity.
     */
    Context mContext;
    boolean mDebugLog = false;
    /**
     * Set only when isBillingSupported answers OK, and cleared again by dispose.
     */
    boolean mSetupDone = false;
    /**
     * Set by dispose and never cleared, so setup, query, purchase and consume all throw
     * afterwards.
     */
    boolean mDisposed = false;
    /**
     * Set by disposeWhenFinished while an operation runs; flagEndAsync consumes it.
     */
    boolean mDisposeAfterAsync = false;
    /**
     * Changed only inside the synchronized flagStartAsync and flagEndAsync; mAsyncOperation names
     * the running operation for messages.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";
    /**
     * Null until the service connects and again after it disconnects; service() turns that null
     * into a RemoteException.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Records whether bindService succeeded, so that dispose unbinds only a real binding.
     */
    boolean mBound = false;
    /**
     * Stays -1 until a purchase screen is launched; handleActivityResult compares incoming results
     * against it.
     */
    int mRequestCode = -1;
    OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The key is not kept: purchases are handed over unchecked and the caller verifies them.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the store's billing service and checks that it supports version 3 for one-time items.
     * When the service cannot be bound, the listener is called before this returns.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup runs at most once successfully; a second call after success throws.
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, so mService stays null and
                // the listener is not called.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // Any non-zero answer leaves mSetupDone false, so later operations fail in
                    // checkSetupDone.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        mSetupDone = true;
                        result = new IabResult(response, "Setup successful.");
                    } else {
                        result = new IabResult(response, "Error checking for billing v3 support.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                logDebug("Setup finished: " + result);
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(STORE_PACKAGE);
        // Checking first that the store's service exists avoids binding when it is absent; mBound
        // then stays false.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
        // Both a missing service and a refused bind end here, and the listener gets code 3 before
        // startSetup returns.
        if (!mBound) {
            logDebug("Billing service unavailable on device.");
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
        }
    }

    /**
     * Releases the service once the running asynchronous operation, if any, has ended. Listeners of
     * operations that end afterwards are not called.
     */
    public synchronized void disposeWhenFinished() {
        // Synchronized with flagEndAsync, so an operation cannot end between this check and
        // setting the flag.
        if (mAsyncInProgress) {
            logDebug("Will dispose after async operation (" + mAsyncOperation + ") finishes.");
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        if (mBound) {
            try {
                // unbindService throws IllegalArgumentException for a connection it does not know;
                // catching it lets dispose still clear every field.
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                logError("Unbinding the billing service failed: " + e);
            }
            mBound = false;
        }
        mDisposed = true;
        mService = null;
        mServiceConn = null;
        // With the listener cleared, a purchase result that arrives later is matched but reported
        // to no one.
        mPurchaseListener = null;
    }

    /**
     * Lists the owned one-time items on a background thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // The busy flag is claimed on the calling thread, so a competing caller fails at once
        // rather than on the worker thread.
        flagStartAsync("refresh inventory");
        // The handler is tied to the main looper, so the listener runs there whatever thread
        // called this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                int response;
                try {
                    response = queryPurchases(inv, packageName);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                } catch (JSONException e) {
                    response = IABHELPER_BAD_RESPONSE;
                }
                final IabResult result = response == BILLING_RESPONSE_RESULT_OK
                        ? new IabResult(response, "Inventory refresh successful.")
                        : new IabResult(response, "Error refreshing inventory (querying owned items).");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is ended on the main thread before the listener runs, so the
                        // listener may start another operation. If a dispose was pending, it
                        // happens here, and mDisposed then suppresses the listener.
                        flagEndAsync();
                        if (!mDisposed && listener != null) {
                            listener.onQueryInventoryFinished(result, inv);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Fills inv from every page of owned items and returns the store's response code.
     */
    int queryPurchases(Inventory inv, String packageName) throws RemoteException, JSONException {
        // A null token asks for the first page.
        String continueToken = null;
        do {
            // service() throws RemoteException if the connection drops between pages, and the
            // caller reports this as -1001.
            Bundle owned = service().getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCodeFromBundle(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logError("getPurchases failed: " + getResponseDesc(response));
                return response;
            }
            ArrayList<String> items = owned.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
            ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Data and signatures are paired by index, so their counts must match; the item list
            // only has to be present.
            if (items == null || data == null || signatures == null || data.size() != signatures.size()) {
                logError("getPurchases response is missing its lists.");
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < data.size(); i++) {
                // Malformed purchase JSON throws JSONException, which abandons the whole query and
                // is reported as -1002.
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
            }
            // The loop ends on a missing or empty token. For example, a first page with a token
            // and a second page without one make two service calls.
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Starts the store's purchase screen from act. The outcome arrives through
     * {@link #handleActivityResult}, which act must forward with the same request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            // The empty string is sent as the developer payload.
            Bundle buyIntentBundle = service().getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = getResponseCodeFromBundle(buyIntentBundle);
            // For a null bundle, getResponseCodeFromBundle gives -1002, so the first branch below
            // reports that code.
            PendingIntent pendingIntent = buyIntentBundle == null ? null
                    : (PendingIntent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item");
            } else if (pendingIntent == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent for item");
            } else {
                logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
                // The request code and listener are stored before the screen starts, so that
                // handleActivityResult can match the reply.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Returning here skips flagEndAsync, and the operation stays in progress until
                // handleActivityResult ends it.
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every failure path reaches this point, ending the operation and reporting a null
        // purchase.
        logError("Purchase flow failed: " + result);
        flagEndAsync();
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Ends the purchase flow started with requestCode and calls its listener. Returns false when
     * the result belongs to another request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A mismatched result leaves all state untouched and returns false, so the activity can
        // pass it to its own handling.
        if (requestCode != mRequestCode) {
            return false;
        }
        // A pending dispose runs here and clears mPurchaseListener before it is copied, so no
        // listener is called.
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // A missing intent counts as a response without purchase data.
        int responseCode = data == null ? BILLING_RESPONSE_RESULT_OK : getResponseCodeFromBundle(data.getExtras());
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        IabResult result;
        Purchase purchase = null;
        // With RESULT_OK and no intent, the response code counts as 0 but the data is null, giving
        // -1008. With RESULT_OK and code 7, the result carries 7. RESULT_CANCELED gives -1005
        // whatever code the intent holds.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(responseCode, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled");
        } else {
            // Any other activity result code is reported as -1006.
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        logDebug("Purchase finished: " + result);
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    /**
     * Consumes the purchase on a background thread, so the item can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        final Handler handler = new Handler(Looper.getMainLooper());
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = purchase.getToken();
                String sku = purchase.getSku();
                IabResult result;
                // optString yields "" for an absent token, so a purchase without one fails with
                // -1007 and the service is not called.
                if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + sku);
                } else {
                    try {
                        // consumePurchase answers with the code itself rather than a bundle.
                        int response = service().consumePurchase(API_VERSION, packageName, token);
                        result = response == BILLING_RESPONSE_RESULT_OK
                                ? new IabResult(response, "Successful consume of sku " + sku)
                                : new IabResult(response, "Error consuming sku " + sku);
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + sku);
                    }
                }
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // As with the inventory query, a pending dispose happens here and the
                        // listener is then skipped.
                        flagEndAsync();
                        if (!mDisposed && listener != null) {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Text for a store response code (0..8) or one of this helper's own codes (-1001..-1011).
     */
    public static String getResponseDesc(int code) {
        // For example, 7 gives "7:Item Already Owned", and -1005 maps to helper index 4. Code 9
        // maps to helper index -1010, which is outside both tables, so it gives "9:Unknown".
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return RESPONSE_DESC[code];
        }
        int helperIndex = -1001 - code;
        if (helperIndex >= 0 && helperIndex < HELPER_DESC.length) {
            return HELPER_DESC[helperIndex];
        }
        return code + ":Unknown";
    }

    /**
     * A missing code means OK, as the store omits it on success; a code of another type is a bad
     * response.
     */
    int getResponseCodeFromBundle(Bundle b) {
        // A null bundle counts as a bad response, not as success.
        if (b == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object o = b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Both Integer and Long are accepted, and a Long is narrowed to int.
        if (o instanceof Integer || o instanceof Long) {
            return ((Number) o).intValue();
        }
        logError("Unexpected type for response code: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * The bound service; a lost connection is reported like a failed remote call.
     */
    IInAppBillingService service() throws RemoteException {
        // Reading the field once means a disconnect on another thread cannot turn the checked
        // value null before it is returned.
        IInAppBillingService service = mService;
        if (service == null) {
            throw new RemoteException("Billing service is not connected.");
        }
        return service;
    }

    void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized so the test and set happen as one step for callers on different threads.
     */
    synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Runs on whichever thread ends the operation and carries out a dispose that
     * disposeWhenFinished deferred.
     */
    synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
        if (mDisposeAfterAsync) {
            mDisposeAfterAsync = false;
            dispose();
        }
    }

    void logDebug(String msg) {
        // Debug lines appear only after enableDebugLogging(true), while logError always writes.
        if (mDebugLog) {
            Log.d(TAG, "IabHelper: " + msg);
        }
    }

    void logError(String msg) {
        Log.e(TAG, "IabHelper: " + msg);
    }
}
