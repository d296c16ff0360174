/*
 * Turns a return-detail server response into fields a screen can read. parseReturnFromData walks
 * the response object and fills the order, status list, action and reason properties, comments,
 * returned products, refund records and uploaded images, then returns this same bean. The order's
 * product list is cut down to the products found among the returned items, so parseProductInfo has
 * to run before that filtering step. Lists are created once with the bean and only appended to, so
 * calling parseReturnFromData twice on one instance duplicates their entries.
 */
package com.veldania.bean.myaccount;

import com.veldania.bean.ReturnProductBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReturnDetailBean {

    public OrderDetailBean orderDetailItem;
    public String statusDesc;
    public List<StatusItem> statusList = new ArrayList<>();
    /**
     * Filled only when at least one returned product was parsed. Otherwise every property stays at
     * the ReturnReasonBean defaults.
     */
    public ReturnFormBean.ReturnReasonBean returnReason = new ReturnFormBean.ReturnReasonBean();
    public String statusId;
    /**
     * Set only when one of the two refund flags is Y. It stays null when neither is.
     */
    public String mode;
    public String returnShipped;
    public String returnCreatedOn;
    public String orderId;
    public String returnId;
    public String userId;
    public String ticketId;
    public String itemId;
    public String expectedReturnDate;
    public ReturnFormBean.ReturnReasonBean actionItem;
    public List<UploadedImages> imageUrls = new ArrayList<>();
    /**
     * Set true when return_refund_data.status is success. Nothing resets it to false.
     */
    public boolean hasRefundData = false;
    public List<ReturnProductBean> returnProductList = new ArrayList<>();

    /**
     * Expects the payload under a "response" key. Sections read with a default object or array
     * simply stay empty when missing.
     */
    public ReturnDetailBean parseReturnFromData(JSONObject jsonResponse){
        JSONObject responseObject = JsonUtils.getJsonObject("response", jsonResponse);
        orderDetailItem = new OrderDetailBean();
        orderDetailItem.parseJSONData(JsonUtils.getJsonObject("order_info",responseObject),new JSONObject());
        JSONObject returnDetailObject = JsonUtils.getJsonObject("return_info", responseObject, new JSONObject());
        statusDesc = JsonUtils.getString("returnstatus", responseObject, "");
        statusId = JsonUtils.getString("status", returnDetailObject, "");
        orderId = JsonUtils.getString("order_id", returnDetailObject, "");;
        returnId = JsonUtils.getString("return_id",returnDetailObject, "");
        userId = JsonUtils.getString("user_id", returnDetailObject, "");
        ticketId = JsonUtils.getString("ticket_id",returnDetailObject, "");
        JSONArray statusArray = JsonUtils.getJsonArray("statuslist", responseObject, new JSONArray());
        parseStatusList(statusArray);
        // The account flag is checked first, so when both flags are Y the account message wins.
        if("Y".equalsIgnoreCase(JsonUtils.getString("refund_in_ac",returnDetailObject,""))){
            mode = "Refund amount will be credited in your account";
        }else if("Y".equalsIgnoreCase(JsonUtils.getString("refund_in_cb",returnDetailObject, ""))){
            mode = "Refund amount will be credited as CluesBucks";
        }
        JSONObject actionsList = JsonUtils.getJsonObject("actions", responseObject);
        // The action code in return_info picks one entry of the actions object by key. If
        // return_info.action is "x", the properties below are read from actions.x.
        JSONObject actionObject = JsonUtils.getJsonObject(JsonUtils.getString("action", returnDetailObject, ""), actionsList);
        actionItem = new ReturnFormBean.ReturnReasonBean();
        actionItem.propertyId = JsonUtils.getString("property_id", actionObject, "");
        actionItem.position = JsonUtils.getString("position",actionObject,"");
        actionItem.status = JsonUtils.getString("status",actionObject,"");
        actionItem.type = JsonUtils.getString("type", actionObject, "");
        actionItem.updateTotalAndInventory = JsonUtils.getString("update_totals_and_inventory", actionObject, "");
        actionItem.pictureRequired = JsonUtils.getString("picture_required", actionObject, "");
        actionItem.approvalRequired = JsonUtils.getString("approval_required", actionObject, "");
        actionItem.scApprovalRequired = JsonUtils.getString("sc_approval_required", actionObject, "");
        actionItem.merchantApprovalRequired = JsonUtils.getString("merchant_approval_required", actionObject, "");
        actionItem.customerMessage = JsonUtils.getString("customer_message", actionObject, "");
        actionItem.property = JsonUtils.getString("property",actionObject,"");
        actionItem.imageCapturingRules = JsonUtils.getString("image_capturing_rules",actionObject,"");
        actionItem.description = JsonUtils.getString("description", actionObject, "");
        actionItem.bucketId = JsonUtils.getString("bucket_id", actionObject, "");
        JSONArray commentList = JsonUtils.getJsonArray("commentlist", responseObject, new JSONArray());
        for(int j = 0;j<commentList.length();j++){
            JSONObject jsonObject = JsonUtils.getJsonObject(j, commentList);
            // A new formatter is made per comment. It parses the stored timestamp pattern, then
            // applyPattern switches the same instance to the display pattern before formatting.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
            // If the timestamp is missing or malformed, the parse throws and is logged, and the
            // comment shows the current time instead.
            Date date = new Date();
            try {
                date = sdf.parse(JsonUtils.getString("timestamp",jsonObject,""));
            } catch (ParseException e) {
                Logger.log(e);
            }
            sdf.applyPattern("HH:mm dd MMM yyyy");
              Comment comment = new Comment(JsonUtils.getString("id",jsonObject,""),
                      JsonUtils.getString("comment",jsonObject,""),sdf.format(date));
            this.commentList.add(comment);
        }
       // items is nested as order id, then product key, then product fields; parseProductInfo
       // walks that shape.
       JSONObject orderItems = JsonUtils.getJsonObject("items",returnDetailObject,new JSONObject());
        parseProductInfo(orderItems);
        //get original orders matched with returns
        List orderList = new ArrayList<>();
        // For each order product, one copy is added per returned item with the same product id,
        // compared case-insensitively. Order products with no match are dropped, and a product
        // returned under two entries appears twice. The result keeps the order's own product
        // order.
        for(int i=0;i<orderDetailItem.productItems.size();i++){
            for(int j=0;j<returnProductList.size();j++){
                if(orderDetailItem.productItems.get(i).productId.equalsIgnoreCase(returnProductList.get(j).productId)){
                    orderList.add(orderDetailItem.productItems.get(i));
                }
            }
        }
        // clear and addAll reuse the same list object, so anything holding
        // orderDetailItem.productItems sees the filtered contents.
        orderDetailItem.productItems.clear();
        orderDetailItem.productItems.addAll(orderList);
        // return reason
        JSONObject actionReasonsList = JsonUtils.getJsonObject("reasons", responseObject,new JSONObject());
        String index = "";
        // Only the first returned product's reason key is used to look up reasons. The reasons of
        // other products are not read.
        if(!returnProductList.isEmpty()){
            index = returnProductList.get(0).reasonIndex;
            JSONObject actionObjectNew = JsonUtils.getJsonObject(index, actionReasonsList);
            returnReason.propertyId = JsonUtils.getString("property_id", actionObjectNew, "");
            returnReason.position = JsonUtils.getString("position",actionObjectNew,"");
            returnReason.status = JsonUtils.getString("status",actionObjectNew,"");
            returnReason.type = JsonUtils.getString("type", actionObjectNew, "");
            returnReason.updateTotalAndInventory = JsonUtils.getString("update_totals_and_inventory", actionObjectNew, "");
            returnReason.pictureRequired = JsonUtils.getString("picture_required", actionObjectNew, "");
            returnReason.approvalRequired = JsonUtils.getString("approval_required", actionObjectNew, "");
            returnReason.scApprovalRequired = JsonUtils.getString("sc_approval_required", actionObjectNew, "");
            returnReason.merchantApprovalRequired = JsonUtils.getString("merchant_approval_required", actionObjectNew, "");
            returnReason.customerMessage = JsonUtils.getString("customer_message", actionObjectNew, "");
            returnReason.property = JsonUtils.getString("property",actionObjectNew,"");
            returnReason.imageCapturingRules = JsonUtils.getString("image_capturing_rules",actionObjectNew,"");
            returnReason.description = JsonUtils.getString("description", actionObjectNew, "");
            returnReason.bucketId = JsonUtils.getString("bucket_id", actionObjectNew, "");
        }

        returnShipped = JsonUtils.getString("cust_will_send_product",returnDetailObject,"");
        // Any value other than Y, including a missing key, selects the pickup message.
        if("Y".equalsIgnoreCase(returnShipped)){
            returnShipped = "I will send it MYSELF";
        }else{
            returnShipped = "I want VeldaNia to pick up this product";
        }
        returnCreatedOn = "";
        try{
            // timestamp is in seconds and is multiplied by 1000 for Date, so 1500 becomes
            // 1,500,000 ms. A missing key uses "0" and formats the epoch start, while non-numeric
            // text leaves returnCreatedOn empty.
            long epoch = Long.parseLong(JsonUtils.getString("timestamp",returnDetailObject,"0"));
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy",Locale.US);
            returnCreatedOn = sdf.format(new Date(epoch * 1000));
        }catch (NumberFormatException e){
            Logger.log(e);
        }

        // Compared after trim and ignoring case, so " Success " also counts.
        if("success".equalsIgnoreCase(JsonUtils.getString("status",JsonUtils.getJsonObject("return_refund_data",responseObject,new JSONObject()),"").trim())){
            hasRefundData = true;
        }

        if(hasRefundData){
            JSONObject refundObject = JsonUtils.getJsonObject("response",JsonUtils.getJsonObject("return_refund_data",responseObject,new JSONObject()),new JSONObject());
            Iterator dynaKeys = refundObject.keys();
            while (dynaKeys.hasNext()){
                // Keys of the refund response are refund ids. Only keys that parse to an integer
                // of zero or more are kept; non-numeric keys, which parseInt maps to -1, are
                // skipped. Entries are added in the key iteration order of the JSON object.
                String refundId = (String) dynaKeys.next();
                
                    if(parseInt(refundId.trim())>=0){
                        refundInfoList.add(parseRefundInfo(JsonUtils.getJsonObject(refundId,refundObject,new JSONObject())));
                    }

            }
        }
        JSONArray imageList =  JsonUtils.getJsonArray("imagelist", responseObject, new JSONArray());
        // Each image entry supplies id and image. Entries without them get empty strings.
        if(imageList.length()>0){
            for(int i=0;i<imageList.length();i++){
                UploadedImages image = new UploadedImages();
                image.id = JsonUtils.getString("id", JsonUtils.getJsonObject(i,imageList), "");
                image.url = JsonUtils.getString("image", JsonUtils.getJsonObject(i,imageList), "");
                imageUrls.add(image);
            }
        }



        return this;
    }

    /**
     * Maps null or any non-integer text to -1, so callers can test for >= 0 instead of catching.
     * Real negative numbers also fail that test.
     */
    private int parseInt(String key){
        if(key==null){
            return -1;
        }
        try{
            return Integer.parseInt(key);
        }catch (NumberFormatException nfe){
            return -1;
        }

    }

    /**
     * Walks the two-level items object and appends one ReturnProductBean per product. The strict
     * org.json getters throw on any missing or wrongly typed field. The single catch around the
     * whole walk logs and stops, so products after the first bad one are not added, while earlier
     * ones stay. The return value is always the empty string.
     */
    private String parseProductInfo(JSONObject orderList){

        try {
            Iterator dynaKeys = orderList.keys();
            while(dynaKeys.hasNext()){
                String orderId = (String) dynaKeys.next();
                JSONObject orderObject = orderList.getJSONObject(orderId);
                Iterator dynaKeys2 = orderObject.keys();
                while(dynaKeys2.hasNext()){
                    ReturnProductBean item = new ReturnProductBean();
                    JSONObject productObject = orderObject.getJSONObject((String)dynaKeys2.next());
                    String name = productObject.getString("product");
                    item.setName(name);
                    String amount = productObject.getString("amount");
                    item.setQuantity(amount);
                    String product_id = productObject.getString("product_id");
                    item.setProductId(product_id);
                    String price = productObject.getString("price");
                    item.setPrice(price);
                    String item_id = productObject.getString("item_id");
                    item.setItemId(item_id);
                    // reasonIndex later serves as the key into the reasons object in
                    // parseReturnFromData.
                    item.reasonIndex = productObject.getString("reason");
                    JSONArray productOptions = productObject.getJSONArray("product_options");
                    // Maps option name to variant name, so two options with the same name keep
                    // only the later variant.
                    HashMap<String,String> options = new HashMap<>();
                    for(int i = 0;i<productOptions.length();i++){
                        JSONObject options1 = productOptions.getJSONObject(i);
                        String optionString = JsonUtils.getString("option_name", options1, "");
                        String variant = JsonUtils.getString("variant_name", options1, "");
                        options.put(optionString,variant);
                    }
                    item.setOptions(options);
                    returnProductList.add(item);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return "";

    }

    /**
     * Appends one StatusItem per array entry, in array order, without clearing the list first.
     */
    private void parseStatusList(JSONArray statusArray){


        for(int s = 0;s<statusArray.length();s++){
            StatusItem item = new StatusItem();
            item.id = JsonUtils.getString("status",JsonUtils.getJsonObject(s,statusArray));
            item.desc = JsonUtils.getString("description",JsonUtils.getJsonObject(s,statusArray));
            statusList.add(item);
        }
    }

    /**
     * Declared as an inner, non-static class, so each instance needs an enclosing
     * ReturnDetailBean.
     */
    public class StatusItem{
        public String id;
        public String desc;
    }

    /**
     * Also an inner class. String conversion yields the image URL.
     */
    public class UploadedImages{
        public String id;
        public String url;

        @Override
        public String toString() {
            return url;
        }
    }

    /**
     * parseRefundInfo fills only some of these fields. UTR, expectedRefundDate, statusCode,
     * cbtoNeftEligibileAmount and the boolean flags other than partialRefund keep their Java
     * defaults.
     */
    public static class RefundInfo{
        public String refundId;
        public String pgwRefund;
        public String cbRefund;
        public String gcRefund;
        public String graceCb;
        public String otherRefund;
        public String slaHours;
        public String totalRefund;
        public String refundInitDate;
        public String paymentMode;
        public String paymentId;
        public String codRefundInCb;
        public String fullRefundInCb;
        public String manualRefund;
        public String refundMode;
        public String refundProcessingDate;
        public String refundStatus;
        public String completeDate;
        public String UTR;
        public String expectedRefundDate;
        public int cbtoNeftEligibileAmount;

        public boolean toShowExpected;
        public boolean cbsToNeftEligible;
        public boolean partialRefund;
        public String statusCode;
        public boolean addBankToDetails;
    }



    /**
     * Filled in key order from return_refund_data.response, and only when hasRefundData is true.
     */
    public List<RefundInfo> refundInfoList = new ArrayList<>();

    public static class Comment{
        public String id;
        public String comment;
        public String timeStamp;

        public Comment(String id, String comment, String timeStamp) {
            this.id = id;
            this.comment = comment;
            this.timeStamp = timeStamp;
        }
    }

    /**
     * One entry per commentlist element, with timeStamp already reformatted for display.
     */
    public List<Comment> commentList = new ArrayList<>();


    /**
     * Copies the refund fields as strings, with "" as the fallback. Only the processing date is
     * converted.
     */
    private RefundInfo parseRefundInfo(JSONObject refundInfo){
        RefundInfo info = new RefundInfo();
        info.refundId = JsonUtils.getString("refund_id", refundInfo,"");
        info.pgwRefund = JsonUtils.getString("pgw_refund", refundInfo,"");
        info.cbRefund = JsonUtils.getString("cb_refund", refundInfo,"");
        info.gcRefund = JsonUtils.getString("gc_refund", refundInfo,"");
        info.graceCb = JsonUtils.getString("grace_cb", refundInfo,"");
        info.otherRefund = JsonUtils.getString("other_refund", refundInfo,"");
        info.slaHours = JsonUtils.getString("sla_hours", refundInfo,"");
        info.totalRefund = JsonUtils.getString("total_refund", refundInfo,"");
        info.refundInitDate = JsonUtils.getString("refund_initiated_date", refundInfo,"");
        info.paymentMode = JsonUtils.getString("payment_mode", refundInfo,"");
        info.paymentId = JsonUtils.getString("payment_id", refundInfo,"");
        info.codRefundInCb = JsonUtils.getString("cod_refund_in_cb", refundInfo,"");
        info.fullRefundInCb = JsonUtils.getString("full_refund_in_cb", refundInfo,"");
        info.manualRefund = JsonUtils.getString("manual_refund", refundInfo,"");
        info.refundMode = JsonUtils.getString("refund_mode", refundInfo,"");
        try{
            // Seconds are multiplied by 1000 to get milliseconds. A missing key formats the epoch
            // start, and non-numeric text leaves refundProcessingDate null.
            long epoch = Long.parseLong(JsonUtils.getString("refund_processing_date",refundInfo,"0"));
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy",Locale.US);
            info.refundProcessingDate = sdf.format(new Date(epoch * 1000));
        }catch (NumberFormatException e){
            Logger.log(e);
        }
        info.refundStatus = JsonUtils.getString("refund_status", refundInfo,"");
        info.completeDate = JsonUtils.getString("completion_date", refundInfo,"");
        // partialRefund is true unless refund_mode is Y, so a missing or empty mode counts as
        // partial.
        info.partialRefund = !"Y".equalsIgnoreCase(JsonUtils.getString("refund_mode", refundInfo,""));
        return info;
    }
}
