/*
 * Backend stand-in, the QR code of a return (check_qrcode): the shipping label of an order's parcel
 * carries a six-character QR code made from the shipment's tracking number (OrderAccountApi.shipments);
 * the customer scans or types it to start the return of the delivered order. The code is checked against
 * the order the app names, which must be the user's, delivered, and still returnable (the orders part's
 * rules).
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static stubs.backend.CatalogApi.o;

public final class ReturnQrApi {

    /** The characters of a label code (no 0/O or 1/I, which read alike on a label). */
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private ReturnQrApi() {
    }

    static void register() {
        Backend.route("/api/check_qrcode", ReturnQrApi::checkQrCode);
    }

    /**
     * The QR code that the shipping label of an order shows, or null when the order is unknown or has
     * not shipped (no label yet). Stands for the label in the customer's hands.
     */
    public static String labelCode(String orderId) throws Exception {
        synchronized (OrderData.LOCK) {
            JSONObject order = orderId == null ? null : OrderData.ORDERS.get(orderId.trim());
            return order == null ? null : labelCode(order);
        }
    }

    static String labelCode(JSONObject order) throws Exception {
        JSONObject shipment = OrderAccountApi.shipments(order).optJSONObject("0");
        if (shipment == null) {
            return null;
        }
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(("label:" + shipment.optString("tracking_number")).getBytes(StandardCharsets.UTF_8));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(CODE_CHARS.charAt((digest[i] & 0xff) % CODE_CHARS.length()));
        }
        return code.toString();
    }

    /**
     * {order_id, user_id, qrcode}: {"status": 200, "response": "success"} when the code is the one on the
     * label of that order of the user and the order may be returned; otherwise another status and the
     * reason, which the app shows.
     */
    private static Backend.Reply checkQrCode(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String orderId = OrderData.param(call, body, "order_id");
        String code = OrderData.param(call, body, "qrcode");
        String userId = OrderData.user(call);
        if (userId == null) {
            return answer(401, "Please login to return your order");
        }
        synchronized (OrderData.LOCK) {
            JSONObject order = orderId == null ? null : OrderData.ORDERS.get(orderId.trim());
            if (order == null || !userId.equals(order.optString("user_id"))) {
                return answer(404, "Order not found");
            }
            String label = labelCode(order);
            if (label == null) {
                return answer(400, "This order has not been shipped yet");
            }
            if (code == null || !label.equalsIgnoreCase(code.trim())) {
                return answer(400, "Invalid QR code");
            }
            JSONArray items = order.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                if (OrderAccountApi.returnable(order, items.getJSONObject(i))) {
                    return answer(200, "success");
                }
            }
            return answer(400, "This order can no longer be returned");
        }
    }

    private static Backend.Reply answer(int status, String response) throws Exception {
        return Backend.Reply.json(o("status", status, "response", response));
    }
}
