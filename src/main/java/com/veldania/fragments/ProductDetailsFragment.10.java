package com.veldania.fragments;
import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.veldania.R;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.adapter.PersonalizeProductAdapter;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.adapter.SponsoredProductAdapter;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.SponseredProductsBean;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.helpers.NetworkHelper;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.listener.PersonalizeListener;
import com.veldania.listener.VolleyListener;
import com.veldania.utils.CircleAngleAnimation;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.LinearAnimation;
import com.veldania.utils.Logger;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.Utils;
import com.veldania.view.RatingCircle;
import com.veldania.view.Ratingbar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {
    private String productId;
    private Activity activity;
    private TextView tvProductRatingCount, tvProductReviewCount, tvRating, tvCircleRating, tvRatingCounts, tvReviewCounts;
    private RatingBar productRating, rbProductRating;
    private View ratingDivider;
    private RatingAndReviewBean ratingAndReviewBean;
    private RatingCircle ratingCircle;
    private LinearLayout llRecommendationOOS, viewRlReviewAndRating;
    private TextView tvThirdPrice;
    private LinearLayout adViewLayout;
    private boolean isSponsordProductTracked = false;
    private ScrollView nestedScrollView;
    private RecyclerView rvCbnxAds;
    private View viewllCbnxAds;

    private ProductInfoBean productInfoBean;

    private View viewRlWriteAReview, viewRlReviewBlock;
    private RatingAndReviewAdapter ratingAndReviewAdapter;
    private TextView tvReadAllReviews;

    /**
     * Fetches reviews for productInfoBean.productId and fills the rating and review block. Without
     * a connection it only shows a toast and sends no request, so the block keeps whatever
     * visibility it already had.
     */
    private void loadRatingAndReview(final View v) {
        if (!Utils.checkInternetConnection(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }

        ProductDetailUtils.getInstance(activity).getReviews(productInfoBean.productId, "0", 0,
                new VolleyListener() {
                    @Override
                    public void onResponse(VolleyResponse response) {

                        ratingAndReviewBean = (RatingAndReviewBean) response;
                        if (Utils.objectValidator(ratingAndReviewBean) && Utils.objectValidator(productInfoBean)) {
                            // The block is shown if there is at least one review or at least one
                            // rating. If both counts are zero, it is hidden.
                            if (ratingAndReviewBean.totalReviews > 0 || ratingAndReviewBean.totalRatings > 0) {
                                viewRlReviewAndRating.setVisibility(View.VISIBLE);
                                setUpRatingAndReviewBlock(v);
                                viewRlWriteAReview.setVisibility(View.VISIBLE);
                                viewRlReviewBlock.setVisibility(View.VISIBLE);
                            } else {
                                //No reviews and no ratings
                                viewRlReviewBlock.setVisibility(View.GONE);
                                viewRlReviewAndRating.setVisibility(View.GONE);
                            }

                            if (Utils.objectValidator(ratingAndReviewBean.allReviews)) {
                                List mReviewList = new ArrayList<>();
                                // Only the first two reviews are passed to the adapter. "Read All
                                // Reviews" appears only when the list has more than two entries
                                // and productId is set.
                                if (ratingAndReviewBean.allReviews.size() >= 2) {
                                    mReviewList.clear();
                                    mReviewList.add(ratingAndReviewBean.allReviews.get(0));
                                    mReviewList.add(ratingAndReviewBean.allReviews.get(1));
                                    // To show Read All Reviews when there are more than 2 reviews
                                    if (ratingAndReviewBean.allReviews.size() != 2 && Utils.objectValidator(productInfoBean.productId)) {
                                        tvReadAllReviews.setVisibility(View.VISIBLE);
                                    } else {
                                        tvReadAllReviews.setVisibility(View.GONE);
                                    }
                                } else {
                                    // With zero or one review, the list is passed on as it is and
                                    // "Read All Reviews" stays hidden.
                                    mReviewList = ratingAndReviewBean.allReviews;
                                    tvReadAllReviews.setVisibility(View.GONE);
                                }
                                ratingAndReviewAdapter.setList(ratingAndReviewBean, mReviewList, false);
                                // The data is always handed to the adapter, but the redraw happens
                                // only while the fragment is attached.
                                if (isAdded())
                                    ratingAndReviewAdapter.notifyDataSetChanged();
                            } else {
                                tvReadAllReviews.setVisibility(View.GONE);
                            }
                        } else {
                            viewRlReviewAndRating.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        viewRlReviewAndRating.setVisibility(View.GONE);
                    }

                });
    }

    /**
     * Fills the counts, the circle and the per-star bars from ratingAndReviewBean. The caller runs
     * this only when ratingAndReviewBean and productInfoBean pass objectValidator.
     */
    private void setUpRatingAndReviewBlock(View v) {
        //setting Rating And Rating TV
        if (Utils.objectValidator(ratingAndReviewBean.averageRating) && !Utils.getRating(ratingAndReviewBean.averageRating).equalsIgnoreCase("0")) {
            tvRating.setText(Utils.getRating(ratingAndReviewBean.averageRating));
            tvRating.setVisibility(View.VISIBLE);
            try {
                //setting Rating View Bar and TV
                productRating.setRating(Utils.parseFloat(productInfoBean.averageRating));
                productRating.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                productRating.setRating(0);
                Logger.log(e);
            }
        }

        // The divider between the two counts is shown only when both the rating count and the
        // review count are shown.
        boolean isRatingDivider = false;
        if (ratingAndReviewBean.totalRatings > 0) {
            tvProductRatingCount.setText(" (" + ratingAndReviewBean.totalRatings + ")");
            tvProductRatingCount.setVisibility(View.VISIBLE);
            isRatingDivider = true;
        } else {
            tvProductRatingCount.setVisibility(View.GONE);
        }

        if (ratingAndReviewBean.totalReviews > 0) {
            tvProductReviewCount.setText(ratingAndReviewBean.totalReviews + " Reviews");
            tvProductReviewCount.setVisibility(View.VISIBLE);
            if (isRatingDivider)
                ratingDivider.setVisibility(View.VISIBLE);
            else
                ratingDivider.setVisibility(View.GONE);
        } else {
            tvProductReviewCount.setVisibility(View.GONE);
        }

        //Initialisation of default (full width) bars
        Ratingbar rb_fivestar_default = (Ratingbar) v.findViewById(R.id.rb_fivestar_default);
        Ratingbar rb_fourstar_default = (Ratingbar) v.findViewById(R.id.rb_fourstar_default);
        Ratingbar rb_threestar_default = (Ratingbar) v.findViewById(R.id.rb_threestar_default);
        Ratingbar rb_twostar_default = (Ratingbar) v.findViewById(R.id.rb_twostar_default);
        Ratingbar rb_onestar_default = (Ratingbar) v.findViewById(R.id.rb_onestar_default);

        //Initialisation of animated bars
        final Ratingbar rb_fivestar = (Ratingbar) v.findViewById(R.id.rb_fivestar);
        final Ratingbar rb_fourstar = (Ratingbar) v.findViewById(R.id.rb_fourstar);
        final Ratingbar rb_threestar = (Ratingbar) v.findViewById(R.id.rb_threestar);
        final Ratingbar rb_twostar = (Ratingbar) v.findViewById(R.id.rb_twostar);
        final Ratingbar rb_onestar = (Ratingbar) v.findViewById(R.id.rb_onestar);

        //Initialising Text Views

        final TextView tv_fivestar = (TextView) v.findViewById(R.id.tv_fivestarcount);
        final TextView tv_fourstar = (TextView) v.findViewById(R.id.tv_fourstarcount);
        final TextView tv_threestar = (TextView) v.findViewById(R.id.tv_threestarcount);
        final TextView tv_twostar = (TextView) v.findViewById(R.id.tv_twostarcount);
        final TextView tv_onestar = (TextView) v.findViewById(R.id.tv_onestarcount);


        int angle = 0;
        if (Utils.objectValidator(ratingAndReviewBean)) {
            // Maps a 0–5 average onto a 0–360 degree sweep, at 72 degrees per star. For example,
            // an average of 4.0 gives 288 degrees. The cast truncates, so 3.99 gives 287.
            angle = (int) (ratingAndReviewBean.averageRating * 72.0F);
        }
        final CircleAngleAnimation animation = new CircleAngleAnimation(ratingCircle, angle);
        animation.setDuration(1500);//1.5sec
        ratingCircle.startAnimation(animation);

        if (Utils.objectValidator(ratingAndReviewBean)) {
            tvCircleRating.setText(Utils.getRating(ratingAndReviewBean.averageRating)+"");
        }

        HashMap<String, Integer> hM = ratingAndReviewBean.detailRating;
        // The maximum is taken before the loop below removes entries from the same map. Every bar
        // is scaled against the largest star count.
        int maxValue = returnMaxRatingCount(ratingAndReviewBean.detailRating);
        // All bars are scaled to the pixel width of the default five-star bar at the moment of
        // this call.
        float extentScale = rb_fivestar_default.getWidth();


        // The default bars are set to full width as the background track. The animated bars below
        // are drawn over them.
        rb_fivestar_default.setProgress(extentScale);
        rb_fivestar_default.requestLayout();

        rb_fourstar_default.setProgress(extentScale);
        rb_fourstar_default.requestLayout();


        rb_threestar_default.setProgress(extentScale);
        rb_threestar_default.requestLayout();

        rb_twostar_default.setProgress(extentScale);
        rb_twostar_default.requestLayout();

        rb_onestar_default.setProgress(extentScale);
        rb_onestar_default.requestLayout();

        // Only the keys "1" to "5" are used. Any other key is skipped but still removed.
        for (Iterator<Map.Entry<String, Integer>> it = hM.entrySet().iterator(); it.hasNext(); ) {

            Map.Entry<String, Integer> entry = it.next();

            // animate the bar and set the count for this star rating
            if (entry.getKey().toString().equalsIgnoreCase("1")) {
                tv_onestar.setText(entry.getValue() + "");
                LinearAnimation mAnim = new LinearAnimation(rb_onestar, returnBarProgress(maxValue, entry.getValue(), extentScale));
                mAnim.setDuration(1500);
                rb_onestar.startAnimation(mAnim);

            } else if (entry.getKey().toString().equalsIgnoreCase("2")) {
                tv_twostar.setText(entry.getValue() + "");
                LinearAnimation mAnim = new LinearAnimation(rb_twostar, returnBarProgress(maxValue, entry.getValue(), extentScale));
                mAnim.setDuration(1500);
                rb_twostar.startAnimation(mAnim);

            } else if (entry.getKey().toString().equalsIgnoreCase("3")) {
                tv_threestar.setText(entry.getValue() + "");
                LinearAnimation mAnim = new LinearAnimation(rb_threestar, returnBarProgress(maxValue, entry.getValue(), extentScale));
                mAnim.setDuration(1500);
                rb_threestar.startAnimation(mAnim);

            } else if (entry.getKey().toString().equalsIgnoreCase("4")) {
                tv_fourstar.setText(entry.getValue() + "");
                LinearAnimation mAnim = new LinearAnimation(rb_fourstar, returnBarProgress(maxValue, entry.getValue(), extentScale));
                mAnim.setDuration(1500);
                rb_fourstar.startAnimation(mAnim);

            } else if (entry.getKey().toString().equalsIgnoreCase("5")) {
                tv_fivestar.setText(entry.getValue() + "");
                LinearAnimation mAnim = new LinearAnimation(rb_fivestar, returnBarProgress(maxValue, entry.getValue(), extentScale));
                mAnim.setDuration(1500);
                rb_fivestar.startAnimation(mAnim);
            }
            // This removes each entry from ratingAndReviewBean.detailRating itself. After this
            // method runs, the bean's map is empty, and a second call would animate no bars.
            it.remove();
        }

        // The text set here ("N Ratings") is later read back and parsed by
        // setRecommendationProductOnOOS.
        rbProductRating.setRating(ratingAndReviewBean.averageRating);
        tvRatingCounts.setText(ratingAndReviewBean.totalRatings + " Ratings");
        tvReviewCounts.setText(ratingAndReviewBean.totalReviews + " Reviews");
    }

    /**
     * Returns the bar length in pixels as count / max * width. The "* 100 / 100" cancels out. For
     * example, count 10, max 40 and width 200 give 50.
     */
    private int returnBarProgress(int maxRatingCount, Object rateCount, float width) {

        return (int) ((Utils.parseFloat(rateCount.toString()) / maxRatingCount) * 100.0F / 100.0F * width);
    }

    /**
     * Returns the largest star count in the map, or 0 if the map is empty.
     */
    private int returnMaxRatingCount(HashMap<String, Integer> hM) {
        int max = 0;

        for (Map.Entry<String, Integer> entry : hM.entrySet()) {
            if (max < Utils.parseInt(entry.getValue().toString())) {
                max = Utils.parseInt(entry.getValue().toString());
            }
        }

        return max;
    }

    //Setting up Sponsored Block
    private void setUpSponsoredBlock() {
        if (activity != null) {
            try {
                // Sponsored products are requested only when both the leaf category and productId
                // are present. Any exception is logged and swallowed.
                if (Utils.objectValidator(productInfoBean.leafCategoryId) && Utils.objectValidator(productId)) {
                    ProductDetailUtils.getInstance(activity).getSponsoredProductData(activity, productInfoBean.leafCategoryId, productId,
                            new NetworkRequestListener<ArrayList<SponseredProductsBean>>() {
                                @Override
                                public void onResponse(ArrayList<SponseredProductsBean> response, int statusCode) {
                                    // Only statusCode 0 with a non-empty list is treated as a
                                    // response to display.
                                    if (Utils.objectValidator(response) && statusCode == 0) {
                                        displaySponsoredBlock(response, rvCbnxAds, viewllCbnxAds);
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Shows the sponsored list. It also registers a scroll listener that sends impression trackers
     * once, the first time the list becomes visible inside the scroll view.
     */
    private void displaySponsoredBlock(final ArrayList<SponseredProductsBean> sponseredProductsBeanArrayList, final RecyclerView recyclerView, View view) {
        if (Utils.objectValidator(sponseredProductsBeanArrayList)) {
            SponsoredProductAdapter sponsoredProductAdapter = new SponsoredProductAdapter(activity, sponseredProductsBeanArrayList);
            com.veldania.utils.CommonUtils.setRecyclerViewLayoutManager(activity, recyclerView, LinearLayoutManager.VERTICAL);
            recyclerView.setAdapter(sponsoredProductAdapter);
            view.setVisibility(View.VISIBLE);
            // A new listener is added on every call. The shared isSponsordProductTracked flag
            // still limits tracking to one round per fragment instance.
            nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    try {
                        Rect scrollBounds = new Rect();
                        nestedScrollView.getHitRect(scrollBounds);
                        if (recyclerView.getLocalVisibleRect(scrollBounds)) {
                            if (!isSponsordProductTracked) {
                                // The flag is set before the loop. If one tracker fails, it is
                                // logged and the rest are still sent, and the round never repeats.
                                isSponsordProductTracked = true;
                                for (int index = 0; index < sponseredProductsBeanArrayList.size(); index++) {
                                    try {
                                        NetworkHelper.getInstance(activity).trackSponsorProduct(sponseredProductsBeanArrayList.get(index).impTracker, activity, true);
                                    } catch (Exception e) {
                                        Logger.log(e);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            });
        }
    }

    /**
     * Makes the ad view visible and requests an ad. The product's website link is used as the
     * content URL when one exists.
     */
    private void loadGoogleAd(final View rootView) {

        PublisherAdView publisherAdView = (PublisherAdView) rootView.findViewById(R.id.adView);
        publisherAdView.setVisibility(View.VISIBLE);
        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ((ViewGroup) rootView.findViewById(R.id.rl_product_detail)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                ((ViewGroup) rootView.findViewById(R.id.rl_product_detail)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        });

        try {
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

            if (productInfoBean != null && Utils.objectValidator(productInfoBean.websiteLink)) {
                builder.setContentUrl(productInfoBean.websiteLink);
            } else {
                // This fixed content URL is used when there is no product link.
                builder.setContentUrl("https://m.store.example");
            }

            publisherAdView.loadAd(builder.build());
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void loadAd(View rootView) {
        // The ad container is shown and the request is made only when Utils.isShowAd() allows ads.
        if (Utils.isShowAd()) {
            adViewLayout.setVisibility(View.VISIBLE);
            try {
                loadGoogleAd(rootView);
            } catch (Exception e) {
                Logger.log(e);
            }

        }
    }

    //Out of Stock Rcommendation Block
    private void setRecommendationProductOnOOS() {
        // Recommendations are loaded only when buy-now is disabled, and only while an activity is
        // attached.
        if (!productInfoBean.enableBuyNow && activity != null) {
            try {
                if (Utils.objectValidator(productInfoBean.leafCategoryId) && Utils.objectValidator(productInfoBean.productId)) {
                    // The price band runs from half to double the displayed third price. For
                    // example, a shown price of 500 gives a range of 250 to 1000. With no text,
                    // the range is 0 to 1000000. If the text is not a plain integer after trimming
                    // and removing the fixed string, parseInt throws. The catch below then logs
                    // the error and no request is sent.
                    String maxPrice = tvThirdPrice != null && tvThirdPrice.length() > 0 ? String.valueOf(Integer.parseInt(tvThirdPrice.getText().toString().trim().replace("\u00e2\u201a\u00b9", "")) * 2) : "1000000";
                    String minPrice = tvThirdPrice != null && tvThirdPrice.length() > 0 ? String.valueOf(Integer.parseInt(tvThirdPrice.getText().toString().trim().replace("\u00e2\u201a\u00b9", "")) / 2) : "0";
                    // User rating is the number taken from the "N Ratings" text set in
                    // setUpRatingAndReviewBlock. It is "0" when that text is empty.
                    String userRating = tvRatingCounts != null && tvRatingCounts.length() > 0 ? tvRatingCounts.getText().toString().trim().replace(" Ratings", "") : "0";
                    String urlString = Constants.RECOMMENDATION_PEROSNALIZATION + "BEST_SELLER&pid=" + productInfoBean.leafCategoryId + "&lp=" + minPrice + "&up=" + maxPrice + "&ur=" + userRating + "&cat_type=1";
                    PersonalizeProductsUtils.getInstance().personalizeRecommendationNetworkRequest(activity, urlString, new PersonalizeListener<PersonalizeParentBean>() {
                        @Override
                        public void loadPersonalizeBlock(PersonalizeParentBean result) {
                            displayRecommendationBlock(result);
                        }
                    });
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Each call inflates another recommendation layout and appends it to llRecommendationOOS.
     * Nothing is cleared first, so repeated calls stack blocks.
     */
    private void displayRecommendationBlock(PersonalizeParentBean result) {
        if (Utils.objectValidator(result) && Utils.objectValidator(result.getPersonalizeProductBeanArrayList())) {
            View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, null);
            RecyclerView recommendationRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
            TextView tvHeader = (TextView) view.findViewById(R.id.tv_header);
            tvHeader.setText(activity.getResources().getString(R.string.similar_products));
            llRecommendationOOS.addView(view);
            llRecommendationOOS.setVisibility(View.VISIBLE);
            // The tracker uses the same "BEST_SELLER" type as the request URL, with "PDP" as its
            // second argument.
            PersonalizeTrackerBean personalizeTrackerBean = getTrakerBean(productInfoBean.productId, "BEST_SELLER", "PDP");
            PersonalizeProductAdapter personalizeProductAdapter = new PersonalizeProductAdapter(getActivity(), result, personalizeTrackerBean);
            CommonUtils.setRecyclerViewLayoutManager(activity, recommendationRecyclerView, LinearLayoutManager.VERTICAL);
            recommendationRecyclerView.setAdapter(personalizeProductAdapter);
        }
    }
}
