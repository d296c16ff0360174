/*
 * Backend stand-in: the APIs of wishlist, cart, checkout, orders, returns and sharing. This part holds the
 * wishlist, the cart (quantities, coupons, bank offers, move to wishlist), checkout and the payment modes,
 * placing an order and the payment step: cash on delivery is placed at once; a prepaid payment goes to the
 * payment service, which can't be had here and answers that nothing was paid, so the order stays unpaid and
 * the app shows its failure page. Orders, returns, reviews and sharing are OrderAccountApi's; the data and the
 * rules are OrderData's.
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.backend.CatalogApi.o;

/**
 * Maps each /api/ route to a handler that reads the request body, resolves the cart or wishlist
 * owner (failing with 400 when there is none) and does all reading and changing of shared lists
 * while holding OrderData.LOCK. cart() prices the cart again on every call from the current lines,
 * the pincode, the remembered payment option and the coupons, and it also drops lines whose
 * product has left the catalog. placeOrder prices the cart through cart() and checks stock and
 * delivery before OrderAccountApi.newOrder creates the order, and only then takes the stock and
 * empties the cart. The later payment handlers look the order up through unpaidOrder, which gives
 * null for another user's order, and every prepaid path ends in OrderAccountApi.paymentFailed.
 */
final class OrderApi {

    private static final String API = "/api/";

    private OrderApi() {
    }

    static void register() {
        // cart
        Backend.route(API + "get_cart", OrderApi::getCart);
        Backend.route(API + "add_to_cart", OrderApi::addToCart);
        Backend.route(API + "delete_from_cart", OrderApi::deleteFromCart);
        // wishlist
        Backend.route(API + "get_wishlist", OrderApi::getWishlist);
        Backend.route(API + "add_to_wishlist", OrderApi::addToWishlist);
        Backend.route(API + "remove_from_wishlist", OrderApi::removeFromWishlist);
        Backend.route(API + "wishlist_product_ids", OrderApi::wishlistIds);
        // checkout and payment
        Backend.route(API + "payment_methods", OrderApi::paymentMethods);
        Backend.route(API + "place_order", call -> placeOrder(call, false));
        Backend.route(API + "place_order_momoe", call -> placeOrder(call, true));
        Backend.route(API + "momoe_iframe", OrderApi::momoeIframe);
        Backend.route(API + "momoe_form", OrderApi::paymentPage);
        Backend.route(API + "initiate_payment", OrderApi::initiatePayment);
        Backend.route(API + "payment_fail", OrderApi::paymentFail);
        Backend.route(API + "convert_prepaid_to_cod", OrderApi::convertToCod);
        Backend.route(API + "child_order", OrderApi::childOrder);
        Backend.route(API + "upi_request", OrderApi::upiRequest);
        Backend.route(API + "upi_response", OrderApi::upiResponse);
        Backend.route(API + "wallet_generate_otp", call -> walletNotLinked(call, "generate_otp"));
        Backend.route(API + "wallet_verify_otp", call -> walletNotLinked(call, "verify_otp"));
        Backend.route(API + "wallet_balance", call -> walletNotLinked(call, "balance"));
        Backend.route("/acart/", OrderApi::resultPage);
        OrderAccountApi.register();
    }

    // ---------------------------------------------------------------------------------------------
    // Replies
    // ---------------------------------------------------------------------------------------------

    static Backend.Reply ok(Object response, String message) throws Exception {
        return Backend.Reply.json(o("status", 200, "message", message, "response", response));
    }

    static Backend.Reply fail(int status, String message) throws Exception {
        return Backend.Reply.json(o("status", status, "message", message));
    }

    // ---------------------------------------------------------------------------------------------
    // Cart
    // ---------------------------------------------------------------------------------------------

    private static Backend.Reply getCart(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String owner = OrderData.owner(call, body, OrderData.CARTS);
        if (owner == null) {
            return fail(400, "Session not found");
        }
        synchronized (OrderData.LOCK) {
            List<JSONObject> lines = OrderData.lines(OrderData.CARTS, owner);
            if (OrderData.intParam(call, body, "return_cart", 1) == 0) {
                return ok(o("count", String.valueOf(cart(owner, lines, body).optInt("count"))), "");
            }
            return ok(cart(owner, lines, body), "");
        }
    }

