/*
 * Drives one Google Play in-app purchase at a time through an IabHelper, keeping the activity,
 * order trace and helper in static fields. startBilling creates and sets up the helper; on setup
 * success it queries owned items. It then either verifies an already-owned purchase of the order's
 * product or starts HelperActivity to run the purchase flow. A verified purchase is handed to
 * ApiTaskNotifyGoogleBilling, and consumeIAB consumes it. When consumption succeeds, the helper is
 * closed and the order id and product money go to Gtv3.googleBillingCallback. Failures go through
 * billingFail, which closes the helper and reports an error code.
 */
package ixrelio.wrapper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import ixrelio.GtCallback;
import ixrelio.Gtv3;
import ixrelio.activity.HelperActivity;
import ixrelio.analytics.GtAnalytics;
import ixrelio.common.GtSetting;
import ixrelio.common.OrderTrace;
import ixrelio.gtlib.R;
import ixrelio.iab.IabHelper;
import ixrelio.iab.IabResult;
import ixrelio.iab.Inventory;
import ixrelio.iab.Purchase;
import ixrelio.iab.Security;
import ixrelio.task.ApiTaskNotifyGoogleBilling;
import ixrelio.ui.UIUtility;

public class GoogleWrapper {

	private static OrderTrace orderTrace;
	private static Activity activity;

  private static IabHelper iabHelper;
  private static ProgressDialog dialog;

  /**
   * When no market client exists, this reports GOOGLE_NOT_SUPPORT through billingFail before
   * returning false.
   */
  public static boolean haveGoogleMarket (Activity activity) {
    if (haveGoogleMarketClient(activity)) {
      return true;
    } else {
      billingFail(GtCallback.Error.GOOGLE_NOT_SUPPORT, R.string.google_billing_google_not_support);
      return false;
    }
  }

  /**
   * A non-null helper marks a purchase in progress; closeIab clears it, and until then
   * startBilling ignores new requests.
   */
  public static boolean isTrading() {
    return iabHelper != null;
  }
  /**
   * A second call while trading does nothing, not even a callback, so the first order's activity
   * and trace stay in place.
   */
  public static void startBilling (Activity activity, OrderTrace orderTrace) {
    if (haveGoogleMarket(activity) && !isTrading()) {
      GoogleWrapper.activity = activity;
      GoogleWrapper.orderTrace = orderTrace;
      initGoogleIAB();
    }
  }

  /**
   * Uses the activity stored by the last startBilling. If no activity or callback is set, no
   * dialog is shown and Gtv3.setactANDcallback(false) is called instead.
   */
  private static void billingFail(GtCallback.Error errCode, int msgId) {
    closeIab();
    if ((activity != null) && (Gtv3.googleBillingCallback != null)) {
      UIUtility.showConfirmDialog(activity, R.string.error_title, msgId, null);
      Gtv3.googleBillingCallback.error(errCode);
    } else {
    	Gtv3.setactANDcallback(false);
    }
  }
  
  /**
   * Requires activity and Gtv3.googleBillingCallback to be set, since neither is checked here. The
   * dialog appears only when AlertDialogWork is true.
   */
  private static void billingFail(GtCallback.Error errCode, String msg, Boolean AlertDialogWork) {
    closeIab();
    String title = activity.getString(R.string.error_title);
    if (AlertDialogWork) {
    	UIUtility.showConfirmDialog(activity, title, msg, null);
    }
    
    Gtv3.googleBillingCallback.error(errCode);
  }

  /**
   * An OK response is ignored. Billing-unavailable gets the localized version-too-old text, and
   * any other code passes the helper's own message; both are prefixed in googleFail and reported
   * as ERR_GOOGLE_BILLING_FAILURE.
   */
  private static void iabFailHandler(IabResult result) {
    switch (result.getResponse()) {
      // Success, so there is nothing to report.
      case IabHelper.BILLING_RESPONSE_RESULT_OK:
        break;
      case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:    // Billing API version is not supported for the type requested
        String msg = activity.getString(R.string.google_billing_version_too_old);
        googleFail(msg, true);
        break;
      default:
        googleFail(result.getMessage(), true);
    }
  }

  private static void googleFail(String resultMsg, boolean AlertDialogWork) {
    String msg = activity.getString(R.string.google_billing_fail_with) + resultMsg;
    billingFail(GtCallback.Error.ERR_GOOGLE_BILLING_FAILURE, msg, true);
  }

