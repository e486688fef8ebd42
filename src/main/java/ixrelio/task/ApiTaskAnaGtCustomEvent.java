/*
 * Reports one named analytic event with an integer value as a form-encoded POST to the
 * custom-analytic URL from GtSetting. The constructor stores the event. getPostData later gathers
 * user, server, game, channel, device and language details, signs a subset of them with MD5 and
 * builds the body. onResponse only logs the reply.
 */
package ixrelio.task;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ixrelio.common.AndroidUtility;
import ixrelio.common.Channel;
import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.MD5;
import ixrelio.common.Opt;
import ixrelio.common.UserInfo;
import ixrelio.wrapper.LocaleHelper;

/**
 * Analytic - GtCustomEvent API
 */
public class ApiTaskAnaGtCustomEvent extends ApiTask {

    private String eventType;
    private int eventValue;

    public ApiTaskAnaGtCustomEvent(String eventType, int eventValue) {
        this.eventType = eventType;
        this.eventValue = eventValue;
    }

    @Override
    protected String getPostData() {
        GtLog.i("Gtv3", "ApiTaskAnaGtCustomEvent getPostData start");
        String POST_EventValue = Integer.toString(eventValue);
        String POST_UId = UserInfo.getUserId();
        String POST_GameCode = GtSetting.get(Opt.GAME_CODE);
        // Only the Google Play channel is reported as "google"; every other channel becomes
        // "third".
        String POST_Channel = (GtSetting.getChannel() == Channel.GOOGLE_PLAY) ? "google" : "third";
        // Unix time in whole seconds, so 1700000000123 ms becomes "1700000000". The same string
        // goes into the hash, so the time that is sent and the hash both come from this one value.
        String POST_Time = "" + System.currentTimeMillis()/1000;
        String POST_OSType = String.valueOf(0);
        String POST_Version = String.valueOf(9);
        StringBuilder data = new StringBuilder();
        // The hash input is game code, user id, OS type, time and version, joined without
        // separators in exactly this order. No key is appended in this task.
        data.append(POST_GameCode).append(POST_UId).append(POST_OSType).append(POST_Time);
        data.append(POST_Version);
        String POST_Hash = MD5.crypt(data.toString());
        String advid = GtSetting.advid;

        String system_language = AndroidUtility.getLanguage();
        String resource_language = LocaleHelper.getLanguage();
        int ServerId = UserInfo.getServerId();
        String PostParams = "";
        try {
            // Only eventType is URL-encoded; every other value is appended as it stands.
            String encodedEventType = URLEncoder.encode(eventType, "utf-8");
            PostParams =
                    "eventType=" + encodedEventType +
                            "&eventValue=" + POST_EventValue +
                            "&uid=" + POST_UId +
                            "&sid=" + ServerId +
                            "&af=" + GtSetting.AfUid +
                            "&gamecode=" + POST_GameCode +
                            "&ostype=" + POST_OSType +
                            "&channel=" + POST_Channel +
                            "&time=" + POST_Time +
                            "&version=" + POST_Version +
                            "&hash=" + POST_Hash +
                            "&advid=" + advid +
                            "&system_language=" + system_language +
                            "&resource_language=" + resource_language +
                            "&af=" + GtSetting.AfUid +
                            "&sid=" + ServerId;
            // The full body, hash included, is logged only in testing mode.
            if (GtSetting.isTesting())
                GtLog.i("Gtv3", PostParams);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run. If it
            // is reached, PostParams stays empty and an empty body is returned.
            try {
                GtLog.d("Gtv3", "PostData error: " + e.getMessage());
            } catch (Exception ee) {
                Log.e("Gtv3", ee.getMessage());
            }
        }
        GtLog.i("Gtv3", "ApiTaskAnaGtCustomEvent getPostData finish");
        return PostParams;
    }

    @Override
    protected String getURL() {
        return GtSetting.get(Opt.URL_ANALYTIC_CUSTOM);
    }

    @Override
    protected void onResponse(String response) {
        GtLog.d("Gtv3", "ApiTaskAnaGtCustomEvent onResponse: " + response);
    }
}
