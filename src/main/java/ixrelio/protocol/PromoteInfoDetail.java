/*
 * Builds the full promotion config from one JSON object by handing each named section to its own
 * parser class.
 */
package ixrelio.protocol;

import org.json.JSONObject;

/**
 * 推廣參數。
 * <p/>
 * member 屬性名稱與 JSON 的 key 名相同。
 */
public class PromoteInfoDetail {

    public PromoteInfoShare Shares;
    public PromoteInfoFacebook Facebook;
    public PromoteInfoAppsFly AppsFlyer;
    public PromoteInfoGameAnalytics GameAnalytics;
    public PromoteInfoGoogleAnalytics GoogleAnalytics;
    public PromoteInfoGoogleAdWords AdWords;
    public PromoteInfoDrariNor DrariNor;
    public PromoteInfoFirebase Firebase;
    public PromoteInfoTwitter Twitter;
    public PromoteInfoUpdateNotify UpdateNotify;
    //----------------------------------------------------
    public PromoteInfoKTPlay KTPlay;

    /**
     * Each section object is always created. A missing section passes null, and the section
     * classes then keep their defaults, mostly "false" or "". UpdateNotify instead leaves its
     * versions at 0 and its strings null. The outer jsObj itself must not be null.
     */
    public PromoteInfoDetail(JSONObject jsObj) {
        Shares = new PromoteInfoShare(jsObj.optJSONObject("Shares"));
        Facebook = new PromoteInfoFacebook(jsObj.optJSONObject("Facebook"));
        AppsFlyer = new PromoteInfoAppsFly(jsObj.optJSONObject("AppsFlyer"));
        GameAnalytics = new PromoteInfoGameAnalytics(jsObj.optJSONObject("GameAnalytics"));
        GoogleAnalytics = new PromoteInfoGoogleAnalytics(jsObj.optJSONObject("GoogleAnalytics"));
        AdWords = new PromoteInfoGoogleAdWords(jsObj.optJSONObject("AdWords"));
        DrariNor = new PromoteInfoDrariNor(jsObj.optJSONObject("DrariNor"));
        Firebase = new PromoteInfoFirebase(jsObj.optJSONObject("Firebase"));
        Twitter = new PromoteInfoTwitter(jsObj.optJSONObject("Twitter"));
        UpdateNotify = new PromoteInfoUpdateNotify(jsObj.optJSONObject("UpdateNotify"));
        //------------------------------
        KTPlay = new PromoteInfoKTPlay(jsObj.optJSONObject("KTPlay"));
    }
}
