package stubs.backend;

/**
 * Backend stand-in: the APIs of users, login, OTP and my account.
 */
final class UserApi {

    private UserApi() {
    }

    static void register() {
    }
}
