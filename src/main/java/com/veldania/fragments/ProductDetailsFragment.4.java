package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Target;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.CircularPagerAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.CrashlyticsTracker;
import com.veldania.analytics.FirebaseEventLogger;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.MoEngageTrack;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PushBean;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import org.json.JSONObject;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener,
        GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    private View ivPdpCbOption;

    private String vipClubToolTipMsg;

    private ImageView ivProductNotFound;

    private View llPdpMyMargin, llPdpMyPrice;
    private View llPdpCbOptions, llPdpCusPrice;
    private LinearLayout llCluesBucks;

    private String sourcePageName;

    private View viewRlPriceBlock, viewRlFeatureIcon;
    private View viewRlOfferBlock, viewRlVarientBlock;
    private View viewLLChekDelivery;
    private View viewLLButton;

    private ViewPager viewPagerImageScroll;
    private CircularPagerAdapter pagerAdapter;
    private RelativeLayout viewRlProductImageBlock;
    private ProductInfoBean productInfoBean;

    private boolean isProductOutOfStock = false;

    private View viewLLInsideScrollView;

    private LinearLayout llViewPagerIndicator;

    /**
     * Starts at 1 to match setCurrentItem(1, false) in circularViewPagerData, the first real
     * image.
     */
    private int lastSelectedPos = 1;

    private String productId;
    private Activity activity;
    private TextView tvFirstPrice;
    private TextView tvThirdPrice;

    private TextView tvOutOfStock;
    private TextView tvOverlayOutOfStock;
    private TextView tvOutOfStockTitle;

    private String metaCat = "", leafCat = "";


    private void saveProductInfoInDb() {
        try {
            // Reset so a category from a previously shown product is not stored with this one.
            metaCat = "";
            leafCat = "";
            if (Utils.objectValidator(productInfoBean.metaCategory))
                metaCat = productInfoBean.metaCategory;
            if (Utils.objectValidator(productInfoBean.leafCategoryId))
                leafCat = productInfoBean.leafCategoryId;
            String is_in_stock = "1";
            // Stock is "0" when fewer units are available than the minimum order quantity. An
            // equal count is in stock.
            if (productInfoBean.availableQty < productInfoBean.minQty)
                is_in_stock = "0";
            // If imageUrls is empty, imageUrls[0] throws. The insert and the refresh below are
            // then skipped, and the failure is only logged.
            Constants.executionQuery.insertReport(productInfoBean.productName, productInfoBean.productId, productInfoBean.listPrice + "",
                    productInfoBean.price + "", productInfoBean.thirdPrice + "",
                    productInfoBean.imageUrls[0], productInfoBean.averageRating, (Utils.objectValidator(productInfoBean.productOptions)) ? "1" : "0", metaCat, leafCat, sourcePageName,
                    Utils.objectValidator(String.valueOf(productInfoBean.productBadge)) ? String.valueOf(productInfoBean.productBadge) : "0", is_in_stock);
            Logger.d("UpsellingFire", "calledfire");
            // Reloaded after the insert so the cached recently-viewed list includes this product.
            Constants.recentlly_viewed_Products = Constants.executionQuery.selectReport();
            Logger.d("Leaf:PID", leafCat + " : " + productId);

        } catch (Exception e) {
            Logger.log(e);
        }

    }

    private void setProductOutOfStock() {
        // Same rule as in saveProductInfoInDb: below minQty counts as out of stock.
        if (productInfoBean.availableQty < productInfoBean.minQty) {
            isProductOutOfStock = true;
            viewLLInsideScrollView.setPadding(0, 0, 0, 0);
        } else
            isProductOutOfStock = false;
    }


    private void setCustomerAlsoViewing() {
        try {
            // The text and stock check are read when the 1500 ms delay ends, not when it is
            // scheduled. Nothing is shown if the preference is empty or the product is out of
            // stock.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final String customerText = SharedPrefUtils.getString(activity, "currently_viewing_text", "");
                    if ((Utils.objectValidator(productInfoBean.productId)) && productInfoBean.availableQty >= productInfoBean.minQty && Utils.objectValidator(customerText)) {
                        showCustomerAlsoViewing(productInfoBean.productId, customerText);
                    }

                }
            }, 1500);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Pager positions are one ahead of dot indexes because the adapter has an extra page at each
     * end. Position 0 and position imageUrls.length + 1 are wrap pages and map to the last and
     * first dot. For example, with 3 images, position 4 gives 4 % 3 - 1 = index 0. Any failure is
     * swallowed, so a dot can stay wrong but the scroll is never interrupted.
     */
    private void setImageIndicatorOnScroll(int posititon) {
        try {
            LayoutInflater inflater = (LayoutInflater) llViewPagerIndicator.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Turns the previously selected dot back to unselected before the new one is marked.
            // lastSelectedPos must hold the pager position (dot index + 1).
            llViewPagerIndicator.removeViewAt(lastSelectedPos - 1);
            llViewPagerIndicator.addView(inflater.inflate(R.layout.unselected_view_pager_indicator, llViewPagerIndicator, false), lastSelectedPos - 1);
            if (posititon == productInfoBean.imageUrls.length + 1) {
                llViewPagerIndicator.removeViewAt((posititon % productInfoBean.imageUrls.length) - 1);
                llViewPagerIndicator.addView(inflater.inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false), (posititon % productInfoBean.imageUrls.length) - 1);
                lastSelectedPos = posititon % productInfoBean.imageUrls.length;
            } else if (posititon == 0) {
                llViewPagerIndicator.removeViewAt(productInfoBean.imageUrls.length - 1);
                llViewPagerIndicator.addView(inflater.inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false), productInfoBean.imageUrls.length - 1);
                lastSelectedPos = productInfoBean.imageUrls.length - 1;
            } else {
                llViewPagerIndicator.removeViewAt(posititon - 1);
                llViewPagerIndicator.addView(inflater.inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false), posititon - 1);
                lastSelectedPos = posititon;
                llViewPagerIndicator.invalidate();
            }
        } catch (Exception ignored) {
        }
    }

    private void setInitialImageIndicator() {
        try {
            // Rebuilds the dots only when there are fewer than one per image, so repeated calls do
            // not duplicate them.
            if (llViewPagerIndicator.getChildCount() == 0 || llViewPagerIndicator.getChildCount() < productInfoBean.imageUrls.length) {
                llViewPagerIndicator.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                int currentSelectedPosition = viewPagerImageScroll.getCurrentItem();
                for (int i = 0; (i < productInfoBean.imageUrls.length); i++) {
                    // Non-empty entries that do not start with "http" get a video indicator
                    // instead of a dot.
                    if (Utils.objectValidator(productInfoBean.imageUrls[i]) && !productInfoBean.imageUrls[i].startsWith("http"))
                        llViewPagerIndicator.addView(inflater.inflate(R.layout.video_view_pager, llViewPagerIndicator, false), i);
                    else if (i == (currentSelectedPosition - 1) % productInfoBean.imageUrls.length)
                        llViewPagerIndicator.addView(inflater.inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false), i);
                    else
                        llViewPagerIndicator.addView(inflater.inflate(R.layout.unselected_view_pager_indicator, llViewPagerIndicator, false), i);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void circularViewPagerData() {
        if (Utils.objectValidator(productInfoBean.imageUrls) && Utils.objectValidator(productInfoBean.productId)) {
            viewRlProductImageBlock.setVisibility(View.VISIBLE);
            pagerAdapter = new CircularPagerAdapter(activity, productInfoBean.imageUrls, productInfoBean.isWholesaleProduct, productInfoBean.productId, productInfoBean.exclusiveInfo);
            viewPagerImageScroll.setAdapter(pagerAdapter);
            // Item 0 is the leading wrap page, so position 1 is the first real image. Passing
            // false skips the animation.
            viewPagerImageScroll.setCurrentItem(1, false);
            // With a single image there is nothing to scroll between, so no dots and no page
            // listener are added.
            if (productInfoBean.imageUrls.length <= 1)
                llViewPagerIndicator.setVisibility(View.GONE);
            else {
                llViewPagerIndicator.setVisibility(View.VISIBLE);
                setInitialImageIndicator();
                viewPagerImageScroll.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {
                        // Runs on every scroll frame, so the greyscale and stock views are
                        // re-applied while swiping.
                        outOfStockImageBlock();
                    }

                    @Override
                    public void onPageSelected(int i) {
                        setImageIndicatorOnScroll(i);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                        setCircularImageViewOnScroll(i);
                    }
                });
            }
        }
    }

    private void setCircularImageViewOnScroll(int i) {
        try {
            int currentState = viewPagerImageScroll.getCurrentItem();
            // once scrolling settles on an edge page, jump to the matching real page
            if (i == 0)
                if (currentState == viewPagerImageScroll.getAdapter().getCount() - 1)
                    viewPagerImageScroll.setCurrentItem(1, false);
                else if (currentState == 0)
                    viewPagerImageScroll.setCurrentItem(viewPagerImageScroll.getAdapter().getCount() - 2, false);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void outOfStockImageBlock() {
        // When buy-now is disabled, the page is either out of stock or discontinued, depending on
        // isProductOutOfStock. The buttons are hidden in both cases.
        if (!productInfoBean.enableBuyNow) {
            try {
                if (Utils.objectValidator(pagerAdapter) && Utils.objectValidator(pagerAdapter.getImg()))
                    setBlackAndWhite(pagerAdapter.getImg());
            } catch (Exception e) {
                Logger.log(e);
            }
            if (isProductOutOfStock)
                handleOutOfStock();
            else
                handleProductNotFound();
            viewLLButton.setVisibility(View.GONE);
        } else {
            tvOutOfStock.setVisibility(View.GONE);
            tvOutOfStockTitle.setVisibility(View.GONE);
            tvOverlayOutOfStock.setVisibility(View.GONE);
            viewLLButton.setVisibility(View.VISIBLE);
        }
    }

    void setBlackAndWhite(ImageView holder) {
        if (holder == null)
            return;
        try {
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 0 turns the image greyscale.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
                    matrix);
            holder.setColorFilter(filter);
        } catch (Exception e) {
            Logger.log(e);
        }

    }

    private void handleOutOfStock() {
        if (isProductOutOfStock) {
            try {
                // Greyscale is applied again after 500 ms, so the image shown at that time is also
                // greyed. The immediate call in outOfStockImageBlock covers only the current
                // image.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.objectValidator(pagerAdapter) && Utils.objectValidator(pagerAdapter.getImg()))
                            setBlackAndWhite(pagerAdapter.getImg());
                    }
                }, 500);
            } catch (Exception e) {
                Logger.log(e);
            }
            tvOverlayOutOfStock.setVisibility(View.VISIBLE);
            tvOutOfStock.setVisibility(View.VISIBLE);
            tvOutOfStockTitle.setVisibility(View.VISIBLE);
            viewRlVarientBlock.setVisibility(View.GONE);
        } else {
            tvOutOfStock.setVisibility(View.GONE);
            tvOutOfStockTitle.setVisibility(View.GONE);
            tvOverlayOutOfStock.setVisibility(View.GONE);
            viewRlVarientBlock.setVisibility(View.VISIBLE);
        }
    }

    public void handleProductNotFound() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Utils.objectValidator(pagerAdapter) && Utils.objectValidator(pagerAdapter.getImg()))
                        setBlackAndWhite(pagerAdapter.getImg());
                }
            }, 500);
        } catch (Exception e) {
            Logger.log(e);
        }
        // Discontinued products hide every price, offer, variant, delivery and buy block, as well
        // as the whole image pager.
        tvOverlayOutOfStock.setText("Product Discontinued");
        tvOverlayOutOfStock.setVisibility(View.VISIBLE);
        viewLLInsideScrollView.setPadding(0, 0, 0, 0);
        viewRlProductImageBlock.requestLayout();
        tvOutOfStock.setText("Product Discontinued");
        tvOutOfStockTitle.setText("");
        ivProductNotFound.setVisibility(View.VISIBLE);
        viewRlFeatureIcon.setVisibility(View.GONE);
        viewRlVarientBlock.setVisibility(View.GONE);
        viewLLChekDelivery.setVisibility(View.GONE);
        viewLLButton.setVisibility(View.GONE);
        viewRlPriceBlock.setVisibility(View.GONE);
        tvOutOfStock.setVisibility(View.VISIBLE);
        tvOutOfStockTitle.setVisibility(View.VISIBLE);
        viewPagerImageScroll.setVisibility(View.GONE);
        llViewPagerIndicator.setVisibility(View.GONE);
        llPdpCbOptions.setVisibility(View.GONE);
        llCluesBucks.setVisibility(View.GONE);
        viewRlOfferBlock.setVisibility(View.GONE);
        llPdpMyPrice.setVisibility(View.GONE);
        llPdpMyMargin.setVisibility(View.GONE);
        llPdpCusPrice.setVisibility(View.GONE);
    }

    public void trackProductDetailFragmentState() {
        try {
            if (productInfoBean == null)
                return;

            String bredCrum = "";
            if (productInfoBean.breadCrumb != null) {
                // A "///" separator is collapsed to "/" before the breadcrumb is used as a screen
                // name.
                bredCrum = productInfoBean.breadCrumb.replaceAll("///", "/");
                GoogleTracker.trackScreen(activity, "ProductDetail/" + bredCrum);
            }

            CrashlyticsTracker.log("Product details fragment onStart | Product: " + productInfoBean.productName);

            Hashtable<String, Object> map = new Hashtable<String, Object>();
            try {
                map.put("prod.id", productInfoBean.productId);
                CrashlyticsTracker.log("Product details | Product ID: " + productInfoBean.productId);
                map.put("prod.breadcrumb", bredCrum);
            } catch (Exception e) {
            }


            try {
                String curPincode = SharedPrefUtils.getString(activity, Constants.pincodeForZone, "");
                String lastZoneCode = SharedPrefUtils.getString(activity, Constants.currentZoneCode, "0000");
                // "Manual" when the user has saved a pincode, otherwise "Auto". The zone defaults
                // to "0000" when none is stored.
                map.put("Loc.Attr", curPincode.length() > 0 ? (lastZoneCode + "|Manual") : (lastZoneCode + "|Auto"));
            } catch (Exception e) {
                Logger.log(e);
            }
            try {
                if (productInfoBean != null && productInfoBean.productZone != null)
                    map.put("Loc.PrZone", productInfoBean.productZone);
            } catch (Exception e) {
                Logger.log(e);
            }

            map.put("a.action", "product view");
            map.put("prod.viewed", 1);
            // The breadcrumb is turned into colon-separated levels for splitting and for the page
            // name. For example, "A/B/C" becomes "A:B:C".
            String bredCrum1 = bredCrum.replace("/", ":");
            String[] mainCategory = Utils.parseBreadCrumbForTracking(bredCrum1.split(":"));
            try {
                // Each deeper category level is added only when all levels above it are present.
                if (mainCategory != null && mainCategory.length > 0 && mainCategory[0] != null) {
                    map.put("cat.metaLevProp", mainCategory[0]);
                    map.put("cat.metaLevel", mainCategory[0]);
                    if (mainCategory.length > 1 && mainCategory[1] != null) {
                        map.put("cat.subLevProp", mainCategory[1]);
                        map.put("cat.subLevel", mainCategory[1]);
                        if (mainCategory.length > 2 && mainCategory[2] != null) {
                            map.put("cat.leafLevProp", mainCategory[2]);
                            map.put("cat.leafLevel", mainCategory[2]);
                            if (mainCategory.length > 3 && mainCategory[3] != null) {
                                map.put("cat.lev4prop", mainCategory[3]);
                                map.put("cat.lev4level", mainCategory[3]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
            map.put("cat.pageType", "Product View");
            map.put("pageName.page", "Home" + ":" + bredCrum1 + ":" + productInfoBean.productName);
            map.put("cat.productName", productInfoBean.productName);
            // Out-of-stock views also carry event44.
            if (isProductOutOfStock) {
                map.put("&&events", "event44");
                map.put("myapp.p_info", productInfoBean.productStatus + " - Out of stock");
            } else
                map.put("myapp.p_info", productInfoBean.productStatus + " - In stock");
            // Product string is ";id;1;price;;eVar36=meta". For example, ";123;1;499;;eVar36=Home
            // and Kitchen". "&" is replaced by "and" and commas are removed, because commas
            // separate product entries. If mainCategory[0] is null, this throws and every tracker
            // after it is skipped through the outer catch.
            map.put("&&products", ";" + productInfoBean.productId + ";1;" + productInfoBean.price + ";;"
                    + "eVar36=" + mainCategory[0].replaceAll("&", "and").replaceAll(",", ""));
            map.put("&&products", ";" + productInfoBean.productId + ";1;" + productInfoBean.price + ";;"
                    + "eVar36=" + mainCategory[0].replaceAll("&", "and").replaceAll(",", ""));
            map.put("myapp.user_segment", trackUserSegment());

            try {
                JSONObject productDetails = new JSONObject();
                productDetails.put("pageDetail", "product");
                productDetails.put("metaCat_id", productInfoBean.metaCategory);
                productDetails.put("leafCat_id", productInfoBean.leafCategoryId);
                map.put("productDetails", productDetails.toString());
            } catch (Exception ignored) {
            }

            OmnitureTrackingHelper.trackState(activity, "Home" + ":" + bredCrum1 + ":" + productInfoBean.productName, map, true);

            Map<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("action_type", "product details page");
            contextData.put("action_value", productInfoBean.productId);
            contextData.put("price", productInfoBean.price);
            contextData.put("desc", bredCrum1);
            AdWordsRemarketingTracker.getAdWordsRemarketingTracker(activity).reportWithConversionId(contextData);

            try {
                Map<String, Object> contentViewEvents = new HashMap<String, Object>();
                contentViewEvents.put("af_content_id", productInfoBean.productId);
                contentViewEvents.put("af_currency", "INR");
                contentViewEvents.put("af_content_type", "product");
                contentViewEvents.put("af_price", productInfoBean.price);
                AppsFlyerTracker.trackEvent(activity, "Product detail", contentViewEvents);
            } catch (Exception e) {
                Logger.log(e);
            }

            MoEngageTrack.trackProductWithEvent(activity, "Product Page opened", productInfoBean, null, mainCategory[0]);

            Utils.removeBaseUrl(productInfoBean.websiteLink);

            sendMboxToAdobe(mainCategory);
            FirebaseEventLogger.getInstance().logViewItemEventToFirebase(activity,
                    productInfoBean.productId,
                    productInfoBean.productName,
                    productInfoBean.leafCategoryId);

        } catch (Exception e) {
            Logger.log(e);
        }

    }

    /**
     * Returns "segment_offer". It becomes "_" when neither preference is set, and "" if reading
     * fails.
     */
    private String trackUserSegment() {
        String userSegment = "";
        try {
            userSegment = SharedPrefUtils.getString(getContext(), "user_segment", "") + "_" + SharedPrefUtils.getString(getContext(), "user_offer", "");
        } catch (Exception e) {
            Logger.log(e);
        }
        return userSegment;
    }

    private void sendMboxToAdobe(String[] mainCategory) {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("entity.id", productInfoBean.productId);
            params.put("entity.categoryId", productInfoBean.metaCategory);
            params.put("entity.name", productInfoBean.productName);
            params.put("entity.pageURL", productInfoBean.websiteLink);
            // Prices are read from the displayed text views, not from productInfoBean.
            params.put("entity.price", getProductPrice(tvThirdPrice));
            params.put("entity.metacat", mainCategory[0]);
            // Needs at least three category levels. Otherwise it throws, and no request is sent.
            params.put("entity.subcat", mainCategory[1]);
            params.put("entity.leafcat", mainCategory[2]);
            params.put("entity.mrp", getProductPrice(tvFirstPrice));
            params.put("entity.discount", "N/A");
            params.put("entity.thumbURL", productInfoBean.imageUrls[0]);
            // Uses availableQty > 0 here, not the minQty rule used elsewhere. So a product with
            // some units below minQty reports as in stock to Target.
            params.put("entity.OOS_Status", (productInfoBean.availableQty > 0) ? false : true);
            params.put("entity.platform", "A-APP");
            Target.loadRequest(Target.createRequest("app_pdp_mbox", null, params), null);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private String getProductPrice(TextView textView) {
        if (Utils.objectValidator(textView)) {
            // Strips the rupee symbol and spaces. For example, "₹ 499" becomes "499". Returns ""
            // when there is no view.
            return textView.getText().toString().replace(activity.getResources().getString(R.string.rupee_symbol), "").trim();
        }
        return "";
    }

    public void showToolTip() {
        // Users in the LC segment get an inline tooltip. It shows the server message when one is
        // set, otherwise the bundled string. Everyone else gets a web page opened in a new
        // fragment.
        if (Utils.isLcSegment(getContext())) {
            String msg = getString(R.string.club_member_info_pdp);
            if (Utils.objectValidator(vipClubToolTipMsg))
                msg = vipClubToolTipMsg;
            Utils.showToolTip(getActivity(), ivPdpCbOption, null, msg);
        } else {
            try {
                WebViewFragment webViewFragment = new WebViewFragment();
                Bundle bundle = new Bundle();
                PushBean pushBean = new PushBean();
                // "W" marks the push data as a web page whose address is carried in objectId.
                pushBean.setObjectType("W");
                pushBean.setObjectId("https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
                bundle.putParcelable("push_data", pushBean);
                webViewFragment.setArguments(bundle);
                ((VeldaniaBaseActivity) getActivity()).addFragment(webViewFragment, "default");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
