/*
 * Groups the build's endpoint strings, preference key names and process-wide mutable state as
 * static members of one class. The URLs are joined together once, when the class loads: app APIs
 * as API plus endpoint name plus KEY, SOA ones from the SOA host fields, info pages through
 * page(). The lists, maps and flags after the URLs are shared by every screen that reads or writes
 * them directly. Their contents last for the life of the process and are lost when it ends.
 */
package com.veldania.utils;

import android.os.Bundle;

import com.veldania.bean.CategoryBean;
import com.veldania.bean.ProductBean;
import com.veldania.db.ExecutionQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * App wide constants: the server URLs, the shared preference keys that several screens read, and
 * the few pieces of state the screens share while the app runs.
 *
 * All of the app's own APIs are on www.store.example: /api/<name>?key=... for the app APIs,
 * /soa/... for the SOA services and /pages?page=... for the info pages. Every URL that callers
 * extend with "&name=value" already carries a query string; the ones that callers extend with a
 * bare value end with the parameter that value belongs to.
 */
public class Constants {

    /**
     * With a single constant, API_SERVER can only be PRODUCTION, so any comparison of it against
     * PRODUCTION holds in this code.
     */
    public enum Server {
        PRODUCTION
    }

    /**
     * The server the build talks to. Crash reporting is started only for the production server.
     */
    public static final Server API_SERVER = Server.PRODUCTION;

    /**
     * How the user last signed in; stored by name under the "last_login_type" preference.
     */
    public enum LastLoginType {
        /**
         * Because the saved preference is the constant's name, renaming a constant means names
         * saved earlier no longer match it.
         */
        VELDANIA, FACEBOOK, GOOGLE, TRUECALLER
    }

    /**
     * Layout of the product list, with the columns (of the list's two) that one product takes.
     */
    public enum ProductViewType {
        /**
         * The list has two columns: GRIDVIEW's 1 puts two products on a row, and LISTVIEW's 2
         * gives each product a full row.
         */
        GRIDVIEW(1), LISTVIEW(2);

        /**
         * Fixed per constant by the constructor and never changed afterwards.
         */
        private final int spanCount;

        ProductViewType(int spanCount) {
            this.spanCount = spanCount;
        }

        public int getSpanCount() {
            return spanCount;
        }
    }

    /** The desktop site, which also serves the app's APIs and the static info pages. */
    public static final String hostName1 = "https://www.store.example";
    private static final String API = hostName1 + "/api/";
    /**
     * Begins with '?', so it must come straight after the endpoint name, and any later parameter
     * is joined with '&'.
     */
    private static final String KEY = "?key=YOUR_API_KEY";

    /**
     * Base URL of the SOA services (user accounts, zones, recommendations). SplashActivity stores a
     * "soa_api_url" preference here when one is set; the two host names below take their value
     * when this class loads.
     */
    public static String SOA_PRODUCTION_REGULAR = hostName1 + "/soa/";
    /**
     * Both start equal to SOA_PRODUCTION_REGULAR. They are plain fields, so assigning one later
     * affects only code that reads the field after that point. SOA_OAUTH_TOKEN_URL and
     * RECOMMENDATION_PEROSNALIZATION are joined from them when the class loads and keep the value
     * they had then.
     */
    public static String SoaHostNameRegular = SOA_PRODUCTION_REGULAR;
    /**
     * Only the token URL is built from this secure host, while the widget and size chart URLs use
     * SoaHostNameRegular.
     */
    public static String SoaHostNameSecure = SOA_PRODUCTION_REGULAR;

    /** OAuth client-credentials token of the SOA services. */
    public static final String SOA_OAUTH_TOKEN_URL = SoaHostNameSecure + "oauth/token";
    /**
     * Client id, client secret and grant type of an OAuth 2.0 client-credentials request, the flow
     * SOAGrantType names. This grant identifies the app itself, not a signed-in user.
     */
    public static final String SoaClientId = "veldania_android";
    public static final String SoaClientSecret = "YOUR_SOA_CLIENT_SECRET";
    public static final String SOAGrantType = "client_credentials";

