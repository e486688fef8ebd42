/*
 * Builds and shows the library's modal alert dialogs, each themed by wrapping the caller's context
 * in the AppCompat DayNight alert-dialog theme. The resource-id overloads resolve their text
 * through the context, then either delegate to the string overload or build the dialog inline.
 * Every method creates and shows its dialog at once, so the context passed in must be one that can
 * display a window.
 */
package ixrelio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.view.ContextThemeWrapper;

import ixrelio.gtlib.R;

public class UIUtility {
  public static void showConfirmDialog(
      Context context, int titleStrId, int msgStrId, DialogInterface.OnClickListener okListener) {
    // Both ids are resolved before delegating, so an unknown id fails here with the context's
    // resource lookup exception.
    String title = context.getString(titleStrId);
    String message = context.getString(msgStrId);
    showConfirmDialog(context, title, message, okListener);
  }

  public static void showConfirmDialog(
      Context context, String title, String message, DialogInterface.OnClickListener okListener) {
    // A null listener is swapped for a no-op so the OK button is still added. Because the dialog
    // is not cancelable, that button is the only way to close it.
    if (okListener == null) {
      okListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          // do nothing
        }
      };
    }
    ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
    AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
    builder.setTitle(title)
        .setMessage(message)
        .setCancelable(false);
    builder.setPositiveButton(R.string.btn_ok, okListener);

    AlertDialog alert = builder.create();
    alert.show();
  }

  public static void showOKCancelDialog (
      Context context,
      int titleId,
      int msgId,
      DialogInterface.OnClickListener ok,
      DialogInterface.OnClickListener cancel) {
    ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
    AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

    // Unlike the confirm dialog, this one keeps the builder's default cancelability, so back or an
    // outside tap can dismiss it without calling either listener.
    builder
      .setTitle(context.getString(titleId))
      .setMessage(context.getString(msgId))
      .setPositiveButton(R.string.btn_ok, ok)
      .setNegativeButton(R.string.btn_cancel, cancel)
      .create().show();
  }

  public static void showOKCancelDialog (
      Context context,
      String title,
      String content,
      String btnOK,
      String btnNO,
      DialogInterface.OnClickListener ok,
      DialogInterface.OnClickListener cancel) {
    // Same dialog as above, but with caller-supplied button labels instead of the library's OK and
    // Cancel strings.
    ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
    AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
    builder
        .setTitle(title)
        .setMessage(content)
        .setPositiveButton(btnOK, ok)
        .setNegativeButton(btnNO, cancel)
        .create().show();
  }



  public static void showAlert(Context context, int msgId) {
    ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert);

    // Message-only alert whose neutral button uses the platform's OK label; the null listener
    // means pressing it just dismisses the dialog.
    new AlertDialog.Builder(ctw)
      .setMessage(msgId)
      .setNeutralButton(android.R.string.ok, null)
      .create().show();
  }
}
