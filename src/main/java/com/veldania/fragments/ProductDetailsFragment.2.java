package com.veldania.fragments;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.veldania.R;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.myaccount.WebViewActivity;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomEditText;
import com.veldania.view.RatingCircle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details screen. It binds the layout's views to fields, handles their clicks, and reacts
 * to wishlist, cart and combo-checkbox callbacks.
 */
public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    private LinearLayout adViewLayout, llResale, llUpsellingBlock, llCluesBucks, viewGetFriendLikesLayout;
    private LinearLayout llBadge, llBadgesInfoBlock, llChangePincodeBlock, llCheckDeliveryBox, llComboBlock, llFeatureRecommendation, llFirstRowOffer, llPersonalisedBlock, llRecommendationOOS, llVariantBlockRow, llVideoReview, llViewPagerIndicator;
    private RelativeLayout rlShippingCharge, rlCod, rlSelectMoreExtendedWarranty, rlDeliveryEstimate, rlPoductDetail;
    private Activity activity;
    private RecyclerView rvPromoStrip, rcReviewsList, rvCbnxAds, rvExtendedWarraty;
    private TextView tvKeyFeatureTitle, tvKeyFeatureViewMore, tvKeyFeature, tvReviewDivider, tvRating, tvProductReviewCount, tvNoOfWarranties, tvPincode;
    private TextView tvApplicableCB, tvCbReferAndEarn, tvCircleRating, tvCod, tvCustomerAlsoViewing, tvDeliveryEstimate, tvEasyReturnsInfoDefault, tvEasyReturnsInfoNormal, tvExclusiveTag, tvFirstPrice, tvItemAvailableText, tvMinQuantity, tvMoreSellers, tvOfferPercentage, tvOutOfStock, tvOutOfStockTitle, tvOverlayOutOfStock, tvPDPEmiOption, tvProductName, tvProductRatingCount, tvProductTitle, tvRatingCounts, tvReadAllReviews, tvReviewCounts, tvSecondPrice, tvShippingCharges, tvShippingFee, tvThirdPrice, tvWriteAReview;
    private ImageView ivDeliveryTick, ivShippingTick, ivCodTick;
    private ImageView ivEasyReturnInfoDefault, ivEasyReturnInfoNormal, ivGreenTickEasyReturnInfoDefault, ivOfferArrow, ivProductNotFound, ivShareFloat, ivWishlist, ivYoutube;
    private ImageButton ibClose;
    private CardView cvReferAndEarn;
    private TableLayout tlProductCondition, tlBulkDiscount;
    private RatingBar productRating, rbProductRating;
    private RatingCircle ratingCircle;
    private RatingAndReviewAdapter ratingAndReviewAdapter;
    private List<RatingAndReviewBean.AllReviews> reviewList;
    private CheckBox cbCheckBoxCluesBucks;
    private EditText etCheckDelivery;
    private ScrollView nestedScrollView;
    private Button btnCheckDelivery,btnInviteNow,btnLikeNow;
    private ProgressBar pbCheckDelivery,pbWishlist,pbPdp;
    private TextView tvChangePincode, tvSelectVariantHeader, tvBuyNow;
    private TextView tvGetFriendsLikesTitle,tvGetFriendsLikesMessage,tvGetFriendsLikesTimerTitle,tvGetFriendsLikesTimerMessage,tvLikedCountMessage,tvGetLikedCountTimerValue;
    private View ivPdpCbOption,llPdpCbOptions,tvTC,ivShippingInfo,llExtendedWarranty,llResaleview,ratingDivider,videoReviewRivider,viewEcodTooltipMessage;
    private String productId;
    private View llPdpMyMargin, llPdpMyPrice,llPdpCusPrice,tvCopyFeatures,shareKeyFeatures;
    private CustomEditText etMargin, etFinalPrice;
    private int finalPrice;

    /**
     * Looks up every view in the inflated root, wires listeners and sets the initial state. It
     * must run before any other code reads these view fields. `activity` must already be set,
     * because the adapter, the delivery-button colours and keyboard hiding all use it.
     */
    private void setViews(View mRootView) {

        llPdpMyMargin = mRootView.findViewById(R.id.ll_pdp_my_margin);
        llPdpMyPrice = mRootView.findViewById(R.id.ll_pdp_my_price);
        llPdpCusPrice = mRootView.findViewById(R.id.ll_pdp_cus_price);

        pbPdp=(ProgressBar)mRootView.findViewById(R.id.pb_pdp);
        rlPoductDetail=(RelativeLayout)mRootView.findViewById(R.id.rl_product_detail);
        nestedScrollView=(ScrollView)mRootView.findViewById(R.id.nestedscrollview);
        viewLLInsideScrollView=mRootView.findViewById(R.id.ll_insideScrollView);
        viewRlCustomerAlsoViewing=mRootView.findViewById(R.id.rl_customerAlsoViewing);
        tvCustomerAlsoViewing=(TextView)mRootView.findViewById(R.id.tv_customerAlsoViewing);
        ibClose = (ImageButton) mRootView.findViewById(R.id.iv_close);
        // The close button, like most clickable views here, is routed to this fragment's onClick.
        ibClose.setOnClickListener(this);

        // Product layout defined here
        viewPagerImageScroll = (ViewPager) mRootView.findViewById(R.id.viewpager_productimage);
        ivProductNotFound = (ImageView) mRootView.findViewById(R.id.iv_productnotfound);
        tvOverlayOutOfStock = (TextView) mRootView.findViewById(R.id.overlay_out_of_stock);
        viewRlFeatureIcon = mRootView.findViewById(R.id.rl_feature_icon);
        ivWishlist = (ImageView) mRootView.findViewById(R.id.img_wishlist);
        ivWishlist.setOnClickListener(this);
        pbWishlist=(ProgressBar)mRootView.findViewById(R.id.pb_wishlist);
        // These icons have no fields. They are found only to attach the shared click handler.
        mRootView.findViewById(R.id.img_similar).setOnClickListener(this);
        mRootView.findViewById(R.id.img_share).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_share_other).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_download).setOnClickListener(this);
        viewLLButton = mRootView.findViewById(R.id.ll_btn);
        viewRlProductImageBlock = (RelativeLayout) mRootView.findViewById(R.id.rl_product_image_block);
        llViewPagerIndicator = (LinearLayout) mRootView.findViewById(R.id.ll_pager_indicator);
        viewLLProductInfo = mRootView.findViewById(R.id.ll_product_info);
        tvProductName = (TextView) mRootView.findViewById(R.id.tv_product_name);
        viewRlReviewBlock = mRootView.findViewById(R.id.rl_review_block);
        viewRlReviewBlock.setOnClickListener(this);
        tvRating = (TextView) mRootView.findViewById(R.id.tv_rating);
        productRating = (RatingBar) mRootView.findViewById(R.id.product_rating);
        tvProductRatingCount = (TextView) mRootView.findViewById(R.id.tv_rating_count);
        tvProductReviewCount = (TextView) mRootView.findViewById(R.id.tv_review_count);
        tvRating = (TextView) mRootView.findViewById(R.id.tv_rating);
        ratingDivider = mRootView.findViewById(R.id.rating_divider);
        viewRlPriceBlock = mRootView.findViewById(R.id.rl_price_block);
        tvFirstPrice = (TextView) mRootView.findViewById(R.id.tv_first_price);
        tvSecondPrice = (TextView) mRootView.findViewById(R.id.tv_second_price);
        tvThirdPrice = (TextView) mRootView.findViewById(R.id.tv_third_price);
        tvOfferPercentage = (TextView) mRootView.findViewById(R.id.tv_offer_percent);
        tvExclusiveTag=(TextView)mRootView.findViewById(R.id.tv_exclusive_tag);
        tvOutOfStock = (TextView) mRootView.findViewById(R.id.tv_out_of_stock);
        tvOutOfStockTitle=(TextView)mRootView.findViewById(R.id.tv_out_of_stock_title);
        tvPDPEmiOption=(TextView)mRootView.findViewById(R.id.tv_pdp_emi_options);
        tvTC=mRootView.findViewById(R.id.tv_cb_tc);
        // Opens the loyalty terms page in the in-app web view. "to_open_url" tells WebViewActivity
        // to treat "value" as a URL to load.
        tvTC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("to_open_url", true);
                intent.putExtra("value", "https://cdn.store.example/images/banners/Work/FashionCloset/july/tnc/Loyalty_Program_tnc.html");
                startActivity(intent);
            }
        });
        ivPdpCbOption=mRootView.findViewById(R.id.iv_pdp_cb_options);
        llPdpCbOptions=mRootView.findViewById(R.id.ll_pdp_cb_options);
        // The cashback options icon and the EMI text both go through the shared click handler.
        ivPdpCbOption.setOnClickListener(this);
        tvPDPEmiOption.setOnClickListener(this);

        llBadge = (LinearLayout) mRootView.findViewById(R.id.ll_badge);
        ivOfferArrow = (ImageView) mRootView.findViewById(R.id.img_offer_arrow);
        ivOfferArrow = (ImageView) mRootView.findViewById(R.id.img_offer_icon);
        llFirstRowOffer = (LinearLayout) mRootView.findViewById(R.id.ll_first_row_offer);
        viewRlOfferBlock = mRootView.findViewById(R.id.rl_offer_block);
        viewRlVarientBlock = mRootView.findViewById(R.id.rl_variant_block);
        tvMinQuantity = (TextView) mRootView.findViewById(R.id.tv_min_qty);
        llVariantBlockRow = (LinearLayout) mRootView.findViewById(R.id.ll_variant_block_row);
        llResale = (LinearLayout) mRootView.findViewById(R.id.ll_resale_layout);
        llResaleview = mRootView.findViewById(R.id.ll_resale_view);
        viewRlBulkDiscountBlock = mRootView.findViewById(R.id.rl_bulk_discount_block);
        viewKeyFeatureTemp = mRootView.findViewById(R.id.rl_key_feature_temp);
        viewLLChekDelivery = mRootView.findViewById(R.id.ll_check_delivery);
        viewProductCondition = mRootView.findViewById(R.id.ll_product_conditions);
        tlProductCondition = (TableLayout) mRootView.findViewById(R.id.tl_product_condition);
        tvProductTitle = (TextView) mRootView.findViewById(R.id.tv_product_cond_title);
        tlBulkDiscount = (TableLayout) mRootView.findViewById(R.id.tl_bulk_discount_table);
        tvKeyFeatureTitle = (TextView) mRootView.findViewById(R.id.tv_key_feature_title);
        tvKeyFeature = (TextView) mRootView.findViewById(R.id.tv_key_features);
        wvKeyFeature = (WebView) mRootView.findViewById(R.id.webv_key_features);
        tvKeyFeatureViewMore = (TextView) mRootView.findViewById(R.id.tv_key_feature_view_more);
        viewRlSellerInfoBlock = mRootView.findViewById(R.id.ll_seller_information);
        viewRlEasyReturnInfoPopUp = mRootView.findViewById(R.id.rl_popUp);
        tvMoreSellers = (TextView) mRootView.findViewById(R.id.tv_moreSellers);
        viewLLPromoStripBlock = mRootView.findViewById(R.id.ll_promo_strip_block);
        rvPromoStrip = (RecyclerView) mRootView.findViewById(R.id.rv_promo_strip_block);
        viewRlReviewAndRating = (LinearLayout) mRootView.findViewById(R.id.rl_review_and_rating);
        ratingCircle = (RatingCircle) mRootView.findViewById(R.id.rc_outercircle);
        tvCircleRating = (TextView) mRootView.findViewById(R.id.tv_circle_rating);
        rbProductRating = (RatingBar) mRootView.findViewById(R.id.product_ratings);
        tvRatingCounts = (TextView) mRootView.findViewById(R.id.tv_rating_counts);
        tvReviewCounts = (TextView) mRootView.findViewById(R.id.tv_review_counts);
        viewRlWriteAReview = mRootView.findViewById(R.id.rl_write_a_review);
        tvWriteAReview = (TextView) mRootView.findViewById(R.id.tv_write_a_review);
        tvWriteAReview.setOnClickListener(this);
        rcReviewsList = (RecyclerView) mRootView.findViewById(R.id.rc_reviews);
        tvReadAllReviews = (TextView) mRootView.findViewById(R.id.tv_read_all_reviews);
        tvReadAllReviews.setOnClickListener(this);
        etCheckDelivery = (EditText) mRootView.findViewById(R.id.et_check_delivery);
        btnCheckDelivery = (Button) mRootView.findViewById(R.id.btn_check_delivery);
        btnCheckDelivery.setOnClickListener(this);
        llCheckDeliveryBox = (LinearLayout) mRootView.findViewById(R.id.ll_delivery_check);
        llChangePincodeBlock = (LinearLayout) mRootView.findViewById(R.id.ll_change_pincode_block);
        tvShippingCharges = (TextView) mRootView.findViewById(R.id.tv_shipping_cost);
        tvPincode = (TextView) mRootView.findViewById(R.id.tv_pincode);
        tvChangePincode = (TextView) mRootView.findViewById(R.id.tv_change_pincode);
        tvChangePincode.setOnClickListener(this);
        tvItemAvailableText = (TextView) mRootView.findViewById(R.id.tv_item_available_text);
        pbCheckDelivery = (ProgressBar) mRootView.findViewById(R.id.pb_check_delivery);
        adViewLayout = (LinearLayout) mRootView.findViewById(R.id.adViewLayout);
        viewllCbnxAds = mRootView.findViewById(R.id.ll_cbnx_ads);
        rvCbnxAds = (RecyclerView)mRootView.findViewById(R.id.rv_cbnx_ads);
        llFeatureRecommendation = (LinearLayout) mRootView.findViewById(R.id.ll_feature_recommendation);
        //bottom layout defined here
        mRootView.findViewById(R.id.btn_add_to_cart).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_buynow).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_whatsAppBuss).setOnClickListener(this);
     // When the WhatsApp Business package is absent, its button is hidden. The remaining WhatsApp
     // button is relabelled as a share action with a 15sp label.
     if (!Utils.appInstalledOrNot(getActivity(), "com.whatsapp.w4b")) {
            (mRootView.findViewById(R.id.btn_whatsAppBuss)).setVisibility(View.GONE);
            ((TextView) mRootView.findViewById(R.id.tv_whatsapp)).setText("SHARE NOW");
            ((TextView) mRootView.findViewById(R.id.tv_whatsapp)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp_share, 0, 0, 0);
            ((TextView) mRootView.findViewById(R.id.tv_whatsapp)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
     // When only the Business package is installed, the buy-now button is hidden. The Business
     // button takes the share label and icon instead. If both packages are installed, neither
     // block runs and both buttons keep their layout defaults.
     if (Utils.appInstalledOrNot(getActivity(), "com.whatsapp.w4b") && !Utils.appInstalledOrNot(getActivity(), "com.whatsapp")){
            (mRootView.findViewById(R.id.btn_buynow)).setVisibility(View.GONE);
            ((TextView) mRootView.findViewById(R.id.tv_whatsapp_buss)).setText("SHARE NOW");
            ((TextView) mRootView.findViewById(R.id.tv_whatsapp_buss)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp_business, 0, 0, 0);
            ((TextView) mRootView.findViewById(R.id.tv_whatsapp_buss)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

        viewLLNormalPincodeBlock = mRootView.findViewById(R.id.ll_normal_pincode_block);
        viewLLDefaultPincodeBlock = mRootView.findViewById(R.id.ll_default_pincode_block);
        tvEasyReturnsInfoNormal = (TextView) mRootView.findViewById(R.id.tv_easyReturnsInfoNormal);
        rlCod = (RelativeLayout) mRootView.findViewById(R.id.rl_cod);
        tvCod = (TextView) mRootView.findViewById(R.id.tv_cod_availability);
        viewEcodTooltipMessage = mRootView.findViewById(R.id.view_ecod_tooltip);
        rlShippingCharge = (RelativeLayout) mRootView.findViewById(R.id.rl_shipping_charge);
        ivShippingInfo = mRootView.findViewById(R.id.iv_shipping_info);
        rlDeliveryEstimate = (RelativeLayout) mRootView.findViewById(R.id.rl_delivery_estimate);
        tvDeliveryEstimate = (TextView) mRootView.findViewById(R.id.tv_delivery_date);
        viewRlEasyReturnsInfoDefault = mRootView.findViewById(R.id.rl_easy_returns_info_default);
        // Both the container and the info icon of each easy-returns block are clickable. A tap on
        // either reaches onClick.
        viewRlEasyReturnsInfoDefault.setOnClickListener(this);
        viewRlEasyReturnsInfoNormal = mRootView.findViewById(R.id.rl_easy_returns_info_normal);
        viewRlEasyReturnsInfoNormal.setOnClickListener(this);
        ivCodTick = (ImageView) mRootView.findViewById(R.id.iv_greentick1);
        ivShippingTick = (ImageView) mRootView.findViewById(R.id.iv_greentick2);
        ivDeliveryTick = (ImageView) mRootView.findViewById(R.id.iv_greentick3);
        ivGreenTickEasyReturnInfoDefault = (ImageView) mRootView.findViewById(R.id.iv_greentick4);
        tvEasyReturnsInfoDefault = (TextView) mRootView.findViewById(R.id.tv_easyReturnsInfoDefault);
        ivEasyReturnInfoDefault = (ImageView) mRootView.findViewById(R.id.iv_infoEasyReturnsDefault);
        ivEasyReturnInfoNormal = (ImageView) mRootView.findViewById(R.id.iv_infoEasyReturnsNormal);
        ivEasyReturnInfoNormal.setOnClickListener(this);
        ivEasyReturnInfoDefault.setOnClickListener(this);

        // The review list is set up with layout manager option 2 and a non-editing adapter. The
        // adapter receives the current reviewList reference, which may still be null at this
        // point.
        CommonUtils.setRecyclerViewLayoutManager(activity, rcReviewsList, 2);
        ratingAndReviewAdapter = new RatingAndReviewAdapter(activity, reviewList, false);
        rcReviewsList.setAdapter(ratingAndReviewAdapter);
        llBadgesInfoBlock = (LinearLayout) mRootView.findViewById(R.id.ll_badges_info_block);
        llRecommendationOOS = (LinearLayout) mRootView.findViewById(R.id.ll_recommendation_oos);
        llUpsellingBlock = (LinearLayout) mRootView.findViewById(R.id.ll_upselling_block);
        llPersonalisedBlock=(LinearLayout)mRootView.findViewById(R.id.ll_personalised_block);
        llComboBlock=(LinearLayout)mRootView.findViewById(R.id.ll_combo_block);
        tvSelectVariantHeader=(TextView)mRootView.findViewById(R.id.tv_select_variant_header);
        rvExtendedWarraty=(RecyclerView)mRootView.findViewById(R.id.rv_items);
        tvBuyNow=(TextView)mRootView.findViewById(R.id.btn_buy_now_for);
        llExtendedWarranty=mRootView.findViewById(R.id.ll_main_extended_warranty);
        rlSelectMoreExtendedWarranty=(RelativeLayout)mRootView.findViewById(R.id.rl_select_more_extended_warranty);
        tvNoOfWarranties=(TextView)mRootView.findViewById(R.id.tv_number_of_warranties);

        etCheckDelivery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so input made only of spaces keeps the button disabled. It
                // fires on every edit, including a programmatic setText.
                if (etCheckDelivery.getText().toString().trim().length() > 0) {
                    btnCheckDelivery.setEnabled(true);
                    btnCheckDelivery.setBackgroundResource(R.drawable.bg_btn_teal_roundcorner);
                    btnCheckDelivery.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    btnCheckDelivery.setAlpha(1);
                } else {
                    btnCheckDelivery.setEnabled(false);
                    btnCheckDelivery.setBackgroundResource(R.drawable.bg_btn_lightblue_roundcorner);
                    btnCheckDelivery.setTextColor(ContextCompat.getColor(activity, R.color.green_link));
                    btnCheckDelivery.setAlpha(0.34f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping the resale row opens the resale flow.
        llResale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResale();
            }
        });
        viewRlExclusive=mRootView.findViewById(R.id.rl_exclusive);
        viewRlShippingFee=mRootView.findViewById(R.id.rl_shipping_fee);
        tvShippingFee=(TextView)mRootView.findViewById(R.id.tv_shipping_fee);
        cvReferAndEarn=(CardView)mRootView.findViewById(R.id.card_view_refer_n_earn);
        cvReferAndEarn.setOnClickListener(this);
        tvCbReferAndEarn=(TextView)mRootView.findViewById(R.id.tv_refer_n_earn_cb);
        viewRlShippingFee=mRootView.findViewById(R.id.rl_shipping_fee);
        tvShippingFee=(TextView)mRootView.findViewById(R.id.tv_shipping_fee);
        llCluesBucks=(LinearLayout)mRootView.findViewById(R.id.ll_cluesbucks);
        tvApplicableCB=(TextView)mRootView.findViewById(R.id.tv_appliedcb);
        cbCheckBoxCluesBucks=(CheckBox)mRootView.findViewById(R.id.cb_cluesbucks);
        llVideoReview=(LinearLayout)mRootView.findViewById(R.id.ll_video_review);
        ivYoutube=(ImageView)mRootView.findViewById(R.id.im_youtube);
        videoReviewRivider=mRootView.findViewById(R.id.video_review_divider);
        // The inflater is taken from a view's context rather than from `activity`.
        LayoutInflater layoutInflater = (LayoutInflater) llViewPagerIndicator.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The stored liker id decides where the friend-likes block goes. With no stored id (the ""
        // default, so an empty value), the lower container is used. With any stored id, the top
        // container is used.
        final String likerUserId = SharedPrefUtils.getString(activity, "liker_user_id", "");
        if (likerUserId.isEmpty()) {
            viewGetFriendLikesLayout = (LinearLayout) mRootView.findViewById(R.id.view_get_friends_likes_layout);
        } else {
            viewGetFriendLikesLayout = (LinearLayout) mRootView.findViewById(R.id.view_get_friends_likes_layout_top);

        }
        // The block is inflated with no parent and no attach, so the root's layout_* attributes in
        // the inflated file are not applied. It is then added to the chosen container. The lookups
        // below run after this addView, so views inside the inflated block can be reached from
        // mRootView.
        viewGetFriendLikesLayout.addView(layoutInflater.inflate(R.layout.layout_get_friend_likes, null, false));

        tvReviewDivider=(TextView)mRootView.findViewById(R.id.tv_review_divider);
        tvGetFriendsLikesTitle=(TextView)mRootView.findViewById(R.id.tv_get_likes_title);
        tvGetFriendsLikesMessage=(TextView)mRootView.findViewById(R.id.tv_get_friends_likes_message);
        tvGetFriendsLikesTimerTitle=(TextView)mRootView.findViewById(R.id.tv_timer_title);
        tvGetFriendsLikesTimerMessage=(TextView)mRootView.findViewById(R.id.tv_timer_message);
        viewLLLikedNow=mRootView.findViewById(R.id.ll_like_now);
        viewRlInviteFriends=mRootView.findViewById(R.id.rl_invite_friend);
        tvLikedCountMessage=(TextView)mRootView.findViewById(R.id.tv_liked_count_message);
        viewRlInviteNow=mRootView.findViewById(R.id.rl_view_invite_now);
        tvGetLikedCountTimerValue=(TextView)mRootView.findViewById(R.id.tv_timer_count_value);
        btnInviteNow=(Button)mRootView.findViewById(R.id.btn_invite_now);
        btnLikeNow=(Button)mRootView.findViewById(R.id.btn_like_now);
        // The offer button has no field of its own. Invite, like and the liked-count message all
        // share the fragment's click handler.
        mRootView.findViewById(R.id.btn_show_offer).setOnClickListener(this);
        btnInviteNow.setOnClickListener(this);
        btnLikeNow.setOnClickListener(this);
        tvLikedCountMessage.setOnClickListener(this);
        ivShareFloat=(ImageView)mRootView.findViewById(R.id.iv_share_other);
        shareKeyFeatures=mRootView.findViewById(R.id.tv_items);
        tvCopyFeatures=mRootView.findViewById(R.id.tv_copy_features);

        // The margin and customer-price fields work as a pair. Customer price is always finalPrice
        // + margin whenever a value is accepted.
        etMargin = (CustomEditText) mRootView.findViewById(R.id.et_set_margin);
        etFinalPrice = (CustomEditText) mRootView.findViewById(R.id.et_final_price);

        etMargin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done clears focus, which triggers the focus listener's validation above, and
                // hides the keyboard. Returning true consumes the action. Any other action returns
                // false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etMargin.clearFocus();
                    Utils.hideSoftKeyboard(activity);
                    return true;
                }
                return false;
            }
        });

        etMargin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Validation runs only when the field loses focus, so half-typed values are never
                // checked. Pressing the Done action clears focus and so reaches this branch.
                if(!b) {
                    // Any exception from parsing or updating is printed and then swallowed.
                    // Whatever fields were already changed stay as they are, and suggestedMargin
                    // keeps its last value.
                    try{
                    int msgValue = Utils.parseInt(etMargin.getText().toString());
                    // The margin may be at most ten times the product price. With finalPrice 250,
                    // the cap is 2500. Typing 3000 puts the last accepted suggestedMargin back in
                    // the field and shows a toast. Typing 100 is accepted and sets the customer
                    // price to 350.
                    if(msgValue>finalPrice*10)
                    {
                        etMargin.setText(""+suggestedMargin);
                        Toast.makeText(getActivity(),"Margin value cannot be more than 10x of product price.",Toast.LENGTH_LONG).show();
                    }else{
                        // suggestedMargin is the last accepted margin. Both price fields fall back
                        // to it when a new value is rejected.
                        suggestedMargin = msgValue;
                        int calculateFinalPrice = suggestedMargin+finalPrice;
                        etFinalPrice.setText(""+calculateFinalPrice);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }else{
                    // On gaining focus, the field only reports a tap event for this product. No
                    // values change.
                    Map<String, Object> omnitureProductMap=new HashMap<>();
                    omnitureProductMap.put("appattribution","PDP|MyMargin");
                    omnitureProductMap.put("ShareProductID",productId);
                    OmnitureTrackingHelper.trackAction(getActivity(),"my margin tapped",omnitureProductMap);
                }
            }
        });


        etFinalPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done clears focus so the customer-price focus listener validates the value.
                // Returning true stops the default handling of Done.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etFinalPrice.clearFocus();
                    Utils.hideSoftKeyboard(activity);
                    return true;
                }
                return false;
            }
        });

        etFinalPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b) {
                    // As with the margin field, any failure is printed and ignored. Both fields
                    // may then be left out of step with each other.
                    try {
                        int customerPrice = Utils.parseInt(etFinalPrice.getText().toString());
                        // The customer price must be strictly above finalPrice. The difference
                        // between them becomes the margin.
                        if(customerPrice>finalPrice)
                        {
                            // With finalPrice 200 and customer price 500, the margin is 300. This
                            // is within the cap of 2000, so it is written to the margin field.
                            int calculateMargin =  customerPrice-finalPrice;
                            // The same ten-times cap used by the margin field applies here. With
                            // finalPrice 200, a customer price of 2500 gives a margin of 2300.
                            // That exceeds 2000, so the customer price is reset to suggestedMargin
                            // + finalPrice.
                            if(calculateMargin<=finalPrice*10)
                            {
                                etMargin.setText(""+calculateMargin);
                                suggestedMargin = calculateMargin;
                            }else{
                                int calculateFinalPrice = suggestedMargin+finalPrice;
                                etFinalPrice.setText(""+calculateFinalPrice);
                                Toast.makeText(getActivity(),"Margin value cannot be more than 10x of product price.",Toast.LENGTH_LONG).show();
                            }
                        }else {
                            // A customer price at or below finalPrice is rejected. The margin
                            // field's current text is re-read as the margin, and the customer
                            // price is rebuilt from it. For example, margin 50 and finalPrice 200
                            // restore the customer price to 250.
                            suggestedMargin = Utils.parseInt(etMargin.getText().toString());
                            int calculateFinalPrice = suggestedMargin+finalPrice;
                            etFinalPrice.setText(""+calculateFinalPrice);
                            Toast.makeText(getActivity(),"Customer Price must be greater than My Price",Toast.LENGTH_LONG).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // Gaining focus only records a tap event tagged with productId.
                    Map<String, Object> omnitureProductMap=new HashMap<>();
                    omnitureProductMap.put("appattribution","PDP|CustomerPrice");
                    omnitureProductMap.put("ShareProductID",productId);
                    OmnitureTrackingHelper.trackAction(getActivity(),"customer price tapped",omnitureProductMap);
                }
            }
        });
    }

}
