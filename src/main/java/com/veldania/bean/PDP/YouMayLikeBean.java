/*
 * Groups a title with the list of products shown under it, with no parcel support.
 */
package com.veldania.bean.PDP;

import com.veldania.bean.ProductBean;

import java.util.List;

public class YouMayLikeBean {
    public String title;
    List<ProductBean> productList;
}
