package stubs.backend;

import org.json.JSONObject;

/**
 * Backend stand-in: the APIs of home, categories, search, product lists and product pages.
 */
final class CatalogApi {

    private CatalogApi() {
    }

    static void register() {
    }

    /** The catalog record of a product, or null. */
    static JSONObject product(String productId) {
        return null;
    }
}
