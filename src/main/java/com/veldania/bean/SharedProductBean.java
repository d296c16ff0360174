/*
 * Nine public string fields with no behavior; each starts null and is set directly by callers.
 */
package com.veldania.bean;

public class SharedProductBean {

    public String product;
    public String image_160;
    public String image_320;
    public String seo_name;
    public String tracking;
    public String main_leaf_category;
    public String share_time;
    public String status;
    public String amount;


}
