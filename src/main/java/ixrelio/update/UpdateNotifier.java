/*
 * Base for update prompts driven by a promotion update notice: subclasses decide whether the
 * installed version is out of date and how to open the download page, while this class owns the
 * dialogs. Either entry point first stores the activity in act, which the dialog buttons and
 * openWebPage use afterwards, so no other method should run before one of them. autoCheckOut stays
 * silent when no update is needed. triggerCheckOut shows a recommendation dialog in that case
 * instead, and adds a game-center button to the update dialog.
 */
package ixrelio.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.ContextThemeWrapper;

import ixrelio.common.GtSetting;
import ixrelio.common.Opt;
import ixrelio.gtlib.R;
import ixrelio.protocol.PromoteInfoUpdateNotify;

public abstract class UpdateNotifier {
  protected PromoteInfoUpdateNotify updateInfo;
  protected Activity act;

  public UpdateNotifier(PromoteInfoUpdateNotify info) {
    updateInfo = info;
  }

  public void autoCheckOut(Activity activity) {
    act = activity;
    boolean showPage = false;
    if (needUpdate()) {
      showUpdateDialog(showPage);
    }
  }

  public void triggerCheckOut(Activity activity) {
    act = activity;
    boolean showPage = true;
    if (needUpdate()) {
      showUpdateDialog(showPage);
    } else {
      showRecommandDialog();
    }
  }

  /**
   * When showPage is true, a third, negative button links to the game-center URL from settings.
   * The neutral cancel button has no listener and only dismisses the dialog.
   */
  private void showUpdateDialog(boolean showPage) {
    ContextThemeWrapper ctw = new ContextThemeWrapper(act, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
    AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
    builder.setTitle(R.string.update_title);
    builder.setMessage(R.string.update_msg);

    builder.setPositiveButton(R.string.update_ok,
      new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Confirm to update
          openDownloadPage(act);
        }
      }
    );
    builder.setNeutralButton(R.string.update_cancel, null);

    if (showPage) {
      builder.setNegativeButton(R.string.update_game_room,
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            openWebPage(GtSetting.get(Opt.URL_GAME_CENTER));
          }
        }
      );
    }
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  private void showRecommandDialog() {
    ContextThemeWrapper ctw = new ContextThemeWrapper(act, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
    AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

    builder.setTitle(R.string.update_title);
    builder.setMessage(R.string.update_recommand_msg);

    builder.setPositiveButton(R.string.update_game_room,
      new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Open the game center page
        openWebPage(GtSetting.get(Opt.URL_GAME_CENTER));
      }
    });
    builder.setNegativeButton(R.string.update_cancel, null);

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Sends an ACTION_VIEW intent for the URL; if no app on the device handles it, startActivity
   * throws ActivityNotFoundException to the caller.
   */
  protected void openWebPage(String url) {
    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  protected abstract boolean needUpdate();
  public abstract void openDownloadPage(Activity act);
}
