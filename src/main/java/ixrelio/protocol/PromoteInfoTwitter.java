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


public class PromoteInfoTwitter {
    /**
     * An absent "Twitter" section leaves "false" and "", as a present section without the keys.
     */
    public String enable = "false";
    public String iPhone = "";
    public String iPad = "";

    /**
     * Only a present section assigns these fields, and missing keys inside it take the fallbacks
     * given here.
     */
    PromoteInfoTwitter(JSONObject jsObj) {
        if (jsObj != null) {
            enable = jsObj.optString("enable", "false");
            iPhone = jsObj.optString("iPhone", "");
            iPad = jsObj.optString("iPad", "");
        }
    }
}
