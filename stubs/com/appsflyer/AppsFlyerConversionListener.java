// Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener (install attribution and deep-link
// callbacks). The stand-in never calls it; a test may, through AppsFlyerLib.conversionListener.
package com.appsflyer;

import java.util.Map;

/**
 * Attribution results for this install.
 */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
