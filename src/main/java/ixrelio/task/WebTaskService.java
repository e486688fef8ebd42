/*
 * Opens the service page with a POST. The constructor stores the server id in UserInfo, and
 * getParams signs the request with an MD5 hash. The hash covers the game code, server id, user id,
 * IP, current time and the MD5 key from settings.
 */
package ixrelio.task;

import android.app.Activity;
import android.os.Bundle;

import ixrelio.common.AndroidUtility;
import ixrelio.common.Const;
import ixrelio.common.GtSetting;
import ixrelio.common.MD5;
import ixrelio.common.Opt;
import ixrelio.common.UserInfo;
import ixrelio.gtlib.R;

public class WebTaskService extends WebViewTask {
	
	public WebTaskService(Activity activity, int serverId){
		super(activity, "post");
		UserInfo.setServerId(serverId);
	}
	
	@Override
	protected String getURL() {
		return GtSetting.get(Opt.URL_SERVICE);
	}

	@Override
	protected String getParams() {
		String gameCode = GtSetting.get(Opt.GAME_CODE);
		String sid = UserInfo.getServerIdStr();
		String uid = UserInfo.getUserId();
		String ip = AndroidUtility.getIPAddress(true);
		String time = String.valueOf(System.currentTimeMillis());
		String md5Key = GtSetting.get(Opt.MD5_KEY);
    	// The same time string goes into both the hash and the time parameter, so the two always
    	// agree.
    	String hash = MD5.crypt(gameCode + sid + uid + ip + time + md5Key);
    	String version = Const.SDK_VERSION;

		return 
			"gamecode=" + gameCode + 
			"&uid=" + uid +
			"&sid=" + sid +
			"&ip=" + ip +
			"&time=" + time + 
			"&hash=" + hash +
			"&version=" +  version + 
			"&platform=" + activity.getString(R.string.platform);
	}

	/**
	 * Responses to this task are ignored.
	 */
	@Override
	public void onResponse(Bundle data) {
	}
}
