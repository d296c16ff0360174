/*
 * Exposes only the code, as a string; compare it with equals, for example "1104".
 */
package com.soldelor.sdk.pojo;

/**
 * One entry of the "errors" list of a message post reply.
 */
public class Error {

    private String errorCode;    // 1104: message already received

    public String getErrorCode() {
        return errorCode;
    }
}