    /** Home and category landing blocks; the page type ("H" for home) follows. */
    public static final String mobile_page_url = API + "mobile_page" + KEY + "&page_type=";
    /** Products of one home deal block; the block id follows. */
    public static final String new_deals_url = API + "deals" + KEY + "&block_id=";
    public static final String menulist = API + "menu_list" + KEY;
    /** Left menu of categories; served as {"status":"success","response":[groups]}. */
    public static final String navigation_url = API + "navigation" + KEY;
    /** Product list of a category; the category id follows. */
    public static final String subacategories_url = API + "products" + KEY + "&category_id=";
    /** Product list of a seo page; the seo name follows. */
    public static final String GETPAGE = API + "getpage" + KEY + "&seo_name=";
    /** Products of one seller's store; the seller's company id follows. */
    public static final String MERCHANT_STORE = API + "merchant_store" + KEY + "&company_id=";
    /**
     * Ends with "brand_id=", so the brand id goes right after it, as the category and seller ids
     * do in the URLs above.
     */
    public static final String PRODUCT_BY_BRAND = API + "products_by_brand" + KEY + "&brand_id=";
    /** Category property (filter) data; the category id follows. */
    public static final String PROPERTY = API + "property" + KEY + "&category_id=";
    /** Variants of a product in a list; the sku follows. */
    public static final String PRODUCT_VARIANT = API + "product_variant" + KEY + "&sku=";
    /**
     * Same endpoint as NRH_STATE. Only the fixed type value differs, category here and state
     * there.
     */
    public static final String NRH_CATEGORY = API + "nrh_market" + KEY + "&type=category";
    public static final String NRH_STATE = API + "nrh_market" + KEY + "&type=state";

    /** Search results; the url-encoded keyword follows. */
    public static final String SEARCH_URL = API + "search" + KEY + "&q=";
    /** Search results with their category tree; the url-encoded keyword follows. */
    public static final String SEARCH_HCATEGORY_URL = API + "search_hcategory" + KEY + "&q=";
    public static final String autosuggest = API + "autosuggest" + KEY;

    public static final String PRODUCTS_INFO = API + "product_info" + KEY;
    public static final String GET_PRODUCTS_INFO = API + "get_product_info" + KEY;
    public static final String PRODUCTS_FEATURES = API + "product_features" + KEY;
    public static final String PRODUCTS_REVIEW_DETAILS = API + "product_reviews" + KEY;
    public static final String EMI_OPTIONS = API + "emi_options" + KEY;
    /** Seller of a product page; the company id follows. */
    public static final String MERCHANT_INFO = API + "merchant_info" + KEY + "&company_id=";
    /** Other sellers of a product; the product id follows. */
    public static final String MORE_SELLERS_INFO = API + "more_sellers" + KEY + "&product_id=";
    /**
     * Ends with "product_id=", so the product id follows, as it does for MORE_SELLERS_INFO.
     */
    public static final String FEATURED_RECOMMENDATION = API + "featured_recommendation" + KEY + "&product_id=";
    /** Personalized widgets; the box type follows. */
    public static final String RECOMMENDATION_PEROSNALIZATION = SoaHostNameRegular + "v1/Personalizationwidget?boxType=";
    /** Delivery check of a pincode; the pincode follows. */
    public static final String pin_api = API + "pincode_check" + KEY + "&pincode=";
    /** Seller details; the company id follows. */
    public static final String merchentDetails = API + "merchant_details" + KEY + "&company_id=";
    /** Variants of a product shown in chat; the product id follows. */
    public static final String variants_api = API + "variants" + KEY + "&product_id=";

    /** Device info; the caller adds "?key=...&android_id=...". */
    public static final String phone_info_url = API + "phone_info";
    /** The app's settings, each stored as a preference under its name at start (Utils.loadAppSettings). */
    public static final String app_settings_url = API + "app_settings" + KEY;
    public static final String address_book = API + "address_book" + KEY;
    public static final String billingAdd = API + "billing_address" + KEY;
    public static final String cancle_order = API + "cancel_order" + KEY;
    public static final String order_history = API + "order_history" + KEY;
    /** Profile of the user; the user id follows. */
    public static final String my_account_mobile = API + "my_account" + KEY + "&user_id=";
    public static final String profile_details = API + "profile_details" + KEY;
    public static final String update_gender = API + "update_gender" + KEY;
    /** Returnable items of an order; the order id follows. */
    public static final String refund_api = API + "refund" + KEY + "&order_id=";
    /** One return request; the return id follows. */
    public static final String refund_detail = API + "refund_detail" + KEY + "&return_id=";
    public static final String submit_api = API + "submit_return" + KEY;
    /** Return requests of the user; user_id, page and limit follow. */
    public static final String return_history = API + "return_history" + KEY;
    /** Cancels a return request; POST {"user_id", "return_id"}. */
    public static final String cancel_return = API + "cancel_return" + KEY;
    /** POST {"user_id", "order_id", "product_id", "rating", "review"}. */
    public static final String submit_product_review = API + "submit_product_review" + KEY;
    public static final String parent_issue = API + "support_issues" + KEY;
    public static final String clues_bucks_url = API + "clues_bucks" + KEY;
    public static final String appFeedbackUrl = API + "app_feedback" + KEY;
    /** Feedback of the user's purchases; the user id follows. */
    public static final String feedback_listing = API + "feedback_listing?user_id=";

