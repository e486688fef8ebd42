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


public class PromoteInfoUpdateNotify {
    /**
     * Version numbers stay 0 when the section is absent, and the two strings stay null.
     */
    public int googleVersion;
    public int officialApkVersion;
    public String googlePackageName;
    public String officialApkUrl;

    PromoteInfoUpdateNotify(JSONObject jsObj) {
        if (jsObj != null) {
            // optInt returns 0 for a missing key or text that does not parse as a number. Example:
            // "12" gives 12, while "v12" gives 0.
            googleVersion = jsObj.optInt("GoogleVersion");
            officialApkVersion = jsObj.optInt("OfficialApkVersion");
            // Inside a present section, missing strings become "" rather than null.
            googlePackageName = jsObj.optString("GooglePackageName", "");
            officialApkUrl = jsObj.optString("OfficialApkUrl", "");
        }
    }
}
