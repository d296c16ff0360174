package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.volley.toolbox.ImageLoader;
import com.cocosw.bottomsheet.BottomSheet;
import com.veldania.R;
import com.veldania.adapter.CircularPagerAdapter;
import com.veldania.adapter.ComboViewAdapter;
import com.veldania.adapter.ExtendedWarrantyAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.bean.PDP.AppliedCBbean;
import com.veldania.bean.PDP.EMIBean;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.PDP.SizeChartBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomEditText;
import com.veldania.view.CustomProgressDialog;
import com.veldania.view.RatingCircle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Product details screen. It reads the product id, name and source page from its arguments and
 * inflates the product layout. It also receives cart and wishlist results through the listener
 * interfaces, which keep the progress indicators and the wishlist icon in step with each request.
 */
public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {
    /**
     * Request codes used to tell apart results that come back to this fragment; they must stay
     * distinct from each other.
     */
    private static final int PRODUCT_FEATURE_REQUESTCODE = 1710;
    private static final int PRODUCT_ADD_TO_CART = 1711;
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
    private boolean showNextVariant;
    private LinearLayout viewGetFriendLikesLayout, llResale, viewRlReviewAndRating;
    private View viewRlWriteAReview, viewLLLikedNow, viewRlVarientBlock, viewLLButton, viewRlFeatureIcon, llResaleview,
            viewRlReviewBlock, viewRlEasyReturnsInfoDefault, viewRlEasyReturnsInfoNormal, viewRlPriceBlock, viewRlInviteNow,
            viewllCbnxAds,viewRlExclusive,viewRlSellerInfoBlock,viewRlOfferBlock,viewRlBulkDiscountBlock,viewRlInviteFriends,
            viewRlCustomerAlsoViewing, viewRlShippingFee, viewFirstRow;
    private View tvTC, tvCopyFeatures;
    private int lastSelectedPos = 1;
    private boolean isPinCode = false, isPinCode2 = false;
    private ProductInfoBean productInfoBean;
    private LinkedHashMap<String, String> selecetedVariant = new LinkedHashMap<>();
    private String productId, productName, sourcePageName, vipClubToolTipMsg;
    private SizeChartBean sizeChartBean;
    private boolean isBuyNow, isBuyNowTimeExpire, isEcodEnable = false,isProductNotFound = false;
    private boolean isInternationMerchant = false;
    private boolean isSponsordProductTracked = false;
    private boolean isProductOutOfStock = false;
    private String metaCat = "";
    private String leafCat = "";
    private View shareKeyFeatures;
    private List<ProductInfoBean.ExtendedWarranty> extendedWarrantyList;
    private List<ProductOptions> productOptions = new ArrayList<>();
    private Activity activity;
    private ImageLoader imageLoader;
    private ProgressBar pbPdp, pbWishlist, pbCheckDelivery;
    private int finalPrice;
    private EMIBean emiBean;
    private List<PersonalizeProductBean> comboTotalList;
    private List<RatingAndReviewBean.AllReviews> reviewList;
    private RatingAndReviewBean ratingAndReviewBean;
    private RatingCircle ratingCircle;
    private ComboViewAdapter comboViewAdapter;
    private FriendsLikesInviteCartInfo friendsLikesInviteCartInfo;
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
    private int suggestedMargin = 15;
    View viewRlEasyReturnInfoPopUp;
    private RecyclerView rvCbnxAds, rvPromoStrip;
    private View viewLLChekDelivery, viewLLProductInfo, viewLLInsideScrollView, viewLLPromoStripBlock;


    public static String PAGE_NAME = "pdp";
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
    private ArrayList<Uri> imageUriArray = new ArrayList<>();
    private String stringDescToShare = "";
    /**
     * Set while an add-to-cart request is running, and cleared by both the cart response and the
     * cart error callbacks.
     */
    private boolean isAddedingToCart = false;

    public ProductDetailsFragment() {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_search_bar).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_bell_notification).setVisible(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are optional; without them productId, productName and sourcePageName stay
        // null.
        if (Utils.objectValidator(args)) {
            productId = args.getString("product_id");
            productName = args.getString("product_name");
            sourcePageName = args.getString("pdp_source_page_name");
        }
        // onAttach always runs before onCreate, so activity is already assigned here; the ads flag
        // defaults to false when the preference was never stored.
        showCriteoAds = SharedPrefUtils.getBoolean(activity, "show_criteo_ads", false);
        isEcodEnable = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On an inflate failure the error is logged and null is returned, so the fragment has no
        // view and onViewCreated is never called for it.
        try {
            return inflater.inflate(R.layout.fragment_pdp, container, false);
        } catch (Exception e) {
            Logger.log(e);
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        // The host is kept as an Activity only when the context is one; otherwise activity stays
        // null and later calls that pass it get null.
        super.onAttach(context);
        try {
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken from the shared Volley singleton, so every screen reuses one image cache instead
        // of building its own per fragment.
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
        setViews(view);
        // The page loader is shown before the network setup starts so the screen is never blank
        // while product data loads.
        pbPdp.setVisibility(View.VISIBLE);
        setUpBeforeNetworkCall(view);
    }

    @Override
    public void onGetCartResponse(CartBean cartBean, int cartQty, boolean isProductAdded, boolean mFlag) {
        CustomProgressDialog.dismiss(mProgress);
        isAddedingToCart = false;
        // Tracking reads productInfoBean; any exception from it, including an unloaded bean, is
        // only logged so the cart result still counts as handled.
        try {
            CartUtils.trackAddToCartAction(cartBean, getActivity(), "", "Product View", productInfoBean.productId, "Add To Cart");
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void onGetCartError(int code) {
        isAddedingToCart = false;
        CustomProgressDialog.dismiss(mProgress);
    }

    @Override
    public void onAddToWishlistResponse(boolean b, int n) {
        if (b) {
            ivWishlist.setImageResource(R.drawable.ic_wishlist_selected);
        } else {
            ivWishlist.setImageResource(R.drawable.ic_wishlist_unselected);
        }
        // The icon and the wishlist spinner swap places, so the icon is shown again and the
        // spinner hidden whatever the outcome.
        ivWishlist.setVisibility(View.VISIBLE);
        pbWishlist.setVisibility(View.GONE);
    }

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

    @Override
    public void onWishlistError(int n) {
        ivWishlist.setVisibility(View.VISIBLE);
        pbWishlist.setVisibility(View.GONE);
    }
}
