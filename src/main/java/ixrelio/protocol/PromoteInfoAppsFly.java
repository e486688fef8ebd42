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


public class PromoteInfoAppsFly {
    /**
     * Defaults apply when the "AppsFlyer" section is absent. enable stays a string, and callers
     * compare its text.
     */
    public String enable = "false";
    public String AppsFlyerKey = "";

    /**
     * A null object leaves both defaults in place. Inside a present section, a missing key falls
     * back to the same defaults.
     */
    PromoteInfoAppsFly(JSONObject jsObj) {
        if (jsObj != null) {
            enable = jsObj.optString("enable", "false");
            AppsFlyerKey = jsObj.optString("AppsFlyerKey", "");
        }
    }
}
