/*
 * Runs Google Play Billing for two separate jobs: buying one in-app product for an order, and
 * looking up price details for a list of product IDs. For a purchase, startPurchaseProcess builds
 * a client with a purchase listener and connects. It then queries the in-app purchases the user
 * already owns, consumes any left over and reports them to the server from an order snapshot saved
 * in SharedPreferences, and launches the billing flow. The listener consumes the new purchase and
 * starts a server-notification task. For a price lookup, startSearchCurrency connects its own
 * client, queries SKU details and hands a map to Gtv3.searchCurrencyCallback. The static flags and
 * the static orderTrace are shared by all instances, and finishPurchase, onPurchaseFailed and
 * onQueryBillingManagerFailed each post to the UI thread and call destroy.
 */
package ixrelio.billingmodule;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ixrelio.GtCallback;
import ixrelio.Gtv3;
import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.OrderTrace;
import ixrelio.common.TextId;
import ixrelio.common.UserInfo;
import ixrelio.common.i18n;
import ixrelio.protocol.ProductInfo;
import ixrelio.task.GPBL_ApiTaskNotifyGoogleBilling;
import ixrelio.wrapper.GPBL_GoogleWrapper;

/**
 * Handles Google Play Billing purchasing and SKU querying.
 */
public class BillingManager {
    private static String ClassLogTitle = BillingManager.class.getSimpleName() + "- ";
    private final String theClassName = "BillingManager";

    /**
     * Set true by onPurchasesUpdated for any result other than OK-with-purchases or USER_CANCELED,
     * and by a failed consume before billing. Reset to false by the constructor and when
     * startCheckAndPurchase finds existing purchases. While it is true, a new PURCHASED item skips
     * the normal consume-and-notify branch.
     */
    public static boolean BillingError = false;
    /**
     * Set true only when onPurchasesUpdated receives BillingResponseCode.ERROR, and reset only by
     * the constructor. While it is true, a newly PURCHASED item is not consumed at all and the
     * purchase ends with E1113.
     */
    public static boolean BillingServerError = false;
    /**
     * True from construction until destroy runs with a non-null client. Because it is static, it
     * reflects the last change made by any instance.
     */
    public static boolean BillingManagerWorking = false;
    /**
     * Holds the last Billing response code stored by onPurchasesUpdated, for a user cancel, for
     * other errors, and for the error-state consume path.
     */
    public static int result_code = 0;

    // Note: this value is default indicating the BillingManager is not initialized
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    // Public key for signature checks, taken from the order trace
    private static String BASE_64_ENCODED_PUBLIC_KEY = "";
    /**
     * Assigned by startPurchaseProcess and read by the purchase listener (server notification), by
     * startCheckAndPurchase (product id and saved order fields) and by prevBillingNotifyServer
     * (Google key). Being static, a later startPurchaseProcess on any instance replaces it for
     * every instance.
     */
    private static OrderTrace orderTrace;

    // The Context
    private Activity mainActivity;

    // A reference to BillingClient
    private BillingClient mBillingClient;

    /**
     * Assigned for each leftover purchase in the startCheckAndPurchase loop. The pre-billing
     * consume callback reads this field, not the purchase it consumed, so it reports whichever
     * purchase was assigned last by the time the callback runs.
     */
    private Purchase previousPurchase;

    // Listener of Client and Responses
    private PurchasesUpdatedListener updatedListener;
    /**
     * Rebuilt for each PURCHASED item in onPurchasesUpdated. On an OK consume it finishes with
     * that code; on a failure it retries the consume exactly once before failing with E1113.
     */
    private ConsumeResponseListener onConsume_finishBilling;
    /**
     * Built in startCheckAndPurchase and shared by the consumes of all leftover purchases. Each OK
     * result notifies the server and starts the new billing flow.
     */
    private ConsumeResponseListener onConsume_beforeBilling;
    // Variables
    private final List<Purchase> mPurchases = new ArrayList<>();

