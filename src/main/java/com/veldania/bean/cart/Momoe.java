/*
 * Holds two strings, refId and url, with no behaviour.
 */
package com.veldania.bean.cart;

public class Momoe {
    public String refId;
    public String url;
}
