/*
 * Builds an encrypted payload holding the server id, user id, like state and a list of invitees,
 * and sends it once an invite completes. inviteSuccess stores the list, finishes the activity and
 * then calls execute. getData reads that stored list, so the list has to be set before getData
 * runs.
 */
package ixrelio.task;

import android.app.Activity;

import java.util.List;
import java.util.Locale;

import ixrelio.common.AesUtility;
import ixrelio.common.FBCommOption;
import ixrelio.common.GtSetting;
import ixrelio.common.Opt;
import ixrelio.common.UserInfo;
import ixrelio.wrapper.FBWrapper;

public class WebTaskFBCommUpdateInvite extends WebTaskFBCommBase {

	private List<String> inviteList;
	
	public WebTaskFBCommUpdateInvite(Activity activity){
		super(activity, FBCommOption.INVITE);
	}
	
	@Override
    String getData(){
        String strAry = "";
        // Joins the entries as quoted, comma-separated items, e.g. [a, b] becomes "a", "b"; an
        // empty list leaves inviteList:[] in the payload.
        for(String invite : inviteList){
            if(strAry.length() == 0){
                strAry = "\"" + invite + "\"";
            }else{
                strAry += ", \"" + invite + "\"";
            }
        }
        
        int sid = UserInfo.getServerId();
        String uid = UserInfo.getUserId();
        boolean like = FBWrapper.isLikedFans();
        String email = "";
        
        String data = String.format(Locale.getDefault(), 
                "{sid:%d, uid:\"%s\", isLike:%b, email:\"%s\", inviteList:[%s]}", 
                sid, uid, like, email, strAry);
        
        AesUtility aes = new AesUtility(GtSetting.get(Opt.AES_KEY), GtSetting.get(Opt.AES_IV));
        return aes.encrypt(data);
    }

    @Override
	public void inviteSuccess(List<String> inviteList) {
		this.inviteList = inviteList;
		activity.finish();
		
		execute();
	}

}
