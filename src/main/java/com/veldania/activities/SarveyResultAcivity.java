/*
 * Shows a thank-you screen with a toolbar titled "Thank You", an optional message taken from the
 * intent extras and a button that closes the activity, then loads a banner into the layout's
 * adView. It also holds code that asks PersonalizeProductsUtils for a block of recommended
 * products. When products come back, it shows them in a horizontal list, with tracking values
 * passed to the adapter.
 */
package com.veldania.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.veldania.R;
import com.veldania.adapter.PersonalizeProductAdapter;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.listener.PersonalizeListener;
import com.veldania.utils.Logger;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

public class SarveyResultAcivity extends VeldaniaBaseActivity {
    private RelativeLayout rlPersonalizeBlock;
    private RecyclerView rvPersonalizeProducts;
    private TextView tvPersonalizeTitle;
    /**
     * Read from shared preferences in onCreate; false when never stored.
     */
    private boolean showCriteoAds=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sarvey_result_acivity);

        showCriteoAds = SharedPrefUtils.getBoolean(this, "show_criteo_ads", false);
        rlPersonalizeBlock = (RelativeLayout) findViewById(R.id.rl_personalize_block);
        tvPersonalizeTitle = (TextView) findViewById(R.id.tv_personalize_title);
        rvPersonalizeProducts = (RecyclerView) findViewById(R.id.rv_more_product_list);

        // The message is set only when the intent carries extras; otherwise the layout's own text
        // stays.
        if (getIntent().getExtras() != null) {
            String msg;
            msg = getIntent().getExtras().getString("message");
            TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
            tvMsg.setText(msg);
        }
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setToolBar("Thank You");
        // Called after the views are set up. Any exception it raises is logged inside loadAd and
        // does not stop onCreate.
        loadAd();
    }

    /**
     * Makes the PublisherAdView from the layout visible and sends it a request. The listener is
     * attached after loadAd and only logs the outcome, so a failed load leaves the view visible.
     */
    private void loadGoogleAd() {
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        final PublisherAdView adView = (PublisherAdView) findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(adRequestBuilder.build());
        Logger.d("Ads", "ad loading start");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.d("Ads", "ad load success");
            }

            @Override
            public void onAdFailedToLoad(int errorcode) {
                super.onAdFailedToLoad(errorcode);
                Logger.d("Ads", "ad load Fail");
            }
        });
    }

    /**
     * Wraps loadGoogleAd so that any exception, such as a null view when the layout lacks adView,
     * is logged instead of ending the screen.
     */
    private void loadAd() {
        try {
            loadGoogleAd();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Requests the recommended-products block. The same id string serves as the request zone and
     * is passed on as the block id for tracking. Exceptions are logged.
     */
    private void getPersonalizeBlock() {
        try {
            String blockZone = "55199";
            if (Utils.objectValidator(blockZone)) {
                PersonalizeProductsUtils.getInstance().personalizeNetworkRequest(this, blockZone, "PDP", new PersonalizeListener<PersonalizeParentBean>() {
                    @Override
                    public void loadPersonalizeBlock(PersonalizeParentBean personalizeParentBean) {
                        displayPersonalizeBlock(personalizeParentBean, "55199");
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void displayPersonalizeBlock(PersonalizeParentBean personalizeParentBean, String blockId) {
        // Returns without showing the block if the bean or its product list fails
        // Utils.objectValidator, so the block keeps the visibility the layout gives it.
        if (!Utils.objectValidator(personalizeParentBean) || !Utils.objectValidator(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
            return;
        }
        rlPersonalizeBlock.setVisibility(View.VISIBLE);
        tvPersonalizeTitle.setText("Recommended Products");
        // Tracking values handed to the adapter along with the products.
        PersonalizeTrackerBean personalizeTrackerBean = new PersonalizeTrackerBean();
        personalizeTrackerBean.pageName = "Survey Thank You";
        personalizeTrackerBean.blockProductId = blockId;
        personalizeTrackerBean.blockName = "ALSO_BOUGHT";

        PersonalizeProductAdapter personalizeProductAdapter = new PersonalizeProductAdapter(this, personalizeParentBean, personalizeTrackerBean);
        // Products scroll sideways in a horizontal list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvPersonalizeProducts.setLayoutManager(linearLayoutManager);
        rvPersonalizeProducts.setAdapter(personalizeProductAdapter);
    }
}
