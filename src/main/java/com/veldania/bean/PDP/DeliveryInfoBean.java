/*
 * Carries delivery data as a VolleyResponse: a deal flag, two date strings, and a pin result as
 * both text and a number.
 */
package com.veldania.bean.PDP;

import com.veldania.bean.VolleyResponse;

public class DeliveryInfoBean extends VolleyResponse {

    public boolean isDeal;
    public String fDate;
    public String sDate;
    public String pinResultText;
    public int pinResultValue;


}
