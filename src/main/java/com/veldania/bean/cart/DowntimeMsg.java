/*
 * Holds a title and description pair with no behaviour.
 */
package com.veldania.bean.cart;

public class DowntimeMsg {

    public String title;
    public String desc;

}
