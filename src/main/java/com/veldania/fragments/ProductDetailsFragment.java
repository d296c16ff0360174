/*
 * Shows one product's detail page. It reads a product id from the fragment arguments, fetches the
 * product record, and then fills the image pager, prices, variant pickers, delivery and
 * cash-on-delivery checks, seller, rating, warranty and recommendation blocks from that record and
 * from follow-up requests. The shared productInfoBean is set only in loadProductInfo's response
 * and is read by nearly every method, so those methods run after that response; setProductDetails
 * starts most of the follow-up requests. The activity field comes from onAttach, and setViews must
 * bind the view fields in onViewCreated before setUpBeforeNetworkCall writes to them. Purchases go
 * through actionAddToCart, which pairs the selecetedVariant map with the rows in llVariantBlockRow
 * by position and uses isAddedingToCart to refuse a second call until a cart callback or the
 * variant sheet clears it.
 */
package com.veldania.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import com.adobe.mobile.Target;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.Product;
import com.veldania.C2B.C2BActivity;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ShareProduct;
import com.veldania.activities.EMIDetailActivity;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.ProductFeatureActivity;
import com.veldania.activities.RatingAndReviewActivity;
import com.veldania.activities.SizeChartActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.activities.VideoPlayerActivity;
import com.veldania.activities.VideoViewActivity;
import com.veldania.adapter.CircularPagerAdapter;
import com.veldania.adapter.ComboViewAdapter;
import com.veldania.adapter.ExtendedWarrantyAdapter;
import com.veldania.adapter.FeaturedRecommendationAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.adapter.PersonalizeProductAdapter;
import com.veldania.adapter.PersonalizeUpSellingAdapter;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.adapter.SponsoredProductAdapter;
import com.veldania.adapter.homerecyclerview.CustomRVStripsAdapter;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.CrashlyticsTracker;
import com.veldania.analytics.FirebaseEventLogger;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.MoEngageTrack;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.DealsBean;
import com.veldania.bean.FeatureRecommendationBean;
import com.veldania.bean.PDP.AppliedCBbean;
import com.veldania.bean.PDP.CodInfoBean;
import com.veldania.bean.PDP.DeliveryInfoBean;
import com.veldania.bean.PDP.EMIBean;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.PDP.MerchantInfoBean;
import com.veldania.bean.PDP.MoreSellersInfoBean;
import com.veldania.bean.PDP.ProductFeaturesBean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.PDP.ShippingChargeBean;
import com.veldania.bean.PDP.SizeChartBean;
import com.veldania.bean.PDP.SponseredProductsBean;
import com.veldania.bean.PDP.Variant;
import com.veldania.bean.PLP.BadgesInfo;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.PersonalizeUpSellResBean;
import com.veldania.bean.PushBean;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.chat.ChatListFragment;
import com.veldania.helpers.NetworkHelper;
import com.veldania.helpers.SimpleDividerItemDecoration;
import com.veldania.listener.AppliedCBInf;
import com.veldania.listener.FeaturedRecommendationListner;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.listener.PDPInviteNowListner;
import com.veldania.listener.PersonalizeListener;
import com.veldania.listener.VolleyListener;
import com.veldania.listener.ZoneLisner;
import com.veldania.myaccount.WebViewActivity;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CircleAngleAnimation;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.DeepLinkingHandler;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LinearAnimation;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.ProductInfoToShare;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;
import com.veldania.view.CustomEditText;
import com.veldania.view.CustomProgressDialog;
import com.veldania.view.RatingCircle;
import com.veldania.view.Ratingbar;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {
    /**
     * Request code for ProductFeatureActivity. When that screen returns RESULT_OK with a buy_now
     * or add_to_cart extra, onActivityResult replays that purchase for the loaded product.
     */
    private static final int PRODUCT_FEATURE_REQUESTCODE = 1710;
    /**
     * Request code for the login screen opened when a logged-out user taps add to cart. A
     * RESULT_OK return adds the product only if the login_status_new preference has become true by
     * then.
     */
    private static final int PRODUCT_ADD_TO_CART = 1711;
    /**
     * Holds 1, the same request code that onActivityResult checks when it reads a suggested_margin
     * extra.
     */
    private static final int DATAPICKER_FRAGMENT = 1;
    public static final String UPDATE_BELL_NOTI_PDP = "bell_update";
    private ViewPager viewPagerImageScroll;
    private TextView tvPDPEmiOption, tvProductTitle, tvPincode, tvCircleRating, tvProductRatingCount,
            tvProductReviewCount, tvShippingCharges, tvShippingFee, textViewOfferRow1, tvNoOfWarranties,
            tvDeliveryEstimate, tvOfferPercentage, tvChangePincode;
    private ImageView ivYoutube, ivWishlist;
    private LinearLayout llViewPagerIndicator, llFirstRowOffer, llCheckDeliveryBox, llChangePincodeBlock, llVideoReview;
    private View llExtendedWarranty;
    private TextView tvKeyFeature, tvProductName, tvKeyFeatureViewMore, tvRating, tvRatingCounts,
            tvReviewCounts, tvCbReferAndEarn, tvCustomerAlsoViewing, tvGetLikedCountTimerValue,tvKeyFeatureTitle;
    private View llPdpMyPrice, llPdpCusPrice, llPdpMyMargin, ivShippingInfo, viewEcodTooltipMessage;
    private View llPdpCbOptions, ivPdpCbOption;
    private EditText qtyValue, etCheckDelivery;
    private View viewProductCondition,videoReviewRivider;
    private ImageView ivProductNotFound;
    private ImageView ivShippingTick, ivCodTick, ivDeliveryTick;
    private TextView tvEasyReturnsInfoDefault, tvEasyReturnsInfoNormal;
    private ImageView ivEasyReturnInfoDefault, ivEasyReturnInfoNormal, ivExclusiveTag, ivGreenTickEasyReturnInfoDefault;
    private WebView wvKeyFeature;
    private CheckBox cbCheckBoxCluesBucks;
    private CustomEditText etMargin, etFinalPrice;
    private LinearLayout llBadge, llCluesBucks, llRecommendationOOS, llBadgesInfoBlock, llVariantBlockRow;
    private TextView tvTotalPrice, tvMinQuantity, tvOutOfStock, tvBuyNow, tvItemAvailableText, tvTnCFirstRow, tvMoreSellers;
    private Button btnCheckDelivery;
    private RelativeLayout rlPoductDetail, rlCod, rlShippingCharge, rlDeliveryEstimate;
    private TextView tvReadAllReviews, tvWriteAReview, tvFirstPrice, tvSecondPrice, tvThirdPrice,
            tvExclusiveTag, tvSelectVariantHeader, tvGetFriendsLikesTitle, tvGetFriendsLikesMessage,
            tvGetFriendsLikesTimerTitle, tvGetFriendsLikesTimerMessage, tvLikedCountMessage, tvApplicableCB, tvOutOfStockTitle,
            tvOverlayOutOfStock, tvCod, tvReviewDivider;
    private RatingBar productRating, rbProductRating;
    private View rlInviteFriend, viewKeyFeatureTemp, ratingDivider;
    private ScrollView nestedScrollView;
    private CircularPagerAdapter pagerAdapter;
    private RelativeLayout rlSelectMoreExtendedWarranty, viewRlProductImageBlock;
    private LinearLayout llFeatureRecommendation, llComboBlock, llPersonalisedBlock;
    private View viewRlPopupSP;

    private LinearLayout adViewLayout;

    private int j;
    /**
     * Set true after the add-to-cart button or an onActivityResult replay starts a purchase, and
     * set false when a variant value is tapped. While it is true, choosing a value in the variant
     * sheet starts the purchase again with the new choice.
     */
    private boolean showNextVariant;
    private LinearLayout viewGetFriendLikesLayout, llResale, viewRlReviewAndRating;
    private View viewRlWriteAReview, viewLLLikedNow, viewRlVarientBlock, viewLLButton, viewRlFeatureIcon, llResaleview,
            viewRlReviewBlock, viewRlEasyReturnsInfoDefault, viewRlEasyReturnsInfoNormal, viewRlPriceBlock, viewRlInviteNow,
            viewllCbnxAds,viewRlExclusive,viewRlSellerInfoBlock,viewRlOfferBlock,viewRlBulkDiscountBlock,viewRlInviteFriends,
            viewRlCustomerAlsoViewing, viewRlShippingFee, viewFirstRow;
    private View tvTC, tvCopyFeatures;
    /**
     * One-based pager position whose indicator dot is drawn as selected. setImageIndicatorOnScroll
     * redraws the dot at index lastSelectedPos - 1 as unselected before it highlights the new one.
     * The value starts at 1 because the pager opens on position 1, the first real image.
     */
    private int lastSelectedPos = 1;
    /**
     * isPinCode turns true whenever loadDefaultPincodeBlock runs. isPinCode2 records whether the
     * last delivery check returned a deliverable code, 3 or 4, and is false for codes 0 to 2.
     */
    private boolean isPinCode = false, isPinCode2 = false;
    /**
     * The product record from the products-info response. It is null until that response arrives,
     * and most methods below dereference it without a check, so they must not run earlier.
     * setVideos and getColorVariant replace its imageUrls array, and the quantity controls write
     * its selectedQty.
     */
    private ProductInfoBean productInfoBean;
    /**
     * Maps each option id to the chosen variant id in insertion order, with an empty string
     * meaning not chosen yet. setUpVariantBlock adds entries in the same order as it adds rows to
     * llVariantBlockRow, and actionAddToCart relies on that order to pair the n-th entry with the
     * n-th row. The key Quantity is added for bulk-discount products and removed again by the
     * quantity controls.
     */
    private LinkedHashMap<String, String> selecetedVariant = new LinkedHashMap<>();
    private String productId, productName, sourcePageName, vipClubToolTipMsg;
    private SizeChartBean sizeChartBean;
    /**
     * isBuyNow makes actionAddToCart pick the buy-now branch of CartUtils.addToCart; actionBuyNow
     * sets it and the plain add-to-cart paths clear it. isProductNotFound is set each time the
     * discontinued view is shown.
     */
    private boolean isBuyNow, isBuyNowTimeExpire, isEcodEnable = false,isProductNotFound = false;
    /**
     * Set from the merchant response; loadDefaultPincodeBlock then replaces the returns popup text
     * with the international wording.
     */
    private boolean isInternationMerchant = false;
    /**
     * Makes the sponsored-product impression trackers fire only once per fragment, on the first
     * scroll that shows the sponsored list.
     */
    private boolean isSponsordProductTracked = false;
    /**
     * True when available stock is below the minimum order quantity, as decided by
     * setProductOutOfStock. It chooses between the out-of-stock and discontinued views and feeds
     * the stock fields sent to analytics and to the feature screen.
     */
    private boolean isProductOutOfStock = false;
    /**
     * Meta and leaf category ids copied from the product by saveProductInfoInDb; they are empty
     * strings until then, and showPromoStripBlock compares metaCat against a preference list.
     */
    private String metaCat = "";
    private String leafCat = "";
    private View shareKeyFeatures;
    private List<ProductInfoBean.ExtendedWarranty> extendedWarrantyList;
    /**
     * After setUpVariantBlock this refers to the same list object as
     * productInfoBean.productOptions, so the Quantity option appended in handleQtyForBulkDiscount
     * lands in the product record too.
     */
    private List<ProductOptions> productOptions = new ArrayList<>();
    private Activity activity;
    private ImageLoader imageLoader;
    private ProgressBar pbPdp, pbWishlist, pbCheckDelivery;
    /**
     * Price returned by Utils.setPrice for the three price views. It is the base of the margin
     * fields, where the customer price equals finalPrice plus the margin and a margin above ten
     * times finalPrice is refused.
     */
    private int finalPrice;
    private EMIBean emiBean;
    /**
     * Products in the combo chosen by the user, copied from ComboViewAdapter when the combo button
     * is tapped. actionAddToCart sends the main product separately and adds the entries from index
     * 1 on, because getParentProduct puts the main product at index 0.
     */
    private List<PersonalizeProductBean> comboTotalList;
    private List<RatingAndReviewBean.AllReviews> reviewList;
    private RatingAndReviewBean ratingAndReviewBean;
    private RatingCircle ratingCircle;
    private ComboViewAdapter comboViewAdapter;
    private FriendsLikesInviteCartInfo friendsLikesInviteCartInfo;
    /**
     * Progress dialog shown while a cart or invite request runs; the cart callbacks and the invite
     * callbacks dismiss it.
     */
    private CustomProgressDialog mProgress;
    private AppliedCBbean cBbean;
    private String productPrice;
    private ImageButton ibClose;
    private RecyclerView rvExtendedWarraty;
    private ExtendedWarrantyAdapter extendedWarrantyAdapter;
    private AlertDialog exwardialog;
    private RecyclerView rcReviewsList;
    private RatingAndReviewAdapter ratingAndReviewAdapter;
    private CardView cvReferAndEarn;
    private ImageView ivLikeFloat, ivShareFloat;
    private Button btnLikeNow, btnInviteNow;
    private LinearLayout llUpsellingBlock;
    private BottomSheet bottomVariantSheet;
    /**
     * Reseller margin added to finalPrice for the customer price field. It starts at 15,
     * setProductDetails replaces it with resellerMarginAmount, and the margin and customer-price
     * fields rewrite it; it is also passed to CartUtils.addToCart. Example: finalPrice 500 and
     * margin 15 give a customer price of 515.
     */
    private int suggestedMargin = 15;
    private TextView tvSuggestedMargin;
    View viewRlEasyReturnInfoPopUp;
    private RecyclerView rvCbnxAds, rvPromoStrip;
    private View viewLLChekDelivery, viewLLProductInfo, viewLLInsideScrollView, viewLLPromoStripBlock;


    public static String PAGE_NAME = "pdp";
    /**
     * Third price minus the applied reward amount, computed when the reward response arrives. A
     * negative result leaves the displayed price unchanged when the checkbox is checked.
     */
    private int finalDiscount = 0;
    private TableLayout tlProductCondition;
    private TableLayout tlBulkDiscount;
    private ImageView ivOfferArrow;
    private static int COUNTER_VERIFY_OTP_SCREEN;
    private View viewLLDefaultPincodeBlock, viewLLNormalPincodeBlock;
    private final String QUANTITY = "Quantity";
    private boolean mFlag = true;
    private boolean isWarrentyAdd = false;
    boolean showCriteoAds = true;
    /**
     * Holds the cached product image Uri for shareProduct; the image callback recreates the list
     * each time it runs.
     */
    private ArrayList<Uri> imageUriArray = new ArrayList<>();
    /**
     * Plain text shared or copied with the product: the key-feature string, or the full HTML
     * description with its tags stripped. It is reset to empty at the start of each key-feature
     * response.
     */
    private String stringDescToShare = "";
    /**
     * Re-entry guard for actionAddToCart. It is set true when an add starts and cleared by the
     * cart response or error, by the offline branch, and by picking from or dismissing the variant
     * sheet; while it is true, taps on purchase buttons do nothing.
     */
    private boolean isAddedingToCart = false;

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment; all
     * input arrives through the argument bundle.
     */
    public ProductDetailsFragment() {

    }

    /**
     * Hides the search, cart and notification bell items on this page. findItem is not
     * null-checked, so the hosting menu must contain all three ids.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_search_bar).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_bell_notification).setVisible(false);
    }

    /**
     * Reads product_id, product_name and pdp_source_page_name from the arguments. The activity
     * field used for the show_criteo_ads preference is already set, because onAttach runs before
     * onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without a bundle productId stays null here, and setUpBeforeNetworkCall later shows the
        // no-product toast and pops the page.
        if (Utils.objectValidator(args)) {
            productId = args.getString("product_id");
            productName = args.getString("product_name");
            sourcePageName = args.getString("pdp_source_page_name");
        }
        showCriteoAds = SharedPrefUtils.getBoolean(activity, "show_criteo_ads", false);
        isEcodEnable = false;
    }

    /**
     * Returns null if inflation throws; the framework then skips onViewCreated, so no views are
     * bound and no product is loaded.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            return inflater.inflate(R.layout.fragment_pdp, container, false);
        } catch (Exception e) {
            Logger.log(e);
        }
        return null;
    }

    /**
     * Keeps the host activity in a field; later steps read preferences, inflate layouts, start
     * requests and show toasts through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Order matters here: the image loader and setViews bind the fields that pbPdp and
     * setUpBeforeNetworkCall then use. The progress bar stays visible until the product response
     * hides it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
        setViews(view);
        pbPdp.setVisibility(View.VISIBLE);
        setUpBeforeNetworkCall(view);
    }

    /**
     * Cart callback. It dismisses the progress dialog and clears the re-entry guard before
     * tracking, so a tracking failure cannot leave add to cart blocked.
     */
    @Override
    public void onGetCartResponse(CartBean cartBean, int cartQty, boolean isProductAdded, boolean mFlag) {
        CustomProgressDialog.dismiss(mProgress);
        isAddedingToCart = false;
        try {
            CartUtils.trackAddToCartAction(cartBean, getActivity(), "", "Product View", productInfoBean.productId, "Add To Cart");
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * On a cart failure only the guard and the dialog are reset, so the user can tap again.
     */
    @Override
    public void onGetCartError(int code) {
        isAddedingToCart = false;
        CustomProgressDialog.dismiss(mProgress);
    }

    /**
     * b reports whether the add succeeded: true shows the selected heart and false restores the
     * unselected one. In both cases the heart returns and the spinner shown by the wishlist tap is
     * hidden.
     */
    @Override
    public void onAddToWishlistResponse(boolean b, int n) {
        if (b) {
            ivWishlist.setImageResource(R.drawable.ic_wishlist_selected);
        } else {
            ivWishlist.setImageResource(R.drawable.ic_wishlist_unselected);
        }
        ivWishlist.setVisibility(View.VISIBLE);
        pbWishlist.setVisibility(View.GONE);
    }

    /**
     * Mirror of the add callback: a successful removal shows the unselected heart and a failed one
     * keeps it selected, then the spinner gives way to the heart.
     */
    @Override
    public void onRemoveToWishlistResponse(boolean b, int n) {
        if (b) {
            ivWishlist.setImageResource(R.drawable.ic_wishlist_unselected);
        } else {
            ivWishlist.setImageResource(R.drawable.ic_wishlist_selected);
        }
        ivWishlist.setVisibility(View.VISIBLE);
        pbWishlist.setVisibility(View.GONE);
    }

    /**
     * On a wishlist error the icon keeps its previous image and only the spinner is swapped back
     * for it.
     */
    @Override
    public void onWishlistError(int n) {
        ivWishlist.setVisibility(View.VISIBLE);
        pbWishlist.setVisibility(View.GONE);
    }


    /**
     * Binds every view field from the fragment layout and installs the listeners that need no
     * product data. It runs once per view, before the product response, so the listeners set here
     * read state such as finalPrice and productId only when they fire.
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
        ibClose.setOnClickListener(this);

        // Product layout defined here
        viewPagerImageScroll = (ViewPager) mRootView.findViewById(R.id.viewpager_productimage);
        ivProductNotFound = (ImageView) mRootView.findViewById(R.id.iv_productnotfound);
        tvOverlayOutOfStock = (TextView) mRootView.findViewById(R.id.overlay_out_of_stock);
        viewRlFeatureIcon = mRootView.findViewById(R.id.rl_feature_icon);
        ivWishlist = (ImageView) mRootView.findViewById(R.id.img_wishlist);
        ivWishlist.setOnClickListener(this);
        pbWishlist=(ProgressBar)mRootView.findViewById(R.id.pb_wishlist);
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
        // Opens the reward-program terms page in WebViewActivity; the to_open_url extra marks the
        // value extra as a URL to load.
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
     // When the business messaging app com.whatsapp.w4b is not installed, its button is hidden and
     // the remaining share label becomes SHARE NOW with its own icon and a 15 sp font.
     if (!Utils.appInstalledOrNot(getActivity(), "com.whatsapp.w4b")) {
            (mRootView.findViewById(R.id.btn_whatsAppBuss)).setVisibility(View.GONE);
            ((TextView) mRootView.findViewById(R.id.tv_whatsapp)).setText("SHARE NOW");
            ((TextView) mRootView.findViewById(R.id.tv_whatsapp)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp_share, 0, 0, 0);
            ((TextView) mRootView.findViewById(R.id.tv_whatsapp)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
     // When only the business app is installed, btn_buynow, which shares through the com.whatsapp
     // app, is hidden and the business button takes the SHARE NOW label instead.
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

        // reviewList is still null at this point; loadRatingAndReview later hands the real list to
        // the adapter through setList.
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

        // Keeps the check-delivery button enabled and teal only while the pincode box holds
        // non-blank text; a blank box disables it and fades it to 34% opacity.
        etCheckDelivery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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

        // Tapping the resale block opens C2BActivity through openResale.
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
        LayoutInflater layoutInflater = (LayoutInflater) llViewPagerIndicator.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The friend-likes panel goes into the upper container when a liker_user_id is saved and
        // into the lower one otherwise. The views looked up next live inside that inflated panel,
        // so the inflation has to come first.
        final String likerUserId = SharedPrefUtils.getString(activity, "liker_user_id", "");
        if (likerUserId.isEmpty()) {
            viewGetFriendLikesLayout = (LinearLayout) mRootView.findViewById(R.id.view_get_friends_likes_layout);
        } else {
            viewGetFriendLikesLayout = (LinearLayout) mRootView.findViewById(R.id.view_get_friends_likes_layout_top);

        }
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
        mRootView.findViewById(R.id.btn_show_offer).setOnClickListener(this);
        btnInviteNow.setOnClickListener(this);
        btnLikeNow.setOnClickListener(this);
        tvLikedCountMessage.setOnClickListener(this);
        ivShareFloat=(ImageView)mRootView.findViewById(R.id.iv_share_other);
        shareKeyFeatures=mRootView.findViewById(R.id.tv_items);
        tvCopyFeatures=mRootView.findViewById(R.id.tv_copy_features);

        etMargin = (CustomEditText) mRootView.findViewById(R.id.et_set_margin);
        etFinalPrice = (CustomEditText) mRootView.findViewById(R.id.et_final_price);

        // Done on the keyboard clears focus, which triggers the focus listener below that
        // validates the margin.
        etMargin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etMargin.clearFocus();
                    Utils.hideSoftKeyboard(activity);
                    return true;
                }
                return false;
            }
        });

        // On focus loss the typed margin is checked against ten times finalPrice. Example with
        // finalPrice 200: 2500 is over 2000, so the field is reset to the previous suggestedMargin
        // with a toast; 50 is accepted and the customer price becomes 250. Gaining focus only
        // sends an analytics action.
        etMargin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b) {
                    try{
                    int msgValue = Utils.parseInt(etMargin.getText().toString());
                    if(msgValue>finalPrice*10)
                    {
                        etMargin.setText(""+suggestedMargin);
                        Toast.makeText(getActivity(),"Margin value cannot be more than 10x of product price.",Toast.LENGTH_LONG).show();
                    }else{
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
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etFinalPrice.clearFocus();
                    Utils.hideSoftKeyboard(activity);
                    return true;
                }
                return false;
            }
        });

        // On focus loss the customer price is turned back into a margin. Example with finalPrice
        // 200: 260 gives margin 60; 2300 gives 2100, above 2000, so the price reverts to
        // finalPrice plus the old margin; 150 is not above 200, so the field reverts with a toast.
        // Gaining focus only sends an analytics action.
        etFinalPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b) {
                    try {
                        int customerPrice = Utils.parseInt(etFinalPrice.getText().toString());
                        if(customerPrice>finalPrice)
                        {
                            int calculateMargin =  customerPrice-finalPrice;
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
                            suggestedMargin = Utils.parseInt(etMargin.getText().toString());
                            int calculateFinalPrice = suggestedMargin+finalPrice;
                            etFinalPrice.setText(""+calculateFinalPrice);
                            Toast.makeText(getActivity(),"Customer Price must be greater than My Price",Toast.LENGTH_LONG).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Map<String, Object> omnitureProductMap=new HashMap<>();
                    omnitureProductMap.put("appattribution","PDP|CustomerPrice");
                    omnitureProductMap.put("ShareProductID",productId);
                    OmnitureTrackingHelper.trackAction(getActivity(),"customer price tapped",omnitureProductMap);
                }
            }
        });
    }


    /**
     * Closes any HomeActivity dialog, re-reads the arguments, reports a sponsored-product
     * impression when a product_target_url is present, and starts loading. Without a product id it
     * shows a toast and pops itself, which casts the activity to HomeActivity.
     */
    private void setUpBeforeNetworkCall(View view) {
        try {
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).closeDialog();
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        Bundle args = getArguments();
        if (args != null) {
            productId = args.getString("product_id");
            try {
                // An absent or empty product_target_url skips the sponsor tracking call; a
                // tracking failure is logged and loading continues.
                if (!args.getString("product_target_url", "").equalsIgnoreCase("")) {
                    NetworkHelper.getInstance(activity).trackSponsorProduct(args.getString("product_target_url", ""), activity, true);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
            productName = args.getString("product_name", "");
            tvProductName.setText(productName);
        }
        if (Utils.objectValidator(productId)) {
            loadProductInfo(view);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_product_found), Toast.LENGTH_SHORT).show();
            ((HomeActivity) activity).popFragment();
        }
    }


    /**
     * Fetches the product record and, if the fragment is still attached, stores it and fills the
     * page. With no connection it returns after a toast and the progress bar stays visible. A
     * record whose productId is null is still rendered after an info log, and the blocks keyed on
     * productId stay hidden.
     */
    private void loadProductInfo(final View v) {
        if (!Utils.checkInternetConnection(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        ProductDetailUtils.getInstance(activity).getProductInfo(productId, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                // The response can arrive after the user has left the page; isAdded keeps it from
                // touching views that are gone.
                if (isAdded()) {
                    productInfoBean = (ProductInfoBean) response;
                    if (pbPdp != null && pbPdp.isShown())
                        pbPdp.setVisibility(View.GONE);

                    // An invalid record only logs the miss and shows a retry toast; the progress
                    // bar has already been hidden above.
                    if (Utils.objectValidator(productInfoBean)) {
                        try {
                            if (productInfoBean.productId == null) {
                                String url = Constants.PRODUCTS_INFO + "&product_id=" + productId;
                                Utils.setLogger(getActivity(), "product_detail", "products_info",
                                        200, "Product No More Available", url, "", "", "INFO",
                                        "Invalid product id", productId);
                            }
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                        setProductInfoValues(v);
                        trackProductDetailFragmentState();
                        // MFC products are remembered in the shared Constants.mfcProducts
                        // collection, which other screens can read.
                        if (Utils.objectValidator(productInfoBean.productId) && productInfoBean.isMFCProduct) {
                            Constants.mfcProducts.add(productInfoBean.productId);
                        }
                    } else {
                        String url = Constants.PRODUCTS_INFO + "&product_id=" + productId;
                        Utils.setLogger(getActivity(), "product_detail", "products_info",
                                200, "Product Not Found", url, "", "", "INFO",
                                "Product data not found", productId);
                        Toast.makeText(activity, "Product information not found, try again.", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure only shows a server-error toast and logs the id to
                // Crashlytics; the progress bar is not hidden here.
                Toast.makeText(activity, activity.getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();
                Crashlytics.log("Error in Loading Product Id" + productId);
            }
        });
    }


    /**
     * Fills the page in a fixed order: the image pager first, then the wishlist heart from the
     * cached Constants.wishlistIdList, the scroll view and feature icons, then the detail blocks,
     * and last the video request, which may rebuild the pager with an extra item.
     */
    private void setProductInfoValues(View view) {
        circularViewPagerData();
        try {
            if (Utils.objectValidator(productInfoBean.productId) && Constants.wishlistIdList.contains(productInfoBean.productId)) {
                ivWishlist.setImageResource(R.drawable.ic_wishlist_selected);
            } else {
                ivWishlist.setImageResource(R.drawable.ic_wishlist_unselected);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        nestedScrollView.setVisibility(View.VISIBLE);
        if (Utils.objectValidator(productInfoBean.productId)) {
            viewRlFeatureIcon.setVisibility(View.VISIBLE);
        } else {
            viewRlFeatureIcon.setVisibility(View.GONE);
        }
        setProductDetails(view);
        setVideos();
    }


    /**
     * Populates the price, variant, condition, warranty, delivery, seller, rating and returns
     * blocks from productInfoBean and starts their follow-up requests. Pincode, seller and EMI
     * requests go out only when availableQty is above 0. Near the end it chooses between the
     * normal buttons, the out-of-stock view and the discontinued view.
     */
    private void setProductDetails(final View view) {
        suggestedMargin = productInfoBean.resellerMarginAmount;
        viewLLProductInfo.setVisibility(View.VISIBLE);
        tvProductName.setText(productInfoBean.productName);
        // Tapping the title toggles between the two-line ellipsized form and the full text.
        tvProductName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvProductName.getEllipsize() == TextUtils.TruncateAt.END) {
                    tvProductName.setMaxLines(999999);
                    tvProductName.setEllipsize(null);
                } else {
                    tvProductName.setMaxLines(2);
                    tvProductName.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        });

        // Utils.setPrice writes the list, selling and third price views and returns the final
        // price used for the margin fields and the EMI request.
        finalPrice = Utils.setPrice(activity, productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice, tvFirstPrice, tvSecondPrice, tvThirdPrice);

        etMargin.setText(suggestedMargin + "");
        int finalprice = suggestedMargin + finalPrice;
        etFinalPrice.setText(finalprice + "");
        if (Utils.objectValidator(productInfoBean.productId)) {
            viewRlPriceBlock.setVisibility(View.VISIBLE);
        } else {
            viewRlPriceBlock.setVisibility(View.GONE);
        }

        // Utils.discount returns an array whose index 1 is read as the discount percent. The label
        // is written only when the truncated whole percent is above 0, so 0.7 becomes 0 and is
        // skipped.
        float[] offer_percentage = Utils.discount(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice);
        if (Utils.objectValidator(offer_percentage)) {
            int discount = (int) offer_percentage[1];
            if (discount > 0) {
                tvOfferPercentage.setText(String.valueOf(discount).concat("% OFF"));
            }
        }
        // The quantity starts at the minimum order quantity; the bulk-discount controls and the
        // variant sheet change it later.
        productInfoBean.selectedQty = productInfoBean.minQty;
        setUpVariantBlock();
        setUpProductConditionblock();
        showReferAndEarnBlock();
        isCounterFeedProduct();
        if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.extendedWarrantyList)) {
            setUpExtendedWarrantyBlock();
        }

        if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.productId)) {
            loadKeyFeatureData();
        }
        // Pincode and delivery blocks are only set up for products with stock; out-of-stock
        // products keep the layout defaults.
        if (productInfoBean.availableQty > 0) {
            loadPinCodeBlock();
        }

        if (productInfoBean.availableQty > 0) {
            getSellerData(view);
            loadEmiInfoBlock(String.valueOf(finalPrice));
        }
        loadRatingAndReview(view);

        // setProductOutOfStock must run before the branch below, because handleOutOfStock reads
        // the flag it sets.
        setProductOutOfStock();
        if (productInfoBean.enableBuyNow) {
            viewLLButton.setVisibility(View.VISIBLE);
        } else {
            viewLLButton.setVisibility(View.GONE);
            // With buy now disabled, a product short of stock that is not flagged to show the
            // discontinued label gets the out-of-stock view; every other case gets the
            // discontinued view.
            if (isProductOutOfStock && !productInfoBean.showDiscontinuedLabel) {
                handleOutOfStock();
            } else {
                isProductNotFound = true;
                handleProductNotFound();
            }
        }

        saveProductInfoInDb();
        loadAd(view);

        // The normal returns row shows either the no-returns or the easy-returns text; its info
        // icon is visible in both cases.
        if (!productInfoBean.isReturnable) {
            tvEasyReturnsInfoNormal.setText(activity.getString(R.string.no_returns));
            ivEasyReturnInfoNormal.setVisibility(View.VISIBLE);
        } else {
            tvEasyReturnsInfoNormal.setText(activity.getString(R.string.easy_returns));
            ivEasyReturnInfoNormal.setVisibility(View.VISIBLE);
        }


        tvEasyReturnsInfoNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReturnInfoPopUp();
            }
        });

        tvEasyReturnsInfoDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReturnInfoPopUp();
            }
        });

        // The free-replacement card appears only when the flag equals 1 and the HTML text is
        // present.
        if(productInfoBean.isReplacementPolicyProduct == 1 && Utils.objectValidator(productInfoBean.replacementPolicyProductText)) {
            view.findViewById(R.id.cv_free_replacement).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.tv_free_replacement)).setText(Html.fromHtml(productInfoBean.replacementPolicyProductText));
        }


        // Statuses 1, 3 and x switch the page to the discontinued view even when buy now is
        // enabled.
        if (isCounterFeedProduct()) {
            isProductNotFound = true;
            handleProductNotFound();
        }
    }


    /**
     * True when status equals 1, 3 or x, ignoring case; a null status yields false because each
     * comparison is called on the literal.
     */
    private boolean isCounterFeedProduct(){
        return "1".equalsIgnoreCase(productInfoBean.status) || "3".equalsIgnoreCase(productInfoBean.status) || "x".equalsIgnoreCase(productInfoBean.status);
    }


    /**
     * Shows the refer-and-earn card when referrals are enabled. Example: an invite_referral_cb_new
     * value of 100 gives Earn upto ₹100 followed by the referral text; a missing value shows 0.
     */
    private void showReferAndEarnBlock() {
        if (SharedPrefUtils.getBoolean(activity, "is_referral_enable", false)) {
            cvReferAndEarn.setVisibility(View.VISIBLE);
            String text = "Earn upto " + activity.getResources().getString(R.string.rupee_symbol) + SharedPrefUtils.getInt(activity, "invite_referral_cb_new", 0) + " " + CommonUtils.getReferralText(activity);
            tvCbReferAndEarn.setText(text);
        } else {
            cvReferAndEarn.setVisibility(View.GONE);
        }

    }


    /**
     * Shows the reward-balance strip that lets a logged-in user take the applied amount off the
     * third price. It first reports PriceCut 0, hides the strip for products with more than one
     * badge, and otherwise requests the applied amount for the price shown. The checkbox listener
     * then subtracts or adds that amount back and recomputes the discount label.
     */
    private void setCluesBucksStrip() {
        Hashtable<String, Object> params = new Hashtable();
        params.put("myapp.PriceCut", "0");
        OmnitureTrackingHelper.trackAction(activity, "Price Cut", params, true);

        if (Utils.objectValidator(productInfoBean.badgesInfoList) && productInfoBean.badgesInfoList.size() > 1) {
            llCluesBucks.setVisibility(View.GONE);
            return;
        }
        if (SharedPrefUtils.getBoolean(activity, "login_status_new", false)) {
            productPrice = tvThirdPrice.getText().toString().trim();
            // The price text must start with the rupee symbol and hold more than that one
            // character; the symbol is then cut off, so ₹999 becomes 999 for the request.
            if (Utils.objectValidator(tvThirdPrice.getText().toString().trim()) && productPrice.length() > 1 && productPrice.startsWith(activity.getResources().getString(R.string.rupee_symbol))) {
                productPrice = productPrice.substring(1);
                final int productthirdPrice = Utils.parseInt(productPrice);
                ProductDetailUtils.getInstance(activity).getAppliedCB(productPrice, new AppliedCBInf() {
                    @Override
                    public void getAppliedCBData(@NotNull VolleyResponse volleyResponse) {
                        cBbean = (AppliedCBbean) volleyResponse;
                        int app = Utils.parseInt(cBbean.appliedUserCB);
                        if (Utils.objectValidator(cBbean.appliedUserCB) && app > 0) {
                            llCluesBucks.setVisibility(View.VISIBLE);
                            Hashtable<String, Object> params = new Hashtable();
                            params.put("myapp.PriceCut", "1");
                            OmnitureTrackingHelper.trackAction(activity, "Price Cut", params, true);

                            // Prefers the price currently shown and falls back to the parsed
                            // request price. Example: shown 999 and applied 100 give finalDiscount
                            // 899.
                            String stripPrice = getProductPrice(tvThirdPrice);
                            if (Utils.objectValidator(stripPrice)) {
                                finalDiscount = Integer.parseInt(stripPrice) - app;
                            } else {
                                finalDiscount = productthirdPrice - app;
                            }
                            if (cbCheckBoxCluesBucks.isChecked() && finalDiscount >= 0) {
                                tvThirdPrice.setText(activity.getString(R.string.rupee_symbol) + finalDiscount);
                                tvOfferPercentage.setVisibility(View.VISIBLE);
                                // A price of exactly 0 after the reward is labelled 100% OFF
                                // directly instead of going through Utils.discount.
                                if (finalDiscount == 0) {
                                    tvOfferPercentage.setText(String.valueOf(100).concat("% OFF"));
                                } else {
                                    float[] offer_percentage = Utils.discount(productInfoBean.listPrice, productInfoBean.price, finalDiscount);
                                    if (Utils.objectValidator(offer_percentage)) {
                                        int discount = (int) offer_percentage[1];
                                        if (discount > 0) {
                                            tvOfferPercentage.setText(String.valueOf(discount).concat("% OFF"));
                                        } else {
                                            tvOfferPercentage.setVisibility(View.GONE);
                                        }
                                    }

                                }

                            }
                            if (cbCheckBoxCluesBucks.isChecked()) {
                                tvApplicableCB.setText("Used " + Html.fromHtml("<font face='sans-serif-medium'>" + cBbean.appliedUserCB + "</font>"));
                            } else {
                                tvApplicableCB.setText("Use " + Html.fromHtml("<font face='sans-serif-medium'>" + cBbean.appliedUserCB + "</font>"));
                            }
                        } else {
                            llCluesBucks.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {
                        llCluesBucks.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            llCluesBucks.setVisibility(View.GONE);
        }
        // Example with ₹999 shown and 100 applied: checking shows ₹899; unchecking then adds 100
        // back to 899 and shows ₹999. Each change reports PriceCut 1 or 2. The listener reads
        // cBbean, so it relies on the applied-amount response having arrived first.
        cbCheckBoxCluesBucks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                tvOfferPercentage.setVisibility(View.VISIBLE);
                String finalprice = getProductPrice(tvThirdPrice);
                if (b && finalDiscount >= 0) {
                    tvApplicableCB.setText("Used " + Html.fromHtml("<font face='sans-serif-medium'>" + cBbean.appliedUserCB + "</font>"));
                    int finalDiscountPrice = finalDiscount;
                    if (Utils.objectValidator(finalprice) && Utils.objectValidator(cBbean.appliedUserCB)) {
                        finalDiscountPrice = Integer.parseInt(finalprice) - Integer.parseInt(cBbean.appliedUserCB);
                    }
                    tvThirdPrice.setText(getString(R.string.rupee_symbol) + finalDiscountPrice);

                    Toast.makeText(activity, getString(R.string.applied_text_cb), Toast.LENGTH_LONG).show();
                    if (finalDiscountPrice == 0) {
                        tvOfferPercentage.setText(String.valueOf(100).concat("% OFF"));
                    } else {

                        float[] offer_percentage = Utils.discount(productInfoBean.listPrice, productInfoBean.price, finalDiscountPrice);
                        if (Utils.objectValidator(offer_percentage)) {
                            int discount = (int) offer_percentage[1];
                            if (discount > 0) {
                                tvOfferPercentage.setText(String.valueOf(discount).concat("% OFF"));
                            } else {
                                tvOfferPercentage.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    tvApplicableCB.setText("Use " + Html.fromHtml("<font face='sans-serif-medium'>" + cBbean.appliedUserCB + "</font>"));
                    if (Utils.objectValidator(finalprice) && Utils.objectValidator(cBbean.appliedUserCB)) {
                        productPrice = String.valueOf(Integer.parseInt(finalprice) + Integer.parseInt(cBbean.appliedUserCB));
                    }

                    tvThirdPrice.setText(getString(R.string.rupee_symbol) + productPrice);
                    float[] offer_percentage = Utils.discount(productInfoBean.listPrice, productInfoBean.price, Utils.parseInt(productPrice));
                    if (Utils.objectValidator(offer_percentage)) {
                        int discount = (int) offer_percentage[1];
                        if (discount > 0) {
                            tvOfferPercentage.setText(String.valueOf(discount).concat("% OFF"));
                        } else {
                            tvOfferPercentage.setVisibility(View.GONE);
                        }
                    }
                }
                Hashtable<String, Object> params = new Hashtable();
                params.put("myapp.PriceCut", b ? 1 : 2);
                OmnitureTrackingHelper.trackAction(activity, "Price Cut", params, true);
            }
        });

    }


    /**
     * Saves the product to the recently viewed store and reloads
     * Constants.recentlly_viewed_Products from it. Stock is written as 0 when availableQty is
     * below minQty, e.g. 2 available with minimum 5, and the option flag is 1 when the product has
     * options. Failures, such as an empty image array, are only logged.
     */
    private void saveProductInfoInDb() {
        try {
            metaCat = "";
            leafCat = "";
            if (Utils.objectValidator(productInfoBean.metaCategory))
                metaCat = productInfoBean.metaCategory;
            if (Utils.objectValidator(productInfoBean.leafCategoryId))
                leafCat = productInfoBean.leafCategoryId;
            String is_in_stock = "1";
            if (productInfoBean.availableQty < productInfoBean.minQty)
                is_in_stock = "0";
            Constants.executionQuery.insertReport(productInfoBean.productName, productInfoBean.productId, productInfoBean.listPrice + "",
                    productInfoBean.price + "", productInfoBean.thirdPrice + "",
                    productInfoBean.imageUrls[0], productInfoBean.averageRating, (Utils.objectValidator(productInfoBean.productOptions)) ? "1" : "0", metaCat, leafCat, sourcePageName,
                    Utils.objectValidator(String.valueOf(productInfoBean.productBadge)) ? String.valueOf(productInfoBean.productBadge) : "0", is_in_stock);
            Logger.d("UpsellingFire", "calledfire");
            Constants.recentlly_viewed_Products = Constants.executionQuery.selectReport();
            Logger.d("Leaf:PID", leafCat + " : " + productId);

        } catch (Exception e) {
            Logger.log(e);
        }

    }


    /**
     * Out of stock means availableQty below minQty, so 4 left with a minimum of 5 counts as out of
     * stock; that case also removes the padding of the scroll content.
     */
    private void setProductOutOfStock() {
        if (productInfoBean.availableQty < productInfoBean.minQty) {
            isProductOutOfStock = true;
            viewLLInsideScrollView.setPadding(0, 0, 0, 0);
        } else
            isProductOutOfStock = false;
    }


    /**
     * After 1.5 seconds shows the currently-viewing strip, but only for an in-stock product with
     * an id and only when the currently_viewing_text preference is set.
     */
    private void setCustomerAlsoViewing() {
        try {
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
     * Moves the selected dot to match pager position posititon. Positions 1 to n are the n real
     * images, while 0 and n + 1 are the wrap-around pages. Example with n = 3: position 2 selects
     * dot 1, position 4 selects dot 0, and position 0 selects dot 2. Index errors are ignored.
     */
    private void setImageIndicatorOnScroll(int posititon) {
        try {
            LayoutInflater inflater = (LayoutInflater) llViewPagerIndicator.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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


    /**
     * Builds one dot per image when fewer dots exist than images. Entries not starting with http,
     * such as the video id that setVideos inserts, get the video marker; the dot at current pager
     * position minus one is selected, which is dot 0 right after setCurrentItem(1).
     */
    private void setInitialImageIndicator() {
        try {
            if (llViewPagerIndicator.getChildCount() == 0 || llViewPagerIndicator.getChildCount() < productInfoBean.imageUrls.length) {
                llViewPagerIndicator.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                int currentSelectedPosition = viewPagerImageScroll.getCurrentItem();
                for (int i = 0; (i < productInfoBean.imageUrls.length); i++) {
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


    /**
     * Creates the wrap-around pager adapter and opens on position 1, the first real image. Dots
     * and the page listener are added only for more than one image: scrolling re-applies the
     * out-of-stock look, selection moves the dot, and settling jumps from the wrap pages to the
     * real ones.
     */
    private void circularViewPagerData() {
        if (Utils.objectValidator(productInfoBean.imageUrls) && Utils.objectValidator(productInfoBean.productId)) {
            viewRlProductImageBlock.setVisibility(View.VISIBLE);
            pagerAdapter = new CircularPagerAdapter(activity, productInfoBean.imageUrls, productInfoBean.isWholesaleProduct, productInfoBean.productId, productInfoBean.exclusiveInfo);
            viewPagerImageScroll.setAdapter(pagerAdapter);
            viewPagerImageScroll.setCurrentItem(1, false);
            if (productInfoBean.imageUrls.length <= 1)
                llViewPagerIndicator.setVisibility(View.GONE);
            else {
                llViewPagerIndicator.setVisibility(View.VISIBLE);
                setInitialImageIndicator();
                viewPagerImageScroll.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {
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


    /**
     * State 0 is ViewPager's idle state. Once settled on the last page the pager jumps without
     * animation to 1, and on page 0 it jumps to count - 2. Example with three images and count 5:
     * resting on 4 jumps to 1, resting on 0 jumps to 3.
     */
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


    /**
     * Runs on every scroll callback. For products without buy now it greys the current image and
     * re-applies the out-of-stock or discontinued view; otherwise it clears the stock labels and
     * shows the buttons.
     */
    private void outOfStockImageBlock() {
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


    /**
     * A saturation of 0 in the colour matrix turns the image grey; a null view is ignored.
     */
    void setBlackAndWhite(ImageView holder) {
        if (holder == null)
            return;
        try {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
                    matrix);
            holder.setColorFilter(filter);
        } catch (Exception e) {
            Logger.log(e);
        }

    }


    /**
     * With the flag set, the image is greyed after a 500 ms delay while the stock labels and
     * overlay appear at once and the variant block hides; without it the labels hide and the
     * variant block returns.
     */
    private void handleOutOfStock() {
        if (isProductOutOfStock) {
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


    /**
     * Turns the page into the discontinued view: the image is greyed after 500 ms, the overlay and
     * label read Product Discontinued, and the pager, dots, prices, options, delivery, offers,
     * reward strip and reseller fields are hidden.
     */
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


    /**
     * Sends the product-view state to each analytics service. The breadcrumb is normalised twice,
     * e.g. Home///Mobiles becomes Home/Mobiles for the screen name and Home:Mobiles for the
     * category split. Any exception, such as an empty category array, is logged and stops the rest
     * of the tracking.
     */
    public void trackProductDetailFragmentState() {
        try {
            if (productInfoBean == null)
                return;

            String bredCrum = "";
            if (productInfoBean.breadCrumb != null) {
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
                // Loc.Attr is the zone code, default 0000, followed by Manual when a pincode was
                // saved and Auto otherwise, e.g. 0000|Auto.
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
            String bredCrum1 = bredCrum.replace("/", ":");
            String[] mainCategory = Utils.parseBreadCrumbForTracking(bredCrum1.split(":"));
            try {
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
            // Out-of-stock views also carry event44 in the events field and an Out of stock suffix
            // on the product info.
            if (isProductOutOfStock) {
                map.put("&&events", "event44");
                map.put("myapp.p_info", productInfoBean.productStatus + " - Out of stock");
            } else
                map.put("myapp.p_info", productInfoBean.productStatus + " - In stock");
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
     * Joins the user_segment and user_offer preferences with an underscore; with both empty the
     * result is a single underscore.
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


    /**
     * Sends the product to Adobe Target under the app_pdp_mbox name. It reads category indexes 0
     * to 2, so a shorter array throws, which is logged and skips the request. OOS_Status is true
     * when availableQty is 0 or less.
     */
    private void sendMboxToAdobe(String[] mainCategory) {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("entity.id", productInfoBean.productId);
            params.put("entity.categoryId", productInfoBean.metaCategory);
            params.put("entity.name", productInfoBean.productName);
            params.put("entity.pageURL", productInfoBean.websiteLink);
            params.put("entity.price", getProductPrice(tvThirdPrice));
            params.put("entity.metacat", mainCategory[0]);
            params.put("entity.subcat", mainCategory[1]);
            params.put("entity.leafcat", mainCategory[2]);
            params.put("entity.mrp", getProductPrice(tvFirstPrice));
            params.put("entity.discount", "N/A");
            params.put("entity.thumbURL", productInfoBean.imageUrls[0]);
            params.put("entity.OOS_Status", (productInfoBean.availableQty > 0) ? false : true);
            params.put("entity.platform", "A-APP");
            Target.loadRequest(Target.createRequest("app_pdp_mbox", null, params), null);
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * Reads a price view's text without the rupee symbol, e.g. ₹ 499 becomes 499; a null view
     * gives an empty string.
     */
    private String getProductPrice(TextView textView) {
        if (Utils.objectValidator(textView)) {
            return textView.getText().toString().replace(activity.getResources().getString(R.string.rupee_symbol), "").trim();
        }
        return "";
    }


    /**
     * Members of the LC segment see a tooltip, using vipClubToolTipMsg when it is set; other users
     * get a web page fragment about the club added on top.
     */
    public void showToolTip() {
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


	/**
	 * Builds the currently-viewing count. A positive popularityScore is used directly; otherwise
	 * the digit values of the product id are summed, e.g. 1203 gives 6, and letters count through
	 * Character.getNumericValue, so a counts 10. The strip appears only for a positive total.
	 */
	private void showCustomerAlsoViewing(String pId, String additionalField) {
		int popularityScore = 0;
		if (productInfoBean.popularityScore > 0) {
			popularityScore = productInfoBean.popularityScore;
		} else {
			for (int i = 0; i < pId.length(); i++) {
				try {
					popularityScore += Character.getNumericValue(pId.charAt(i));
				} catch (Exception e) {
					Logger.log(e);
				}
			}
		}
		if (popularityScore > 0) {
			tvCustomerAlsoViewing.setText(String.valueOf(popularityScore) + " " + additionalField);
			viewRlCustomerAlsoViewing.setVisibility(View.VISIBLE);
			CommonUtils.slideAnimation(viewRlCustomerAlsoViewing, 1, 1500);
		}
	}


	/**
	 * Animates the scroll toward the bottom of the image block. The timer length in ms equals that
	 * bottom in pixels and it ticks every 20 ms, scrolling to bottom minus remaining time; with a
	 * bottom of 600 the offset climbs about 20 pixels per tick from near 0.
	 */
	private void scrollAllBlock() {
		if (viewRlProductImageBlock != null && nestedScrollView != null) {
			try {
				new CountDownTimer(viewRlProductImageBlock.getBottom(), 20) {

					@Override
					public void onTick(long arg0) {
						Logger.d("Test7654321", "Scrolll done");
						nestedScrollView.scrollTo(nestedScrollView.getScrollX(), (int) (viewRlProductImageBlock.getBottom() - arg0));
					}

					@Override
					public void onFinish() {
					}
				}.start();
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}


	/**
	 * Shows the offers block collapsed to one line when there are promotions. The arrow's tag
	 * holds the current arrow drawable id as a string, and each tap flips it and redraws the block
	 * in the other state.
	 */
	private void setUpOfferBlock() {
		if (productInfoBean != null && productInfoBean.promotionList != null && !productInfoBean.promotionList.isEmpty()) {
			viewRlOfferBlock.setVisibility(View.VISIBLE);
			ivOfferArrow.setTag(String.valueOf(R.drawable.ic_down_arrow));
			setOfferBlockData(1);
		} else {
			viewRlOfferBlock.setVisibility(View.GONE);
		}
		viewRlOfferBlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tag holding neither arrow id leaves the block unchanged.
				if(ivOfferArrow.getTag().equals(String.valueOf(R.drawable.ic_down_arrow))) {
					ivOfferArrow.setTag(String.valueOf(R.drawable.ic_up_arrow));
					setOfferBlockData(2);
				} else if (ivOfferArrow.getTag().equals(String.valueOf(R.drawable.ic_up_arrow))) {
					ivOfferArrow.setTag(String.valueOf(R.drawable.ic_down_arrow));
					setOfferBlockData(1);
				}
			}
		});

	}


	/**
	 * State 1 adds only the first promotion, on one line, with its terms link hidden. State 2 adds
	 * all of them with unlimited lines; the terms link is visible for entries with terms text and
	 * INVISIBLE for others, so those rows keep its space.
	 */
	private void setOfferBlockData(int currentState) {
		llFirstRowOffer.removeAllViews();
			if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.promotionList)) {

				for (int count = 0; count < productInfoBean.promotionList.size(); count++) {
					final ProductInfoBean.PromotionBean promotions = productInfoBean.promotionList.get(count);
					final RelativeLayout v = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.product_detail_promotion_box, null);

					TextView offerText = (TextView) v.findViewById(R.id.offer_text);
					TextView offerTc = (TextView) v.findViewById(R.id.offer_tc);

					offerText.setText(promotions.shortDescription);

					if(Utils.objectValidator(promotions.tcText)) {
						offerTc.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								Utils.showTandCDialog(activity, promotions.tcText);
							}
						});
					} else {
						offerTc.setVisibility(View.GONE);
					}

					if(currentState == 1) {
						offerText.setMaxLines(1);
						offerTc.setVisibility(View.GONE);
						llFirstRowOffer.addView(v);
						break;
					} else if (currentState == 2) {
						offerText.setMaxLines(999);
						if(Utils.objectValidator(promotions.tcText)) {
							offerTc.setVisibility(View.VISIBLE);
						} else {
							offerTc.setVisibility(View.INVISIBLE);
						}
						llFirstRowOffer.addView(v);
					}
				}
			}
	}


	/**
	 * Shows the warranty picker only for buy-now products with warranty entries. The more link
	 * counts the other entries, e.g. 3 entries give Select from 2 other Warranty. The caller has
	 * already checked that the list is not null.
	 */
	private void setUpExtendedWarrantyBlock() {
		if (Utils.objectValidator(productInfoBean.extendedWarrantyList)
				&& productInfoBean.extendedWarrantyList.size() > 0
				&& productInfoBean.enableBuyNow) {
			extendedWarrantyAdapter = new ExtendedWarrantyAdapter(activity, this,
					productInfoBean);
			CommonUtils.setRecyclerViewLayoutManager(activity, rvExtendedWarraty, 2);
			rvExtendedWarraty.setAdapter(extendedWarrantyAdapter);
			llExtendedWarranty.setVisibility(View.VISIBLE);
		} else {
			llExtendedWarranty.setVisibility(View.GONE);
		}
		if (productInfoBean.extendedWarrantyList.size() <= 1) {
			rlSelectMoreExtendedWarranty.setVisibility(View.GONE);
		} else {
			rlSelectMoreExtendedWarranty.setVisibility(View.VISIBLE);
			tvNoOfWarranties.setText("Select from " + String.valueOf(productInfoBean.extendedWarrantyList.size() - 1) + " other Warranty");
		}
		tvBuyNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The buy button includes a warranty only when the adapter reports a selected
				// position; -1 means none is selected.
				isWarrentyAdd = true;
				if (extendedWarrantyAdapter.getSelectedPos() == -1) {
					isWarrentyAdd = false;
				}
				Hashtable<String, Object> map = new Hashtable<>();
				map.put("buy_now_type", "Extended buy now");
				OmnitureTrackingHelper.trackAction(activity, "Extended buy now", map, true);
				actionBuyNow(productInfoBean.productId);
			}
		});

		rlSelectMoreExtendedWarranty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expanding the list also hides the link, since every entry is now shown.
				extendedWarrantyAdapter.setExpand(false);
				rlSelectMoreExtendedWarranty.setVisibility(View.GONE);
			}
		});
	}


	/**
	 * Position -1 or one past the end shows the current third price text; otherwise the chosen
	 * warranty's finalPrice, e.g. BUY NOW for ₹1299.
	 */
	public void updateBuyNowPrice(int clickedPosition) {
		if (clickedPosition == -1 || clickedPosition >= productInfoBean.extendedWarrantyList.size()) {
			tvBuyNow.setText("BUY NOW for " + tvThirdPrice.getText());
		} else {
			tvBuyNow.setText("BUY NOW for \u20B9" + productInfoBean.extendedWarrantyList.get(clickedPosition).finalPrice);
		}
	}


	/**
	 * Adds one row per product option with the value Select, the option id as the value view's
	 * tag, and an empty entry in selecetedVariant. Options flagged for a size chart request it and
	 * show the link only on success. Wholesale and bulk-discount products also get the quantity
	 * row.
	 */
	private void setUpVariantBlock() {
		productOptions = productInfoBean.productOptions;
		if (Utils.objectValidator(productOptions)) {
			for (int count = 0, length = productOptions.size(); count < length; count++) {
				// Each flag enables its feature only when it equals 1; any other value turns off
				// the size chart or palette for that option.
				boolean isSizeChartViewVisible = productOptions.get(count).showSizeChart == 1;
				boolean isColorPaletteViewVisible = productOptions.get(count).showColorPallet == 1;

				final View view = activity.getLayoutInflater().inflate(R.layout.layout_product_variant, null);
				final ProductOptions options = productOptions.get(count);

				TextView tvVariantName = (TextView) view.findViewById(R.id.tv_variant_name);
				tvVariantName.setText(options.optionName);
				final TextView viewSizeChart = (TextView) view.findViewById(R.id.tv_size_chart);

				if (Utils.objectValidator(options.variants)) {
					TextView tvVariantValue = (TextView) view.findViewById(R.id.tv_variant_value);

					final ImageView ivColorPallet = (ImageView) view.findViewById(R.id.iv_color_palette);
					tvVariantValue.setText("Select");
					tvVariantValue.setTag(options.optionId);
					selecetedVariant.put(options.optionId, "");

					//show size chart
					if(isSizeChartViewVisible) {
						// Size-chart responses arrive per option but all write the single
						// sizeChartBean field, so the last successful response is the chart every
						// link opens.
						ProductDetailUtils.getInstance(activity).getSizeChart(getActivity(), productId, new NetworkRequestListener<SizeChartBean>(){

							@Override
							public void onResponse(SizeChartBean response, int requestCode) {
								if(Utils.objectValidator(response) && !"failure".equalsIgnoreCase(response.result)) {
									sizeChartBean = response;
									manageSizeChartVisibility(true, viewSizeChart);
								} else {
									manageSizeChartVisibility(false, viewSizeChart);
								}
							}
						});
					}

					tvVariantValue.setOnClickListener(onClickVariantValue(productOptions, tvVariantValue, ivColorPallet, isColorPaletteViewVisible));

				}
				llVariantBlockRow.addView(view);

			}
			llVariantBlockRow.setVisibility(View.VISIBLE);
			viewRlVarientBlock.setVisibility(View.VISIBLE);
		} else {
			viewRlVarientBlock.setVisibility(View.GONE);
			llVariantBlockRow.setVisibility(View.GONE);
		}

		if (productInfoBean.isWholesaleProduct || productInfoBean.isProductOnBulkDiscount) {
			handleQtyForBulkDiscount();
		}
	}


	/**
	 * Returns the tap handler for one option's value view. It clears showNextVariant so that
	 * picking a value only records it, then opens the sheet for the option whose id matches the
	 * view's tag.
	 */
	private View.OnClickListener onClickVariantValue(List<ProductOptions> productOptions, final TextView tvVariantValue,
	                                                 final ImageView ivColorPallet, boolean isColorPalletViewVisible) {

		final List<ProductOptions> tempProductOptions = productOptions;
		final boolean isColorViewVisible = isColorPalletViewVisible;

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNextVariant = false;
				for (int i = 0; i < tempProductOptions.size(); i++) {
					if (tempProductOptions.get(i).optionId.equalsIgnoreCase(tvVariantValue.getTag().toString())) {
						showOption(tempProductOptions.get(i).variants, tvVariantValue,
								tempProductOptions.get(i).optionName, tempProductOptions.get(i).optionId, ivColorPallet, isColorViewVisible);

					}
				}



			}
		};
	}


	/**
	 * Shows the size-chart link with a handler that opens SizeChartActivity with the product name
	 * and chart, or hides it with INVISIBLE so the row keeps its layout. The wholesale branch
	 * differs only in skipping a null product id.
	 */
	private void manageSizeChartVisibility(final boolean isSizeChartToBeVisible, final View view) {
		if(isSizeChartToBeVisible){
			//show Size Chart
			view.setVisibility(View.VISIBLE);
			if(!productInfoBean.isWholesaleProduct && !productInfoBean.isProductOnBulkDiscount) {//normal product
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent sizeChartIntent = new Intent(activity, SizeChartActivity.class);

							Bundle b1 = new Bundle();
							b1.putString("product_id", productInfoBean.productId);
							b1.putString("product_name", productInfoBean.productName);
							b1.putParcelable("sizechart_data", sizeChartBean);

							sizeChartIntent.putExtra("sizechart_info", b1);

						startActivity(sizeChartIntent);
					}
				});

				llVariantBlockRow.setVisibility(View.VISIBLE);
				viewRlVarientBlock.setVisibility(View.VISIBLE);

			} else { //wholesale or bulk discount product

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent sizeChartIntent = new Intent(activity, SizeChartActivity.class);
						Bundle b1 = new Bundle();
						if(Utils.objectValidator(productInfoBean.productId)) {
							b1.putString("product_id", productInfoBean.productId);
						}
						b1.putString("product_name", productInfoBean.productName);
						b1.putParcelable("sizechart_data", sizeChartBean);
						sizeChartIntent.putExtra("sizechart_info", b1);

						startActivity(sizeChartIntent);
					}
				});

			}

		} else {
			view.setVisibility(View.INVISIBLE);
		}

	}


	/**
	 * Adds an editable quantity row with minus and plus buttons for wholesale or bulk-discount
	 * products. Typed, stepped and sheet-chosen values are kept within the minimum order quantity,
	 * the stock and a cap of 999, and written to productInfoBean.selectedQty.
	 */
	private void handleQtyForBulkDiscount() {
		tvSelectVariantHeader.setVisibility(View.GONE);
		View view = activity.getLayoutInflater().inflate(R.layout.layout_product_quantity, null);
		tvMinQuantity = (TextView) view.findViewById(R.id.tv_min_qty);
		tvMinQuantity.setText("Min. Qty: " + productInfoBean.minQty);
		tvMinQuantity.setVisibility(View.VISIBLE);
		TextView variantName = (TextView) view.findViewById(R.id.tv_variant_name);
		variantName.setText("Quantity");
		qtyValue = (EditText) view.findViewById(R.id.et_variant_value);
		qtyValue.setText("" + productInfoBean.selectedQty);

		qtyValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					qtyValue.clearFocus();
					Utils.hideSoftKeyboard(activity);
					return true;
				}
				return false;
			}
		});
		
		// On focus loss a non-zero entry is raised to minQty and clamped to stock, or to 999 when
		// stock allows. Example with minQty 10 and 50 in stock: 5 becomes 10, 80 becomes 50 with a
		// toast, and 0 or empty restores the previous value. Gaining focus rewrites the field and
		// moves the cursor to its end.
		qtyValue.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				try{
					if(!hasFocus){
						// Editing the quantity drops the Quantity entry, so actionAddToCart no
						// longer asks for a quantity choice.
						selecetedVariant.remove("Quantity");
						String stockQty=((EditText) v).getText().toString();
						if(Utils.objectValidator(stockQty) && Utils.parseInt(stockQty)!=0) {
							int enteredQty=Integer.valueOf(stockQty);
							if(enteredQty<productInfoBean.minQty)
								enteredQty=productInfoBean.minQty;
							if(productInfoBean.selectedQty!=enteredQty)
							{
								if(enteredQty > productInfoBean.availableQty)
								{
									enteredQty=productInfoBean.availableQty;
									Toast.makeText(activity, "Only "+productInfoBean.availableQty+" quantity left in stock.", Toast.LENGTH_LONG).show();
								}
								else if(enteredQty >= 999)
								{
									((EditText) v).setText("999");
									Toast.makeText(activity, "Maximum 999 quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
									enteredQty=999;
								}
								else if(enteredQty<productInfoBean.minQty){
									enteredQty=productInfoBean.minQty;
								}
							}
							((EditText) v).setText(""+productInfoBean.selectedQty);
							productInfoBean.selectedQty = enteredQty;
						}
						((EditText) v).setText(""+productInfoBean.selectedQty);
					}
					else
					{
						((EditText) v).setText(""+productInfoBean.selectedQty);
						if(v.getId()==R.id.et_variant_value && Utils.objectValidator(((EditText) v).getText().toString().trim()))
						{
							((EditText) v).setSelection(((EditText) v).getText().toString().trim().length());
						}	
					}
				}catch(Exception e){
					Logger.log(e);
				}
			}
		});
		

		ImageView imgMinus = (ImageView) view.findViewById(R.id.img_minus);
		ImageView imgPlus = (ImageView) view.findViewById(R.id.img_plus);

		// Steps down by qtyStep, stepping back when the result is not a multiple of it, then
		// floors at minQty. Example with step 5 and minQty 10: 15 goes to 10, 10 stays 10, and 12
		// stays 12 because 7 is not a multiple.
		imgMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (productInfoBean != null) {
					selecetedVariant.remove("Quantity");
					int quantity = productInfoBean.selectedQty;

					quantity = quantity - Integer.valueOf(productInfoBean.qtyStep);

					if (quantity % Integer.valueOf(productInfoBean.qtyStep) != 0)
						quantity = quantity + Integer.valueOf(productInfoBean.qtyStep);

					if (quantity < productInfoBean.minQty)
						quantity = productInfoBean.minQty;

					productInfoBean.selectedQty = quantity;
					qtyValue.setText("" + quantity);
				}
			}
		});

		// Steps up by qtyStep under the same multiple rule, then caps at 999 and at the stock.
		// Example with step 5 and 18 in stock: 15 becomes 18 with a toast instead of 20.
		imgPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (productInfoBean != null) {
					selecetedVariant.remove("Quantity");
					int quantity = productInfoBean.selectedQty;

					int avQuantity = productInfoBean.availableQty;

					quantity = quantity + Integer.valueOf(productInfoBean.qtyStep);

					if (quantity % Integer.valueOf(productInfoBean.qtyStep) != 0)
						quantity = quantity - Integer.valueOf(productInfoBean.qtyStep);

					if (quantity > 999) {
						quantity = 999;
						productInfoBean.selectedQty = quantity;
						qtyValue.setText("" + productInfoBean.selectedQty);
						Toast.makeText(activity, "Maximum 999 quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
					} else {
						if (avQuantity < quantity) {
							productInfoBean.selectedQty = avQuantity;
							qtyValue.setText("" + productInfoBean.selectedQty);
							Toast.makeText(activity, "Only "+productInfoBean.availableQty+" quantity left in stock.", Toast.LENGTH_LONG).show();
						} else {
							productInfoBean.selectedQty = quantity;
							qtyValue.setText("" + productInfoBean.selectedQty);
						}
					}
				}
			}
		});
		
		// Bulk-discount products get a synthetic Quantity option of five values starting at
		// minQty, e.g. 10, 15, 20, 25 and 30 for step 5. Its empty map entry makes actionAddToCart
		// open the sheet until a quantity is chosen.
		if(productInfoBean.isProductOnBulkDiscount){
			ProductOptions options = new ProductOptions();
			options.optionId = "Quantity";
			options.optionName ="Quantity";
			options.optionText = "Quantity";
			ArrayList<Variant> variants = new ArrayList<>();
			int initialQty =  productInfoBean.minQty;
			while(variants.size()<5){
				Variant variant = new Variant();
				variant.variantId = "Quantity";
				variant.variantName = ""+initialQty;
				variant.variantId = ""+initialQty;
				variants.add(variant);
				initialQty+= Utils.parseInt(productInfoBean.qtyStep);
			}
			options.variants = variants;
			selecetedVariant.put("Quantity", "");
			productOptions.add(options);
		}

		llVariantBlockRow.addView(view);

		llVariantBlockRow.setVisibility(View.VISIBLE);
		viewRlVarientBlock.setVisibility(View.VISIBLE);

	}


	/**
	 * Shows a bottom sheet listing one option's variants. With the palette on, a value whose hex
	 * code contains # gets a swatch of that colour and others a multicolour icon; any failure
	 * falls back to a text row. Picking a value records it in selecetedVariant, updates the view
	 * or quantity, and fetches the matching image.
	 */
	public void showOption(final ArrayList<Variant> variantList, final View variantText, final String title, final String optionId, final ImageView ivColorPalette, final boolean isColorPalletRequired) {
		BottomSheet.Builder builder = new BottomSheet.Builder(activity);
		builder.title(title);
		for (int i = 0; i < variantList.size(); i++) {
			try {
				if (isColorPalletRequired && variantList.get(i).hexColorCode != null) {
					if (variantList.get(i).hexColorCode.trim().length() > 0 && variantList.get(i).hexColorCode.contains("#")) {
						LayerDrawable ld = (LayerDrawable) activity.getResources().getDrawable(R.drawable.color_filter_drawable).mutate();
						GradientDrawable gradientDrawable = (GradientDrawable) ld.findDrawableByLayerId(R.id.layer2);
						gradientDrawable.setColor(Color.parseColor(variantList.get(i).hexColorCode));
						builder.sheet(i, ld, variantList.get(i).variantName);
					} else
						builder.sheet(i, activity.getResources().getDrawable(R.drawable.multicolor_icon), variantList.get(i).variantName);

				} else {
					builder.sheet(i, variantList.get(i).variantName);

				}
			} catch (Exception e) {
				Logger.log(e);
				builder.sheet(i, variantList.get(i).variantName);
			}
		}
		builder.listener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A pick releases the add-to-cart guard so that the purchase replay below can run.
				isAddedingToCart = false;
				if (isAdded()) {
					try {
						if (isColorPalletRequired && ivColorPalette != null && variantList.get(which).hexColorCode != null) {
							if (variantList.get(which).hexColorCode.trim().length() > 0 && variantList.get(which).hexColorCode.contains("#")) {
								LayerDrawable ld = (LayerDrawable) activity.getResources().getDrawable(R.drawable.color_filter_drawable);
								GradientDrawable gradientDrawable = (GradientDrawable) ld.findDrawableByLayerId(R.id.layer2);
								gradientDrawable.setColor(Color.parseColor(variantList.get(which).hexColorCode));
								ivColorPalette.setImageDrawable(gradientDrawable);
							} else {
								Drawable multicolor_icon = activity.getResources().getDrawable(R.drawable.multicolor_icon);
								ivColorPalette.setImageDrawable(multicolor_icon);
							}
							ivColorPalette.setVisibility(View.VISIBLE);
						} else if (ivColorPalette != null)
							ivColorPalette.setVisibility(View.GONE);
					} catch (Exception e) {
						Logger.log(e);
					}
					// For the synthetic Quantity option the variant id holds the number itself, so
					// it becomes selectedQty and the quantity field.
					if (optionId.equalsIgnoreCase("Quantity")){
						productInfoBean.selectedQty = Utils.parseInt(variantList.get(which).variantId);
						qtyValue.setText(productInfoBean.selectedQty + "");
					}
					else {
						TextView textValue = (TextView) variantText;
						textValue.setText(variantList.get(which).variantName);
					}
					selecetedVariant.put(optionId, variantList.get(which).variantId);

					// When the sheet was opened from a purchase, the same purchase starts again;
					// it opens the next empty option's sheet or reaches the cart.
					if (showNextVariant) {
						if (isBuyNow) {
							actionBuyNow(productId);
						} else {
							actionAddToCart(productId);
						}
						getColorVariant(variantList.get(which).variantId, optionId);
					} else {
						getColorVariant(variantList.get(which).variantId, optionId);
					}
				}
			}
		});
		bottomVariantSheet = builder.show();
		// Dismissing without a pick also releases the guard; otherwise add to cart would stay
		// blocked.
		bottomVariantSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isAddedingToCart = false;
			}
		});

	}


	/**
	 * Marks the request as buy now and reuses the add-to-cart path; isBuyNow stays true until a
	 * plain add-to-cart path clears it.
	 */
	private void actionBuyNow(String product_id) {
		isBuyNow = true;
		actionAddToCart(product_id);
	}


	/**
	 * Builds the cart request for the product. It first walks selecetedVariant in order beside the
	 * rows of llVariantBlockRow; the first empty value opens that option's sheet and returns with
	 * the guard still set. Options other than Quantity go into the selected-options JSON. Combo
	 * and warranty items join the cart bean before CartUtils.addToCart.
	 */
	private void actionAddToCart(String product_id) {
		if (isAddedingToCart)
			return;
		isAddedingToCart = true;
		if (Utils.checkInternetConnection(activity)) {
			CartProductBean cartProductBean;
			JSONObject selectedOptionObj;
			ImageView palette=null;
			try {
				int quantity = productInfoBean.selectedQty;
				selectedOptionObj = new JSONObject();
				if (Utils.objectValidator(selecetedVariant)) {
					int index = 0;
					Iterator iterator = selecetedVariant.entrySet().iterator();
					while (iterator.hasNext()) {
						try {
							// The value view is the second child of the row's second child, where
							// the row layout places it; a row with another shape throws and shows
							// the options toast.
							TextView value = (TextView) ((LinearLayout) ((LinearLayout) llVariantBlockRow.getChildAt(index)).getChildAt(1)).getChildAt(1);
							try {
								palette = (ImageView) ((LinearLayout) (((LinearLayout) llVariantBlockRow.getChildAt(index)).getChildAt(1))).findViewById(R.id.iv_color_palette);
							}catch (Exception ignored){}
							Map.Entry mapElement = (Map.Entry) iterator.next();
							String key = mapElement.getKey().toString();
							String val = mapElement.getValue().toString();
							// An option without a selected value: ask for it instead of adding to cart
							if (val.equalsIgnoreCase("")) {
								// The sheet shows colour swatches only when the row's value view
								// carries the matching option id as its tag; otherwise it opens as
								// plain text.
								if (Utils.objectValidator(productOptions) && Utils.objectValidator(productOptions.get(index).optionId)) {
									if (Utils.objectValidator(value) && productOptions.get(index).optionId.equalsIgnoreCase(value.getTag().toString()))
										showOption(productOptions.get(index).variants, value,
												productOptions.get(index).optionName, productOptions.get(index).optionId,palette,true);
									else
										showOption(productOptions.get(index).variants, value,
												productOptions.get(index).optionName, productOptions.get(index).optionId,null,false);

								} else
									Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
								return;
							}
							if (!"Quantity".equalsIgnoreCase(key))
								selectedOptionObj.put(key,
										val);
						} catch (Exception e) {
							Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
							return;
						}
						index++;
					}
				}


				cartProductBean = new CartProductBean();
				cartProductBean.product_id = product_id;
				// A quantity of 0 is sent as 1; combo and warranty items use the same quantity.
				cartProductBean.quantity = quantity == 0 ? 1 : quantity;
				cartProductBean.selectedOptionsId = selectedOptionObj;
				mProgress = CustomProgressDialog.show(activity, "", "");
				CartBean cartBean = new CartBean();
				cartBean.cartProductList = new ArrayList<>();
				if (Utils.objectValidator(comboTotalList) && comboTotalList.size() > 0) {
					// Index 0 of the combo list is the main product, already in cartProductBean,
					// so copying starts at 1.
					for (int i = 1; i < comboTotalList.size(); i++) {
						PersonalizeProductBean comboObj = comboTotalList.get(i);
						CartProductBean comboItem = new CartProductBean();
						comboItem.product_id = comboObj.productId;
						comboItem.quantity = quantity == 0 ? 1 : quantity;
						cartBean.cartProductList.add(comboItem);
					}
				}

				// The selected warranty is added only if its checked flag is set; the local list
				// is reset afterwards.
				if (isWarrentyAdd) {
					extendedWarrantyList = productInfoBean.extendedWarrantyList;
					ProductInfoBean.ExtendedWarranty extendedWarranty = extendedWarrantyList.get(extendedWarrantyAdapter.getSelectedPos());
					if (extendedWarranty.checked) {
						CartProductBean warrantyBean = new CartProductBean();
						warrantyBean.product_id = extendedWarranty.pid;
						warrantyBean.quantity = quantity == 0 ? 1 : quantity;
						cartBean.cartProductList.add(warrantyBean);
					}
					extendedWarrantyList = new ArrayList<>();
				}

				// The boolean passed to CartUtils.addToCart is false only for buy now on a product
				// that is neither wholesale nor a combo; plain add to cart and the other buy-now
				// cases pass true.
				if (isBuyNow && (productInfoBean.isWholesaleProduct || (Utils.objectValidator(comboTotalList) && comboTotalList.size() > 0)))
					CartUtils.addToCart(activity, this, cartProductBean, cartBean, true, -1, false, 0, PAGE_NAME, "Product View",suggestedMargin);
				else if (isBuyNow) {
					CartUtils.addToCart(activity, this, cartProductBean, cartBean, false, -1, false, 0, PAGE_NAME, "Product View",suggestedMargin);
				} else
					CartUtils.addToCart(activity, this, cartProductBean, cartBean, true, -1, false, 0, PAGE_NAME, "Product View",suggestedMargin);

			} catch (Exception e) {
				Logger.log(e);
				Crashlytics.log("Exception in AddtoCart PDP");
			}

		} else {
			isAddedingToCart = false;
			Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
		}


	}


	/**
	 * Requests the image of the chosen variant. parseData returns the first image's
	 * main_image_640, or main_image when that key is absent, only when status is 1, and null
	 * otherwise. A non-empty result replaces the first gallery image and rebuilds the pager.
	 */
	private void getColorVariant(String variantId,String optionId) {
		NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

			@Override
			public String parseData(String response) throws JSONException {
				try {
					JSONObject object=new JSONObject(response);
					if(JsonUtils.getInt("status",object) == 1){
						JSONObject innerObject=JsonUtils.getJsonObject("data",object);
						JSONArray images=JsonUtils.getJsonArray("images",innerObject);
						JSONObject imageObj=JsonUtils.getJsonObject(0,images);
						if(imageObj!=null && imageObj.has("main_image_640")){
							return JsonUtils.getString("main_image_640",imageObj);
						}
						return JsonUtils.getString("main_image",imageObj);

					}
				} catch (Exception e) {
					Logger.log(e);
				}
				return null;
			}

			@Override
			public void onResponse(String response) {
				if(Utils.objectValidator(response)){
					productInfoBean.imageUrls[0]=response;
					circularViewPagerData();
				}
			}

			@Override
			public void onError(VolleyError error) {
			}
		};
		NetworkRequest<String> request = new NetworkRequest<>(activity, String.class, responseListener);
		request.setRequestMethod(0);
		request.execute(Constants.ApiUrl.COLOR_VARIANT+"&product_id="+productId+"&option_id="+optionId+"&variant_id="+variantId);
	}


	/**
	 * Fills the bulk-discount table with a header and one row per tier showing the quantity range,
	 * the price with a rupee prefix and the shipping charge. A row that fails to fill is logged
	 * and left out.
	 */
	private void setUpBulkDiscountBlock() {

		if (Utils.objectValidator(productInfoBean.bulkDiscountList)) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tlBulkDiscount.removeAllViews();
			View view = inflater.inflate(R.layout.layout_bulkdiscount_table_header, null);
			tlBulkDiscount.addView(view);

			int index = 0;
			List<ProductInfoBean.BulkDiscount> discountList = productInfoBean.bulkDiscountList;
			TableRow tr = null;
			while (index < discountList.size()) {
				ProductInfoBean.BulkDiscount discount_item = productInfoBean.bulkDiscountList.get(index);
				tr = (TableRow) inflater.inflate(R.layout.layout_row_bulkdiscount_table, null);
				tr.setBackgroundColor(activity.getResources().getColor(R.color.white));
				try {
					((TextView) tr.findViewById(R.id.tv_qty_range)).setText(discount_item.qtyRange);
					((TextView) tr.findViewById(R.id.tv_price)).setText("₹ "+discount_item.price);
					((TextView) tr.findViewById(R.id.tv_shipping_charge)).setText(discount_item.shippingCharge);
					tlBulkDiscount.addView(tr);
				} catch (Exception e) {
					Logger.log(e);
				}
				index++;
			}
			viewRlBulkDiscountBlock.setVisibility(View.VISIBLE);
		} else
			viewRlBulkDiscountBlock.setVisibility(View.GONE);

	}


	/**
	 * Fills the condition table. A row with highlight 1 is drawn red and bold and gives the
	 * section its title, e.g. Product Condition : Good; otherwise the first row is teal and bold
	 * and the rest use grey text. The highlight rule takes precedence over the first-row rule.
	 */
	private void setUpProductConditionblock() {
		try {
			if (Utils.objectValidator(productInfoBean.productConditionsList)) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				tlProductCondition.removeAllViews();
				int index = 0;
				List<ProductInfoBean.ProductCondition> conditionList = productInfoBean.productConditionsList;
				TableRow tr = null;
				while (index < conditionList.size()) {
					ProductInfoBean.ProductCondition conditionItem = conditionList.get(index);
					tr = (TableRow) inflater.inflate(R.layout.layout_row_product_condition_table, null);
					TextView tvType1 = (TextView) tr.findViewById(R.id.tv_type1);
					TextView tvType2 = (TextView) tr.findViewById(R.id.tv_type2);
					TextView tvType3 = (TextView) tr.findViewById(R.id.tv_type3);
					TextView tvType4 = (TextView) tr.findViewById(R.id.tv_type4);
					if ("1".equalsIgnoreCase(conditionItem.highlight)) {
						tvProductTitle.setText("Product Condition : "+conditionItem.type1);
						tr.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_redbg));
						tvType1.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType2.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType3.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType4.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType1.setTextColor(activity.getResources().getColor(R.color.black_primary));
						tvType2.setTextColor(activity.getResources().getColor(R.color.black_primary));
						tvType3.setTextColor(activity.getResources().getColor(R.color.black_primary));
						tvType4.setTextColor(activity.getResources().getColor(R.color.black_primary));
					} else if (index == 0) {
						tr.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_teal));
						tvType1.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType2.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType3.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType4.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType1.setTextColor(activity.getResources().getColor(R.color.black_primary));
						tvType2.setTextColor(activity.getResources().getColor(R.color.black_primary));
						tvType3.setTextColor(activity.getResources().getColor(R.color.black_primary));
						tvType4.setTextColor(activity.getResources().getColor(R.color.black_primary));
					} else {
						tr.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_view));
						tvType1.setTextColor(activity.getResources().getColor(R.color.text_grey));
						tvType2.setTextColor(activity.getResources().getColor(R.color.text_grey));
						tvType3.setTextColor(activity.getResources().getColor(R.color.text_grey));
						tvType4.setTextColor(activity.getResources().getColor(R.color.text_grey));
					}
					try {
						tvType1.setText(conditionItem.type1);
						tvType2.setText(conditionItem.type2);
						tvType3.setText(conditionItem.type3);
						tvType4.setText(conditionItem.type4);
						tlProductCondition.addView(tr);
					} catch (Exception e) {
						Logger.log(e);
					}
					index++;
				}

				viewProductCondition.setVisibility(View.VISIBLE);

			} else
				viewProductCondition.setVisibility(View.GONE);
		} catch (Exception e) {
			Logger.log(e);
		}

	}


    /**
     * method to display product badges with icon
     */
    private void setUpBadges() {
        if (Utils.objectValidator(productInfoBean.badgesInfoList)) {
            llBadge.setVisibility(View.VISIBLE);
            // With more than one badge the reward strip hides; its checkbox is set unchecked and
            // then clicked, which toggles it and runs its listener.
            if(productInfoBean.badgesInfoList.size()>1){

                llCluesBucks.setVisibility(View.GONE);
                cbCheckBoxCluesBucks.setChecked(false);
                cbCheckBoxCluesBucks.performClick();
            }
            // Each badge gets an icon looked up by drawable name; an unknown identifier gives an
            // empty name, hides the info icon and resolves to resource 0. Tapping the badge fills
            // and shows a dialog built for that badge, and any failure drops the badge silently.
            for (int i = 0; i < productInfoBean.badgesInfoList.size(); i++) {
                final BadgesInfo badgesInfo;

                try {
                    badgesInfo = productInfoBean.badgesInfoList.get(i);
                    LinearLayout badgeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.pdp_badgelayout, null);

                    ImageView badgeIcon = (ImageView) badgeLayout.findViewById(R.id.iv_badgeIcon);
                    ImageView badgeInfoIcon = (ImageView) badgeLayout.findViewById(R.id.iv_badgeIconInfo);
                    if (Utils.objectValidator(badgesInfo)) {
                        String tmp = getBadgeName(badgesInfo.imageIdentifier);
                        if (!Utils.objectValidator(tmp)) {
                            badgeInfoIcon.setVisibility(View.GONE);
                        }
                        badgeIcon.setImageResource(activity.getResources().getIdentifier(tmp, "drawable", activity.getPackageName()));
                    }

                    final LinearLayout badgeClickLayout = (LinearLayout) badgeLayout.findViewById(R.id.ll_badge_layout);
                    badgeInfoIcon.setTag(getInfomation(badgesInfo.imageIdentifier, badgesInfo.text1));
                    AlertDialog.Builder badgeDialogBuilder = new AlertDialog.Builder(activity);
                    View badgeDialog = (View) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_surety_badge, null, false);
                    final TextView tvBadgeInfo = (TextView) badgeDialog.findViewById(R.id.tv_badgeInfo);
                    final TextView tvBadgeType = (TextView) badgeDialog.findViewById(R.id.tv_type);
                    final TextView tvTxtBadgeType = (TextView) badgeDialog.findViewById(R.id.tv_txt_surety);
                    final TextView tvKnowMore = (TextView) badgeDialog.findViewById(R.id.tv_knowMore);
                    final ImageView ivBadgeIcon = (ImageView) badgeDialog.findViewById(R.id.iv_badgeIcon);
                    final ImageView ivCloseDialog = (ImageView) badgeDialog.findViewById(R.id.iv_closeDialog);

                    badgeDialogBuilder.setView(badgeDialog);
                    final Dialog dialog = badgeDialogBuilder.create();
                    badgeClickLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ivBadgeIcon.setImageResource(activity.getResources().getIdentifier(getBadgeName(badgesInfo.imageIdentifier), "drawable", activity.getPackageName()));
                            tvBadgeType.setTextColor(Color.parseColor("#EDB431"));
                            String[] badgeType = getBadgeType(badgesInfo.imageIdentifier);
                            try {
                                tvTxtBadgeType.setText(badgeType[0]);
                                tvBadgeType.setText(badgeType[1]);
                                tvBadgeInfo.setText(getInfomation(badgesInfo.imageIdentifier, badgesInfo.text1));
                                tvKnowMore.setOnClickListener(knowMoreClickLis(badgeType[2], dialog));
                            } catch (Exception ex) {
                                Logger.log(ex);
                            }
                            dialog.show();

                        }
                    });
                    ivCloseDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    llBadge.addView(badgeLayout);
                } catch (Exception e) {

                }
            }
        } else {
            llBadge.setVisibility(View.GONE);
        }

    }


    /**
     * Know-more link for a badge dialog. The dialog is dismissed first; type 3 then opens the help
     * page through DeepLinkingHandler, 1 and 2 open their own pages in a WebViewFragment, and
     * other values open that fragment without a page id.
     */
    private View.OnClickListener knowMoreClickLis(final String string, final Dialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    if (string.equalsIgnoreCase("3")) {
                        new DeepLinkingHandler(activity).redirectToFragment("https://m.store.example/help.html", ProductDetailsFragment.this, true, "", true);
                    } else {
                        WebViewFragment webViewFragment = new WebViewFragment();
                        Bundle bundle = new Bundle();
                        PushBean pushBean = new PushBean();
                        pushBean.setObjectType("W");
                        if (string.equalsIgnoreCase("1"))
                            pushBean.setObjectId("http://cdn.store.example/images/banners/Work/scassured/mobile/surety-mobile_x1.html");
                        else if (string.equalsIgnoreCase("2")) {
                            pushBean.setObjectId("http://cdn.store.example/images/banners/Work/renew/mobile/rnewMobile.html");
                        }
                        bundle.putParcelable("push_data", pushBean);
                        webViewFragment.setArguments(bundle);
                        ((HomeActivity) activity).addFragment(webViewFragment, "surety_badge");
                    }
                } catch (Exception ex) {
                }
            }
        };
    }


    /**
     * method to get the different infomation for all badges
     *
     * @param tmp  badge identifier
     * @param info text used for the international store badge
     * @return the badge information, or an empty string for an unknown badge
     */
    private String getInfomation(String tmp, String info) {
        String tmpInfo = "";
        try {
            if ("S_BB".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.badge_info_best);;
            } else if ("S_GB".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.badge_info_great);
            } else if ("S_VB".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.badge_info_value);
            } else if ("S_BA".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.badge_info_authorized);
            } else if ("S_RN".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.surety_renew);
            } else if ("UBX_BC".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.surety_unboxed_bc);
            } else if ("UBX_EC".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.surety_unboxed_ec);
            } else if ("RFB".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.surety_refurbished);
            } else if ("INTLS".equalsIgnoreCase(tmp)) {
                // The international badge uses the server text as given, which may be null.
                tmpInfo = info;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return tmpInfo;
    }


    /**
     * method to get the name of badges
     *
     * @param tmp badge identifier
     * @return the drawable name of the badge, or an empty string for an unknown badge
     */
    private String getBadgeName(String tmp) {
        String tmpInfo = "";
        if ("S_BB".equalsIgnoreCase(tmp)) {
            tmpInfo = "surety_best_buy";
        } else if ("S_GB".equalsIgnoreCase(tmp)) {
            tmpInfo = "surety_great_buy";
        } else if ("S_VB".equalsIgnoreCase(tmp)) {
            tmpInfo = "surety_value_buy";
        } else if ("S_BA".equalsIgnoreCase(tmp)) {
            tmpInfo = "surety_brand_authorized";
        } else if ("S_RN".equalsIgnoreCase(tmp)) {
            tmpInfo = "surety_renew";
        } else if ("UBX_BC".equalsIgnoreCase(tmp)) {
            tmpInfo = "unbox_brand_certified";
        } else if ("UBX_EC".equalsIgnoreCase(tmp)) {
            tmpInfo = "unbox_expert_certified";
        } else if ("RFB".equalsIgnoreCase(tmp)) {
            tmpInfo = "refurbished";
        } else if ("INTLS".equalsIgnoreCase(tmp)) {
            tmpInfo = "intern_pdp";
        }
        return tmpInfo;
    }


    /**
     * method to get the Type of badges
     *
     * @param tmp badge identifier
     * @return group title, type title and "know more" link type of the badge
     */
    private String[] getBadgeType(String tmp) {
        // An unrecognised identifier leaves all three entries null; the know-more tap of such a
        // badge then only closes its dialog.
        String[] badgeType = new String[3];
        try {
            if ("S_BB".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Surety";
                badgeType[1] = "Best Buy";
                badgeType[2] = "1";
            } else if ("S_GB".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Surety";
                badgeType[1] = "Great Buy";
                badgeType[2] = "1";
            } else if ("S_VB".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Surety";
                badgeType[1] = "Value Buy";
                badgeType[2] = "1";
            } else if ("S_BA".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Surety";
                badgeType[1] = "Brand Authorized";
                badgeType[2] = "1";
            } else if ("S_RN".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Surety";
                badgeType[1] = "Re-New";
                badgeType[2] = "1";
            } else if ("UBX_BC".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Unboxed";
                badgeType[1] = "Brand Certified";
                badgeType[2] = "2";
            } else if ("UBX_EC".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Unboxed";
                badgeType[1] = "Expert Certified";
                badgeType[2] = "2";
            } else if ("RFB".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Refurbished";
                badgeType[1] = "Expert Certified";
                badgeType[2] = "2";
            } else if ("INTLS".equalsIgnoreCase(tmp)) {
                badgeType[0] = "International Store";
                badgeType[1] = "";
                badgeType[2] = "3";
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return badgeType;
    }


    /**
     * method to add the user's saved offers to the offers list
     */
    private void setUpUserOfferData() {

        // Turns the JSON array in the user_offer preference into extra promotions. For RB products
        // the shipping offer names map to descriptions, e.g. FREE_SHIPPING becomes FREE SHIPPING,
        // with terms from offer_segment_tnc. An empty or invalid preference throws at parsing and
        // is printed.
        String offerName;
        String offerJson = SharedPrefUtils.getString(getContext(), "user_offer", "");
        try {
            JSONArray jsonArray = new JSONArray(offerJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                offerName = jsonArray.getString(i);
                ProductInfoBean.PromotionBean promotionBean = new ProductInfoBean.PromotionBean();
                promotionBean.promotionId = 0;
                promotionBean.tcText = "";
                if (productInfoBean.isRbProduct){
                    if (offerName.equalsIgnoreCase("FREE_SHIPPING")
                            || offerName.equalsIgnoreCase("25%_SHIPPING_OFF")
                            || offerName.equalsIgnoreCase("50%_SHIPPING_OFF")
                            || offerName.equalsIgnoreCase("75%_SHIPPING_OFF")) {
                        promotionBean.shortDescription = offerName.replaceAll("_", " ");
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    } else if (offerName.equalsIgnoreCase("FREE_SHIPPING_PREPAID")) {
                        promotionBean.shortDescription = "Free Shipping on Prepaid Orders";
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    } else if (offerName.equalsIgnoreCase("25%_SHIPPING_OFF_PREPAID")) {
                        promotionBean.shortDescription = "25% Free Shipping on Prepaid Orders";
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    } else if (offerName.equalsIgnoreCase("50%_SHIPPING_OFF_PREPAID")) {
                        promotionBean.shortDescription = "50% Free Shipping on Prepaid Orders";
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    } else if (offerName.equalsIgnoreCase("75%_SHIPPING_OFF_PREPAID")) {
                        promotionBean.shortDescription = "75% Free Shipping on Prepaid Orders";
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    }else if(offerName.contains("DM_OFFER")){
                    }
                }

                if (productInfoBean.promotionList == null) {
                    productInfoBean.promotionList = new ArrayList<>();
                }
                // Only entries that end up with terms text are inserted at the front of
                // promotionList, and the offer block is rebuilt after each insert; offers for
                // non-RB products have none and are dropped.
                if (!promotionBean.tcText.equalsIgnoreCase("")) {
                    productInfoBean.promotionList.add(0, promotionBean);
                    setUpOfferBlock();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Loads the key features. A non-empty key-feature string is shown as text; otherwise the full
     * HTML description is loaded into the WebView; with neither, the section hides. The same
     * response wires the view-more and share actions, and stringDescToShare records the plain text
     * they and the copy action use.
     */
    private void loadKeyFeatureData() {
        if (!Utils.checkInternetConnection(activity)){
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        ProductDetailUtils.getInstance(activity).getProductFeature(productInfoBean.productId, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse volleyResponse) {

                stringDescToShare = "";
                final ProductFeaturesBean productFeatureBean = (ProductFeaturesBean) volleyResponse;
                if (Utils.objectValidator(productFeatureBean)) {

                    if (Utils.objectValidator(productFeatureBean.productKeyFeatureStr)) {
                        tvKeyFeature.setVisibility(View.VISIBLE);
                        wvKeyFeature.setVisibility(View.GONE);
                        tvKeyFeature.setText(productFeatureBean.productKeyFeatureStr);
                        viewKeyFeatureTemp.setVisibility(View.VISIBLE);

                        stringDescToShare = productFeatureBean.productKeyFeatureStr;

                    } else if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.fullDescription)){
                        tvKeyFeature.setVisibility(View.GONE);
                        wvKeyFeature.setVisibility(View.VISIBLE);
                        // A null base URL renders the HTML with no base for relative links.
                        wvKeyFeature.loadDataWithBaseURL(null, productInfoBean.fullDescription, "text/html", "UTF-8", null);
                        viewKeyFeatureTemp.setVisibility(View.VISIBLE);
                        // Jsoup strips the HTML tags, so the shared and copied text is plain, e.g.
                        // "<p>Soft &amp; light</p>" becomes "Soft & light".
                        stringDescToShare = Jsoup.parse(productInfoBean.fullDescription).text();
                    }else {
                        viewKeyFeatureTemp.setVisibility(View.GONE);
                    }
                } else if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.fullDescription)){
                    tvKeyFeature.setVisibility(View.GONE);
                    wvKeyFeature.setVisibility(View.VISIBLE);
                    wvKeyFeature.loadDataWithBaseURL(null, productInfoBean.fullDescription, "text/html", "UTF-8", null);
                    viewKeyFeatureTemp.setVisibility(View.VISIBLE);
                    stringDescToShare = Jsoup.parse(productInfoBean.fullDescription).text();
                }

                tvKeyFeatureViewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startProductFeatureActivity(productFeatureBean);
                    }
                });

                // shares the product image and key features through WhatsApp
                shareKeyFeatures.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            final String imgUrl = productInfoBean.imageUrls[0];
                            String url = "";

                            // Values containing http are used as they are; relative image paths
                            // are prefixed with the image host.
                            if (imgUrl.contains("http"))
                                url = imgUrl;
                            else
                                url = "http://cdn1.store.example/" + imgUrl;


                            VolleySingleton.getInstance(activity).getImageLoader().get(url, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {


                                    try {

                                        // Volley's ImageLoader first answers immediately with a
                                        // null bitmap when the image is not cached, then again
                                        // with the bitmap; that first call is skipped.
                                        if (isImmediate && response.getBitmap() == null)
                                            return;

                                        Bitmap bmpImage = response.getBitmap();
                                        // The bitmap is written to product.jpg in the external
                                        // cache and shared through a FileProvider Uri, so the
                                        // receiving app reads it under the granted read
                                        // permission.
                                        File file = new File(activity.getExternalCacheDir() + "/product.jpg");
                                        Utils.copy(bmpImage, file);


                                        Uri uri = FileProvider.getUriForFile(activity,
                                                "com.sc.ezonow" + ".fileprovider",
                                                new File(activity.getExternalCacheDir() + "/product.jpg"));

                                        if (Utils.objectValidator(stringDescToShare)) {


                                            Intent shareIntent = null;
                                            try {
                                                shareIntent = new Intent();
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, "*"
                                                        + productInfoBean.productName
                                                        + "*"
                                                        + "\n\n" + stringDescToShare);
                                            } catch (Exception e) {
                                                Logger.log(e);
                                            }

                                            // The second setType replaces text/plain, so the
                                            // intent goes out as image/jpeg with the text extra.
                                            // It is limited to the com.whatsapp package; when that
                                            // app is missing, startActivity throws and the
                                            // not-found toast appears.
                                            try {
                                                shareIntent.setAction(Intent.ACTION_SEND);
                                                shareIntent.setType("text/plain");
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                                shareIntent.setType("image/jpeg");
                                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                shareIntent.setPackage("com.whatsapp");
                                                startActivity(shareIntent);
                                                try {
                                                    new ShareProduct().shareProductHistory(activity, productId);
                                                } catch (Exception e) {
                                                    Logger.log(e);
                                                }
                                            } catch (Exception e) {
                                                try {
                                                    Toast.makeText(getActivity(), R.string.whatsapp_not_found_msg, Toast.LENGTH_LONG).show();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        } else {
                                            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Logger.log(volleyError);
                                }
                            });

                            OmnitureTrackingHelper.trackShareAction(activity, "PDP Share Click", "PDP|ShareDetails", productInfoBean.productId);

                        } catch (Exception ex) {
                            Logger.log(ex);
                        }
                    }
                });

            }

            @Override
            public void onError(VolleyError volleyError) {
                viewKeyFeatureTemp.setVisibility(View.GONE);

            }
        });


        // Copies the product name, a blank line and stringDescToShare to the clipboard; before the
        // key-feature response arrives the description part is empty.
        tvCopyFeatures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                    String text = productInfoBean.productName + "\n\n" + stringDescToShare;
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Source Text", text);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, "Copied!", Toast.LENGTH_LONG).show();
                    OmnitureTrackingHelper.trackShareAction(activity, "PDP Copy Click", "PDP|Copy|key features", productId);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });


    }


	/**
	 * Opens ProductFeatureActivity with the features, description, price, legal text, stock and
	 * buy-now flags; if the user buys from there, onActivityResult replays the purchase.
	 */
	private void startProductFeatureActivity(ProductFeaturesBean featureObj) {
		try {
			Intent intent = new Intent(activity, ProductFeatureActivity.class);
			Bundle bundle = new Bundle();
			if (null != featureObj) {
				bundle.putString("product_keyfeature",
						featureObj.productFeatureStr);
				if (Utils.objectValidator(productInfoBean.imageUrls)
						&& Utils.objectValidator(productInfoBean.imageUrls[0])) {

					bundle.putString("product_image_url",
							productInfoBean.imageUrls[0]);
				}
			}
			bundle.putString("product_id", productId);
			bundle.putString("product_name", productName);
			bundle.putString("product_spec", productInfoBean.fullDescription);
			bundle.putString("product_price",
					getProductPrice(tvThirdPrice));
			if (isProductOutOfStock) {
				bundle.putBoolean("is_out_of_stock", true);
			} else {
				bundle.putBoolean("is_out_of_stock", false);
			}

			if (productInfoBean.enableBuyNow) {
				bundle.putBoolean("is_buy_now_enable", true);
			} else {
				bundle.putBoolean("is_buy_now_enable", false);
			}
			bundle.putString("legal_info", productInfoBean.legalInfoHtml);
			intent.putExtra("product_features", bundle);
			// The request code identifies this launch when the result comes back.
			startActivityForResult(intent, PRODUCT_FEATURE_REQUESTCODE);
		} catch (Exception e) {
			Logger.log(e);
		}

	}


	/**
	 * With a saved pincode the default block is shown and delivery and COD are checked at once;
	 * without one the pincode entry box is shown. Offline it only shows a toast.
	 */
	private void loadPinCodeBlock() {
    String pincode;
    if (!Utils.checkInternetConnection(activity)){
      Toast.makeText(activity,activity.getResources().getString(R.string.error_network_issue),Toast.LENGTH_LONG).show();
      return;
    }
		viewLLChekDelivery.setVisibility(View.VISIBLE);
		pincode = SharedPrefUtils.getString(activity, Constants.pincodeForZone,
				"");
		if (Utils.objectValidator(pincode)) {

			viewLLDefaultPincodeBlock.setVisibility(View.VISIBLE);
			viewLLNormalPincodeBlock.setVisibility(View.GONE);
			llChangePincodeBlock.setVisibility(View.VISIBLE);
			llCheckDeliveryBox.setVisibility(View.GONE);
			tvPincode.setText(pincode);
			rlCod.setVisibility(View.GONE);
			rlShippingCharge.setVisibility(View.GONE);
			checkDeliveryForPincode(pincode);
			checkCodstatus(pincode);

		} else {
			viewLLDefaultPincodeBlock.setVisibility(View.GONE);
			viewLLNormalPincodeBlock.setVisibility(View.VISIBLE);
			llCheckDeliveryBox.setVisibility(View.VISIBLE);
		}

	}


	/**
	 * Posts the shipping request as a products array with one object holding product_id, qty 1,
	 * pincode, zone, user id and email. parseData reads response.products_shipping_info[0], and
	 * the result fills the shipping rows; errors are only logged.
	 */
	private void getShippingCharge(String pincode) {

		String userId = SharedPrefUtils.getString(getContext(),
				"user_id", "");
		String zoneCode = SharedPrefUtils.getString(getContext(),
				Constants.currentZoneCode, "");
		String email = SharedPrefUtils.getString(getContext(),
				"email", "");


		String userSegment = SharedPrefUtils.getString(getContext(),
				"user_segment", "");

		JSONObject rootObj = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();

		JsonUtils.putData("product_id",productId,object);
		JsonUtils.putData("qty","1",object);
		JsonUtils.putData("user_pincode",pincode,object);
		JsonUtils.putData("user_zone",zoneCode,object);
		JsonUtils.putData("user_id",userId,object);
		JsonUtils.putData("user_email_id",email,object);
		// user_segment is sent only when the preference is non-empty.
		if(userSegment!=null && !"".equalsIgnoreCase(userSegment)) {
			JsonUtils.putData("user_segment",userSegment,object);
		}
		array.put(object);
		JsonUtils.putData("products",array,rootObj);

		NetworkRequest<ShippingChargeBean> shippingChargeBeanNetworkRequest = new NetworkRequest<>(getContext(), new NetworkRequest.ResponseListener<ShippingChargeBean>(){
			@Override
			public ShippingChargeBean parseData(String data) throws JSONException {
				ShippingChargeBean shippingChargeBean = null;
				JSONObject object = new JSONObject(data);
				JSONObject response = object.getJSONObject("response");
				JSONArray products_shipping_info = response.getJSONArray("products_shipping_info");
				shippingChargeBean = new ShippingChargeBean(products_shipping_info.getJSONObject(0));

				return shippingChargeBean;
			}

			@Override
			public void onResponse(ShippingChargeBean response) {
				setShippingCharges(response);
			}

			@Override
			public void onError(VolleyError error) {
				Logger.log(error);
			}
		});
		shippingChargeBeanNetworkRequest.setRequestMethod(Request.Method.POST);
		shippingChargeBeanNetworkRequest.setBody(rootObj.toString());
		shippingChargeBeanNetworkRequest.execute(Constants.ApiUrl.PRODUCT_SHIPPING_INFO);

	}


	/**
	 * Checks delivery for a non-empty pincode. The spinner gives way to the button on response or
	 * error; the shipping request is sent only for deliverable results 3 and 4, and the resale
	 * status is checked after any valid response.
	 */
	private void checkDeliveryForPincode(final String pincode) {
    if (!Utils.objectValidator(pincode)){
      return;
    }
		Map<String, Object> map = new Hashtable<String, Object>();
		map.put("myapp.homenotification", "Pincode Delivery Check");
		OmnitureTrackingHelper.trackAction(activity,
				"Product detail share tapped", map, true);

		ProductDetailUtils.getInstance(activity).getDeliveryInfo(pincode,
				productId, new VolleyListener() {

					@Override
					public void onResponse(VolleyResponse response) {
						try {
							if (isAdded()) {

								pbCheckDelivery.setVisibility(View.GONE);
                btnCheckDelivery.setVisibility(View.VISIBLE);
								DeliveryInfoBean deliveryInfo = (DeliveryInfoBean) response;
								if (Utils.objectValidator(deliveryInfo)) {
									onPinCodeCheckResponse(deliveryInfo,
											pincode);
									if(deliveryInfo.pinResultValue == 3 || deliveryInfo.pinResultValue == 4) {
										getShippingCharge(pincode);
									}
                  showResaleBlock();
                }

							}
						} catch (Exception e) {

							Logger.log(e);
						}
					}

					@Override
					public void onError(VolleyError error) {

						if (isAdded()) {
              btnCheckDelivery.setVisibility(View.VISIBLE);
							pbCheckDelivery.setVisibility(View.GONE);
						}
					}
				});

	}


	/**
	 * Shows whether cash on delivery is available for the pincode. The row is made visible on
	 * response and on error, keeping the defaults from loadDefaultPincodeBlock when the data is
	 * empty.
	 */
	private void checkCodstatus(String pincode) {
    if (!Utils.objectValidator(pincode)){
      return;
    }
		ProductDetailUtils.getInstance(activity).getCodStatus(activity,
				pincode, productId, new VolleyListener() {

					@Override
					public void onResponse(VolleyResponse response) {

						if (isAdded()) {
							CodInfoBean data = (CodInfoBean) response;

							if (Utils.objectValidator(data)) {
								if (data.isCodAvailable) {
									ivCodTick.setImageResource(R.drawable.ic_green_tick);
									tvCod.setText("Cash on Delivery available");
								}

								else {
									codNotAvailable();
								}
							}

							rlCod.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError(VolleyError error) {

						rlCod.setVisibility(View.VISIBLE);
					}
				});

	}


	/**
	 * Red cross and not-available text; the tvCod click handler compares against this same string
	 * to decide whether to show the tooltip.
	 */
	private void codNotAvailable() {

		ivCodTick.setImageResource(R.drawable.ic_red_cross);

		tvCod.setText(getString(R.string.cash_on_delivery_not_available));

	}


	private void codAvailable() {

		ivCodTick.setImageResource(R.drawable.ic_green_tick);
		tvCod.setText(activity.getResources().getString(
				R.string.cash_on_delivery_available));
	}


	/**
	 * Returns early once the fragment has no view. A total of 0 shows Free Shipping in green;
	 * otherwise both rows show the amount, e.g. ₹40. The delivery spinner is replaced by the
	 * button here as well.
	 */
	private void setShippingCharges(ShippingChargeBean shippingChargeBeanres) {

		if (getView() == null) {
			return;
		}
		if (shippingChargeBeanres.totalShippingAmount == 0) {

			tvShippingFee
					.setText(Html
							.fromHtml("<b>"
									+ "<font color='#43ce97'>"
									+ " Free Shipping"
									+ "</font>" + "</b>"));
			tvShippingCharges.setText(getContext().getString(R.string.shipping_charges) + " Free");
			ivShippingInfo.setVisibility(View.GONE);
		} else {
			tvShippingFee
					.setText(Html.fromHtml(activity.getResources().getString(
							R.string.shipping_charges)
							+ " "
							+ "<b>"
							+ "<font color='black'>"
							+ activity.getResources().getString(
									R.string.rupee_symbol)
							+ shippingChargeBeanres.totalShippingAmount
							+ "</font>" + "</b>"));
			tvShippingCharges.setText(activity.getResources().getString(
					R.string.shipping_fee)
					+ " "
					+ activity.getResources().getString(R.string.rupee_symbol));
			tvShippingCharges.append(shippingChargeBeanres.totalShippingAmount + "");
		}

		viewRlShippingFee.setVisibility(View.VISIBLE);
		ivShippingInfo.setOnClickListener(this);
		tvShippingCharges.setOnClickListener(this);
		pbCheckDelivery.setVisibility(View.GONE);
    btnCheckDelivery.setVisibility(View.VISIBLE);

		rlShippingCharge.setVisibility(View.VISIBLE);

	}


	/**
	 * Resets the rows to their defaults and then applies the result code: 0 cannot ship, 1 needs
	 * no shipment, 2 invalid pincode, 3 deliverable with cash on delivery, 4 deliverable without
	 * it. Codes 3 and 4 show Delivery between with both dates when present, and a 1-3 business
	 * days estimate otherwise. Other codes keep the defaults.
	 */
	@SuppressLint("NewApi")
	private void onPinCodeCheckResponse(DeliveryInfoBean deliveryInfo,
			String pincode) {

		loadDefaultPincodeBlock();

		if (Utils.objectValidator(deliveryInfo)) {
			int responseCode = deliveryInfo.pinResultValue;
			if (responseCode == 0) {

				isPinCode2 = false;
				ivDeliveryTick.setImageResource(R.drawable.ic_red_cross);
				tvDeliveryEstimate.setText("Product can not be shipped to this Pincode.");
				tvItemAvailableText.setText(R.string.item_not_available_pincode);
				tvItemAvailableText.setTextColor(activity.getResources()
						.getColor(R.color.color_delivery_notavailable));

			} else if (responseCode == 1) {
				isPinCode2 = false;
				ivDeliveryTick.setImageResource(R.drawable.ic_red_cross);
				tvDeliveryEstimate
						.setText("Shipment not required for this item");

			} else if (responseCode == 2) {

				isPinCode2 = false;
				tvCod.setText("Invalid Pincode");
				ivCodTick.setImageResource(R.drawable.ic_red_cross);
				rlDeliveryEstimate.setVisibility(View.GONE);
				tvItemAvailableText.setText(R.string.item_not_available_pincode);
				tvItemAvailableText.setTextColor(activity.getResources()
						.getColor(R.color.color_delivery_notavailable));

			} else if (responseCode == 3) {
				isPinCode2 = true;
				String startDate = deliveryInfo.fDate;
				String endDate = deliveryInfo.sDate;
				if (Utils.objectValidator(startDate)
						&& Utils.objectValidator(endDate)) {
					tvDeliveryEstimate
							.setText("Delivery between " + startDate + " and " + endDate);
				} else {
					tvDeliveryEstimate
							.setText("Expect delivery in 1-3 Business days");
				}

				tvCod.setText("Cash on Delivery available");
				ivDeliveryTick.setImageResource(R.drawable.ic_green_tick);
				ivCodTick.setImageResource(R.drawable.ic_green_tick);

			} else if (responseCode == 4) {
				isPinCode2 = true;
        String startDate = deliveryInfo.fDate;
        String endDate = deliveryInfo.sDate;
        if (Utils.objectValidator(startDate)
            && Utils.objectValidator(endDate)) {
          tvDeliveryEstimate
              .setText("Delivery between " + startDate + " and " + endDate);
        } else {
          tvDeliveryEstimate
              .setText("Expect delivery in 1-3 Business days");
        }


				tvCod.setText("Cash on Delivery not available");
				ivDeliveryTick.setImageResource(R.drawable.ic_green_tick);
				ivCodTick.setImageResource(R.drawable.ic_red_cross);
			}

			llChangePincodeBlock.setVisibility(View.VISIBLE);
			llCheckDeliveryBox.setVisibility(View.GONE);
		}
	}


	/**
	 * Puts the delivery rows back to values from the product record: COD from isCod, shipping from
	 * freeShipping, or freight plus delta, e.g. 30 + 10 shows ₹40, and the generic date text.
	 * Returnable products get the easy-returns row with a green tick and non-returnable ones a red
	 * cross. For international merchants the returns popup text is replaced.
	 */
	private void loadDefaultPincodeBlock() {
		viewEcodTooltipMessage.setVisibility(View.GONE);
		isPinCode = true;

		viewLLNormalPincodeBlock.setVisibility(View.GONE);
		viewLLDefaultPincodeBlock.setVisibility(View.VISIBLE);
		rlDeliveryEstimate.setVisibility(View.VISIBLE);
		tvItemAvailableText.setText(activity.getResources().getString(
				R.string.item_availability_atpincode));
		tvItemAvailableText.setTextColor(activity.getResources().getColor(
				R.color.price_one));

		if (productInfoBean.isCod) {
			codAvailable();
		} else {
			codNotAvailable();
		}
		ivShippingTick.setImageResource(R.drawable.ic_green_tick);

		if (productInfoBean.freeShipping) {
			tvShippingCharges.setText(activity.getResources().getString(R.string.shipping_charges) + " " +"Free");
		} else {
			int shippingAmount = productInfoBean.shippingFreight + productInfoBean.shippingDeltaAmount;
			tvShippingCharges.setText(activity.getResources().getString(R.string.shipping_charges) +" "+ activity.getResources().getString(R.string.rupee_symbol) + String.valueOf(shippingAmount));
		}

		ivDeliveryTick.setImageResource(R.drawable.ic_green_tick);
		tvDeliveryEstimate
				.setText(activity.getResources().getString(
						R.string.expected_delivery_date));

		// Toggle the COD tooltip only while cash on delivery is available
		tvCod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!(tvCod.getText()
						.equals(getString(R.string.ecash_on_delivery_not_available)))
						&& !(tvCod.getText()
								.equals(getString(R.string.cash_on_delivery_not_available)))) {
					viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
					if (viewEcodTooltipMessage.getVisibility() == View.VISIBLE) {
						viewEcodTooltipMessage.setVisibility(View.GONE);
					} else {
						viewEcodTooltipMessage.setVisibility(View.VISIBLE);
					}
				}

			}
		});

		viewRlEasyReturnsInfoDefault.setVisibility(View.VISIBLE);
		if (!productInfoBean.isReturnable) {
			tvEasyReturnsInfoDefault.setText(activity.getResources().getString(
					R.string.no_returns2));
			ivEasyReturnInfoDefault.setVisibility(View.GONE);
			ivGreenTickEasyReturnInfoDefault
					.setImageResource(R.drawable.ic_red_cross);
		} else {

			tvEasyReturnsInfoDefault.setText(activity.getResources().getString(
					R.string.easy_returns2));
			ivEasyReturnInfoDefault.setVisibility(View.VISIBLE);
			ivGreenTickEasyReturnInfoDefault
					.setImageResource(R.drawable.ic_green_tick);
		}
		if (isInternationMerchant) {
			makeInternationalReturnInfo();
		}
		if (viewRlEasyReturnInfoPopUp.getVisibility() == View.VISIBLE) {
			viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
		}
	}


	/**
	 * Rewrites the returns popup for international products and makes both info icons and both
	 * return texts open the tooltip. It returns early once the fragment's view is gone.
	 */
	private void makeInternationalReturnInfo() {
		if (getView() == null) {
			return;
		}
		ivEasyReturnInfoDefault.setVisibility(View.VISIBLE);
		ivEasyReturnInfoNormal.setVisibility(View.VISIBLE);
		tvEasyReturnsInfoNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showReturnInfoPopUp();
			}
		});
		tvEasyReturnsInfoDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showReturnInfoPopUp();
			}
		});
		((TextView) viewRlEasyReturnInfoPopUp
				.findViewById(R.id.tv_easyReturnsInfo1))
				.setText("This is an international product\n\nNo cancellations are allowed after the product is dispatched from international location");
		((TextView) viewRlEasyReturnInfoPopUp
				.findViewById(R.id.tv_easyReturnsInfo2))
				.setText("This item is Non-Returnable");

	}


	/**
	 * The tooltip is anchored to the default-block info icon whichever returns view was tapped.
	 */
	private void showReturnInfoPopUp() {
    String tip = getString(R.string.easy_return_info_pdp);
     Utils.showToolTip(getActivity(),ivEasyReturnInfoDefault,null,tip);
	}


	/**
	 * Requests the merchant record, fills the seller block, and for an international merchant sets
	 * the flag and rewrites the returns text. Errors are ignored.
	 */
	private void getSellerData(final View view) {
    if (!Utils.checkInternetConnection(activity)){
      Toast.makeText(activity,activity.getResources().getString(R.string.error_network_issue),Toast.LENGTH_LONG).show();
      return;
    }
		ProductDetailUtils.getInstance(activity).getMerchantInfo(
				productInfoBean.productId, new VolleyListener() {
					@Override
					public void onResponse(VolleyResponse response) {
						MerchantInfoBean merchantInfoBean = (MerchantInfoBean) response;
            loadSellerInfoBlock(merchantInfoBean,view);
						if (Utils.objectValidator(merchantInfoBean)
								&& merchantInfoBean.isInternationalMerchant) {
							isInternationMerchant = true;
							makeInternationalReturnInfo();
						}
					}

					@Override
					public void onError(VolleyError error) {
					}
				});

	}


    /**
     * Fills the seller block from the merchant record. The rating panel shows only when the
     * formatted rating is not 0 and positiveRating is above 0. It also sets the name, location,
     * rating counts and positive percentage, starts the more-sellers lookup, configures chat, and
     * wires the store and about-seller links.
     */
    private void loadSellerInfoBlock(final MerchantInfoBean merchantInfoBean, View contentView) {
        if (Utils.objectValidator(contentView) && Utils.objectValidator(merchantInfoBean)) {
            try {
                viewRlSellerInfoBlock.setVisibility(View.VISIBLE);
                LinearLayout llChatBlock = (LinearLayout) contentView.findViewById(R.id.ll_chat_block);
                LinearLayout llSellerInfoBlock = (LinearLayout) contentView.findViewById(R.id.ll_seller_info_block);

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
                // The TRM block is only ever made visible here; for other merchants it keeps its
                // layout visibility.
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

                // Opens the seller's store listing through a new product-listing request built
                // from MERCHANT_STORE and the company id.
                tvVisitSellerStore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> data = new Hashtable<String, Object>();
                        data.put("appClick", "Visit Seller Store");
                        OmnitureTrackingHelper.trackAction(activity, "Product detail share tapped", data, true);

                        String companyId = merchantInfoBean.vendorInfo.companyId;
                        Logger.d("DS", "NEW PLP code companyId=" + companyId);
                        String urlMerchantStore = Constants.MERCHANT_STORE + companyId;
                        GetProductHelperBean merchantStoreRequest = new GetProductHelperBean();
                        merchantStoreRequest.baseUrlType = "MERCHANT_STORE";
                        merchantStoreRequest.baseUrl = urlMerchantStore;
                        merchantStoreRequest.isOpenNewPLP = true;
                        merchantStoreRequest.extraVal = "" + companyId;
                        PLPNetworkUtils.getInstance(activity).getProduct(activity, merchantStoreRequest, null);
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


    /**
     * Builds City, State from the merchant state record, each part trimmed and passed through
     * WordUtils.capitalize. If only one part is non-blank, that part alone is returned; if neither
     * is, an empty string.
     */
    private String getSellerAddress(MerchantInfoBean merchantInfoBean) {
        String sellerLocation = "";
        if (Utils.objectValidator(merchantInfoBean.state)) {
            try {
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


    /**
     * Finds the master product id: the product itself when it is a master, otherwise masterId
     * unless it is empty or 0. It then asks for the other sellers at the saved pincode; without a
     * master id the link is hidden. The one-element arrays carry values into the anonymous
     * listener, which can only capture final locals.
     */
    private void configureMoreSellerBlock(ProductInfoBean productInfoBean, final TextView tvMoreSellers) {
        MoreSellersInfoBean moreSellersInfoBean = null;
        if (Utils.objectValidator(productInfoBean)) {
            boolean isMaster = productInfoBean.isMaster;
            String prodMasterId = null;
            if (!isMaster) {
                if (Utils.objectValidator(productInfoBean.masterId) && !productInfoBean.masterId.equalsIgnoreCase("0")) {
                    prodMasterId = productInfoBean.masterId;
                }
            } else {
                prodMasterId = productId;
            }

            final String[] finalProdMasterId = new String[]{prodMasterId};

            if (Utils.objectValidator(prodMasterId)) {
                String pincode = SharedPrefUtils.getString(activity, Constants.pincodeForZone, "");
                final MoreSellersInfoBean[] finalMoreSellersInfoBean = {moreSellersInfoBean};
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
                tvMoreSellers.setVisibility(View.GONE);
            }
        }
    }


    /**
     * totalSellers counts this seller too, so 3 shows Available with 2 more sellers and 2 shows
     * Available with 1 more seller; 1 or less hides the link. The link opens MoreSellersFragment
     * with the product, its three prices, chosen variants and quantity.
     */
    private void openMoreSellers(final MoreSellersInfoBean moreSellersInfoBean, TextView tvMoreSellers, final String prodMasterId) {
        if (Utils.objectValidator(moreSellersInfoBean)) {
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


    /**
     * Shows chat only when both chat preferences are on, the user is not a merchant, and the
     * vendor has an hbId with hbEnabled equal to 1; that hbId is handed to chatWithSeller.
     */
    private void configureChatButton(LinearLayout llChatBlock, final MerchantInfoBean merchantInfoBean) {
        String finalSoldeLorId = null;
        if (SharedPrefUtils.getBoolean(activity, "chat_enable", false) && SharedPrefUtils.getBoolean(activity, "chat_button_visible", false)) {
            if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(merchantInfoBean)) {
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


    /**
     * Reports a chat click with the product id; a failure is only logged.
     */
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
        // This request replays the purchase action the user chose before the launched screen.
        // Add-to-cart is checked before buy-now, so when both extras are true only add-to-cart
        // runs. Either path sets showNextVariant.
        if (requestCode == PRODUCT_FEATURE_REQUESTCODE) {

            if (resultCode == Activity.RESULT_OK && Utils.objectValidator(data) && Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.productId)) {
                boolean isBuy = data.getBooleanExtra("buy_now", false);
                boolean isAddToCart = data.getBooleanExtra("add_to_cart", false);
                if (isAddToCart) {
                    isBuyNow = false;
                    actionAddToCart(productInfoBean.productId);
                    showNextVariant = true;
                } else if (isBuy) {
                    actionBuyNow(productInfoBean.productId);
                    showNextVariant = true;
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == PRODUCT_ADD_TO_CART) {
            // This request proceeds to add to cart only if the login flag is now set, and it
            // clears isWarrentyAdd before that call.
            if (SharedPrefUtils.getBoolean(getActivity(), "login_status_new", false)) {
                isWarrentyAdd = false;
                isBuyNow = false;
                actionAddToCart(productInfoBean.productId);
                showNextVariant = true;
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 108) {
            ((VeldaniaBaseActivity) activity).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
            // After request 108 returns OK the refer-and-earn fragment is added and a fade
            // transition is applied.
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Request 1 returns a suggested_margin extra; only a positive value replaces
            // suggestedMargin and its label.
            int margin = data.getExtras().getInt("suggested_margin");
            if (margin > 0) {
                suggestedMargin = margin;
                tvSuggestedMargin.setText("Suggested Margin: " + activity.getResources().getString(R.string.rupee_symbol) + suggestedMargin);
            }
        }
    }


    /**
     * Opens seller chat for this product. The product description packs four parts joined by ::,
     * the seller location, whether options exist, the cart_products object with the product JSON
     * keyed by id, and the merchant JSON, e.g. Pune, Maharashtra::true::{...}::{...}. The SDK's
     * needToShow decides between ChatQueryFragment and ChatListFragment.
     */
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
                    // Whether the product is in the cached wishlist is passed only to the chat
                    // list.
                    boolean isAddedToWishlist = Constants.wishlistIdList.contains(productInfoBean.productId);

                    product.setProduct_description(sellerLocation + "::" + (Utils.objectValidator(productInfoBean.productOptions) && productInfoBean.productOptions.size() > 0) + "::" + finalObject.toString() + "::" + GsonContextLoader.getGsonContext().toJson(merchantInfoBean));
                    try {
                        product.setProduct_discounted_price(String.valueOf(Utils.getLowestPriceValue(Utils.parseInt("" + productInfoBean.listPrice), Utils.parseInt("" + productInfoBean.price), Utils.parseInt("" + productInfoBean.thirdPrice))));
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


    /**
     * Shows the lowest EMI when the response has one, formatted to at most one decimal, e.g.
     * 1234.56 shows as 1,234.6 under an English locale; an unparsable amount is shown raw.
     * Otherwise the EMI line is hidden; errors are ignored.
     */
    private void loadEmiInfoBlock(String pincode) {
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
                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(1);
                        tvPDPEmiOption.setText("EMI Start at " + activity.getResources().getString(R.string.rupee_symbol) + df.format(Double.parseDouble(emiBean.EMIMinAmout)));

                    } catch (Exception e) {
                        Logger.log(e);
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


    /**
     * Loads the first page of reviews. The summary shows when there is any rating or review; at
     * most two reviews are listed, and Read All appears only with more than two reviews and a
     * product id.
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
                                    mReviewList = ratingAndReviewBean.allReviews;
                                    tvReadAllReviews.setVisibility(View.GONE);
                                }
                                ratingAndReviewAdapter.setList(ratingAndReviewBean, mReviewList, false);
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
     * Fills the rating summary and star breakdown. The circle sweeps averageRating times 72
     * degrees, so 5.0 gives 360 and 4.2 gives 302. Each star bar grows over 1.5 s to its count as
     * a share of the largest count, scaled to the full-width bar's width.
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
            angle = (int) (ratingAndReviewBean.averageRating * 72.0F);
        }
        final CircleAngleAnimation animation = new CircleAngleAnimation(ratingCircle, angle);
        animation.setDuration(1500);//1.5sec
        ratingCircle.startAnimation(animation);

        if (Utils.objectValidator(ratingAndReviewBean)) {
            tvCircleRating.setText(Utils.getRating(ratingAndReviewBean.averageRating)+"");
        }

        HashMap<String, Integer> hM = ratingAndReviewBean.detailRating;
        int maxValue = returnMaxRatingCount(ratingAndReviewBean.detailRating);
        // The default bar's current width serves as the full-scale length for every animated bar.
        float extentScale = rb_fivestar_default.getWidth();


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

        // Entries are removed from ratingAndReviewBean.detailRating while drawing, so the map is
        // empty afterwards and a second call with the same bean draws no bars.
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
            it.remove();
        }

        rbProductRating.setRating(ratingAndReviewBean.averageRating);
        tvRatingCounts.setText(ratingAndReviewBean.totalRatings + " Ratings");
        tvReviewCounts.setText(ratingAndReviewBean.totalReviews + " Reviews");
    }


    /**
     * Bar length is count / max times width, e.g. 20 of a maximum 80 on a 400-pixel bar gives 100;
     * the * 100 / 100 leaves the value unchanged.
     */
    private int returnBarProgress(int maxRatingCount, Object rateCount, float width) {

        return (int) ((Utils.parseFloat(rateCount.toString()) / maxRatingCount) * 100.0F / 100.0F * width);
    }


    /**
     * Largest star count in the map, or 0 for an empty map.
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
                if (Utils.objectValidator(productInfoBean.leafCategoryId) && Utils.objectValidator(productId)) {
                    ProductDetailUtils.getInstance(activity).getSponsoredProductData(activity, productInfoBean.leafCategoryId, productId,
                            new NetworkRequestListener<ArrayList<SponseredProductsBean>>() {
                                @Override
                                public void onResponse(ArrayList<SponseredProductsBean> response, int statusCode) {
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
     * Shows sponsored products in a vertical list and adds a scroll listener that fires every
     * impression tracker once, on the first scroll where the list is at least partly visible.
     */
    private void displaySponsoredBlock(final ArrayList<SponseredProductsBean> sponseredProductsBeanArrayList, final RecyclerView recyclerView, View view) {
        if (Utils.objectValidator(sponseredProductsBeanArrayList)) {
            SponsoredProductAdapter sponsoredProductAdapter = new SponsoredProductAdapter(activity, sponseredProductsBeanArrayList);
            com.veldania.utils.CommonUtils.setRecyclerViewLayoutManager(activity, recyclerView, LinearLayoutManager.VERTICAL);
            recyclerView.setAdapter(sponsoredProductAdapter);
            view.setVisibility(View.VISIBLE);
            nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    try {
                        Rect scrollBounds = new Rect();
                        nestedScrollView.getHitRect(scrollBounds);
                        if (recyclerView.getLocalVisibleRect(scrollBounds)) {
                            if (!isSponsordProductTracked) {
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
     * Shows the ad view and loads an ad with the product link as content URL, or the store home
     * page without one. Loading and failing both let descendants of the detail layout take focus
     * again.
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
                builder.setContentUrl("https://m.store.example");
            }

            publisherAdView.loadAd(builder.build());
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * Ads load only when Utils.isShowAd allows; the container is shown first.
     */
    private void loadAd(View rootView) {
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
        // For products without buy now, asks for best sellers in the leaf category priced from
        // half to double the third price, e.g. 400 gives 200 to 800, with the rating count as a
        // filter. Empty price text gives 0 to 1000000; an unparsable price throws, which is
        // logged, and nothing is requested.
        if (!productInfoBean.enableBuyNow && activity != null) {
            try {
                if (Utils.objectValidator(productInfoBean.leafCategoryId) && Utils.objectValidator(productInfoBean.productId)) {
                    String maxPrice = tvThirdPrice != null && tvThirdPrice.length() > 0 ? String.valueOf(Integer.parseInt(tvThirdPrice.getText().toString().trim().replace("\u00e2\u201a\u00b9", "")) * 2) : "1000000";
                    String minPrice = tvThirdPrice != null && tvThirdPrice.length() > 0 ? String.valueOf(Integer.parseInt(tvThirdPrice.getText().toString().trim().replace("\u00e2\u201a\u00b9", "")) / 2) : "0";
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
     * Adds a similar-products list under the out-of-stock view, tagged BEST_SELLER for tracking.
     */
    private void displayRecommendationBlock(PersonalizeParentBean result) {
        if (Utils.objectValidator(result) && Utils.objectValidator(result.getPersonalizeProductBeanArrayList())) {
            View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, null);
            RecyclerView recommendationRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
            TextView tvHeader = (TextView) view.findViewById(R.id.tv_header);
            tvHeader.setText(activity.getResources().getString(R.string.similar_products));
            llRecommendationOOS.addView(view);
            llRecommendationOOS.setVisibility(View.VISIBLE);
            PersonalizeTrackerBean personalizeTrackerBean = getTrakerBean(productInfoBean.productId, "BEST_SELLER", "PDP");
            PersonalizeProductAdapter personalizeProductAdapter = new PersonalizeProductAdapter(getActivity(), result, personalizeTrackerBean);
            CommonUtils.setRecyclerViewLayoutManager(activity, recommendationRecyclerView, LinearLayoutManager.VERTICAL);
            recommendationRecyclerView.setAdapter(personalizeProductAdapter);
        }
    }


    /**
     * Requests feature recommendations for the product and adds one collapsible block per filter.
     * Each block fetches products from the sub-category URL made of the main category id and the
     * filter string, and links to the SEO path with ? and the same filter string.
     */
    private void setFeatureRecommendation() {

        if (productInfoBean.productId != null && activity != null) {
            NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<List<FeatureRecommendationBean>>() {

                @Override
                public List<FeatureRecommendationBean> parseData(String data) throws JSONException {
                    try {
                        return parseFeatureRecommendationData(data);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                    return null;
                }

                @Override
                public void onResponse(List<FeatureRecommendationBean> response) {
                    if (Utils.objectValidator(response) && Utils.objectValidator(response.get(0).getFiltersJonArray())) {
                        List<FeatureRecommendationBean.FilterArray> filterArrayBeanArrayList = response.get(0).getFiltersJonArray();
                        for (int i = 0; i < filterArrayBeanArrayList.size(); i++) {
                            String title = response.get(0).getFiltersJonArray().get(i).getTitle();
                            String filterStr = response.get(0).getFiltersJonArray().get(i).getFilterString();
                            String main_category_Id = response.get(0).getMainCategoryId();
                            String url = response.get(0).getMainCategorySeoPath() + "?" + filterStr;
                            String subCategory_URL = Constants.subacategories_url + main_category_Id + "&" + filterStr;
                            displayFeaturedRecommendation(activity, subCategory_URL, title, i, url);
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            };
            String url = Constants.FEATURED_RECOMMENDATION + productInfoBean.productId;
            NetworkRequest networkRequest = new NetworkRequest(activity, String.class, responseListener);
            networkRequest.setRequestMethod(0);
            networkRequest.execute(url);
        }
    }


    /**
     * Parses the response into a one-element list holding the category fields and one filter entry
     * per filters item; when JsonUtils yields no object the list is empty.
     */
    private List<FeatureRecommendationBean> parseFeatureRecommendationData(String response) {
        List<FeatureRecommendationBean> recommendationBeanList = new ArrayList<>();
        try {
            JSONObject jsonObject = JsonUtils.getJsonObject(response);
            if (jsonObject != null) {
                List<FeatureRecommendationBean.FilterArray> filterArrayBeanList = new ArrayList<>();
                FeatureRecommendationBean recommendationBean = new FeatureRecommendationBean();
                recommendationBean.status = JsonUtils.getString("status", jsonObject);
                recommendationBean.message = JsonUtils.getString("msg", jsonObject);
                recommendationBean.mainCategoryId = JsonUtils.getString("main_category_id", jsonObject);
                recommendationBean.mainCateoryName = JsonUtils.getString("main_cateory_name", jsonObject);
                recommendationBean.mainCategorySeoPath = JsonUtils.getString("main_category_seo_path", jsonObject);
                JSONArray filterArray = JsonUtils.getJsonArray("filters", jsonObject);
                if (filterArray != null && filterArray.length() > 0) {
                    for (int i = 0; i < filterArray.length(); i++) {
                        FeatureRecommendationBean.FilterArray filterArrayBean = new FeatureRecommendationBean().new FilterArray();
                        JSONObject filterJSONObject = JsonUtils.getJsonObject(i, filterArray);
                        filterArrayBean.title = JsonUtils.getString("title", filterJSONObject);
                        filterArrayBean.filterParam = JsonUtils.getString("filter_param", filterJSONObject);
                        filterArrayBean.filterValue = JsonUtils.getString("filter_value", filterJSONObject);
                        filterArrayBean.sortBy = JsonUtils.getString("sort_by", filterJSONObject);
                        filterArrayBean.sortOrder = JsonUtils.getString("sort_order", filterJSONObject);
                        filterArrayBean.fsrc = JsonUtils.getString("fsrc", filterJSONObject);
                        filterArrayBean.filterString = JsonUtils.getString("filter_string", filterJSONObject);
                        filterArrayBeanList.add(filterArrayBean);
                    }
                }
                recommendationBean.filtersJonArray = filterArrayBeanList;
                recommendationBeanList.add(recommendationBean);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return recommendationBeanList;
    }


    /**
     * Adds one block to the feature recommendation list. Later blocks start collapsed with a small
     * top margin. When its products arrive the block gets a horizontal list and a tap handler for
     * position index + 1; with no products it hides.
     */
    void displayFeaturedRecommendation(Activity activity, String filterStr, String title, final int i, final String url) {
        try {
            final View convertView = activity.getLayoutInflater().inflate(R.layout.layout_featured_recommendation, null);
            final RecyclerView rvFeaturedRecommendation = (RecyclerView) convertView.findViewById(R.id.rv_featured_recommendation);
            final RelativeLayout rlFeaturedRecommendationBlock = (RelativeLayout) convertView.findViewById(R.id.rl_featured_recommendation_block);
            LinearLayout llFeaturedRecommendationBlock = (LinearLayout) convertView.findViewById(R.id.ll_featured_recommendation_block);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_personalize_title);
            ImageView ivExpandCollapse = (ImageView) convertView.findViewById(R.id.iv_expand_collapse);

            llFeatureRecommendation.addView(convertView);
            llFeatureRecommendation.setVisibility(View.VISIBLE);
            ivExpandCollapse.setVisibility(View.VISIBLE);
            rlFeaturedRecommendationBlock.setVisibility(View.VISIBLE);
            tvTitle.setText(title);

            int topMarginBottom = Utils.getDipsFromPixel(activity, 2);
            LinearLayout.LayoutParams paramsLLBlock = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsLLBlock.setMargins(0, 0, 0, 0);
            llFeaturedRecommendationBlock.setLayoutParams(paramsLLBlock);
            // only the first block starts expanded
            if (llFeatureRecommendation.getChildCount() == 1) {
                rvFeaturedRecommendation.setVisibility(View.VISIBLE);
                ivExpandCollapse.setImageResource(R.drawable.ic_up_arrow);
                rlFeaturedRecommendationBlock.setBackgroundColor(ContextCompat.getColor(activity, R.color.teal_shade1));
            } else {
                paramsLLBlock.setMargins(0, topMarginBottom, 0, 0); //substitute parameters for left, top, right, bottom
                llFeaturedRecommendationBlock.setLayoutParams(paramsLLBlock);
                rvFeaturedRecommendation.setVisibility(View.GONE);
                ivExpandCollapse.setImageResource(R.drawable.ic_down_arrow);
                rlFeaturedRecommendationBlock.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            }

            PersonalizeProductsUtils.getInstance().personalizeFeatureRecommendationNetworkRequest(activity, filterStr, title, i, new FeaturedRecommendationListner() {
                @Override
                public void loadPersonalizeBlock(Object response, String title, int index) {
                    PLPApiBean plpApiBean = (PLPApiBean) response;
                    if (Utils.objectValidator(plpApiBean) && Utils.objectValidator(plpApiBean.productList) && plpApiBean.productList.size() > 0) {
                        convertView.setVisibility(View.VISIBLE);
                        final int index_value = index + 1;
                        FeaturedRecommendationAdapter featuredRecommendationAdapter = new FeaturedRecommendationAdapter(activity, plpApiBean.productList, index_value, url);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        rvFeaturedRecommendation.setLayoutManager(layoutManager);
                        rvFeaturedRecommendation.setAdapter(featuredRecommendationAdapter);
                        rlFeaturedRecommendationBlock.setOnClickListener(onClick(index_value));
                    } else
                        convertView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    // toggles the tapped block (1-based position) and collapses all the others
    View.OnClickListener onClick(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int countChildView = llFeatureRecommendation.getChildCount();
                    for (int i = 0; i < countChildView; i++) {
                        View featuredViw = llFeatureRecommendation.getChildAt(i);
                        final RecyclerView rvFeaturedRecommendation = (RecyclerView) featuredViw.findViewById(R.id.rv_featured_recommendation);
                        ImageView ivExpandCollapse = (ImageView) featuredViw.findViewById(R.id.iv_expand_collapse);
                        RelativeLayout rlFeaturedRecommendationBlock = (RelativeLayout) featuredViw.findViewById(R.id.rl_featured_recommendation_block);
                        int i_value = i + 1;
                        if (position == i_value) {
                            if (rvFeaturedRecommendation.getVisibility() == View.VISIBLE) {
                                ivExpandCollapse.setImageResource(R.drawable.ic_down_arrow);
                                rvFeaturedRecommendation.setVisibility(View.GONE);
                                rlFeaturedRecommendationBlock.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                            } else {
                                ivExpandCollapse.setImageResource(R.drawable.ic_up_arrow);
                                rvFeaturedRecommendation.setVisibility(View.VISIBLE);
                                rlFeaturedRecommendationBlock.setBackgroundColor(ContextCompat.getColor(activity, R.color.teal_shade1));
                            }
                        } else {
                            rlFeaturedRecommendationBlock.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                            ivExpandCollapse.setImageResource(R.drawable.ic_down_arrow);
                            rvFeaturedRecommendation.setVisibility(View.GONE);
                        }
                    }
                    try {
                        HashMap<String, Object> trackList = new HashMap<>();
                        // Tracks the tapped block by position, e.g.
                        // Recommendations|Feature_2Tab|PDP for the second one.
                        trackList.put("appAttribution", "Recommendations|Feature_" + position + "Tab|PDP");
                        OmnitureTrackingHelper.trackAction(getActivity(), "Recommendations", trackList);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        };
    }


    /**
     * Dismisses the open variant sheet; its dismiss listener then clears the add-to-cart guard.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bottomVariantSheet != null) {
            bottomVariantSheet.dismiss();
        }
    }


    /**
     * Requests the promo strip deals for the current zone, default 0000, and shows them when the
     * parsed list is not empty; a parse failure yields null and nothing is shown.
     */
    void setStripBlock() {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<List<DealsBean>>() {
            @Override
            public List<DealsBean> parseData(String data) {
                List<DealsBean> dealsBeanList;
                if (Utils.objectValidator(data)) {
                    try {
                        dealsBeanList = Utils.doParseNewDeals(new JSONArray(data), false);
                        return dealsBeanList;
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
                return null;
            }

            @Override
            public void onResponse(List<DealsBean> response) {
                if (Utils.objectValidator(response) && !response.isEmpty())
                    displayNewPromo(response);
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        String url = Constants.new_deals_url + "6841&zone=" + SharedPrefUtils.getString(getActivity(), Constants.currentZoneCode, "0000");
        NetworkRequest networkRequest = new NetworkRequest<>(activity, String.class, responseListener);
        networkRequest.setRequestMethod(0);
        networkRequest.execute(url);
    }


    /**
     * Skips when detached; otherwise fills the promo strip list with the deals.
     */
    void displayNewPromo(List<DealsBean> dealsBeanList) {
        if (getActivity() == null)
            return;
        viewLLPromoStripBlock.setVisibility(View.VISIBLE);
        CustomRVStripsAdapter dealRVAdapter = new CustomRVStripsAdapter(getActivity(), dealsBeanList, 1001, 0, "", "", "");
        CommonUtils.setRecyclerViewLayoutManager(activity, rvPromoStrip, 1);
        rvPromoStrip.setAdapter(dealRVAdapter);
        if (isAdded())
            dealRVAdapter.notifyDataSetChanged();
    }


    /**
     * Dispatches every tap registered with this fragment as listener by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                CommonUtils.slideAnimation(viewRlCustomerAlsoViewing, 2, 1500);
                break;
            case R.id.btn_add_to_cart:
                // Logged-in users add to cart at once; others go to login first, and
                // PRODUCT_ADD_TO_CART brings them back to the add.
                if (productInfoBean != null) {
                    if (SharedPrefUtils.getBoolean(getActivity(), "login_status_new", false)) {
                        isWarrentyAdd = false;
                        isBuyNow = false;
                        actionAddToCart(productInfoBean.productId);
                        showNextVariant = true;

                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("extra_is_from_cart", true);
                        startActivityForResult(intent, PRODUCT_ADD_TO_CART);
                    }
                }
                break;
            case R.id.btn_buynow:
                // This button shares the product through ShareProduct with type 1 and the product
                // summary.
                if (productInfoBean != null) {
                    ProductInfoToShare productInfoToShare = new ProductInfoToShare(productInfoBean.productName, productInfoBean.productId, productInfoBean.imageUrls[0], productInfoBean.leafCategoryId, productInfoBean.metaCategory);
                    new ShareProduct(null, activity, "", "0", productId, "PDP Share Click",
                            "PDP|WhatsApp|ShareButton",
                            1, productInfoToShare);
                }
                break;

            case R.id.rl_review_block:
                // Scrolls to the review section, offset by the screen height dimension.
                nestedScrollView.scrollTo(nestedScrollView.getScrollX(), (viewRlReviewAndRating.getTop() + CommonUtils.getScreenHeightDimension(activity)));
                break;
            case R.id.tv_shipping_cost:
            case R.id.iv_shipping_info: {
                String message = getString(R.string.shipping_freight_message);
                Utils.showToolTip(getActivity(), ivShippingInfo, null, message);
                break;
            }
            case R.id.btn_whatsAppBuss:
                if (productInfoBean != null) {
                    ProductInfoToShare productInfoToShare = new ProductInfoToShare(productInfoBean.productName, productInfoBean.productId, productInfoBean.imageUrls[0], productInfoBean.leafCategoryId, productInfoBean.metaCategory);
                    new ShareProduct(null, activity, "", "0", productId, "PDP Share Click",
                            "PDP|WhatsAppBusiness|ShareButton",
                            3, productInfoToShare);
                }
                break;
            case R.id.card_view_refer_n_earn:
                ((VeldaniaBaseActivity) getActivity()).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
                break;
            // Reopens the pincode box prefilled with the saved pincode, with the cursor before its
            // last digit, e.g. at 5 for a six-digit code.
            case R.id.tv_change_pincode:
                viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
                llChangePincodeBlock.setVisibility(View.GONE);
                llCheckDeliveryBox.setVisibility(View.VISIBLE);
                String pincode = SharedPrefUtils.getString(activity, Constants.pincodeForZone, "");
                etCheckDelivery.setText(pincode);
                etCheckDelivery.setSelection(Math.max(pincode.length() - 1, 0));
                if (Utils.objectValidator(pincode)) {
                    btnCheckDelivery.setBackgroundResource(R.drawable.bg_pdp_btn_blue);
                }
                break;
            case R.id.btn_check_delivery:
                checkDeliveryClick();
                break;
            case R.id.rl_easy_returns_info_default:
                showReturnInfoPopUp();
                break;
            case R.id.iv_infoEasyReturnsDefault:
                showReturnInfoPopUp();
                break;
            // Opens HomeActivity with the data Uri get-likes-get-discount-1 and tracks the tap.
            case R.id.btn_show_offer:
                Intent logInIntent = new Intent(activity,
                        HomeActivity.class);
                logInIntent.setData(Uri
                        .parse("get-likes-get-discount-1"));
                activity.startActivity(logInIntent);
                getLikeDiscountTracking("appattribution", "LDF|SHOW OFFER");
                break;
            // The invite text is fetched only for logged-in users; the tap is tracked either way.
            case R.id.btn_invite_now:
                if (loginCheck("is_from_get_friends_like_invite")) {
                    mProgress = CustomProgressDialog.show(activity);
                    getLikesInviteNowMessage();
                }
                getLikeDiscountTracking("appattribution", "LDF|INVITE NOW");
                break;
            case R.id.rl_easy_returns_info_normal:
                showReturnInfoPopUp();
                break;
            case R.id.iv_infoEasyReturnsNormal:
                showReturnInfoPopUp();
                break;
            case R.id.iv_download:
                OmnitureTrackingHelper.trackShareAction(activity, "PDP Share Click", "PDP|Download", productId);
                new ShareProduct(null, activity, "", "0", productId, "PDP Download Click",
                        "PDP|Download",
                        10, null);
                break;
            // Offline taps only show a toast; otherwise the heart hides behind a spinner until a
            // wishlist callback restores it.
            case R.id.img_wishlist:
                if (!Utils.checkInternetConnection(activity)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                    return;
                }
                addWishList(true);
                ivWishlist.setVisibility(View.INVISIBLE);
                pbWishlist.setVisibility(View.VISIBLE);
                break;
            case R.id.img_similar: {
                similarClick(v);
                break;

            }
            // The share buttons differ only in the type and tracking label they pass to
            // ShareProduct with the product summary.
            case R.id.img_share:
                ProductInfoToShare productInfoToShare = new ProductInfoToShare(productInfoBean.productName, productInfoBean.productId, productInfoBean.imageUrls[0], productInfoBean.leafCategoryId, productInfoBean.metaCategory);
                new ShareProduct(null, activity, "", "0", productId, "PDP Share Click",
                        "PDP|WhatsApp|ShareIcon",
                        1, productInfoToShare);
                break;
            case R.id.iv_share_other: {
                ProductInfoToShare productInfoShare = new ProductInfoToShare(productInfoBean.productName, productInfoBean.productId, productInfoBean.imageUrls[0], productInfoBean.leafCategoryId, productInfoBean.metaCategory);
                new ShareProduct(null, activity, "", "0", productId, "PDP Share Click",
                        "PDP|Instagram|ShareIcon",
                        2, productInfoShare);
                break;
            }
            case R.id.tv_pdp_cb_options:
            case R.id.iv_pdp_cb_options: {
                showToolTip();
                break;
            }
            // Opens EMIDetailActivity with the EMI record from the last EMI response, which is
            // null if none arrived.
            case R.id.tv_pdp_emi_options: {
                Intent intent = new Intent(activity, EMIDetailActivity.class);
                Bundle args = new Bundle();
                args.putParcelable("emi_options", this.emiBean);
                intent.putExtra("emi_options_bundle", args);
                startActivity(intent);
                break;
            }
            // Opens all reviews for the product; offline taps only show a toast.
            case R.id.tv_read_all_reviews:
                if (!Utils.checkInternetConnection(activity)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("product_id", productInfoBean.productId);
                bundle.putString("product_name", productInfoBean.productName);
                try {
                    bundle.putString("product_image_url", productInfoBean.imageUrls[0]);
                } catch (Exception e) {
                    Logger.log(e);
                }
                Intent intent1 = new Intent(activity, RatingAndReviewActivity.class);
                intent1.putExtra("product_info", bundle);
                startActivity(intent1);
                Map<String, Object> trackList = new Hashtable<>();
                trackList.put("appClick", "Read All Review");
                OmnitureTrackingHelper.trackAction(activity, "Product detail share tapped", trackList);
                break;
        }
    }


    /**
     * With isSet true a product already in Constants.wishlistIdList is removed and otherwise
     * added; with isSet false it is added. The callbacks arrive on this fragment.
     */
    private void addWishList(boolean isSet) {
        List<WishlistBean> wishlistBeanList = new ArrayList<>();
        WishlistBean wishlistBean = new WishlistBean();
        wishlistBean.product_id = productInfoBean.productId;
        wishlistBeanList.add(wishlistBean);
        if (Constants.wishlistIdList.contains(productInfoBean.productId) && isSet) {
            CartUtils.removeToWishList(activity, wishlistBean, this, -1);
        } else {
            CartUtils.addToWishList(activity, wishlistBeanList, this, -1,"PDP");
        }
    }


    /**
     * True when logged in; otherwise opens login for the given request and returns false.
     */
    private boolean loginCheck(String requestName) {
        if (!SharedPrefUtils.getBoolean(activity, "login_status_new", false)) {
            takeMeToLogin(requestName);
            return false;
        }
        return true;
    }


    /**
     * Starts login through the activity, so the result goes to the activity's onActivityResult,
     * not this fragment's. Each request name has its own extra and request code; an unknown name
     * starts nothing.
     */
    private void takeMeToLogin(String requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (requestCode.equalsIgnoreCase("is_from_get_friends_like_invite")) {
            intent.putExtra("is_from_get_friends_like_invite", true);
            activity.startActivityForResult(intent, 110);
            return;
        }
        if (requestCode.equalsIgnoreCase("is_from_get_friends_liker_list")) {
            intent.putExtra("is_from_get_friends_liker_list", true);
            activity.startActivityForResult(intent, 111);
            return;
        }
        if (requestCode.equalsIgnoreCase("is_from_get_friends_like_now")) {
            intent.putExtra("is_from_get_friends_like_now", true);
            activity.startActivityForResult(intent, 112);
        }
    }


    /**
     * Validates the typed pincode: empty or non-six-character input only shows a toast. A valid
     * one is saved, the button turns into a spinner, and after the zone lookup succeeds the
     * delivery and COD checks run.
     */
    private void checkDeliveryClick(){
        try {
            viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
            String pincode = etCheckDelivery.getText().toString();
            pincode = pincode == null ? "" : pincode.trim();
            if (pincode.equals("")) {
               Toast.makeText(activity, "Please enter the pincode" , Toast.LENGTH_SHORT).show();
            } else {
                if (pincode.length() != 6) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.pin_code_must_be_6_digit), Toast.LENGTH_SHORT).show();

                } else {
                    // The editor is applied after the zone request starts; loadPinCodeBlock and
                    // the other pincode readers later read this value.
                    SharedPreferences.Editor editor = SharedPrefUtils.getPref(activity).edit();
                    editor.putString(Constants.pincodeForZone, pincode);
                    btnCheckDelivery.setVisibility(View.GONE);
                    pbCheckDelivery.setVisibility(View.VISIBLE);
                    final String finalZipCode = pincode;
                    Utils.getUserZoneFromPincode(activity, pincode, false, new ZoneLisner() {
                        @Override
                        public void onZoneReceived() {
                            checkDeliveryForPincode(finalZipCode);
                            checkCodstatus(finalZipCode);
                        }
                        @Override
                        public void onZoneError() {

                        }
                    });
                    editor.apply();
                    tvPincode.setText(pincode);
                    rlCod.setVisibility(View.GONE);
                    rlShippingCharge.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
            btnCheckDelivery.setVisibility(View.VISIBLE);
            pbCheckDelivery.setVisibility(View.GONE);
        }
    }


    /**
     * Plays the shake animation on the given view.
     */
    public void shake(View v) {
        Animation anim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.shake);
        v.startAnimation(anim);
    }


    /**
     * Shares the product through the system chooser with the social message as subject and name,
     * price and link as text, e.g. Phone For ₹499 then the link. The image callback writes
     * product.jpg, attaches it, switches the type to image/jpg and prefixes the text with the
     * rating in Unicode.
     */
    private void shareProduct() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");

// Add data to the intent, the receiving app will decide
// what to do with it.
        String msg = null;
        try {
            msg = productInfoBean.socialShareMsg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        i.putExtra(Intent.EXTRA_SUBJECT, msg);
        try {
            i.putExtra(Intent.EXTRA_TEXT, productInfoBean.productName + " For" + " " + "\u20B9"+getProductPrice(tvThirdPrice) + "\n" + productInfoBean.websiteLink);
        } catch (Exception e) {
            Logger.log(e);
        }
        String link = "";
        try {
            link = productInfoBean.imageUrls[0];
        }catch (Exception e){
            Logger.log(e);
        }
        try {
            VolleySingleton.getInstance(activity).getImageLoader().get(link, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    try {
                        File f = new File(activity.getExternalCacheDir() + "/" + "product.jpg");
                        Utils.copy(response.getBitmap(), f);
                        Uri fileUri = FileProvider.getUriForFile(
                                activity,
                                "com.veldania.fileprovider",
                                new File(activity.getExternalCacheDir() + "/" + "product.jpg"));
                        if (fileUri != null) {
                            imageUriArray = new ArrayList<Uri>();
                            imageUriArray.add(fileUri);
                            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                    imageUriArray);
                            i.putExtra(Intent.EXTRA_STREAM, fileUri);
                        }
                        i.setType("image/jpg");
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String shareBody ;
                        try {
                            shareBody = Utils.getRatingInUnicode(Utils
                                    .parseFloat(productInfoBean.averageRating))
                                    + i.getExtras()
                                    .getString(Intent.EXTRA_TEXT);
                        } catch (Exception e) {
                            shareBody = i.getExtras()
                                    .getString(Intent.EXTRA_TEXT);
                        }
                        i.putExtra(Intent.EXTRA_TEXT,shareBody);

                    }catch (Exception e){
                        Logger.log(e);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();

                }
            });
        } catch (Exception e) {
            Logger.log(e);
        }
        startActivity(Intent.createChooser(i,"Share via"));

    }


    /**
     * Loads the promo strip only when metaCat matches an entry of the comma-separated
     * meta_cat_pdp_strip preference after trimming; e.g. 12, 45 matches a metaCat of 45.
     */
    private void showPromoStripBlock(){
        if (Utils.objectValidator(metaCat)) {
            String metaCatsJsonArray = SharedPrefUtils.getString(activity, "meta_cat_pdp_strip", "");
            if (Utils.objectValidator(metaCatsJsonArray)) {
                String [] listOfMatCats = metaCatsJsonArray.split(",");
                boolean verifyMetaCat  = false;
                for (int i=0;i< listOfMatCats.length;i++){
                    if (listOfMatCats[i].trim().equals(metaCat)){
                        verifyMetaCat = true;
                        break;
                    }
                }
                if (verifyMetaCat){
                    setStripBlock();
                }
            }
        }

    }private void showUpSellingBlock() {
        // Upselling is requested only when the pers_enable_PDP_android preference is on, and shown
        // only when the response has an upselling list.
        if (SharedPrefUtils.getBoolean(activity, "pers_enable_PDP_android", false)) {
            String[] productId = {this.productId};
            PersonalizeProductsUtils.getInstance().personalizeUpSellingRequest(activity, productId, new PersonalizeListener<PersonalizeUpSellParentBean>() {
                @Override
                public void loadPersonalizeBlock(PersonalizeUpSellParentBean personalizeParentBean) {
                    if (Utils.objectValidator(personalizeParentBean) && Utils.objectValidator(personalizeParentBean.upSellingResBeanList)) {
                        displayUpSellingBlock(personalizeParentBean);
                    }
                }
            });

        }
    }


    /**
     * Requests personalised products for the page and shows them as a combo block or a plain list
     * depending on is_combo_enable. The first product's A/B flag is reported, and a missing one is
     * only logged.
     */
    private void showPersonalisedBlock() {
        PersonalizeProductsUtils.getInstance().personalizeNetworkRequest(activity, productId, "PDP", new PersonalizeListener<PersonalizeParentBean>() {
            @Override
            public void loadPersonalizeBlock(PersonalizeParentBean personalizeParentBean) {
                if (SharedPrefUtils.getBoolean(activity, "is_combo_enable", false)) {
                    displayComboPersonalizeBlock(personalizeParentBean);
                } else {
                    displayPersonalisedBlock(personalizeParentBean);
                }
                try {
                    Hashtable<String, Object> map = new Hashtable<String, Object>();
                    map.put("myapp.newserverAB", personalizeParentBean.getPersonalizeProductBeanArrayList().get(0).abFlag);
                    OmnitureTrackingHelper.trackAction(getContext(), "personalize_ab", map, true);
                } catch (Exception e) {
                    com.veldania.utils.Logger.d(e.toString());
                }


            }
        });
    }


    /**
     * Adds an also-bought list titled from the response, tracked as ALSO_BOUGHT.
     */
    private void displayPersonalisedBlock(PersonalizeParentBean personalizeParentBean) {
        if (Utils.objectValidator(personalizeParentBean) && Utils.objectValidator(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
            View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, null);
            RecyclerView rvAlsoBought = (RecyclerView) view.findViewById(R.id.recyclerview);
            TextView title = (TextView) view.findViewById(R.id.tv_header);
            title.setText(personalizeParentBean.getBlockTitle());
            llPersonalisedBlock.addView(view);
            llPersonalisedBlock.setVisibility(View.VISIBLE);
            PersonalizeTrackerBean personalizeTrackerBean = getTrakerBean(productId, "ALSO_BOUGHT", "PDP");
            PersonalizeProductAdapter adapter = new PersonalizeProductAdapter(getActivity(), personalizeParentBean, personalizeTrackerBean);
            CommonUtils.setRecyclerViewLayoutManager(activity, rvAlsoBought, 1);
            rvAlsoBought.setAdapter(adapter);
        }
    }


    /**
     * Builds the frequently-bought-together block: the main product's price, name and image, the
     * suggestions list whose checkbox taps call back onClick, and a combo list that starts with
     * the main product and the first suggestion. The combo button buys the chosen combo through
     * actionBuyNow, and the total label comes from the combo adapter.
     */
    private void displayComboPersonalizeBlock(PersonalizeParentBean personalizeParentBean) {
        if (Utils.objectValidator(personalizeParentBean) && Utils.objectValidator(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
            try {
                if (Utils.objectValidator(personalizeParentBean) && Utils.objectValidator(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
                    View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_combo_block, null);
                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
                    TextView title = (TextView) view.findViewById(R.id.tv_header);
                    TextView tvProductPrice = (TextView) view.findViewById(R.id.tv_product_price);
                    tvProductPrice.setText(tvThirdPrice.getText());
                    TextView tvProductName = (TextView)view.findViewById(R.id.tv_product_name);
                    tvTotalPrice = (TextView)view.findViewById(R.id.tv_totalprice);
                    LinearLayout btnCombo = (LinearLayout)view.findViewById(R.id.btn_combo);
                    final ImageView imageView = (ImageView)view.findViewById(R.id.img_product_image);
                    title.setText(activity.getResources().getString(R.string.frequently_bought_together));
                    tvProductName.setText(productInfoBean.productName);
                    String link = "";
                    try {
                        link = productInfoBean.imageUrls[0];
                    }catch (Exception e){
                    }
                    VolleySingleton.getInstance(activity).getImageLoader().get(link, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                           imageView.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.log(error);
                        }
                    });
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                    llComboBlock.addView(view);
                    llComboBlock.setVisibility(View.VISIBLE);
                    PersonalizeTrackerBean personalizeTrackerBean = getTrakerBean(productId, "ALSO_BOUGHT", "PDP");
                    PersonalizeComboAdapter adapter = new PersonalizeComboAdapter(activity, personalizeParentBean, personalizeTrackerBean);
                    CommonUtils.setRecyclerViewLayoutManager(activity, recyclerView, 1);
                    adapter.registerLisner(this);
                    recyclerView.addItemDecoration(new SimpleDividerItemDecoration(activity));
                    recyclerView.setAdapter(adapter);
                    RecyclerView rvCombo = (RecyclerView)view.findViewById(R.id.recycler_view_combo);
                    CommonUtils.setRecyclerViewLayoutManager(activity, rvCombo, 1);
                    // getParentProduct puts the main product at index 0, which actionAddToCart
                    // skips when it copies combo items.
                    ArrayList<PersonalizeProductBean> parentProduct = getParentProduct();
                    PersonalizeProductBean personalizeProductBean = personalizeParentBean.getPersonalizeProductBeanArrayList().get(0);
                    parentProduct.add(personalizeProductBean);
                    comboViewAdapter = new ComboViewAdapter(activity,parentProduct);
                    rvCombo.setAdapter(comboViewAdapter);
                    adapter.addParentProduct(parentProduct);
                    btnCombo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isWarrentyAdd = false;
                            comboTotalList = comboViewAdapter.getComboList();
                            actionBuyNow(productInfoBean.productId);
                            Hashtable<String, Object> map = new Hashtable<String, Object>();
                            map.put("buy_now_type", comboViewAdapter.getTrackingString());
                            OmnitureTrackingHelper.trackAction(activity, "Combo Block", map, true);

                        }
                    });
                }
                tvTotalPrice.setText("Total Price"+" "+ "\u20B9" +" "+comboViewAdapter.getTotalPrice());
            }catch (Exception e){
                Logger.log(e);
            }

        }
    }


    /**
     * Adds an also-viewed list from the first upselling response when it has products, tracked as
     * ALSO_VIEWED, and reports that list's first A/B flag.
     */
    private void displayUpSellingBlock(PersonalizeUpSellParentBean personalizeUpSellParentBean) {
        if (Utils.objectValidator(personalizeUpSellParentBean.upSellingResBeanList.get(0)) && Utils.objectValidator(personalizeUpSellParentBean.upSellingResBeanList.get(0).personalizeProductBeanList)) {
            try {
                if (Utils.objectValidator(personalizeUpSellParentBean.upSellingResBeanList) && Utils.objectValidator(personalizeUpSellParentBean.upSellingResBeanList.get(0))) {
                    View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, null);
                    RecyclerView rvAlsoBought = (RecyclerView) view.findViewById(R.id.recyclerview);
                    TextView title = (TextView) view.findViewById(R.id.tv_header);
                    title.setText(activity.getResources().getString(R.string.also_viewed_block_title));
                    llUpsellingBlock.addView(view);
                    llUpsellingBlock.setVisibility(View.VISIBLE);
                    PersonalizeTrackerBean personalizeTrackerBean = getTrakerBean(productId, "ALSO_VIEWED", "PDP");
                    PersonalizeUpSellResBean personalizeUpSellResBean = personalizeUpSellParentBean.upSellingResBeanList.get(0);
                    PersonalizeUpSellingAdapter adapter = new PersonalizeUpSellingAdapter(activity, personalizeUpSellResBean, personalizeTrackerBean);
                    CommonUtils.setRecyclerViewLayoutManager(activity, rvAlsoBought, 1);
                    rvAlsoBought.setAdapter(adapter);
                    try {
                        Hashtable<String, Object> map = new Hashtable<String, Object>();
                        map.put("myapp.newestserverAB", personalizeUpSellParentBean.upSellingResBeanList.get(0).personalizeProductBeanList.get(0).abFlag);
                        OmnitureTrackingHelper.trackAction(getContext(), "personalize_ab", map, true);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }


                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }


    /**
     * Packs the product id, block name and page name that the personalised adapters use for
     * tracking.
     */
    private PersonalizeTrackerBean getTrakerBean(String blockProdId, String blockRequest, String pageType) {
        PersonalizeTrackerBean personalizeTrackerBean = new PersonalizeTrackerBean();
        try {
            personalizeTrackerBean.blockProductId = blockProdId;
            personalizeTrackerBean.pageName = pageType;
            personalizeTrackerBean.blockName = blockRequest;
        } catch (Exception e) {
            Logger.log(e);
        }
        return personalizeTrackerBean;
    }


    /**
     * When show_international_info is on, adds a collapsible row for each badge with text, one
     * line until tapped. The block shows only if at least one row was added; with the preference
     * off or no badges it hides.
     */
    private void setUpBageInfoBlock(){
        if(SharedPrefUtils.getBoolean(activity,"show_international_info",false)&& Utils.objectValidator(productInfoBean.badgesInfoList)){
            llBadgesInfoBlock.removeAllViews();
            boolean isFirstPartVisible = false;
            for (int i=0;i<productInfoBean.badgesInfoList.size();i++){
                if(Utils.objectValidator(productInfoBean.badgesInfoList.get(i).text1)) {
                    View view = null;
                    try {
                        final BadgesInfo badgesInfo = productInfoBean.badgesInfoList.get(i);
                        view = activity.getLayoutInflater().inflate(R.layout.layout_badges_info_block, null);
                        View rlBadgeBlock = view.findViewById(R.id.rl_badge_block);
                        ImageView imageView = (ImageView)view.findViewById(R.id.iv_badge_icon);
                        final ImageView imgArrowBadge = (ImageView)  view.findViewById(R.id.img_badge_arrow);
                        final TextView tvBadgeinfo = (TextView)view.findViewById(R.id.tv_badge_text);
                        if(Utils.objectValidator(badgesInfo)) {
                            imageView.setImageResource(getImageResourceId(badgesInfo.imageIdentifier));
                        }
                        tvBadgeinfo.setText(productInfoBean.badgesInfoList.get(i).text1);
                        tvBadgeinfo.setMaxLines(1);
                        rlBadgeBlock.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(tvBadgeinfo.getMaxLines()==1){
                                    imgArrowBadge.setImageResource(R.drawable.ic_up_arrow);
                                    tvBadgeinfo.setMaxLines(999);

                                } else {
                                    imgArrowBadge.setImageResource(R.drawable.ic_down_arrow);
                                    tvBadgeinfo.setMaxLines(1);
                                }

                            }
                        });
                        llBadgesInfoBlock.addView(view);
                    }  catch (Exception e) {
                        Logger.log(e);
                    }
                    isFirstPartVisible = true;
                }
            }
            if(isFirstPartVisible) {
                llBadgesInfoBlock.setVisibility(View.VISIBLE);
            }

        }else {
            llBadgesInfoBlock.setVisibility(View.GONE);
        }
    }


    /**
     * I_MOB maps to the imported icon; RFB and any other identifier map to the refurbished icon.
     */
    private int getImageResourceId(String imageIdentifier){
        if("I_MOB".equalsIgnoreCase(imageIdentifier)){
            return R.drawable.ic_pdp_imported;
        }else if ("RFB".equalsIgnoreCase(imageIdentifier)){
            return R.drawable.ic_pdp_refurbished;
        }
        return R.drawable.ic_pdp_refurbished;

    }


    /**
     * Turns the main product into a combo entry: listPrice goes to sellingPrice, price to price
     * and thirdPrice to secondPrice, with finalPrice from Utils.getFinalPrice and the first image,
     * or an empty string when there is none.
     */
    private ArrayList<PersonalizeProductBean> getParentProduct() {
        ArrayList<PersonalizeProductBean> personalizeProductBeen = new ArrayList<>();
        PersonalizeProductBean personalizeProductBean = new PersonalizeProductBean();
        personalizeProductBean.productId = productInfoBean.productId;
        personalizeProductBean.productName = productInfoBean.productName;
        personalizeProductBean.sellingPrice = String.valueOf(productInfoBean.listPrice);
        personalizeProductBean.price = String.valueOf(productInfoBean.price);
        personalizeProductBean.secondPrice = String.valueOf(productInfoBean.thirdPrice);
        personalizeProductBean.finalPrice = Utils.getFinalPrice(productInfoBean.listPrice,productInfoBean.price,productInfoBean.thirdPrice);
        String link = "";
        try {
            link = productInfoBean.imageUrls[0];
        }catch (Exception e){
        }
        personalizeProductBean.fullImageUrl = String.valueOf(link);
        personalizeProductBeen.add(personalizeProductBean);
        return personalizeProductBeen;
    }


    /**
     * Adds the price strings of the combo entries, e.g. 499 and 199 give Total Price 698; a
     * non-numeric price throws.
     */
    private String getTotalPrice(){
        String total = "";
        if(    comboViewAdapter!=null) {
            List<PersonalizeProductBean> personalizeProductBean =   comboViewAdapter.getComboList();
            int totalPrice = 0;
            for (int i=0;i<personalizeProductBean.size();i++){
                totalPrice = totalPrice + Integer.parseInt(personalizeProductBean.get(i).price);
            }
            total = "Total Price "+String.valueOf(totalPrice);
        }
        return total;
    }


    /**
     * Combo adapter callback: passes the checked products to the combo list and refreshes the
     * total.
     */
    @Override
    public void onClick(ArrayList<PersonalizeProductBean> personalizeProductBeanList) {
        comboViewAdapter.addCheckedProduct(personalizeProductBeanList);
        tvTotalPrice.setText("Total Price ₹ " + comboViewAdapter.getTotalPrice());
    }


    /**
     * Opens the resale flow in C2BActivity.
     */
    private void openResale() {
        Intent intent = new Intent(activity, C2BActivity.class);
        startActivity(intent);
    }


    /**
     * The resale status is requested only when a pincode is saved; the helper fills llResaleview.
     */
    private void showResaleBlock() {
        String pincode = SharedPrefUtils.getString(activity, Constants.pincodeForZone, "");
        if (Utils.objectValidator(pincode)) {
            ProductDetailUtils.getInstance(activity).getResaleStatus(activity, productId, llResaleview);
        }
    }


    /**
     * Asks whether to add an extended warranty, using the Material alert theme from Lollipop on.
     * Yes adds to cart directly and No dismisses; showing the dialog also starts the three-second
     * automatic add.
     */
    private void showExtendedWarentyDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        builder.setTitle("Extended Warranty")
                .setMessage("Do you want to add extended Warranty with this product.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        actionAddToCart(productId);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        autoAddtoCart(false);
                    }
                }).setCancelable(false);
        exwardialog = builder.show();
        autoAddtoCart(true);
    }


    // Counts down three seconds, then closes the warranty dialog and adds the product to the cart
    private void autoAddtoCart(boolean val) {
        try {
            // Ticks once per second with the remaining whole seconds from integer division.
            CountDownTimer timer = new CountDownTimer(3000, 1000) {

                public void onTick(long millisUntilFinished) {
                    Toast.makeText(activity, "seconds remaining: " + millisUntilFinished / 1000, Toast.LENGTH_SHORT).show();
                }

                public void onFinish() {
                    Toast.makeText(activity, "3sec complete", Toast.LENGTH_SHORT).show();
                    if (exwardialog != null && exwardialog.isShowing()) {
                        exwardialog.dismiss();
                    }
                    actionAddToCart(productId);
                }
            };
            if (val)
                timer.start();
            else timer.cancel();
        } catch (Exception e) {
        }
    }


    /**
     * Fetches the product video. The body must have status 0 and the literal message checked
     * below; the first URL and the type come from data[0]. Type G inserts the video into the
     * gallery, type R shows the video review section with a thumbnail, and other types or failures
     * hide that section.
     */
    private void setVideos() {
        ProductDetailUtils.getInstance(activity).getVideos(getActivity(), productId,
                new NetworkRequestListener<String>() {
                    @Override
                    public void onResponse(String response, int requestCode) {
                        try {
                            if (Utils.objectValidator(response) && !"failure".equalsIgnoreCase(response)) {

                                String url = "";
                                String fileType = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (JsonUtils.getInt("status", jsonObject) == 0 && "sucess".equalsIgnoreCase(JsonUtils.getString("message", jsonObject))) {
                                        JSONArray dataArray = JsonUtils.getJsonArray("data", jsonObject);
                                        jsonObject = JsonUtils.getJsonObject(dataArray, 0);
                                        url = JsonUtils.getString(0, JsonUtils.getJsonArray("url", jsonObject));
                                        fileType = JsonUtils.getString("type", jsonObject);
                                    }
                                } catch (Exception e) {
                                    Logger.log(e);
                                }
                                if (!Utils.objectValidator(url)) {
                                    return;
                                }
                                final String videoUrl = url;
                                final String yt_code = CommonUtils.extractYTId(url);

                                // The YouTube id goes in as the second gallery item, e.g. [a, b,
                                // c] becomes [a, id, b, c]; the old dots are removed so the
                                // rebuilt pager draws new ones, with the id marked as video.
                                if (Utils.objectValidator(fileType) && fileType.equalsIgnoreCase("G")) {
                                    // insert the video as the second item of the image gallery
                                    String[] urls = new String[productInfoBean.imageUrls.length];
                                    System.arraycopy(productInfoBean.imageUrls, 0, urls, 0, productInfoBean.imageUrls.length);
                                    productInfoBean.imageUrls = new String[urls.length + 1];
                                    productInfoBean.imageUrls[0] = urls[0];
                                    productInfoBean.imageUrls[1] = yt_code;
                                    for (int i = 2; i < productInfoBean.imageUrls.length; i++) {
                                        productInfoBean.imageUrls[i] = urls[i - 1];
                                    }
                                    llViewPagerIndicator.removeAllViews();
                                    circularViewPagerData();
                                    pagerAdapter.setVideoUrl(url);
                                }
                                if (Utils.objectValidator(fileType) && fileType.equalsIgnoreCase("R")) {
                                    VolleySingleton.getInstance(activity).getImageLoader().get("https://img.youtube.com/vi/" + yt_code + "/0.jpg"
                                            , new com.android.volley.toolbox.ImageLoader.ImageListener() {
                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                                                    ivYoutube.setImageBitmap(imageContainer.getBitmap());
                                                    llVideoReview.setVisibility(View.VISIBLE);
                                                    videoReviewRivider.setVisibility(View.VISIBLE);
                                                    tvReviewDivider.setVisibility(View.VISIBLE);

                                                    tvReviewDivider.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            try {
                                                                Map<String, Object> data = new HashMap<>();
                                                                data.put("appattribution", "PDP|Click|VideoReview");
                                                                OmnitureTrackingHelper.trackAction(activity, "pdp video tapped", data);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            nestedScrollView.scrollTo(nestedScrollView.getScrollX(), llVideoReview.getTop() + CommonUtils.getScreenHeightDimension(activity));
                                                        }
                                                    });

                                                    ivYoutube.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            try {
                                                                Map<String, Object> data = new HashMap<>();
                                                                data.put("appattribution", "PDP|Click|VideoReviewSection");
                                                                OmnitureTrackingHelper.trackAction(activity, "pdp video tapped", data);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            // MP4 links play in VideoPlayerActivity; other links
                                                            // open VideoViewActivity with the extracted YouTube
                                                            // id.
                                                            if (videoUrl.endsWith(".mp4")) {
                                                                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                                                                intent.putExtra("video", videoUrl);
                                                                startActivity(intent);
                                                            } else {
                                                                Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                                                                intent.putExtra("yt_code", yt_code);
                                                                getActivity().startActivity(intent);
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                    Logger.log(volleyError);
                                                }
                                            });
                                } else {
                                    llVideoReview.setVisibility(View.GONE);
                                }
                            } else
                                llVideoReview.setVisibility(View.GONE);
                        } catch (Exception e) {
                            llVideoReview.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }


    /**
     * Fetches the invite text and builds an ACTION_SEND for the com.whatsapp package with it,
     * asking the image loader for a picture that the callback attaches as product_whatsapp.jpg. An
     * empty text shows an error toast. On the send path the product is also added to the wishlist.
     */
    private void getLikesInviteNowMessage() {
        ProductDetailUtils.getInstance(activity).getFriendsLikeInviteNowText(activity, productInfoBean.productId, new PDPInviteNowListner() {
            @Override
            public void response(final String text) {
                CustomProgressDialog.dismiss(mProgress);
                if (Utils.objectValidator(text)) {
                    try {
                        Intent whatsappIntent = new Intent()
                                .setAction(Intent.ACTION_SEND)
                                .putExtra(Intent.EXTRA_TEXT, text)
                                .setType("text/plain").setPackage("com.whatsapp");

                        VolleySingleton.getInstance(activity).getImageLoader().get("https://images.storefront.example/images/ui/cashback/cashback.png",
                                new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                                        try {
                                            if (Utils.objectValidator(imageContainer)) {
                                                File imageFile = new File(activity.getExternalCacheDir() + "/" + "product_whatsapp.jpg");
                                                Utils.copy(imageContainer.getBitmap(), imageFile);

                                                Uri uri= FileProvider.getUriForFile(activity,"com.veldania.fileprovider",new File(activity.getExternalCacheDir() + "/" + "product_whatsapp.jpg"));
                                                if (uri != null) {
                                                    whatsappIntent.putExtra(Intent.EXTRA_STREAM,uri);
                                                }
                                                whatsappIntent.setType("image/jpg");
                                                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            }
                                        } catch (IOException e) {

                                        } catch (Exception e) {
                                            Logger.log(e);
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {

                                    }
                                });

                        // resolveActivity checks that some app handles the intent before it is
                        // started; otherwise the not-found toast appears.
                        if (whatsappIntent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivityForResult(whatsappIntent, 114);
                        } else {
                            Toast.makeText(getActivity(), R.string.whatsapp_not_found_msg, Toast.LENGTH_LONG).show();
                        }
                        addWishList(false);
                    } catch (Exception e) {
                        Logger.log(e);
                        Toast.makeText(activity, "Whatsapp sharing failed!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Oop's something went wrong,try again!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetError(VolleyError error) {
                CustomProgressDialog.dismiss(mProgress);
                if (error != null) {
                    Logger.log(error.getMessage());
                }
            }
        });
    }


    private interface INVITE_NOW {
        int GET_FRIENDS_LIKE_INFO = 1;
        int GET_INVITE_TEXT_INFO = 2;
        int GET_FRIENDS_LIKE_NOW_INFO = 3;
    }


    /**
     * Clears the saved liker details when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CommonUtils.resetLikerDetails(activity);
    }


    /**
     * Uses the key both as the action name and as the data key, e.g. appattribution with LDF|SHOW
     * OFFER.
     */
    private void getLikeDiscountTracking(String key, String value) {

        try {
            Hashtable<String, Object> data = new Hashtable<>();
            data.put(key, value);
            OmnitureTrackingHelper.trackAction(activity, key, data);
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    private void refreshCluesBuckStripData() {

    }


    private interface TIMER_TYPE {
        int BUY_TIMER = 1;
        int LIKE_TIMER = 2;
        int MAKE_USER_INVITER = 3;
    }


    /**
     * Required by GetWishlistListener; a full wishlist result changes nothing on this page.
     */
    @Override
    public void onGetWishlistResponse(Wishlist wishlist, int statusCode) {

    }


    private void similarClick(View view) {

    }
}