    /**
     * Static info pages, each row {name, url}; the page's JSON answer is keyed by the name. Rows are
     * addressed by index: 0 buyer central, 1 about us, 2 contact us, 8 the return confirmation,
     * 9 the return FAQ, 11 privacy policy, 12 terms of use, 13 customer support.
     */
    public static final String all[][] = new String[][] {
            page("buyer_central"),
            page("about_us"),
            page("contact_us"),
            page("privacy_policy"),
            page("user_agreement"),
            page("app-customer-support-new"),
            page("sell_with_us"),
            page("help_topic"),
            page("app-return-confirmation"),
            page("return_faq"),
            page("return_policy"),
            page("privacy_policy"),
            page("user_agreement"),
            page("app-customer-support-new")
    };

    /**
     * Builds one row of all. For example, page("about_us") gives {"about_us", hostName1 +
     * "/pages?page=about_us&key=…"}, and the name in column 0 is also the key of the page's JSON
     * answer.
     */
    private static String[] page(String name) {
        return new String[] {name, hostName1 + "/pages?page=" + name + "&key=YOUR_PAGES_API_KEY"};
    }

    /**
     * The rest of the app's APIs, named by what they do.
     */
    public interface ApiUrl {
        /**
         * Interface fields are implicitly public static final, so each entry is a constant reached
         * as Constants.ApiUrl.NAME. It is built from the same API and KEY pieces as the fields
         * above.
         */
        String REFRESH_TOKEN = API + "refresh_token" + KEY;
        String USER_PROFILE = API + "user_profile" + KEY;
        String GET_USER_NOTIFICATION = API + "user_notification" + KEY;

        // cart, wishlist and checkout
        String GET_CART = API + "get_cart" + KEY;
        String ADD_PRODUCT_TO_CART = API + "add_to_cart" + KEY;
        String DELETE_PRODUCT_FROM_CART = API + "delete_from_cart" + KEY;
        String GET_WISHLIST = API + "get_wishlist" + KEY;
        String ADD_TO_WISHLIST = API + "add_to_wishlist" + KEY;
        String REMOVE_TO_WISHLIST = API + "remove_from_wishlist" + KEY;
        String WISHLIST_PRODUCT_IDS = API + "wishlist_product_ids" + KEY;
        String ADDRESS_LIST = API + "address_list" + KEY;
        String ADD_USER = API + "add_address" + KEY;
        String EDIT_ADDRESS = API + "edit_address" + KEY;
        String CHECK_PINCODE = API + "check_pincode" + KEY;
        String GENERATE_OTP = API + "generate_otp" + KEY;
        String VERIFY_OTP = API + "verify_otp" + KEY;
        String PAYMENT_METHODS = API + "payment_methods" + KEY;
        String PLACE_ORDER = API + "place_order" + KEY;
        String PLACE_ORDER_MOMOE = API + "place_order_momoe" + KEY;
        String GET_MOMOE_IFRAME = API + "momoe_iframe" + KEY;
        String INITIATE_PAYMENT = API + "initiate_payment" + KEY;
        String GET_CHILD_ORDER = API + "child_order" + KEY;
        String CONVERT_PREPAID_TO_COD = API + "convert_prepaid_to_cod" + KEY;
        /** Order data after a failed payment; the order id follows. */
        String GET_DATA_FOR_PAYMENT_FAIL = API + "payment_fail" + KEY + "&order_id=";
        String GET_UPI_REQUEST_DATA = API + "upi_request" + KEY;
        /** The UPI app's answer for an order; the order id follows. */
        String SEND_UPI_RESPONSE = API + "upi_response" + KEY + "&order_id=";
        String GENERATE_OTP_WALLET_LINKING = API + "wallet_generate_otp" + KEY;
        String VERIFY_OTP_WALLET_LINKING = API + "wallet_verify_otp" + KEY;
        String FETCH_WALLET_BALANCE = API + "wallet_balance" + KEY;
        String SALES_BOOSTER = API + "sales_booster" + KEY;

