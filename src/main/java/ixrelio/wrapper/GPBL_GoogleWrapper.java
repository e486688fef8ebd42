/*
 * Front end for Google Play billing: it checks that a Play Store client exists, starts purchases
 * and price queries through a new BillingManager each time, and turns result codes into dialogs
 * and calls on Gtv3.googleBillingCallback. billingFail is the shared failure path, while
 * consumeIAB is the success path that logs analytics, reports the order id and amount, and blanks
 * the saved pending order.
 */
package ixrelio.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ixrelio.GtCallback;
import ixrelio.Gtv3;
import ixrelio.analytics.GtAnalytics;
import ixrelio.billingmodule.BillingManager;
import ixrelio.common.OrderTrace;
import ixrelio.common.TextId;
import ixrelio.common.i18n;
import ixrelio.ui.UIUtility;

public class GPBL_GoogleWrapper {
    /**
     * The order most recently passed to startBilling.
     */
    public static OrderTrace orderTrace;
    /**
     * Replaced on every startBilling and startQueryCurrency call.
     */
    private static BillingManager mBillingManager;

    /**
     * On a missing store it reports GOOGLE_NOT_SUPPORT with a dialog before returning false.
     */
    public static boolean haveGoogleMarket(Activity activity) {
        if (!haveGoogleMarketClient(activity)) {
            String msg = i18n.get(activity, TextId.google_billing_google_not_support);
            billingFail(activity, GtCallback.Error.GOOGLE_NOT_SUPPORT, "", msg, true);
            return false;
        }
        return true;
    }


    public static void startBilling(Activity activity, OrderTrace orderTrace) {
        GPBL_GoogleWrapper.orderTrace = orderTrace;
        mBillingManager = new BillingManager(activity);
        mBillingManager.startPurchaseProcess(orderTrace);
    }

    public static void startQueryCurrency(Activity activity, ArrayList<String> MerchandiseIDs) {
        mBillingManager = new BillingManager(activity);
        mBillingManager.startSearchCurrency(MerchandiseIDs);
    }

    public static void billingFail(Activity activity, GtCallback.Error error, String title, String errMsg, Boolean dialogShow) {
        // With no usable activity or no callback, nothing is shown or reported; only
        // Gtv3.setactANDcallback(false) runs.
        if(activity==null || activity.isFinishing() || activity.isDestroyed() || Gtv3.googleBillingCallback == null) {
            Gtv3.setactANDcallback(false);
            return;
        }

        // title must not be null, since isEmpty is called on it; an empty one becomes the
        // localized error title.
        if(title.isEmpty()) title = i18n.get(activity, TextId.error_title);
        if (dialogShow) {
            UIUtility.showConfirmDialog(activity, title, errMsg, null);
        }
        // The error reaches the callback whether or not a dialog was shown.
        Gtv3.googleBillingCallback.error(error);
    }

    public static void showResultDialog(Activity activity, int result) {
        if (result == 0) {
            // Code 0 still counts as a failure when BillingManager.BillingError is set; the flag
            // is reset after it is reported.
            if (BillingManager.BillingError) {
                billingFail(activity, GtCallback.Error.ERR_GOOGLE_BILLING_FAILURE, i18n.get(activity, TextId.google_billing_fail_with), i18n.get(activity, TextId.google_billing_last_fail), true);
                BillingManager.BillingError = false;
            } else {
                UIUtility.showConfirmDali18n(activity, TextId.google_billing_title, TextId.google_billing_success, null);
            }
        } else if (result == 1) {
            billingFail(activity, GtCallback.Error.GOOGLE_USER_CANCEL, "", i18n.get(activity, TextId.cancel), true);
        } else if (result == 3) {
            String errMsg = i18n.get(activity, TextId.google_billing_verify_failed);
            errMsg += " : ";
            // The code is appended, so code 3 yields "<verify failed text> : 3".
            errMsg += result;
            billingFail(activity, GtCallback.Error.ERR_GOOGLE_BILLING_FAILURE, "", errMsg, true);
        } else {
            String errMsg = i18n.get(activity, TextId.google_billing_fail_with);
            errMsg += " : ";
            errMsg += result;
            billingFail(activity, GtCallback.Error.ERR_GOOGLE_BILLING_FAILURE, "", errMsg, true);
        }
    }

    private static boolean haveGoogleMarketClient(Activity activity) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://search?q=foo"));
        PackageManager manager = activity.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(i, 0);
        Iterator<ResolveInfo> infoIterator = infos.iterator();
        ResolveInfo info;
        while (infoIterator.hasNext()) {
            info = infoIterator.next();

            Log.i("Gtv3", "Search Google Market, ResolveInfo: " + info.resolvePackageName);
        }
        if (infos.size() > 0)
            return true;
        return false;
    }

    public static void consumeIAB(String gtOrderId, OrderTrace orderTrace1) {
        Log.i("Gtv3", "consumeIAB");
        orderTrace1.setGtOrderId(gtOrderId);
        GtAnalytics.purchaseEvent(orderTrace1);
        // googleBillingCallback must be set here, as it is called without a null check.
        Gtv3.googleBillingCallback.success(orderTrace1.getGtOrderId(), orderTrace1.getProductInfo().money);

        // bill done clean waitOrder prefs
        Gtv3.getMainActivity().getSharedPreferences("Gtv3SDK", Context.MODE_PRIVATE).edit().putString("IxrelioAndroidIAPOrderTrace", "").apply();
    }
}