  private static IabHelper.QueryInventoryFinishedListener gotInvListener = new IabHelper.QueryInventoryFinishedListener() {
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
      if (result.isFailure()) {
        iabFailHandler(result);
      } else {
        String pId = orderTrace.getProductId();
        // An owned purchase of this product, for example one bought earlier but never consumed, is
        // verified and resumed instead of being bought again. Otherwise HelperActivity is started
        // to host the purchase flow.
        if (inv.hasPurchase(pId)) {
          Purchase purchase = inv.getPurchase(pId);
          verifyPurchase(purchase);
        } else {
          Intent intent = new Intent();
          intent.setClass(activity, HelperActivity.class);
          intent.putExtra("execute", HelperActivity.HelpAction.LAUNCH_GOOGLE_PURCHASE);
          activity.startActivity(intent);
        }
      }
    }
  };


  private static IabHelper.OnIabSetupFinishedListener iabSetupListener = new IabHelper.OnIabSetupFinishedListener() {
    @Override
    public void onIabSetupFinished(IabResult result) {
      if (result.isFailure()) {
        iabFailHandler(result);
      } else {
        try {
          // This check covers closeIab having run while setup was still pending.
          if (iabHelper != null) {
            iabHelper.queryInventoryAsync(gotInvListener);
          }
        } catch (IabHelper.IabAsyncInProgressException e) {
          googleFail(activity.getString(R.string.google_billing_async_operation), false);
        }
      }
    }
  };

	private static boolean haveGoogleMarketClient(Activity activity) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Any activity that handles a market search link counts as a store client; the query text
		// does not matter.
		intent.setData(Uri.parse("market://search?q=foo"));//sample
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		return list.size() > 0;
	}
	
	private static void verifyPurchase(Purchase p) {
	// The signature check runs the order's Google key, the same key given to the helper, against
	// the purchase's raw JSON.
	boolean valid = Security.verifyPurchase(orderTrace.getGoogleKey(), p.getOriginalJson(), p.getSignature());
		
		if (valid) {			
      ApiTaskNotifyGoogleBilling task = new ApiTaskNotifyGoogleBilling(activity, orderTrace, p);
      task.execute();  
		} else {
			// Signature verification failed, return Google or game api failed
      billingFail(GtCallback.Error.ERR_GOOGLE_BILLING_FAILURE, R.string.google_billing_verify_failed);
		}
	}

  private static void initGoogleIAB() {
    // Debug logging follows GtSetting.isTesting(), and the setup result arrives in
    // iabSetupListener.
    iabHelper = new IabHelper(activity, orderTrace.getGoogleKey());
    iabHelper.enableDebugLogging(GtSetting.isTesting());
    iabHelper.startSetup(iabSetupListener);
  }

  private static IabHelper.OnIabPurchaseFinishedListener purchaseFinishListener = new IabHelper.OnIabPurchaseFinishedListener() {
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
      if (result.isFailure()) {
        iabFailHandler(result);
      } else {
        verifyPurchase(purchase);
      }
    }
  };

  /**
   * helperAct's onActivityResult must forward to handleActivityResult with the same requestCode so
   * the helper can parse the purchase result.
   */
  public static void launchPurchase(Activity helperAct, int requestCode) {
    try {
      iabHelper.launchPurchaseFlow(helperAct, orderTrace.getProductId(),
          requestCode, purchaseFinishListener);
    } catch (IabHelper.IabAsyncInProgressException e) {
      googleFail(activity.getString(R.string.google_billing_async_operation), false);
    }
  }

  public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    boolean handleOK = true;
    try {
      // If the helper is already closed, the NullPointerException is caught and the initial true
      // is returned, so the caller treats the result as handled.
      handleOK = iabHelper.handleActivityResult(requestCode, resultCode, data);
    } catch (NullPointerException e) {
      // Purchase did not finish
    }
    return handleOK;
  }

  private static IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
      if (result.isSuccess()) {
       
        // The helper is closed before the success dialog and callback, which also clears isTrading
        // for the next order.
        closeIab();
        UIUtility.showConfirmDialog(activity, R.string.google_billing_title, R.string.google_billing_success, null);
        
        Gtv3.googleBillingCallback.success(
            orderTrace.getGtOrderId(),orderTrace.getProductInfo().money);
      } else {
        iabFailHandler(result);
      }
    }
  };

  public static void consumeIAB(Purchase purchase, String gtOrderId) {
    // The game order id is stored before analytics and consumption, so both purchaseEvent and the
    // later success callback see it.
    orderTrace.setGtOrderId(gtOrderId);
    GtAnalytics.purchaseEvent(orderTrace);
    try {
      iabHelper.consumeAsync(purchase, consumeFinishedListener);
    } catch (IabHelper.IabAsyncInProgressException e) {
      googleFail(e.getMessage(), true);
    } catch (NullPointerException e) {
      googleFail("item consume fail", true);
    }
  }

  public static void closeIab() {
    if (dialog != null) {
      dialog.dismiss();
    }
    // Later calls skip the helper, because it is nulled after disposal.
    if (iabHelper != null) {
      iabHelper.disposeWhenFinished();
      iabHelper = null;
    }
  }
}
