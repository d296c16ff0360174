/*
 * Backend stand-in: the catalog that CatalogApi answers from, read once from catalog.json beside this file
 * (categories, brands, sellers with the pincodes they ship to, products with variants, stock, reviews and
 * features), and the queries on it: category subtrees, filters, sorting and the pincode check.
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CatalogData {

    static final String CDN = "https://cdn.store.example/images/";
    static final String SITE = "https://www.store.example/";

    private static JSONObject root;
    private static final Map<String, JSONObject> PRODUCTS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> CATEGORIES = new LinkedHashMap<>();
    private static final Map<String, String> PARENTS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> BRANDS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> SELLERS = new LinkedHashMap<>();

    private CatalogData() {
    }

    /** The seed file: the system property stubs.catalog, the source tree, or the class path. */
    static synchronized JSONObject root() {
        if (root != null) {
            return root;
        }
        try {
            String text = null;
            File file = new File(System.getProperty("stubs.catalog", "stubs/stubs/backend/catalog.json"));
            if (file.isFile()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } else {
                try (InputStream in = CatalogData.class.getResourceAsStream("catalog.json")) {
                    if (in != null) {
                        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                        text = bytes.toString("UTF-8");
                    }
                }
            }
            if (text == null) {
                throw new IllegalStateException("catalog.json not found (run from the project directory or set stubs.catalog)");
            }
            JSONObject json = new JSONObject(text);
            JSONArray categories = json.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                addCategory(categories.getJSONObject(i), "0");
            }
            JSONArray brands = json.getJSONArray("brands");
            for (int i = 0; i < brands.length(); i++) {
                BRANDS.put(brands.getJSONObject(i).getString("brand_id"), brands.getJSONObject(i));
            }
            JSONArray sellers = json.getJSONArray("sellers");
            for (int i = 0; i < sellers.length(); i++) {
                SELLERS.put(sellers.getJSONObject(i).getString("company_id"), sellers.getJSONObject(i));
            }
            JSONArray products = json.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                PRODUCTS.put(products.getJSONObject(i).getString("product_id"), products.getJSONObject(i));
            }
            root = json;
            return root;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addCategory(JSONObject category, String parentId) throws Exception {
        String id = category.getString("category_id");
        CATEGORIES.put(id, category);
        PARENTS.put(id, parentId);
        JSONArray children = category.optJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                addCategory(children.getJSONObject(i), id);
            }
        }
    }

    static List<JSONObject> products() {
        root();
        return new ArrayList<>(PRODUCTS.values());
    }

    /** The products that lists show: one per item, the master listing (other sellers' offers of it are left out). */
    static List<JSONObject> listed() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject product : products()) {
            String master = product.optString("master_id");
            if (master.isEmpty() || master.equals(product.optString("product_id")) || product(master) == null) {
                list.add(product);
            }
        }
        return list;
    }

    static JSONObject product(String id) {
        root();
        return id == null ? null : PRODUCTS.get(id.trim());
    }

    static JSONObject category(String id) {
        root();
        return id == null ? null : CATEGORIES.get(id.trim());
    }

    static JSONObject categoryBySeo(String seoName) {
        root();
        for (JSONObject category : CATEGORIES.values()) {
            if (category.optString("seo_name").equalsIgnoreCase(seoName)) {
                return category;
            }
        }
        return null;
    }

    static List<JSONObject> topCategories() throws Exception {
        JSONArray categories = root().getJSONArray("categories");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < categories.length(); i++) {
            list.add(categories.getJSONObject(i));
        }
        return list;
    }

    static String parentId(String categoryId) {
        root();
        String parent = PARENTS.get(categoryId);
        return parent == null ? "0" : parent;
    }

    /** The category and all below it. */
    static List<String> subtree(String categoryId) {
        List<String> ids = new ArrayList<>();
        JSONObject category = category(categoryId);
        if (category == null) {
            return ids;
        }
        ids.add(categoryId);
        JSONArray children = category.optJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                ids.addAll(subtree(children.optJSONObject(i).optString("category_id")));
            }
        }
        return ids;
    }

    /** The path from the top category down to this one. */
    static List<JSONObject> path(String categoryId) {
        List<JSONObject> path = new ArrayList<>();
        for (String id = categoryId; id != null && !"0".equals(id) && category(id) != null; id = parentId(id)) {
            path.add(0, category(id));
        }
        return path;
    }

    static String breadcrumb(String categoryId) {
        StringBuilder crumb = new StringBuilder("Home");
        for (JSONObject category : path(categoryId)) {
            crumb.append("///").append(category.optString("category"));
        }
        return crumb.toString();
    }

    static JSONObject brand(String id) {
        root();
        return id == null ? null : BRANDS.get(id);
    }

    static List<JSONObject> brands() {
        root();
        return new ArrayList<>(BRANDS.values());
    }

    static JSONObject seller(String id) {
        root();
        return id == null ? null : SELLERS.get(id);
    }

    static JSONObject sellerOf(JSONObject product) {
        return seller(product.optString("company_id"));
    }

    static int discount(JSONObject product) {
        int list = product.optInt("list_price");
        int price = product.optInt("price");
        return list <= 0 || price >= list ? 0 : (list - price) * 100 / list;
    }

    static float averageRating(JSONObject product) {
        JSONArray reviews = product.optJSONArray("reviews");
        if (reviews == null || reviews.length() == 0) {
            return 0f;
        }
        float sum = 0;
        for (int i = 0; i < reviews.length(); i++) {
            sum += reviews.optJSONObject(i).optInt("rating");
        }
        return Math.round(sum * 10 / reviews.length()) / 10f;
    }

    static String image(JSONObject product, int index) {
        JSONArray images = product.optJSONArray("images");
        if (images == null || images.length() == 0) {
            return CDN + "products/default.jpg";
        }
        return images.optString(Math.min(index, images.length() - 1));
    }

    static String productUrl(JSONObject product) {
        return SITE + product.optString("seo_name") + ".html";
    }

    // ---------------------------------------------------------------------------------------------
    // Search, filters and sorting
    // ---------------------------------------------------------------------------------------------

    /** Whether every word of the query is found in the product's name, brand or category names. */
    static boolean matches(JSONObject product, String query) {
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        String text = searchText(product);
        for (String word : query.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
            if (word.isEmpty()) {
                continue;
            }
            String stem = word.length() > 3 && word.endsWith("s") ? word.substring(0, word.length() - 1) : word;
            if (!text.contains(stem)) {
                return false;
            }
        }
        return true;
    }

    static String searchText(JSONObject product) {
        StringBuilder text = new StringBuilder(product.optString("product"));
        JSONObject brand = brand(product.optString("brand_id"));
        if (brand != null) {
            text.append(' ').append(brand.optString("brand_name"));
        }
        for (JSONObject category : path(product.optString("category_id"))) {
            text.append(' ').append(category.optString("category"));
        }
        text.append(' ').append(product.optString("color"));
        return text.toString().toLowerCase(Locale.ROOT).replace("-", "");
    }

    /** Price bands of the price filter (fq[]), as "low-high" ids. */
    static final String[][] PRICE_BANDS = {
            {"0-999", "Below Rs. 1000"}, {"1000-2999", "Rs. 1000 - Rs. 2999"},
            {"3000-9999", "Rs. 3000 - Rs. 9999"}, {"10000-99999", "Rs. 10000 and above"}};
    /** Discount bands of the discount filter (df[]): at least this percentage. */
    static final int[] DISCOUNT_BANDS = {10, 25, 40, 50};

    /** One filter facet: the request parameter, the label and how a product's value is read. */
    static final String[][] FACETS = {
            {"brand", "br[]", "Brand"},
            {"price", "fq[]", "Price"},
            {"discount_percentage", "df[]", "Discount"},
            {"color", "color[]", "Color"},
            {"product_amount_available", "product_amount_available[]", "Availability"}};

    /** Values of a filter parameter: a[]=1, a[]=1,2 or a=1 all read. */
    static List<String> values(Backend.Call call, String parameter) {
        List<String> list = new ArrayList<>();
        String bare = parameter.endsWith("[]") ? parameter.substring(0, parameter.length() - 2) : parameter;
        for (String name : new String[]{parameter, bare}) {
            for (String value : call.params(name)) {
                for (String part : value.split(",")) {
                    if (!part.trim().isEmpty() && !list.contains(part.trim())) {
                        list.add(part.trim());
                    }
                }
            }
        }
        return list;
    }

    /** Whether the product passes one facet's selected values (none selected passes). */
    static boolean passes(JSONObject product, String facet, List<String> selected) {
        if (selected.isEmpty()) {
            return true;
        }
        for (String value : selected) {
            switch (facet) {
                case "brand":
                    if (value.equals(product.optString("brand_id"))) {
                        return true;
                    }
                    break;
                case "price":
                    String[] range = value.replace("price:", "").split("-");
                    try {
                        int price = product.optInt("price");
                        if (price >= Integer.parseInt(range[0].trim()) && price <= Integer.parseInt(range[1].trim())) {
                            return true;
                        }
                    } catch (Exception ignored) {
                        // a band that isn't "low-high" selects nothing
                    }
                    break;
                case "discount_percentage":
                    try {
                        if (discount(product) >= Integer.parseInt(value.replaceAll("[^0-9]", ""))) {
                            return true;
                        }
                    } catch (Exception ignored) {
                        // not a number: selects nothing
                    }
                    break;
                case "color":
                    if (value.equalsIgnoreCase(product.optString("color"))) {
                        return true;
                    }
                    break;
                case "product_amount_available":
                    if ("1".equals(value) == product.optInt("amount") > 0) {
                        return true;
                    }
                    break;
                default:
                    return true;
            }
        }
        return false;
    }

    /** Each facet's selected values, read from the request. */
    static Map<String, List<String>> selected(Backend.Call call) {
        Map<String, List<String>> selected = new LinkedHashMap<>();
        for (String[] facet : FACETS) {
            selected.put(facet[0], values(call, facet[1]));
        }
        return selected;
    }

    /** The products passing every facet except the one named (null: every facet). */
    static List<JSONObject> filter(List<JSONObject> products, Map<String, List<String>> selected, String except) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject product : products) {
            boolean ok = true;
            for (Map.Entry<String, List<String>> facet : selected.entrySet()) {
                if (!facet.getKey().equals(except) && !passes(product, facet.getKey(), facet.getValue())) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                list.add(product);
            }
        }
        return list;
    }

    /** Sorts by sort_by (sort_price, popularity, discount_percentage, newarrivals) and sort_order. */
    static void sort(List<JSONObject> products, String sortBy, String sortOrder) {
        final boolean ascending = "asc".equalsIgnoreCase(sortOrder);
        final String by = sortBy == null ? "popularity" : sortBy;
        Collections.sort(products, (a, b) -> {
            int order;
            switch (by) {
                case "sort_price":
                case "price":
                    order = Integer.compare(a.optInt("price"), b.optInt("price"));
                    break;
                case "discount_percentage":
                    order = Integer.compare(discount(a), discount(b));
                    break;
                case "newarrivals":
                    order = a.optString("created").compareTo(b.optString("created"));
                    break;
                default:
                    order = Double.compare(a.optDouble("popularity", 0), b.optDouble("popularity", 0));
                    break;
            }
            if (!ascending) {
                order = -order;
            }
            return order != 0 ? order : a.optString("product_id").compareTo(b.optString("product_id"));
        });
        if (!"sort_price".equals(by) && !"price".equals(by)) {
            // sold-out products go last, as on the site
            List<JSONObject> soldOut = new ArrayList<>();
            for (JSONObject product : products) {
                if (product.optInt("amount") <= 0) {
                    soldOut.add(product);
                }
            }
            products.removeAll(soldOut);
            products.addAll(soldOut);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Delivery
    // ---------------------------------------------------------------------------------------------

    /** Delivery to a pincode: 2 invalid, 0 not shipped there, 3 delivered with cash on delivery, 4 without. */
    static int pinResult(JSONObject product, String pincode) {
        if (pincode == null || !pincode.trim().matches("[1-9][0-9]{5}")) {
            return 2;
        }
        JSONObject seller = sellerOf(product);
        if (seller == null || !listed(seller.optJSONArray("ships_to"), pincode.trim())) {
            return 0;
        }
        boolean cod = "Y".equalsIgnoreCase(product.optString("is_cod"))
                && listed(seller.optJSONArray("cod_to"), pincode.trim());
        return cod ? 3 : 4;
    }

    private static boolean listed(JSONArray prefixes, String pincode) {
        if (prefixes == null) {
            return false;
        }
        for (int i = 0; i < prefixes.length(); i++) {
            if (pincode.startsWith(prefixes.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** Days to deliver: the same state's first digits ship faster. */
    static int[] deliveryDays(JSONObject product, String pincode) {
        JSONObject seller = sellerOf(product);
        JSONArray near = seller == null ? null : seller.optJSONArray("cod_to");
        boolean local = near != null && near.length() > 0 && pincode.startsWith(near.optString(0).substring(0, 2));
        return local ? new int[]{2, 4} : new int[]{4, 7};
    }
}
