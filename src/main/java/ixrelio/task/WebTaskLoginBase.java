/*
 * Shared response handling for login tasks. It switches the Facebook wrapper back to game mode,
 * then checks the result field. It either records the user and reports success, or reports failure
 * through forceFail.
 */
package ixrelio.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import ixrelio.GtCallback;
import ixrelio.Gtv3;
import ixrelio.analytics.GtAnalytics;
import ixrelio.common.UserInfo;
import ixrelio.gtlib.R;
import ixrelio.ui.UIUtility;
import ixrelio.wrapper.FBWrapper;
import ixrelio.wrapper.UpdateWrapper;

public abstract  class WebTaskLoginBase extends WebViewTask {

	WebTaskLoginBase(Activity activity, String method) {
		super(activity, method);
	}

	@Override
	public void onResponse(Bundle data) {
		FBWrapper.switch2Game(activity);

		String result = data.getString("result");
		
		// A null result is only logged and no callback fires. A result of "0", ignoring
		// surrounding spaces and case, means success; anything else is a server error.
		if(result == null){
			Log.d("Gtv3", "Task Login onResponse: result is null");
		}else if(result.trim().equalsIgnoreCase("0")){
			String userId = data.getString("userId");
			String token = data.getString("token");
			UserInfo.setUserId(userId);
			GtAnalytics.loginGTComplete(userId);
			UIUtility.showConfirmDialog(activity, R.string.login_title, R.string.login_success, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UpdateWrapper.autoCheck(activity);
				}
			});
			Gtv3.loginCallback.success(userId, token);
		}else{
			forceFail(GtCallback.Error.SERVER_ERROR, R.string.login_fail);
		}
	}

	public void forceFail(GtCallback.Error errCode, int failMsgId){
		// Removing this task's registration lets a later execute register the same key again,
		// since regist rejects duplicates. It then shows the error and reports it.
		WebViewTaskContainer.takeOut(getKey());
		UIUtility.showConfirmDialog(activity, R.string.error_title,  failMsgId, null);
		Gtv3.loginCallback.error(errCode);
	}
}
