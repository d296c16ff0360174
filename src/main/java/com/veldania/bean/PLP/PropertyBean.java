/*
 * Holds string properties such as code, URL, type, name, status and message on top of
 * VolleyResponse, with bigSaleType starting as an empty string rather than null.
 */
package com.veldania.bean.PLP;

import com.veldania.bean.VolleyResponse;

public class PropertyBean extends VolleyResponse {
    public String objectId;
    public String code;
    public String url;
    public String type;
    public String name;
    public String dispatch;
    public String status;
    public String seoName;
    public String message;
    public String filterString;
    public String bigSaleType = "";
    public PropertyBean() {
    }
}
