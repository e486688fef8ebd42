/*
 * Update path for store installs: an update is due when the package version is below the notice's
 * store version, and download opens the listing for the notice's package name.
 */
package ixrelio.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import ixrelio.common.GtSetting;
import ixrelio.protocol.PromoteInfoUpdateNotify;

public class UpdateFromGoogle extends UpdateNotifier {
  public UpdateFromGoogle(PromoteInfoUpdateNotify info) {
    super(info);
  }

  @Override
  protected boolean needUpdate() {
    return GtSetting.getPackageVersion() < updateInfo.googleVersion;
  }

  @Override
  public void openDownloadPage(Activity act) {
    String appPackageName = updateInfo.googlePackageName;
    // The market: link is tried first; if nothing handles it, startActivity throws
    // ActivityNotFoundException and the https listing opens instead.
    try {
      String url = "market://details?id=" + appPackageName;
      openWebPage(url);
    } catch (ActivityNotFoundException anfe) {
      String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
      openWebPage(url);
    }
  }
}
