/*
 * Sends an encrypted payload of the server id, user id and like state after a share completes.
 * shareSuccess finishes the activity and then calls execute.
 */
package ixrelio.task;

import android.app.Activity;

import java.util.Locale;

import ixrelio.common.AesUtility;
import ixrelio.common.FBCommOption;
import ixrelio.common.GtSetting;
import ixrelio.common.Opt;
import ixrelio.common.UserInfo;
import ixrelio.wrapper.FBWrapper;

public class WebTaskFBCommUpdateShare extends WebTaskFBCommBase {
	
	public WebTaskFBCommUpdateShare(Activity activity){
		super(activity, FBCommOption.SHARE);
	}
	
	@Override
	String getData(){
		int sid = UserInfo.getServerId();
		String uid = UserInfo.getUserId();
		boolean like = FBWrapper.isLikedFans();
		String email = "";
		
		// Same layout as the invite payload, but without an inviteList field.
		String data = String.format(Locale.getDefault(), "{sid:%d, uid:\"%s\", isLike:%b, email:\"%s\"}", sid, uid, like, email);
		
		AesUtility aes = new AesUtility(GtSetting.get(Opt.AES_KEY), GtSetting.get(Opt.AES_IV));
		return aes.encrypt(data);
	}
	
    @Override
	public void shareSuccess() {
		activity.finish();
		
		execute();
	}

	
}
