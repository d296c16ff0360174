/*
 * Backend stand-in: what the wishlist, cart, checkout, order and return APIs (OrderApi, OrderAccountApi) hold in
 * memory, and the rules they answer by: the carts and wishlists of users and guest sessions, the coupons and
 * their terms, the payment options, the orders with their status over time, the returns and refunds, reviews,
 * likes and shares.
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class OrderData {

    // ---------------------------------------------------------------------------------------------
    // Payment options, as the app names them
    // ---------------------------------------------------------------------------------------------

    /** Payment option of cash on delivery (the app converts to it with "61"). */
    static final String COD_OPTION = "61";
    /** Payment id of cash on delivery orders (OrderItemBean.isCODOrder). */
    static final String COD_PAYMENT_ID = "6";
    static final int COD_FEE = 49;
    static final int COD_LIMIT = 50000;
    static final int MAX_PURCHASE_QTY = 10;
    /** Carts below this subtotal pay the shipping freight of their products. */
    static final int FREE_SHIPPING_ABOVE = 499;

    // ---------------------------------------------------------------------------------------------
    // Order life: how long an order stays in each status (ms)
    // ---------------------------------------------------------------------------------------------

    static final long DAY = 24L * 60 * 60 * 1000;
    static final long SHIPPED_AFTER = DAY;
    static final long DELIVERED_AFTER = 3 * DAY;
    static final long RETURN_DAYS = 10 * DAY;
    static final long PICKUP_AFTER = DAY;
    static final long REFUND_AFTER = 3 * DAY;

    /**
     * The backend's clock. Orders ship, arrive and get refunded as time passes; the property
     * "stubs.backend.clockOffset" (ms) moves the clock ahead, as days passing would.
     */
    static long now() {
        return System.currentTimeMillis() + Long.getLong("stubs.backend.clockOffset", 0L);
    }

    static long seconds(long millis) {
        return millis / 1000;
    }

    // ---------------------------------------------------------------------------------------------
    // The state
    // ---------------------------------------------------------------------------------------------

    /** Cart lines by owner ("u:" user id or "s:" session id). */
    static final Map<String, List<JSONObject>> CARTS = new LinkedHashMap<>();
    /** The payment option last chosen for each owner's cart. */
    static final Map<String, String> CART_OPTIONS = new LinkedHashMap<>();
    /** Wishlist lines by owner. */
    static final Map<String, List<JSONObject>> WISHLISTS = new LinkedHashMap<>();
    /** Orders by order id, in the order they were placed. */
    static final Map<String, JSONObject> ORDERS = new LinkedHashMap<>();
    /** Returns by return id. */
    static final Map<String, JSONObject> RETURNS = new LinkedHashMap<>();
    /** Shares of products by user id. */
    static final Map<String, List<JSONObject>> SHARES = new LinkedHashMap<>();
    /** Product id -> user ids who liked it. */
    static final Map<String, List<String>> LIKES = new LinkedHashMap<>();
    /** Feedback about the app. */
    static final List<JSONObject> FEEDBACK = new ArrayList<>();
    /** Uploaded images by path. */
    static final Map<String, byte[]> UPLOADS = new LinkedHashMap<>();

    private static final AtomicInteger ITEM_IDS = new AtomicInteger(880000);
    private static final AtomicInteger ORDER_IDS = new AtomicInteger(70001000);
    private static final AtomicInteger RETURN_IDS = new AtomicInteger(5001);
    private static final AtomicInteger IDS = new AtomicInteger(1);

    static final Object LOCK = new Object();

    private OrderData() {
    }

    static String nextItemId() {
        return String.valueOf(ITEM_IDS.incrementAndGet());
    }

    static String nextOrderId() {
        return String.valueOf(ORDER_IDS.incrementAndGet());
    }

    static String nextReturnId() {
        return String.valueOf(RETURN_IDS.incrementAndGet());
    }

    static String nextId() {
        return String.valueOf(IDS.incrementAndGet());
    }

    // ---------------------------------------------------------------------------------------------
    // Requests
    // ---------------------------------------------------------------------------------------------

    /** The body of a request as JSON: a JSON body, or the fields of a form body whatever its type. */
    static JSONObject body(Backend.Call call) {
        String text = call.body == null ? "" : call.body.trim();
        if (text.startsWith("{")) {
            try {
                return new JSONObject(text);
            } catch (Exception ignored) {
                // not JSON after all
            }
        }
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : call.form.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
            if (object.length() == 0 && text.contains("=")) {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        object.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
        } catch (Exception ignored) {
            // a body that is neither JSON nor a form carries no fields
        }
        return object;
    }

    /** A parameter from the query, the form or the body (JSON or form, whatever the content type). */
    static String param(Backend.Call call, JSONObject body, String name) {
        String value = call.query.get(name);
        if (value == null || value.isEmpty()) {
            value = call.form.get(name);
        }
        if ((value == null || value.isEmpty()) && body.has(name) && !body.isNull(name)) {
            value = body.optString(name);
        }
        return value == null || value.isEmpty() ? null : value;
    }

    static int intParam(Backend.Call call, JSONObject body, String name, int fallback) {
        try {
            String value = param(call, body, name);
            return value == null ? fallback : (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The signed-in user of a request, or null. */
    static String user(Backend.Call call) {
        return UserApi.userId(call);
    }

    /**
     * The owner of the cart or wishlist a request is about: the signed-in user, else the guest's
     * session. A guest's session lines move into the user's own once the user signs in.
     */
    static String owner(Backend.Call call, JSONObject body, Map<String, List<JSONObject>> store) {
        String userId = user(call);
        String session = param(call, body, "session_id");
        synchronized (LOCK) {
            if (userId == null) {
                return session == null ? null : "s:" + session;
            }
            String owner = "u:" + userId;
            if (session != null) {
                List<JSONObject> guest = store.remove("s:" + session);
                if (guest != null && !guest.isEmpty()) {
                    List<JSONObject> lines = lines(store, owner);
                    for (JSONObject line : guest) {
                        if (find(lines, line.optString("product_id"), line.optJSONObject("options")) == null) {
                            lines.add(line);
                        }
                    }
                }
            }
            return owner;
        }
    }

    static List<JSONObject> lines(Map<String, List<JSONObject>> store, String owner) {
        synchronized (LOCK) {
            List<JSONObject> lines = store.get(owner);
            if (lines == null) {
                lines = new ArrayList<>();
                store.put(owner, lines);
            }
            return lines;
        }
    }

    /** The line of a product with the same options, or null. */
    static JSONObject find(List<JSONObject> lines, String productId, JSONObject options) {
        for (JSONObject line : lines) {
            if (line.optString("product_id").equals(productId) && sameOptions(line.optJSONObject("options"), options)) {
                return line;
            }
        }
        return null;
    }

    static JSONObject findItem(List<JSONObject> lines, String productId, String itemId) {
        for (JSONObject line : lines) {
            if ((itemId != null && itemId.equals(line.optString("item_id")))
                    || (itemId == null && line.optString("product_id").equals(productId))) {
                return line;
            }
        }
        return null;
    }

    static boolean sameOptions(JSONObject a, JSONObject b) {
        int sizeA = a == null ? 0 : a.length();
        int sizeB = b == null ? 0 : b.length();
        if (sizeA != sizeB) {
            return false;
        }
        if (sizeA == 0) {
            return true;
        }
        for (Iterator<String> it = a.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!a.optString(key).equals(b.optString(key))) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Products
    // ---------------------------------------------------------------------------------------------

    static JSONObject product(String productId) {
        return productId == null ? null : CatalogApi.product(productId);
    }

    /**
     * The options a product takes: the ones chosen, or for a product with options and none chosen, the
     * first in stock combination (the product page sends none when the default is taken).
     */
    static JSONObject options(JSONObject product, JSONObject chosen) throws Exception {
        JSONArray productOptions = product.optJSONArray("options");
        if (productOptions == null || productOptions.length() == 0) {
            return new JSONObject();
        }
        JSONObject options = new JSONObject();
        if (chosen != null && chosen.length() > 0) {
            for (int i = 0; i < productOptions.length(); i++) {
                String optionId = productOptions.getJSONObject(i).optString("option_id");
                if (chosen.has(optionId)) {
                    options.put(optionId, chosen.optString(optionId));
                }
            }
            if (options.length() == productOptions.length()) {
                return options;
            }
        }
        JSONArray combinations = product.optJSONArray("combinations");
        if (combinations != null) {
            for (int i = 0; i < combinations.length(); i++) {
                JSONObject combination = combinations.getJSONObject(i);
                if (combination.optInt("amount") > 0) {
                    JSONArray variants = combination.getJSONArray("variants");
                    JSONObject picked = new JSONObject();
                    for (int j = 0; j < productOptions.length(); j++) {
                        JSONObject option = productOptions.getJSONObject(j);
                        String variantId = options.has(option.optString("option_id"))
                                ? options.optString(option.optString("option_id")) : null;
                        JSONArray optionVariants = option.getJSONArray("variants");
                        for (int k = 0; k < optionVariants.length(); k++) {
                            String id = optionVariants.getJSONObject(k).optString("variant_id");
                            if (contains(variants, id) && (variantId == null || variantId.equals(id))) {
                                picked.put(option.optString("option_id"), id);
                            }
                        }
                    }
                    if (picked.length() == productOptions.length()) {
                        return picked;
                    }
                }
            }
        }
        // nothing in stock: the first variant of each option
        for (int i = 0; i < productOptions.length(); i++) {
            JSONObject option = productOptions.getJSONObject(i);
            if (!options.has(option.optString("option_id"))) {
                options.put(option.optString("option_id"), option.getJSONArray("variants").getJSONObject(0).optString("variant_id"));
            }
        }
        return options;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Units in stock of a product, or of its combination of options. */
    static int stock(JSONObject product, JSONObject options) throws Exception {
        JSONArray combinations = product.optJSONArray("combinations");
        if (options == null || options.length() == 0 || combinations == null) {
            return product.optInt("amount");
        }
        for (int i = 0; i < combinations.length(); i++) {
            JSONObject combination = combinations.getJSONObject(i);
            JSONArray variants = combination.getJSONArray("variants");
            boolean all = variants.length() == options.length();
            for (Iterator<String> it = options.keys(); it.hasNext() && all; ) {
                all = contains(variants, options.optString(it.next()));
            }
            if (all) {
                return combination.optInt("amount");
            }
        }
        return 0;
    }

    /** Takes units out of (negative: puts back into) the stock of a product or its combination. */
    static void takeStock(JSONObject product, JSONObject options, int units) throws Exception {
        synchronized (product) {
            JSONArray combinations = product.optJSONArray("combinations");
            if (options != null && options.length() > 0 && combinations != null) {
                for (int i = 0; i < combinations.length(); i++) {
                    JSONObject combination = combinations.getJSONObject(i);
                    JSONArray variants = combination.getJSONArray("variants");
                    boolean all = variants.length() == options.length();
                    for (Iterator<String> it = options.keys(); it.hasNext() && all; ) {
                        all = contains(variants, options.optString(it.next()));
                    }
                    if (all) {
                        combination.put("amount", Math.max(0, combination.optInt("amount") - units));
                    }
                }
            }
            product.put("amount", Math.max(0, product.optInt("amount") - units));
        }
    }

    /** {option name: variant name} of the options chosen. */
    static JSONObject optionNames(JSONObject product, JSONObject options) throws Exception {
        JSONObject names = new JSONObject();
        JSONArray productOptions = product.optJSONArray("options");
        if (productOptions == null || options == null) {
            return names;
        }
        for (int i = 0; i < productOptions.length(); i++) {
            JSONObject option = productOptions.getJSONObject(i);
            String variantId = options.optString(option.optString("option_id"), null);
            JSONArray variants = option.getJSONArray("variants");
            for (int j = 0; j < variants.length(); j++) {
                if (variants.getJSONObject(j).optString("variant_id").equals(variantId)) {
                    names.put(option.optString("option_name"), variants.getJSONObject(j).optString("variant_name"));
                }
            }
        }
        return names;
    }

    /** The options chosen as OrderProductBean reads them: [{option_id, option_name, variant_id, variant_name}]. */
    static JSONArray optionList(JSONObject product, JSONObject options) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray productOptions = product.optJSONArray("options");
        if (productOptions == null || options == null) {
            return list;
        }
        for (int i = 0; i < productOptions.length(); i++) {
            JSONObject option = productOptions.getJSONObject(i);
            String variantId = options.optString(option.optString("option_id"), null);
            JSONArray variants = option.getJSONArray("variants");
            for (int j = 0; j < variants.length(); j++) {
                if (variants.getJSONObject(j).optString("variant_id").equals(variantId)) {
                    list.put(CatalogApi.o("option_id", option.optString("option_id"), "option_name", option.optString("option_name"),
                            "variant_id", variantId, "variant_name", variants.getJSONObject(j).optString("variant_name")));
                }
            }
        }
        return list;
    }

    /** Whether the seller of a product delivers to a pincode (by its first three digits). */
    static boolean ships(JSONObject product, String pincode) {
        return reaches(product, pincode, "ships_to");
    }

    static boolean codTo(JSONObject product, String pincode) {
        return "Y".equalsIgnoreCase(product.optString("is_cod")) && reaches(product, pincode, "cod_to");
    }

    private static boolean reaches(JSONObject product, String pincode, String list) {
        if (pincode == null || pincode.trim().length() < 3) {
            return true;
        }
        JSONObject seller = CatalogData.sellerOf(product);
        JSONArray prefixes = seller == null ? null : seller.optJSONArray(list);
        if (prefixes == null) {
            return false;
        }
        return contains(prefixes, pincode.trim().substring(0, 3));
    }

    static String image(JSONObject product) {
        return CatalogData.image(product, 0);
    }

    /** {meta_category_id, sub_category_id, leaf_category_id} of a product. */
    static JSONObject category(JSONObject product) throws Exception {
        String leaf = product.optString("category_id");
        String parent = CatalogData.parentId(leaf);
        return CatalogApi.o("meta_category_id", parent == null ? leaf : parent,
                "sub_category_id", leaf, "leaf_category_id", leaf);
    }

    // ---------------------------------------------------------------------------------------------
    // Coupons
    // ---------------------------------------------------------------------------------------------

    /** A coupon: its code, what it takes off, and its terms. */
    static final class Coupon {
        final String code;
        final String promotionId;
        final String name;
        /** Percent off (when > 0), else a flat amount off. */
        final int percent;
        final int flat;
        final int maxDiscount;
        final int minSubtotal;
        /** Top category the coupon is limited to, or null for the whole cart. */
        final String categoryId;
        /** Whether cash on delivery orders may use it. */
        final boolean onCod;

        Coupon(String code, String promotionId, String name, int percent, int flat, int maxDiscount, int minSubtotal,
               String categoryId, boolean onCod) {
            this.code = code;
            this.promotionId = promotionId;
            this.name = name;
            this.percent = percent;
            this.flat = flat;
            this.maxDiscount = maxDiscount;
            this.minSubtotal = minSubtotal;
            this.categoryId = categoryId;
            this.onCod = onCod;
        }

        boolean covers(JSONObject product) {
            if (categoryId == null) {
                return true;
            }
            String category = product.optString("category_id");
            return categoryId.equals(category) || categoryId.equals(CatalogData.parentId(category));
        }

        int discount(int base) {
            int off = percent > 0 ? base * percent / 100 : flat;
            if (maxDiscount > 0) {
                off = Math.min(off, maxDiscount);
            }
            return Math.min(off, base);
        }

        String message() {
            String off = percent > 0 ? percent + "% off" + (maxDiscount > 0 ? " up to Rs. " + maxDiscount : "") : "Rs. " + flat + " off";
            return off + (minSubtotal > 0 ? " on orders of Rs. " + minSubtotal + " or more" : "")
                    + (onCod ? "" : ", prepaid orders only");
        }
    }

    static final List<Coupon> COUPONS = new ArrayList<>();

    static {
        COUPONS.add(new Coupon("SAVE10", "901", "Save 10%", 10, 0, 1000, 1000, null, true));
        COUPONS.add(new Coupon("FLAT200", "902", "Flat 200", 0, 200, 0, 2500, null, true));
        COUPONS.add(new Coupon("PREPAID5", "903", "Prepaid 5%", 5, 0, 500, 0, null, false));
        COUPONS.add(new Coupon("STYLE15", "904", "Fashion 15%", 15, 0, 300, 0, "20", true));
    }

    static Coupon coupon(String code) {
        for (Coupon coupon : COUPONS) {
            if (coupon.code.equalsIgnoreCase(code == null ? "" : code.trim())) {
                return coupon;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Bank offers and payment options
    // ---------------------------------------------------------------------------------------------

    static JSONArray bankOffers() throws Exception {
        JSONArray offers = new JSONArray();
        offers.put(CatalogApi.o("message", "10% instant discount with Cardbank credit cards on orders above Rs. 5000",
                "image_path", CatalogData.CDN + "banks/cardbank.png"));
        offers.put(CatalogApi.o("message", "5% cashback with Unity Bank debit cards, up to Rs. 250",
                "image_path", CatalogData.CDN + "banks/unitybank.png"));
        return offers;
    }

    /** The payment methods (PaymentMethodParser's format) for an amount, cash on delivery when allowed. */
    static JSONObject paymentMethods(int total, boolean cod) throws Exception {
        JSONArray methods = new JSONArray();
        if (cod) {
            methods.put(method("Cash On Delivery", "6", option(COD_OPTION, "Cash On Delivery", "6", 1, "0")));
        }
        methods.put(method("Credit Card", "2", option("101", "Credit Card", "2", 0, "11")));
        methods.put(method("Debit Card", "3", option("102", "Debit Card", "3", 0, "11")));
        methods.put(method("Net Banking", "4", option("103", "Net Banking", "4", 0, "11")));
        methods.put(method("UPI", "16", option("183", "UPI", "16", 0, "21")));
        JSONObject data = CatalogApi.o("emi_min_amount", "3000", "payment_methods", methods,
                "payment_promotion_messages", bankOffers());
        if (!cod) {
            data.put("cod_error", total > COD_LIMIT ? "Cash on delivery is not available above Rs. " + COD_LIMIT
                    : "Cash on delivery is not available for this order");
        }
        return data;
    }

    private static JSONObject method(String name, String typeId, JSONObject option) throws Exception {
        return CatalogApi.o("payment_method_name", name, "payment_method_type_id", typeId,
                "payment_method_options", new JSONArray().put(option));
    }

    private static JSONObject option(String id, String name, String typeId, int isCod, String gatewayId) throws Exception {
        return CatalogApi.o("payment_option_id", id, "payment_gateway_id", gatewayId, "payment_method_name", name,
                "is_cod", isCod, "id", id, "name", name, "payment_type_id", typeId, "status", "A",
                "convert_to_cod_cod_fee", COD_FEE, "m_image_url", CatalogData.CDN + "payments/" + id + ".png",
                "is_seamless", 0, "is_linked", 0, "description", name);
    }

    static String paymentName(String optionId) {
        switch (optionId == null ? "" : optionId) {
            case COD_OPTION:
                return "Cash On Delivery";
            case "101":
                return "Credit Card";
            case "102":
                return "Debit Card";
            case "103":
                return "Net Banking";
            case "183":
            case "187":
                return "UPI";
            default:
                return "Online Payment";
        }
    }
}
