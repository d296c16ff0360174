/*
 * Delivers a parsed model of type T with an error code taken from the constants declared here,
 * where NO_ERROR is zero.
 */
package com.veldania.listener;

public interface NetworkRequestListener<T> {

    public int NO_ERROR = 0;
    public int UNKNOWN_ERROR = 1;
    public int TIME_OUT_ERROR = 2;
    public int JSON_ERROR = 3;

    void onResponse(T parsedModel, int error);

}
