/*
 * Shows a product's image, name, id, price and tabbed descriptive text, and tells the caller
 * whether the user chose add-to-cart or buy-now. onCreate wires the close button and views, then
 * setData reads everything from the "product_features" bundle extra. setData hands the
 * key-feature, spec and legal texts to ProductFeatureAdapter, which makes one tab for each text it
 * accepts. Pressing either button ends the activity with RESULT_OK and a boolean extra naming that
 * button.
 */
package com.veldania.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.fragments.ProductFeatureFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;

public class ProductFeatureActivity extends VeldaniaBaseActivity implements View.OnClickListener {


    private ImageView ivProductImage;
    private TextView tvProductName, tvProductId, tvPrice;
    private ViewPager viewPagerProductFeature;
    private TabLayout tabLayout;
    private String productFeatures;
    private String productSpec;
    private LinearLayout llBtn;
    private ImageLoader imageLoader;
    private String productImageUrl;
    private String productName;
    private String productPrices;
    private String productId;
    private ImageView imgCross;
    private String legalInfo;
    private ProductFeatureAdapter productFeatureAdapter;
    private String[] imageUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_product_feature);
        // A failure while setting toolbar elevation is logged and does not stop the screen from
        // opening.
        try {
            CommonUtils.setElevationOnView(findViewById(R.id.toolbar), findViewById(R.id.view_layout_seperator), 10f);
        } catch (Exception e) {
            Logger.log(e);
        }
        // Opens with an upward slide; the close button plays the matching downward pair.
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);
        imgCross = (ImageView) findViewById(R.id.img_cross);
        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
            }
        });
        setViews();
        setData();
    }

    private void setViews() {
        ivProductImage = (ImageView) findViewById(R.id.iv_product_image);
        tvProductName = (TextView) findViewById(R.id.tv_product_name);
        tvProductId = (TextView) findViewById(R.id.tv_product_id);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        viewPagerProductFeature = (ViewPager) findViewById(R.id.vp_productdetail);
        tabLayout = (TabLayout) findViewById(R.id.tabl_productdetail);
        llBtn = (LinearLayout) findViewById(R.id.ll_btn);
        Button btnAdd = (Button) findViewById(R.id.btn_add_to_cart);
        btnAdd.setOnClickListener(this);
        Button btnBuy = (Button) findViewById(R.id.btn_buynow);
        btnBuy.setOnClickListener(this);

    }

    /**
     * Without the bundle it returns early, leaving the views empty and no adapter set. Missing
     * booleans read as false, so an absent "is_buy_now_enable" hides the buttons.
     */
    private void setData() {
        Bundle bundle = getIntent().getBundleExtra("product_features");
        if (!Utils.objectValidator(bundle))
            return;

        imageLoader = VolleySingleton.getInstance(this).getImageLoader();

        productFeatures = bundle.getString("product_keyfeature");
        productSpec = bundle.getString("product_spec");
        productImageUrl = bundle.getString("product_image_url");
        productId = bundle.getString("product_id");
        productName = bundle.getString("product_name");
        productPrices = bundle.getString("product_price");
        Boolean isProductOutOfStock = bundle.getBoolean("is_out_of_stock");

        Boolean isAddToCartActive = bundle.getBoolean("is_buy_now_enable");
        legalInfo = bundle.getString("legal_info");

        // The buttons show only when the product is in stock, has an id and buy-now is enabled;
        // for example, in stock with an id but buy-now off hides them.
        if (isProductOutOfStock || !Utils.objectValidator(productId) || !isAddToCartActive) {
            llBtn.setVisibility(View.GONE);
        } else {
            llBtn.setVisibility(View.VISIBLE);
        }

        productFeatureAdapter = new ProductFeatureAdapter
                (getSupportFragmentManager(), productFeatures, productSpec, legalInfo);
        viewPagerProductFeature.setAdapter(productFeatureAdapter);
        tabLayout.setupWithViewPager(viewPagerProductFeature);

        // Selects the first tab when key-feature text exists, which places the Specification tab
        // first.
        if (Utils.objectValidator(productFeatures))
            try {
                viewPagerProductFeature.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        tvProductId.setText(productId);
        if (Utils.objectValidator(productPrices))
            tvPrice.setText(" " + getString(R.string.rupee_symbol) + productPrices);
        if (Utils.objectValidator(productName))
            tvProductName.setText(String.valueOf(productName));
        if (Utils.objectValidator(productImageUrl)) {
            try {
                // The default image shows while loading and on error.
                imageLoader.get(productImageUrl, ImageLoader.getImageListener(ivProductImage, R.drawable.default_image, R.drawable.default_image));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the two buttons use this listener, so the result carries either "add_to_cart" or
     * "buy_now" set to true.
     */
    @Override
    public void onClick(View view) {
        Intent i = new Intent();
        if (view.getId() == R.id.btn_add_to_cart) {
            i.putExtra("add_to_cart", true);
        } else if (view.getId() == R.id.btn_buynow) {
            i.putExtra("buy_now", true);
        }
        setResult(Activity.RESULT_OK, i);
        finish();

    }

    /**
     * Builds tab titles in a fixed order: Specification for key features, Description for specs,
     * Other Info for legal text, each only when that text passes objectValidator. The list is
     * created only when spec or key-feature text exists, so legal text alone gives zero tabs.
     */
    public static class ProductFeatureAdapter extends FragmentPagerAdapter {
        String productFeatures;
        String productSpec;
        String productInfoList;
        ArrayList<String> titles;

        public ProductFeatureAdapter(FragmentManager fm, String productKeyFeatureJsonString, String productHtmlSpecs, String infoList) {
            super(fm);
            try {
                productFeatures = productKeyFeatureJsonString;
                productSpec = productHtmlSpecs;
                productInfoList = infoList;

                if (Utils.objectValidator(productHtmlSpecs) || Utils.objectValidator(productKeyFeatureJsonString))
                    titles = new ArrayList<>();
                if (Utils.objectValidator(productKeyFeatureJsonString))
                    titles.add("Specification");
                if (Utils.objectValidator(productHtmlSpecs))
                    titles.add("Description");
                if (Utils.objectValidator(productInfoList))
                    titles.add("Other Info");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            // A null titles list gives zero pages.
            if (Utils.objectValidator(titles)) {
                return titles.size();
            } else
                return 0;
        }

        /**
         * Picks the fragment from the title text, not the position, so the order set in the
         * constructor decides which text each tab shows. Null is returned only for a title outside
         * the three fixed names.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            if (titles.get(position).equalsIgnoreCase("Description")) {
                ProductFeatureFragment productKeyFeatureFragment = new ProductFeatureFragment();
                bundle.putString("product_spec", productSpec);
                productKeyFeatureFragment.setArguments(bundle);
                return productKeyFeatureFragment;
            } else if (titles.get(position).equalsIgnoreCase("Specification")) {
                ProductFeatureFragment productKeyFeatureFragment = new ProductFeatureFragment();
                bundle.putString("product_keyfeature", productFeatures);
                productKeyFeatureFragment.setArguments(bundle);
                return productKeyFeatureFragment;
            } else if (titles.get(position).equalsIgnoreCase("Other Info")) {
                ProductFeatureFragment productKeyFeatureFragment = new ProductFeatureFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("legal_info", productInfoList);
                productKeyFeatureFragment.setArguments(bundle1);
                return productKeyFeatureFragment;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns an empty title when there is no titles list.
            if (Utils.objectValidator(titles)) {
                return titles.get(position);
            } else {
                return "";
            }
        }
    }
}
