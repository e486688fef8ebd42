/*
 * Runs the device login request, sending the game code, a device id and the SDK version. The
 * response bundle carries a login_action. LOGIN_DONE hands off to the shared login handling, while
 * FB_LOGIN starts the Facebook login with the app id from the same bundle.
 */
package ixrelio.task;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import ixrelio.Gtv3;
import ixrelio.common.AndroidUtility;
import ixrelio.common.Const;
import ixrelio.common.GtSetting;
import ixrelio.common.Opt;
import ixrelio.wrapper.FBWrapper;

public class WebTaskLogin extends WebTaskLoginBase {
	
	public WebTaskLogin(Activity activity){
		super(activity, "get");
	}
	
	@Override
	protected String getURL() {
		return GtSetting.get(Opt.URL_LOGIN);
	}

	@Override
	protected String getParams() {
		String gameCode = GtSetting.get(Opt.GAME_CODE);
		String deviceIMEI = "";
		// The device id is read only when READ_PHONE_STATE is granted; otherwise deviceID is sent
		// empty.
		if (hasPermission()) {
            deviceIMEI = AndroidUtility.getDeviceID(activity);
        }
        return "GameID=" + gameCode
                + "&deviceID=" + deviceIMEI
                + "&version=" + Const.SDK_VERSION;
	}

    private boolean hasPermission() {
        int permissionStatus = ContextCompat.checkSelfPermission(this.activity,
                Manifest.permission.READ_PHONE_STATE);
        return permissionStatus == PackageManager.PERMISSION_GRANTED;
    }
    
	@Override
	public void onResponse(Bundle data) {
		Action action = (Action) data.getSerializable("login_action");
		// A missing login_action is ignored, so neither success nor failure is reported for that
		// response.
		if(action != null){
			switch(action){
			case LOGIN_DONE:
				super.onResponse(data);
				break;
			case FB_LOGIN:
				String appId = data.getString("appId");
				
				FBWrapper.login2Platform(Gtv3.getMainActivity(), appId);
				break;
			}
		}
	}

	public enum Action{
		LOGIN_DONE,
		FB_LOGIN
	}
}
