/*
 * Conversion listener registered outside testing mode. It ignores attribution data and failures,
 * and only pushes a note to the AppsFlyer debug log queue when install conversion data arrives.
 */
package ixrelio.analytics;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.DebugLogQueue;

import java.util.Map;

class AppsFlyerReporter implements AppsFlyerConversionListener {

    public AppsFlyerReporter() {

    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
        DebugLogQueue.getInstance().push("\nGot conversion data from server");
    }

    @Override
    public void onInstallConversionFailure(String errorMessage) {
    }
}
