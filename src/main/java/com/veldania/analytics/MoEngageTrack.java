/*
 * Wraps the MoEngage SDK so screens can send analytics events and user attributes. The constructor
 * binds a MoEHelper to one activity and keeps it in mHelper for onNewIntent and getMoeHelper. The
 * static methods instead fetch the helper on each call with MoEHelper.getInstance, so they work
 * without an instance. Product, cart and category data is flattened into JSONObject payloads that
 * end in trackEvent or in a user attribute. SDK and JSON exceptions are caught inside the methods,
 * so tracking does not throw to callers, and the getters fall back to an empty string and zero.
 */
package com.veldania.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.ConfigurationProvider;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.ProductBean;
import com.veldania.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MoEngage Track class to track all our events using MoEngage SDK.
 */
public class MoEngageTrack {

    /**
     * Set only by the constructor, and stays null if MoEHelper.getInstance throws there;
     * onNewIntent then fails inside its own catch, and getMoeHelper returns null.
     */
    MoEHelper mHelper;

    public MoEngageTrack(Activity activity){
        try{
            // The helper is fetched first because the calls below use it; if a later call throws,
            // mHelper is already assigned and stays usable.
            mHelper=MoEHelper.getInstance(activity);
            mHelper.optOutOfIMEICollection(activity, true);
            mHelper.optOutOfAdIdCollection(activity, true);
            mHelper.onFragmentStop(activity, "Shoppingcart");
         }catch(Exception e){
            e.printStackTrace();
        }
    }
    public static String getRegistrationId(Context context){
        try{
            ConfigurationProvider configurationProvider = ConfigurationProvider.getInstance(context);
            // Reads the push token stored by the SDK; any exception yields an empty string
            // instead.
            String regid=configurationProvider.getGCMToken();
            return regid;

        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }
    public void onNewIntent(Activity activity,Intent intent){
        try{
            // Uses the helper bound in the constructor, so this needs an instance whose helper was
            // obtained successfully.
            mHelper.onNewIntent(activity,intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Track Event
     *
     * @param eventName Name of the Event
     * @param jsonObject JsonObject containing data to be tracked
     * @param activity Activity
     */
    public static void trackEvent(String eventName, JSONObject jsonObject, Activity activity) {
        try{
             // The static event methods below all send through here, and the helper is looked up
             // from the activity each time rather than taken from mHelper.
             MoEHelper.getInstance(activity).trackEvent(eventName, jsonObject);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Track UserAttribute for name and email
     *
     *
     * @param activity Activity
     * @param firstName First name of user
     * @param lastName Last name of User
     * @param emailId Email Id of User
     */
    public static void trackUserAttribute(Activity activity, String firstName, String lastName, String emailId) {
        try{
            MoEHelper.getInstance(activity).setUserAttribute("USER_ATTRIBUTE_USER_FIRST_NAME", firstName);
            MoEHelper.getInstance(activity).setUserAttribute("USER_ATTRIBUTE_USER_LAST_NAME", lastName);
            MoEHelper.getInstance(activity).setUserAttribute("USER_ATTRIBUTE_USER_EMAIL", emailId);
            // The full name is joined with one space, so first "Ann" and last "Lee" give "Ann
            // Lee"; a null last name becomes the text "null" through string concatenation, giving
            // "Ann null".
            MoEHelper.getInstance(activity).setUserAttribute("USER_ATTRIBUTE_USER_NAME", firstName + " " + lastName);
            Logger.d("moengage", emailId);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Track UserAttribute for name and email
     *
     * @param activity Activity
     * @param name Name of user
     * @param emailId Email Id of User
     */
    public static void trackUserAttribute(Activity activity, String name, String emailId) {
        try{
            // Unlike the four-argument version, this one sets only the email and the combined
            // name, not the first-name or last-name attributes.
            MoEHelper.getInstance(activity).setUserAttribute("USER_ATTRIBUTE_USER_EMAIL", emailId);
            MoEHelper.getInstance(activity).setUserAttribute("USER_ATTRIBUTE_USER_NAME", name);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Track Custom User Attribute
     *
     * @param activity Activity
     * @param key Key
     * @param value Value
     */
    public static void trackCustomUserAttribute(Activity activity,String key,String value){
        try{
            MoEHelper.getInstance(activity).setUserAttribute(key, value);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Track Products In Cart
     *
     * @param activity Activity
     * @param cartItems List of Cart items
     */
    public static void trackProductsInCart(Activity activity,ArrayList<ProductBean> cartItems){
        try{
            // A null list sends nothing, while an empty list still sets the attribute, to the
            // string "[]".
            if (cartItems != null) {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject;
                // Each cart item becomes one object with five keys, and the whole array is stored
                // as a single string attribute named itemsInCart rather than sent as an event.
                for (int i = 0; i < cartItems.size(); i++) {
                    ProductBean productBean = cartItems.get(i);
                    jsonObject = new JSONObject();
                    jsonObject.put("amount",productBean.getAmount());
                    jsonObject.put("productId", productBean.getProduct_id());
                    jsonObject.put("product", productBean.getProduct());
                    jsonObject.put("seoName", productBean.getSeoName());
                    jsonObject.put("price", productBean.getPrice());
                    jsonArray.put(jsonObject);
                }
                trackCustomUserAttribute(activity, "itemsInCart", jsonArray.toString());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Track Product with Event
     *
     * @param activity Activity
     * @param eventName Event Name
     * @param productDataBean ProductDataBean
     * @param productInfo  Json Object Containing Data
     * @param category Category
     */
    public static void trackProductWithEvent(Activity activity,String eventName,ProductInfoBean productDataBean,JSONObject productInfo,String category){
        // The bean and the JSON object are handled independently: when both are non-null, two
        // events with the same name are sent, and a failure in one block does not stop the other.
        if(productDataBean != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productId", productDataBean.productId);
                jsonObject.put("product", productDataBean.productName);
                jsonObject.put("price",productDataBean.price);
                jsonObject.put("thirdPrice",productDataBean.thirdPrice);
                jsonObject.put("breadCrumb",productDataBean.canonicalSeoName);
                // The bean path uses the category keys Meta_Cat and Leaf_Cat, while the JSON path
                // below uses Cat_ID and Cat_Name.
                jsonObject.put("Meta_Cat",productDataBean.metaCategory);
                jsonObject.put("Leaf_Cat",productDataBean.leafCategoryId);
                MoEngageTrack.trackEvent(eventName, jsonObject, activity);
            } catch (Exception e) {

            }
        }
        if(productInfo != null) {
            try{
                // getString throws when product_id, breadCrumb, product or price is missing, and
                // that skips this event entirely; third_price is optional through the has check.
                String productId = productInfo.getString("product_id");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productId", productId);
                jsonObject.put("breadCrumb", productInfo.getString("breadCrumb"));
                jsonObject.put("product", productInfo.getString("product"));
                jsonObject.put("price", productInfo.getString("price"));
                if(productInfo.has("third_price"))
                    jsonObject.put("thirdPrice",productInfo.getString("third_price"));
                // A missing meta_category is caught here, so the event is still sent, but without
                // either Cat_ID or Cat_Name, because Cat_Name is put after the line that fails.
                try {
                    jsonObject.put("Cat_ID", productInfo.getString("meta_category"));
                    jsonObject.put("Cat_Name", category);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MoEngageTrack.trackEvent(eventName, jsonObject, activity);
            }catch(Exception e){

            }
        }
    }

    /**
     * Track Category with Event
     *
     * @param activity Activity
     * @param eventName Event Name
     * @param metaCategoriesBean MetaCategoryBean
     */
    public static void trackCategoryWithEvent(Activity activity,String eventName,MetacategoriesBean metaCategoriesBean){
        try {
            JSONObject jsonObject = new JSONObject();
            // A null bean throws here, the exception is caught, and no event is sent.
            jsonObject.put("catId",metaCategoriesBean.categoryId);
            jsonObject.put("catName",metaCategoriesBean.getCategory());
            jsonObject.put("seoName",metaCategoriesBean.getSeoName());
            MoEngageTrack.trackEvent(eventName, jsonObject, activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static int getUnreadMessagesCount(Activity activity){
        try{
            // A failure returns 0, the same value as having no unread messages.
            return MoEHelper.getInstance(activity).getUnreadMessagesCount();
        }catch(Exception e){
            e.printStackTrace();
            return 0;
        }
    }
    public MoEHelper getMoeHelper(){
        return mHelper;
    }
}
