package stubs.backend;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend stand-in: the APIs of users, login, OTP and my account.
 */
final class UserApi {

    /** The registered users by user id. */
    static final Map<String, JSONObject> USERS = new LinkedHashMap<>();

    private UserApi() {
    }

    static void register() {
    }

    /**
     * The signed-in user a request comes from: the user_id (or customer_id) the app sends as a
     * parameter, in a JSON body or in its header; null if none, or if no such user.
     */
    static String userId(Backend.Call call) {
        String id = call.param("user_id");
        if (id == null || id.isEmpty()) {
            id = call.param("customer_id");
        }
        if ((id == null || id.isEmpty()) && call.body.trim().startsWith("{")) {
            try {
                JSONObject body = new JSONObject(call.body);
                id = body.optString("user_id", body.optString("customer_id", null));
            } catch (Exception ignored) {
                id = null;
            }
        }
        if (id == null || id.isEmpty()) {
            id = call.headers.get("user_id");
        }
        synchronized (USERS) {
            return id != null && USERS.containsKey(id) ? id : null;
        }
    }

    /** The record of a user, or null. */
    static JSONObject user(String userId) {
        synchronized (USERS) {
            return userId == null ? null : USERS.get(userId);
        }
    }
}
