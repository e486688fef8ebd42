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


public class PromoteInfoGoogleAdWords {
    /**
     * All defaults hold when the "AdWords" section is absent. The five values after enable are
     * read as plain strings and are not checked.
     */
    public String enable = "false";
    public String trackingID = "";
    public String Install = "";
    public String First = "";
    public String New = "";
    public String InApp = "";

    /**
     * A null section keeps every default. Within a present section, each missing key falls back to
     * the default above.
     */
    PromoteInfoGoogleAdWords(JSONObject jsObj) {
        if (jsObj != null) {
            enable = jsObj.optString("enable", "false");
            trackingID = jsObj.optString("trackingID", "");
            Install = jsObj.optString("Install", "");
            First = jsObj.optString("First", "");
            New = jsObj.optString("New", "");
            InApp = jsObj.optString("InApp", "");
        }
    }
}
