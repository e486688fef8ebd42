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


public class PromoteInfoGameAnalytics {
    /**
     * Defaults apply when the "GameAnalytics" section is absent. enable is kept as text, not a
     * boolean.
     */
    public String enable = "false";
    public String GameKey = "";
    public String SecretKey = "";

    /**
     * A null section leaves all three defaults. A present section with missing keys falls back to
     * the same values.
     */
    PromoteInfoGameAnalytics(JSONObject jsObj) {
        if (jsObj != null) {
            enable = jsObj.optString("enable", "false");
            GameKey = jsObj.optString("GameKey", "");
            SecretKey = jsObj.optString("SecretKey", "");
        }
    }
}
