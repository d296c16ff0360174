/*
 * Plain holder for a search entry's name, SEO name, block title and image URL.
 */
package com.veldania.bean.PLP;

public class NPFSearchBean {
    public String name;
    public String seoName;
    public String blockTitle;
    public String imageUrl;
}
