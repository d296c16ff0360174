/*
 * Backend stand-in: the APIs of users, login, OTP and my account.
 *
 * The SOA user service (www.store.example/soa/v1/user/...): sign-up, login with password or OTP, forgot
 * and change password, phone update, user check, social logins; and the account APIs under /api/:
 * token refresh, profile, gender, addresses, pincode lookup and the referrers' leaderboard (from the
 * users' referrals). The rest of my account (banks, rewards, notifications, surveys, feedback, support
 * tickets) is in UserAccount, the maps place search in UserPlaces. Users, tokens and one-time passwords
 * live in memory; a one-time password is made at random and sent by UserSms, which prints it in the
 * server's log.
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class UserApi {

    private static final String API = "/api/";
    private static final String USER = "/soa/v1/user/";

    /** How long a login token lasts, in seconds (the "ttl" the app sends back with it). */
    static final long TOKEN_SECONDS = 24 * 3600;
    private static final long OTP_MILLIS = 15 * 60 * 1000L;

    /**
     * The product that carries a reseller's margin in the cart. Login answers give it to accounts with a
     * verified phone number, and "N/A" to the others, which the app then asks for a phone number.
     */
    static final String MARGIN_PRODUCT_ID = "9000";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong NEXT_USER = new AtomicLong(5001);
    private static final AtomicLong NEXT_PROFILE = new AtomicLong(70001);

    /** The users by user id. */
    private static final Map<String, JSONObject> USERS = new LinkedHashMap<>();
    /** Held while a user's record is read or changed (here and in UserAccount). */
    static final Object LOCK = USERS;
    /** The login tokens: token to {user_id, ttl, expiry (seconds)}. */
    private static final Map<String, JSONObject> TOKENS = new LinkedHashMap<>();
    /** The one-time passwords waiting for their check, by purpose and subject ("signup|98...."). */
    private static final Map<String, Otp> OTPS = new LinkedHashMap<>();

    /** A one-time password the server sent. */
    static final class Otp {
        String purpose;
        String subject;
        String userId;
        String code;
        /** Whatever the check completes: the new phone of a phone update. */
        String extra;
        String phone;
        String email;
        long expires;
    }

    private UserApi() {
    }

    static void register() {
        Backend.route(USER + "signup", UserApi::signUp);
        Backend.route(USER + "signup/verifyotp", UserApi::signUpVerify);
        Backend.route(USER + "signup/resendotp", UserApi::resendOtp);
        Backend.route(USER + "login", UserApi::login);
        Backend.route(USER + "loginviaotp", UserApi::loginViaOtp);
        Backend.route(USER + "loginviaotp/verifyotp", UserApi::loginViaOtpVerify);
        Backend.route(USER + "forgotpassword", UserApi::forgotPassword);
        Backend.route(USER + "forgotpassword/verifyotp", UserApi::forgotPasswordVerify);
        Backend.route(USER + "resetpassword", UserApi::resetPassword);
        Backend.route(USER + "checkuserexists", UserApi::checkUserExists);
        Backend.route(USER + "updatephone/sendotp", UserApi::updatePhoneSendOtp);
        Backend.route(USER + "updatephone/verifyotp", UserApi::updatePhoneVerify);
        Backend.route(USER + "fblogin", call -> socialRefused("access_token", "Facebook"));
        Backend.route(USER + "glogin", call -> socialRefused("id_token", "Google"));
        Backend.route(USER + "fblinkemail", call -> socialRefused("fb_id", "Facebook"));
        Backend.route(USER + "referral/code", UserApi::referralCode);
        Backend.route(USER + "referral/friends", UserApi::referredFriends);
        Backend.route(USER + "referral/smsinvite", UserApi::smsInvite);

        Backend.route(API + "leader_board", UserApi::leaderBoard);
        Backend.route(API + "refresh_token", UserApi::refreshToken);
        Backend.route(API + "my_account", UserApi::myAccount);
        Backend.route(API + "user_profile", UserApi::userProfile);
        Backend.route(API + "profile_details", UserApi::profileDetails);
        Backend.route(API + "update_gender", UserApi::updateGender);
        Backend.route(API + "address_list", UserApi::addressList);
        Backend.route(API + "edit_address", call -> saveAddress(call, false));
        Backend.route(API + "add_address", call -> saveAddress(call, true));
        Backend.route(API + "address_book", UserApi::deleteAddress);

        UserAccount.register();
        UserPlaces.register();
    }

    // ---------------------------------------------------------------------------------------------
    // For the other parts
    // ---------------------------------------------------------------------------------------------

    /**
     * The signed-in user a request comes from: the user_id (or customer_id) the app sends in the query,
     * the form, a JSON body or its user_id header. Where the request carries a login token (token and
     * ttl), the token must be that user's and still valid. Null if none.
     */
    static String userId(Backend.Call call) {
        JSONObject fields = fields(call);
        String id = fields.optString("user_id", "");
        if (id.isEmpty()) {
            id = fields.optString("customer_id", "");
        }
        if (id.isEmpty() && call.headers.get("user_id") != null) {
            id = call.headers.get("user_id");
        }
        synchronized (USERS) {
            if (id.isEmpty() || !USERS.containsKey(id)) {
                return null;
            }
            if (fields.has("ttl") && fields.has("token") && !tokenValid(id, fields.optString("token"))) {
                return null;
            }
            return id;
        }
    }

    /** The record of a user (user_id, email, phone, firstname, lastname, addresses...), or null. */
    static JSONObject user(String userId) {
        synchronized (USERS) {
            return userId == null ? null : USERS.get(userId);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Requests and replies
    // ---------------------------------------------------------------------------------------------

    /**
     * All the fields of a request in one object: the query, the form, and the body, which the app sends
     * as JSON, or urlencoded under a JSON content type (NetworkRequest labels every body JSON).
     */
    static JSONObject fields(Backend.Call call) {
        JSONObject fields = new JSONObject();
        try {
            for (Map.Entry<String, String> e : call.query.entrySet()) {
                fields.put(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : call.form.entrySet()) {
                fields.put(e.getKey(), e.getValue());
            }
            String body = call.body == null ? "" : call.body.trim();
            if (body.startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    fields.put(key, json.get(key));
                }
            } else if (body.contains("=") && call.form.isEmpty()) {
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
        } catch (Exception e) {
            // a body that parses as neither adds no fields
        }
        return fields;
    }

    /** An object of name/value pairs, in order. */
    static JSONObject o(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /** A SOA success: status, message and data. */
    static Backend.Reply soaSuccess(String message, JSONObject data) {
        return Backend.Reply.json(o("status", "success", "message", message, "data", data));
    }

    /** A SOA failure: the message again as the one entry of extra.errors, as the app's parsers read it. */
    static Backend.Reply soaFail(String key, String message) {
        return soaFail(key, message, "");
    }

    static Backend.Reply soaFail(String key, String message, String value) {
        JSONArray errors = new JSONArray().put(o("key", key, "message", message, "value", value));
        return Backend.Reply.json(o("status", "fail", "message", message, "extra", o("errors", errors)));
    }

    /** The answer of an /api/ request whose login token is missing, wrong or expired. */
    static Backend.Reply invalidToken() {
        return Backend.Reply.json(o("status", "9006", "message", "_api_param_invalid_token"));
    }

    /** A JSON data file of the stand-in beside this class (stubs/stubs/backend/NAME). */
    static JSONObject data(String name) {
        try {
            File file = new File("stubs/stubs/backend/" + name);
            String text;
            if (file.isFile()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } else {
                try (InputStream in = UserApi.class.getResourceAsStream(name)) {
                    if (in == null) {
                        throw new IllegalStateException(name + " not found (run from the project directory)");
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    text = bytes.toString("UTF-8");
                }
            }
            return new JSONObject(text);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static boolean isPhone(String value) {
        return value != null && value.matches("[1-9][0-9]{9}");
    }

    static boolean isEmail(String value) {
        return value != null && value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** The last ten digits of a phone number given with a country code or spaces, e.g. "+91 98..." */
    private static String tenDigits(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private static String masked(String phone) {
        return phone == null || phone.length() < 4 ? "" : "******" + phone.substring(phone.length() - 4);
    }

    // ---------------------------------------------------------------------------------------------
    // Users, tokens and one-time passwords
    // ---------------------------------------------------------------------------------------------

    /** The user with this phone (all digits) or e-mail, or null. */
    static JSONObject findByLogin(String login) {
        if (login == null || login.trim().isEmpty()) {
            return null;
        }
        String value = login.trim();
        synchronized (USERS) {
            for (JSONObject user : USERS.values()) {
                if (value.matches("[0-9]+") ? value.equals(user.optString("phone"))
                        : value.equalsIgnoreCase(user.optString("email"))) {
                    return user;
                }
            }
        }
        return null;
    }

    /** A new user with a primary profile (the address the account is made with, empty at first). */
    private static JSONObject newUser(String email, String phone, String firstName, String lastName,
                                      String password, boolean guest) throws Exception {
        String userId = String.valueOf(NEXT_USER.getAndIncrement());
        JSONObject user = o("user_id", userId, "email", email, "phone", phone, "firstname", firstName,
                "lastname", lastName, "gender", "", "password", password, "user_verified", 0, "guest", guest,
                "user_segment", "regular", "user_referral_code", "VEL" + userId, "created", now());
        JSONObject primary = profile(String.valueOf(NEXT_PROFILE.getAndIncrement()), "p");
        primary.put("s_firstname", firstName).put("s_lastname", lastName).put("s_phone", phone);
        primary.put("b_firstname", firstName).put("b_lastname", lastName).put("b_phone", phone);
        user.put("addresses", new JSONArray().put(primary));
        user.put("banks", new JSONArray());
        user.put("rewards", new JSONArray());
        synchronized (USERS) {
            USERS.put(userId, user);
        }
        return user;
    }

    /** An address profile with all its fields empty. */
    private static JSONObject profile(String profileId, String type) throws Exception {
        JSONObject profile = o("profile_id", profileId, "profile_type", type, "profile_name", "", "verified", "1",
                "s_title", "", "address_type", "Home", "address_other_type", "", "latitude", "", "longitude", "",
                "clues_bucks", "0");
        for (String part : new String[]{"firstname", "lastname", "address", "address_2", "city", "state",
                "zipcode", "phone"}) {
            profile.put("s_" + part, "");
            profile.put("b_" + part, "");
        }
        profile.put("s_country", "IN").put("b_country", "IN");
        return profile;
    }

    static JSONObject primaryProfile(JSONObject user) {
        JSONArray addresses = user.optJSONArray("addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            if ("p".equals(addresses.optJSONObject(i).optString("profile_type"))) {
                return addresses.optJSONObject(i);
            }
        }
        return addresses == null || addresses.length() == 0 ? null : addresses.optJSONObject(0);
    }

    private static boolean tokenValid(String userId, String token) {
        synchronized (USERS) {
            JSONObject record = TOKENS.get(token);
            return record != null && userId.equals(record.optString("user_id"))
                    && record.optLong("expiry") > now();
        }
    }

    /**
     * The user of a secure request (user_id with its token and ttl in the query, the form or the body),
     * or null when the token is missing, someone else's or expired.
     */
    static JSONObject secureUser(Backend.Call call) {
        JSONObject fields = fields(call);
        String userId = fields.optString("user_id", "");
        if (userId.isEmpty() && call.headers.get("user_id") != null) {
            userId = call.headers.get("user_id");
        }
        JSONObject user = user(userId);
        if (user == null || !tokenValid(userId, fields.optString("token", ""))) {
            return null;
        }
        return user;
    }

    /** A new login token for the user: token, ttl and token_expiry_time (seconds). */
    private static JSONObject issueToken(JSONObject user) throws Exception {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        long expiry = now() + TOKEN_SECONDS;
        JSONObject record = o("user_id", user.optString("user_id"), "ttl", String.valueOf(TOKEN_SECONDS),
                "expiry", expiry);
        synchronized (USERS) {
            TOKENS.put(token.toString(), record);
        }
        return o("token", token.toString(), "ttl", String.valueOf(TOKEN_SECONDS),
                "token_expiry_time", String.valueOf(expiry));
    }

    /**
     * The user as login and registration answers carry it (what Utils.saveLoginRegisterationDetails
     * stores), with a new login token when the user has proved who they are.
     */
    static JSONObject loginData(JSONObject user, boolean withToken) throws Exception {
        String gender = user.optString("gender");
        JSONObject primary = primaryProfile(user);
        JSONObject data = o("user_id", user.optString("user_id"),
                "profile_id", primary == null ? "" : primary.optString("profile_id"),
                "firstname", user.optString("firstname"), "lastname", user.optString("lastname"),
                "user_name", (user.optString("firstname") + " " + user.optString("lastname")).trim(),
                "email", user.optString("email"), "phone", user.optString("phone"),
                "gender", "M".equals(gender) ? 1 : "F".equals(gender) ? 2 : 0,
                "user_verified", user.optInt("user_verified"), "user_exists", 1,
                "user_segment", user.optString("user_segment"),
                "user_referral_code", user.optString("user_referral_code"),
                "margin_product_id", user.optInt("user_verified") == 1 && !user.optString("phone").isEmpty()
                        ? MARGIN_PRODUCT_ID : "N/A",
                "total_cluesbucks", UserAccount.rewardBalance(user));
        if (withToken) {
            JSONObject token = issueToken(user);
            for (Iterator<String> it = token.keys(); it.hasNext(); ) {
                String key = it.next();
                data.put(key, token.get(key));
            }
        }
        return data;
    }

    /**
     * Makes a one-time password at random and sends it by SMS to the phone (and by mail, if given),
     * replacing any earlier one of the same purpose and subject.
     */
    static Otp sendOtp(String purpose, String subject, String userId, String phone, String email, String extra) {
        return sendOtp(purpose, subject, userId, phone, email, extra, 6, OTP_MILLIS / 1000);
    }

    /** The same, with the length of the code in digits (4 to 8) and how long it holds in seconds. */
    static Otp sendOtp(String purpose, String subject, String userId, String phone, String email, String extra,
            int length, long expirySeconds) {
        length = Math.max(4, Math.min(8, length));
        int low = (int) Math.pow(10, length - 1);
        Otp otp = new Otp();
        otp.purpose = purpose;
        otp.subject = subject;
        otp.userId = userId;
        otp.code = String.valueOf(low + RANDOM.nextInt(9 * low));
        otp.extra = extra;
        otp.phone = phone;
        otp.email = email;
        otp.expires = System.currentTimeMillis() + expirySeconds * 1000L;
        synchronized (OTPS) {
            OTPS.remove(purpose + "|" + subject);
            OTPS.put(purpose + "|" + subject, otp);
        }
        String text = "Your One Time Password is " + otp.code + ". It is valid for " + Math.max(1, expirySeconds / 60)
                + " minutes; do not share it with anyone.";
        UserSms.send(phone, text);
        UserSms.send(email, text);
        return otp;
    }

    /** Checks a one-time password; the matching one is used up. Null if wrong or expired. */
    static Otp checkOtp(String purpose, String subject, String code) {
        synchronized (OTPS) {
            Otp otp = OTPS.get(purpose + "|" + subject);
            if (otp == null || otp.expires < System.currentTimeMillis() || code == null
                    || !otp.code.equals(code.trim())) {
                return null;
            }
            OTPS.remove(purpose + "|" + subject);
            return otp;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Sign-up
    // ---------------------------------------------------------------------------------------------

    private static Backend.Reply signUp(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        String email = f.optString("email", "").trim();
        if ("1".equals(f.optString("guest_checkout"))) {
            return guestSignUp(email);
        }
        String phone = f.optString("phone", "").trim();
        String firstName = f.optString("firstname", "").trim();
        String password = f.optString("password", "");
        if (firstName.isEmpty()) {
            return soaFail("firstname", "Please enter your name.");
        }
        if (!isEmail(email)) {
            return soaFail("email", "Please enter a valid e-mail id.");
        }
        if (!isPhone(phone)) {
            return soaFail("phone", "Please enter a valid 10 digit mobile number.");
        }
        if ("1".equals(f.optString("register_with_password")) && !password.matches("[0-9a-f]{64}")) {
            return soaFail("password", "Please enter a password of at least 6 characters.");
        }
        synchronized (USERS) {
            JSONObject byEmail = findByLogin(email);
            if (byEmail != null && !byEmail.optBoolean("guest")) {
                return soaFail("email", "An account already exists with this e-mail id. Please login.");
            }
            if (findByLogin(phone) != null) {
                return soaFail("phone", "An account already exists with this mobile number. Please login.");
            }
            JSONObject user = byEmail;
            if (user == null) {
                user = newUser(email, phone, firstName, f.optString("lastname", "").trim(), password, false);
            } else {
                // a guest of the checkout becomes a registered user
                user.put("guest", false).put("phone", phone).put("firstname", firstName)
                        .put("lastname", f.optString("lastname", "").trim()).put("password", password);
            }
            String referral = f.optString("referral_code", "");
            if (!referral.isEmpty()) {
                user.put("inviter_referral_code", referral);
            }
            sendOtp("signup", phone, user.optString("user_id"), phone, null, null);
            return soaSuccess("Registered. Please verify the OTP sent to " + masked(phone) + ".",
                    loginData(user, false));
        }
    }

    /** Checkout without a password: a guest account for the e-mail id, signed in at once. */
    private static Backend.Reply guestSignUp(String email) throws Exception {
        if (!isEmail(email)) {
            return soaFail("email", "Please enter a valid e-mail id.");
        }
        synchronized (USERS) {
            JSONObject user = findByLogin(email);
            if (user != null && !user.optBoolean("guest")) {
                return soaFail("email", "An account already exists with this e-mail id. Please login.");
            }
            if (user == null) {
                user = newUser(email, "", "", "", "", true);
            }
            return soaSuccess("Continue as guest", loginData(user, true));
        }
    }

    private static Backend.Reply signUpVerify(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        String login = f.optString("user_login", "").trim();
        Otp otp = checkOtp("signup", login, f.optString("otp"));
        if (otp == null) {
            return soaFail("otp", "The OTP is incorrect or has expired.");
        }
        JSONObject user = user(otp.userId);
        if (user == null) {
            return soaFail("user_id", "No such user.");
        }
        JSONObject data;
        synchronized (USERS) {
            boolean firstTime = user.optInt("user_verified") == 0 && user.optJSONArray("rewards").length() == 0;
            user.put("user_verified", 1);
            if (firstTime) {
                UserAccount.creditSignUpReward(user);
            }
            data = loginData(user, true);
            String referral = user.optString("inviter_referral_code", "");
            if (!referral.isEmpty()) {
                JSONObject inviter = null;
                for (JSONObject other : USERS.values()) {
                    if (referral.equalsIgnoreCase(other.optString("user_referral_code")) && other != user) {
                        inviter = other;
                    }
                }
                if (inviter != null && firstTime) {
                    UserAccount.creditReferral(inviter, user);
                }
                data.put("referral", inviter != null ? o("status", "success", "message", "Referral code applied.")
                        : o("status", "fail", "message", "Invalid referral code."));
                user.remove("inviter_referral_code");
            }
        }
        return soaSuccess("Your mobile number is verified.", data);
    }

    /** Sends a new code for whatever check the login is waiting on (sign-up, login or password reset). */
    private static Backend.Reply resendOtp(Backend.Call call) throws Exception {
        String login = fields(call).optString("user_login", "").trim();
        Otp pending = null;
        synchronized (OTPS) {
            for (Otp otp : OTPS.values()) {
                if (otp.subject.equalsIgnoreCase(login)) {
                    pending = otp;
                }
            }
        }
        if (pending == null) {
            return soaFail("user_login", "No OTP is pending for " + login + ".");
        }
        sendOtp(pending.purpose, pending.subject, pending.userId, pending.phone, pending.email, pending.extra);
        return soaSuccess("OTP sent again to " + masked(pending.phone) + ".", o("otp_sent", 1));
    }

    // ---------------------------------------------------------------------------------------------
    // Login
    // ---------------------------------------------------------------------------------------------

    private static Backend.Reply noAccount(String login) {
        return soaFail("user_login", "No account is registered with " + login + ". Please register.");
    }

    /** The answer that an OTP went out: data without the user, which the app stores nothing from. */
    private static Backend.Reply otpSent(Otp otp) {
        String to = otp.phone != null && !otp.phone.isEmpty() ? masked(otp.phone) : otp.email;
        return soaSuccess("OTP sent", o("otp_sent", 1,
                "misc_data", new JSONArray().put(o("message", "OTP sent to " + to)))
        );
    }

    private static Backend.Reply login(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        String login = f.optString("user_login", "").trim();
        JSONObject user = findByLogin(login);
        if (user == null || user.optBoolean("guest")) {
            return noAccount(login);
        }
        String stored = user.optString("password", "");
        if (stored.isEmpty()) {
            // an account made without a password signs in by OTP: one goes out now
            sendOtp("login", login, user.optString("user_id"), user.optString("phone"),
                    login.contains("@") ? user.optString("email") : null, null);
            return soaFail("otp_sms", "Your account has no password. Please login with the OTP sent to "
                    + masked(user.optString("phone")) + ".");
        }
        if (!stored.equals(f.optString("password", ""))) {
            return soaFail("password", "The password is incorrect.");
        }
        return soaSuccess("Login successful", loginData(user, true));
    }

    private static Backend.Reply loginViaOtp(Backend.Call call) throws Exception {
        String login = fields(call).optString("user_login", "").trim();
        JSONObject user = findByLogin(login);
        if (user == null || user.optBoolean("guest")) {
            return noAccount(login);
        }
        if (user.optString("phone").isEmpty()) {
            return soaFail("phone", "No mobile number is registered with this account. Please login with your"
                    + " password.");
        }
        return otpSent(sendOtp("login", login, user.optString("user_id"), user.optString("phone"),
                login.contains("@") ? user.optString("email") : null, null));
    }

    private static Backend.Reply loginViaOtpVerify(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        Otp otp = checkOtp("login", f.optString("user_login", "").trim(), f.optString("otp"));
        JSONObject user = otp == null ? null : user(otp.userId);
        if (user == null) {
            return soaFail("otp", "The OTP is incorrect or has expired.");
        }
        synchronized (USERS) {
            user.put("user_verified", 1);
            return soaSuccess("Login successful", loginData(user, true));
        }
    }

    private static Backend.Reply checkUserExists(Backend.Call call) throws Exception {
        JSONObject user = findByLogin(fields(call).optString("user_login", "").trim());
        boolean exists = user != null && !user.optBoolean("guest");
        return soaSuccess(exists ? "User exists" : "User does not exist",
                o("user_exists", exists ? 1 : 0, "user_verified", exists ? user.optInt("user_verified") : 0));
    }

    // ---------------------------------------------------------------------------------------------
    // Passwords
    // ---------------------------------------------------------------------------------------------

    private static Backend.Reply forgotPassword(Backend.Call call) throws Exception {
        String login = fields(call).optString("user_login", "").trim();
        JSONObject user = findByLogin(login);
        if (user == null || user.optBoolean("guest")) {
            return noAccount(login);
        }
        return otpSent(sendOtp("forgot", login, user.optString("user_id"), user.optString("phone"),
                user.optString("email"), null));
    }

    private static Backend.Reply forgotPasswordVerify(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        Otp otp = checkOtp("forgot", f.optString("user_login", "").trim(), f.optString("otp"));
        JSONObject user = otp == null ? null : user(otp.userId);
        if (user == null) {
            return soaFail("otp", "The OTP is incorrect or has expired.");
        }
        synchronized (USERS) {
            user.put("reset_allowed", true);
            return soaSuccess("OTP verified. Please set a new password.", loginData(user, true));
        }
    }

    /** Change of password: with the current one (my profile), or after a forgot-password OTP. */
    private static Backend.Reply resetPassword(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        JSONObject user = user(f.optString("user_id", ""));
        if (user == null) {
            user = findByLogin(f.optString("user_login", ""));
        }
        if (user == null) {
            return soaFail("user_id", "No such user.");
        }
        String password = f.optString("password", "");
        if (!password.matches("[0-9a-f]{64}")) {
            return soaFail("password", "Please enter a valid password.");
        }
        synchronized (USERS) {
            if (f.has("old_password")) {
                if (!user.optString("password", "").equals(f.optString("old_password"))) {
                    return soaFail("old_password", "The current password is incorrect.");
                }
            } else if (!user.optBoolean("reset_allowed")) {
                return soaFail("otp", "Please verify the OTP sent to your phone first.");
            }
            user.put("password", password);
            user.remove("reset_allowed");
        }
        return soaSuccess("Your password has been changed.", o("user_id", user.optString("user_id")));
    }

    // ---------------------------------------------------------------------------------------------
    // Phone number
    // ---------------------------------------------------------------------------------------------

    private static Backend.Reply updatePhoneSendOtp(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        JSONObject user = user(f.optString("user_id", ""));
        String phone = f.optString("phone", "").trim();
        if (user == null) {
            return soaFail("user_id", "Please login again.");
        }
        if (!isPhone(phone)) {
            return soaFail("phone", "Please enter a valid 10 digit mobile number.");
        }
        JSONObject other = findByLogin(phone);
        if (other != null && other != user) {
            return soaFail("phone", "This mobile number is linked to another account.");
        }
        if ("1".equals(f.optString("passwordmandatory"))
                && !user.optString("password", "").equals(f.optString("password", ""))) {
            return soaFail("password", "The password is incorrect.");
        }
        sendOtp("phone", user.optString("user_id"), user.optString("user_id"), phone, null, phone);
        return soaSuccess("OTP sent to " + masked(phone), o("user_data", loginData(user, false),
                "misc_data", new JSONArray().put(o("message", "OTP sent to " + masked(phone)))));
    }

    private static Backend.Reply updatePhoneVerify(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        String userId = f.optString("user_id", "");
        Otp otp = checkOtp("phone", userId, f.optString("otp"));
        JSONObject user = otp == null ? null : user(otp.userId);
        if (user == null) {
            return soaFail("otp", "The OTP is incorrect or has expired.");
        }
        synchronized (USERS) {
            JSONObject other = findByLogin(otp.extra);
            if (other != null && other != user) {
                return soaFail("phone", "This mobile number is linked to another account.");
            }
            user.put("phone", otp.extra).put("user_verified", 1);
            return soaSuccess("Your mobile number is updated.", loginData(user, true));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Social logins
    // ---------------------------------------------------------------------------------------------

    /**
     * Facebook and Google sign-ins are checked with those providers, which can't be reached here (and
     * whose SDK stand-ins hand on no account), so the server refuses them.
     */
    private static Backend.Reply socialRefused(String key, String provider) {
        return soaFail(key, "Your " + provider + " sign-in could not be verified. Please login with your"
                + " mobile number or e-mail id.");
    }

    // ---------------------------------------------------------------------------------------------
    // Refer and earn
    // ---------------------------------------------------------------------------------------------

    private static Backend.Reply referralCode(Backend.Call call) throws Exception {
        JSONObject user = secureUser(call);
        if (user == null) {
            return invalidToken();
        }
        return Backend.Reply.json(o("status", 200, "response",
                o("referral_code", user.optString("user_referral_code"))));
    }

    private static Backend.Reply referredFriends(Backend.Call call) throws Exception {
        JSONObject user = secureUser(call);
        if (user == null) {
            return invalidToken();
        }
        synchronized (USERS) {
            return Backend.Reply.json(o("status", 200, "response", UserAccount.referralReport(user)));
        }
    }

    /** Sends the user's referral code by SMS to each chosen contact with a valid mobile number. */
    private static Backend.Reply smsInvite(Backend.Call call) throws Exception {
        JSONObject user = secureUser(call);
        if (user == null) {
            return invalidToken();
        }
        JSONArray contacts = fields(call).optJSONArray("contacts");
        int sent = 0;
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            String phone = tenDigits(contacts.getJSONObject(i).optString("phone"));
            if (isPhone(phone)) {
                UserSms.send(phone, "Hi " + contacts.getJSONObject(i).optString("name") + ", "
                        + user.optString("firstname") + " invites you to shop with us. Register with the referral"
                        + " code " + user.optString("user_referral_code") + " to get reward points.");
                sent++;
            }
        }
        if (sent == 0) {
            return Backend.Reply.json(o("status", 400, "message", "No valid mobile number among the contacts."));
        }
        return Backend.Reply.json(o("status", 200, "response", o("message", "Invite sent to " + sent
                + (sent == 1 ? " friend" : " friends"))));
    }

    /** The leaderboard's badges, by the friends a referrer brought in within the interval. */
    private static final Object[][] BADGES = {{50, "Diamond"}, {25, "Platinum"}, {10, "Gold"}, {5, "Silver"}, {1, "Bronze"}};

    /**
     * The referrers of an interval (d: today, w: the last 7 days, m: the last 30) from the users' referral
     * records, most friends brought first; rank is the place of the user asking, "0" when not on the board.
     */
    private static Backend.Reply leaderBoard(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        String interval = f.optString("interval", "w");
        int days = "d".equals(interval) ? 1 : "m".equals(interval) ? 30 : 7;
        String since = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(System.currentTimeMillis() - (days - 1) * 24 * 3600 * 1000L));
        List<JSONObject> rows = new ArrayList<>();
        synchronized (USERS) {
            for (JSONObject user : USERS.values()) {
                JSONArray friends = user.optJSONArray("referrals");
                int count = 0;
                int points = 0;
                for (int i = 0; friends != null && i < friends.length(); i++) {
                    if (friends.getJSONObject(i).getString("created").compareTo(since) >= 0) {
                        count++;
                        points += friends.getJSONObject(i).getInt("amount");
                    }
                }
                if (count > 0) {
                    rows.add(o("user_id", user.optString("user_id"), "total_acceptor", count, "total_cb", points,
                            "user_name", (user.optString("firstname") + " " + user.optString("lastname")).trim()));
                }
            }
        }
        rows.sort((a, b) -> a.optInt("total_acceptor") != b.optInt("total_acceptor")
                ? b.optInt("total_acceptor") - a.optInt("total_acceptor") : b.optInt("total_cb") - a.optInt("total_cb"));
        JSONArray list = new JSONArray();
        String rank = "0";
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.get(i);
            for (Object[] badge : BADGES) {
                if (!row.has("Badge") && row.optInt("total_acceptor") >= (Integer) badge[0]) {
                    row.put("Badge", badge[1]);
                }
            }
            row.put("position", String.valueOf(i + 1));
            row.put("total_acceptor", String.valueOf(row.optInt("total_acceptor")));
            row.put("total_cb", String.valueOf(row.optInt("total_cb")));
            if (row.optString("user_id").equals(f.optString("user_id"))) {
                rank = String.valueOf(i + 1);
            }
            list.put(row);
        }
        return Backend.Reply.json(o("status", 200, "response", o("rank", rank, "leader_list", list)));
    }

    // ---------------------------------------------------------------------------------------------
    // Token and profile
    // ---------------------------------------------------------------------------------------------

    /** A new token for a user who still holds a token of theirs (even an expired one). */
    private static Backend.Reply refreshToken(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        String userId = f.optString("user_id", "");
        JSONObject record;
        synchronized (USERS) {
            record = TOKENS.get(f.optString("token", ""));
            if (record == null || !userId.equals(record.optString("user_id")) || user(userId) == null) {
                return Backend.Reply.json(o("status", "401", "message", "Please login again."));
            }
            TOKENS.remove(f.optString("token"));
            return Backend.Reply.json(o("status", "200", "response", issueToken(user(userId))));
        }
    }

    private static Backend.Reply myAccount(Backend.Call call) throws Exception {
        JSONObject user = secureUser(call);
        if (user == null) {
            return invalidToken();
        }
        synchronized (USERS) {
            JSONObject reply = o("status", "200",
                    "user_data", o("user_id", user.optString("user_id"), "firstname", user.optString("firstname"),
                            "lastname", user.optString("lastname"), "email", user.optString("email"),
                            "phone", user.optString("phone"), "gender", user.optString("gender"),
                            "user_verified", user.optInt("user_verified")));
            JSONObject primary = primaryProfile(user);
            JSONObject shipping = new JSONObject();
            for (String key : new String[]{"profile_id", "s_firstname", "s_lastname", "s_address", "s_address_2",
                    "s_city", "s_state", "s_zipcode", "s_phone", "s_country"}) {
                shipping.put(key, primary == null ? "" : primary.optString(key));
            }
            reply.put("shipping_address", shipping);
            JSONObject bank = UserAccount.activeBank(user);
            if (bank != null) {
                reply.put("bank_info", o("bank_name", bank.optString("bank_name"),
                        "account_no", bank.optString("account_no"), "ifsc_code", bank.optString("ifsc_code"),
                        "account_holder_name", bank.optString("account_holder_name")));
            }
            return Backend.Reply.json(reply);
        }
    }

    /** The user's primary address, as the cart reads it. */
    private static Backend.Reply userProfile(Backend.Call call) throws Exception {
        JSONObject user = secureUser(call);
        if (user == null) {
            return invalidToken();
        }
        synchronized (USERS) {
            JSONObject primary = primaryProfile(user);
            return Backend.Reply.json(o("status", "200", "response", primary == null ? new JSONObject()
                    : new JSONObject(primary.toString())));
        }
    }

    /** Edit profile: names, gender and phone (a new phone number stands unverified). */
    private static Backend.Reply profileDetails(Backend.Call call) throws Exception {
        JSONObject user = secureUser(call);
        if (user == null) {
            return invalidToken();
        }
        JSONObject f = fields(call);
        String firstName = f.optString("firstname", "").trim();
        String phone = f.optString("phone", "").trim();
        String gender = f.optString("gender", "");
        if (firstName.isEmpty() || !(phone.isEmpty() || isPhone(phone))
                || !(gender.equals("M") || gender.equals("F"))) {
            return Backend.Reply.json(o("status", "failed", "message", "Please check the details."));
        }
        synchronized (USERS) {
            if (!phone.isEmpty() && !phone.equals(user.optString("phone"))) {
                JSONObject other = findByLogin(phone);
                if (other != null && other != user) {
                    return Backend.Reply.json(o("status", "failed",
                            "message", "This mobile number is linked to another account."));
                }
                user.put("phone", phone).put("user_verified", 0);
            }
            user.put("firstname", firstName).put("lastname", f.optString("lastname", "").trim())
                    .put("gender", gender);
        }
        return Backend.Reply.json(o("status", "Profile updated successfully"));
    }

    private static Backend.Reply updateGender(Backend.Call call) throws Exception {
        JSONObject user = secureUser(call);
        if (user == null) {
            return invalidToken();
        }
        String gender = fields(call).optString("gender", "");
        if (!gender.equals("M") && !gender.equals("F")) {
            return Backend.Reply.json(o("status", "400", "message", "Gender must be M or F."));
        }
        synchronized (USERS) {
            user.put("gender", gender);
        }
        return Backend.Reply.json(o("status", "200", "message", "success"));
    }

    // ---------------------------------------------------------------------------------------------
    // Addresses
    // ---------------------------------------------------------------------------------------------

    private static Backend.Reply addressList(Backend.Call call) throws Exception {
        JSONObject user = secureUser(call);
        if (user == null) {
            return invalidToken();
        }
        synchronized (USERS) {
            return Backend.Reply.json(o("status", "200",
                    "response", new JSONArray(user.optJSONArray("addresses").toString())));
        }
    }

    /**
     * Saves an address (b_* fields of the form): a new one when profile_id is empty, else that profile.
     * add_address also makes the guest account of a checkout without password (email, password1).
     */
    private static Backend.Reply saveAddress(Backend.Call call, boolean makesAccount) throws Exception {
        JSONObject f = fields(call);
        String name = f.optString("b_firstname", "").trim();
        String state = f.optString("b_state", "");
        String error = null;
        if (name.isEmpty()) {
            error = "Please enter the name.";
        } else if (f.optString("b_address", "").trim().isEmpty()) {
            error = "Please enter the address.";
        } else if (f.optString("b_city", "").trim().isEmpty()) {
            error = "Please enter the city.";
        } else if (!UserPlaces.isStateCode(state)) {
            error = "Please select the state.";
        } else if (!f.optString("b_zipcode", "").matches("[1-9][0-9]{5}")) {
            error = "The pincode must be of 6 digits.";
        } else if (!isPhone(f.optString("b_phone", ""))) {
            error = "The mobile number must be of 10 digits.";
        }
        if (error != null) {
            return Backend.Reply.json(o("status", "400", "message", error));
        }
        synchronized (USERS) {
            JSONObject user = user(f.optString("user_id", ""));
            if (user == null && makesAccount) {
                String email = f.optString("email", "").trim();
                String password = f.optString("password1", "");
                if (!isEmail(email) || password.isEmpty() || !password.equals(f.optString("password2"))) {
                    return Backend.Reply.json(o("status", "400", "message", "Please enter a valid e-mail id."));
                }
                user = findByLogin(email);
                if (user != null && !user.optBoolean("guest")) {
                    return Backend.Reply.json(o("status", "400",
                            "message", "An account already exists with this e-mail id. Please login."));
                }
                if (user == null) {
                    user = newUser(email, "", "", "", "", true);
                }
            }
            if (user == null) {
                return Backend.Reply.json(o("status", "400", "message", "Please login again."));
            }
            JSONArray addresses = user.optJSONArray("addresses");
            String profileId = f.optString("profile_id", "");
            JSONObject profile = null;
            for (int i = 0; i < addresses.length() && !profileId.isEmpty(); i++) {
                if (profileId.equals(addresses.optJSONObject(i).optString("profile_id"))) {
                    profile = addresses.optJSONObject(i);
                }
            }
            if (!profileId.isEmpty() && profile == null) {
                return Backend.Reply.json(o("status", "404", "message", "No such address."));
            }
            if (profile == null) {
                JSONObject primary = primaryProfile(user);
                // the first address fills the empty primary profile of the account
                if (primary != null && primary.optString("s_address").isEmpty()) {
                    profile = primary;
                } else {
                    profile = profile(String.valueOf(NEXT_PROFILE.getAndIncrement()), "s");
                    addresses.put(profile);
                }
            }
            int space = name.indexOf(' ');
            String first = space < 0 ? name : name.substring(0, space);
            String last = space < 0 ? "" : name.substring(space + 1).trim();
            for (String prefix : new String[]{"s_", "b_"}) {
                profile.put(prefix + "firstname", first).put(prefix + "lastname", last)
                        .put(prefix + "address", f.optString("b_address", "").trim())
                        .put(prefix + "address_2", f.optString("b_address_2", "").trim())
                        .put(prefix + "city", f.optString("b_city", "").trim())
                        .put(prefix + "state", state)
                        .put(prefix + "zipcode", f.optString("b_zipcode"))
                        .put(prefix + "phone", f.optString("b_phone"));
            }
            String type = f.optString("address_type", "Other");
            profile.put("profile_name", f.optString("address_name", name))
                    .put("address_type", type)
                    .put("address_other_type", "Other".equals(type) ? f.optString("address_other_type", "") : "")
                    .put("latitude", f.optString("latitude", ""))
                    .put("longitude", f.optString("longitude", ""));
            if (user.optString("phone").isEmpty() && user.optBoolean("guest")) {
                user.put("firstname", first).put("lastname", last);
            }
            return Backend.Reply.json(o("status", "200", "message", "Address saved",
                    "response", o("user_id", user.optString("user_id"),
                            "profile_id", profile.optString("profile_id"))));
        }
    }

    /** DELETE address_book: removes an address; the primary one stays. */
    private static Backend.Reply deleteAddress(Backend.Call call) throws Exception {
        JSONObject user = secureUser(call);
        if (user == null) {
            return invalidToken();
        }
        if (!"DELETE".equals(call.method)) {
            return Backend.Reply.status(405, o("status", "405", "message", "DELETE only"));
        }
        String profileId = fields(call).optString("profile_id", "");
        synchronized (USERS) {
            JSONArray addresses = user.optJSONArray("addresses");
            for (int i = 0; i < addresses.length(); i++) {
                JSONObject profile = addresses.optJSONObject(i);
                if (profileId.equals(profile.optString("profile_id"))) {
                    if ("p".equals(profile.optString("profile_type"))) {
                        return Backend.Reply.json(o("status", "400",
                                "message", "The primary address can't be deleted."));
                    }
                    addresses.remove(i);
                    return Backend.Reply.json(o("status", "200", "message", "Address deleted"));
                }
            }
        }
        return Backend.Reply.json(o("status", "404", "message", "No such address."));
    }
}
