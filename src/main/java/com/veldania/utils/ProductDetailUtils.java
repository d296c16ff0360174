/*
 * Sends the network requests behind a product detail screen and hands the parsed results to
 * caller-supplied listeners. This covers product info, features, reviews, EMI, merchant and seller
 * data, delivery, COD, size chart, videos, cashback, sponsored products, resale and friends'
 * likes. A typical method first builds a NetworkRequest.ResponseListener whose parseData turns the
 * raw response string into a bean, returning null when parsing fails, and whose onResponse and
 * onError pass the outcome on to the caller. It then assembles the URL, HTTP method and optional
 * JSON body, and calls execute. Several URLs and bodies take values stored in SharedPrefUtils
 * (zone code, pincode, user and liker ids), read through mContext when the call is built.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.PDP.AppliedCBbean;
import com.veldania.bean.PDP.CodInfoBean;
import com.veldania.bean.PDP.DeliveryInfoBean;
import com.veldania.bean.PDP.EMIBean;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.PDP.MerchantInfoBean;
import com.veldania.bean.PDP.MoreSellersInfoBean;
import com.veldania.bean.PDP.PDPFriendsLikerListBean;
import com.veldania.bean.PDP.ProductFeaturesBean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.SizeChartBean;
import com.veldania.bean.PDP.SponseredProductsBean;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.fragments.MerchantDetailsFragment;
import com.veldania.listener.AppliedCBInf;
import com.veldania.listener.GetFriendsLikesListner;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.listener.PDPGetLikDiscountListner;
import com.veldania.listener.PDPInviteNowListner;
import com.veldania.listener.PDPLikerListListner;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.DeliveryInfoParser;
import com.veldania.parser.EmiParser;
import com.veldania.parser.MerchantInfoParser;
import com.veldania.parser.MoreSellerInfoParser;
import com.veldania.parser.PDPParsers;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailUtils {

    private static final String TAG = ProductDetailUtils.class.getName();

    /**
     * Static holder consulted by getInstance; while it is null, getInstance returns a newly built
     * object instead.
     */
    private static ProductDetailUtils productDetailUtils;

    /**
     * Context passed to the constructor, used for SharedPrefUtils reads and as the request context
     * in methods that do not take their own Context argument.
     */
    private Context mContext;
    private CustomProgressDialog progressDialog;

    private ProductDetailUtils(Context context) {
        mContext = context;
    }

    /**
     * Returns the stored instance when the static field is set; otherwise builds one bound to the
     * given context.
     */
    public static ProductDetailUtils getInstance(Context context) {
        if (productDetailUtils == null) {
            return new ProductDetailUtils(context);
        }
        return productDetailUtils;
    }

    /**
     * Fetches product info with GET and parses it with PDPParsers.getProductInfo using the false
     * flag; getProductInfoForReturn uses the same parser with true. A parse failure reaches
     * volleyListener.onResponse as a null bean, not as an error.
     */
    public void getProductInfo(String productId, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<ProductInfoBean> responseListener = new NetworkRequest.ResponseListener<ProductInfoBean>() {
            @Override
            public ProductInfoBean parseData(String data) throws JSONException {
                // Any exception while reading the JSON or parsing is printed and turned into a
                // null result, so callers must handle a null response.
                try {
                    JSONObject jsonObject = JsonUtils.getJsonObject(data);
                    return new PDPParsers().getProductInfo(jsonObject, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(ProductInfoBean response) {
                volleyListener.onResponse(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };
        String url;
        // The default "0000" stands for "no zone stored"; the zone parameter is added only for a
        // valid, different value. For example, a stored "0110" yields
        // PRODUCTS_INFO&product_id=P1&app_version=1&zone=0110, while an absent preference yields
        // the URL without &zone.
        String currentZonestr = SharedPrefUtils.getString(mContext, Constants.currentZoneCode, "0000");
        String url1 = Constants.PRODUCTS_INFO + "&product_id=" + productId + "&app_version=1";
        if (Utils.objectValidator(currentZonestr) && !currentZonestr.equalsIgnoreCase("0000")) {
            url = Constants.PRODUCTS_INFO + "&product_id=" + productId + "&app_version=1" + "&zone=" + currentZonestr;
        } else {
            url = url1;
        }
        NetworkRequest networkRequest = new NetworkRequest<>(mContext, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.execute(url);
    }

    /**
     * Fetches reseller product info with GET and parses it with PDPParsers.getResellerProductInfo;
     * as with getProductInfo, a parse failure is delivered as a null bean through onResponse.
     */
    public void getResellerProdcutInfo(String productId, final VolleyListener volleyListener) {

        NetworkRequest.ResponseListener<ProductInfoBean> responseListener = new NetworkRequest.ResponseListener<ProductInfoBean>() {
            @Override
            public ProductInfoBean parseData(String data) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.getJsonObject(data);
                    return new PDPParsers().getResellerProductInfo(jsonObject, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(ProductInfoBean response) {
                volleyListener.onResponse(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };

        String url;
        String currentZonestr = SharedPrefUtils.getString(mContext, Constants.currentZoneCode, "0000");
        String url1 = Constants.PRODUCTS_INFO + "&product_id=" + productId + "&app_version=1";
        if (Utils.objectValidator(currentZonestr) && !currentZonestr.equalsIgnoreCase("0000")) {
            url = Constants.PRODUCTS_INFO + "&product_id=" + productId + "&app_version=1" + "&zone=" + currentZonestr;
        } else {
            url = url1;
        }

        NetworkRequest networkRequest = new NetworkRequest<>(mContext, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.GET);
        // The request goes to a fixed reseller products endpoint with only the product id appended
        // as a query parameter.
        networkRequest.execute("http://api.marketplace.example/api/v11/reseller_products?key=YOUR_API_KEY&product_id=" + productId);
    }

    /**
     * Fetches product info for the return flow with a POST to GET_PRODUCTS_INFO tagged platform=A,
     * and parses with the true flag on PDPParsers.getProductInfo.
     */
    public void getProductInfoForReturn(String productId, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<ProductInfoBean> responseListener = new NetworkRequest.ResponseListener<ProductInfoBean>() {
            @Override
            public ProductInfoBean parseData(String data) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.getJsonObject(data);
                    return new PDPParsers().getProductInfo(jsonObject, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(ProductInfoBean response) {
                volleyListener.onResponse(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };
        String url = Constants.GET_PRODUCTS_INFO + "&product_id=" + productId + "&platform=A";

        NetworkRequest networkRequest = new NetworkRequest<>(mContext, String.class, responseListener);
        // Builds the body {"info_type":"custom","extra_fields":["variant_hex_code"]}; if a put
        // fails, the exception is printed and whatever was added so far is still sent.
        JSONObject js = new JSONObject();
        try {
            js.put("info_type", "custom");
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("variant_hex_code");
            js.put("extra_fields", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        networkRequest.setBody(js.toString());
        networkRequest.setRequestMethod(Request.Method.POST);
        networkRequest.execute(url);
    }

    /**
     * Fetches the feature text for a product with GET and wraps the parser's string array into a
     * ProductFeaturesBean.
     */
    public void getProductFeature(String productId, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<ProductFeaturesBean> responseListener = new NetworkRequest.ResponseListener<ProductFeaturesBean>() {
            @Override
            public ProductFeaturesBean parseData(String data) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.getJsonObject(data);

                    // Only a string status equal to "1" (case-insensitive) with a non-null data
                    // array produces a bean; anything else returns null.
                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("1")) {
                        JSONArray jsonArray = JsonUtils.getJsonArray("data", jsonObject);
                        if (jsonArray != null) {
                            ProductFeaturesBean productFeaturesBean = new ProductFeaturesBean();
                            // The parser returns positional strings: index 0 is the feature text,
                            // 1 the key-feature text, 2 the tracking data.
                            String featureStrArray[] = new PDPParsers().getNewProductFeature(jsonArray);

                            if(Utils.objectValidator(featureStrArray)) {
                                // A shorter array throws inside this inner try, leaving the later
                                // fields unset. For example, a two-element array fills
                                // productFeatureStr and productKeyFeatureStr but not the tracking
                                // data, and the bean is still returned.
                                try {
                                    productFeaturesBean.productFeatureStr = featureStrArray[0];
                                    productFeaturesBean.productKeyFeatureStr = featureStrArray[1];
                                    productFeaturesBean.productKeyFeatureTrackingData = featureStrArray[2];
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // When featureStrArray fails validation, the bean is returned with no
                            // fields filled rather than null.
                            return productFeaturesBean;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(ProductFeaturesBean response) {
                volleyListener.onResponse(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };

        String url = Constants.PRODUCTS_FEATURES + "&product_id=" + productId;

        NetworkRequest networkRequest = new NetworkRequest<>(mContext, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.execute(url);
    }

    /**
     * Fetches one page of ratings and reviews; page is sent as given and filter selects an
     * optional filter parameter.
     */
    public void getReviews(String productId, String page, int filter, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<RatingAndReviewBean> responseListener = new NetworkRequest.ResponseListener<RatingAndReviewBean>() {
            @Override
            public RatingAndReviewBean parseData(String data) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.getJsonObject(data);
                    String message = JsonUtils.getString("message", jsonObject);
                    // The response counts as usable only when its message equals "success"
                    // (case-insensitive) and it has a data object; otherwise the result is null.
                    if (message.equalsIgnoreCase("success")) {
                        JSONObject jsonObject1 = JsonUtils.getJsonObject("data", jsonObject);
                        if (jsonObject1 != null) {
                            return new PDPParsers().getReviews(jsonObject1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(RatingAndReviewBean response) {
                volleyListener.onResponse(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };
        // The request always asks for object_type=P together with the useful, rated and
        // detail_rating flags set to 1.
        String url1 = Constants.PRODUCTS_REVIEW_DETAILS + "&pid=" + productId + "&object_type=P&useful=1&rated=1&detail_rating=1&page=" + page;

        String url;
        // A filter of 0 means no filter; any other value is appended. For example, filter 4 gives
        // ...&page=2&filter=4.
        if (filter != 0) {
            url = url1 + "&filter=" + String.valueOf(filter);
        } else {
            url = url1;
        }

        NetworkRequest networkRequest = new NetworkRequest<>(mContext, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.execute(url);
    }

    /**
     * Fetches EMI options for a product at a given cart total; both values are concatenated into
     * the URL as received.
     */
    public void getEmiDetails(String productId, String cartTotal, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<EMIBean> responseListener = new NetworkRequest.ResponseListener<EMIBean>() {
            @Override
            public EMIBean parseData(String data) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.getJsonObject(data);
                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                        // Only the first object of the response array is parsed, and only when
                        // status is "success" and the array passes Utils.objectValidator.
                        JSONArray emiOptionsArrays = JsonUtils.getJsonArray("response", jsonObject);
                        if (Utils.objectValidator(emiOptionsArrays)) {
                            EmiParser emiParser = new EmiParser();
                            return emiParser.parseEmiOptions(emiOptionsArrays.getJSONObject(0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(EMIBean response) {
                volleyListener.onResponse(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        };

        String url = Constants.EMI_OPTIONS + "&product_id_string=" + productId + "&carttotal=" + cartTotal;
        NetworkRequest networkRequest = new NetworkRequest<>(mContext, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.execute(url);
    }

    /**
     * Fetches merchant info by company id, which is appended directly after MERCHANT_INFO, adding
     * the stored zone the same way getProductInfo does.
     */
    public void getMerchantInfo(String companyId, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<MerchantInfoBean> responseListener = new NetworkRequest.ResponseListener<MerchantInfoBean>() {
            @Override
            public MerchantInfoBean parseData(String data) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.getJsonObject(data);
                    // A bean is produced only for status "success" with a valid response object;
                    // parse errors are logged through Logger and yield null.
                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONObject merchantInfoObject = JsonUtils.getJsonObject("response", jsonObject);
                        if (Utils.objectValidator(merchantInfoObject)) {
                            MerchantInfoParser parser = new MerchantInfoParser();
                            return parser.parseMerchantInfo(merchantInfoObject);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
                return null;
            }

            @Override
            public void onResponse(MerchantInfoBean response) {
                volleyListener.onResponse(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };


        String url;
        String currentZonestr = SharedPrefUtils.getString(mContext, Constants.currentZoneCode, "0000");
        String url1 = Constants.MERCHANT_INFO + companyId;
        if (Utils.objectValidator(currentZonestr) && !currentZonestr.equalsIgnoreCase("0000")) {
            url = Constants.MERCHANT_INFO + companyId + "&zone=" + currentZonestr;
        } else {
            url = url1;
        }
        NetworkRequest networkRequest = new NetworkRequest<>(mContext, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.execute(url);
    }

    /**
     * Fetches the list of other sellers for a product, with optional zone and pincode filters.
     */
    public void getMoreSellersInfo(String productId, String pincode, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<MoreSellersInfoBean> responseListener = new NetworkRequest.ResponseListener<MoreSellersInfoBean>() {
            @Override
            public MoreSellersInfoBean parseData(String data) throws JSONException {
                try {
                    // Uses new JSONObject directly, so a malformed body throws here and is turned
                    // into a null result by the catch below.
                    JSONObject jsonObject = new JSONObject(data);
                    MoreSellerInfoParser moreSellerInfoParser = new MoreSellerInfoParser();
                    return moreSellerInfoParser.parseMoreSellersInfoData(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(MoreSellersInfoBean response) {
                volleyListener.onResponse(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };

        String url;
        String currentZonestr = SharedPrefUtils.getString(mContext, Constants.currentZoneCode, "0000");
        String url1 = Constants.MORE_SELLERS_INFO + productId;
        if (Utils.objectValidator(currentZonestr) && !currentZonestr.equalsIgnoreCase("0000")) {
            url = Constants.MORE_SELLERS_INFO + productId + "&zone=" + currentZonestr;
        } else {
            url = url1;
        }
        // The pincode comes after any zone. For example, zone 0110 and pincode 560001 give
        // MORE_SELLERS_INFO + productId + "&zone=0110&pincode=560001".
        if (Utils.objectValidator(pincode)) {
            url = url + "&pincode=" + pincode;
        }
        NetworkRequest networkRequest = new NetworkRequest<>(mContext, String.class, responseListener);
        networkRequest.execute(url);
        networkRequest.setRequestMethod(Request.Method.GET);
    }

    /**
     * Checks delivery for a pincode and product with a request to pin_api, parsing a successful
     * response into a DeliveryInfoBean.
     */
    public void getDeliveryInfo(String pinCode, String selectedProductId, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<DeliveryInfoBean> responseListener = new NetworkRequest.ResponseListener<DeliveryInfoBean>() {
            @Override
            public DeliveryInfoBean parseData(String data) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.getJsonObject(data);

                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONObject responseJsonObject = JsonUtils.getJsonObject("response", jsonObject);
                        if (Utils.objectValidator(responseJsonObject)) {
                            DeliveryInfoParser deliveryInfoParser = new DeliveryInfoParser();
                            return deliveryInfoParser.parseDeliveryInfo(responseJsonObject);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
                return null;
            }

            @Override
            public void onResponse(DeliveryInfoBean response) {
                volleyListener.onResponse(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };

        NetworkRequest networkRequest = new NetworkRequest<>(mContext, String.class, responseListener);

        String url = Constants.pin_api + pinCode + "&product_ids=" + selectedProductId;

        // The visitor id is read from preferences and appended only when Utils.objectValidator
        // accepts it, so an empty default leaves the URL unchanged.
        String omniVisitorId = SharedPrefUtils.getString(mContext, "omniture_visiter_marketing_id", "");
        if (Utils.objectValidator(omniVisitorId)) {
            url = url + "&visitor_id=" + omniVisitorId;
        }

        networkRequest.execute(url);
    }

    /**
     * Requests the size chart using the caller's context rather than mContext, with retry and the
     * SOA flag turned on; parsing happens in SizeChart.onResponse, not in parseData.
     */
    public void getSizeChart(Context context, String productId, NetworkRequestListener networkRequestListener) {
        NetworkRequest networkRequest = new NetworkRequest<>(context,
                String.class, new SizeChart(networkRequestListener));
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.setRetry(true);
        networkRequest.setSoaRequest(true);

        String sizeChartUrl = Constants.ApiUrl.SIZE_CHART +
                "&product_id=" + productId;
        networkRequest.execute(sizeChartUrl);
    }

    /**
     * Listener that receives the raw string and does the JSON work in onResponse. It calls back
     * only when status is the integer 1 and a data object exists, passing the parsed SizeChartBean
     * with code 0. Any other outcome, including a parse exception or a network error, is only
     * logged, and the caller gets no callback.
     */
    class SizeChart implements NetworkRequest.ResponseListener<String> {
        private NetworkRequestListener<SizeChartBean> sizeChartListener;

        public SizeChart(NetworkRequestListener<SizeChartBean> sizeChartListener) {
            this.sizeChartListener = sizeChartListener;
        }

        @Override
        public void onResponse(String response) {
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = JsonUtils.getInt("status", jsonObject);
                    if (status == 1) {
                        JSONObject jsonObject1 = JsonUtils.getJsonObject("data", jsonObject);
                        if (jsonObject1 != null) {
                            PDPParsers pdpParsers = new PDPParsers();
                            SizeChartBean sizeChartBean = pdpParsers.getSizeChart(jsonObject1);
                            sizeChartListener.onResponse(sizeChartBean, 0);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }

        @Override
        public void onError(VolleyError volleyError) {
            Logger.e(volleyError.getMessage());
        }

        @Override
        public String parseData(String data) throws JSONException {
            return data;
        }
    }

    /**
     * Requests product videos for a product id with GET and hands the raw response string to the
     * caller through Videos.
     */
    public void getVideos(Context context, String productId, NetworkRequestListener networkRequestListener) {
        NetworkRequest networkRequest = new NetworkRequest<>(context,
                String.class, new Videos(networkRequestListener));
        networkRequest.setRequestMethod(Request.Method.GET);

        String sizeChartUrl = Constants.ApiUrl.PRODUCT_VIDEOS +"&" +
               "pid=" + productId;
        networkRequest.execute(sizeChartUrl);
    }

    /**
     * Passes the raw response text unchanged to the listener with code 0 when
     * Utils.objectValidator accepts it; it does no JSON parsing, and errors are only logged.
     */
    class Videos implements NetworkRequest.ResponseListener<String> {
        private NetworkRequestListener<String> videoUrl;

        public Videos(NetworkRequestListener<String> videoUrl) {
            this.videoUrl = videoUrl;
        }

        @Override
        public void onResponse(String response) {
            if (Utils.objectValidator(response)) {
                videoUrl.onResponse(response, 0);
            }
        }

        @Override
        public void onError(VolleyError volleyError) {
            Logger.e(volleyError.getMessage());
        }

        @Override
        public String parseData(String data) throws JSONException {
            return data;
        }
    }

    /**
     * Asks the server how much cashback applies to totalPrice, sending the stored user_id, a fixed
     * user_segment and the price as a POST body.
     */
    public void getAppliedCB(String totalPrice, final AppliedCBInf volleyListener) {
        NetworkRequest.ResponseListener<AppliedCBbean> responseListener = new NetworkRequest.ResponseListener<AppliedCBbean>() {
            @Override
            public AppliedCBbean parseData(String data) {
                // The bean is created before parsing starts, so a non-200 status or a
                // JSONException still hands the caller a bean rather than null.
                AppliedCBbean appliedCBbean = null;
                try {
                    appliedCBbean = new AppliedCBbean();
                    JSONObject job1 = new JSONObject(data);

                    // Status is compared as the integer 200, and the value is read from
                    // response.cb_balance_details.user_cb_applicable_data.user_total_cb_applicable.
                    if (JsonUtils.getInt("status", job1) == 200) {
                        JSONObject cb_balance_details = JsonUtils.getJsonObject("cb_balance_details",
                                JsonUtils.getJsonObject("response", job1));
                        JSONObject objAppliedData = JsonUtils.getJsonObject("user_cb_applicable_data", cb_balance_details);
                        appliedCBbean.appliedUserCB = JsonUtils.getString("user_total_cb_applicable", objAppliedData);
                    }
                } catch (JSONException e) {
                }

                // an empty bean is returned when the status is not 200 or parsing fails
                return appliedCBbean;
            }

            @Override
            public void onResponse(AppliedCBbean response) {
                // A null listener is allowed here; the result is simply dropped.
                if (volleyListener != null) {
                    volleyListener.getAppliedCBData(response);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

                if (volleyListener != null) {
                    volleyListener.onError();
                }
            }
        };

        NetworkRequest networkRequest = new NetworkRequest<>(mContext, String.class, responseListener);


        JSONObject js = new JSONObject();
        try {
            js.put("user_id", SharedPrefUtils.getString(mContext, "user_id", ""));
            js.put("user_segment", "LC");
            js.put("price", totalPrice);


        } catch (Exception e) {
            e.printStackTrace();
        }

        networkRequest.setBody(js.toString());
        networkRequest.setRequestMethod(Request.Method.POST);

        networkRequest.execute(Constants.ApiUrl.GET_APPLIED_CB);
    }

    /**
     * Loads sponsored products for a category and product when a base URL is stored in
     * preferences, and reports through networkRequestListener with code 0 for a usable list or
     * code 1 with null otherwise.
     */
    public void getSponsoredProductData(final Activity activity, final String catId, String productId, final NetworkRequestListener<ArrayList<SponseredProductsBean>> networkRequestListener) {

        // A null or invalid category id, or one equal to "0" or "-1" after trimming, returns at
        // once without a request or a callback.
        if (!Utils.objectValidator(catId) || catId.trim().equals("0") || catId.trim().equals("-1")) {
            return;
        }

        NetworkRequest.ResponseListener<ArrayList<SponseredProductsBean>> responseListener = new NetworkRequest.ResponseListener<ArrayList<SponseredProductsBean>>() {
            @Override
            public ArrayList<SponseredProductsBean> parseData(String data) {
                if (Utils.objectValidator(data)) {
                    return new PDPParsers().parseSponsoredProductData(activity, data);
                }
                return null;
            }

            @Override
            public void onResponse(ArrayList<SponseredProductsBean> response) {
                if (networkRequestListener != null) {
                    // An empty or invalid list, like a network error, is reported as (null, 1), so
                    // callers can tell the two outcomes apart only by the code.
                    if (Utils.objectValidator(response)) {
                        networkRequestListener.onResponse(response, 0);
                    } else {
                        networkRequestListener.onResponse(null, 1);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (networkRequestListener != null) {
                    networkRequestListener.onResponse(null, 1);
                }
            }
        };

        String baseUrl = SharedPrefUtils.getString(activity, "sponsored_product_base_url", null);
        // Without a stored sponsored_product_base_url, no request is sent and the listener is
        // never called.
        if (Utils.objectValidator(baseUrl)) {
            NetworkRequest networkRequest = new NetworkRequest<>(activity, String.class, responseListener);
            networkRequest.setRequestMethod(Request.Method.GET);
            // For example, catId "12" and productId "345" produce baseUrl followed by
            // CID=12&productId=345&pageType=PDP&TC=10&CHANNEL=A&uid= and the device's Android id.
            String url = String.format(baseUrl + "CID=%s&productId=%s&pageType=PDP&TC=10&CHANNEL=A&uid=%s", catId, productId, Utils.getAndroidId(activity));
            Logger.d("Test12", "Sponsered Url = " + url);
            networkRequest.execute(url);
        }
    }

    /**
     * Checks cash-on-delivery availability for one product at one pincode, posting
     * {"products":[{"product_id":...,"user_pincode":...}]} as JSON.
     */
    public void getCodStatus(Context context, String sellectedPincode, String selectedProductId, final VolleyListener volleyListener) {
        final JSONObject jsonObject = new JSONObject();

        try {
            JSONArray productsArray = new JSONArray();
            JSONObject productJsonObject = new JSONObject();
            productJsonObject.put("product_id", selectedProductId);
            productJsonObject.put("user_pincode", sellectedPincode);
            productsArray.put(productJsonObject);

            jsonObject.put("products", productsArray);

        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkRequest networkRequest = new NetworkRequest<>(context, String.class, new NetworkRequest.ResponseListener<CodInfoBean>() {
            @Override
            public CodInfoBean parseData(String data) throws JSONException {
                try {
                    JSONObject responseJSON = JsonUtils.getJsonObject(data);

                    // A bean is returned only for the string status "200", and only the first
                    // entry of response.products_cod_info is parsed; only JSONException is caught
                    // on this path.
                    if (responseJSON.has("status") && responseJSON.getString("status").equalsIgnoreCase("200")) {
                        JSONArray CODProducts = JsonUtils.getJsonArray("products_cod_info", JsonUtils.getJsonObject("response", responseJSON));
                        JSONObject productInfoJsonObject = CODProducts.getJSONObject(0);
                        return new PDPParsers().getCodInfo(productInfoJsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(CodInfoBean response) {
                if (volleyListener != null) {
                    volleyListener.onResponse(response);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyListener != null) {
                    volleyListener.onError(volleyError);
                }
            }
        });
        // The request is sent with the secure flag off, as a POST with an explicit JSON UTF-8
        // content type header, to the fixed COD endpoint.
        networkRequest.setSecureRequest(false);
        networkRequest.setRequestMethod(Request.Method.POST);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        networkRequest.setHeader(headers);
        networkRequest.setBody(jsonObject.toString());

        networkRequest.execute(Constants.ApiUrl.COD_PRODUCTS_PDP);
    }

    /**
     * Shows or hides the resale view straight from the response instead of returning a bean; the
     * pincode comes from the stored pincodeForZone value, with an empty default.
     */
    public void getResaleStatus(Context context, String productId, final View llResale) {
        NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObject = JsonUtils.getJsonObject(response);
                    // Visibility changes only when msg is "success" and status is "1" and
                    // show_widget is present: "Y" shows the view, any other value hides it.
                    // Otherwise the view keeps its current visibility.
                    if (responseObject.has("msg") && responseObject.has("status") && responseObject.getString("msg").equalsIgnoreCase("success") && responseObject.getString("status").equalsIgnoreCase("1")) {
                        JSONObject jsonObject = JsonUtils.getJsonObject("response", responseObject);
                        if (jsonObject.has("show_widget")) {
                            if (jsonObject.getString("show_widget").equalsIgnoreCase("Y"))
                                llResale.setVisibility(View.VISIBLE);
                            else llResale.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                    // A failure while reading the response shows the widget, while a network error
                    // hides it.
                    llResale.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                llResale.setVisibility(View.GONE);
            }
        };

        String pincode = SharedPrefUtils.getString(mContext, Constants.pincodeForZone, "");

        NetworkRequest networkRequest = new NetworkRequest<>(mContext, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.execute(Constants.ApiUrl.GET_RESALE_STATUS + "&pin_number=" + pincode + "&pid=" + productId);
    }

    /**
     * Loads invite and cart info for a product, deciding from the stored user and liker ids whose
     * data to request.
     */
    public void getInviteCartInfoData(Context context, String pid, final GetFriendsLikesListner volleyListener) {

        NetworkRequest.ResponseListener<FriendsLikesInviteCartInfo> inviteCartinfoListner = new NetworkRequest.ResponseListener<FriendsLikesInviteCartInfo>() {
            @Override
            public FriendsLikesInviteCartInfo parseData(String data) throws JSONException {
                PDPParsers pdpParsers = new PDPParsers();
                try {
                    FriendsLikesInviteCartInfo cartInfo = pdpParsers.getInviteCartInfo(data);
                    return cartInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(FriendsLikesInviteCartInfo response) {
                if (volleyListener != null) {
                    volleyListener.response(response);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyListener != null) {
                    volleyListener.onGetError(volleyError);
                }
            }
        };


        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("product_id", pid);
            String user_id = SharedPrefUtils.getString(mContext, "user_id", "");
            String liker_user_id = SharedPrefUtils.getString(mContext, "liker_user_id", "");
            // When a different liker id is stored, the roles swap. For example, user "A" with
            // liker "B" sends user_id B and liker_id A; with an empty user id it sends user_id B,
            // liker_id "" and is_liker "1"; with no liker id, or liker equal to user, it sends
            // only user_id A.
            if (!liker_user_id.isEmpty() && !user_id.equalsIgnoreCase(liker_user_id)) {
                jsonObject.put("user_id", liker_user_id);
                jsonObject.put("liker_id", user_id);
                if (user_id.isEmpty()) {
                    jsonObject.put("is_liker", "1");
                }
            } else {
                jsonObject.put("user_id", user_id);
            }
            Logger.e(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        NetworkRequest networkRequest = new NetworkRequest<>(context, String.class, inviteCartinfoListner);
        networkRequest.setBody(jsonObject.toString());
        networkRequest.setRequestMethod(Request.Method.POST);

        networkRequest.execute(Constants.ApiUrl.INVITE_CART_INFO);
    }

    /**
     * Fetches the invite-now message for a product by posting the stored user_id and the product
     * id; PDPParsers extracts the text, and a parse failure yields null.
     */
    public void getFriendsLikeInviteNowText(Context context, String pid, final PDPInviteNowListner volleyListener) {

        NetworkRequest.ResponseListener<String> inviteNowListner = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String data) throws JSONException {
                PDPParsers pdpParsers = new PDPParsers();
                try {
                    String message = pdpParsers.getInviteNowMessage(data);
                    return message;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(String response) {
                if (volleyListener != null) {
                    volleyListener.response(response);
                }

            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyListener != null) {
                    volleyListener.onGetError(volleyError);
                }
            }
        };

        NetworkRequest networkRequest = new NetworkRequest<>(mContext, String.class, inviteNowListner);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", SharedPrefUtils.getString(mContext, "user_id", ""));
            jsonObject.put("product_id", pid);

        } catch (Exception e) {
            e.printStackTrace();
        }

        networkRequest.setBody(jsonObject.toString());
        networkRequest.setRequestMethod(Request.Method.POST);
        networkRequest.execute(Constants.ApiUrl.GET_LIKES_INVITE_NOW);
    }

    /**
     * Fetches the list of friends who liked a product, posting the same user_id and product_id
     * body as the invite-now call; a parse failure yields null.
     */
    public void getFriendsLikerList(Context context, String pid, final PDPLikerListListner volleyListener) {

        NetworkRequest.ResponseListener<ArrayList<PDPFriendsLikerListBean>> likerListner = new NetworkRequest.ResponseListener<ArrayList<PDPFriendsLikerListBean>>() {
            @Override
            public ArrayList<PDPFriendsLikerListBean> parseData(String data) throws JSONException {
                PDPParsers pdpParsers = new PDPParsers();
                try {
                    ArrayList<PDPFriendsLikerListBean> likerlist = pdpParsers.getFriendLikerList(data);
                    return likerlist;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(ArrayList<PDPFriendsLikerListBean> response) {
                if (volleyListener != null) {
                    volleyListener.response(response);
                }

            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyListener != null) {
                    volleyListener.onGetError(volleyError);
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", SharedPrefUtils.getString(mContext, "user_id", ""));
            jsonObject.put("product_id", pid);

        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkRequest networkRequest = new NetworkRequest<>(mContext, String.class, likerListner);
        networkRequest.setBody(jsonObject.toString());
        networkRequest.setRequestMethod(Request.Method.POST);

        networkRequest.execute(Constants.ApiUrl.GET_FRIEND_LIKER_LIST);
    }

    /**
     * Asks for the like discount using the stored liker context: the stored liker_user_id is sent
     * as user_id, liker_pid as product_id and the user's own id as liker_id, matching the swapped
     * roles in getInviteCartInfoData.
     */
    public void getlikeDiscount(final PDPGetLikDiscountListner volleyListener) {

        NetworkRequest.ResponseListener<Map<String, String>> inviteCartinfoListner = new NetworkRequest.ResponseListener<Map<String, String>>() {
            @Override
            public Map<String, String> parseData(String data) throws JSONException {
                if (data != null) {
                    try {
                        Logger.e(data);
                        JSONObject dataJsonObject = JsonUtils.getJsonObject(data);
                        if (dataJsonObject != null) {
                            Map<String, String> map = new HashMap<>();
                            // The result is a one-entry map from the status string to the msg
                            // string. For example, {"status":"1","msg":"ok"} becomes {"1":"ok"}.
                            map.put(JsonUtils.getString("status", dataJsonObject), JsonUtils.getString("msg", dataJsonObject));
                            return map;
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
                return null;
            }

            @Override
            public void onResponse(Map<String, String> response) {
                if (volleyListener != null) {
                    volleyListener.onResponse(response);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyListener != null) {
                    volleyListener.onError(volleyError);
                }
            }
        };

        NetworkRequest networkRequest = new NetworkRequest<>(mContext, String.class, inviteCartinfoListner);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", SharedPrefUtils.getString(mContext, "liker_user_id", ""));
            jsonObject.put("product_id", SharedPrefUtils.getString(mContext, "liker_pid", ""));
            jsonObject.put("liker_id", SharedPrefUtils.getString(mContext, "user_id", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e(jsonObject.toString());
        Logger.e(Constants.ApiUrl.GET_USER_LIKE_DISCOUNT);

        networkRequest.setBody(jsonObject.toString());
        networkRequest.setRequestMethod(Request.Method.POST);

        networkRequest.execute(Constants.ApiUrl.GET_USER_LIKE_DISCOUNT);
    }

    /**
     * Fetches merchant details behind a progress dialog and, on success, opens
     * MerchantDetailsFragment on the calling activity.
     */
    public void getMerchatDetail(final Context context, final MerchantInfoBean merchantInfoBean) {

        final CustomProgressDialog progressDialog = CustomProgressDialog.show(context, "", "");

        NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed first, on both the response and the error path, so it
                // closes whether or not a fragment is added.
                CustomProgressDialog.dismiss(progressDialog);
                if (response != null) {
                    try {
                        JSONObject mainJsonObject = new JSONObject(response);
                        String status = JsonUtils.getString("status", mainJsonObject);
                        if (status != null && status.equalsIgnoreCase("success")) {
                            JSONObject jsonObject = JsonUtils.getJsonObject("response", mainJsonObject);
                            if (jsonObject != null) {

                                MerchantDetailsFragment merchantDetailsFragment = new MerchantDetailsFragment();
                                Bundle bundle = new Bundle();
                                // merchantInfoBean.detailRating and vendorInfo must be non-null
                                // here; an exception, including a failed cast of context to
                                // VeldaniaBaseActivity, is caught below and logged, and no
                                // fragment is added.
                                bundle.putFloat("merchant_rating_value", Utils.parseFloat(merchantInfoBean.merchantRating));
                                bundle.putInt("positive_rating_value", merchantInfoBean.detailRating.positiveRating);
                                bundle.putInt("total_rating_value", merchantInfoBean.detailRating.merchantTotalRating);
                                bundle.putString("company_id", merchantInfoBean.vendorInfo.companyId);
                                // The fragment receives the whole response object serialized as a
                                // string under the key "data", next to the rating values taken
                                // from merchantInfoBean.
                                bundle.putString("data", jsonObject.toString());
                                merchantDetailsFragment.setArguments(bundle);
                                ((VeldaniaBaseActivity) context).addFragment(merchantDetailsFragment, "default");
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                CustomProgressDialog.dismiss(progressDialog);
            }
        };
        NetworkRequest networkRequest = new NetworkRequest<>(context, String.class, responseListener);

        networkRequest.setRequestMethod(Request.Method.GET);
        // vendorInfo is read here before the request is sent, so it must be non-null when the
        // method is called.
        networkRequest.execute(Constants.merchentDetails + merchantInfoBean.vendorInfo.companyId);
    }

}
