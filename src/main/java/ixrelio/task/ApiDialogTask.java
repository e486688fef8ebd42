/*
 * Wraps an ApiTask call in a progress dialog that the user can't cancel. onPreExecute shows the
 * dialog on the given activity with the message from the resource id. onPostExecute dismisses it
 * before the base class hands the response to onResponse.
 */
package ixrelio.task;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * An ApiTask that shows a progress dialog, titled by the given string, while the call runs.
 */
public abstract class ApiDialogTask extends ApiTask {

    protected Activity activity;
    protected ProgressDialog dialog;
    private int titleResId;

    public ApiDialogTask(Activity activity, int titleResId) {
        this.activity = activity;
        this.titleResId = titleResId;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(titleResId));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onPostExecute(String response) {
        // The dialog is null only if onPreExecute never ran.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPostExecute(response);
    }
}
