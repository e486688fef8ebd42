/*
 * AppsFlyer conversion listener that is registered in testing mode. It writes every attribution
 * and install conversion field to the debug log and logs any failure messages.
 */
package ixrelio.analytics;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.DebugLogQueue;

import java.util.Map;

/**
 * 回傳報告，AppsFlyerConversionListener , AF 分析數據回傳後
 * 用來紀錄或做其他事件判斷.
 */
public class AppsFlyerDebugReporter implements AppsFlyerConversionListener
{

    public AppsFlyerDebugReporter() {

    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        printMap(attributionData);
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        Log.d("Gtv3 Trace" , "error onAttributionFailure : " + errorMessage);
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
        // Besides logging each key and value, an install conversion pushes a note into the
        // AppsFlyer debug log queue.
        DebugLogQueue.getInstance().push("\nGot conversion data from server");
        printMap(conversionData);
    }

    @Override
    public void onInstallConversionFailure(String errorMessage) {
        Log.d("Gtv3 Trace" , "error onInstallConversionFailure : " + errorMessage);
    }

    private void printMap(Map<String,String> valueMap)
    {
        // Each entry is logged as key = value under the Gtv3 Trace tag, and an empty map logs
        // nothing.
        for ( String key : valueMap.keySet() )
        {
            Log.d("Gtv3 Trace" , key + " = " + valueMap.get(key));
        }
    }
}
