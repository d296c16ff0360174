/*
 * Stand-in for MoEngage's ConfigurationProvider (com.moengage:moe-android-sdk), which no registry here
 * serves. There is no push service to register with, so there is no push token.
 */
package com.moengage.core;

import android.content.Context;

public class ConfigurationProvider {

    private static ConfigurationProvider instance;

    private ConfigurationProvider() {
    }

    public static synchronized ConfigurationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigurationProvider();
        }
        return instance;
    }

    /** The push token: null, as before a device has registered. */
    public String getGCMToken() {
        return null;
    }
}
