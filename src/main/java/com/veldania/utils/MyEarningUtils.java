package com.veldania.utils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.bean.MyEarningBean;
import com.veldania.contracters.MyEarningContracter;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.MyEarningParser;

import org.json.JSONObject;

/**
 * Buisness logic will write in this class.
 *
 */

public enum MyEarningUtils {

    /**
     * A single-element enum, so INSTANCE is the one shared holder of these methods.
     */
    INSTANCE;

    /**
     * This method will call the api
     * @param requestParam : request parameter of api call
     * @param contracterView : the view that receives the result of the call
     */
    public void getEarningData(JSONObject requestParam, final MyEarningContracter.Views contracterView) {

        NetworkRequest.ResponseListener<MyEarningBean> responseListener = new NetworkRequest.ResponseListener<MyEarningBean>() {
            /**
             * This method will parse the data from server (Backened call)
             *
             * @param responce the response as string'
             * @return return the parsed class
             */
            @Override
            public MyEarningBean parseData(String responce) {
                return MyEarningParser.INSTANCE.getParseData(responce);
            }

            /**
             * This method will get called in case of success response.
             *
             * @param responce Instance of response class.
             */
            @Override
            public void onResponse(MyEarningBean responce) {
                contracterView.onResponse(responce);
            }

            /**
             * This method will get called in case of failure.
             *
             * @param error VOleyError holds the field like response code and response data.
             */
            @Override
            public void onError(VolleyError error) {
                contracterView.onError(error);
            }
        };
        NetworkRequest<MyEarningBean> networkRequest = new NetworkRequest<>(
                contracterView.getContextValue(), String.class, responseListener
        );
        networkRequest.setRequestMethod(Request.Method.POST);
        // Both the request and its body are flagged secure, so the body is handled by whatever the
        // secure mode does in NetworkRequest.
        networkRequest.setSecureRequest(true);
        networkRequest.setSecureBody(true);
        networkRequest.setBody(requestParam.toString());
        networkRequest.execute(Constants.ApiUrl.GET_ORDER_BILLING_DETAILS);
    }

    /**
     * This method will calculate the pagetype on basis of the given status
     *
     * @param eResponceType the status on basis of where the user has reached
     * @return the string as per the status
     */
    public String getPageType(String eResponceType) {
        // Any status not listed below, such as "cancelled", gives "0".
        String pageType = "0";
        // Matching is case-sensitive, so "Paid" maps to "0"; a null status throws
        // NullPointerException from the switch.
        switch (eResponceType) {
            case "paid":
                pageType = "3";
                break;
            case "confirm":
                pageType = "2";
                break;
            case "processing":
                pageType = "1";
                break;
        }
        return pageType;
    }


}
