/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener (not served here): the listener that
 * AppsFlyerLib hands attribution results to.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
