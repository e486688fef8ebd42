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


public class PromoteInfoFirebase {
    /**
     * "false" when the "Firebase" section is absent or has no key, like the other sections.
     */
    public String enable = "false";

    /**
     * Only a present section assigns enable. A present section missing the key yields "false".
     */
    PromoteInfoFirebase(JSONObject jsObj) {
        if (jsObj != null) {
            enable = jsObj.optString("enable", "false");
        }
    }
}
