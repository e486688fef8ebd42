/*
 * Chooses an update notifier by distribution channel and forwards automatic or user-triggered
 * update checks to it; checks do nothing until init has set a notifier.
 */
package ixrelio.wrapper;

import android.app.Activity;

import ixrelio.common.GtSetting;
import ixrelio.protocol.PromoteInfoUpdateNotify;
import ixrelio.update.UpdateFromAPK;
import ixrelio.update.UpdateFromGoogle;
import ixrelio.update.UpdateNotifier;

public class UpdateWrapper {
    private static UpdateNotifier notifier = null;

    public static void init(Activity activity, PromoteInfoUpdateNotify info){
        // Channels other than these two leave notifier unchanged, so checks stay no-ops if it was
        // never set.
        switch(GtSetting.getChannel()){
            case GOOGLE_PLAY:
                notifier = new UpdateFromGoogle(info);
                break;
            case IXRELIO_OFFICIAL:
                notifier = new UpdateFromAPK(info);
                break;
        }
    }

    public static void autoCheck(Activity activity){
        if (notifier!= null) {
            notifier.autoCheckOut(activity);
        }
    }

    public static void triggerCheck(Activity activity){
        if (notifier != null){
            notifier.triggerCheckOut(activity);
        }
    }
}
