/*
 * Exposes only the error text; there is no setter.
 */
package com.soldelor.sdk.pojo;

/**
 * One entry of a server reply's "errors" list.
 */
public class Errors {

    private String message;

    public String getMessage() {
        return message;
    }
}
