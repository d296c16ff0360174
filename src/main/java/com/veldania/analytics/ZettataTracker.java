package com.veldania.analytics;

import android.content.Context;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zettata Tracker is a singleton class which provide methods to track various events through the Zettata tracker endpoints.
 */
public class ZettataTracker {

    private Context mContext;
    private final Request.Priority priority=Request.Priority.LOW;
    /**
     * Lazy singleton without synchronization; the first caller's Context is kept for the life of
     * the process.
     */
    private static ZettataTracker mZettataTracker;
    private String user_agent="androidapp";
    private String defaultUrl="";
    private String currentDate="";
    /**
     * The date is taken once when the instance is created, so the session id keeps that day until
     * the process restarts, even across midnight.
     */
    private ZettataTracker(Context mContext) {
        this.mContext=mContext;
        Calendar cal = Calendar.getInstance();
        // Example: an instance made on 5 March 2024 holds "05-03-2024". The pattern uses the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        this.currentDate = sdf.format(cal.getTime());
    }
    public static ZettataTracker getInstance(Context context){
        if(mZettataTracker==null) {
            mZettataTracker = new ZettataTracker(context);
        }
        return mZettataTracker;
    }

    /**
     * getting default urls to track events
     * @return deafult url to track event
     */
    private String getDefaultUrl(){
        // The common query part is rebuilt on every event, so each request reads the device id
        // again.
        defaultUrl="";
        String deviceId="";
        try {
            // If the lookup throws, deviceId stays "" and both userid and sessionid are sent with
            // an empty device part.
            deviceId= Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            e.printStackTrace();
        }
        String deviceId_Encoded=encode(deviceId);
        // The sessionid is the encoded date, a literal '+', then the encoded device id, giving
        // "05-03-2024+abc". Because the '+' is not encoded, the server decodes it as a space.
        defaultUrl="userid="+deviceId_Encoded+"&sessionid="+encode(currentDate)+"+"+deviceId_Encoded+"&source=app&user_agent="+encode(user_agent);
        return defaultUrl;
    }


    /**
     * Track a page view.
     * @param pageId  pageId from where the event gets triggered
     * @param refPageId  refPageId from which this pageId is accessed
     */
    public void zettataPageViewTrackEvent(String pageId,String refPageId){
        defaultUrl= getDefaultUrl();
        String pageId_Clean=cleanString(pageId);
        String refPageId_Clean=cleanString(refPageId);
        // Each value is cleaned first and then encoded. Null values become the text "null" through
        // encode.
        String url="https://tracker-apac-sg.zettata.com/v1/veldania/tracker/pageview?"+defaultUrl+"&page_id="+encode(pageId_Clean)+"&ref_page_id="+encode(refPageId_Clean);
        volleyRequestEvent(url);
    }


    /**
     * Track a search request.
     * @param filters Applied filters
     * @param q Query
     * @param sort_by Sort By
     * @param sort_order Sort Order
     * @param pageId  pageId from where the event gets triggered
     * @param refPageId  refPageId from which this pageId is accessed
     */
    public void zettataSearchTrackEvent(String filters,String q,String sort_by,String sort_order,String pageId,String refPageId){
        defaultUrl= getDefaultUrl();
        String filters_Clean=cleanString(filters);
        String q_Clean=cleanString(q);
        String sort_by_Clean=cleanString(sort_by);
        String sort_order_Clean=cleanString(sort_order);
        String pageId_Clean=cleanString(pageId);
        String refPageId_Clean=cleanString(refPageId);
        String url="https://tracker-apac-sg.zettata.com/v1/veldania/tracker/search?"+defaultUrl+
                "&page_id="+encode(pageId_Clean)+"&ref_page_id="+encode(refPageId_Clean)+
                "&filters="+encode(filters_Clean)+"&q="+encode(q_Clean)+"&sort_by="+encode(sort_by_Clean)+"&sort_order="+encode(sort_order_Clean);
        volleyRequestEvent(url);
    }

