/*
 * Registers handlers for the catalog, list, product-page and SOA paths with Backend.route; each
 * handler reads its parameters from a Backend.Call, looks records up through CatalogData, builds
 * JSON with the o() pair helper and returns a Backend.Reply. The category, brand, market, page,
 * store and search lists all go through listing(). listing() narrows a list to a category, applies
 * the selected filters, sorts it and cuts out one page of ITEMS_PER_PAGE. It counts each facet
 * over the list filtered with that facet's own selection left out. The SOA handlers share the
 * SOA_TOKENS map, so a caller must first get a token from soaToken and then send it as "Bearer
 * <token>" until it expires an hour later.
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Backend stand-in: the APIs of home, categories, search, product lists and product pages, answered from
 * the catalog in catalog.json (CatalogData): the home feed and its blocks, the category menu, search with
 * suggestions and trending terms, product lists with filters, sorting and pages, the product page (variants,
 * pincode and shipping check, cash on delivery, EMI, sellers, offers, reviews, features, videos, size chart,
 * recommendations), and the OAuth token of the SOA services.
 */
final class CatalogApi {

    private static final int ITEMS_PER_PAGE = 8;
    private static final String API = "/api/";
    private static final String SOA = "/soa/";
    /** SOA access tokens handed out, with their expiry (ms). */
    private static final Map<String, Long> SOA_TOKENS = new ConcurrentHashMap<>();
    private static final int SOA_TOKEN_SECONDS = 3600;

    private CatalogApi() {
    }

    static void register() {
        CatalogData.root();
        // home and categories
        Backend.route(API + "mobile_page", CatalogApi::mobilePage);
        Backend.route(API + "deals", CatalogApi::deals);
        Backend.route("/images/", CatalogApi::image);
        Backend.route(API + "trending_products", CatalogApi::trendingProducts);
        Backend.route(API + "menu_list", CatalogApi::menuList);
        Backend.route(API + "navigation", CatalogApi::navigation);
        Backend.route(API + "property", CatalogApi::property);
        Backend.route(API + "nrh_market", CatalogApi::markets);
        // product lists and search
        Backend.route(API + "products", call -> categoryList(call, call.param("category_id")));
        Backend.route(API + "products_by_brand", CatalogApi::brandList);
        Backend.route(API + "getpage", CatalogApi::getPage);
        Backend.route(API + "merchant_store", CatalogApi::merchantStore);
        Backend.route(API + "search", CatalogApi::search);
        Backend.route(API + "search_hcategory", CatalogApi::categoryFilter);
        Backend.route(API + "category_filter", CatalogApi::categoryFilter);
        Backend.route(API + "tree_category_filter", CatalogApi::treeCategoryFilter);
        Backend.route(API + "autosuggest", CatalogApi::autosuggest);
        Backend.route(API + "trending_search", call -> Backend.Reply.json(o("status", "success", "response", trending())));
        Backend.route(API + "npf_trending_search", call -> {
            JSONObject response = trending();
            response.put("block_title", "Trending searches");
            return Backend.Reply.json(o("status", "success", "response", response));
        });
        Backend.route(API + "product_variant", CatalogApi::productVariant);
        Backend.route(API + "variants", CatalogApi::productVariant);
        // product page
        Backend.route(API + "product_info", call -> productInfo(call, false));
        Backend.route(API + "get_product_info", call -> productInfo(call, true));
        Backend.route("/api/v11/reseller_products", CatalogApi::resellerProduct);
        Backend.route(API + "product_features", CatalogApi::features);
        Backend.route(API + "product_reviews", CatalogApi::reviews);
        Backend.route(API + "emi_options", CatalogApi::emiOptions);
        Backend.route(API + "merchant_info", CatalogApi::merchantInfo);
        Backend.route(API + "merchant_details", CatalogApi::merchantDetails);
        Backend.route(API + "more_sellers", CatalogApi::moreSellers);
        Backend.route(API + "pincode_check", CatalogApi::pincodeCheck);
        Backend.route(API + "shipping_info", CatalogApi::shippingInfo);
        Backend.route(API + "cod_products", CatalogApi::codProducts);
        Backend.route(API + "color_variant", CatalogApi::colorVariant);
        Backend.route(API + "product_videos", CatalogApi::videos);
        Backend.route(API + "featured_recommendation", CatalogApi::featuredRecommendation);
        Backend.route(API + "resale_status", CatalogApi::resaleStatus);
        Backend.route(API + "sales_booster", CatalogApi::salesBooster);
        // SOA services
        Backend.route(SOA + "oauth/token", CatalogApi::soaToken);
        Backend.route(SOA + "v1/sizechart", CatalogApi::sizeChart);
        Backend.route(SOA + "v1/Personalizationwidget", CatalogApi::personalization);
        Backend.route(SOA + "v1/pincode", CatalogApi::zoneOfPincode);
        Backend.route(SOA + "v1/userzone", CatalogApi::zoneOfPoint);
        Backend.route(SOA + "v1/logger", CatalogApi::logger);
    }

    /** The catalog record of a product (see catalog.json), or null. */
    static JSONObject product(String productId) {
        return CatalogData.product(productId);
    }

    // ---------------------------------------------------------------------------------------------
    // JSON helpers
    // ---------------------------------------------------------------------------------------------

