// Stand-in for the AppsFlyer Android SDK (not served by any registry here): the conversion
// listener interface with the four callbacks the project implements. No AppsFlyer server answers
// here, so the stand-in never calls any of them.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
