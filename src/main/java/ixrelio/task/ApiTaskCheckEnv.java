/*
 * Asks a fixed environment-check endpoint whether the given game code and build version should run
 * in test mode, then continues SDK initialisation through the supplied callback. The body is
 * signed with MD5 over the game code, platform, time in milliseconds and version. A reply whose
 * message is "1" turns test mode on; any other message turns it off.
 */
package ixrelio.task;

import android.util.Log;

import org.json.JSONObject;

import ixrelio.GtCallback;
import ixrelio.Gtv3;
import ixrelio.common.GtLog;
import ixrelio.common.MD5;
import ixrelio.common.TextId;
import ixrelio.common.i18n;

public class ApiTaskCheckEnv extends ApiTask {
    int version = -1;
    String GameCode = "";
    GtCallback.setBuildVersionEnd CheckEnvCallback = null;

    public ApiTaskCheckEnv(int input_version, String input_GameCode, GtCallback.setBuildVersionEnd input_CheckEnvCallback) {
        version = input_version;
        GameCode = input_GameCode;
        CheckEnvCallback = input_CheckEnvCallback;
    }

    @Override
    protected String getPostData() {
        GtLog.i("Gtv3", "ApiTaskCheckEnv getPostData");
        // This time is in milliseconds, unlike the seconds-based time used by the other API tasks
        // here. The hash uses this same string.
        String POST_Time = String.valueOf(System.currentTimeMillis());
        String POST_Hash = MD5.crypt(GameCode + "Android" + POST_Time + version);
        String PostParams =
                "gamecode=" + GameCode +
                        "&platform=" + "Android" +
                        "&time=" + POST_Time +
                        "&version=" + version +
                        "&hash=" + POST_Hash;

        return PostParams;
    }

    @Override
    protected void onResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("message");
            if(message.equals("1")) {
                Gtv3.setTestMode(true);
            } else {
                Gtv3.setTestMode(false);
            }
            GtLog.i("Gtv3", "ApiTaskCheckEnv response : " + response);
            // Initialisation continues only after the test-mode flag is set. If startInit itself
            // throws, that exception also lands in the failure branch below.
            CheckEnvCallback.startInit();
        } catch (Exception e) {
            try {
                // A parse error, a missing message key or a failing callback all end here. A
                // connection-failure alert is shown and startInit is not called.
                GtLog.e("Gtv3", "Error! ApiTaskCheckEnv onResponse: " + e.getMessage());
                String fail_msg = i18n.get(Gtv3.getMainActivity(), TextId.server_connect_fail);
                if(fail_msg == "") { fail_msg = "server connect failed";}
                Gtv3.ServerConnectFailAlert(Gtv3.getMainActivity(), fail_msg, 0);
            } catch (Exception ee) {
                Log.e("Gtv3", ee.getMessage());
            }
        }
    }
    @Override
    protected String getURL() {
        return "https://dm.portal.example/CheckEnv";
    }
}