    private static Backend.Reply addToCart(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String owner = OrderData.owner(call, body, OrderData.CARTS);
        if (owner == null) {
            return fail(400, "Session not found");
        }
        JSONArray data = body.optJSONArray("product_data");
        if (data == null || data.length() == 0) {
            return fail(400, "No product to add");
        }
        synchronized (OrderData.LOCK) {
            List<JSONObject> lines = OrderData.lines(OrderData.CARTS, owner);
            // checked as a whole first, so that a refused product changes nothing
            List<JSONObject[]> changes = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);
                JSONObject product = OrderData.product(entry.optString("product_id"));
                if (product == null) {
                    return fail(404, "This product is no longer available");
                }
                JSONObject options = OrderData.options(product, entry.optJSONObject("product_options"));
                int amount = entry.optInt("amount", 1);
                if (amount < 1) {
                    amount = 1;
                }
                if (amount > OrderData.MAX_PURCHASE_QTY) {
                    return fail(400, "You can buy at most " + OrderData.MAX_PURCHASE_QTY + " units of " + product.optString("product"));
                }
                int stock = OrderData.stock(product, options);
                if (stock < amount) {
                    return fail(400, stock == 0 ? product.optString("product") + " is out of stock"
                            : "Only " + stock + " units of " + product.optString("product") + " are in stock");
                }
                changes.add(new JSONObject[]{product, options, o("amount", amount, "margin_value", entry.optInt("margin_value"),
                        "margin_product_id", entry.optString("margin_product_id", ""),
                        "from_wishlist", !entry.optString("wishlist_cart_id", "").isEmpty())});
            }
            for (JSONObject[] change : changes) {
                JSONObject product = change[0];
                JSONObject line = OrderData.find(lines, product.optString("product_id"), change[1]);
                if (line == null) {
                    line = o("item_id", OrderData.nextItemId(), "product_id", product.optString("product_id"),
                            "options", change[1], "added", OrderData.now());
                    lines.add(line);
                }
                line.put("amount", change[2].optInt("amount"));
                String marginProductId = change[2].optString("margin_product_id");
                if (change[2].optInt("margin_value") > 0 && !marginProductId.isEmpty() && !"N/A".equals(marginProductId)) {
                    line.put("margin_value", change[2].optInt("margin_value"));
                    line.put("margin_product_id", marginProductId);
                }
            }
            removeFromWishlistOf(owner, changes);
            return ok(cart(owner, lines, body), "Product added to cart");
        }
    }

    /** A product moved from the wishlist to the cart (wishlist_cart_id given) leaves the wishlist. */
    private static void removeFromWishlistOf(String owner, List<JSONObject[]> changes) {
        List<JSONObject> wishlist = OrderData.WISHLISTS.get(owner);
        if (wishlist == null) {
            return;
        }
        for (JSONObject[] change : changes) {
            if (!change[2].optBoolean("from_wishlist")) {
                continue;
            }
            String productId = change[0].optString("product_id");
            for (Iterator<JSONObject> it = wishlist.iterator(); it.hasNext(); ) {
                if (it.next().optString("product_id").equals(productId)) {
                    it.remove();
                }
            }
        }
    }

    private static Backend.Reply deleteFromCart(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String owner = OrderData.owner(call, body, OrderData.CARTS);
        if (owner == null) {
            return fail(400, "Session not found");
        }
        synchronized (OrderData.LOCK) {
            List<JSONObject> lines = OrderData.lines(OrderData.CARTS, owner);
            JSONArray data = body.optJSONArray("product_data");
            int removed = 0;
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);
                String itemId = entry.optString("item_id", "");
                JSONObject line = OrderData.findItem(lines, entry.optString("product_id"), itemId.isEmpty() ? null : itemId);
                if (line != null) {
                    lines.remove(line);
                    removed++;
                }
            }
            if (removed == 0) {
                return fail(404, "The product is not in your cart");
            }
            return ok(cart(owner, lines, body), "Product removed from cart");
        }
    }

    /** The coupon codes a request applies. */
    static List<String> couponCodes(JSONObject body) {
        List<String> codes = new ArrayList<>();
        JSONArray array = body.optJSONArray("coupon_codes");
        for (int i = 0; array != null && i < array.length(); i++) {
            String code = array.optString(i).trim();
            if (!code.isEmpty() && !codes.contains(code.toUpperCase())) {
                codes.add(code.toUpperCase());
            }
        }
        return codes;
    }

    /**
     * The cart as CartJsonParser reads it, priced for the request: its pincode (delivery and cash on
     * delivery), its payment option (the cash on delivery fee; a request that names none keeps the one last
     * chosen) and its coupons.
     */
    static JSONObject cart(String owner, List<JSONObject> lines, JSONObject body) throws Exception {
        String pincode = body.optString("pincode", "").trim();
        if (body.has("payment_option_id")) {
            OrderData.CART_OPTIONS.put(owner, body.optString("payment_option_id"));
        }
        boolean codChosen = OrderData.COD_OPTION.equals(OrderData.CART_OPTIONS.get(owner));
        boolean wantInvalidCod = body.optInt("return_invalid_cod_coupons") == 1;
        int couponLimit = Math.max(1, body.optInt("cart_summary_coupons_apply_count", 1));

        // drop lines whose product left the catalog
        for (Iterator<JSONObject> it = lines.iterator(); it.hasNext(); ) {
            if (OrderData.product(it.next().optString("product_id")) == null) {
                it.remove();
            }
        }

        int subtotal = 0;
        int shipping = 0;
        boolean cod = !lines.isEmpty();
        boolean serviceable = true;
        Map<String, Integer> lineTotals = new LinkedHashMap<>();
        for (JSONObject line : lines) {
            JSONObject product = OrderData.product(line.optString("product_id"));
            int total = product.optInt("price") * line.optInt("amount");
            lineTotals.put(line.optString("item_id"), total);
            subtotal += total;
            if (!"Y".equalsIgnoreCase(product.optString("free_shipping"))) {
                shipping += product.optInt("shipping_freight") * line.optInt("amount");
            }
            cod &= OrderData.codTo(product, pincode);
            serviceable &= OrderData.ships(product, pincode);
        }

        // coupons
        List<String> errors = new ArrayList<>();
        List<String> info = new ArrayList<>();
        List<String> applied = new ArrayList<>();
        List<String> invalidOnCod = new ArrayList<>();
        JSONObject couponResult = new JSONObject();
        Map<String, Integer> lineDiscounts = new LinkedHashMap<>();
        int discount = 0;
        int cartCoupons = 0;
        for (String code : couponCodes(body)) {
            OrderData.Coupon coupon = OrderData.coupon(code);
            String error = null;
            int base = 0;
            if (coupon != null) {
                for (JSONObject line : lines) {
                    if (coupon.covers(OrderData.product(line.optString("product_id")))) {
                        base += lineTotals.get(line.optString("item_id"));
                    }
                }
            }
            if (coupon == null) {
                error = "Coupon code " + code + " is not valid";
            } else if (base == 0) {
                error = "Coupon code " + code + " does not apply to the products in your cart";
            } else if (base < coupon.minSubtotal) {
                error = "Coupon code " + code + " needs an order of Rs. " + coupon.minSubtotal + " or more";
            } else if (coupon.categoryId == null && cartCoupons >= couponLimit) {
                error = "Only " + couponLimit + " coupon can be applied to a cart";
            } else if (!coupon.onCod && codChosen) {
                error = "Coupon code " + code + " is valid on prepaid orders only";
                invalidOnCod.add(coupon.code);
            }
            if (coupon != null && !coupon.onCod && wantInvalidCod && !invalidOnCod.contains(coupon.code)) {
                invalidOnCod.add(coupon.code);
            }
            if (error != null) {
                errors.add(error);
                couponResult.put(code, o("E", new JSONArray().put(error)));
                continue;
            }
            if (coupon.categoryId == null) {
                cartCoupons++;
            }
            int off = Math.min(coupon.discount(base), subtotal - discount);
            // shared out over the lines it covers, in proportion
            int left = off;
            List<JSONObject> covered = new ArrayList<>();
            for (JSONObject line : lines) {
                if (coupon.covers(OrderData.product(line.optString("product_id")))) {
                    covered.add(line);
                }
            }
            for (int i = 0; i < covered.size(); i++) {
                String itemId = covered.get(i).optString("item_id");
                int share = i == covered.size() - 1 ? left : off * lineTotals.get(itemId) / base;
                left -= share;
                lineDiscounts.put(itemId, (lineDiscounts.containsKey(itemId) ? lineDiscounts.get(itemId) : 0) + share);
            }
            discount += off;
            applied.add(coupon.code);
            info.add("Coupon " + coupon.code + " applied: you save Rs. " + off);
        }

        // discounts earned by friends' likes of products the user shared
        String userId = owner.startsWith("u:") ? owner.substring(2) : null;
        Map<String, Integer> likeDiscounts = new LinkedHashMap<>();
        int likeDiscount = 0;
        for (JSONObject line : lines) {
            String itemId = line.optString("item_id");
            int left = lineTotals.get(itemId) - (lineDiscounts.containsKey(itemId) ? lineDiscounts.get(itemId) : 0);
            int off = Math.min(left, OrderAccountApi.likeDiscount(userId, OrderData.product(line.optString("product_id")), left));
            if (off > 0) {
                likeDiscounts.put(itemId, off);
                lineDiscounts.put(itemId, (lineDiscounts.containsKey(itemId) ? lineDiscounts.get(itemId) : 0) + off);
                likeDiscount += off;
            }
        }

        // above the free-shipping line the cart waives the shipping: each row's shipping discount is its shipping
        boolean shippingWaived = subtotal - discount - likeDiscount >= OrderData.FREE_SHIPPING_ABOVE;
        int shippingDiscount = shippingWaived ? shipping : 0;
        shipping -= shippingDiscount;
        // a reseller's margin travels as one more product, which the app keeps out of its list
        int margin = 0;
        String marginProductId = null;
        for (JSONObject line : lines) {
            if (line.optInt("margin_value") > 0) {
                margin += line.optInt("margin_value") * line.optInt("amount");
                marginProductId = line.optString("margin_product_id");
            }
        }
        subtotal += margin;
        int payable = subtotal - discount - likeDiscount + shipping;
        cod &= payable <= OrderData.COD_LIMIT;
        int codFee = codChosen && cod ? OrderData.COD_FEE : 0;
        int total = payable + codFee;
        if (!serviceable) {
            errors.add("Some products can't be delivered to pincode " + pincode);
        }

        // products, one entry per product, its option lines as variants
        Map<String, List<JSONObject>> byProduct = new LinkedHashMap<>();
        for (JSONObject line : lines) {
            String productId = line.optString("product_id");
            if (!byProduct.containsKey(productId)) {
                byProduct.put(productId, new ArrayList<JSONObject>());
            }
            byProduct.get(productId).add(line);
        }
        JSONArray products = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> entry : byProduct.entrySet()) {
            JSONObject product = OrderData.product(entry.getKey());
            boolean hasOptions = product.optJSONArray("options") != null && product.optJSONArray("options").length() > 0;
            JSONObject first = entry.getValue().get(0);
            JSONObject item = productEntry(product, first, pincode, lineTotals, lineDiscounts, likeDiscounts, shippingWaived);
            item.put("name", product.optString("product"));
            item.put("company_id", product.optString("company_id"));
            item.put("min_qty", "1");
            item.put("is_cod", OrderData.codTo(product, pincode) ? "Y" : "N");
            item.put("is_servicable", OrderData.ships(product, pincode) ? 1 : 0);
            item.put("category", OrderData.category(product));
            item.put("list_price", product.optInt("list_price"));
            if (hasOptions) {
                JSONArray variants = new JSONArray();
                int quantity = 0;
                for (JSONObject line : entry.getValue()) {
                    JSONObject variant = productEntry(product, line, pincode, lineTotals, lineDiscounts, likeDiscounts, shippingWaived);
                    variant.put("is_serviceable", OrderData.ships(product, pincode) ? 1 : 0);
                    variant.put("details", o("selected_options_id", line.optJSONObject("options"),
                            "selected_options", OrderData.optionNames(product, line.optJSONObject("options"))));
                    variants.put(variant);
                    quantity += line.optInt("amount");
                }
                item.put("variant", variants);
                item.put("quantity", quantity);
            }
            products.put(item);
        }
        if (margin > 0) {
            products.put(o("product_id", marginProductId, "item_id", "M" + Math.abs(owner.hashCode()), "name", "Reseller margin",
                    "quantity", 1, "amount", "1", "min_qty", "1", "is_cod", "Y", "is_servicable", 1,
                    "selling_price", margin, "product_pre_price_total", margin, "product_pre_price_total_discount", margin));
        }

        JSONArray marketplace = new JSONArray();
        JSONArray categories = new JSONArray();
        for (OrderData.Coupon coupon : OrderData.COUPONS) {
            int base = 0;
            JSONArray applicable = new JSONArray();
            for (JSONObject line : lines) {
                JSONObject product = OrderData.product(line.optString("product_id"));
                if (coupon.covers(product)) {
                    base += lineTotals.get(line.optString("item_id"));
                    applicable.put(product.optString("product_id"));
                }
            }
            JSONObject promotion = o("coupon_code", coupon.code, "message", coupon.message(), "name", coupon.name,
                    "promotion_id", coupon.promotionId, "is_applicable", base > 0 && base >= coupon.minSubtotal ? 1 : 0,
                    "promotion_discount", base > 0 ? coupon.discount(base) : 0, "sor", false);
            if (coupon.categoryId == null) {
                marketplace.put(promotion);
            } else if (applicable.length() > 0) {
                promotion.put("applicable_products", applicable);
                categories.put(promotion);
            }
        }

        JSONObject messages = o("E", new JSONArray(errors), "I", new JSONArray(info), "W", new JSONArray());
        JSONObject cart = o("cart_id", String.valueOf(Math.abs(owner.hashCode())),
                "max_purchase_qty", OrderData.MAX_PURCHASE_QTY,
                "cb_used", 0,
                "cart_reward_points", 0,
                "products", products,
                "applied_coupon", o("cart", new JSONArray(applied)),
                "coupon_result", couponResult,
                "messages", messages,
                "applicable_cart_promotion", o("marketplace", marketplace, "categories", categories),
                "cod_fee", codFee,
                "cod_applicable_fee", OrderData.COD_FEE,
                "is_cod", cod ? "1" : "0",
                "order_discount", discount,
                "total_discount", String.valueOf(discount + likeDiscount),
                "total_like_discount", String.valueOf(likeDiscount),
                "total_shipping", String.valueOf(shipping),
                "shipping", o("shipping_discount", String.valueOf(shippingDiscount)),
                "subtotal", String.valueOf(subtotal),
                // the margin product counts in the products' value and in the total as a product does; the app
                // takes it off both, and the margin off the products' value too (CartJsonParser): left are the
                // products' own prices and the total that the order charges
                "without_discount_total", String.valueOf(subtotal + margin),
                "without_payment_condition_total", String.valueOf(payable),
                "total", total + margin,
                "total_margin", String.valueOf(margin),
                "count", lines.size() + (margin > 0 ? 1 : 0));
        if (!invalidOnCod.isEmpty()) {
            cart.put("payment_condition_price_change", o("in_invalid_cod_coupons", new JSONArray(invalidOnCod)));
        }
        return cart;
    }

    private static JSONObject productEntry(JSONObject product, JSONObject line, String pincode,
                                           Map<String, Integer> lineTotals, Map<String, Integer> lineDiscounts,
                                           Map<String, Integer> likeDiscounts, boolean shippingWaived) throws Exception {
        String itemId = line.optString("item_id");
        int freight = "Y".equalsIgnoreCase(product.optString("free_shipping")) ? 0 : product.optInt("shipping_freight");
        int total = lineTotals.get(itemId);
        int off = lineDiscounts.containsKey(itemId) ? lineDiscounts.get(itemId) : 0;
        int stock = OrderData.stock(product, line.optJSONObject("options"));
        JSONObject entry = o("product_id", product.optString("product_id"),
                "item_id", itemId,
                "quantity", line.optInt("amount"),
                "amount", String.valueOf(stock),
                // the reseller's price: the product's and the margin on each unit
                "selling_price", product.optInt("price") + line.optInt("margin_value"),
                "price", new JSONArray().put(o("price", String.valueOf(product.optInt("price")), "quantity", 1)),
                "product_pre_price_total", total,
                "product_pre_price_total_discount", off,
                "previous_third_price", String.valueOf(product.optInt("list_price")),
                "shipping", o("per_product_shipping_amt", String.valueOf(freight),
                        "product_shipping_discount", String.valueOf(shippingWaived ? freight * line.optInt("amount") : 0)),
                "icon_images", new JSONArray().put(o("icon_image_path", OrderData.image(product), "alt", product.optString("product"))));
        if (likeDiscounts.containsKey(itemId)) {
            entry.put("promotions", o("GET_LIKE_GET_DISCOUNT", o("discount", likeDiscounts.get(itemId),
                    "offer_text", "Rs. " + likeDiscounts.get(itemId) + " off from your friends' likes")));
        }
        if (line.optInt("margin_value") > 0) {
            // the row's margin: on each of its units
            entry.put("margin_details", o("margin_value", line.optInt("margin_value") * line.optInt("amount")));
        }
        List<String> errors = new ArrayList<>();
        if (stock == 0) {
            errors.add("This product is out of stock");
        } else if (stock < line.optInt("amount")) {
            errors.add("Only " + stock + " units are in stock");
        }
        if (!OrderData.ships(product, pincode)) {
            errors.add("Not deliverable to pincode " + pincode);
        }
        if (!errors.isEmpty()) {
            entry.put("messages", o("E", new JSONArray(errors)));
        }
        return entry;
    }

    // ---------------------------------------------------------------------------------------------
    // Wishlist
    // ---------------------------------------------------------------------------------------------

    private static JSONObject wishlistItem(String owner, JSONObject line) throws Exception {
        JSONObject product = OrderData.product(line.optString("product_id"));
        boolean hasOptions = product.optJSONArray("options") != null && product.optJSONArray("options").length() > 0;
        return o("wishlist_cart_id", wishlistCartId(owner), "product_id", product.optString("product_id"),
                "item_id", line.optString("item_id"), "name", product.optString("product"),
                "list_price", String.valueOf(product.optInt("list_price")), "price", String.valueOf(product.optInt("price")),
                "third_price", String.valueOf(product.optInt("price")), "tracking", hasOptions ? "O" : "B",
                "image", o("icon_image_path", OrderData.image(product), "alt", product.optString("product")),
                "product_pre_price_total", product.optInt("price"), "amount", OrderData.stock(product, null));
    }

    private static String wishlistCartId(String owner) {
        return "W" + Math.abs(owner.hashCode());
    }

    private static List<JSONObject> wishlistOf(String owner) {
        List<JSONObject> lines = OrderData.lines(OrderData.WISHLISTS, owner);
        for (Iterator<JSONObject> it = lines.iterator(); it.hasNext(); ) {
            if (OrderData.product(it.next().optString("product_id")) == null) {
                it.remove();
            }
        }
        return lines;
    }

    private static JSONObject wishlist(String owner, int start, int count) throws Exception {
        List<JSONObject> lines = wishlistOf(owner);
        JSONArray products = new JSONArray();
        // newest first
        List<JSONObject> ordered = new ArrayList<>(lines);
        java.util.Collections.reverse(ordered);
        int from = Math.max(0, start);
        int to = count > 0 ? Math.min(ordered.size(), from + count) : ordered.size();
        for (int i = from; i < to; i++) {
            products.put(wishlistItem(owner, ordered.get(i)));
        }
        return o("wishlist_cart_id", wishlistCartId(owner), "products", products, "itemCount", lines.size(), "totalCount", lines.size());
    }

    private static Backend.Reply getWishlist(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String owner = OrderData.owner(call, body, OrderData.WISHLISTS);
        if (owner == null) {
            return fail(400, "Session not found");
        }
        synchronized (OrderData.LOCK) {
            return ok(wishlist(owner, body.optInt("start_limit", 0), body.optInt("offset", 0)), "");
        }
    }

    private static Backend.Reply addToWishlist(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String owner = OrderData.owner(call, body, OrderData.WISHLISTS);
        if (owner == null) {
            return fail(400, "Session not found");
        }
        JSONArray data = body.optJSONArray("product_data");
        if (data == null && body.has("product_id")) {
            data = new JSONArray().put(o("product_id", body.optString("product_id")));
        }
        if (data == null || data.length() == 0) {
            return fail(400, "No product to add");
        }
        synchronized (OrderData.LOCK) {
            List<JSONObject> lines = wishlistOf(owner);
            for (int i = 0; i < data.length(); i++) {
                String productId = data.getJSONObject(i).optString("product_id");
                if (OrderData.product(productId) == null) {
                    return fail(404, "This product is no longer available");
                }
                if (OrderData.findItem(lines, productId, null) == null) {
                    lines.add(o("item_id", OrderData.nextItemId(), "product_id", productId));
                }
            }
            return ok(wishlist(owner, 0, 0), "Product added to your wishlist");
        }
    }

    private static Backend.Reply removeFromWishlist(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String owner = OrderData.owner(call, body, OrderData.WISHLISTS);
        if (owner == null) {
            return fail(400, "Session not found");
        }
        synchronized (OrderData.LOCK) {
            List<JSONObject> lines = wishlistOf(owner);
            String itemId = OrderData.param(call, body, "item_id");
            JSONObject line = OrderData.findItem(lines, OrderData.param(call, body, "product_id"), itemId);
            if (line == null) {
                line = OrderData.findItem(lines, OrderData.param(call, body, "product_id"), null);
            }
            if (line == null) {
                return fail(404, "The product is not in your wishlist");
            }
            lines.remove(line);
            return ok(wishlist(owner, 0, 0), "Product removed from your wishlist");
        }
    }

    private static Backend.Reply wishlistIds(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        String owner = OrderData.owner(call, body, OrderData.WISHLISTS);
        if (owner == null) {
            return fail(400, "Session not found");
        }
        synchronized (OrderData.LOCK) {
            List<JSONObject> lines = wishlistOf(owner);
            JSONArray ids = new JSONArray();
            for (JSONObject line : lines) {
                ids.put(line.optString("product_id"));
            }
            return ok(o("wishlist_cart_id", wishlistCartId(owner), "products", ids, "itemCount", lines.size(),
                    "totalCount", lines.size()), "");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Checkout and payment
    // ---------------------------------------------------------------------------------------------

    private static Backend.Reply paymentMethods(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        int total = OrderData.intParam(call, body, "total", 0);
        boolean cod = OrderData.intParam(call, body, "is_cod", 0) == 1 && total <= OrderData.COD_LIMIT;
        return ok(OrderData.paymentMethods(total, cod), "");
    }

    /**
     * Places the order of the user's cart: checked for stock, delivery and cash on delivery, priced with its
     * coupons, the stock taken and the cart emptied. Cash on delivery is confirmed at once; any other
     * payment leaves the order waiting for it.
     */
    private static Backend.Reply placeOrder(Backend.Call call, boolean momoe) throws Exception {
        JSONObject body = OrderData.body(call);
        String userId = OrderData.user(call);
        if (userId == null) {
            return fail(401, "Please login to place your order");
        }
        String optionId = body.optString("payment_option_id", "");
        boolean cod = OrderData.COD_OPTION.equals(optionId);
        synchronized (OrderData.LOCK) {
            String owner = OrderData.owner(call, body, OrderData.CARTS);
            List<JSONObject> lines = OrderData.lines(OrderData.CARTS, owner);
            if (lines.isEmpty()) {
                return fail(400, "Your cart is empty");
            }
            JSONObject address = OrderAccountApi.address(userId, body.optString("user_profile_id"), body.optString("pincode"));
            if (address == null) {
                return fail(5007, "Invalid address");
            }
            body.put("pincode", address.optString("s_zipcode"));
            JSONObject priced = cart(owner, lines, body);
            for (JSONObject line : lines) {
                JSONObject product = OrderData.product(line.optString("product_id"));
                if (OrderData.stock(product, line.optJSONObject("options")) < line.optInt("amount")) {
                    return fail(4004, "Some products are out of stock");
                }
                if (!OrderData.ships(product, address.optString("s_zipcode"))) {
                    return fail(5007, "Some products can't be delivered to this address");
                }
            }
            if (cod && !"1".equals(priced.optString("is_cod"))) {
                return fail(4044, "COD is not allowed for this order");
            }
            JSONObject order = OrderAccountApi.newOrder(userId, lines, priced, address, optionId, body);
            for (JSONObject line : lines) {
                OrderData.takeStock(OrderData.product(line.optString("product_id")), line.optJSONObject("options"), line.optInt("amount"));
            }
            lines.clear();
            String orderId = order.optString("order_id");
            JSONObject response = momoe ? o("order_id", orderId, "momoe_user_id", "M" + userId)
                    : o("order_id", o("order_id", orderId));
            return ok(response, cod ? "Your order is placed" : "Your order is placed, waiting for payment");
        }
    }

    private static JSONObject unpaidOrder(Backend.Call call, JSONObject body) {
        String orderId = OrderData.param(call, body, "order_id");
        if (orderId == null) {
            orderId = call.query.get("order_id");
        }
        String userId = OrderData.user(call);
        synchronized (OrderData.LOCK) {
            JSONObject order = orderId == null ? null : OrderData.ORDERS.get(orderId.trim());
            // someone else's order is not found
            return order == null || userId != null && !userId.equals(order.optString("user_id")) ? null : order;
        }
    }

    /**
     * The payment step (posted by the app's payment page): a cash on delivery order goes to the order
     * confirmation; any payment to be made goes to the payment service, which can't be had here, so the
     * payment is not made and the page goes to the failure address.
     */
    private static Backend.Reply initiatePayment(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        JSONObject order = unpaidOrder(call, body);
        String site = CatalogData.SITE;
        if (order == null) {
            return redirect(site + "acart/paymentfailed?order_id=");
        }
        synchronized (OrderData.LOCK) {
            String orderId = order.optString("order_id");
            if (OrderData.COD_PAYMENT_ID.equals(order.optString("payment_id"))) {
                return redirect(site + "acart/orderconfirmation?order_id=" + orderId);
            }
            String optionId = body.optString("payment_option_id", order.optString("payment_option_id"));
            order.put("payment_option_id", optionId);
            order.put("payment_name", OrderData.paymentName(optionId));
            OrderAccountApi.paymentFailed(order, "The payment was not completed");
            return redirect(site + "payment?order_id=" + orderId + "&status=F");
        }
    }

    private static Backend.Reply redirect(String url) {
        String page = "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + url + "\"></head>"
                + "<body><a href=\"" + url + "\">Continue</a></body></html>";
        return new Backend.Reply(200, page, "text/html; charset=utf-8");
    }

    /** The pages the payment step ends on (the app closes its web view on their addresses). */
    private static Backend.Reply resultPage(Backend.Call call) {
        boolean ok = call.path.contains("orderconfirmation");
        return new Backend.Reply(200, "<html><body>" + (ok ? "Order confirmed" : "Payment failed") + "</body></html>",
                "text/html; charset=utf-8");
    }

    /** The card form of the Momoe payment page: it takes the card to the payment service, which answers not paid. */
    private static Backend.Reply momoeIframe(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        if (OrderData.user(call) == null) {
            return fail(401, "Please login to pay");
        }
        String refId = "R" + OrderData.nextId();
        return ok(o("ref_id", refId, "iframe", CatalogData.SITE + "api/momoe_form?key=YOUR_API_KEY&ref_id=" + refId
                + "&order_id=" + body.optString("order_id", "")), "");
    }

    private static Backend.Reply paymentPage(Backend.Call call) {
        String orderId = call.query.get("order_id") == null ? "" : call.query.get("order_id");
        String page = "<html><body><form id=\"card\" method=\"post\" action=\"" + CatalogData.SITE
                + "api/initiate_payment?key=YOUR_API_KEY\"><input type=\"hidden\" name=\"order_id\" value=\"" + orderId
                + "\"><input name=\"card_number\"><button>Pay</button></form>"
                + "<script>if (window.app) { app.createOrder('card'); }</script></body></html>";
        return new Backend.Reply(200, page, "text/html; charset=utf-8");
    }

    private static Backend.Reply paymentFail(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        JSONObject order = unpaidOrder(call, body);
        if (order == null) {
            return fail(404, "Order not found");
        }
        synchronized (OrderData.LOCK) {
            boolean unpaid = !order.optBoolean("cancelled") && !OrderData.COD_PAYMENT_ID.equals(order.optString("payment_id"));
            boolean codAllowed = unpaid && order.optBoolean("cod_allowed");
            return ok(o("change_payment_enabled", unpaid ? "1" : "0",
                    "convert_to_cod_enabled", codAllowed ? "1" : "0",
                    "pay_again_enabled", unpaid ? "1" : "0",
                    "display_message", unpaid ? "Your payment for order " + order.optString("order_id")
                            + " was not completed. Pay again, or choose another payment mode." : "This order needs no payment",
                    "cod_fees", String.valueOf(OrderData.COD_FEE),
                    "pgw_error_message", order.optString("payment_error", "")), "");
        }
    }

    private static Backend.Reply convertToCod(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        JSONObject order = unpaidOrder(call, body);
        if (order == null) {
            return fail(404, "Order not found");
        }
        synchronized (OrderData.LOCK) {
            if (order.optBoolean("cancelled") || !order.optBoolean("cod_allowed")) {
                return Backend.Reply.json(o("status", "fail", "message", "This order can't be converted to cash on delivery"));
            }
            OrderAccountApi.convertToCod(order);
            return Backend.Reply.json(o("status", "success", "message", "Your order is placed with cash on delivery"));
        }
    }

    /** The order split by seller (child orders), as the payment result tracks it. */
    private static Backend.Reply childOrder(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        JSONObject order = unpaidOrder(call, body);
        if (order == null) {
            return fail(404, "Order not found");
        }
        synchronized (OrderData.LOCK) {
            JSONObject childs = new JSONObject();
            JSONObject products = new JSONObject();
            Map<String, Integer> bySeller = new LinkedHashMap<>();
            Map<String, String> metaBySeller = new LinkedHashMap<>();
            JSONArray items = order.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject product = OrderData.product(item.optString("product_id"));
                String meta = product == null ? "" : OrderData.category(product).optString("meta_category_id");
                String seller = item.optString("company_id");
                bySeller.put(seller, (bySeller.containsKey(seller) ? bySeller.get(seller) : 0) + item.optInt("price") * item.optInt("amount"));
                metaBySeller.put(seller, meta);
                products.put(item.optString("item_id"), o("product_id", item.optString("product_id"), "meta_category_id", meta));
            }
            int n = 1;
            for (Map.Entry<String, Integer> seller : bySeller.entrySet()) {
                String childId = order.optString("order_id") + "-" + n++;
                int cm = seller.getValue() * 8 / 100;
                childs.put(childId, o("order_id", childId, "total", String.valueOf(seller.getValue()),
                        "meta_category_id", metaBySeller.get(seller.getKey()),
                        "cm_data", new JSONArray().put(o("cm", String.valueOf(cm), "transactional_revenue", String.valueOf(seller.getValue())))));
            }
            JSONObject address = order.getJSONObject("address");
            return ok(o("childs", childs, "products", products, "direct_cm", 0,
                    "order_id", order.optString("order_id"), "total", order.optInt("total"), "subtotal", order.optInt("subtotal"),
                    "cod_fee", OrderData.COD_FEE, "payment_option_id", order.optString("payment_option_id"),
                    "user", o("profile_id", address.optString("profile_id"), "b_zipcode", address.optString("s_zipcode"))), "");
        }
    }

    /** The request for a UPI app to pay an order: the payee and the amount. */
    private static Backend.Reply upiRequest(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        if (OrderData.user(call) == null) {
            return fail(401, "Please login to pay");
        }
        JSONObject order = unpaidOrder(call, body);
        int amount = order != null ? order.optInt("total") : 0;
        String orderId = order != null ? order.optString("order_id") : "";
        return ok(o("pgwRequestParams", o("pa", "payments@store.example", "pn", "Store Payments", "mc", "5399", "tr", orderId,
                "tn", "Payment for order " + orderId, "am", String.valueOf(amount), "cu", "INR",
                "cus_id", OrderData.user(call), "supported_methods", "UPI", "ref_id", "U" + OrderData.nextId())), "");
    }

    /** What the UPI app answered: a payment only counts once the payment service confirms it, which it can't here. */
    private static Backend.Reply upiResponse(Backend.Call call) throws Exception {
        JSONObject body = OrderData.body(call);
        JSONObject order = unpaidOrder(call, body);
        if (order == null) {
            return fail(404, "Order not found");
        }
        synchronized (OrderData.LOCK) {
            OrderAccountApi.paymentFailed(order, "The UPI payment could not be confirmed");
            return ok(o("status", "F", "order_id", order.optString("order_id"), "redirect_url", CatalogData.SITE
                    + "payment?order_id=" + order.optString("order_id") + "&status=F"), "");
        }
    }

    /** Wallets need the wallet provider, which can't be had here: none is linked. */
    private static Backend.Reply walletNotLinked(Backend.Call call, String event) throws Exception {
        if (OrderData.user(call) == null) {
            return fail(401, "Please login to use a wallet");
        }
        return fail(400, "balance".equals(event) ? "No wallet is linked to your account" : "The wallet service is not available");
    }
}
