/*
 * Update path for directly installed APKs: an update is due when the package version is below the
 * notice's APK version, and download opens the APK URL.
 */
package ixrelio.update;

import android.app.Activity;

import ixrelio.common.GtSetting;
import ixrelio.protocol.PromoteInfoUpdateNotify;

public class UpdateFromAPK extends UpdateNotifier {
  public UpdateFromAPK(PromoteInfoUpdateNotify info) {
    super(info);
  }

  @Override
  protected boolean needUpdate() {
    return GtSetting.getPackageVersion() < updateInfo.officialApkVersion;
  }

  @Override
  public void openDownloadPage(Activity act) {
    openWebPage(updateInfo.officialApkUrl);
  }
}
