/*
 * Shared base for the Google billing tasks. It holds the OrderTrace handed from one step to the
 * next and gives every step one way to fail: dismiss the progress dialog, show an error dialog,
 * and report the error code to the global Google billing callback.
 */
package ixrelio.task;

import android.app.Activity;
import android.content.Context;

import ixrelio.GtCallback;
import ixrelio.Gtv3;
import ixrelio.common.OrderTrace;
import ixrelio.gtlib.R;
import ixrelio.ui.UIUtility;

abstract class ApiTaskGoogleBillingBase extends ApiDialogTask {

    OrderTrace orderTrace;

    ApiTaskGoogleBillingBase(Activity activity, OrderTrace orderTrace, int dialogResId) {
        super(activity, dialogResId);
        this.orderTrace = orderTrace;
    }


    /**
     * The message comes from a string resource. The dialog is checked for null before dismissing;
     * the overload below takes literal text such as an exception message.
     */
    void forceFail(Context context, GtCallback.Error errCode, int failMsgId) {
        if (dialog != null) dialog.dismiss();
        UIUtility.showConfirmDialog(
                context, R.string.error_title, failMsgId, null);
        // Gtv3.googleBillingCallback must be non-null at this point, or this call throws.
        Gtv3.googleBillingCallback.error(errCode);
    }


    void forceFail(Context context, GtCallback.Error errCode, String msg) {
        if (dialog != null) dialog.dismiss();
        String title = context.getString(R.string.error_title);
        UIUtility.showConfirmDialog(
                context, title, msg, null);
        Gtv3.googleBillingCallback.error(errCode);
    }

}