        // product page
        String PRODUCT_SHIPPING_INFO = API + "shipping_info" + KEY;
        String COLOR_VARIANT = API + "color_variant" + KEY;
        String COD_PRODUCTS_PDP = API + "cod_products" + KEY;
        String GET_APPLIED_CB = API + "applied_clues_bucks" + KEY;
        String GET_RESALE_STATUS = API + "resale_status" + KEY;
        String INVITE_CART_INFO = API + "invite_cart_info" + KEY;
        String GET_LIKES_INVITE_NOW = API + "likes_invite_now" + KEY;
        String GET_FRIEND_LIKER_LIST = API + "friend_liker_list" + KEY;
        String GET_USER_LIKE_DISCOUNT = API + "user_like_discount" + KEY;
        String PRODUCT_VIDEOS = API + "product_videos" + KEY;
        /**
         * Unlike the API-based entries, this one and the two after it read the non-final
         * SoaHostNameRegular. Their values are therefore fixed when ApiUrl is first initialized.
         */
        String SIZE_CHART = SoaHostNameRegular + "v1/sizechart" + KEY;
        /**
         * Same Personalizationwidget path as RECOMMENDATION_PEROSNALIZATION, but KEY comes first
         * here, so a box type is added as "&boxType=…". That other URL ends in "?boxType=" and
         * carries no key.
         */
        String BEST_SELLER = SoaHostNameRegular + "v1/Personalizationwidget" + KEY;
        /**
         * The box type is fixed to ALSO_VIEWED, so this URL is used as is, without a box type from
         * the caller.
         */
        String ALSO_VIEWED = SoaHostNameRegular + "v1/Personalizationwidget" + KEY + "&boxType=ALSO_VIEWED";

        // lists and search
        String CATEGORY_FILTER = API + "category_filter" + KEY;
        String TREE_CATEGORY_FILTER = API + "tree_category_filter" + KEY;
        String TRENDING_SEARCH = API + "trending_search" + KEY;
        String NPF_SEARCH_TRENDING = API + "npf_trending_search" + KEY;

        // home
        String HOME_FEEDBACK_RATING = API + "home_feedback_rating" + KEY;
        String HOME_REMOVE_PENDING_FEEDBACK = API + "remove_pending_feedback" + KEY;
        String SUBMIT_FEEDBACK = API + "submit_feedback" + KEY;
        /** The caller adds "user_id=...". */
        String RETENTION = API + "retention?";
        String FETCH_ORDER = API + "fetch_order" + KEY;
        String NPS_QUESTIONS = API + "nps_questions" + KEY;

        // orders, returns and refunds
        String REORDER = API + "reorder" + KEY;
        String EDIT_ORDER = API + "edit_order" + KEY;
        /** Comments of a return; the return id follows. */
        String RETURN_COMMENTS = API + "return_comments" + KEY + "&return_id=";
        String ADD_COMMENT = API + "add_return_comment" + KEY;
        /** Multipart upload of one photo (field "image"); answers {"response": {"path": ...}}. */
        String UPLOAD_IMAGE = API + "upload_image" + KEY;
        String CLONE_AVAILABILITY = API + "clone_availability" + KEY;
        String REPLACEMENT_CLONE = API + "replacement_clone" + KEY;
        String CHANGE_REFUND_MODE = API + "change_refund_mode" + KEY;
        String GET_ALL_BANKS = API + "all_banks" + KEY;
        String GET_BANK_DETAILS = API + "bank_details" + KEY;
        String ADD_BANK_DETAILS = API + "add_bank_details" + KEY;
        String SEND_OTP = API + "bank_send_otp" + KEY;
        String VERIFY_OTP_ADD_BANK = API + "bank_verify_otp" + KEY;

        // sharing, reselling and the rest
        String SHARE_HISTORY = API + "share_history" + KEY;
        String LEADER_BOARD = API + "leader_board" + KEY;
        String GET_ORDER_BILLING_DETAILS = API + "order_billing_details" + KEY;
        String RESELL_MOBILE = API + "resell_mobile" + KEY;
        String C2B_USER_DETAIL = API + "c2b_user_detail" + KEY;
        String C2B_GENERATE_HASH = API + "c2b_generate_hash" + KEY;
        String CHECK_QRCODE = API + "check_qrcode" + KEY;
    }

