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


public class PromoteInfoFacebook {
    /**
     * Used when the "Facebook" section is absent. The flag key here is "enableAnalytic", not
     * "enable" as in the other sections.
     */
    public String enableAnalytic = "false";
    public String AppID = "";
    public String FansID = "";

    /**
     * A null section keeps the defaults. A missing key inside a present section uses the same
     * fallbacks.
     */
    PromoteInfoFacebook(JSONObject jsObj) {
        if (jsObj != null) {
            enableAnalytic = jsObj.optString("enableAnalytic", "false");
            AppID = jsObj.optString("AppID", "");
            FansID = jsObj.optString("FansID", "");
        }
    }
}
