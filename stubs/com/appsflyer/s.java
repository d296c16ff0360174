/*
 * Stand-in for the AppsFlyer SDK's internal class s (not served here): it holds only the callback
 * interface c that the SDK piece AppsFlyerLib$1 of the first commit implements.
 */
package com.appsflyer;

import java.util.Map;

final class s {

    private s() {
    }

    /** Receives a deep link attribution result (ˊ) or its error text (ˎ). */
    interface c {

        void ˊ(Map<String, String> map);

        void ˎ(String s);
    }
}