    /** An object of name/value pairs, in order. */
    static JSONObject o(Object... pairs) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            object.put((String) pairs[i], pairs[i + 1]);
        }
        return object;
    }

    private static String s(Object value) {
        return String.valueOf(value);
    }

    private static Backend.Reply fail(String message) throws Exception {
        return Backend.Reply.json(o("status", "fail", "message", message));
    }

    /** The JSON body of a POST (empty object when there is none). */
    private static JSONObject body(Backend.Call call) {
        try {
            return new JSONObject(call.body);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static int intParam(Backend.Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.param(name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Product records as the lists show them
    // ---------------------------------------------------------------------------------------------

    /** A product in a list (PLPParsers.getProduct). */
    static JSONObject listItem(JSONObject p) throws Exception {
        JSONObject item = o("product_id", p.optString("product_id"),
                "product", p.optString("product"),
                "category_id", p.optString("category_id"),
                "seo_name", p.optString("seo_name"),
                "price", s(p.optInt("price")),
                "list_price", s(p.optInt("list_price")),
                "third_price", s(p.optInt("price")),
                "retail_price", s(p.optInt("list_price")),
                "discount_percentage", s(CatalogData.discount(p)),
                "image_url", CatalogData.image(p, 0),
                "image_url320", CatalogData.image(p, 0),
                "image_url280", CatalogData.image(p, 0),
                "image_url200", CatalogData.image(p, 0),
                "average_rating", s(CatalogData.averageRating(p)),
                "is_cod", p.optString("is_cod", "N"),
                "free_shipping", p.optString("free_shipping", "N"),
                "is_new", p.optString("created").compareTo("2026-11-01") >= 0 ? "1" : "0",
                "variant", p.has("options") ? "1" : "0",
                "master_product_id", p.optString("master_id"),
                "company_id", p.optString("company_id"),
                "product_amount_available", p.optInt("amount"),
                "badge_info", new JSONArray());
        return item;
    }

    /** A product of a home deal block (Utils.doParseNewDeals / doParseDynamicProducts). */
    private static JSONObject dealItem(JSONObject p, int blockId, int position) throws Exception {
        return o("id", Integer.parseInt(p.optString("product_id")),
                "title", p.optString("product"),
                "display_name", p.optString("product"),
                "group_id", blockId,
                "banner_url", CatalogData.image(p, 0),
                "object_type", "P",
                "object_id", Integer.parseInt(p.optString("product_id")),
                "link_url", CatalogData.productUrl(p),
                "seo_name", p.optString("seo_name"),
                "stock", s(p.optInt("amount")),
                "stock_status", p.optInt("amount") > 0 ? "in stock" : "out of stock",
                "position", position,
                "width", 0,
                "product_type", "P",
                "product_price", s(p.optInt("price")),
                "product_list_price", s(p.optInt("list_price")),
                "product_retail_price", s(p.optInt("list_price")),
                "product_third_price", s(p.optInt("price")),
                "percentage", s(CatalogData.discount(p)),
                "variant", p.has("options") ? "1" : "0",
                "suggested_margin", s(p.optInt("price") / 10),
                "badgesInfo", new JSONArray(),
                "productZone", "");
    }

    /** A product of a personalised widget (PersonalizeProductParser). */
    private static JSONObject widgetItem(JSONObject p, int position) throws Exception {
        return o("title", p.optString("product"),
                "availability", s(p.optInt("amount")),
                "image_url", CatalogData.image(p, 0),
                "full_image_url", CatalogData.image(p, 0),
                "price", s(p.optInt("list_price")),
                "sale_price", s(p.optInt("price")),
                "second_price", s(p.optInt("price")),
                "pid", p.optString("product_id"),
                "product_rating", s(CatalogData.averageRating(p)),
                "seo_name", p.optString("seo_name"),
                "product_badge", "0",
                "badge_info", new JSONArray(),
                "position", s(position));
    }

    // ---------------------------------------------------------------------------------------------
    // Home and categories
    // ---------------------------------------------------------------------------------------------

    /** The blocks of the home page (page_type H) or of a category's landing page (cat_id). */
    private static Backend.Reply mobilePage(Backend.Call call) throws Exception {
        JSONArray blocks = new JSONArray();
        String catId = call.param("cat_id");
        if (catId != null && !catId.isEmpty()) {
            JSONObject category = CatalogData.category(catId);
            if (category == null) {
                return Backend.Reply.json(blocks);
            }
            blocks.put(block("b" + catId, category.optString("category"), "1", "C", catId));
            JSONArray children = category.optJSONArray("children");
            for (int i = 0; children != null && i < children.length(); i++) {
                JSONObject child = children.getJSONObject(i);
                blocks.put(block("c" + child.optString("category_id"), child.optString("category"), "5", "C",
                        child.optString("category_id")));
            }
            if (children == null || children.length() == 0) {
                blocks.put(block("c" + catId, category.optString("category"), "5", "C", catId));
            }
            return Backend.Reply.json(blocks);
        }
        JSONArray home = CatalogData.root().getJSONArray("home");
        for (int i = 0; i < home.length(); i++) {
            JSONObject entry = home.getJSONObject(i);
            String kind = entry.optString("block");
            String objectType = "category".equals(kind) ? "C" : "";
            JSONObject block = block(entry.optString("id"), entry.optString("title"), entry.optString("display_type"),
                    objectType, entry.optString("category_id", ""));
            if ("best_seller".equals(kind)) {
                block.put("api_url", CatalogData.SITE + "soa/v1/Personalizationwidget/BEST_SELLER");
                block.put("api_params", "7,8");
            } else if ("trending".equals(kind)) {
                block.put("api_url", CatalogData.SITE + "api/trending_products");
                block.put("api_params", "15");
            }
            if (entry.has("description")) {
                block.put("header_html", entry.optString("description"));
            }
            block.put("position", entry.optString("position"));
            blocks.put(block);
        }
        return Backend.Reply.json(blocks);
    }

    private static JSONObject block(String id, String title, String displayType, String objectType, String objectId)
            throws Exception {
        JSONObject block = o("id", id, "title", title, "header_text", title, "object_type", objectType,
                "object_id", objectId, "source", "", "view_more_text", "C".equals(objectType) ? "View All" : "",
                "position", "1", "status", "1", "display_type", o("id", displayType, "value", displayType),
                "view_more_destination", o("id", objectId, "value", objectType, "destination_object_id", objectId,
                        "type", objectType));
        return block;
    }

    /** The entries of one home block: banners, a deal list, or the products of a category. */
    private static Backend.Reply deals(Backend.Call call) throws Exception {
        String blockId = call.param("block_id", "");
        JSONArray items = new JSONArray();
        List<JSONObject> products = new ArrayList<>();
        JSONObject entry = null;
        JSONArray home = CatalogData.root().getJSONArray("home");
        for (int i = 0; i < home.length(); i++) {
            if (home.getJSONObject(i).optString("id").equals(blockId)) {
                entry = home.getJSONObject(i);
            }
        }
        int groupId = 0;
        try {
            groupId = Integer.parseInt(blockId.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException ignored) {
            // a block id without digits
        }
        if ((entry != null && "banners".equals(entry.optString("block"))) || blockId.startsWith("b")) {
            // banners: one per top category (home) or per child category (category page)
            List<JSONObject> categories = new ArrayList<>();
            JSONObject parent = blockId.startsWith("b") ? CatalogData.category(blockId.substring(1)) : null;
            if (parent != null && parent.optJSONArray("children") != null) {
                for (int i = 0; i < parent.getJSONArray("children").length(); i++) {
                    categories.add(parent.getJSONArray("children").getJSONObject(i));
                }
            } else {
                categories = CatalogData.topCategories();
            }
            for (int i = 0; i < categories.size(); i++) {
                JSONObject category = categories.get(i);
                items.put(o("id", groupId * 10 + i, "title", category.optString("category"), "group_id", groupId,
                        "banner_url", CatalogData.CDN + "banners/" + category.optString("seo_name") + ".jpg",
                        "object_type", "C", "object_id", Integer.parseInt(category.optString("category_id")),
                        "link_url", CatalogData.SITE + category.optString("seo_name") + ".html",
                        "seo_name", category.optString("seo_name"), "position", i + 1, "width", 0, "stock", ""));
            }
            return Backend.Reply.json(items);
        }
        if (entry != null && entry.has("products")) {
            JSONArray ids = entry.getJSONArray("products");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject product = CatalogData.product(ids.getString(i));
                if (product != null) {
                    products.add(product);
                }
            }
        } else {
            String categoryId = entry != null ? entry.optString("category_id") : blockId.replaceAll("[^0-9]", "");
            for (JSONObject product : CatalogData.listed()) {
                if (CatalogData.subtree(categoryId).contains(product.optString("category_id"))) {
                    products.add(product);
                }
            }
            CatalogData.sort(products, "popularity", "desc");
        }
        for (int i = 0; i < products.size(); i++) {
            items.put(dealItem(products.get(i), groupId, i + 1));
        }
        return Backend.Reply.json(items);
    }

    /** The trending block of the home page: the most popular products. */
    private static Backend.Reply trendingProducts(Backend.Call call) throws Exception {
        List<JSONObject> products = CatalogData.listed();
        CatalogData.sort(products, "popularity", "desc");
        JSONArray list = new JSONArray();
        for (JSONObject p : products) {
            if (p.optInt("amount") > 0 && list.length() < 10) {
                JSONObject seller = CatalogData.sellerOf(p);
                list.put(o("product", p.optString("product"), "product_id", Integer.parseInt(p.optString("product_id")),
                        "image_url", CatalogData.image(p, 0), "list_price", p.optInt("list_price"),
                        "third_price", p.optInt("price"), "price", p.optInt("price"), "retail_price", p.optInt("list_price"),
                        "company", seller == null ? "" : seller.optString("company"),
                        "category_id", Integer.parseInt(p.optString("category_id")), "badges_info", new JSONArray()));
            }
        }
        return Backend.Reply.json(o("status", "success", "item_count", list.length(), "response", o("products", list)));
    }

    /**
     * The category tree, as Utils.parseCategory reads it (breadCrumb: the names from the top, joined by
     * "///"); with category_id, that category's children.
     */
    private static Backend.Reply menuList(Backend.Call call) throws Exception {
        JSONArray tree = new JSONArray();
        String categoryId = call.param("category_id");
        if (categoryId != null && !categoryId.isEmpty()) {
            // the children of that category (its sub-category block)
            JSONObject category = CatalogData.category(categoryId);
            JSONArray children = category == null ? null : category.optJSONArray("children");
            for (int i = 0; children != null && i < children.length(); i++) {
                tree.put(menuNode(children.getJSONObject(i)));
            }
        } else {
            for (JSONObject category : CatalogData.topCategories()) {
                tree.put(menuNode(category));
            }
        }
        return Backend.Reply.json(o("status", "success", "response", tree));
    }

    private static JSONObject menuNode(JSONObject category) throws Exception {
        JSONArray children = new JSONArray();
        JSONArray list = category.optJSONArray("children");
        for (int i = 0; list != null && i < list.length(); i++) {
            children.put(menuNode(list.getJSONObject(i)));
        }
        String id = category.optString("category_id");
        StringBuilder crumb = new StringBuilder();
        for (JSONObject step : CatalogData.path(id)) {
            crumb.append(crumb.length() == 0 ? "" : "///").append(step.optString("category"));
        }
        return o("categoryId", id, "category", category.optString("category"),
                "breadCrumb", crumb.toString(), "children", children);
    }

    /** The left menu: one group per top category, its children as rows. */
    private static Backend.Reply navigation(Backend.Call call) throws Exception {
        JSONArray groups = new JSONArray();
        List<JSONObject> top = CatalogData.topCategories();
        for (int i = 0; i < top.size(); i++) {
            JSONObject category = top.get(i);
            JSONArray children = new JSONArray();
            JSONArray list = category.optJSONArray("children");
            for (int j = 0; list != null && j < list.length(); j++) {
                JSONObject child = list.getJSONObject(j);
                children.put(o("heading_name", child.optString("category"), "category_id", child.optString("category_id"),
                        "heading_url", CatalogData.SITE + child.optString("seo_name") + ".html", "app_url_type", "C",
                        "dynamic_url", "", "menu_group_id", category.optString("category_id"), "menu_topMerchId", "",
                        "position", s(j + 1), "sprite_position", "", "style_property", "", "status", "A"));
            }
            groups.put(o("name", category.optString("category"), "category_id", category.optString("category_id"),
                    "seo_name", category.optString("seo_name"), "app_url_type", "C", "dynamic_url", "",
                    "menu_group_id", category.optString("category_id"), "position", s(i + 1),
                    "sprite_position", s(i), "style_property", "", "children", children));
        }
        return Backend.Reply.json(o("status", "success", "response", groups));
    }

    /** What a category id or seo name stands for (PLPParsers.getProperty). */
    private static Backend.Reply property(Backend.Call call) throws Exception {
        String key = call.param("category_id", "");
        JSONObject category = CatalogData.category(key);
        if (category == null) {
            category = CatalogData.categoryBySeo(key.replace(".html", ""));
        }
        if (category == null) {
            JSONObject product = null;
            for (JSONObject p : CatalogData.products()) {
                if (p.optString("seo_name").equalsIgnoreCase(key.replace(".html", ""))) {
                    product = p;
                }
            }
            if (product == null) {
                return Backend.Reply.json(o("code", "404", "message", "not found", "data", new JSONArray()));
            }
            return Backend.Reply.json(o("code", "200", "message", "success", "data", new JSONArray().put(
                    o("name", product.optString("seo_name"), "object_id", product.optString("product_id"), "type", "P",
                            "dispatch", "products.view", "url", CatalogData.productUrl(product)))));
        }
        return Backend.Reply.json(o("code", "200", "message", "success", "data", new JSONArray().put(
                o("name", category.optString("seo_name"), "object_id", category.optString("category_id"), "type", "C",
                        "dispatch", "categories.view", "url", CatalogData.SITE + category.optString("seo_name") + ".html"))));
    }

    // ---------------------------------------------------------------------------------------------
    // Product lists
    // ---------------------------------------------------------------------------------------------

    /** The list part of a product list answer: filters with counts, the sorted page of products. */
    private static JSONObject listing(Backend.Call call, List<JSONObject> base) throws Exception {
        // narrowing to a category inside the list (hcat_id, cid, or the category_id of a search)
        String within = call.param("hcat_id", call.param("cid", call.param("category_id", "")));
        if (!within.isEmpty() && CatalogData.category(within) != null) {
            List<String> ids = CatalogData.subtree(within);
            List<JSONObject> narrowed = new ArrayList<>();
            for (JSONObject p : base) {
                if (ids.contains(p.optString("category_id"))) {
                    narrowed.add(p);
                }
            }
            base = narrowed;
        }
        Map<String, List<String>> selected = CatalogData.selected(call);
        List<JSONObject> result = CatalogData.filter(base, selected, null);
        CatalogData.sort(result, call.param("sort_by", "popularity"), call.param("sort_order", "desc"));
        int page = Math.max(1, intParam(call, "page", 1));
        int from = Math.min(result.size(), (page - 1) * ITEMS_PER_PAGE);
        int to = Math.min(result.size(), from + ITEMS_PER_PAGE);
        JSONArray products = new JSONArray();
        for (JSONObject p : result.subList(from, to)) {
            products.put(listItem(p));
        }
        JSONObject labels = new JSONObject();
        JSONObject filters = new JSONObject();
        for (String[] facet : CatalogData.FACETS) {
            JSONArray values = facetValues(facet[0], CatalogData.filter(base, selected, facet[0]), selected.get(facet[0]));
            if (values.length() > 0) {
                filters.put(facet[0], values);
                labels.put(facet[0], facet[2]);
            }
        }
        return o("products_count", s(result.size()), "items_per_page", s(ITEMS_PER_PAGE), "page", s(page),
                "filters", filters, "filterLabels", labels, "products", products,
                "show_similar", "0", "hcategory", "1", "is_delivery_neigh", "0");
    }

    /** The values of one facet with how many products each would leave. */
    private static JSONArray facetValues(String facet, List<JSONObject> products, List<String> selected) throws Exception {
        JSONArray values = new JSONArray();
        switch (facet) {
            case "brand":
                for (JSONObject brand : CatalogData.brands()) {
                    String id = brand.optString("brand_id");
                    int count = count(products, facet, id);
                    if (count > 0 || selected.contains(id)) {
                        values.put(o("brand_id", id, "brand_name", brand.optString("brand_name"), "count", s(count),
                                "is_selected", selected.contains(id)));
                    }
                }
                break;
            case "price":
                for (String[] band : CatalogData.PRICE_BANDS) {
                    int count = count(products, facet, band[0]);
                    if (count > 0 || selected.contains(band[0])) {
                        values.put(o("id", band[0], "name", band[1], "count", s(count), "is_selected", selected.contains(band[0])));
                    }
                }
                break;
            case "discount_percentage":
                for (int band : CatalogData.DISCOUNT_BANDS) {
                    String id = s(band);
                    int count = count(products, facet, id);
                    if (count > 0 || selected.contains(id)) {
                        values.put(o("id", id, "name", band + "% and above", "count", s(count), "is_selected", selected.contains(id)));
                    }
                }
                break;
            case "color":
                Map<String, Integer> colors = new LinkedHashMap<>();
                for (JSONObject p : products) {
                    String color = p.optString("color");
                    if (!color.isEmpty()) {
                        colors.put(color, colors.containsKey(color) ? colors.get(color) + 1 : 1);
                    }
                }
                for (Map.Entry<String, Integer> color : colors.entrySet()) {
                    values.put(o("id", color.getKey(), "name", color.getKey(), "count", s(color.getValue()),
                            "is_selected", selected.contains(color.getKey())));
                }
                break;
            case "product_amount_available":
                int count = count(products, facet, "1");
                values.put(o("id", "1", "name", "Exclude Out of Stock", "count", s(count), "is_selected", selected.contains("1")));
                break;
            default:
                break;
        }
        return values;
    }

    private static int count(List<JSONObject> products, String facet, String value) {
        int count = 0;
        List<String> one = new ArrayList<>();
        one.add(value);
        for (JSONObject p : products) {
            if (CatalogData.passes(p, facet, one)) {
                count++;
            }
        }
        return count;
    }

    private static List<JSONObject> inCategory(String categoryId) {
        List<String> ids = CatalogData.subtree(categoryId);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : CatalogData.listed()) {
            if (ids.contains(p.optString("category_id"))) {
                list.add(p);
            }
        }
        return list;
    }

    /** A category's product list (PLPParsers.getCategoryAPIBean). */
    private static Backend.Reply categoryList(Backend.Call call, String categoryId) throws Exception {
        String marketId = call.param("market_id", "");
        if (!marketId.isEmpty()) {
            return marketList(call, marketId, call.param("cat_id", categoryId == null ? "" : categoryId));
        }
        JSONObject category = CatalogData.category(categoryId);
        if (category == null && call.param("seo_name") != null) {
            category = CatalogData.categoryBySeo(call.param("seo_name"));
        }
        if (category == null) {
            return Backend.Reply.json(o("status", "success", "response", o("products_count", "0", "products", new JSONArray())));
        }
        String id = category.optString("category_id");
        if ("subcategories".equals(category.optString("landing")) && category.has("children")) {
            // a meta category lands on the list of its subcategories (CategoryListFragment)
            JSONArray children = category.getJSONArray("children");
            JSONArray list = new JSONArray();
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.getJSONObject(i);
                list.put(o("category_id", child.optString("category_id"), "category", child.optString("category"),
                        "count", s(inCategory(child.optString("category_id")).size()),
                        "image_path", CatalogData.CDN + "banners/" + child.optString("seo_name") + ".jpg"));
            }
            return Backend.Reply.json(o("status", "success", "breadcrumb", CatalogData.breadcrumb(id), "Type", "C",
                    "object_id", id, "cat_type", "meta", "response", list,
                    "website_link", CatalogData.SITE + category.optString("seo_name") + ".html",
                    "metadata", o("is_deal_category", "0")));
        }
        JSONObject response = listing(call, inCategory(id));
        response.put("banners", new JSONArray());
        // a category's list is narrowed through its category tree (tree_category_filter), other lists through hcategory
        response.put("hcategory", "0");
        return Backend.Reply.json(o("status", "success", "breadcrumb", CatalogData.breadcrumb(id), "Type", "C",
                "object_id", id, "cat_type", category.has("children") ? "parent" : "leaf", "response", response,
                "website_link", CatalogData.SITE + category.optString("seo_name") + ".html",
                "mobile_link", "https://m.store.example/" + category.optString("seo_name") + ".html",
                "show_big_image", "0", "metadata", o("is_deal_category", "0")));
    }

    /** A market's (seller's) products, of one category when cat_id is given, in the category list form. */
    private static Backend.Reply marketList(Backend.Call call, String marketId, String categoryId) throws Exception {
        JSONObject seller = CatalogData.seller(marketId);
        List<String> ids = categoryId.isEmpty() ? null : CatalogData.subtree(categoryId);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : CatalogData.products()) {
            if (seller != null && p.optString("company_id").equals(marketId)
                    && (ids == null || ids.contains(p.optString("category_id")))) {
                list.add(p);
            }
        }
        JSONObject response = listing(call, list);
        response.put("banners", new JSONArray());
        return Backend.Reply.json(o("status", "success", "breadcrumb", "Home///" + (seller == null ? "" : seller.optString("company")),
                "Type", "M", "object_id", marketId, "cat_type", "leaf", "response", response,
                "metadata", o("is_deal_category", "0")));
    }

    /** The markets (sellers) by top category (type=category) or by state (type=state). */
    private static Backend.Reply markets(Backend.Call call) throws Exception {
        boolean byCategory = !"state".equalsIgnoreCase(call.param("type", "category"));
        JSONArray groups = new JSONArray();
        if (byCategory) {
            for (JSONObject category : CatalogData.topCategories()) {
                String id = category.optString("category_id");
                JSONArray markets = new JSONArray();
                List<String> seen = new ArrayList<>();
                for (JSONObject p : inCategory(id)) {
                    JSONObject seller = CatalogData.sellerOf(p);
                    if (seller != null && !seen.contains(seller.optString("company_id"))) {
                        seen.add(seller.optString("company_id"));
                        markets.put(market(seller));
                    }
                }
                groups.put(o("category_id", Integer.parseInt(id), "category", category.optString("category"),
                        "nrh_category_image", CatalogData.CDN + "banners/" + category.optString("seo_name") + ".jpg",
                        "markets", markets));
            }
        } else {
            Map<String, JSONArray> states = new LinkedHashMap<>();
            for (JSONObject p : CatalogData.products()) {
                JSONObject seller = CatalogData.sellerOf(p);
                if (seller == null) {
                    continue;
                }
                JSONArray markets = states.get(seller.optString("state"));
                if (markets == null) {
                    markets = new JSONArray();
                    states.put(seller.optString("state"), markets);
                }
                boolean listed = false;
                for (int i = 0; i < markets.length(); i++) {
                    listed |= markets.getJSONObject(i).optString("market_id").equals(seller.optString("company_id"));
                }
                if (!listed) {
                    markets.put(market(seller));
                }
            }
            for (Map.Entry<String, JSONArray> state : states.entrySet()) {
                groups.put(o("category_id", 0, "state", state.getKey(),
                        "nrh_state_image", CatalogData.CDN + "states/" + state.getKey().toLowerCase(Locale.ROOT).replace(' ', '-') + ".jpg",
                        "markets", state.getValue()));
            }
        }
        return Backend.Reply.json(o("status", "success", "response", groups));
    }

    private static JSONObject market(JSONObject seller) throws Exception {
        return o("market_id", Integer.parseInt(seller.optString("company_id")), "market_name", seller.optString("company"),
                "market_image", CatalogData.CDN + "sellers/" + seller.optString("seo_name") + ".png");
    }

    /** A brand's products, in the category list form. */
    private static Backend.Reply brandList(Backend.Call call) throws Exception {
        String brandId = call.param("brand_id", "");
        JSONObject brand = CatalogData.brand(brandId);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : CatalogData.listed()) {
            if (p.optString("brand_id").equals(brandId)) {
                list.add(p);
            }
        }
        JSONObject response = listing(call, list);
        return Backend.Reply.json(o("status", "success", "breadcrumb", "Home///" + (brand == null ? "" : brand.optString("brand_name")),
                "Type", "B", "object_id", brandId, "response", response, "metadata", o("is_deal_category", "0")));
    }

    /** A page by its seo name: a category page (PLPParsers.getGetPageAPIBean). */
    private static Backend.Reply getPage(Backend.Call call) throws Exception {
        String seoName = call.param("seo_name", "").replace(".html", "");
        JSONObject category = CatalogData.categoryBySeo(seoName);
        if (category == null) {
            category = CatalogData.category(seoName);
        }
        if (category == null) {
            return Backend.Reply.json(o("status", "success", "response", o("products_count", "0", "products", new JSONArray())));
        }
        String id = category.optString("category_id");
        return Backend.Reply.json(pageAnswer(call, inCategory(id), category.optString("category"), id,
                CatalogData.breadcrumb(id), "C"));
    }

    /** One seller's products (the seller's store). */
    private static Backend.Reply merchantStore(Backend.Call call) throws Exception {
        String companyId = call.param("company_id", "");
        JSONObject seller = CatalogData.seller(companyId);
        if (seller == null) {
            return Backend.Reply.json(o("status", "success", "response", o("products_count", "0", "products", new JSONArray())));
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : CatalogData.products()) {
            if (p.optString("company_id").equals(companyId)) {
                list.add(p);
            }
        }
        return Backend.Reply.json(pageAnswer(call, list, seller.optString("company"), companyId,
                "Home///" + seller.optString("company"), "M"));
    }

    private static JSONObject pageAnswer(Backend.Call call, List<JSONObject> list, String title, String objectId,
                                         String breadcrumb, String type) throws Exception {
        JSONObject response = listing(call, list);
        response.put("page_title", title);
        response.put("page_id", objectId);
        response.put("page_status", "A");
        response.put("category_id", "C".equals(type) ? objectId : "");
        response.put("page_type", type);
        response.put("description", title);
        response.put("mobile_desc", title);
        return o("status", "success", "breadcrumb", breadcrumb, "Type", type, "object_id", objectId,
                "banners", new JSONArray(), "response", response, "is_deal", false, "deal_type", "",
                "show_big_image", "0", "metadata", o("is_deal_category", "0"));
    }

    /** Search results (PLPParsers.getSearchAPIBean): every word of q in the name, brand or category. */
    private static Backend.Reply search(Backend.Call call) throws Exception {
        String query = call.param("q", "").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : CatalogData.listed()) {
            if (!query.isEmpty() && CatalogData.matches(p, query)) {
                found.add(p);
            }
        }
        JSONObject answer = listing(call, found);
        // the categories of the results, grouped under their top category
        JSONObject categories = new JSONObject();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject p : found) {
            String id = p.optString("category_id");
            counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
        }
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            List<JSONObject> path = CatalogData.path(count.getKey());
            String group = path.isEmpty() ? "category" : path.get(0).optString("category");
            JSONArray items = categories.optJSONArray(group);
            if (items == null) {
                items = new JSONArray();
                categories.put(group, items);
            }
            items.put(o("cat_id", count.getKey(), "name", CatalogData.category(count.getKey()).optString("category"),
                    "count", s(count.getValue())));
        }
        answer.put("category", categories);
        answer.put("initial_query", query);
        answer.put("searchVersion", "1");
        answer.put("is_spellcorrected", "0");
        answer.put("show_big_image", "0");
        if (!counts.isEmpty()) {
            String top = counts.keySet().iterator().next();
            answer.put("infercat_id", Integer.parseInt(top));
            answer.put("infercatname", CatalogData.category(top).optString("category"));
        }
        return Backend.Reply.json(answer);
    }

    /** The category tree of a list with product counts (HcategoryParser): search_hcategory and category_filter. */
    private static Backend.Reply categoryFilter(Backend.Call call) throws Exception {
        String query = call.param("q");
        List<JSONObject> base = new ArrayList<>();
        String categoryId = call.param("category_id", call.param("cid", ""));
        for (JSONObject p : CatalogData.listed()) {
            if (query != null ? CatalogData.matches(p, query)
                    : categoryId.isEmpty() || CatalogData.subtree(categoryId).contains(p.optString("category_id"))) {
                base.add(p);
            }
        }
        List<JSONObject> products = CatalogData.filter(base, CatalogData.selected(call), null);
        JSONArray tree = new JSONArray();
        for (JSONObject top : CatalogData.topCategories()) {
            JSONObject node = hcategoryNode(top, products, 1);
            if (node != null) {
                tree.put(node);
            }
        }
        return Backend.Reply.json(o("status", "success", "hcategory", tree));
    }

    private static JSONObject hcategoryNode(JSONObject category, List<JSONObject> products, int level) throws Exception {
        String id = category.optString("category_id");
        List<String> ids = CatalogData.subtree(id);
        int count = 0;
        for (JSONObject p : products) {
            if (ids.contains(p.optString("category_id"))) {
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        JSONArray subcategories = new JSONArray();
        JSONArray children = category.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject node = hcategoryNode(children.getJSONObject(i), products, level + 1);
            if (node != null) {
                subcategories.put(node);
            }
        }
        return o("cat_id", id, "name", category.optString("category"), "seo_name", category.optString("seo_name"),
                "parent_id", CatalogData.parentId(id), "level", level, "count", count, "subcategories", subcategories);
    }

    /** The category tree under a list (TreeCategoryParser). */
    private static Backend.Reply treeCategoryFilter(Backend.Call call) throws Exception {
        // the list asks by its category's seo name (type=seoname) or id (type=catid); the tree is that of its top category
        JSONObject asked = "seoname".equals(call.param("type")) ? CatalogData.categoryBySeo(call.param("seo_name", ""))
                : CatalogData.category(call.param("cat_id", ""));
        List<JSONObject> roots = new ArrayList<>();
        if (asked != null) {
            roots.add(CatalogData.path(asked.optString("category_id")).get(0));
        } else {
            roots = CatalogData.topCategories();
        }
        List<JSONObject> products = CatalogData.filter(CatalogData.listed(), CatalogData.selected(call), null);
        JSONArray tree = new JSONArray();
        for (JSONObject category : roots) {
            tree.put(treeNode(category, products));
        }
        return Backend.Reply.json(o("status", "success", "response", tree));
    }

    private static JSONObject treeNode(JSONObject category, List<JSONObject> products) throws Exception {
        String id = category.optString("category_id");
        List<String> ids = CatalogData.subtree(id);
        int count = 0;
        for (JSONObject p : products) {
            if (ids.contains(p.optString("category_id"))) {
                count++;
            }
        }
        JSONArray subcategory = new JSONArray();
        JSONArray children = category.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            subcategory.put(treeNode(children.getJSONObject(i), products));
        }
        return o("category_id", id, "category", category.optString("category"), "seo_path", category.optString("seo_name"),
                "parent_id", CatalogData.parentId(id), "count", count, "subcategory", subcategory);
    }

    /** Suggestions for what is being typed: matching categories first, then product names. */
    private static Backend.Reply autosuggest(Backend.Call call) throws Exception {
        String term = call.param("term", "").trim().toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        if (term.isEmpty()) {
            return Backend.Reply.json(list);
        }
        for (JSONObject top : CatalogData.topCategories()) {
            for (String id : CatalogData.subtree(top.optString("category_id"))) {
                JSONObject category = CatalogData.category(id);
                if (category.optString("category").toLowerCase(Locale.ROOT).contains(term)) {
                    list.put(o("id", id, "value", category.optString("category"), "label", category.optString("category")));
                }
            }
        }
        // the word within the categories that have it
        List<String> categories = new ArrayList<>();
        for (JSONObject p : CatalogData.listed()) {
            if (CatalogData.matches(p, term) && !categories.contains(p.optString("category_id")) && categories.size() < 3) {
                categories.add(p.optString("category_id"));
                list.put(o("id", p.optString("category_id"), "value", term,
                        "label", term + " in " + CatalogData.category(p.optString("category_id")).optString("category")));
            }
        }
        List<String> seen = new ArrayList<>();
        for (JSONObject p : CatalogData.listed()) {
            String name = p.optString("product");
            if (CatalogData.matches(p, term) && !seen.contains(name) && list.length() < 10) {
                seen.add(name);
                list.put(o("id", "", "value", name, "label", name));
            }
        }
        return Backend.Reply.json(list);
    }

    /** The trending search terms: {objects: [{name, seo_name, image_url}]}. */
    private static JSONObject trending() throws Exception {
        JSONArray terms = CatalogData.root().getJSONArray("trending_searches");
        JSONArray objects = new JSONArray();
        for (int i = 0; i < terms.length(); i++) {
            String term = terms.getString(i);
            String image = "";
            for (JSONObject p : CatalogData.listed()) {
                if (image.isEmpty() && CatalogData.matches(p, term)) {
                    image = CatalogData.image(p, 0);
                }
            }
            objects.put(o("name", term, "seo_name", term.replace(' ', '-'), "image_url", image));
        }
        return o("objects", objects);
    }

    /** The options of a product (PDPParsers.getProductOptions) by sku or product id. */
    private static Backend.Reply productVariant(Backend.Call call) throws Exception {
        JSONObject p = CatalogData.product(call.param("sku", call.param("product_id", "")));
        if (p == null) {
            return fail("product not found");
        }
        return Backend.Reply.json(o("status", "success", "response", productOptions(p)));
    }

    // ---------------------------------------------------------------------------------------------
    // Product page
    // ---------------------------------------------------------------------------------------------

    private static JSONObject productOptions(JSONObject p) throws Exception {
        JSONObject options = new JSONObject();
        JSONArray list = p.optJSONArray("options");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject option = list.getJSONObject(i);
            JSONObject variants = new JSONObject();
            JSONArray variantList = option.getJSONArray("variants");
            for (int j = 0; j < variantList.length(); j++) {
                JSONObject variant = variantList.getJSONObject(j);
                variants.put(variant.getString("variant_id"), o("variant_id", variant.getString("variant_id"),
                        "option_id", option.getString("option_id"), "variant_name", variant.getString("variant_name"),
                        "hex_code", variant.optString("hex_code", "")));
            }
            options.put(option.getString("option_id"), o("option_id", option.getString("option_id"),
                    "option_name", option.getString("option_name"), "option_type", option.optString("option_type", "S"),
                    "inventory", "Y", "option_text", "Select " + option.getString("option_name"),
                    "show_size_chart", option.optInt("show_size_chart"),
                    "show_color_pallet", "Color".equalsIgnoreCase(option.getString("option_name")) ? 1 : 0,
                    "variants", variants));
        }
        JSONArray combinations = p.optJSONArray("combinations");
        if (combinations != null) {
            JSONObject possible = new JSONObject();
            for (int i = 0; i < combinations.length(); i++) {
                JSONObject combination = combinations.getJSONObject(i);
                StringBuilder key = new StringBuilder();
                JSONArray variants = combination.getJSONArray("variants");
                for (int j = 0; j < variants.length(); j++) {
                    key.append(j == 0 ? "" : "_").append(optionOf(p, variants.getString(j))).append('_').append(variants.getString(j));
                }
                possible.put(s(i), o("combination", key.toString(), "amount", s(combination.optInt("amount")),
                        "combination_hash", s(Math.abs(key.toString().hashCode()))));
            }
            options.put("posible_combinations", possible);
        }
        return options;
    }

    private static String optionOf(JSONObject p, String variantId) {
        JSONArray list = p.optJSONArray("options");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONArray variants = list.optJSONObject(i).optJSONArray("variants");
            for (int j = 0; variants != null && j < variants.length(); j++) {
                if (variantId.equals(variants.optJSONObject(j).optString("variant_id"))) {
                    return list.optJSONObject(i).optString("option_id");
                }
            }
        }
        return "";
    }

    /** The product record of the product page (PDPParsers.getProductInfo). */
    private static JSONObject productRecord(JSONObject p) throws Exception {
        JSONArray extra = new JSONArray();
        JSONArray images = p.optJSONArray("images");
        for (int i = 1; images != null && i < images.length(); i++) {
            extra.put(o("640X1", images.getString(i), "320X1", images.getString(i)));
        }
        JSONArray categoryIds = new JSONArray();
        for (JSONObject category : CatalogData.path(p.optString("category_id"))) {
            categoryIds.put(category.optString("category_id"));
        }
        List<JSONObject> path = CatalogData.path(p.optString("category_id"));
        JSONArray reviews = p.optJSONArray("reviews");
        int amount = p.optInt("amount");
        return o("product_id", p.optString("product_id"),
                "product", p.optString("product"),
                "seo_name", p.optString("seo_name"),
                "website_link", CatalogData.productUrl(p),
                "meta_category", path.isEmpty() ? "" : path.get(0).optString("category"),
                "category_ids", categoryIds,
                "company_id", p.optString("company_id"),
                "price", s(p.optInt("price")),
                "list_price", s(p.optInt("list_price")),
                "third_price", s(p.optInt("price")),
                "retail_price", s(p.optInt("list_price")),
                "average_rating", s(CatalogData.averageRating(p)),
                "total_ratings", reviews == null ? 0 : reviews.length(),
                "total_reviews", reviews == null ? 0 : reviews.length(),
                "amount", s(amount),
                "product_status", "A",
                "shipping_freight", p.optInt("shipping_freight"),
                "free_shipping", p.optString("free_shipping", "N"),
                "is_cod", p.optString("is_cod", "N"),
                "is_returnable", p.optString("is_returnable", "N"),
                "is_shippable", "Y",
                "image_path", CatalogData.image(p, 0),
                "image_path_custom", CatalogData.image(p, 0),
                "image_path_custom_640", CatalogData.image(p, 0),
                "extra_images", extra,
                "full_description", "<p>" + p.optString("description") + "</p>",
                "product_options", productOptions(p),
                "min_qty", "1",
                "qty_step", "1",
                "is_master", p.optString("master_id").equals(p.optString("product_id")) ? "1" : "0",
                "master_id", p.optString("master_id"),
                "show_size_chart", p.optBoolean("size_chart"),
                "popularity_score", p.optDouble("popularity", 0),
                "enable_buy_now", amount > 0 ? "Y" : "N",
                "product_shipping_estimation", "Usually ships in 1-2 business days",
                "social_share_msg", "Look at " + p.optString("product") + " on the store",
                "legal_info", new JSONArray()
                        .put(o("label", "Sold by", "value", CatalogData.sellerOf(p) == null ? "" : CatalogData.sellerOf(p).optString("company")))
                        .put(o("label", "Country of origin", "value", "India")),
                "badges_info", new JSONArray());
    }

    /** The product page: product_info (under "product_info") or get_product_info (the response itself). */
    private static Backend.Reply productInfo(Backend.Call call, boolean atRoot) throws Exception {
        JSONObject p = CatalogData.product(call.param("product_id"));
        if (p == null) {
            return fail("product not found");
        }
        JSONObject record = productRecord(p);
        JSONArray promotions = p.optJSONArray("promotions");
        JSONObject response;
        if (atRoot) {
            response = record;
        } else {
            response = o("product_info", record);
        }
        response.put("object_id", p.optString("product_id"));
        response.put("breadcrumb", CatalogData.breadcrumb(p.optString("category_id")));
        response.put("canonical_seo_name", p.optString("seo_name"));
        response.put("promotion_text", promotions == null ? new JSONArray() : promotions);
        response.put("show_invite_button", 0);
        response.put("product_reseller_margin_info", o("reseller_margin_amount", s(p.optInt("price") / 10)));
        return Backend.Reply.json(o("status", "success", "object_id", p.optString("product_id"), "response", response));
    }

    /** The reseller's view of a product (PDPParsers.getResellerProductInfo). */
    private static Backend.Reply resellerProduct(Backend.Call call) throws Exception {
        JSONObject p = CatalogData.product(call.param("product_id"));
        if (p == null) {
            return fail("product not found");
        }
        JSONObject record = productRecord(p);
        JSONArray gallery = new JSONArray();
        JSONArray images = p.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            gallery.put(o("640X1", images.getString(i)));
        }
        record.put("product_gallery", gallery);
        JSONArray features = new JSONArray();
        JSONArray list = p.optJSONArray("features");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject feature = list.getJSONObject(i);
            features.put(o("feature_description", feature.optString("feature_description"),
                    "final_value", feature.optString("final_value"), "is_key", "Y".equals(feature.optString("is_key")) ? "1" : "0"));
        }
        record.put("product_features", features);
        return Backend.Reply.json(o("status", "success", "response", o("object_id", p.optString("product_id"),
                "products", new JSONArray().put(record))));
    }

    /** The features, one row per value (KeyFeatureParser groups them). */
    private static Backend.Reply features(Backend.Call call) throws Exception {
        JSONObject p = CatalogData.product(call.param("product_id"));
        if (p == null) {
            return Backend.Reply.json(o("status", "0", "message", "product not found"));
        }
        JSONArray rows = new JSONArray();
        JSONArray list = p.optJSONArray("features");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject feature = list.getJSONObject(i);
            rows.put(o("group_description", feature.optString("group_description"),
                    "feature_description", feature.optString("feature_description"),
                    "final_value", feature.optString("final_value"), "is_key", feature.optString("is_key", "N")));
        }
        return Backend.Reply.json(o("status", "1", "data", rows));
    }

    /** Reviews of a product: pid, page (from 0), filter (a star rating, 0 all). */
    private static Backend.Reply reviews(Backend.Call call) throws Exception {
        JSONObject p = CatalogData.product(call.param("pid", call.param("product_id")));
        if (p == null) {
            return Backend.Reply.json(o("message", "fail"));
        }
        JSONArray reviews = p.optJSONArray("reviews");
        int filter = intParam(call, "filter", 0);
        // pages count from 1 (the reviews screen); the product page asks for page 0, the first page too
        int page = Math.max(1, intParam(call, "page", 1)) - 1;
        JSONObject detail = new JSONObject();
        for (int star = 5; star >= 1; star--) {
            detail.put(s(star), 0);
        }
        List<JSONObject> all = new ArrayList<>();
        for (int i = 0; reviews != null && i < reviews.length(); i++) {
            JSONObject review = reviews.getJSONObject(i);
            detail.put(s(review.optInt("rating")), detail.optInt(s(review.optInt("rating"))) + 1);
            if (filter == 0 || review.optInt("rating") == filter) {
                all.add(review);
            }
        }
        JSONArray allReviews = new JSONArray();
        JSONArray useful = new JSONArray();
        JSONArray rated = new JSONArray();
        int from = Math.min(all.size(), page * 10);
        for (int i = from; i < Math.min(all.size(), from + 10); i++) {
            JSONObject review = all.get(i);
            String threadId = p.optString("product_id") + "-" + i;
            JSONObject entry = o("post_id", threadId, "thread_id", threadId, "name", review.optString("name"),
                    "timestamp", review.optString("timestamp"), "user_id", "", "ip_address", "", "status", "A",
                    "message", review.optString("message"), "rating_value", s(review.optInt("rating")),
                    "useful", s(review.optInt("useful")), "is_certified_buyer", review.optString("certified", "N"));
            allReviews.put(entry);
            if (review.optInt("useful") > 0) {
                useful.put(entry);
            }
            rated.put(entry);
        }
        int count = reviews == null ? 0 : reviews.length();
        return Backend.Reply.json(o("status", "success", "message", "success", "data", o("all_reviews", allReviews,
                "useful_review", useful, "rated_review", rated, "detail_rating", detail,
                "average_rating", s(CatalogData.averageRating(p)), "total_ratings", count, "total_reviews", count)));
    }

    /** EMI plans of each bank for the product's price (or carttotal, when that is an amount). */
    private static Backend.Reply emiOptions(Backend.Call call) throws Exception {
        String ids = call.param("product_id_string", call.param("product_id", ""));
        double total = 0;
        for (String id : ids.split(",")) {
            JSONObject p = CatalogData.product(id);
            if (p != null) {
                total += p.optInt("price");
            }
        }
        if (total == 0) {
            try {
                total = Double.parseDouble(call.param("carttotal", "0"));
            } catch (NumberFormatException ignored) {
                // not an amount
            }
        }
        JSONObject root = CatalogData.root();
        double minimum = root.optDouble("min_emi_amount", 3000);
        if (total < minimum) {
            return Backend.Reply.json(o("status", "fail", "message", "EMI is offered from Rs. " + (int) minimum));
        }
        JSONArray banks = root.getJSONArray("emi_banks");
        JSONArray options = new JSONArray();
        for (int i = 0; i < banks.length(); i++) {
            JSONObject bank = banks.getJSONObject(i);
            JSONObject rates = bank.getJSONObject("rates");
            JSONArray plans = new JSONArray();
            java.util.Iterator<String> months = rates.keys();
            while (months.hasNext()) {
                String month = months.next();
                int n = Integer.parseInt(month);
                double rate = rates.getDouble(month);
                double r = rate / 1200;
                int installment = (int) Math.ceil(total * r * Math.pow(1 + r, n) / (Math.pow(1 + r, n) - 1));
                plans.put(o("name", n + " Months", "interest_rate", s(rate),
                        "installment", o("installment", installment, "total", s(installment * n)),
                        "payment_option_id", bank.optString("payment_option_id") + month));
            }
            options.put(o("name", bank.optString("name"), "payment_option_id", bank.optString("payment_option_id"),
                    "emi_options", plans));
        }
        int lowest = Integer.MAX_VALUE;
        for (int i = 0; i < options.length(); i++) {
            JSONArray plans = options.getJSONObject(i).getJSONArray("emi_options");
            for (int j = 0; j < plans.length(); j++) {
                lowest = Math.min(lowest, plans.getJSONObject(j).getJSONObject("installment").getInt("installment"));
            }
        }
        return Backend.Reply.json(o("status", "success", "response", new JSONArray().put(
                o("data", o("options", options), "min_emi_instalment", lowest))));
    }

    /** The seller block of a product page: company_id is the product's id (or a seller's id). */
    private static Backend.Reply merchantInfo(Backend.Call call) throws Exception {
        String id = call.param("company_id", "");
        JSONObject p = CatalogData.product(id);
        JSONObject seller = p != null ? CatalogData.sellerOf(p) : CatalogData.seller(id);
        if (seller == null) {
            return fail("seller not found");
        }
        return Backend.Reply.json(o("status", "success", "response", o("merchant_info", o(
                "vendor_info", o("company_id", seller.optString("company_id"), "company", seller.optString("company"),
                        "icon_url", CatalogData.CDN + "sellers/" + seller.optString("seo_name") + ".png",
                        "hb_enable", seller.has("hb_id") ? 1 : 0, "hb_id", seller.optString("hb_id"), "is_trm", seller.optString("is_trm"), "seo_name", seller.optString("seo_name")),
                "merchant_latlong", seller.optString("latlong"),
                "is_neighbourhood_merchant", "N", "is_neighbourhood_product", "N",
                "rating", seller.optString("rating"), "is_international_merchant", 0,
                "detail_rating", o("count", seller.optInt("ratings_count"), "positive",
                        Math.round(seller.optInt("positive") * 100f / seller.optInt("ratings_count"))),
                "auth_dealer_info", "", "total_reviews_merchant", seller.optInt("reviews"),
                "state", o("city", seller.optString("city"), "state", seller.optString("state"),
                        "short_form", seller.optString("state_code"), "state_id", seller.optString("state_id"))))));
    }

    /** A seller's page (MerchantDetailsFragment). */
    private static Backend.Reply merchantDetails(Backend.Call call) throws Exception {
        JSONObject seller = CatalogData.seller(call.param("company_id", ""));
        if (seller == null) {
            return fail("seller not found");
        }
        int products = 0;
        for (JSONObject p : CatalogData.products()) {
            if (p.optString("company_id").equals(seller.optString("company_id"))) {
                products++;
            }
        }
        float rating = Float.parseFloat(seller.optString("rating", "0"));
        return Backend.Reply.json(o("status", "success", "response", o(
                "merchant_rating", new JSONArray().put(o("shipping_time", s(rating), "shipping_cost", s(rating),
                        "product_quality", s(rating), "value_for_money", s(rating))),
                "merchant_location", seller.optString("city") + ", " + seller.optString("state"),
                "merchant_since", "2019", "total_product_sold", s(seller.optInt("ratings_count") * 3),
                "total_product", s(products),
                "company_data", o("company", seller.optString("company"), "is_trm", seller.optString("is_trm"),
                        "company_description", seller.optString("company") + " ships from " + seller.optString("city") + ".",
                        "state", seller.optString("state"), "seo_name", seller.optString("seo_name"),
                        "request_account_name", seller.optString("company")),
                "merchant_warehouse_address", new JSONArray().put(o("warehouse_address1", "Warehouse 1",
                        "warehouse_address2", "", "warehouse_city", seller.optString("city"),
                        "warehouse_state", seller.optString("state"), "warehouse_pin", seller.optJSONArray("ships_to").optString(0) + "001")),
                "merchant_distribution_rating", o("total_ratings_count", s(seller.optInt("ratings_count")),
                        "total_reviews", s(seller.optInt("reviews"))))));
    }

    /** Every seller's offer of a product (those sharing its master id), cheapest first. */
    private static Backend.Reply moreSellers(Backend.Call call) throws Exception {
        JSONObject asked = CatalogData.product(call.param("product_id"));
        if (asked == null) {
            return Backend.Reply.json(o("products", new JSONArray(), "total_childs", 0));
        }
        String master = asked.optString("master_id");
        String pincode = call.param("pincode", "");
        List<JSONObject> offers = new ArrayList<>();
        for (JSONObject p : CatalogData.products()) {
            if (p.optString("master_id").equals(master) && p.optInt("amount") > 0
                    && (pincode.isEmpty() || CatalogData.pinResult(p, pincode) >= 3 || CatalogData.pinResult(p, pincode) == 2)) {
                offers.add(p);
            }
        }
        CatalogData.sort(offers, "sort_price", "asc");
        JSONArray list = new JSONArray();
        int maxRating = 0;
        int minPrice = Integer.MAX_VALUE;
        for (JSONObject p : offers) {
            JSONObject seller = CatalogData.sellerOf(p);
            int selling = p.optInt("price") + p.optInt("shipping_freight");
            minPrice = Math.min(minPrice, selling);
            maxRating = Math.max(maxRating, Math.round(Float.parseFloat(seller.optString("rating", "0"))));
            list.put(o("product", p.optString("product"), "product_id", p.optString("product_id"),
                    "shipping_freight", p.optInt("shipping_freight"), "free_shipping", p.optString("free_shipping"),
                    "is_cod", pincode.isEmpty() ? p.optString("is_cod") : CatalogData.pinResult(p, pincode) == 3 ? "Y" : "N", "is_trm", seller.optString("is_trm"),
                    "third_price", s(p.optInt("price")), "list_price", s(p.optInt("list_price")),
                    "price", s(p.optInt("price")), "selling_price", s(selling),
                    "merchant_zone", "", "company_id", seller.optString("company_id"), "company", seller.optString("company"),
                    "state", seller.optString("state"), "city", seller.optString("city"),
                    "average_rating_merchant", seller.optString("rating"),
                    "total_ratings_merchant", s(seller.optInt("ratings_count")),
                    "total_reviews_merchant", seller.optInt("reviews"), "merchant_seo", seller.optString("seo_name")));
        }
        JSONObject masterProduct = CatalogData.product(master);
        return Backend.Reply.json(o("status", "success", "products", list,
                "master_seo_name", masterProduct == null ? "" : masterProduct.optString("seo_name"),
                "max_rating", maxRating, "min_selling_price", list.length() == 0 ? 0 : minPrice,
                "total_childs", list.length()));
    }

    /** Whether the product's seller ships to the pincode, with cash on delivery, and the delivery dates. */
    private static Backend.Reply pincodeCheck(Backend.Call call) throws Exception {
        String pincode = call.param("pincode", "").trim();
        JSONObject p = CatalogData.product(call.param("product_ids", "").split(",")[0]);
        if (p == null) {
            return fail("product not found");
        }
        int result = CatalogData.pinResult(p, pincode);
        String text;
        String from = "";
        String to = "";
        switch (result) {
            case 2:
                text = "Invalid Pincode";
                break;
            case 0:
                text = "Product can not be shipped to this Pincode";
                break;
            default:
                int[] days = CatalogData.deliveryDays(p, pincode);
                SimpleDateFormat format = new SimpleDateFormat("d MMM", Locale.ENGLISH);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, days[0]);
                from = format.format(calendar.getTime());
                calendar.add(Calendar.DAY_OF_YEAR, days[1] - days[0]);
                to = format.format(calendar.getTime());
                text = result == 3 ? "Delivery available, Cash on Delivery available" : "Delivery available, Cash on Delivery not available";
                break;
        }
        return Backend.Reply.json(o("status", "success", "response", o("pin_result", result, "pin_result_text", text,
                "fdate", from, "sdate", to, "is_deal", false, "pincode", pincode, "product_id", p.optString("product_id"))));
    }

    /** Shipping of each product to the user's pincode. */
    private static Backend.Reply shippingInfo(Backend.Call call) throws Exception {
        JSONArray asked = body(call).optJSONArray("products");
        JSONArray answer = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject line = asked.getJSONObject(i);
            JSONObject p = CatalogData.product(line.optString("product_id"));
            if (p == null) {
                continue;
            }
            int qty = Math.max(1, Integer.parseInt(line.optString("qty", "1").replaceAll("[^0-9]", "").isEmpty() ? "1"
                    : line.optString("qty", "1").replaceAll("[^0-9]", "")));
            int each = "Y".equalsIgnoreCase(p.optString("free_shipping")) ? 0 : p.optInt("shipping_freight");
            answer.put(o("productId", p.optString("product_id"), "qty", s(qty), "per_product_shipping_amt", each,
                    "total_shipping_amt", each * qty, "shipping_delta_amount", 0, "shippingDeltaType", "",
                    "perProductPrevShippingAmount", each, "changeInShipping", "N",
                    "userPincode", line.optString("user_pincode"), "userZone", line.optString("user_zone")));
        }
        return Backend.Reply.json(o("status", "success", "response", o("products_shipping_info", answer)));
    }

    /** Cash on delivery of each product to its pincode. */
    private static Backend.Reply codProducts(Backend.Call call) throws Exception {
        JSONArray asked = body(call).optJSONArray("products");
        JSONArray answer = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject line = asked.getJSONObject(i);
            JSONObject p = CatalogData.product(line.optString("product_id"));
            boolean cod = p != null && CatalogData.pinResult(p, line.optString("user_pincode")) == 3;
            answer.put(o("product_id", line.optString("product_id"), "is_cod", cod ? "Y" : "N"));
        }
        return Backend.Reply.json(o("status", "200", "response", o("products_cod_info", answer)));
    }

    /** The picture of a product in one colour. */
    private static Backend.Reply colorVariant(Backend.Call call) throws Exception {
        JSONObject p = CatalogData.product(call.param("product_id"));
        String variantId = call.param("variant_id", "");
        if (p == null) {
            return Backend.Reply.json(o("status", 0, "message", "product not found"));
        }
        // the n-th variant of the option shows the n-th picture
        int index = 0;
        JSONArray options = p.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONArray variants = options.getJSONObject(i).getJSONArray("variants");
            for (int j = 0; j < variants.length(); j++) {
                if (variants.getJSONObject(j).optString("variant_id").equals(variantId)) {
                    index = j;
                }
            }
        }
        String image = CatalogData.image(p, index);
        return Backend.Reply.json(o("status", 1, "data", o("images", new JSONArray().put(
                o("main_image", image, "main_image_640", image)))));
    }

    /** The videos of a product: {status 0, message "sucess", data [{url [..], type G|R}]}. */
    private static Backend.Reply videos(Backend.Call call) throws Exception {
        JSONObject p = CatalogData.product(call.param("pid", call.param("product_id")));
        JSONArray videos = p == null ? null : p.optJSONArray("videos");
        if (videos == null || videos.length() == 0) {
            return Backend.Reply.json(o("status", 1, "message", "no videos", "data", new JSONArray()));
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            data.put(o("url", new JSONArray().put(video.optString("url")), "type", video.optString("type")));
        }
        return Backend.Reply.json(o("status", 0, "message", "sucess", "data", data));
    }

    /** Ready-made filters of the product's category (brand and price band of the product). */
    private static Backend.Reply featuredRecommendation(Backend.Call call) throws Exception {
        JSONObject p = CatalogData.product(call.param("product_id"));
        if (p == null) {
            return Backend.Reply.json(o("status", "fail", "msg", "product not found"));
        }
        JSONObject category = CatalogData.category(p.optString("category_id"));
        JSONObject brand = CatalogData.brand(p.optString("brand_id"));
        String band = null;
        for (String[] priceBand : CatalogData.PRICE_BANDS) {
            String[] range = priceBand[0].split("-");
            if (p.optInt("price") >= Integer.parseInt(range[0]) && p.optInt("price") <= Integer.parseInt(range[1])) {
                band = priceBand[0];
            }
        }
        JSONArray filters = new JSONArray();
        if (brand != null) {
            filters.put(o("title", "More from " + brand.optString("brand_name"), "filter_param", "br[]",
                    "filter_value", brand.optString("brand_id"), "sort_by", "popularity", "sort_order", "desc",
                    "fsrc", "brand", "filter_string", "br[]=" + brand.optString("brand_id") + "&fsrc=brand"));
        }
        if (band != null) {
            filters.put(o("title", "In the same price range", "filter_param", "fq[]", "filter_value", band,
                    "sort_by", "popularity", "sort_order", "desc", "fsrc", "price",
                    "filter_string", "fq[]=" + band + "&fsrc=price"));
        }
        return Backend.Reply.json(o("status", "success", "msg", "success", "main_category_id", category.optString("category_id"),
                "main_cateory_name", category.optString("category"),
                "main_category_seo_path", "https://m.store.example/" + category.optString("seo_name") + ".html", "filters", filters));
    }

    /** The resell widget of a product page: shown for products in stock. */
    private static Backend.Reply resaleStatus(Backend.Call call) throws Exception {
        JSONObject p = CatalogData.product(call.param("pid"));
        boolean show = p != null && p.optInt("amount") > 0;
        return Backend.Reply.json(o("msg", "success", "status", "1", "response", o("show_widget", show ? "Y" : "N")));
    }

    /**
     * Sellers' time-limited discounts (catalog "sales_booster"): the asked product's, or all of them
     * (return_all), under "visitor"; the cart and wishlist sections stay empty here.
     */
    private static Backend.Reply salesBooster(Backend.Call call) throws Exception {
        JSONObject request = body(call);
        String productId = request.optString("product_id", call.param("product_id", ""));
        boolean all = "1".equals(request.optString("return_all", call.param("return_all", "")));
        JSONArray visitor = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
        for (JSONObject p : CatalogData.listed()) {
            JSONObject booster = p.optJSONObject("sales_booster");
            if (booster == null || p.optInt("amount") <= 0 || !(all || p.optString("product_id").equals(productId))) {
                continue;
            }
            int percent = booster.optInt("percent");
            int off = p.optInt("price") * percent / 100;
            Calendar till = Calendar.getInstance();
            till.add(Calendar.DAY_OF_YEAR, booster.optInt("valid_days", 1));
            visitor.put(o("product_id", p.optString("product_id"), "name", p.optString("product"),
                    "valid_till", format.format(till.getTime()), "discount_value", s(off),
                    "percentage_discount_by_value", s(percent),
                    "image", o("icon_image_path", CatalogData.image(p, 0)),
                    "price_after_salesbooster_promotion", s(p.optInt("price") - off)));
        }
        return Backend.Reply.json(o("status", "success", "response", o("products", o("cart", new JSONArray(),
                "wishlist", new JSONArray(), "visitor", visitor))));
    }

    // ---------------------------------------------------------------------------------------------
    // SOA services
    // ---------------------------------------------------------------------------------------------

    /** OAuth client credentials: an access token for the app's client id. */
    private static Backend.Reply soaToken(Backend.Call call) throws Exception {
        JSONObject request = body(call);
        String clientId = request.optString("client_id", call.param("client_id", ""));
        String grant = request.optString("grant_type", call.param("grant_type", ""));
        String secret = request.optString("client_secret", call.param("client_secret", ""));
        if (!"veldania_android".equals(clientId) || !"client_credentials".equals(grant) || secret.isEmpty()) {
            return Backend.Reply.status(401, o("status", "403", "error", "invalid_client"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        SOA_TOKENS.put(token, System.currentTimeMillis() + SOA_TOKEN_SECONDS * 1000L);
        return Backend.Reply.json(o("access_token", token, "token_type", "bearer", "expires_in", SOA_TOKEN_SECONDS,
                "scope", "read"));
    }

    /** Whether the call carries a live SOA bearer token. */
    private static boolean soaAuthorized(Backend.Call call) {
        String authorization = call.headers.get("authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return false;
        }
        Long expiry = SOA_TOKENS.get(authorization.substring("Bearer ".length()).trim());
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /** The size chart of a product's category (a SOA call: needs the bearer token). */
    private static Backend.Reply sizeChart(Backend.Call call) throws Exception {
        if (!soaAuthorized(call)) {
            return Backend.Reply.json(o("status", "403", "message", "invalid token"));
        }
        JSONObject p = CatalogData.product(call.param("product_id"));
        JSONObject charts = CatalogData.root().optJSONObject("size_charts");
        JSONObject chart = p == null || charts == null ? null : charts.optJSONObject(p.optString("category_id"));
        if (chart == null) {
            return Backend.Reply.json(o("status", 0, "message", "no size chart"));
        }
        JSONArray rows = chart.getJSONArray("rows");
        JSONArray table = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = new JSONArray();
            for (int j = 0; j < rows.getJSONArray(i).length(); j++) {
                row.put(rows.getJSONArray(i).getString(j));
            }
            table.put(row);
        }
        return Backend.Reply.json(o("status", 1, "data", o("result", "success", "rows", s(rows.length()),
                "columns", s(rows.getJSONArray(0).length()), "image_path", "", "brand", chart.optString("brand"),
                "category_id", p.optString("category_id"), "table_data", table)));
    }

    /** The delivery zone of a pincode (a SOA call): {data: {zone, city}}. */
    private static Backend.Reply zoneOfPincode(Backend.Call call) throws Exception {
        if (!soaAuthorized(call)) {
            return Backend.Reply.json(o("status", "403", "message", "invalid token"));
        }
        String pincode = call.param("pincode", "").trim();
        JSONArray zones = CatalogData.root().getJSONArray("zones");
        for (int i = 0; pincode.matches("[1-9][0-9]{5}") && i < zones.length(); i++) {
            JSONObject zone = zones.getJSONObject(i);
            JSONArray prefixes = zone.getJSONArray("pincodes");
            for (int j = 0; j < prefixes.length(); j++) {
                if (pincode.startsWith(prefixes.getString(j))) {
                    return Backend.Reply.json(o("status", "success", "data", o("zone", zone.getString("zone"),
                            "city", zone.getString("city"), "pincode", pincode)));
                }
            }
        }
        return Backend.Reply.json(o("status", "fail", "message", "pincode not served"));
    }

    /** The delivery zone nearest to a point pt=lat,lon (a SOA call). */
    private static Backend.Reply zoneOfPoint(Backend.Call call) throws Exception {
        if (!soaAuthorized(call)) {
            return Backend.Reply.json(o("status", "403", "message", "invalid token"));
        }
        String[] point = call.param("pt", "").split(",");
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(point[0].trim());
            lon = Double.parseDouble(point[1].trim());
        } catch (Exception e) {
            return Backend.Reply.json(o("status", "fail", "message", "pt must be lat,lon"));
        }
        JSONArray zones = CatalogData.root().getJSONArray("zones");
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < zones.length(); i++) {
            JSONObject zone = zones.getJSONObject(i);
            double d = Math.pow(zone.getDouble("lat") - lat, 2) + Math.pow(zone.getDouble("lon") - lon, 2);
            if (d < best) {
                best = d;
                nearest = zone;
            }
        }
        // farther than about 100 km from every zone: not served
        if (nearest == null || best > 1.0) {
            return Backend.Reply.json(o("status", "fail", "message", "location not served"));
        }
        return Backend.Reply.json(o("status", "success", "data", o("zone", nearest.getString("zone"),
                "city", nearest.getString("city"))));
    }

    /** Events the app logs (SOAUrlBuilder.loggerApiURL): taken from an authorized caller. */
    private static Backend.Reply logger(Backend.Call call) throws Exception {
        if (!soaAuthorized(call)) {
            return Backend.Reply.json(o("status", "403", "message", "invalid token"));
        }
        return Backend.Reply.json(o("status", "success"));
    }

    /**
     * Personalised widgets by boxType (a parameter, or the last path segment): BEST_SELLER and ALSO_BOUGHT
     * answer {status 1, message success, data [..]}; ALSO_VIEWED answers {status success, code 200, data
     * [{id, alsoviewedarr}]} per product id in pid.
     */
    private static Backend.Reply personalization(Backend.Call call) throws Exception {
        String boxType = call.param("boxType");
        if (boxType == null || boxType.isEmpty()) {
            String path = call.path;
            boxType = path.substring(path.lastIndexOf('/') + 1);
        }
        String pid = call.param("pid", "");
        if ("ALSO_VIEWED".equalsIgnoreCase(boxType)) {
            JSONArray data = new JSONArray();
            for (String id : pid.split(",")) {
                JSONObject p = CatalogData.product(id);
                if (p != null) {
                    data.put(o("id", id, "alsoviewedarr", widgetList(related(p, true), intParam(call, "expNum", 10))));
                }
            }
            return Backend.Reply.json(o("status", "success", "code", 200, "abFlag", 0, "data", data));
        }
        List<JSONObject> products;
        String title;
        JSONObject p = CatalogData.product(pid);
        if ("ALSO_BOUGHT".equalsIgnoreCase(boxType) && p != null) {
            products = related(p, false);
            title = "Customers also bought";
        } else {
            // best sellers: of a category (pid is a category id with cat_type=1, or a product's category), or of all
            String categoryId = p != null ? p.optString("category_id") : CatalogData.category(pid) != null ? pid : null;
            products = new ArrayList<>();
            for (JSONObject candidate : CatalogData.listed()) {
                boolean inCategory = categoryId == null
                        || CatalogData.subtree(path(categoryId)).contains(candidate.optString("category_id"));
                int price = candidate.optInt("price");
                if (inCategory && candidate.optInt("amount") > 0 && price >= intParam(call, "lp", 0)
                        && price <= intParam(call, "up", Integer.MAX_VALUE)) {
                    products.add(candidate);
                }
            }
            CatalogData.sort(products, "popularity", "desc");
            title = "Best sellers";
        }
        return Backend.Reply.json(o("status", 1, "message", "success", "title", title, "abFlag", 0,
                "data", widgetList(products, intParam(call, "expNum", 10))));
    }

    /** The top category of a category, for best sellers of a branch. */
    private static String path(String categoryId) {
        List<JSONObject> path = CatalogData.path(categoryId);
        return path.isEmpty() ? categoryId : path.get(0).optString("category_id");
    }

    /** Products related to one: the same category first (also viewed) or other categories of its branch (also bought). */
    private static List<JSONObject> related(JSONObject product, boolean sameCategory) {
        List<JSONObject> list = new ArrayList<>();
        List<String> branch = CatalogData.subtree(path(product.optString("category_id")));
        for (JSONObject p : CatalogData.listed()) {
            if (p.optString("master_id").equals(product.optString("master_id")) || p.optInt("amount") <= 0) {
                continue;
            }
            boolean same = p.optString("category_id").equals(product.optString("category_id"));
            if (sameCategory ? same || branch.contains(p.optString("category_id")) : !same) {
                list.add(p);
            }
        }
        CatalogData.sort(list, "popularity", "desc");
        if (!sameCategory) {
            // the same branch first
            List<JSONObject> near = new ArrayList<>();
            for (JSONObject p : list) {
                if (branch.contains(p.optString("category_id"))) {
                    near.add(p);
                }
            }
            list.removeAll(near);
            list.addAll(0, near);
        }
        return list;
    }

    private static JSONArray widgetList(List<JSONObject> products, int limit) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < products.size() && i < Math.max(4, limit); i++) {
            list.put(widgetItem(products.get(i), i + 1));
        }
        return list;
    }

    /** Colours of the placeholder images, one per picture name. */
    private static final int[] IMAGE_COLOURS = {0x26a69a, 0x5c6bc0, 0xef6c00, 0x8d6e63, 0xab47bc, 0x42a5f5};

    /**
     * The catalog's pictures (products, banners, icons) on cdn.store.example: the stand-in holds no
     * photographs, so each is a plain solid image, wide for a banner, in a colour its name picks. A page
     * there (.html) is a page, never an image (PagesApi).
     */
    private static Backend.Reply image(Backend.Call call) throws Exception {
        if (call.path.endsWith(".html")) {
            return PagesApi.file(call);
        }
        boolean banner = call.path.contains("/banners/");
        BufferedImage picture = new BufferedImage(banner ? 720 : 300, 300, BufferedImage.TYPE_INT_RGB);
        int colour = IMAGE_COLOURS[Math.abs(call.path.hashCode() % IMAGE_COLOURS.length)];
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                picture.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return Backend.Reply.file(png.toByteArray(), "image/png");
    }
}
