package com.soldelor.android;

/**
 * Build switches of the chat SDK.
 */
public class Constants {

    /**
     * Debug logging of the SDK, and the copy of its database that Utilities.saveDatabase makes.
     */
    public static final boolean DEBUG_VERSION = false;
}
