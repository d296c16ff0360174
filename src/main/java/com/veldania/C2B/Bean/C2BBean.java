package com.veldania.C2B.Bean;

import com.veldania.bean.C2BFromBean;

import java.util.ArrayList;

/**
 * What the C2B screen reads from its dropdown and question calls: the brands, the models, the
 * questions of the form and the top banners.
 */
public class C2BBean {
    public ArrayList<BrandBean> brandList = new ArrayList<>();
    public ArrayList<ModelBean> modelList = new ArrayList<>();
    public ArrayList<C2BFromBean> questionList = new ArrayList<>();
    public ArrayList<BannerUrlBean> bannerUrlList = new ArrayList<>();

    /**
     * Inner (non-static) class, so it is created as responseBean.new BannerUrlBean().
     */
    public class BannerUrlBean {
        public String url;
    }
}
