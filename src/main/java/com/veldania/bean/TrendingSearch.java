package com.veldania.bean;

/**
 * Models a trending search.
 */
public class TrendingSearch {
    public String name;
    public String seoName;
    public String imageUrl;
}
