/*
 * Backend stand-in, the account side of orders: the user's orders (history, detail, billing, tracking, edit,
 * cancel, reorder), returns and replacements (reasons, the return form, courier receipt, refund mode and
 * refund detail), ratings and reviews of purchases, likes, shared products and reseller earnings. An order
 * moves on with the backend's clock (OrderData.now): confirmed, shipped after a day, delivered after three;
 * a return is picked up a day after it is asked for and refunded three days after.
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import static stubs.backend.CatalogApi.o;

final class OrderAccountApi {

    private static final String API = "/api/";
    private static final String SOA = "/soa/";

    private OrderAccountApi() {
    }

    static void register() {
        // orders
        Backend.route(API + "order_history", OrderAccountApi::orderHistory);
        Backend.route(API + "billing_address", OrderAccountApi::orderDetail);
        Backend.route(API + "cancel_order", OrderAccountApi::cancelOrder);
        Backend.route(API + "edit_order", OrderAccountApi::editOrder);
        Backend.route(API + "reorder", OrderAccountApi::reorder);
        Backend.route(API + "fetch_order", OrderAccountApi::fetchOrder);
        Backend.route(SOA + "ordertracking/orderstatus", OrderAccountApi::trackStatus);
        Backend.route(SOA + "v1/Trackorder", OrderAccountApi::trackShipment);
        // returns and refunds
        Backend.route(API + "refund", OrderAccountApi::returnForm);
        Backend.route(API + "submit_return", OrderAccountApi::submitReturn);
        Backend.route(API + "return_history", OrderAccountApi::returnHistory);
        Backend.route(API + "cancel_return", OrderAccountApi::cancelReturn);
        Backend.route(API + "refund_detail", OrderAccountApi::refundDetail);
        Backend.route(API + "return_comments", OrderAccountApi::returnComments);
        Backend.route(API + "add_return_comment", OrderAccountApi::addReturnComment);
        Backend.route(API + "upload_image", OrderAccountApi::uploadImage);
        Backend.route(API + "clone_availability", OrderAccountApi::cloneAvailability);
        Backend.route(API + "replacement_clone", OrderAccountApi::replacementClone);
        Backend.route(API + "change_refund_mode", OrderAccountApi::changeRefundMode);
        Backend.route(SOA + "Returndispatch", OrderAccountApi::returnDispatch);
        Backend.route(SOA + "carrier", OrderAccountApi::carriers);
        Backend.route(SOA + "v2/app/carrier/rmaServiceability", OrderAccountApi::pickupServiceability);
        // ratings and reviews of purchases
        Backend.route(API + "submit_product_review", OrderAccountApi::submitReview);
        Backend.route(API + "feedback_listing", OrderAccountApi::feedbackListing);
        Backend.route(API + "home_feedback_rating", OrderAccountApi::homeFeedback);
        Backend.route(API + "remove_pending_feedback", OrderAccountApi::removePendingFeedback);
        Backend.route(API + "submit_feedback", OrderAccountApi::submitFeedback);
        // likes, sharing and earnings
        Backend.route(API + "invite_cart_info", OrderAccountApi::inviteCartInfo);
        Backend.route(API + "likes_invite_now", OrderAccountApi::likesInviteNow);
        Backend.route(API + "friend_liker_list", OrderAccountApi::friendLikerList);
        Backend.route(API + "user_like_discount", OrderAccountApi::userLikeDiscount);
        Backend.route(API + "share_history", OrderAccountApi::shareHistory);
        Backend.route(API + "order_billing_details", OrderAccountApi::earnings);
    }

    // ---------------------------------------------------------------------------------------------
    // Orders
    // ---------------------------------------------------------------------------------------------

    static final String[][] CANCEL_REASONS = {
            {"1", "Ordered by mistake"}, {"2", "Found a better price elsewhere"}, {"3", "Delivery takes too long"},
            {"4", "Want to change the address or the product"}, {"5", "Other reason"}};

    /**
     * The delivery address of an order: the user's address with that profile id. A user with no saved
     * addresses ships to the name and phone of the account and the pincode given; null for an address
     * the user doesn't have.
     */
    static JSONObject address(String userId, String profileId, String pincode) throws Exception {
        JSONObject user = UserApi.user(userId);
        JSONObject found = null;
        boolean hasAddresses = false;
        if (user != null) {
            for (Iterator<String> it = user.keys(); it.hasNext() && found == null; ) {
                Object value = user.opt(it.next());
                List<JSONObject> candidates = new ArrayList<>();
                if (value instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                        if (((JSONArray) value).opt(i) instanceof JSONObject) {
                            candidates.add(((JSONArray) value).getJSONObject(i));
                        }
                    }
                } else if (value instanceof JSONObject) {
                    for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                        Object entry = ((JSONObject) value).opt(keys.next());
                        if (entry instanceof JSONObject) {
                            candidates.add((JSONObject) entry);
                        }
                    }
                }
                for (JSONObject candidate : candidates) {
                    if (candidate.has("s_zipcode")) {
                        hasAddresses = true;
                        if (profileId != null && profileId.equals(candidate.optString("profile_id"))) {
                            found = candidate;
                        }
                    }
                }
            }
        }
        if (found != null) {
            // an address without its street or pincode can't be delivered to
            return found.optString("s_zipcode").matches("[1-9][0-9]{5}") && !found.optString("s_address").trim().isEmpty()
                    ? found : null;
        }
        if (hasAddresses || pincode == null || pincode.trim().isEmpty()) {
            return null;
        }
        String first = user == null ? "" : user.optString("firstname", user.optString("first_name", ""));
        String last = user == null ? "" : user.optString("lastname", user.optString("last_name", ""));
        return o("profile_id", profileId == null ? "" : profileId, "s_firstname", first, "s_lastname", last,
                "s_address", "", "s_address_2", "", "s_city", "", "s_state", "", "s_zipcode", pincode.trim(),
                "s_phone", user == null ? "" : user.optString("phone", ""));
    }

    /** A new order from the priced cart lines; cash on delivery is confirmed, other payments wait. */
    static JSONObject newOrder(String userId, List<JSONObject> lines, JSONObject priced, JSONObject address,
                               String optionId, JSONObject body) throws Exception {
        JSONObject user = UserApi.user(userId);
        boolean cod = OrderData.COD_OPTION.equals(optionId);
        String orderId = OrderData.nextOrderId();
        JSONArray items = new JSONArray();
        JSONArray products = priced.getJSONArray("products");
        for (JSONObject line : lines) {
            JSONObject product = OrderData.product(line.optString("product_id"));
            int discounted = line.optInt("amount") * product.optInt("price");
            for (int i = 0; i < products.length(); i++) {
                JSONObject entry = products.getJSONObject(i);
                JSONArray variants = entry.optJSONArray("variant");
                for (int j = -1; j < (variants == null ? 0 : variants.length()); j++) {
                    JSONObject candidate = j < 0 ? entry : variants.getJSONObject(j);
                    if (candidate.optString("item_id").equals(line.optString("item_id"))) {
                        discounted = candidate.optInt("product_pre_price_total") - candidate.optInt("product_pre_price_total_discount");
                    }
                }
            }
            items.put(o("item_id", line.optString("item_id"), "cart_id", OrderData.nextItemId(),
                    "product_id", product.optString("product_id"), "product", product.optString("product"),
                    "amount", line.optInt("amount"), "price", product.optInt("price"), "list_price", product.optInt("list_price"),
                    "discounted_total", discounted, "options", line.optJSONObject("options") == null ? new JSONObject() : line.optJSONObject("options"),
                    "company_id", product.optString("company_id"), "image", OrderData.image(product),
                    "margin_value", line.optInt("margin_value"), "returnable", "Y".equalsIgnoreCase(product.optString("is_returnable")),
                    "returned", 0));
        }
        int codFee = cod ? OrderData.COD_FEE : 0;
        int payable = Integer.parseInt(priced.optString("without_payment_condition_total", "0"));
        JSONObject order = o("order_id", orderId, "user_id", userId, "placed", OrderData.now(),
                "items", items,
                "subtotal", Integer.parseInt(priced.optString("subtotal", "0")),
                "discount", priced.optInt("order_discount") + Integer.parseInt(priced.optString("total_like_discount", "0")),
                "shipping", Integer.parseInt(priced.optString("total_shipping", "0")),
                "cod_fee", codFee,
                "total", payable + codFee,
                "coupons", priced.getJSONObject("applied_coupon").optJSONArray("cart"),
                "payment_option_id", optionId,
                "payment_name", OrderData.paymentName(optionId),
                "payment_id", cod ? OrderData.COD_PAYMENT_ID : "2",
                "cod_allowed", "1".equals(priced.optString("is_cod")),
                "confirmed", cod ? OrderData.now() : 0L,
                "address", address,
                "email", user == null ? "" : user.optString("email", ""),
                "firstname", user == null ? address.optString("s_firstname") : user.optString("firstname", address.optString("s_firstname")),
                "lastname", user == null ? address.optString("s_lastname") : user.optString("lastname", address.optString("s_lastname")),
                "reviewed", new JSONObject());
        OrderData.ORDERS.put(orderId, order);
        return order;
    }

    static void paymentFailed(JSONObject order, String error) throws Exception {
        order.put("payment_attempted", true);
        order.put("payment_error", error);
    }

    static void convertToCod(JSONObject order) throws Exception {
        order.put("payment_option_id", OrderData.COD_OPTION);
        order.put("payment_name", OrderData.paymentName(OrderData.COD_OPTION));
        order.put("payment_id", OrderData.COD_PAYMENT_ID);
        order.put("cod_fee", OrderData.COD_FEE);
        order.put("total", order.optInt("total") + OrderData.COD_FEE);
        order.put("confirmed", OrderData.now());
    }

    private static boolean isCod(JSONObject order) {
        return OrderData.COD_PAYMENT_ID.equals(order.optString("payment_id"));
    }

    /** Status code and name of an order now: N/F waiting for payment, P confirmed, S shipped, C delivered, I cancelled. */
    static String[] status(JSONObject order) {
        if (order.optBoolean("cancelled")) {
            return new String[]{"I", "Cancelled"};
        }
        long confirmed = order.optLong("confirmed");
        if (confirmed == 0) {
            return order.optBoolean("payment_attempted") ? new String[]{"F", "Payment Failed"}
                    : new String[]{"N", "Payment Pending"};
        }
        long age = OrderData.now() - confirmed;
        if (age >= OrderData.DELIVERED_AFTER) {
            return new String[]{"C", "Delivered"};
        }
        if (age >= OrderData.SHIPPED_AFTER) {
            return new String[]{"S", "Shipped"};
        }
        return new String[]{"P", isCod(order) ? "Cash On Delivery - Confirmed" : "Confirmed"};
    }

    static long deliveredAt(JSONObject order) {
        return order.optLong("confirmed") + OrderData.DELIVERED_AFTER;
    }

    /** Whether an item of the order may still be returned: delivered, returnable, in the return window, units left. */
    static boolean returnable(JSONObject order, JSONObject item) {
        return "C".equals(status(order)[0]) && item.optBoolean("returnable")
                && OrderData.now() - deliveredAt(order) < OrderData.RETURN_DAYS
                && item.optInt("amount") - item.optInt("returned") > 0;
    }

    private static boolean anyReturnable(JSONObject order) throws Exception {
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (returnable(order, items.getJSONObject(i))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject orderOf(Backend.Call call, JSONObject body, String userId) {
        String orderId = OrderData.param(call, body, "order_id");
        if (orderId == null) {
            orderId = OrderData.param(call, body, "orderId");
        }
        JSONObject order = orderId == null ? null : OrderData.ORDERS.get(orderId.trim());
        return order != null && order.optString("user_id").equals(userId) ? order : null;
    }

    private static JSONArray reasons() throws Exception {
        JSONArray reasons = new JSONArray();
        for (String[] reason : CANCEL_REASONS) {
            reasons.put(o("reason_id", reason[0], "reason", reason[1]));
        }
        return reasons;
    }

    /** The returns and refunds of an order, as OrderItemBean and OrderDetailBean read them. */
    private static JSONObject returnRefundData(JSONObject order) throws Exception {
        JSONArray returns = new JSONArray();
        JSONObject response = o("returns", returns);
        List<JSONObject> ofOrder = returnsOf(order.optString("order_id"));
        for (JSONObject ret : ofOrder) {
            String[] status = returnStatus(ret);
            returns.put(o("return_id", ret.optString("return_id"), "status_customer_facing", status[1],
                    "timestamp", String.valueOf(OrderData.seconds(ret.optLong("created")))));
        }
        for (JSONObject ret : ofOrder) {
            if ("R".equals(returnStatus(ret)[0]) && !response.has("0")) {
                JSONObject refund = refund(ret, order);
                response.put("0", refund);
                response.put("status_defination", "Your refund of Rs. " + refund.optString("total_refund") + " is complete");
            }
        }
        return o("status", ofOrder.isEmpty() ? "fail" : "success", "response", response);
    }

    private static JSONObject summary(JSONObject order) throws Exception {
        String[] status = status(order);
        JSONObject address = order.getJSONObject("address");
        int margin = 0;
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            margin += items.getJSONObject(i).optInt("margin_value") * items.getJSONObject(i).optInt("amount");
        }
        long edd = order.optLong("confirmed") > 0 ? deliveredAt(order) : order.optLong("placed") + OrderData.DELIVERED_AFTER;
        boolean waiting = "N".equals(status[0]) || "F".equals(status[0]);
        JSONObject summary = o("order_id", order.optString("order_id"),
                "timestamp", String.valueOf(OrderData.seconds(order.optLong("placed"))),
                "status", status[0], "status_name", status[1],
                "total", String.valueOf(order.optInt("total")), "subtotal", String.valueOf(order.optInt("subtotal")),
                "discount", String.valueOf(order.optInt("discount")),
                "shipping_cost", String.valueOf(order.optInt("shipping")), "cod_fee", String.valueOf(order.optInt("cod_fee")),
                "allow_cancellation", "P".equals(status[0]) || waiting ? 1 : 0,
                "cancellation_text", "P".equals(status[0]) || waiting || "I".equals(status[0]) ? ""
                        : "Orders can be cancelled until they are shipped",
                "eligible_for_edit", "P".equals(status[0]) ? 1 : 0,
                "trackOrderFlag", "P".equals(status[0]) || "S".equals(status[0]) || "C".equals(status[0]) ? 1 : 0,
                "to_show_edd_pdd", "P".equals(status[0]) || "S".equals(status[0]) ? 1 : 0,
                "pdd_edd", o("edd", OrderData.seconds(edd), "edd1", new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date(edd))),
                "order_delivery_date", "C".equals(status[0]) ? String.valueOf(OrderData.seconds(deliveredAt(order))) : "",
                "is_ecod", false,
                "payment_status", isCod(order) ? "cod" : "unpaid",
                "payment_id", order.optString("payment_id"),
                "payment_retry_eligibile", waiting ? 1 : 0,
                "allow_return", anyReturnable(order) ? "Y" : "N",
                "feedback_status", !"C".equals(status[0]) || order.getJSONObject("reviewed").length() >= items.length(),
                "user_address_info", o("b_firstname", address.optString("s_firstname")),
                "tagged_order_info", o("order_price", margin),
                "return_refund_data", returnRefundData(order),
                "flagForQrCode", ReturnQrApi.labelCode(order) != null, "wholeSaleFlag", 0);
        return summary;
    }

    /** An item of an order as OrderItemBean.parseProductBean and OrderProductBean read it. */
    private static JSONObject orderItem(JSONObject order, JSONObject item, boolean forEdit) throws Exception {
        JSONObject product = OrderData.product(item.optString("product_id"));
        JSONObject options = item.optJSONObject("options");
        JSONObject entry = o("product_id", item.optString("product_id"), "item_id", item.optString("item_id"),
                "product_name", item.optString("product"), "product", item.optString("product"),
                "image_path", item.optString("image"), "product_image_path", item.optString("image"),
                "display_subtotal", String.valueOf(item.optInt("discounted_total")),
                "amount", String.valueOf(item.optInt("amount")),
                "extra", o("company_id", item.optString("company_id"), "base_price", String.valueOf(item.optInt("price"))),
                "list_price", String.valueOf(item.optInt("list_price")), "selling_price", String.valueOf(item.optInt("price")),
                "price", String.valueOf(item.optInt("price")),
                "subtotal", String.valueOf(item.optInt("price") * item.optInt("amount")),
                "sc_discount", String.valueOf(item.optInt("price") * item.optInt("amount") - item.optInt("discounted_total")),
                "ship_time", "3-5 days", "cart_id", item.optString("cart_id"),
                "returns_info", o("R", String.valueOf(item.optInt("returned"))),
                "is_returnable", returnable(order, item) ? "Y" : "N");
        if (product != null) {
            entry.put("product_options", OrderData.optionList(product, options));
            if (forEdit && options != null && options.length() > 0) {
                JSONArray variantsData = new JSONArray();
                JSONArray productOptions = product.getJSONArray("options");
                for (int i = 0; i < productOptions.length(); i++) {
                    JSONObject option = productOptions.getJSONObject(i);
                    JSONObject variants = new JSONObject();
                    JSONArray list = option.getJSONArray("variants");
                    for (int j = 0; j < list.length(); j++) {
                        JSONObject variant = list.getJSONObject(j);
                        variants.put(variant.optString("variant_id"), o("option_id", option.optString("option_id"),
                                "variant_id", variant.optString("variant_id"), "variant_name", variant.optString("variant_name")));
                    }
                    variantsData.put(o("option_id", option.optString("option_id"), "option_name", option.optString("option_name"),
                            "option_type", option.optString("option_type"), "variants", variants));
                }
                entry.put("variants_data", variantsData);
            }
        }
        return entry;
    }

    private static List<JSONObject> ordersOf(String userId) {
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : OrderData.ORDERS.values()) {
            if (order.optString("user_id").equals(userId)) {
                orders.add(order);
            }
        }
        Collections.reverse(orders);
        return orders;
    }

    private static boolean matches(JSONObject order, String query) throws Exception {
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        String q = query.trim().toLowerCase(Locale.US);
        if (order.optString("order_id").contains(q)) {
            return true;
        }
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString("product").toLowerCase(Locale.US).contains(q)) {
                return true;
            }
        }
        return false;
    }

    private static Backend.Reply orderHistory(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return OrderApi.fail(401, "Please login to see your orders");
        }
        int page = Math.max(1, OrderData.intParam(call, body, "page", 1));
        int limit = Math.max(1, OrderData.intParam(call, body, "limit", 10));
        synchronized (OrderData.LOCK) {
            List<JSONObject> orders = new ArrayList<>();
            for (JSONObject order : ordersOf(userId)) {
                if (matches(order, OrderData.param(call, body, "orderedproductsearch"))) {
                    orders.add(order);
                }
            }
            if ("asc".equalsIgnoreCase(OrderData.param(call, body, "sort_order"))) {
                Collections.reverse(orders);
            }
            JSONArray summary = new JSONArray();
            JSONArray details = new JSONArray();
            for (int i = (page - 1) * limit; i < Math.min(orders.size(), page * limit); i++) {
                JSONObject order = orders.get(i);
                summary.put(summary(order));
                JSONObject products = new JSONObject();
                JSONArray items = order.getJSONArray("items");
                for (int j = 0; j < items.length(); j++) {
                    products.put(items.getJSONObject(j).optString("item_id"), orderItem(order, items.getJSONObject(j), false));
                }
                details.put(products);
            }
            return Backend.Reply.json(o("status", 200, "total_count", String.valueOf(orders.size()), "reasons", reasons(),
                    "summary", summary, "details", details));
        }
    }

    /** The order as OrderDetailBean reads it: {"order_info": ..., "shipments": ...}. */
    static JSONObject orderInfo(JSONObject order, boolean forEdit) throws Exception {
        JSONObject info = summary(order);
        JSONObject address = order.getJSONObject("address");
        JSONObject items = new JSONObject();
        JSONArray list = order.getJSONArray("items");
        for (int i = 0; i < list.length(); i++) {
            items.put(list.getJSONObject(i).optString("item_id"), orderItem(order, list.getJSONObject(i), forEdit));
        }
        info.put("items", items);
        info.put("cb_used", "0");
        info.put("gc_used", "0");
        info.put("emi_fee", "0");
        info.put("gifting_charge", "0");
        info.put("subtotal", order.optInt("subtotal"));
        info.put("payment_method", o("method", order.optString("payment_name"), "payment_id", order.optString("payment_id")));
        info.put("firstname", order.optString("firstname"));
        info.put("lastname", order.optString("lastname"));
        info.put("email", order.optString("email"));
        info.put("reasons", reasons());
        for (String key : new String[]{"s_firstname", "s_lastname", "s_address", "s_address_2", "s_city", "s_state", "s_zipcode", "s_phone"}) {
            info.put(key, address.optString(key));
            info.put("b_" + key.substring(2), address.optString(key));
        }
        return info;
    }

    static JSONObject shipments(JSONObject order) throws Exception {
        String[] status = status(order);
        JSONObject shipments = o("order_status", status[1], "order_status_admin", status[0],
                "status_msg", statusMessage(order, status[0]),
                "status_changed_date", String.valueOf(OrderData.seconds(statusChanged(order, status[0]))));
        if ("S".equals(status[0]) || "C".equals(status[0])) {
            shipments.put("carrier_name", "Swift Couriers");
            shipments.put("0", o("carrier", "Swift Couriers", "tracking_number", "SC" + order.optString("order_id")));
        }
        return shipments;
    }

    private static long statusChanged(JSONObject order, String status) {
        long confirmed = order.optLong("confirmed");
        switch (status) {
            case "S":
                return confirmed + OrderData.SHIPPED_AFTER;
            case "C":
                return deliveredAt(order);
            case "I":
                return order.optLong("cancelled_at");
            case "P":
                return confirmed;
            default:
                return order.optLong("placed");
        }
    }

    private static String statusMessage(JSONObject order, String status) {
        switch (status) {
            case "N":
                return "Waiting for your payment";
            case "F":
                return "Your payment was not completed. Pay again or choose cash on delivery";
            case "P":
                return "Your order is confirmed and will ship soon";
            case "S":
                return "Your order is on the way";
            case "C":
                return "Your order was delivered";
            default:
                return "Your order was cancelled";
        }
    }

    private static Backend.Reply orderDetail(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return OrderApi.fail(401, "Please login to see your order");
        }
        synchronized (OrderData.LOCK) {
            JSONObject order = orderOf(call, body, userId);
            if (order == null) {
                return OrderApi.fail(404, "Order not found");
            }
            return Backend.Reply.json(o("status", 200, "order_info", orderInfo(order, true), "shipments", shipments(order)));
        }
    }

    /** Cancels an order that has not shipped: the stock goes back; a paid order is refunded. */
    private static Backend.Reply cancelOrder(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return Backend.Reply.json(o("status", "fail", "msg", "Please login to cancel your order"));
        }
        synchronized (OrderData.LOCK) {
            JSONObject order = orderOf(call, body, userId);
            if (order == null) {
                return Backend.Reply.json(o("status", "fail", "msg", "Order not found"));
            }
            String status = status(order)[0];
            if (!"P".equals(status) && !"N".equals(status) && !"F".equals(status)) {
                return Backend.Reply.json(o("status", "fail", "msg", "Orders can be cancelled until they are shipped"));
            }
            order.put("cancelled", true);
            order.put("cancelled_at", OrderData.now());
            order.put("cancel_reason", OrderData.param(call, body, "reasons"));
            JSONArray items = order.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject product = OrderData.product(item.optString("product_id"));
                if (product != null) {
                    OrderData.takeStock(product, item.optJSONObject("options"), -item.optInt("amount"));
                }
            }
            return Backend.Reply.json(o("status", "Successful", "msg", "Your order " + order.optString("order_id") + " is cancelled"));
        }
    }

    /** Changes the delivery address or the variants of an order that has not shipped. */
    private static Backend.Reply editOrder(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return OrderApi.fail(401, "Please login to edit your order");
        }
        synchronized (OrderData.LOCK) {
            JSONObject order = orderOf(call, body, userId);
            if (order == null) {
                return OrderApi.fail(404, "Order not found");
            }
            if (!"P".equals(status(order)[0])) {
                return OrderApi.fail(5003, "Orders can be edited until they are shipped");
            }
            JSONObject userInfo = body.optJSONObject("user_info");
            JSONArray productInfo = body.optJSONArray("product_info");
            JSONArray items = order.getJSONArray("items");
            // checked first, so that a refused change changes nothing
            for (int i = 0; productInfo != null && i < productInfo.length(); i++) {
                JSONObject change = productInfo.getJSONObject(i);
                JSONObject item = itemOf(items, change.optString("item_id"));
                JSONObject product = item == null ? null : OrderData.product(item.optString("product_id"));
                if (product == null) {
                    return OrderApi.fail(5014, "The product is not in this order");
                }
                JSONObject options = OrderData.options(product, change.optJSONObject("product_options"));
                if (!OrderData.sameOptions(options, item.optJSONObject("options")) && OrderData.stock(product, options) < item.optInt("amount")) {
                    return OrderApi.fail(3107, "The variant chosen is out of stock");
                }
            }
            if (userInfo != null) {
                if (!userInfo.optString("s_phone", "").matches("[0-9]{10}")) {
                    return OrderApi.fail(5127, "Please enter 10 digit mobile number.");
                }
                String zipcode = userInfo.optString("s_zipcode", "");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject product = OrderData.product(items.getJSONObject(i).optString("product_id"));
                    if (product != null && !OrderData.ships(product, zipcode)) {
                        return OrderApi.fail(5129, "The order can't be delivered to pincode " + zipcode);
                    }
                }
                JSONObject address = order.getJSONObject("address");
                for (Iterator<String> it = userInfo.keys(); it.hasNext(); ) {
                    String key = it.next();
                    address.put(key, userInfo.optString(key));
                }
            }
            for (int i = 0; productInfo != null && i < productInfo.length(); i++) {
                JSONObject change = productInfo.getJSONObject(i);
                JSONObject item = itemOf(items, change.optString("item_id"));
                JSONObject product = OrderData.product(item.optString("product_id"));
                JSONObject options = OrderData.options(product, change.optJSONObject("product_options"));
                if (!OrderData.sameOptions(options, item.optJSONObject("options"))) {
                    OrderData.takeStock(product, item.optJSONObject("options"), -item.optInt("amount"));
                    OrderData.takeStock(product, options, item.optInt("amount"));
                    item.put("options", options);
                }
            }
            return OrderApi.ok(o("order_id", order.optString("order_id")), "Your order is updated");
        }
    }

    private static JSONObject itemOf(JSONArray items, String itemId) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString("item_id").equals(itemId)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** Puts the products of an earlier order back in the user's cart (those still in stock). */
    private static Backend.Reply reorder(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return OrderApi.fail(401, "Please login to reorder");
        }
        synchronized (OrderData.LOCK) {
            JSONObject order = orderOf(call, body, userId);
            if (order == null) {
                return OrderApi.fail(404, "Order not found");
            }
            List<JSONObject> lines = OrderData.lines(OrderData.CARTS, "u:" + userId);
            JSONArray items = order.getJSONArray("items");
            int added = 0;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject product = OrderData.product(item.optString("product_id"));
                if (product == null) {
                    continue;
                }
                JSONObject options = item.optJSONObject("options");
                int amount = Math.min(item.optInt("amount"), OrderData.stock(product, options));
                if (amount <= 0) {
                    continue;
                }
                JSONObject line = OrderData.find(lines, product.optString("product_id"), options);
                if (line == null) {
                    lines.add(o("item_id", OrderData.nextItemId(), "product_id", product.optString("product_id"),
                            "options", options == null ? new JSONObject() : options, "amount", amount, "added", OrderData.now()));
                } else {
                    line.put("amount", Math.min(OrderData.MAX_PURCHASE_QTY, Math.max(line.optInt("amount"), amount)));
                }
                added++;
            }
            if (added == 0) {
                return OrderApi.fail(400, "The products of this order are out of stock");
            }
            return OrderApi.ok(o("count", lines.size()), added + " products added to your cart");
        }
    }

    /** The user's orders on their way (and those waiting for payment), for the home screen's order cards. */
    private static Backend.Reply fetchOrder(Backend.Call call) throws Exception {
        String userId = OrderData.user(call);
        if (userId == null) {
            return OrderApi.fail(401, "Please login");
        }
        synchronized (OrderData.LOCK) {
            JSONArray orders = new JSONArray();
            for (JSONObject order : ordersOf(userId)) {
                String[] status = status(order);
                if ("I".equals(status[0]) || "C".equals(status[0]) && OrderData.now() - deliveredAt(order) > OrderData.DAY) {
                    continue;
                }
                JSONObject item = order.getJSONArray("items").getJSONObject(0);
                JSONObject product = OrderData.product(item.optString("product_id"));
                long edd = order.optLong("confirmed") > 0 ? deliveredAt(order) : order.optLong("placed") + OrderData.DELIVERED_AFTER;
                boolean waiting = "N".equals(status[0]) || "F".equals(status[0]);
                orders.put(o("order_id", order.optString("order_id"), "order_status", status[1], "order_status_code", status[0],
                        "order_type", isCod(order) ? "COD" : "PREPAID", "ndr_url", "",
                        "payment_status", isCod(order) ? "cod" : "unpaid",
                        "payment_id", order.optString("payment_id"), "payment_url", "",
                        "show_edd", "P".equals(status[0]) || "S".equals(status[0]) ? 1 : 0,
                        "edd_in_timestamp", String.valueOf(OrderData.seconds(edd)),
                        "edd", new SimpleDateFormat("EEE, dd MMM", Locale.US).format(new Date(edd)),
                        "refund_flag", 0,
                        "notification_text", waiting ? "Complete the payment of order " + order.optString("order_id")
                                : statusMessage(order, status[0]),
                        "title", status[1],
                        "products", o("product_id", item.optString("product_id"), "thumbnail", item.optString("image"),
                                "product_name", item.optString("product"),
                                "product_url", product == null ? "" : CatalogData.productUrl(product))));
            }
            return OrderApi.ok(o("orders", orders), "");
        }
    }

    private static Backend.Reply trackStatus(Backend.Call call) throws Exception {
        synchronized (OrderData.LOCK) {
            JSONObject order = OrderData.ORDERS.get(call.param("order_id", ""));
            if (order == null) {
                return Backend.Reply.json(o("status", "fail", "message", "Order not found"));
            }
            String status = status(order)[0];
            long confirmed = order.optLong("confirmed");
            JSONArray info = new JSONArray();
            info.put(o("status", "O", "timestamp", String.valueOf(OrderData.seconds(order.optLong("placed"))),
                    "description", "Order Placed: your order is placed"));
            if (confirmed > 0 && !"I".equals(status)) {
                info.put(o("status", "L", "timestamp", String.valueOf(OrderData.seconds(confirmed)), "description", "Confirmed: the seller is packing your order"));
            }
            if ("S".equals(status) || "C".equals(status)) {
                info.put(o("status", "A", "timestamp", String.valueOf(OrderData.seconds(confirmed + OrderData.SHIPPED_AFTER)),
                        "description", "Shipped: handed to Swift Couriers"));
            }
            if ("C".equals(status)) {
                info.put(o("status", "H", "timestamp", String.valueOf(OrderData.seconds(deliveredAt(order))), "description", "Delivered"));
            }
            if ("I".equals(status)) {
                info.put(o("status", "I", "timestamp", String.valueOf(OrderData.seconds(order.optLong("cancelled_at"))), "description", "Cancelled: you cancelled the order"));
            }
            long start = confirmed > 0 ? confirmed : order.optLong("placed");
            JSONObject estimated = o("order_placed", String.valueOf(OrderData.seconds(order.optLong("placed"))),
                    "confirmed", String.valueOf(OrderData.seconds(start)),
                    "shipped", String.valueOf(OrderData.seconds(start + OrderData.SHIPPED_AFTER)),
                    "delivered", String.valueOf(OrderData.seconds(start + OrderData.DELIVERED_AFTER)));
            return Backend.Reply.json(o("status", "success", "data", o("status_info", info, "estimated_dates", estimated)));
        }
    }

    private static Backend.Reply trackShipment(Backend.Call call) throws Exception {
        synchronized (OrderData.LOCK) {
            JSONObject order = OrderData.ORDERS.get(call.param("order_id", ""));
            if (order == null) {
                return Backend.Reply.json(o("status", "fail", "message", "Order not found"));
            }
            String status = status(order)[0];
            JSONArray scans = new JSONArray();
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
            long shipped = order.optLong("confirmed") + OrderData.SHIPPED_AFTER;
            if ("S".equals(status) || "C".equals(status)) {
                scans.put(o("status", "Picked up", "location", "Seller warehouse", "date", date.format(new Date(shipped)), "time", time.format(new Date(shipped))));
                long transit = shipped + OrderData.DAY;
                if (OrderData.now() >= transit) {
                    scans.put(o("status", "In Transit", "location", "Sorting hub", "date", date.format(new Date(transit)), "time", time.format(new Date(transit))));
                }
            }
            if ("C".equals(status)) {
                long delivered = deliveredAt(order);
                scans.put(o("status", "Delivered", "location", order.getJSONObject("address").optString("s_city"),
                        "date", date.format(new Date(delivered)), "time", time.format(new Date(delivered))));
            }
            JSONObject data = new JSONObject();
            if (scans.length() > 0) {
                data.put("url", o("scans", o("SC" + order.optString("order_id"), scans)));
            }
            return Backend.Reply.json(o("status", "success", "data", data));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Returns and refunds
    // ---------------------------------------------------------------------------------------------

    /** Return reasons {property_id, property, bucket_id, picture_required}, by bucket. */
    private static final String[][] RETURN_REASONS = {
            {"11", "Damaged product", "1", "Y"}, {"12", "Missing parts or accessories", "1", "Y"},
            {"13", "Wrong product delivered", "2", "Y"}, {"14", "Wrong size or colour", "2", "N"},
            {"15", "Not as described", "3", "N"}, {"16", "Quality not as expected", "3", "N"}};
    private static final String[][] RETURN_BUCKETS = {
            {"1", "Product arrived damaged"}, {"2", "Received a different product"}, {"3", "Not happy with the product"}};
    /** Return actions {property_id, property, customer_message}: 1 replacement, 2 refund. */
    private static final String[][] RETURN_ACTIONS = {
            {"1", "Replacement", "A new unit will be shipped once the product is picked up"},
            {"2", "Refund", "The amount will be refunded once the product is picked up"}};

    private static JSONObject reasonsJson() throws Exception {
        JSONObject reasons = new JSONObject();
        int position = 1;
        for (String[] reason : RETURN_REASONS) {
            reasons.put(reason[0], o("property_id", reason[0], "position", String.valueOf(position++), "status", "A",
                    "type", "R", "update_totals_and_inventory", "N", "picture_required", reason[3],
                    "approval_required", "N", "sc_approval_required", "N", "merchant_approval_required", "N",
                    "customer_message", "", "property", reason[1], "image_capturing_rules", "Show the product and its label",
                    "description", reason[1], "bucket_id", reason[2]));
        }
        return reasons;
    }

    private static JSONObject actionsJson() throws Exception {
        JSONObject actions = new JSONObject();
        int position = 1;
        for (String[] action : RETURN_ACTIONS) {
            actions.put(action[0], o("property_id", action[0], "position", String.valueOf(position++), "status", "A",
                    "type", "A", "update_totals_and_inventory", "Y", "picture_required", "N", "approval_required", "N",
                    "sc_approval_required", "N", "merchant_approval_required", "N", "customer_message", action[2],
                    "property", action[1], "image_capturing_rules", "", "description", action[1], "bucket_id", ""));
        }
        return actions;
    }

    private static JSONArray bankNames() throws Exception {
        JSONArray banks = new JSONArray();
        String[][] names = {{"301", "Cardbank"}, {"302", "Unity Bank"}, {"303", "National Savings Bank"}};
        for (String[] bank : names) {
            banks.put(o("payment_option_id", bank[0], "name", bank[1], "status", "A"));
        }
        return banks;
    }

    /** The return form of a delivered order: the items still returnable, the reasons and actions. */
    private static Backend.Reply returnForm(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return OrderApi.fail(401, "Please login to return a product");
        }
        synchronized (OrderData.LOCK) {
            JSONObject order = orderOf(call, body, userId);
            if (order == null) {
                return OrderApi.fail(404, "Order not found");
            }
            if (!anyReturnable(order)) {
                return OrderApi.fail(400, "No product of this order can be returned");
            }
            JSONObject info = orderInfo(order, false);
            JSONObject items = new JSONObject();
            JSONArray list = order.getJSONArray("items");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                if (returnable(order, item)) {
                    JSONObject entry = orderItem(order, item, false);
                    entry.put("amount", String.valueOf(item.optInt("amount") - item.optInt("returned")));
                    items.put(item.optString("item_id"), entry);
                }
            }
            info.put("items", items);
            JSONObject buckets = new JSONObject();
            for (String[] bucket : RETURN_BUCKETS) {
                buckets.put(bucket[0], bucket[1]);
            }
            JSONObject user = UserApi.user(userId);
            return OrderApi.ok(o("bank_names", bankNames(), "reasons", reasonsJson(), "actions", actionsJson(),
                    "order_info", info, "rma_status_bucket", buckets,
                    "paymentmode", isCod(order) ? "COD" : "Prepaid",
                    "user_info", o("user_id", userId, "firstname", user == null ? order.optString("firstname") : user.optString("firstname", order.optString("firstname")),
                            "lastname", user == null ? order.optString("lastname") : user.optString("lastname", order.optString("lastname")))), "");
        }
    }

    private static String[] reasonOf(String propertyId) {
        for (String[] reason : RETURN_REASONS) {
            if (reason[0].equals(propertyId)) {
                return reason;
            }
        }
        return null;
    }

    /** Files a return of units of a delivered order's item: checked against what may still be returned. */
    private static Backend.Reply submitReturn(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return returnRefused("Please login to return a product");
        }
        synchronized (OrderData.LOCK) {
            JSONObject order = orderOf(call, body, userId);
            if (order == null) {
                return returnRefused("Order not found");
            }
            String action = body.optString("action", "");
            if (!"1".equals(action) && !"2".equals(action)) {
                return returnRefused("Please choose a replacement or a refund");
            }
            String refundMode = body.optString("refund_mode", "");
            if ("2".equals(action) && refundMode.isEmpty()) {
                return returnRefused("Please select the refund mode");
            }
            JSONObject returns = body.optJSONObject("returns");
            if (returns == null || returns.length() == 0) {
                return returnRefused("Please choose the product to return");
            }
            JSONArray items = order.getJSONArray("items");
            List<JSONObject[]> chosen = new ArrayList<>();
            for (Iterator<String> it = returns.keys(); it.hasNext(); ) {
                String cartId = it.next();
                JSONObject entry = returns.getJSONObject(cartId);
                if (!"Y".equalsIgnoreCase(entry.optString("chosen", "Y"))) {
                    continue;
                }
                JSONObject item = null;
                for (int i = 0; i < items.length(); i++) {
                    if (items.getJSONObject(i).optString("cart_id").equals(cartId)
                            || items.getJSONObject(i).optString("product_id").equals(entry.optString("product_id")) && item == null) {
                        item = items.getJSONObject(i);
                    }
                }
                if (item == null) {
                    return returnRefused("The product is not in this order");
                }
                if (!returnable(order, item)) {
                    return returnRefused(item.optString("product") + " can't be returned");
                }
                int amount;
                try {
                    amount = Integer.parseInt(entry.optString("amount", "1").trim());
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount < 1 || amount > item.optInt("amount") - item.optInt("returned")) {
                    return returnRefused("Please enter a quantity from 1 to " + (item.optInt("amount") - item.optInt("returned")));
                }
                String[] reason = reasonOf(entry.optString("reason"));
                if (reason == null) {
                    return returnRefused("Please select reason");
                }
                JSONArray pictures = body.optJSONArray("upload_rma_pic");
                if ("Y".equals(reason[3]) && (pictures == null || pictures.length() == 0)) {
                    return returnRefused("Please add photos of the product");
                }
                chosen.add(new JSONObject[]{item, o("amount", amount, "reason", reason[0])});
            }
            if (chosen.isEmpty()) {
                return returnRefused("Please choose the product to return");
            }
            JSONObject first = null;
            for (JSONObject[] pick : chosen) {
                JSONObject item = pick[0];
                int amount = pick[1].optInt("amount");
                item.put("returned", item.optInt("returned") + amount);
                String returnId = OrderData.nextReturnId();
                JSONObject ret = o("return_id", returnId, "order_id", order.optString("order_id"), "user_id", userId,
                        "item_id", item.optString("item_id"), "cart_id", item.optString("cart_id"),
                        "product_id", item.optString("product_id"), "product", item.optString("product"),
                        "image", item.optString("image"), "options", item.optJSONObject("options"),
                        "amount", amount, "price", item.optInt("price"),
                        "refund_amount", item.optInt("discounted_total") * amount / Math.max(1, item.optInt("amount")),
                        "reason", pick[1].optString("reason"), "action", action,
                        "refund_mode", refundMode.isEmpty() ? "Y" : refundMode,
                        "bank", o("bank_name", body.optString("bank_name"), "account_no", body.optString("account_no"),
                                "ifsc_code", body.optString("ifsc_code"), "neft_id", body.optString("neftIdSelected")),
                        "shipping_mode", body.optString("shipping_mode", "pick_up_frm_my_shipping_add"),
                        "comment", body.optString("comment"), "pictures", body.optJSONArray("upload_rma_pic") == null
                                ? new JSONArray() : body.optJSONArray("upload_rma_pic"),
                        "created", OrderData.now(), "ticket_id", "T" + returnId,
                        "comments", new JSONArray());
                if (!body.optString("comment").isEmpty()) {
                    ret.getJSONArray("comments").put(o("id", OrderData.nextId(), "comment", body.optString("comment"),
                            "poster", "customer", "type", "C", "created", OrderData.now()));
                }
                OrderData.RETURNS.put(returnId, ret);
                if (first == null) {
                    first = ret;
                }
            }
            return Backend.Reply.json(o("status", "success", "response", o("return_info", returnInfo(first),
                    "message", "Your return request " + first.optString("return_id") + " is registered")));
        }
    }

    private static Backend.Reply returnRefused(String message) throws Exception {
        return Backend.Reply.json(o("status", "fail", "response", new JSONArray().put(message)));
    }

    private static List<JSONObject> returnsOf(String orderId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject ret : OrderData.RETURNS.values()) {
            if (ret.optString("order_id").equals(orderId)) {
                list.add(ret);
            }
        }
        return list;
    }

    /** Status of a return now: Q requested, P picked up, R refunded (or replaced), I cancelled. */
    static String[] returnStatus(JSONObject ret) {
        if (ret.optBoolean("cancelled")) {
            return new String[]{"I", "Return Cancelled"};
        }
        long age = OrderData.now() - ret.optLong("created");
        boolean replacement = "1".equals(ret.optString("action"));
        if (age >= OrderData.REFUND_AFTER) {
            return new String[]{"R", replacement ? "Replacement Shipped" : "Refund Completed"};
        }
        if (age >= OrderData.PICKUP_AFTER || ret.has("dispatched")) {
            return new String[]{"P", "Product Picked Up"};
        }
        return new String[]{"Q", "Return Requested"};
    }

    private static JSONObject returnInfo(JSONObject ret) throws Exception {
        String[] status = returnStatus(ret);
        JSONObject options = ret.optJSONObject("options");
        JSONObject product = OrderData.product(ret.optString("product_id"));
        JSONObject items = o(ret.optString("order_id"), o(ret.optString("item_id"), o("product", ret.optString("product"),
                "amount", String.valueOf(ret.optInt("amount")), "product_id", ret.optString("product_id"),
                "price", String.valueOf(ret.optInt("price")), "item_id", ret.optString("item_id"),
                "reason", ret.optString("reason"),
                "product_options", product == null ? new JSONArray() : OrderData.optionList(product, options))));
        boolean toBank = !"Y".equalsIgnoreCase(ret.optString("refund_mode"));
        return o("return_id", ret.optString("return_id"), "order_id", ret.optString("order_id"), "user_id", ret.optString("user_id"),
                "status", status[0], "action", ret.optString("action"), "ticket_id", ret.optString("ticket_id"),
                "refund_in_ac", toBank ? "Y" : "N", "refund_in_cb", toBank ? "N" : "Y",
                "cust_will_send_product", "cust_will_send_product".equals(ret.optString("shipping_mode")) ? "Y" : "N",
                "timestamp", String.valueOf(OrderData.seconds(ret.optLong("created"))), "items", items,
                "total_amount", String.valueOf(ret.optInt("refund_amount")));
    }

    private static JSONObject refund(JSONObject ret, JSONObject order) throws Exception {
        boolean toBank = !"Y".equalsIgnoreCase(ret.optString("refund_mode"));
        long done = ret.optLong("created") + OrderData.REFUND_AFTER;
        String amount = String.valueOf(ret.optInt("refund_amount"));
        return o("refund_id", "RF" + ret.optString("return_id"), "pgw_refund", toBank ? amount : "0",
                "cb_refund", toBank ? "0" : amount, "gc_refund", "0", "grace_cb", "0", "other_refund", "0",
                "sla_hours", "72", "total_refund", amount,
                "refund_initiated_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ret.optLong("created") + OrderData.PICKUP_AFTER)),
                "payment_mode", order == null ? "" : order.optString("payment_name"),
                "payment_id", order == null ? "" : order.optString("payment_id"),
                "cod_refund_in_cb", "N", "full_refund_in_cb", toBank ? "N" : "Y", "manual_refund", "N",
                "refund_mode", toBank ? "N" : "Y", "UTR_number", toBank ? "UTR" + ret.optString("return_id") : "",
                "status_code", "C", "CbtoNeftEligibility", !toBank, "CbtoNeftEligibileAmount", toBank ? 0 : ret.optInt("refund_amount"),
                "expected_refund_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(done)),
                "refund_processing_date", String.valueOf(OrderData.seconds(done)),
                "refund_status", "Refund Completed", "completion_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(done)));
    }

    private static Backend.Reply returnHistory(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return OrderApi.fail(401, "Please login to see your returns");
        }
        int page = Math.max(1, OrderData.intParam(call, body, "page", 1));
        int limit = Math.max(1, OrderData.intParam(call, body, "limit", 10));
        synchronized (OrderData.LOCK) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject ret : OrderData.RETURNS.values()) {
                if (ret.optString("user_id").equals(userId)) {
                    list.add(ret);
                }
            }
            Collections.reverse(list);
            JSONArray returns = new JSONArray();
            for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++) {
                JSONObject ret = list.get(i);
                String[] status = returnStatus(ret);
                returns.put(o("order_id", ret.optString("order_id"), "product_id", ret.optString("product_id"),
                        "return_id", ret.optString("return_id"), "amount", String.valueOf(ret.optInt("amount")),
                        "item_id", ret.optString("item_id"), "product", ret.optString("product"),
                        "product_image", o("image_path", new JSONArray().put(ret.optString("image"))),
                        "timestamp", String.valueOf(OrderData.seconds(ret.optLong("created"))),
                        "status", status[0], "status_text", status[1],
                        "action", ret.optString("action"),
                        "cancel_return_link", "Q".equals(status[0]) ? "Y" : "N",
                        "upload_track_link", "Q".equals(status[0]) && "cust_will_send_product".equals(ret.optString("shipping_mode"))
                                && !ret.has("dispatched") ? "Y" : "N"));
            }
            return Backend.Reply.json(o("status", 200, "total_count", list.size(), "returns", returns));
        }
    }

    private static JSONObject returnOf(Backend.Call call, JSONObject body, String userId) {
        String returnId = OrderData.param(call, body, "return_id");
        if (returnId == null) {
            returnId = OrderData.param(call, body, "returnId");
        }
        JSONObject ret = returnId == null ? null : OrderData.RETURNS.get(returnId.trim());
        return ret != null && (userId == null || ret.optString("user_id").equals(userId)) ? ret : null;
    }

    private static Backend.Reply cancelReturn(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return Backend.Reply.json(o("status", "fail", "message", "Please login"));
        }
        synchronized (OrderData.LOCK) {
            JSONObject ret = returnOf(call, body, userId);
            if (ret == null) {
                return Backend.Reply.json(o("status", "fail", "message", "Return not found"));
            }
            if (!"Q".equals(returnStatus(ret)[0])) {
                return Backend.Reply.json(o("status", "fail", "message", "The product is already picked up; the return can't be cancelled"));
            }
            ret.put("cancelled", true);
            JSONObject order = OrderData.ORDERS.get(ret.optString("order_id"));
            JSONObject item = order == null ? null : itemOf(order.getJSONArray("items"), ret.optString("item_id"));
            if (item != null) {
                item.put("returned", Math.max(0, item.optInt("returned") - ret.optInt("amount")));
            }
            return Backend.Reply.json(o("status", "success", "message", "Your return request is cancelled"));
        }
    }

    private static JSONArray statusList(JSONObject ret) throws Exception {
        String[] now = returnStatus(ret);
        JSONArray list = new JSONArray();
        list.put(o("status", "Q", "description", "Return Requested"));
        if ("I".equals(now[0])) {
            list.put(o("status", "I", "description", "Return Cancelled"));
            return list;
        }
        list.put(o("status", "P", "description", "Product Picked Up"));
        list.put(o("status", "R", "description", "1".equals(ret.optString("action")) ? "Replacement Shipped" : "Refund Completed"));
        return list;
    }

    private static Backend.Reply refundDetail(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return OrderApi.fail(401, "Please login");
        }
        synchronized (OrderData.LOCK) {
            JSONObject ret = returnOf(call, body, userId);
            if (ret == null) {
                return OrderApi.fail(404, "Return not found");
            }
            JSONObject order = OrderData.ORDERS.get(ret.optString("order_id"));
            JSONObject refundData = o("status", "fail");
            if ("R".equals(returnStatus(ret)[0]) && !"1".equals(ret.optString("action"))) {
                refundData = o("status", "success", "response", o("0", refund(ret, order)));
            }
            JSONArray comments = new JSONArray();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            JSONArray list = ret.getJSONArray("comments");
            for (int i = 0; i < list.length(); i++) {
                JSONObject comment = list.getJSONObject(i);
                comments.put(o("id", comment.optString("id"), "comment", comment.optString("comment"),
                        "timestamp", format.format(new Date(comment.optLong("created")))));
            }
            JSONArray images = new JSONArray();
            JSONArray pictures = ret.getJSONArray("pictures");
            for (int i = 0; i < pictures.length(); i++) {
                images.put(o("id", String.valueOf(i + 1), "image", pictures.optString(i)));
            }
            return OrderApi.ok(o("order_info", order == null ? new JSONObject() : orderInfo(order, false),
                    "return_info", returnInfo(ret), "returnstatus", returnStatus(ret)[1], "statuslist", statusList(ret),
                    "actions", actionsJson(), "reasons", reasonsJson(), "commentlist", comments,
                    "return_refund_data", refundData, "imagelist", images), "");
        }
    }

    private static Backend.Reply returnComments(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        synchronized (OrderData.LOCK) {
            JSONObject ret = returnOf(call, body, null);
            if (ret == null) {
                return Backend.Reply.json(o("status", "fail", "response", new JSONArray()));
            }
            JSONArray messages = new JSONArray();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            JSONArray list = ret.getJSONArray("comments");
            for (int i = 0; i < list.length(); i++) {
                JSONObject comment = list.getJSONObject(i);
                messages.put(o("body", comment.optString("comment"), "type", comment.optString("type"),
                        "created", format.format(new Date(comment.optLong("created"))), "poster", comment.optString("poster")));
            }
            return Backend.Reply.json(o("status", "success", "response", messages));
        }
    }

    private static Backend.Reply addReturnComment(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String ticketId = OrderData.param(call, body, "ticket_id");
        String text = OrderData.param(call, body, "comment");
        if (text == null || text.trim().isEmpty()) {
            return Backend.Reply.json(o("status", "fail", "message", "Please write a comment"));
        }
        synchronized (OrderData.LOCK) {
            for (JSONObject ret : OrderData.RETURNS.values()) {
                if (ret.optString("ticket_id").equals(ticketId)) {
                    String name = (body.optString("firstname") + " " + body.optString("lastname")).trim();
                    ret.getJSONArray("comments").put(o("id", OrderData.nextId(), "comment", text.trim(),
                            "poster", name.isEmpty() ? "customer" : name, "type", "C", "created", OrderData.now()));
                    return Backend.Reply.json(o("status", "success", "message", "Comment added"));
                }
            }
            return Backend.Reply.json(o("status", "fail", "message", "Return not found"));
        }
    }

    /** A photo for a return (multipart, field "image"): kept, and its path given back. */
    private static Backend.Reply uploadImage(Backend.Call call) throws Exception {
        if (call.body == null || call.body.isEmpty()) {
            return OrderApi.fail(400, "No image received");
        }
        String path = CatalogData.CDN + "rma/" + OrderData.nextId() + ".jpg";
        synchronized (OrderData.LOCK) {
            OrderData.UPLOADS.put(path, call.body.getBytes("ISO-8859-1"));
        }
        return OrderApi.ok(o("path", path), "Image uploaded");
    }

    /** Whether a replacement can be had in another variant: the variant chosen must be in stock. */
    private static Backend.Reply cloneAvailability(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        JSONObject product = OrderData.product(body.optString("productId"));
        if (product == null) {
            return Backend.Reply.json(o("status", "failure", "message", "Product not found"));
        }
        JSONObject chosen = variantOptions(body.opt("selectedVariant"));
        JSONObject options = OrderData.options(product, chosen);
        int amount = Math.max(1, body.optInt("returnedAmount", 1));
        if (OrderData.stock(product, options) < amount) {
            return Backend.Reply.json(o("status", "failure", "message", "The variant chosen is out of stock"));
        }
        return Backend.Reply.json(o("status", "success", "message", "Available", "data", o("product_options", options)));
    }

    private static JSONObject variantOptions(Object value) throws Exception {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof JSONArray) {
            JSONObject options = new JSONObject();
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.optJSONObject(i);
                if (entry != null && entry.has("option_id")) {
                    options.put(entry.optString("option_id"), entry.optString("variant_id"));
                }
            }
            return options;
        }
        if (value instanceof String && ((String) value).trim().startsWith("{")) {
            return new JSONObject((String) value);
        }
        return new JSONObject();
    }

    /** The replacement of a return in another variant: its stock is held for the new unit. */
    private static Backend.Reply replacementClone(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        synchronized (OrderData.LOCK) {
            JSONObject ret = returnOf(call, body, null);
            JSONObject product = OrderData.product(body.optString("productId"));
            if (ret == null || product == null) {
                return Backend.Reply.json(o("status", "failure", "message", "Return not found"));
            }
            JSONObject options = OrderData.options(product, variantOptions(body.opt("variantOptions")));
            int quantity = Math.max(1, body.optInt("quantity", ret.optInt("amount")));
            if (OrderData.stock(product, options) < quantity) {
                return Backend.Reply.json(o("status", "failure", "message", "The variant chosen is out of stock"));
            }
            OrderData.takeStock(product, options, quantity);
            ret.put("replacement_options", options);
            return Backend.Reply.json(o("status", "success", "message", "The replacement will ship in the variant chosen"));
        }
    }

    /** Moves a refund given as store credit to the bank account chosen (user_neft_id). */
    private static Backend.Reply changeRefundMode(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return OrderApi.fail(401, "Please login");
        }
        String refundId = OrderData.param(call, body, "refund_id");
        String neftId = OrderData.param(call, body, "user_neft_id");
        if (neftId == null) {
            return OrderApi.fail(400, "Please choose a bank account");
        }
        synchronized (OrderData.LOCK) {
            for (JSONObject ret : OrderData.RETURNS.values()) {
                if (!("RF" + ret.optString("return_id")).equals(refundId) || !ret.optString("user_id").equals(userId)) {
                    continue;
                }
                if (!"Y".equalsIgnoreCase(ret.optString("refund_mode"))) {
                    return OrderApi.fail(400, "This refund already goes to your bank account");
                }
                ret.put("refund_mode", "N");
                ret.getJSONObject("bank").put("neft_id", neftId);
                return OrderApi.ok(o("success", 1, "refund_id", refundId), "The refund will be credited to your bank account");
            }
            return OrderApi.fail(404, "Refund not found");
        }
    }

    /** The courier receipt of a product the customer sends back: carrier, tracking number and the receipt's photo. */
    private static Backend.Reply returnDispatch(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        synchronized (OrderData.LOCK) {
            JSONObject ret = returnOf(call, body, OrderData.param(call, body, "user_id"));
            if (ret == null) {
                return Backend.Reply.json(o("status", 0, "data", o("message", "Return not found")));
            }
            if (!"Q".equals(returnStatus(ret)[0])) {
                return Backend.Reply.json(o("status", 0, "data", o("message", "This return is past the courier step")));
            }
            String carrier = body.optString("carrier_id", "");
            String tracking = body.optString("tracking_no", "").trim();
            if (carrier.isEmpty() || tracking.isEmpty()) {
                return Backend.Reply.json(o("status", 0, "data", o("message", "Please give the carrier and the tracking number")));
            }
            if (body.optString("cdn_path", "").isEmpty()) {
                return Backend.Reply.json(o("status", 0, "data", o("message", "Please add the photo of the courier receipt")));
            }
            ret.put("dispatched", o("carrier_id", carrier, "other_carrier", body.optString("other_carrier"),
                    "tracking_number", tracking, "receipt", body.optString("cdn_path"), "at", OrderData.now()));
            return Backend.Reply.json(o("status", 1, "data", o("message", "Courier details added")));
        }
    }

    /**
     * Whether the couriers of an order's sellers reach a pincode (a pickup for a return, or a new
     * delivery address of an order being edited): message "Success" when every item's seller ships there.
     */
    private static Backend.Reply pickupServiceability(Backend.Call call) throws Exception {
        String zipcode = call.param("source_zipcode") == null ? "" : call.param("source_zipcode").trim();
        synchronized (OrderData.LOCK) {
            JSONObject order = OrderData.ORDERS.get(call.param("order_id") == null ? "" : call.param("order_id").trim());
            if (order == null) {
                return Backend.Reply.json(o("status", 0, "message", "Order not found"));
            }
            JSONArray items = order.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject product = OrderData.product(items.getJSONObject(i).optString("product_id"));
                if (product == null || !OrderData.ships(product, zipcode)) {
                    return Backend.Reply.json(o("status", 200, "message", "Pincode " + zipcode + " is not serviceable"));
                }
            }
            return Backend.Reply.json(o("status", 200, "message", "Success"));
        }
    }

    private static Backend.Reply carriers(Backend.Call call) throws Exception {
        JSONArray list = new JSONArray();
        String[][] carriers = {{"1", "Swift Couriers"}, {"2", "India Post"}, {"3", "Bluebird Express"}, {"4", "Metro Logistics"}};
        for (String[] carrier : carriers) {
            list.put(o("carrier_id", carrier[0], "carrier_name", carrier[1], "name", carrier[1], "id", carrier[0]));
        }
        return Backend.Reply.json(o("status", "success", "data", list));
    }

    // ---------------------------------------------------------------------------------------------
    // Ratings and reviews of purchases
    // ---------------------------------------------------------------------------------------------

    /** A review of a product the user bought: kept with the order and shown on the product page. */
    private static Backend.Reply submitReview(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return Backend.Reply.json(o("status", "fail", "message", "Please login to review"));
        }
        int rating = body.optInt("rating", OrderData.intParam(call, body, "rating", 0));
        if (rating < 1 || rating > 5) {
            return Backend.Reply.json(o("status", "fail", "message", "Please give a rating from 1 to 5"));
        }
        synchronized (OrderData.LOCK) {
            JSONObject order = orderOf(call, body, userId);
            String productId = OrderData.param(call, body, "product_id");
            if (order == null || productId == null || !bought(order, productId)) {
                return Backend.Reply.json(o("status", "fail", "message", "You can review the products you bought"));
            }
            if (!"C".equals(status(order)[0])) {
                return Backend.Reply.json(o("status", "fail", "message", "You can review the product once it is delivered"));
            }
            String review = body.optString("review", "").trim();
            order.getJSONObject("reviewed").put(productId, o("rating", rating, "review", review, "at", OrderData.now()));
            JSONObject product = OrderData.product(productId);
            if (product != null) {
                JSONObject user = UserApi.user(userId);
                synchronized (product) {
                    JSONArray reviews = product.optJSONArray("reviews");
                    if (reviews == null) {
                        reviews = new JSONArray();
                        product.put("reviews", reviews);
                    }
                    reviews.put(o("name", user == null ? "Customer" : user.optString("firstname", "Customer"),
                            "rating", rating, "message", review, "timestamp", String.valueOf(OrderData.seconds(OrderData.now())),
                            "certified", "Y", "useful", 0));
                }
            }
            return Backend.Reply.json(o("status", "success", "message", "Thank you for your review"));
        }
    }

    private static boolean bought(JSONObject order, String productId) throws Exception {
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString("product_id").equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /** The purchases to rate (delivered, not yet rated) and the ratings given. */
    private static Backend.Reply feedbackListing(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return OrderApi.fail(401, "Please login");
        }
        boolean pending = !"completed".equalsIgnoreCase(OrderData.param(call, body, "type"));
        synchronized (OrderData.LOCK) {
            JSONArray list = new JSONArray();
            for (JSONObject order : ordersOf(userId)) {
                if (!"C".equals(status(order)[0])) {
                    continue;
                }
                JSONArray items = order.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject given = order.getJSONObject("reviewed").optJSONObject(item.optString("product_id"));
                    if (pending == (given != null) || order.getJSONObject("reviewed").optBoolean("skip_" + item.optString("product_id"))) {
                        continue;
                    }
                    JSONObject seller = CatalogData.seller(item.optString("company_id"));
                    String rating = given == null ? "0" : String.valueOf(given.optInt("rating"));
                    list.put(o("order_id", order.optString("order_id"), "status", given == null ? "P" : "C",
                            "total", String.valueOf(order.optInt("total")),
                            "sale_date", new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(order.optLong("placed"))),
                            "product_id", item.optString("product_id"), "product_name", item.optString("product"),
                            "shipping_time", rating, "shipping_cost", rating, "product_quality", rating, "value_for_money", rating,
                            "product_rating", rating, "review_merchant", "", "review", given == null ? "" : given.optString("review"),
                            "company", seller == null ? "" : seller.optString("company"), "main_image", item.optString("image"),
                            "product_image_path", item.optString("image")));
                }
            }
            JSONObject feedbacks = pending
                    ? o("pending_feedback", list, "total_pending_feedback", String.valueOf(list.length()))
                    : o("completed_feedback", list, "total_completed_feedback", String.valueOf(list.length()));
            return OrderApi.ok(o("feedbacks", feedbacks), "");
        }
    }

    private static Backend.Reply homeFeedback(Backend.Call call) throws Exception {
        return feedbackListing(call);
    }

    private static Backend.Reply removePendingFeedback(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return OrderApi.fail(401, "Please login");
        }
        synchronized (OrderData.LOCK) {
            JSONObject order = orderOf(call, body, userId);
            String productId = OrderData.param(call, body, "product_id");
            if (order == null || productId == null) {
                return OrderApi.fail(404, "Order not found");
            }
            order.getJSONObject("reviewed").put("skip_" + productId, true);
            return OrderApi.ok(new JSONObject(), "Removed");
        }
    }

    /** Feedback about the app from the home screen's feedback card: kept with who sent it. */
    private static Backend.Reply submitFeedback(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String message = body.optString("name", "").trim();
        if (message.isEmpty()) {
            return Backend.Reply.json(o("status", "0", "message", "Please write your feedback"));
        }
        synchronized (OrderData.LOCK) {
            OrderData.FEEDBACK.add(o("message", message, "email", body.optString("email"), "mobile", body.optString("mobile"),
                    "user_id", OrderData.user(call), "at", OrderData.now()));
        }
        return Backend.Reply.json(o("status", "1", "message", "Thank you for your feedback"));
    }

    // ---------------------------------------------------------------------------------------------
    // Likes, shares and earnings
    // ---------------------------------------------------------------------------------------------

    static final int DISCOUNT_PER_LIKE = 2;
    static final int LIKES_REQUIRED = 5;
    static final int MAX_LIKE_DISCOUNT = 500;

    private static List<String> likes(String sharerId, String productId) {
        List<String> likes = OrderData.LIKES.get(sharerId + ":" + productId);
        if (likes == null) {
            likes = new ArrayList<>();
            OrderData.LIKES.put(sharerId + ":" + productId, likes);
        }
        return likes;
    }

    private static Backend.Reply inviteCartInfo(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String sharer = body.optString("user_id", "");
        String productId = body.optString("product_id", "");
        JSONObject product = OrderData.product(productId);
        if (sharer.isEmpty() || product == null) {
            return Backend.Reply.json(o("status", "fail", "message", "Product not found"));
        }
        synchronized (OrderData.LOCK) {
            List<String> likes = likes(sharer, productId);
            int percent = Math.min(likes.size(), LIKES_REQUIRED) * DISCOUNT_PER_LIKE;
            boolean liker = "1".equals(body.optString("is_liker"));
            long start = OrderData.now();
            JSONArray message = new JSONArray()
                    .put(o("title", "Get " + DISCOUNT_PER_LIKE + "% off for every friend who likes this product"))
                    .put(o("status", likes.size() + " of " + LIKES_REQUIRED + " likes"));
            return Backend.Reply.json(o("status", "success", "response", o("like_count", likes.size(), "rule_id", "L1",
                    "no_of_likes_required", String.valueOf(LIKES_REQUIRED), "max_discount_price", MAX_LIKE_DISCOUNT,
                    "discount_per_like", DISCOUNT_PER_LIKE, "final_discount_percent", percent,
                    "coupon_expiry_time", String.valueOf(OrderData.seconds(start + 7 * OrderData.DAY)),
                    "share_expiry_time", String.valueOf(OrderData.seconds(start + 2 * OrderData.DAY)),
                    "invite_start_time", String.valueOf(OrderData.seconds(start)),
                    "display_feature", 1,
                    "show_like_button", liker && !likes.contains(body.optString("liker_id")) ? 1 : 0,
                    "message", message)));
        }
    }

    private static Backend.Reply likesInviteNow(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        JSONObject product = OrderData.product(body.optString("product_id"));
        if (OrderData.user(call) == null || product == null) {
            return Backend.Reply.json(o("status", "fail", "message", "Please login to invite friends"));
        }
        return Backend.Reply.json(o("status", "success", "response", "Share " + product.optString("product")
                + " with your friends: every like takes " + DISCOUNT_PER_LIKE + "% off your price"));
    }

    private static Backend.Reply friendLikerList(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        synchronized (OrderData.LOCK) {
            JSONArray list = new JSONArray();
            for (String likerId : likes(body.optString("user_id"), body.optString("product_id"))) {
                JSONObject liker = UserApi.user(likerId);
                list.put(o("email", liker == null ? likerId : liker.optString("email", likerId), "liked_time", ""));
            }
            return Backend.Reply.json(o("status", "success", "response", list));
        }
    }

    /** A friend (liker_id) likes the product a user (user_id) shared. */
    private static Backend.Reply userLikeDiscount(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String sharer = body.optString("user_id", "");
        String liker = body.optString("liker_id", "");
        if (sharer.isEmpty() || liker.isEmpty() || OrderData.product(body.optString("product_id")) == null) {
            return Backend.Reply.json(o("status", "0", "msg", "Please login to like"));
        }
        if (sharer.equals(liker)) {
            return Backend.Reply.json(o("status", "0", "msg", "You can't like your own share"));
        }
        synchronized (OrderData.LOCK) {
            List<String> likes = likes(sharer, body.optString("product_id"));
            if (likes.contains(liker)) {
                return Backend.Reply.json(o("status", "0", "msg", "You already liked this product"));
            }
            likes.add(liker);
            return Backend.Reply.json(o("status", "1", "msg", "Thanks! Your friend gets " + DISCOUNT_PER_LIKE + "% more off"));
        }
    }

    /** The like discount a user has earned on a product (percent of its price, capped). */
    static int likeDiscount(String userId, JSONObject product, int lineTotal) {
        if (userId == null) {
            return 0;
        }
        synchronized (OrderData.LOCK) {
            List<String> likes = OrderData.LIKES.get(userId + ":" + product.optString("product_id"));
            int percent = likes == null ? 0 : Math.min(likes.size(), LIKES_REQUIRED) * DISCOUNT_PER_LIKE;
            return Math.min(MAX_LIKE_DISCOUNT, lineTotal * percent / 100);
        }
    }

    /** Records a share of a product (product_id given), or lists the user's shares (page given). */
    private static Backend.Reply shareHistory(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            userId = body.optString("user_id", "");
        }
        if (userId.isEmpty()) {
            return Backend.Reply.json(o("status", "fail", "message", "Please login"));
        }
        synchronized (OrderData.LOCK) {
            List<JSONObject> shares = OrderData.SHARES.get(userId);
            if (shares == null) {
                shares = new ArrayList<>();
                OrderData.SHARES.put(userId, shares);
            }
            String productId = body.optString("product_id", "");
            if (!productId.isEmpty()) {
                if (OrderData.product(productId) == null) {
                    return Backend.Reply.json(o("status", "fail", "message", "Product not found"));
                }
                for (Iterator<JSONObject> it = shares.iterator(); it.hasNext(); ) {
                    if (it.next().optString("product_id").equals(productId)) {
                        it.remove();
                    }
                }
                shares.add(o("product_id", productId, "time", OrderData.now()));
                return Backend.Reply.json(o("status", "success", "message", "Share saved"));
            }
            int perPage = 10;
            int page = Math.max(1, body.optInt("page", 1));
            JSONArray products = new JSONArray();
            List<JSONObject> newest = new ArrayList<>(shares);
            Collections.reverse(newest);
            for (int i = (page - 1) * perPage; i < Math.min(newest.size(), page * perPage); i++) {
                JSONObject share = newest.get(i);
                JSONObject product = OrderData.product(share.optString("product_id"));
                if (product == null) {
                    continue;
                }
                boolean hasOptions = product.optJSONArray("options") != null && product.optJSONArray("options").length() > 0;
                products.put(o("product_id", product.optString("product_id"), "third_price", String.valueOf(product.optInt("price")),
                        "list_price", String.valueOf(product.optInt("list_price")), "price", String.valueOf(product.optInt("price")),
                        "product", product.optString("product"), "amount", String.valueOf(product.optInt("amount")),
                        "tracking", hasOptions ? "O" : "B",
                        "share_time", new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date(share.optLong("time"))),
                        "main_leaf_category", product.optString("category_id"),
                        "status", product.optInt("amount") > 0 ? "A" : "D", "seo_name", product.optString("seo_name"),
                        "image_320", OrderData.image(product), "image_160", OrderData.image(product)));
            }
            return Backend.Reply.json(o("status", "success", "itemCount", String.valueOf(shares.size()),
                    "items_per_page", String.valueOf(perPage), "response", o("products", products)));
        }
    }

    /**
     * The reseller's earnings: the margin put on each product of the user's orders, processing while the
     * order is on its way, confirmed once delivered and past the return window, paid a week after that.
     */
    private static Backend.Reply earnings(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return OrderApi.fail(401, "Please login to see your earnings");
        }
        synchronized (OrderData.LOCK) {
            JSONArray processing = new JSONArray();
            JSONArray confirm = new JSONArray();
            JSONArray paid = new JSONArray();
            int processingValue = 0;
            int confirmValue = 0;
            int paidValue = 0;
            for (JSONObject order : ordersOf(userId)) {
                String[] status = status(order);
                if ("I".equals(status[0]) || "N".equals(status[0]) || "F".equals(status[0])) {
                    continue;
                }
                JSONArray items = order.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    int margin = item.optInt("margin_value") * (item.optInt("amount") - item.optInt("returned"));
                    if (margin <= 0) {
                        continue;
                    }
                    long settled = deliveredAt(order) + OrderData.RETURN_DAYS;
                    String stage = !"C".equals(status[0]) || OrderData.now() < settled ? "processing"
                            : OrderData.now() < settled + 7 * OrderData.DAY ? "confirm" : "paid";
                    JSONObject entry = o("order_id", order.optString("order_id"), "product_id", item.optString("product_id"),
                            "product_title", item.optString("product"), "product_image", item.optString("image"),
                            "margin_order_id", order.optString("order_id") + "-" + item.optString("item_id"),
                            "order_date", new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(order.optLong("placed"))),
                            "order_status", status[1], "commision_amount", String.valueOf(margin));
                    if ("processing".equals(stage)) {
                        processing.put(entry);
                        processingValue += margin;
                    } else if ("confirm".equals(stage)) {
                        confirm.put(entry);
                        confirmValue += margin;
                    } else {
                        paid.put(entry);
                        paidValue += margin;
                    }
                }
            }
            // the details of the tab asked (page_type 1 processing, 2 confirmed, 3 paid; else all), a page at a time
            String pageType = body.optString("page_type", "0");
            int page = Math.max(1, body.optInt("page", 1));
            return Backend.Reply.json(o("status", 200, "message", "", "response", o(
                    "total_earnings", processingValue + confirmValue + paidValue,
                    "earnings", o("confirm_margin_value", confirmValue, "paid_margin_value", paidValue,
                            "processing_margin_value", processingValue),
                    "earning_details", o(
                            "processing", earningPage(processing, pageType, "1", page),
                            "confirm", earningPage(confirm, pageType, "2", page),
                            "paid", earningPage(paid, pageType, "3", page)))));
        }
    }

    private static final int EARNINGS_PER_PAGE = 10;

    /** One page of a tab's sales, when that tab (or no tab in particular) is asked; else none. */
    private static JSONArray earningPage(JSONArray all, String pageType, String tab, int page) throws Exception {
        JSONArray list = new JSONArray();
        boolean anyTab = !"1".equals(pageType) && !"2".equals(pageType) && !"3".equals(pageType);
        if (!anyTab && !tab.equals(pageType)) {
            return list;
        }
        for (int i = (page - 1) * EARNINGS_PER_PAGE; i < Math.min(all.length(), page * EARNINGS_PER_PAGE); i++) {
            list.put(all.get(i));
        }
        return list;
    }
}
