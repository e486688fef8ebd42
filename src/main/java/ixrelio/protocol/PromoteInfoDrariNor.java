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


public class PromoteInfoDrariNor {
    /**
     * Used when the "DrariNor" section is absent. The flag is held as text, not parsed.
     */
    public String enable = "false";

    /**
     * A null section keeps "false". A present section missing "enable" also yields "false".
     */
    PromoteInfoDrariNor(JSONObject jsObj) {
        if (jsObj != null) {
            enable = jsObj.optString("enable", "false");
        }
    }
}
