package stubs.backend;

/**
 * Backend stand-in: the APIs of wishlist, cart, checkout, orders, returns and sharing.
 */
final class OrderApi {

    private OrderApi() {
    }

    static void register() {
    }
}
