package com.veldania.fragments;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.Product;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.EMIBean;
import com.veldania.bean.PDP.MerchantInfoBean;
import com.veldania.bean.PDP.MoreSellersInfoBean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.chat.ChatListFragment;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.VolleyListener;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

public class ProductDetailsFragment extends Fragment
        implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    private TextView tvPDPEmiOption;
    private Activity activity;
    private String productId;
    private String productName;
    private int suggestedMargin;

    private ProductInfoBean productInfoBean;
    private TextView tvSuggestedMargin;
    private TextView tvMoreSellers;
    private View viewRlSellerInfoBlock;
    private EMIBean emiBean;
    private boolean showNextVariant;
    private boolean isWarrentyAdd;
    private LinkedHashMap<String, String> selecetedVariant = new LinkedHashMap<String, String>();

    private void loadSellerInfoBlock(final MerchantInfoBean merchantInfoBean, View contentView) {
        if (Utils.objectValidator(contentView) && Utils.objectValidator(merchantInfoBean)) {
            try {
                viewRlSellerInfoBlock.setVisibility(View.VISIBLE);
                LinearLayout llChatBlock = (LinearLayout) contentView.findViewById(R.id.ll_chat_block);
                LinearLayout llSellerInfoBlock = (LinearLayout) contentView.findViewById(R.id.ll_seller_info_block);

                // The rating block shows only when the merchant rating rounds to something other
                // than "0" and the positive rating is above zero. This assumes detailRating is
                // non-null whenever merchantRating is set; otherwise the exception goes to the
                // catch and the rest of the block is skipped.
                if (Utils.objectValidator(merchantInfoBean.merchantRating) && !(Utils.getRating(Utils.parseFloat(merchantInfoBean.merchantRating)).equalsIgnoreCase("0"))) {
                    if (merchantInfoBean.detailRating.positiveRating > 0) {
                        llSellerInfoBlock.setVisibility(View.VISIBLE);
                    } else {
                        llSellerInfoBlock.setVisibility(View.GONE);
                    }
                } else {
                    llSellerInfoBlock.setVisibility(View.GONE);
                }
                final TextView tvSellerName = (TextView) contentView.findViewById(R.id.tv_pdp_seller_name);
                final TextView tvSellerLocation = (TextView) contentView.findViewById(R.id.tv_pdp_seller_location);
                final TextView tvVisitSellerStore = (TextView) contentView.findViewById(R.id.tv_pdp_seller_store);
                final TextView tvAboutSeller = (TextView) contentView.findViewById(R.id.tv_pdp_about_seller);
                final TextView tvSellerAvgRating = (TextView) contentView.findViewById(R.id.tv_seller_avg_rating);
                final TextView tvSellerTotalRating = (TextView) contentView.findViewById(R.id.tv_seller_totalrating);
                final TextView tvSellerReview = (TextView) contentView.findViewById(R.id.tv_seller_review);
                final RelativeLayout rlTrmBlock = (RelativeLayout) contentView.findViewById(R.id.rl_seller_trmblock);
                // The TRM block is only ever shown here, never hidden. Its layout default decides
                // the state for merchants who are not TRM.
                if (merchantInfoBean.vendorInfo != null && merchantInfoBean.vendorInfo.isTrmMerchant) {
                    rlTrmBlock.setVisibility(View.VISIBLE);
                }

                if (Utils.objectValidator(merchantInfoBean) && Utils.objectValidator(merchantInfoBean.vendorInfo) && Utils.objectValidator(merchantInfoBean.vendorInfo.companyName)) {
                    tvSellerName.setText(merchantInfoBean.vendorInfo.companyName.trim());
                }

                String sellerLoc = getSellerAddress(merchantInfoBean);
                if (Utils.objectValidator(sellerLoc)) {
                    tvSellerLocation.setText(sellerLoc);
                }

                if (Utils.objectValidator(merchantInfoBean.merchantRating)) {
                    // Float.parseFloat throws on a non-numeric rating. The surrounding catch then
                    // skips every later step, including the click listeners.
                    tvSellerAvgRating.setText(Utils.getRating(Float.valueOf(Float.parseFloat(merchantInfoBean.merchantRating)).floatValue()));
                } else {
                    tvSellerAvgRating.setText("0");
                }

                if (Utils.objectValidator(merchantInfoBean.detailRating)) {
                    tvSellerTotalRating.setText("("+merchantInfoBean.detailRating.merchantTotalRating+") Ratings");
                    tvSellerReview.setText(merchantInfoBean.detailRating.positiveRating + "%");

                }

                //configure more seller block
                configureMoreSellerBlock(productInfoBean, tvMoreSellers);

                //configure chat button ui
                configureChatButton(llChatBlock, merchantInfoBean);

                tvVisitSellerStore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> data = new Hashtable<String, Object>();
                        data.put("appClick", "Visit Seller Store");
                        OmnitureTrackingHelper.trackAction(activity, "Product detail share tapped", data, true);

                        // vendorInfo is read at click time with no null check. A missing
                        // vendorInfo throws inside the click handler.
                        String companyId = merchantInfoBean.vendorInfo.companyId;
                        Logger.d("DS", "NEW PLP code companyId=" + companyId);
                        String urlMerchantStore = Constants.MERCHANT_STORE + companyId;
                        GetProductHelperBean askw = new GetProductHelperBean();
                        askw.baseUrlType = "MERCHANT_STORE";
                        askw.baseUrl = urlMerchantStore;
                        askw.isOpenNewPLP = true;
                        askw.extraVal = "" + companyId;
                        PLPNetworkUtils.getInstance(activity).getProduct(activity, askw, null);
                    }
                });

                tvAboutSeller.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductDetailUtils.getInstance(getActivity()).getMerchatDetail(getActivity(), merchantInfoBean);
                    }
                });

            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    private String getSellerAddress(MerchantInfoBean merchantInfoBean) {
        String sellerLocation = "";
        if (Utils.objectValidator(merchantInfoBean.state)) {
            try {
                // Each part is checked both raw and trimmed, so whitespace-only values count as
                // absent. With both parts the result is "City, State"; otherwise it is whichever
                // one exists. If neither exists, the result is "".
                if (Utils.objectValidator(merchantInfoBean.state.merchantCity) && Utils.objectValidator(merchantInfoBean.state.merchantState) && Utils.objectValidator(merchantInfoBean.state.merchantCity.trim()) && Utils.objectValidator(merchantInfoBean.state.merchantState.trim())) {
                    sellerLocation = WordUtils.capitalize(merchantInfoBean.state.merchantCity.trim()) + ", " + WordUtils.capitalize(merchantInfoBean.state.merchantState.trim());
                } else if (Utils.objectValidator(merchantInfoBean.state.merchantCity) && Utils.objectValidator(merchantInfoBean.state.merchantCity.trim())) {
                    sellerLocation = WordUtils.capitalize(merchantInfoBean.state.merchantCity.trim());
                } else if (Utils.objectValidator(merchantInfoBean.state.merchantState) && Utils.objectValidator(merchantInfoBean.state.merchantState.trim())) {
                    sellerLocation = WordUtils.capitalize(merchantInfoBean.state.merchantState.trim());
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return sellerLocation;
    }

    private void configureMoreSellerBlock(ProductInfoBean productInfoBean, final TextView tvMoreSellers) {
        MoreSellersInfoBean moreSellersInfoBean = null;
        if (Utils.objectValidator(productInfoBean)) {
            boolean isMaster = productInfoBean.isMaster;
            String prodMasterId = null;
            // A variant asks about sellers under its masterId, with "0" treated as no master. A
            // master product uses its own productId.
            if (!isMaster) {
                if (Utils.objectValidator(productInfoBean.masterId) && !productInfoBean.masterId.equalsIgnoreCase("0")) {
                    prodMasterId = productInfoBean.masterId;
                }
            } else {
                prodMasterId = productId;
            }

            // These one-element arrays only let the anonymous listener see values assigned in this
            // method; the listener reads index 0.
            final String[] finalProdMasterId = new String[]{prodMasterId};

            if (Utils.objectValidator(prodMasterId)) {
                String pincode = SharedPrefUtils.getString(activity, Constants.pincodeForZone, "");
                final MoreSellersInfoBean[] finalMoreSellersInfoBean = {moreSellersInfoBean};
                // The lookup is asynchronous, so tvMoreSellers keeps its current visibility until
                // a response arrives. On error nothing changes.
                ProductDetailUtils.getInstance(activity).getMoreSellersInfo(prodMasterId, pincode, new VolleyListener() {
                    @Override
                    public void onResponse(VolleyResponse volleyResponse) {
                        finalMoreSellersInfoBean[0] = (MoreSellersInfoBean) volleyResponse;
                        openMoreSellers(finalMoreSellersInfoBean[0], tvMoreSellers, finalProdMasterId[0]);
                    }

                    @Override
                    public void onError(VolleyError volleyError) {

                    }
                });
            } else {
                // Without a master id there is nothing to query, so the more-sellers link is
                // hidden.
                tvMoreSellers.setVisibility(View.GONE);
            }
        }
    }

    private void openMoreSellers(final MoreSellersInfoBean moreSellersInfoBean, TextView tvMoreSellers, final String prodMasterId) {
        if (Utils.objectValidator(moreSellersInfoBean)) {
            // totalSellers counts the current seller, so the label shows the others. For example,
            // 3 gives "Available with 2 more sellers" and 2 gives "Available with 1 more seller".
            if (moreSellersInfoBean.totalSellers > 1) {
                tvMoreSellers.setVisibility(View.VISIBLE);
                String result = "Available with " + (moreSellersInfoBean.totalSellers - 1);
                String title = result + " more ";
                title += (moreSellersInfoBean.totalSellers - 1) > 1 ? "sellers" : "seller";
                tvMoreSellers.setText(title);
            } else {
                tvMoreSellers.setVisibility(View.GONE);
            }

            if (Utils.objectValidator(moreSellersInfoBean)) {
                // The click listener is attached even when the label is hidden because
                // totalSellers is 1 or less.
                tvMoreSellers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MoreSellersFragment moreSellersFragment = new MoreSellersFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("more_sellers_bean", moreSellersInfoBean);
                        bundle.putString("product_name", productInfoBean.productName);
                        if (Utils.objectValidator(productInfoBean.imageUrls) && Utils.objectValidator(productInfoBean.imageUrls[0])) {
                            bundle.putString("product_image_url", productInfoBean.imageUrls[0]);
                        }
                        bundle.putString("prod_master_id", prodMasterId);
                        bundle.putString("product_id", productId);
                        bundle.putSerializable("variant_hashmap", selecetedVariant);
                        // Prices go into the bundle as strings in the order list price, price,
                        // third price.
                        String[] product_price = new String[]{""+productInfoBean.listPrice, ""+productInfoBean.price, ""+productInfoBean.thirdPrice};
                        bundle.putStringArray("product_price", product_price);
                        bundle.putInt("amount", productInfoBean.selectedQty);
                        moreSellersFragment.setArguments(bundle);
                        ((VeldaniaBaseActivity) activity).addFragment(moreSellersFragment, "product_more_sellers", true, 2);
                    }
                });
            }
        }
    }


    private void configureChatButton(LinearLayout llChatBlock, final MerchantInfoBean merchantInfoBean) {
        String finalSoldeLorId = null;
        // The chat block needs both the chat_enable and chat_button_visible preferences set. If
        // either is off, the block is hidden.
        if (SharedPrefUtils.getBoolean(activity, "chat_enable", false) && SharedPrefUtils.getBoolean(activity, "chat_button_visible", false)) {
            if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(merchantInfoBean)) {
                // Users flagged as merchants never get chat. The vendor must also have an hbId and
                // hbEnabled equal to 1.
                if (!SharedPrefUtils.getBoolean(activity, "isMerchant", false) && Utils.objectValidator(merchantInfoBean.vendorInfo) && Utils.objectValidator(merchantInfoBean.vendorInfo.hbId) && Utils.objectValidator(merchantInfoBean.vendorInfo.hbEnabled) && merchantInfoBean.vendorInfo.hbEnabled == 1) {
                    llChatBlock.setVisibility(View.VISIBLE);
                    finalSoldeLorId = merchantInfoBean.vendorInfo.hbId;
                } else {
                    llChatBlock.setVisibility(View.GONE);
                }

                final String finalSoldeLorId1 = finalSoldeLorId;

                // The listener is set even when the block is hidden. In that case finalSoldeLorId1
                // is null.
                llChatBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatButtonClickTracking();
                        chatWithSeller(merchantInfoBean, finalSoldeLorId1);
                    }
                });
            }
        } else {
            llChatBlock.setVisibility(View.GONE);
        }
    }

    private void chatButtonClickTracking() {
        try {
            Hashtable<String, Object> attributes = new Hashtable<String, Object>();
            attributes.put("appclick", "Chat Click");
            attributes.put("prod.id", productInfoBean.productId);
            OmnitureTrackingHelper.trackAction(activity, "Chat Button Clicked", attributes);
        } catch (Exception e) {
            Logger.log(e);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1710 replays the purchase action the user chose before the launched screen.
        // Add-to-cart is checked before buy-now, so when both extras are true only add-to-cart
        // runs. Either path sets showNextVariant.
        if (requestCode == 1710) {

            if (resultCode == Activity.RESULT_OK && Utils.objectValidator(data) && Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.productId)) {
                boolean isBuy = data.getBooleanExtra("buy_now", false);
                boolean isAddToCart = data.getBooleanExtra("add_to_cart", false);
                if (isAddToCart) {
                    actionAddToCart(productInfoBean.productId);
                    showNextVariant = true;
                } else if (isBuy) {
                    actionBuyNow(productInfoBean.productId);
                    showNextVariant = true;
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1711) {
            // Request 1711 proceeds to add to cart only if the login flag is now set, and it
            // clears isWarrentyAdd before that call.
            if (SharedPrefUtils.getBoolean(getActivity(), "login_status_new", false)) {
                isWarrentyAdd = false;
                actionAddToCart(productInfoBean.productId);
                showNextVariant = true;
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 108) {
            Intent intent = new Intent(activity, ReferNEarnFragment.class);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Request 1 reads the extras without a null check, so a RESULT_OK with no data throws
            // here. A margin of zero or less leaves the previous suggestedMargin and label
            // unchanged.
            int margin = data.getExtras().getInt("suggested_margin");
            if (margin > 0) {
                suggestedMargin = margin;
                tvSuggestedMargin.setText("Suggested Margin: " + activity.getResources().getString(R.string.rupee_symbol) + suggestedMargin);
            }
        }
    }


    private void chatWithSeller(MerchantInfoBean merchantInfoBean, String finalSoldeLorId) {
        Bundle data = new Bundle();
        Product product = new Product();
        String sellerLocation = getSellerAddress(merchantInfoBean);
        if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.productId)) {
            try {
                JSONObject jsonObject = new JSONObject();
                try {
                    String productInfoJson = GsonContextLoader.getGsonContext().toJson(productInfoBean);
                    jsonObject.put(productInfoBean.productId, productInfoJson);
                } catch (Exception e) {
                    Logger.log(e);
                }

                final JSONObject finalObject = new JSONObject();
                finalObject.put("cart_products", jsonObject);
                if (Utils.objectValidator(finalObject)) {
                    boolean isAddedToWishlist = Constants.wishlistIdList.contains(productInfoBean.productId);

                    // The description joins four parts with "::": seller location, whether product
                    // options exist, the cart_products JSON keyed by product id, and the merchant
                    // JSON. Whatever reads it relies on this order and separator.
                    product.setProduct_description(sellerLocation + "::" + (Utils.objectValidator(productInfoBean.productOptions) && productInfoBean.productOptions.size() > 0) + "::" + finalObject.toString() + "::" + GsonContextLoader.getGsonContext().toJson(merchantInfoBean));
                    try {
                        // The discounted price is the lowest of list, price and third price after
                        // integer parsing.
                        product.setProduct_discounted_price(String.valueOf(Utils.getLowestPriceValue(Utils.parseInt("" + productInfoBean.listPrice), Utils.parseInt("" + productInfoBean.price), Utils.parseInt("" + productInfoBean.thirdPrice))));
                        // imageUrls[0] can throw on a null or empty array. The inner catch keeps
                        // the chat opening with whatever fields were already set.
                        product.setProduct_image(productInfoBean.imageUrls[0]);
                        product.setProduct_id(productInfoBean.productId);
                        product.setRating(String.valueOf(productInfoBean.averageRating));
                        product.setProduct_name(productInfoBean.productName);
                        product.setProduct_url(productInfoBean.websiteLink);
                        product.setProduct_price("" + productInfoBean.price);
                    } catch (Exception e) {
                        Logger.log(e);
                    }

                    data.putString("bId", finalSoldeLorId);
                    data.putString("bName", merchantInfoBean.vendorInfo.companyName);
                    data.putString("product_info", GsonContextLoader.getGsonContext().toJson(product));
                    data.putString("merchat_location", sellerLocation);
                    // The SDK decides between the query screen and the chat list. Only the chat
                    // list receives the wishlist flag.
                    boolean isQueryPresent = SoldeLorSDK.getInstance(activity).needToShow(finalSoldeLorId);
                    if (isQueryPresent) {
                        ChatQueryFragment chatQueryFragment = new ChatQueryFragment();
                        chatQueryFragment.setArguments(data);
                        ((VeldaniaBaseActivity) activity).addFragment(chatQueryFragment, "chat");
                    } else {
                        ChatListFragment chatListFragment = new ChatListFragment();
                        data.putBoolean("added_to_wishlist", isAddedToWishlist);
                        chatListFragment.setArguments(data);
                        ((VeldaniaBaseActivity) activity).addFragment(chatListFragment, "chat");
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    private void loadEmiInfoBlock(String pincode) {
        // Without a connection a toast is shown and no request is made, so the EMI label keeps its
        // previous state.
        if (!Utils.checkInternetConnection(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        ProductDetailUtils.getInstance(activity).getEmiDetails(productId, pincode, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse volleyResponse) {
                emiBean = (EMIBean) volleyResponse;
                if (Utils.objectValidator(emiBean) && Utils.objectValidator(emiBean.EMIMinAmout)) {
                    try {
                        tvPDPEmiOption.setVisibility(View.VISIBLE);
                        // This allows at most one fraction digit, so 1234.56 becomes "1,234.6"
                        // with default locale grouping.
                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(1);
                        tvPDPEmiOption.setText("EMI Start at " + activity.getResources().getString(R.string.rupee_symbol) + df.format(Double.parseDouble(emiBean.EMIMinAmout)));

                    } catch (Exception e) {
                        Logger.log(e);
                        // If the amount does not parse as a double, the raw server string is shown
                        // instead.
                        tvPDPEmiOption.setText("EMI Start at " + activity.getResources().getString(R.string.rupee_symbol) + emiBean.EMIMinAmout);
                    }
                } else {
                    tvPDPEmiOption.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }


}
