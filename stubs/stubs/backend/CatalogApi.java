package stubs.backend;

/**
 * Backend stand-in: the APIs of home, categories, search, product lists and product pages.
 */
final class CatalogApi {

    private CatalogApi() {
    }

    static void register() {
    }
}