    /**
     * Track a cart event.
     * @param sku Product Id
     * @param pageId  pageId from where the event gets triggered
     * @param refPageId  refPageId from which this pageId is accessed
     */
    public void zettataCartTrackEvent(String sku,String pageId,String refPageId){
        defaultUrl= getDefaultUrl();
        String sku_Clean=cleanString(sku);
        String pageId_Clean=cleanString(pageId);
        String refPageId_Clean=cleanString(refPageId);
        String url="https://tracker-apac-sg.zettata.com/v1/veldania/tracker/cart?"+defaultUrl+"&page_id="+
                encode(pageId_Clean)+"&ref_page_id="+encode(refPageId_Clean)+"&sku="+encode(sku_Clean);
        volleyRequestEvent(url);
    }

    /**
     * Track transaction.
     * @param orderId Order Id
     * @param jsonArray SkusList with price and quantity
     * @param pageId  pageId from where the event gets triggered
     * @param refPageId  refPageId from which this pageId is accessed
     */
    public void zettataTransactionTrackEvent(String orderId,JSONArray jsonArray,String pageId,String refPageId){
        defaultUrl= getDefaultUrl();
        String sku="";
        String price="";
        String quantity="";
        // Each field gets a trailing comma, which cleanString then removes. Example: two items
        // give "p1,p2,", which is sent as "p1,p2". A null array throws here before any request is
        // made.
        for(int i=0;i<jsonArray.length();i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                sku = sku + json.get("product_id") + ",";
                price = price + json.get("price") + ",";
                quantity = quantity + json.get("quantity") + ",";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String sku_Clean=cleanString(sku);
        String price_Clean=cleanString(price);
        String quantity_Clean=cleanString(quantity);
        String orderId_Clean=cleanString(orderId);
        String pageId_Clean=cleanString(pageId);
        String refPageId_Clean=cleanString(refPageId);
        String url="https://tracker-apac-sg.zettata.com/v1/veldania/tracker/transaction?"+defaultUrl+"&page_id="+encode(pageId_Clean)+
                "&ref_page_id="+encode(refPageId_Clean)+"&sku="+encode(sku_Clean)+"&price="+encode(price_Clean)+"&quantity="+encode(quantity_Clean)+"&orderid="+encode(orderId_Clean);
        volleyRequestEvent(url);
    }

    /**
     * Track a product click.
     * @param sku  Product Id
     * @param pageId  pageId from where the event gets triggered
     * @param refPageId  refPageId from which this pageId is accessed
     */
    public void zettataClickTrackEvent(String sku,String pageId,String refPageId){
        defaultUrl= getDefaultUrl();
        String sku_Clean=cleanString(sku);
        String pageId_Clean=cleanString(pageId);
        String refPageId_Clean=cleanString(refPageId);
        String url="https://tracker-apac-sg.zettata.com/v1/veldania/tracker/click?"+defaultUrl+"&page_id="+
                encode(pageId_Clean)+"&ref_page_id="+encode(refPageId_Clean)+"&sku="+encode(sku_Clean);
        volleyRequestEvent(url);
    }

    /**
     * Sends the tracking GET request with LOW priority.
     */
    private void volleyRequestEvent(String url){
        // Fire and forget: the response is only logged, and errors are logged but never retried or
        // passed up.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.i("volleyzettata",response.toString());

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.d("volleyzettata",error.toString());
                    }
                })
        {
            @Override
            public Priority getPriority() {
                // LOW priority lets these requests wait behind other requests in the shared queue.
                return priority;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsObjRequest);
    }

    /**
     * URL-encodes a query parameter value.
     */
    private String encode(String value){
        try {
            // String.valueOf turns null into "null" rather than throwing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Removes one trailing non-alphanumeric character.
     * @param str  UnclearedString
     * @return clearedString
     */
    public String cleanString(String str){
        try {
            if(Utils.objectValidator(str))
            if(str.substring(str.length() - 1).matches("[^A-Za-z0-9]*")){
                str = str.substring(0, str.length() - 1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return str;
    }
}
