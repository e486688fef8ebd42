/*
 * Holds SDK-wide settings read once from manifest meta-data, plus the keys the caller passes in:
 * testing or production mode, distribution channel, package version, and a map of keys and service
 * addresses. create checks the three required meta-data entries and fills one static instance. The
 * static getters read that instance, so they work only after create has completed. Install
 * reporting uses the separate public static fields that checkSend tests.
 */
package ixrelio.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GtSetting {

    /**
     * Both ids start as "-1", meaning not known yet. checkSend allows an install report only once
     * both have been replaced and canSendInstall is still true.
     */
    public static String AfUid = "-1";
    public static String adId = "-1";
    public static boolean canSendInstall = true;

    private static GtSetting ins = null;

    public static void create(Activity act, String aes_key, String aes_iv, String md5_key) {
        // A return before ins is assigned leaves it null, so a later call can try again. After
        // that, calls return at once whatever they pass.
        if (ins == null) {
            // The manifest must declare meta-data, because the getString calls below read from
            // this bundle.
            Bundle settings = AndroidUtility.getMetaData(act);

            String sdkMode = settings.getString("gt.sdkMode", "");
            String gameCode = settings.getString("gt.gameCode", "");
            String channel = settings.getString("gt.gameChannel", "");

            if (sdkMode.length() == 0) {
                Log.e("Gtv3", "GtSetting Error: check gt.sdkMode in manifest !!");
                return;
            }

            if (gameCode.length() == 0) {
                Log.e("Gtv3", "GtSetting Error: check gt.gameCode in manifest !!");
                return;
            }

            if (channel.length() == 0) {
                Log.e("Gtv3", "GtSetting Error: check gt.gameChannel in manifest !!");
                return;
            }

            ins = new GtSetting();

            // Mode matching ignores case, so "Testing" also works.
            if (sdkMode.equalsIgnoreCase("testing")) {
                ins.testing = true;
            } else if (sdkMode.equalsIgnoreCase("production")) {
                ins.testing = false;
            } else {
                Log.e("Gtv3", "GtSetting Error: invalid gt.sdkMode in manifest " + sdkMode);
                return;
            }

            if (channel.equalsIgnoreCase("google_play")) {
                ins.channel = Channel.GOOGLE_PLAY;
            } else if (channel.equalsIgnoreCase("ixrelio_official")) {
                ins.channel = Channel.IXRELIO_OFFICIAL;
            } else {
                Log.e("Gtv3", "GtSetting Error: invalid gt.gameChannel in manifest " + channel);
                return;
            }
            // Bundle.getInt gives 0 when the key is missing or is not an int.
            ins.packageVersion = settings.getInt("gt.packageVersion");

            ins.data.put(Opt.GAME_CODE, gameCode);
            ins.data.put(Opt.MD5_KEY, md5_key);
            ins.data.put(Opt.AES_IV, aes_iv);
            ins.data.put(Opt.AES_KEY, aes_key);

            String login_host = "https://login.sdkhost.example/";
            String deposit_host = "https://deposit.sdkhost.example/";
            String analytic_host = "https://dm.sdkhost.example/";

            // Testing mode swaps only the login and deposit hosts; analytics keeps the production
            // host.
            if (ins.testing) {
                login_host = "https://login.alpha.sdkhost.example/";
                deposit_host = "https://deposit.alpha.sdkhost.example/";
            }

            // Optional: one host for every address, e.g. the platform server stand-in on this machine.
            String serverHost = settings.getString("gt.serverHost", "");
            // When set, this replaces all three hosts even in testing mode. It must end with a
            // slash, because the paths below are appended directly.
            if (serverHost.length() > 0) {
                login_host = serverHost;
                deposit_host = serverHost;
                analytic_host = serverHost;
            }

            // Each address is a host plus a fixed path. Login and account pages use login_host,
            // payment pages use deposit_host, and the three analytic records use analytic_host.
            ins.data.put(Opt.URL_GET_PROMOTE_INFO, login_host + "m_get_promo_info.shtml");
            ins.data.put(Opt.URL_LOGIN, login_host + "main/mobile/login_A.html");
            ins.data.put(Opt.URL_FACEBOOK_LOGIN, login_host + "main/mobile/fbLogin_A.html");
            ins.data.put(Opt.URL_SERVICE, login_host + "mobile/sdkService.shtml");
            ins.data.put(Opt.URL_APK_BILLING, login_host + "mobile/apkBilling.shtml");
            ins.data.put(Opt.URL_START_PURCHASE, deposit_host + "mobile/mobile/startPurchase.shtml");
            ins.data.put(Opt.URL_GOOGLE_BILLING_GET_PAY_INFO, deposit_host + "m_get_pay_info.shtml");
            ins.data.put(Opt.URL_PAY, deposit_host + "mobile/finishPurchase.shtml");
            ins.data.put(Opt.URL_FB_COMMUNITY, login_host + "main/mobile/fbComm_A.html");
            ins.data.put(Opt.URL_ANALYTIC_INSTALL, analytic_host + "InstallRec");
            ins.data.put(Opt.URL_ANALYTIC_LOGIN, analytic_host + "LoginServerRec");
            ins.data.put(Opt.URL_ANALYTIC_PURCHASE, analytic_host + "PurchaseRec");
            ins.data.put(Opt.URL_GAME_CENTER, login_host+"main/frontend/index.html");
            Log.i("Gtv3", "GtSetting: create complete");
        }
    }

    public static boolean checkSend() {
        return canSendInstall &&
                !AfUid.equals("-1") &&
                !adId.equals("-1");
    }

    /**
     * This and the other getters need a completed create; before that ins is null.
     */
    public static boolean isTesting() {
        return ins.testing;
    }

    public static Channel getChannel() {
        return ins.channel;
    }

    public static int getPackageVersion() {
        return ins.packageVersion;
    }

    /**
     * Returns null for any key that create did not store.
     */
    public static String get(Opt key) {
        return ins.data.get(key);
    }

    /**
     * Filled only by create, with the game code, the three keys passed by the caller and every
     * service address.
     */
    private Map<Opt, String> data = new HashMap<>();
    private boolean testing;
    private Channel channel;
    private int packageVersion;


    /**
     * Private, so the only instance is the one create makes.
     */
    private GtSetting() {
        // do nothing, prevent for initial
    }

}