    /**
     * These five are names under which values are saved and read, not the values themselves.
     * Changing one of the strings leaves values saved under the old name unread.
     */
    public static final String currentZoneCode = "current_zone_code";
    public static final String pincodeForZone = "pincode_for_zone";
    public static final String zoneCityName = "zone_city_name";
    public static final String DEALS_TEXT = "deals_text";
    public static final String DEALS_ICON = "deals_icon";

    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException. It holds 36 names and must stay in step with STATES_CODE.
     */
    public static final List<String> STATES = Arrays.asList(
            "Andaman and Nicobar Islands", "Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar",
            "Chandigarh", "Chhattisgarh", "Dadra and Nagar Haveli and Daman and Diu", "Delhi", "Goa",
            "Gujarat", "Haryana", "Himachal Pradesh", "Jammu and Kashmir", "Jharkhand", "Karnataka",
            "Kerala", "Ladakh", "Lakshadweep", "Madhya Pradesh", "Maharashtra", "Manipur", "Meghalaya",
            "Mizoram", "Nagaland", "Odisha", "Puducherry", "Punjab", "Rajasthan", "Sikkim",
            "Tamil Nadu", "Telangana", "Tripura", "Uttar Pradesh", "Uttarakhand", "West Bengal");

    /**
     * Entry i here is the code of entry i in STATES: index 8 is Delhi and DL, index 20 is
     * Maharashtra and MH. Both lists have 36 entries, so adding or reordering a state in one list
     * needs the same change in the other.
     */
    public static final List<String> STATES_CODE = Arrays.asList(
            "AN", "AP", "AR", "AS", "BR",
            "CH", "CT", "DN", "DL", "GA",
            "GJ", "HR", "HP", "JK", "JH", "KA",
            "KL", "LA", "LD", "MP", "MH", "MN", "ML",
            "MZ", "NL", "OR", "PY", "PB", "RJ", "SK",
            "TN", "TG", "TR", "UP", "UT", "WB");

    /** The version name sent with API calls; set when the app starts. */
    public static String versionNumber = "";
    /** Categories of the side menu, read from the category cache at start. */
    public static ArrayList<CategoryBean> categoryBeans = new ArrayList<>();
    /** Extras of a push launch that the home screen opens (order details, favourites). */
    public static Bundle bundle = null;
    /** The recently viewed products table; opened when the app starts. */
    public static ExecutionQuery executionQuery;
    /**
     * An in-memory list that starts empty in each new process and is a separate object from the
     * table behind executionQuery. Nothing in this class keeps the two in step.
     */
    public static ArrayList<ProductBean> recentlly_viewed_Products = new ArrayList<>();
    /**
     * Product ids kept as strings. Being an ArrayList, a lookup with contains() scans the whole
     * list, and an id added twice is stored twice.
     */
    public static ArrayList<String> wishlistIdList = new ArrayList<>();
    public static String wishlistCartId = "";
    /**
     * Starts at 0 in each new process. It is a plain int, and this class never saves it anywhere.
     */
    public static int cartItemCount = 0;
    /** Product id -> whether the neighbourhood store has it in the cart. */
    public static HashMap<String, Boolean> hashmap_neighbourhoodCartData = new HashMap<>();
    /** Ids of products fulfilled by the marketplace seen on product pages. */
    public static ArrayList<String> mfcProducts = new ArrayList<>();
    /** Ids of sold-out products seen since the last page state was tracked. */
    public static HashSet<String> outOfStockProductSet = new HashSet<>();
    /**
     * This string and the flags below are plain static fields shared by every screen. Each keeps
     * its value until some code assigns it again or the process ends, and nothing in this class
     * resets them.
     */
    public static String currentUtmSource = "";
    public static String DEAL_TYPE = "";
    public static String DEAL_TYPE_URL = "";
    public static boolean IS_DEAL = false;
    public static boolean isAMPLink = false;
    /**
     * Starts true, as does omnitureTrackingActive, while the other flags here start false.
     */
    public static boolean isAdapterHasNotified = true;
    public static boolean isFromCatOmniture = false;
    public static boolean omnitureHomeClicked = false;
    public static boolean omnitureTrackingActive = true;
    /** Caught exceptions go to Crashlytics too; set by CrashlyticsTracker.start. */
    public static boolean isNonFatalLogEnabled = false;
}
