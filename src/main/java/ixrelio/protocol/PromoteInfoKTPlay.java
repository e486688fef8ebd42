package ixrelio.protocol;

import org.json.JSONObject;

/*
{
	"Facebook": {			//檢查 FaceBook Analytic 開啟
		"enableAnalytic": "",
		"AppID": "",
		"FansID": ""
	},
    "AppsFlyer": {
        "enable": "",
		"AppsFlyerKey": "",
    },
    "GameAnalytics": {
        "enable": "",
        "GameKey": "",
        "SecretKey": "",
    },
    "GoogleAnalytics": {
        "enable": "",
        "TrackingCode": "",
    },
    "AdWords": {
        "enable": "",
        "trackingID": "",
		"Install": "",
		"First": "",
		"New": "",
		"InApp": "",
    },
	"DrariNor": {
        "enable": "",
	},
	"Firebase": {
        "enable": "",
	},
	"Twitter": {
        "enable": "",
		"iPhone": "",
		"iPad": "",
	},
	"Shares": {
        "AppPackageName": "",
		"AppleID": "",
	},

	"KTPlay": {
        "enable": "",
        "AppKey": "",
        "AppSecret": "",
    },

	"UpdateNotify": {			// 更新提示
        "GoogleVersion": "",
		"OfficialApkVersion": "",
		"GooglePackageName": "",
		"OfficialApkUrl": "",
	},
}
*/


public class PromoteInfoKTPlay {
    /**
     * Like the other sections, enable starts as "false", so an absent "KTPlay" section is disabled.
     */
    public String enable = "false";
    public String AppKey = "";
    public String AppSecret = "";

    PromoteInfoKTPlay(JSONObject jsObj) {
        if (jsObj != null) {
            // A present section without "enable" gives "false", so disable() returns true.
            enable = jsObj.optString("enable", "false");
            AppKey = jsObj.optString("AppKey", "");
            AppSecret = jsObj.optString("AppSecret", "");
        }
    }

    /**
     * True only for text equal to "false" in any case. Any other value, including "", counts as
     * not disabled.
     */
    public boolean disable() {
        return enable.equalsIgnoreCase("false");
    }
}