    /*
     * Note: Initial Value is "BILLING_MANAGER_NOT_INITIALIZED"
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Creates a new BillingManager.
     *
     * @param activity the current activity
     */
    public BillingManager(Activity activity) {
        // Only resets the static flags and stores the activity; no BillingClient exists yet.
        // startPurchaseProcess or startSearchCurrency must run before any method that touches
        // mBillingClient.
        GtLog.d("Gtv3", ClassLogTitle + "Initiate Google Billing for Purchasing or Querying");
        this.mainActivity = activity;
        BillingError = false;
        BillingServerError = false;
        BillingManagerWorking = true;
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(String skuId, final @BillingClient.SkuType String billingType) {
        // Queries details for the single SKU and launches the flow with the first result. The
        // query calls mBillingClient directly, without executeServiceRequest, so the client must
        // already be connected. In the flow shown here, this holds because the call only follows a
        // successful connection.
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        final ArrayList<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        params.setSkusList(skuList).setType(billingType);

        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Any non-OK code ends through finishPurchase, which shows a dialog for
                        // that code and destroys the client. The ITEM_UNAVAILABLE branch and the
                        // other branch do the same thing.
                        int resultCode = billingResult.getResponseCode();
                        // If resultCode is not "OK"
                        if(resultCode != BillingClient.BillingResponseCode.OK){
                            // if resultCode is "ITEM_UNAVAILABLE"
                            if(resultCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE){
                                GtLog.i("Gtv3", ClassLogTitle + "Purchase query SkuDetail failed, resultCode: " + resultCode + ", msg: " + billingResult.getDebugMessage());
                                finishPurchase(resultCode);
                            }else{
                                GtLog.i("Gtv3", ClassLogTitle + "Purchase query SkuDetail failed, resultCode: " + resultCode + ", msg: " + billingResult.getDebugMessage());
                                finishPurchase(resultCode);
                            }
                            return;
                        }
                        // If SkuDetailsList is empty, querying skuDetails failed
                        if(skuDetailsList == null || skuDetailsList.isEmpty()){
                            GtLog.d("Gtv3", ClassLogTitle + "Purchase query SkuDetail failed, no any skuDetailsList");
                            // OK with a null or empty list means the SKU was not found, so the
                            // failure dialog path runs with E1113.
                            onPurchaseFailed("E1113");
                            return;
                        }
                        // If SkuDetailsList is not empty
                        GtLog.d("Gtv3", ClassLogTitle + "skuDetailsList of Purchasing, size=" + skuDetailsList.size());
                        // Passes null for oldSkus, so the launched flow replaces nothing; oldSkus
                        // only changes a log line.
                        initiatePurchaseFlow(skuDetailsList.get(0), null);
                        return;
                    }
                });
    }

    public void startPurchaseProcess(OrderTrace orderTrace) {
        // Order matters here: the listener is created first, then the client is built around it,
        // then orderTrace and its key are stored, and only then does the connection start. On a
        // successful connection, queryPurchases_new runs on the UI thread.
        GtLog.d("Gtv3", ClassLogTitle + "Creating Billing client for purchase");
        // Create a new PurchasesUpdatedListener
        updatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int resultCode = billingResult.getResponseCode();
                // Receives the result of launchBillingFlow. An OK code with a null purchase list
                // fails both the first and the USER_CANCELED checks, so it reaches the final
                // branch. That branch sets BillingError and calls finishPurchase with code OK.
                GtLog.i("Gtv3", ClassLogTitle + "onPurchasesUpdated resultCode: " + resultCode);
                // If resultCode is "OK"
                if (resultCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    GtLog.i("Gtv3", ClassLogTitle + "purchaseList size:" + purchases.size());
                    // Only purchases that arrive while Gtv3.startGooglePurchase is set are treated
                    // as this order. Any other purchase ends with E1102.
                    for (Purchase purchase : purchases) {
                        // onPurchasesUpdated() might be called in the following by a different Billing Action
                        if (Gtv3.startGooglePurchase) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                GtLog.i("Gtv3", ClassLogTitle + "Purchase success");
                                onConsume_finishBilling = new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                        int resultCode = billingResult.getResponseCode();
                                        GtLog.d("Gtv3", ClassLogTitle + "onConsumeResponse: result=" + resultCode + ", msg=" + billingResult.getDebugMessage()
                                                + (GtSetting.isTesting() ? ", token=" + purchaseToken : ""));
                                        // The Consume is successful
                                        if (resultCode == BillingClient.BillingResponseCode.OK) {
                                            GtLog.d("Gtv3", ClassLogTitle + "onConsumeResponse: Consume successfully.");
                                            finishPurchase(resultCode);
                                            // The Consume is failed
                                        } else {
                                            GtLog.d("Gtv3", ClassLogTitle + "onConsumeResponse: Consume failed and retry again.");
                                            // Second and last attempt on the same purchase. If it
                                            // fails again, the purchase is reported failed with
                                            // E1113 and is not retried further.
                                            consumePuchase(purchase, new ConsumeResponseListener() {
                                                @Override
                                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                                    int code = billingResult.getResponseCode();
                                                    GtLog.d("Gtv3", ClassLogTitle + "onConsumeResponse try again: code=" + code + ", msg=" + billingResult.getDebugMessage());
                                                    if (code == BillingClient.BillingResponseCode.OK) {
                                                        finishPurchase(code);
                                                    } else {
                                                        GtLog.d("Gtv3", ClassLogTitle + "Consume failed twice after purchasing");
                                                        onPurchaseFailed("E1113");
                                                    }
                                                }
                                            });
                                        }
                                    }
                                };
                                GtLog.i("Gtv3", ClassLogTitle + "onPurchasesUpdated: consume and notify after purchasing");
                                // Normal path when neither error flag is set. If only BillingError
                                // is set, the purchase is still consumed through the same listener
                                // but the server is not notified. If BillingServerError is set,
                                // nothing is consumed.
                                if (!BillingServerError && !BillingError) {
                                    GtLog.i("Gtv3", ClassLogTitle + "No error, consume sku and notify server");
                                    Gtv3.getMainActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Google response, end google billing action
                                            Gtv3.startGooglePurchase = false;
                                            // startGooglePurchase is cleared first, so later
                                            // onPurchasesUpdated calls are treated as belonging to
                                            // another billing action. The consume and the server
                                            // notification (which uses the static orderTrace) are
                                            // both started here, and neither waits for the other.
                                            consumePuchase(purchase, onConsume_finishBilling);
                                            // Notify server
                                            new GPBL_ApiTaskNotifyGoogleBilling(BillingManager.orderTrace, purchase).executeOnExecutor(Gtv3.Cached_Thread_Pool);
                                        }
                                    });
                                } else {
                                    if(GtSetting.isTesting())
                                        GtLog.i("Gtv3", ClassLogTitle + "BillingServerError=" + BillingServerError + ", BillingError=" + BillingError);
                                    // Reached when BillingError is set but BillingServerError is
                                    // not. The consume still runs, and its result drives
                                    // finishPurchase.
                                    if (!BillingServerError) {
                                        // If error occurs
                                        result_code = billingResult.getResponseCode();
                                        consumePuchase(purchase, onConsume_finishBilling);
                                    } else {
                                        GtLog.i("Gtv3", ClassLogTitle + "No consume, purchaseList size:" + purchases.size());
                                        onPurchaseFailed("E1113");
                                    }
                                }

                                // Purchase is pending
                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                GtLog.i("Gtv3", ClassLogTitle + "onPurchasesUpdated: Purchase is pending");
                                // A pending purchase is neither consumed nor reported to the
                                // server here. It only ends the flow with E1102.
                                onPurchaseFailed("E1102");
                            } else {
                                GtLog.i("Gtv3", ClassLogTitle + "onPurchasesUpdated: Purchase failed, state=" + purchase.getPurchaseState());
                                onPurchaseFailed("E1113");
                            }
                        } else {
                            // Purchases are updated caused by other billing action are going on -> receive each purchase belongs to different billing action
                            // Because per billing process starts only one purchase
                            GtLog.d("Gtv3", ClassLogTitle + "onPurchasesUpdated: ERROR! Billing Action is unique at the same time.");
                            onPurchaseFailed("E1102");
                        }
                    }
                } else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    GtLog.i("Gtv3", ClassLogTitle + "onPurchasesUpdated() user canceled, msg: " + resultCode);
                    // A cancel sets no error flag. The code is stored and shown through the result
                    // dialog.
                    result_code = billingResult.getResponseCode();
                    finishPurchase(resultCode);
                } else {
                    GtLog.i("Gtv3", ClassLogTitle + "onPurchasesUpdated() get error code: " + resultCode + ", msg: " + billingResult.getDebugMessage());
                    // These flags stay set across instances until reset. BillingServerError is
                    // reset only by the constructor, so it also blocks consumes in later purchases
                    // made before a new manager is created.
                    BillingError = true;
                    result_code = billingResult.getResponseCode();
                    if(resultCode == BillingClient.BillingResponseCode.ERROR){
                        BillingServerError = true;
                    }
                    finishPurchase(resultCode);
                }
            }
        };

        // Every purchase update for this client goes to updatedListener. It is attached at build
        // time, so it cannot be swapped for a different listener later.
        mBillingClient = BillingClient.newBuilder(mainActivity)
                .enablePendingPurchases()
                .setListener(updatedListener).build();
        // Must be stored before connecting, because the listener and startCheckAndPurchase read
        // the static field. A null orderTrace throws on the next line.
        BillingManager.orderTrace = orderTrace;
        BASE_64_ENCODED_PUBLIC_KEY = BillingManager.orderTrace.getGoogleKey();

        GtLog.d("Gtv3", "Starting setup.");
        // Setup failures are handled inside startServiceConnection: BILLING_UNAVAILABLE or
        // FEATURE_NOT_SUPPORTED gives E1107, other codes go to finishPurchase, and a disconnect
        // gives E1113.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                GtLog.d("Gtv3", ClassLogTitle + "Setup successful. Querying inventory.");
                queryPurchases_new();
            }
        });
    }

    // The main function of searching product item list
    public void startSearchCurrency(ArrayList<String> SKUItemList) {
        // Uses its own client whose purchase listener only logs, since no billing flow is launched
        // on this path. Results and errors go to Gtv3.searchCurrencyCallback, not to the purchase
        // callbacks.
        GtLog.d("Gtv3", ClassLogTitle + "Creating Billing client for querying");
        // Create a new PurchasesUpdatedListener
        mBillingClient = BillingClient.newBuilder(mainActivity)
                .enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // This block will not be called while querying products
                        GtLog.i("Gtv3", ClassLogTitle + "SearchCurrency: onPurchasesUpdated, BillingResult=" + billingResult);
                    }
                }).build();
        
        // The client is already built but not connected. onQueryBillingManagerFailed still calls
        // destroy, which skips endConnection because the client is not ready, and then nulls it.
        if (SKUItemList == null) {
            GtLog.d("Gtv3", ClassLogTitle + "BillingClient setup failed: SkuItemList is null");
            onQueryBillingManagerFailed("BillingClient setup failed: SkuItemList is null");
            return;
        } else {
            final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // Only INAPP products are queried, so subscription SKUs in the list would not return
            // details.
            params.setSkusList(SKUItemList).setType(BillingClient.SkuType.INAPP);
            GtLog.d("Gtv3", ClassLogTitle + "BillingClient setup to query sku");
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    GtLog.d("Gtv3", ClassLogTitle + "Setup finished, Billing response code: " + responseCode + ", msg: " + billingResult.getDebugMessage());
                    // OK queries SKUs on the UI thread. BILLING_UNAVAILABLE or
                    // FEATURE_NOT_SUPPORTED reports E1107, and any other code reports E1110.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        Gtv3.getMainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                querySku(params);
                            }
                        });
                    } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE || responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                        onQueryBillingManagerFailed("E1107");
                    } else {
                        onQueryBillingManagerFailed("E1110");
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // There is no reconnect attempt: a disconnect reports the error and destroys
                    // the manager.
                    GtLog.d("Gtv3", ClassLogTitle + "BillingClient setup failed: disconnected");
                    onQueryBillingManagerFailed("BillingClient setup failed: disconnected");
                }
            });
        }
    }

    /**
     * Builds a map keyed by SKU, whose values are maps of seven strings describing each product.
     * For example, a product priced 0.99 gets a "PriceAmountMicros" value of "990000", because the
     * library reports micros as the price times 1,000,000.
     */
    private void querySku(SkuDetailsParams.Builder params) {
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        int resultCode = billingResult.getResponseCode();
                        if (resultCode == BillingClient.BillingResponseCode.OK) {
                            // If query SkuDetails success, respond through the callback, and then destroy BillingManager
                            Gtv3.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Values are Map<String,String> but are typed Object to fit
                                    // the success callback signature. A later SKU with the same id
                                    // would overwrite an earlier entry.
                                    Map<String,Object> skuPriceList = new HashMap<String, Object>();
                                    // A null skuDetailsList leaves skuPriceList empty
                                    if(skuDetailsList != null){
                                        for (SkuDetails details : skuDetailsList) {
                                            Map<String,String> skuInfo = new HashMap<String,String>();
                                            skuInfo.put("productId", details.getSku());
                                            skuInfo.put("type",details.getType());
                                            skuInfo.put("name",details.getDescription());
                                            skuInfo.put("price", details.getPrice());
                                            skuInfo.put("PriceAmountMicros","" + details.getPriceAmountMicros());
                                            skuInfo.put("CurrencyCode", details.getPriceCurrencyCode());
                                            skuInfo.put("title", details.getTitle());
                                            //获取的Map赋值给主map
                                            skuPriceList.put(details.getSku(), skuInfo);
                                        }
                                    }
                                    GtLog.i("Gtv3", ClassLogTitle + "querySkuDetailsAsync success, getSkuPriceList: " + skuPriceList.toString());
                                    // Close the mBillingClient succeeded
                                    destroy();
                                    // The client is already destroyed when the callback runs, so
                                    // the callback cannot reuse this manager's connection.
                                    Gtv3.searchCurrencyCallback.success(skuPriceList);
                                }
                            });
                        } else {
                            // A non-OK code sends the code as text to the error callback, which
                            // then destroys the manager.
                            GtLog.d("Gtv3", ClassLogTitle + "querySkuDetailsAsync resultCode: " + resultCode);
                            // If query SkuDetails failed, response by "onError()", and then destroy BillingManager
                            onQueryBillingManagerFailed("querySkuDetailsAsync resultCode: " + billingResult.getResponseCode());
                        }
                    }
                });
    }

    /**
     * Null skuDetails fails with E1113 before any connection work. Otherwise, the launch runs
     * immediately if the client is ready, or after a new connection succeeds.
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails, final ArrayList<String> oldSkus) {
        if(skuDetails == null){
            GtLog.d("Gtv3", ClassLogTitle + "Start BillingFlow failed, no SkuDetails");
            onPurchaseFailed("E1113");
            return;
        }
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                if (GtSetting.isTesting()) {
                    GtLog.d("Gtv3", ClassLogTitle + "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                }
                // This ObfuscatedAccountId need UserID from UserInfo

                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(UserInfo.getUserId())
                        .build();
                GtLog.d("Gtv3", ClassLogTitle + "initiatePurchaseFlow: new ver");
                mBillingClient.launchBillingFlow(mainActivity, purchaseParams);
            }
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Clean up the interface to Google Play Billing.
     */
    public void destroy() {
        // Safe to call repeatedly: a second call only logs, because the client is already null.
        // Methods that call mBillingClient directly must not run after this, since the field is
        // null.
        GtLog.d("Gtv3", ClassLogTitle + "Destroying the manager.");
        if (mBillingClient != null) {
            if (mBillingClient.isReady()) {
                mBillingClient.endConnection();
            }
            mBillingClient = null;
            BillingManagerWorking = false;
            GtLog.d("Gtv3",ClassLogTitle + "BillingClient has been clear");
        }

    }

    // Checks whether the BillingClient exists and is connected
    public boolean isBillingClientReady(){
        // Used by executeServiceRequest to decide between running a request now and reconnecting
        // first.
        if(mBillingClient == null){
            GtLog.i("Gtv3", ClassLogTitle + "isBillingClientReady: null");
            return false;
        }else if(!mBillingClient.isReady()){
            GtLog.i("Gtv3", ClassLogTitle + "isBillingClientReady: " + false);
            return false;
        }else {
            GtLog.i("Gtv3", ClassLogTitle + "isBillingClientReady: " + true);
            return true;
        }
    }

    /**
     * Handles the purchase
     * <p>Note: Notice that for each purchase, we check if signature is valid on the client.
     * See {@link Security#verifyPurchase(String, String, String)}
     * </p>
     * @param purchase Purchase to be handled
     */
    private void handlePurchase(Purchase purchase) {
        // Uses the Google key copied from the order trace. Only purchases that pass verification
        // are added to mPurchases, and the caller consumes the purchase whatever the result here.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            if (GtSetting.isTesting())
                GtLog.i("Gtv3", ClassLogTitle + "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        if(GtSetting.isTesting()) GtLog.d("Gtv3", ClassLogTitle + "Got a verified purchase: " + purchase);

        mPurchases.add(purchase);
    }

    /**
     * Checks if subscriptions are supported for current client.
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.</p>
     * return true if subscriptions are supported.
     */
    public boolean areSubscriptionsSupported() {
        // Needs a built client, since it calls mBillingClient directly. Any non-OK code is logged
        // as a warning and returns false; there is no retry.
        BillingResult billingResult =
                mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            GtLog.w("Gtv3", ClassLogTitle + "areSubscriptionsSupported() got an error response: "
                    + responseCode + ", message: " + billingResult.getDebugMessage());
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query the existing in-app purchases before starting a new purchase
     */
    public void queryPurchases_new() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // Asks for the in-app purchases the user already owns. An OK result goes to
                // startCheckAndPurchase, and any other result ends with E1113.
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                        int resultCode = billingResult.getResponseCode();
                        GtLog.d("Gtv3", ClassLogTitle + "Query purchase record before purchasing: code=" + resultCode + ", msg=" + billingResult.getDebugMessage());
                        if(resultCode == BillingClient.BillingResponseCode.OK){
                            startCheckAndPurchase(purchaseList);
                        } else {
                            // Query failed
                            onPurchaseFailed("E1113");
                        }
                    }
                });
            }
        };
        executeServiceRequest(queryToExecute);
    }

    // This is handled after query current purchase done
    private void startCheckAndPurchase(List<Purchase> purchaseList) {
        // mPurchases is refilled from scratch on each check. A null list is treated as a failed
        // query.
        mPurchases.clear();
        if(purchaseList == null){
            GtLog.i("Gtv3", ClassLogTitle + "Check purchase: record is null");
            onPurchaseFailed("E1113");
            return;
        }
        // When owned purchases exist and startGooglePurchase is set, each one is consumed before
        // the new purchase. If the flag is not set, this branch neither consumes nor finishes.
        if(purchaseList.size() > 0){
            GtLog.i("Gtv3", ClassLogTitle + "Check purchase: purchases.size():" + purchaseList.size());
            BillingError = false;
            if(Gtv3.startGooglePurchase){
                GtLog.i("Gtv3", ClassLogTitle + "Check purchase: Consume before starting purchase");
                onConsume_beforeBilling = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        int resultCode = billingResult.getResponseCode();
                        if(GtSetting.isTesting())
                            GtLog.d("Gtv3", ClassLogTitle + "Check purchase: Consumption finished. Purchase token: " + purchaseToken +", result: " + resultCode);
                        // On success notify server about the previous purchase and start the new purchase
                        if(resultCode == BillingClient.BillingResponseCode.OK){
                            // Runs once per successful consume, so with two leftover purchases the
                            // server notification and the purchase flow each start twice.
                            Gtv3.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    prevBillingNotifyServer(previousPurchase);
                                    GtLog.d("Gtv3", ClassLogTitle + "Consumption successful. Provisioning.");
                                    initiatePurchaseFlow(orderTrace.getProductId(), BillingClient.SkuType.INAPP);
                                }
                            });
                        } else {
                            GtLog.d("Gtv3", ClassLogTitle + "Check purchase: Consume failed and retry again, code=" + resultCode + ", msg=" + billingResult.getDebugMessage());
                            // No retry happens on this path: the flag is set and the result dialog
                            // shows the consume code.
                            BillingError = true;
                            finishPurchase(resultCode);
                        }
                    }
                };
                for(Purchase purchase : purchaseList){
                    if(GtSetting.isTesting())
                        GtLog.d("Gtv3", ClassLogTitle +  "Not consume purchase: " + purchase.getOriginalJson());
                    // Each purchase is verified, then consumed, and its result comes back through
                    // the shared onConsume_beforeBilling listener.
                    previousPurchase = purchase;
                    handlePurchase(purchase);
                    consumePuchase(purchase, onConsume_beforeBilling);
                }
            }
        } else {
            GtLog.i("Gtv3", ClassLogTitle + "start init purchase");
            // No leftover purchases, so a snapshot of this order is saved before billing.
            // prevBillingNotifyServer reads it on a later run to report a purchase that was never
            // consumed. If a JSONException occurs, the partly filled object is still saved.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sid",orderTrace.getServerId());
                jsonObject.put("uid",UserInfo.getUserId());
                jsonObject.put("rid",UserInfo.getRoleId());
                jsonObject.put("oid",orderTrace.getSrcOrderId());
                jsonObject.put("purchase", orderTrace.getGtOrderId());  // gtOrderID
                jsonObject.put("pid",orderTrace.getProductInfo().productId);
                jsonObject.put("money",orderTrace.getProductInfo().money);
                jsonObject.put("point",orderTrace.getProductInfo().point);
                jsonObject.put("extra", orderTrace.getProductInfo().old_totalPurchase);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharedPreferences gorder = mainActivity.getSharedPreferences("Gtv3SDK", Context.MODE_PRIVATE);
            // apply writes the snapshot asynchronously. The purchase flow then starts without
            // waiting for the write.
            gorder.edit().putString("IxrelioAndroidIAPOrderTrace",jsonObject.toString()).apply();
            initiatePurchaseFlow(orderTrace.getProductId(), BillingClient.SkuType.INAPP);
        }
    }

    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Runs executeOnSuccess on the UI thread only for OK, and a null runnable is skipped.
        // BILLING_UNAVAILABLE or FEATURE_NOT_SUPPORTED ends with E1107, and other codes go to
        // finishPurchase.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int resultCode = billingResult.getResponseCode();
                GtLog.d("Gtv3", ClassLogTitle + "Setup finished. Response code: " + resultCode + ", msg: " + billingResult.getDebugMessage());
                if (resultCode == BillingClient.BillingResponseCode.OK) {
                    if (executeOnSuccess != null) {
                        Gtv3.getMainActivity().runOnUiThread(executeOnSuccess);
                    }
                } else if(resultCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE || resultCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED){
                    onPurchaseFailed("E1107");
                } else {
                    finishPurchase(resultCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                GtLog.d("Gtv3", ClassLogTitle + "Init failed, Billing Service Disconnected,The BillingClient is not ready");
                // A disconnect at any time after setup also lands here and ends the purchase with
                // E1113.
                onPurchaseFailed("E1113");
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        // Requests always run on the UI thread, either at once or after a fresh connection
        // succeeds.
        if (isBillingClientReady()) {
            Gtv3.getMainActivity().runOnUiThread(runnable);
        } else {
            // Not connected: connect first, then run the request
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * @param signedData The original JSON String of the purchase information.
     * @param signature The signature of the purchase.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Reject a placeholder public key
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            // Thrown rather than returned, so it propagates out of handlePurchase into
            // startCheckAndPurchase.
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }
        try {
            // An IOException from verification counts as an invalid signature.
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            GtLog.e("Gtv3", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    // This function to make sure "errmsg" is only details on callback message
    public void onQueryBillingManagerFailed(final String errmsg) {
        // errmsg + "" turns a null message into the text "null" for the log and the callback. The
        // manager is destroyed after the error callback.
        Gtv3.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GtLog.d("Gtv3", errmsg + "");
                Gtv3.searchCurrencyCallback.error(errmsg + "");
                destroy();
            }
        });
    }

    // This function to make sure display Dialog on screen, "errmsg" is only details on callback message
    public void onPurchaseFailed(final String errmsg) {
        Gtv3.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GtLog.d("Gtv3", errmsg + "");
                // The dialog and the callback use fixed error texts and a fixed error code. errmsg
                // only reaches the log.
                GPBL_GoogleWrapper.billingFail(mainActivity, GtCallback.Error.ERR_GOOGLE_BILLING_FAILURE, i18n.get(mainActivity, TextId.google_billing_fail_with), i18n.get(mainActivity, TextId.google_billing_last_fail), true);
                Gtv3.googleBillingCallback.error(GtCallback.Error.ERR_GOOGLE_BILLING_FAILURE);
                destroy();
            }
        });
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // Only logs the result; it does not change any flag or call any finish path.
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // purchase acknowledged, grant entitlement to user.
                    GtLog.i("Gtv3", "BillingManager - acknowledgePurchase: Acknowledge purchase success");
                } else {
                    GtLog.i("Gtv3", "BillingManager - acknowledgePurchase: Acknowledge purchase failed,code=" + billingResult.getResponseCode() + ", Msg=" + billingResult.getDebugMessage());
                }
            }
        };
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    private void consumePuchase(Purchase purchase, final ConsumeResponseListener mConsumeListener) {
        GtLog.i("Gtv3", ClassLogTitle + "consumePuchase");
        // The token is captured now, before any reconnect, and the consume then runs through
        // executeServiceRequest.
        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(consumeParams, mConsumeListener);
            }
        });
    }

    // Notifies the server about a previous purchase, using the order saved in preferences
    private void prevBillingNotifyServer(Purchase purchase) {
        GtLog.i("Gtv3", ClassLogTitle + "Retry consume purchase successfully, and upload server now.");
        // Reads the snapshot saved by startCheckAndPurchase when that run had no leftover
        // purchases. A missing key means there is nothing to report.
        SharedPreferences gorder = mainActivity.getSharedPreferences("Gtv3SDK", Context.MODE_PRIVATE);
        // Note: Check if there is any last order.
        if (gorder.contains("IxrelioAndroidIAPOrderTrace")) {
            try {
                JSONObject jsonObject = new JSONObject(gorder.getString("IxrelioAndroidIAPOrderTrace",""));
                // A missing sid becomes -1, and a missing extra becomes "0".
                int sid = jsonObject.optInt("sid", -1);
                String productid = jsonObject.optString("pid");
                String orderid = jsonObject.optString("oid");
                String money = jsonObject.optString("money");
                String point = jsonObject.optString("point");
                String gtorderid = jsonObject.optString("purchase");
                String extra = jsonObject.optString("extra","0");

                // Verify the ProductID
                boolean matched_pid = false;
                // The saved product id must match one of the purchase's SKUs. This keeps a
                // snapshot from another product from being reported with this purchase.
                for (String pid : purchase.getSkus()) {
                    GtLog.d("Gtv3", ClassLogTitle + "prevPurchase pid list: " + pid);
                    if (productid.equals(pid)) {
                        matched_pid = true;
                        break;
                    }
                }

                if (matched_pid) {
                    // Initiate order from local storage
                    OrderTrace lastOder = new OrderTrace(sid, productid, orderid);
                    // The order is rebuilt from the snapshot, but the Google key comes from the
                    // current static orderTrace.
                    ProductInfo productInfo = new ProductInfo(productid,money,point,extra);
                    lastOder.setProductInfo(productInfo);
                    lastOder.setGtOrderId(gtorderid);
                    lastOder.fromGoogleBilling(purchase);
                    lastOder.setGoogleKey(orderTrace.getGoogleKey());
                    // Notify server
                    new GPBL_ApiTaskNotifyGoogleBilling(lastOder, purchase).executeOnExecutor(Gtv3.Cached_Thread_Pool);
                } else {
                    GtLog.i("Gtv3", ClassLogTitle + "upload canceled- ProductID between preference and current purchase is inconsistent.");
                }
            } catch (Exception e) {
                // Any exception, such as malformed saved JSON, is printed and the upload is
                // dropped without ending the purchase.
                e.printStackTrace();
            }
        } else {
            GtLog.i("Gtv3", ClassLogTitle + "No information about the order.");
        }
    }

    // This function is to show result on Android screen and destroy BillingManager at the same time
    public void finishPurchase(final int resultCode){
        Gtv3.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GtLog.d("Gtv3", ClassLogTitle + "finishPurchase, result code=" + resultCode);
                // Used for both success (code OK) and error codes. The dialog is chosen by the
                // wrapper from the code, and then the client is destroyed.
                GPBL_GoogleWrapper.showResultDialog(mainActivity, resultCode);
                destroy();
            }
        });
    }
}
