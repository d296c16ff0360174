/*
 * Backend stand-in, users part: the rest of my account. Bank accounts (with their OTP check), reward
 * points, WhatsApp notification choice, order survey (NPS) questions and answers,
 * app feedback, customer support issues and tickets with their threads (also on the support host,
 * support.store.example), the OTP that confirms a cash-on-delivery order, and the app's settings. The
 * fixed lists come from account.json beside this file, the settings from settings.json.
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static stubs.backend.UserApi.fields;
import static stubs.backend.UserApi.o;

final class UserAccount {

    private static final String API = "/api/";

    private static final AtomicLong NEXT_NEFT = new AtomicLong(3001);
    private static final AtomicLong NEXT_TICKET = new AtomicLong(480001);
    private static final AtomicLong NEXT_CHANGE = new AtomicLong(1);

    private static JSONObject lists;
    /** Support tickets by ticket number. */
    private static final Map<String, JSONObject> TICKETS = new LinkedHashMap<>();
    /** Survey answers by order id and product id. */
    private static final Map<String, JSONObject> SURVEYS = new LinkedHashMap<>();
    private static final List<JSONObject> FEEDBACK = new ArrayList<>();
    /** WhatsApp notification choice by user id (or by phone, for a guest). */
    private static final Map<String, String> WHATSAPP = new LinkedHashMap<>();

    private UserAccount() {
    }

    static void register() {
        Backend.route(API + "all_banks", UserAccount::allBanks);
        Backend.route(API + "bank_details", UserAccount::bankDetails);
        Backend.route(API + "add_bank_details", UserAccount::addBankDetails);
        Backend.route(API + "bank_send_otp", UserAccount::bankSendOtp);
        Backend.route(API + "bank_verify_otp", UserAccount::bankVerifyOtp);
        Backend.route("/soa/bankdetails", UserAccount::soaBankDetails);

        Backend.route(API + "clues_bucks", UserAccount::rewards);
        Backend.route(API + "user_notification", UserAccount::notification);

        Backend.route(API + "nps_questions", UserAccount::nps);
        Backend.route(API + "app_feedback", UserAccount::appFeedback);
        // the settings carry the reward for each friend invited as creditReferral credits it
        Backend.route(API + "app_settings", call -> Backend.Reply.json(
                o("status", "success", "response", UserApi.data("settings.json").getJSONObject("settings")
                        .put("invite_referral_cb_new", lists().getJSONObject("referral_reward").getInt("amount")))));
        Backend.route(API + "support_issues", UserAccount::supportIssues);
        Backend.route("/api/http.php/addThreadOnTicket.json", UserAccount::addThread);

        Backend.route(API + "generate_otp", UserAccount::orderGenerateOtp);
        Backend.route(API + "verify_otp", UserAccount::orderVerifyOtp);
    }

    private static synchronized JSONObject lists() {
        if (lists == null) {
            lists = UserApi.data("account.json");
        }
        return lists;
    }

    private static String today(long plusDays) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(System.currentTimeMillis() + plusDays * 24 * 3600 * 1000L));
    }

    private static Backend.Reply status(String status, String message) {
        return Backend.Reply.json(o("status", status, "message", message));
    }

    // ---------------------------------------------------------------------------------------------
    // Reward points
    // ---------------------------------------------------------------------------------------------

    /** The points a new account gets once its phone is verified (account.json signup_reward). */
    static void creditSignUpReward(JSONObject user) throws Exception {
        credit(user, lists().getJSONObject("signup_reward"), "Welcome bonus");
    }

    /**
     * The points a user gets when a friend they invited verifies a new account (account.json
     * referral_reward); the friend is listed among the user's referrals, and gets as much as CluesBucks+ (the
     * amount that the app's welcome notification names).
     */
    static void creditReferral(JSONObject inviter, JSONObject friend) throws Exception {
        JSONObject entry = credit(inviter, lists().getJSONObject("referral_reward"),
                (friend.optString("firstname") + " " + friend.optString("lastname")).trim());
        credit(friend, lists().getJSONObject("referral_reward"),
                (inviter.optString("firstname") + " " + inviter.optString("lastname")).trim()).put("type_id", "cb_plus");
        if (!inviter.has("referrals")) {
            inviter.put("referrals", new JSONArray());
        }
        inviter.getJSONArray("referrals").put(o("user_id", friend.optString("user_id"),
                "name", entry.getString("name"), "gender", friend.optString("gender"),
                "amount", entry.getInt("amount"), "change_id", entry.getString("change_id"),
                "created", today(0), "expire_on", entry.getString("expire_on")));
    }

    private static JSONObject credit(JSONObject user, JSONObject reward, String name) throws Exception {
        int amount = reward.getInt("amount");
        JSONObject entry = o("change_id", String.valueOf(NEXT_CHANGE.getAndIncrement()),
                "action", "A", "amount", String.valueOf(amount), "balance", String.valueOf(rewardBalance(user) + amount),
                "type_id", "cb", "is_partial", "N", "timestamp", String.valueOf(UserApi.now()),
                "reason", reward.getString("reason"), "expire_on", today(reward.getInt("valid_days")),
                "ref_change_id", "", "order_payment_history", "", "name", name);
        user.getJSONArray("rewards").put(entry);
        return entry;
    }

    /** The friends a user invited, with the points each brought (referral/friends). */
    static JSONObject referralReport(JSONObject user) throws Exception {
        JSONArray friends = user.optJSONArray("referrals");
        JSONArray details = new JSONArray();
        int credited = 0;
        String today = today(0);
        for (int i = 0; friends != null && i < friends.length(); i++) {
            JSONObject friend = friends.getJSONObject(i);
            boolean expired = friend.getString("expire_on").compareTo(today) < 0;
            credited += friend.getInt("amount");
            details.put(o("user_id", friend.getString("user_id"), "name", friend.getString("name"),
                    "gender", friend.optString("gender"), "is_cb_plus", "N", "cb_credited", friend.getInt("amount"),
                    "cb_left", expired ? 0 : friend.getInt("amount"), "cb_used", 0, "cb_expired", expired ? "Y" : "N",
                    "cb_expire_on", friend.getString("expire_on") + " 23:59:59",
                    "cb_create_on", friend.getString("created") + " 00:00:00", "is_cb_expired", expired ? 1 : 0));
        }
        return o("total_cb_balance", credited, "total_cb_used", 0, "cb_log_details", details);
    }

    /** The points a user holds: credits less debits, leaving out the expired ones. */
    static int rewardBalance(JSONObject user) {
        JSONArray log = user.optJSONArray("rewards");
        String today = today(0);
        int balance = 0;
        for (int i = 0; log != null && i < log.length(); i++) {
            JSONObject entry = log.optJSONObject(i);
            int amount = entry.optInt("amount");
            if ("A".equals(entry.optString("action"))) {
                if (entry.optString("expire_on").compareTo(today) >= 0) {
                    balance += amount;
                }
            } else {
                balance -= amount;
            }
        }
        return Math.max(balance, 0);
    }

    private static Backend.Reply rewards(Backend.Call call) throws Exception {
        JSONObject user = UserApi.secureUser(call);
        if (user == null) {
            return UserApi.invalidToken();
        }
        synchronized (UserApi.LOCK) {
            JSONArray log = user.getJSONArray("rewards");
            String today = today(0);
            int cb = 0;
            int cbPlus = 0;
            JSONArray cbExpiry = new JSONArray();
            JSONArray cbPlusExpiry = new JSONArray();
            for (int i = 0; i < log.length(); i++) {
                JSONObject entry = log.getJSONObject(i);
                if (!"A".equals(entry.optString("action")) || entry.optString("expire_on").compareTo(today) < 0) {
                    continue;
                }
                JSONObject expiry = o("expiring_cb", entry.optString("amount"), "expiring_date", entry.optString("expire_on"));
                if ("cb_plus".equals(entry.optString("type_id"))) {
                    cbPlus += entry.optInt("amount");
                    cbPlusExpiry.put(expiry);
                } else {
                    cb += entry.optInt("amount");
                    cbExpiry.put(expiry);
                }
            }
            int total = rewardBalance(user);
            cb = Math.min(cb, total);
            JSONObject rules = lists().getJSONObject("reward_rules");
            JSONObject details = o("non_cb_plus_total", cb, "cb_plus_total", Math.min(cbPlus, total - cb),
                    "datewise_cb_expiry_data", o("non_cb_plus_expiry_data", cbExpiry, "cb_plus_expiry_data", cbPlusExpiry),
                    "user_applicable_configurations", o("percent", rules.getInt("percent"),
                            "max_cap", rules.getInt("max_cap")));
            JSONArray newestFirst = new JSONArray();
            for (int i = log.length() - 1; i >= 0; i--) {
                newestFirst.put(log.get(i));
            }
            return Backend.Reply.json(o("status", "200", "msg", o("cb_balance_details", details, "user_log", newestFirst)));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Bank accounts
    // ---------------------------------------------------------------------------------------------

    /** The user's first active bank account, or null. */
    static JSONObject activeBank(JSONObject user) {
        JSONArray banks = user.optJSONArray("banks");
        for (int i = 0; banks != null && i < banks.length(); i++) {
            if ("Y".equals(banks.optJSONObject(i).optString("is_active"))) {
                return banks.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject bankById(String bankId) throws Exception {
        JSONArray banks = lists().getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("bank_id").equals(bankId)) {
                return banks.getJSONObject(i);
            }
        }
        return null;
    }

    private static Backend.Reply allBanks(Backend.Call call) throws Exception {
        if (UserApi.secureUser(call) == null) {
            return UserApi.invalidToken();
        }
        JSONArray banks = new JSONArray();
        JSONArray all = lists().getJSONArray("banks");
        for (int i = 0; i < all.length(); i++) {
            banks.put(o("bank_id", all.getJSONObject(i).getString("bank_id"),
                    "bank_name", all.getJSONObject(i).getString("bank_name")));
        }
        return Backend.Reply.json(o("status", "200", "message", "success", "response", banks));
    }

    /** The user's accounts (or the one of user_neft_id), under both names the screens read. */
    private static Backend.Reply bankAccounts(JSONObject user, String neftId) throws Exception {
        JSONArray accounts = new JSONArray();
        synchronized (UserApi.LOCK) {
            JSONArray banks = user.getJSONArray("banks");
            for (int i = 0; i < banks.length(); i++) {
                if (neftId == null || neftId.isEmpty() || neftId.equals(banks.getJSONObject(i).optString("user_neft_id"))) {
                    accounts.put(new JSONObject(banks.getJSONObject(i).toString()));
                }
            }
        }
        if (neftId != null && !neftId.isEmpty() && accounts.length() == 0) {
            return status("404", "No such bank account.");
        }
        return Backend.Reply.json(o("status", "200", "message", "success",
                "response", o("company_bank_details", accounts, "bank_details", accounts)));
    }

    private static Backend.Reply bankDetails(Backend.Call call) throws Exception {
        JSONObject user = UserApi.secureUser(call);
        if (user == null) {
            return UserApi.invalidToken();
        }
        return bankAccounts(user, fields(call).optString("user_neft_id", ""));
    }

    /** Adds an account, or edits the one of user_neft_id. */
    private static Backend.Reply addBankDetails(Backend.Call call) throws Exception {
        JSONObject user = UserApi.secureUser(call);
        if (user == null) {
            return UserApi.invalidToken();
        }
        JSONObject f = fields(call);
        JSONObject bank = bankById(f.optString("bank_id", ""));
        String name = f.optString("account_name", "").trim();
        String accountNo = f.optString("account_no", "").trim();
        String ifsc = f.optString("ifsc_code", "").trim().toUpperCase(Locale.US);
        if (bank == null) {
            return status("400", "please select your bank");
        }
        if (name.isEmpty()) {
            return status("400", "please enter the account holder's name");
        }
        if (!accountNo.matches("[0-9]{9,18}")) {
            return status("400", "please enter a valid account number");
        }
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}") || !ifsc.startsWith(bank.getString("ifsc_prefix"))) {
            return status("400", "the ifsc code does not belong to " + bank.getString("bank_name"));
        }
        synchronized (UserApi.LOCK) {
            JSONArray banks = user.getJSONArray("banks");
            String neftId = f.optString("user_neft_id", "");
            JSONObject account = null;
            for (int i = 0; i < banks.length() && !neftId.isEmpty(); i++) {
                if (neftId.equals(banks.getJSONObject(i).optString("user_neft_id"))) {
                    account = banks.getJSONObject(i);
                }
            }
            if (!neftId.isEmpty() && account == null) {
                return status("404", "no such bank account");
            }
            if (account == null) {
                account = o("user_neft_id", String.valueOf(NEXT_NEFT.getAndIncrement()), "is_active", "Y");
                banks.put(account);
            }
            account.put("account_holder_name", name).put("account_no", accountNo)
                    .put("bank_account_type", f.optString("bank_account_type", "Savings"))
                    .put("source", f.optString("source", "A")).put("bank_branch", f.optString("bank_branch", "").trim())
                    .put("bank_id", bank.getString("bank_id")).put("bank_name", bank.getString("bank_name"))
                    .put("ifsc_code", ifsc).put("payment_option_id", "");
            return Backend.Reply.json(o("status", "200", "message", "success",
                    "response", o("user_neft_id", account.getString("user_neft_id"))));
        }
    }

    /** The OTP that verifies the user before bank details are shown or changed: by SMS and by mail. */
    private static Backend.Reply bankSendOtp(Backend.Call call) throws Exception {
        JSONObject user = UserApi.secureUser(call);
        if (user == null) {
            return UserApi.invalidToken();
        }
        JSONObject f = fields(call);
        long expiry = f.optLong("otp_expiry", 15 * 60);
        UserApi.sendOtp("bank", user.getString("user_id"), user.getString("user_id"), user.optString("phone"),
                user.optString("email"), null, f.optInt("otp_length", 6), expiry > 0 ? expiry : 15 * 60);
        return status("200", "OTP sent");
    }

    private static Backend.Reply bankVerifyOtp(Backend.Call call) throws Exception {
        JSONObject user = UserApi.secureUser(call);
        if (user == null) {
            return UserApi.invalidToken();
        }
        JSONObject f = fields(call);
        if (UserApi.checkOtp("bank", user.getString("user_id"), f.optString("otp")) == null) {
            return status("400", "Please enter the correct OTP.");
        }
        return status("200", "OTP verified");
    }

    /** SOA bankdetails: GET one account (user_neft_id), POST a change of its active state. */
    private static Backend.Reply soaBankDetails(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        JSONObject user = UserApi.user(f.optString("user_id", ""));
        if (user == null) {
            return status("404", "No such user");
        }
        if ("GET".equals(call.method)) {
            return bankAccounts(user, f.optString("user_neft_id", ""));
        }
        String neftId = f.optString("user_bank_id", "");
        String active = f.optString("is_active", "");
        if (!active.equals("Y") && !active.equals("N")) {
            return status("400", "is_active must be Y or N");
        }
        synchronized (UserApi.LOCK) {
            JSONArray banks = user.getJSONArray("banks");
            for (int i = 0; i < banks.length(); i++) {
                if (neftId.equals(banks.getJSONObject(i).optString("user_neft_id"))) {
                    banks.getJSONObject(i).put("is_active", active);
                    return status("200", "success");
                }
            }
        }
        return status("404", "No such bank account");
    }

    // ---------------------------------------------------------------------------------------------
    // Notifications
    // ---------------------------------------------------------------------------------------------

    /** The WhatsApp notification choice: read (type is a list) or set (type "WA" with a value). */
    private static Backend.Reply notification(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        String userId = UserApi.userId(call);
        String key = userId != null ? userId : "phone:" + f.optString("phone", "");
        synchronized (WHATSAPP) {
            if (f.opt("type") instanceof String) {
                String value = f.optString("notification_status_value", "");
                if (!"WA".equals(f.optString("type")) || !(value.equals("0") || value.equals("1"))) {
                    return Backend.Reply.json(o("status", "400", "message", "type WA and a value 0 or 1 expected"));
                }
                WHATSAPP.put(key, value);
            }
            return Backend.Reply.json(o("status", "200", "response",
                    o("show_wa_notification", WHATSAPP.containsKey(key) ? WHATSAPP.get(key) : "0")));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Surveys and feedback
    // ---------------------------------------------------------------------------------------------

    /** GET: the survey questions of an order's product; POST: the answers, once. */
    private static Backend.Reply nps(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        String orderId = f.optString("order_id", "");
        String productId = f.optString("product_id", "");
        if (orderId.isEmpty() || productId.isEmpty()) {
            return Backend.Reply.json(o("status", "400", "response", "order_id and product_id are required"));
        }
        String key = orderId + "|" + productId;
        JSONArray questions = lists().getJSONArray("nps_questions");
        synchronized (SURVEYS) {
            if (SURVEYS.containsKey(key)) {
                return Backend.Reply.json(o("status", "200", "response", "you already submitted"));
            }
            if (!"POST".equals(call.method)) {
                return Backend.Reply.json(o("status", "200", "response", questions));
            }
            JSONObject answers = f.optJSONObject("question");
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = questions.getJSONObject(i);
                String answer = answers == null ? "" : answers.optString(question.getString("id"), "");
                // the answer is the number of the label picked, 1 to 5
                if (!answer.matches("[1-5]") || question.optString("label" + answer).isEmpty()) {
                    return Backend.Reply.json(o("status", "400", "response",
                            "Please answer: " + question.getString("questionnaire")));
                }
            }
            String rating = f.optString("nps_rating", "");
            if (!rating.matches("[0-9]|10")) {
                return Backend.Reply.json(o("status", "400", "response", "Please rate us from 0 to 10"));
            }
            f.put("submitted", UserApi.now());
            SURVEYS.put(key, f);
            return Backend.Reply.json(o("status", "200", "response", "Survey Added"));
        }
    }

    private static Backend.Reply appFeedback(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        if (!UserApi.isPhone(f.optString("phone", ""))) {
            return status("fail", "Please enter a valid mobile number.");
        }
        if (f.optString("concern", "").trim().isEmpty() || f.optString("suggestion", "").trim().isEmpty()) {
            return status("fail", "Please choose the issue and write your feedback.");
        }
        synchronized (FEEDBACK) {
            f.put("received", UserApi.now());
            FEEDBACK.add(f);
        }
        return status("success", "Thanks, we shall get back to you soon.");
    }

    // ---------------------------------------------------------------------------------------------
    // Customer support: issues, tickets and threads
    // ---------------------------------------------------------------------------------------------

    /** The issue of this id among the given ones (and their children, when deep), or null. */
    private static JSONObject issue(JSONArray issues, String id, boolean deep) throws Exception {
        for (int i = 0; issues != null && i < issues.length(); i++) {
            JSONObject issue = issues.getJSONObject(i);
            if (issue.getString("issue_id").equals(id)) {
                return issue;
            }
            JSONObject child = deep ? issue(issue.optJSONArray("children"), id, true) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static JSONArray issueList(JSONArray issues) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; issues != null && i < issues.length(); i++) {
            list.put(o("issue_id", issues.getJSONObject(i).getString("issue_id"),
                    "name", issues.getJSONObject(i).getString("name")));
        }
        return list;
    }

    /**
     * GET: the top issues, the children of parent_id or of child_id (a 404 where it has none), or (action
     * listissues) the user's tickets of an order. POST: a new ticket.
     */
    private static Backend.Reply supportIssues(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        JSONArray tree = lists().getJSONArray("support_issues");
        if ("POST".equals(call.method)) {
            return newTicket(call, f, tree);
        }
        if ("listissues".equals(f.optString("action"))) {
            JSONObject user = UserApi.secureUser(call);
            if (user == null) {
                return UserApi.invalidToken();
            }
            JSONArray tickets = new JSONArray();
            synchronized (TICKETS) {
                for (JSONObject ticket : TICKETS.values()) {
                    if (ticket.getString("user_id").equals(user.getString("user_id"))
                            && ticket.getString("order_id").equals(f.optString("order_id"))) {
                        tickets.put(new JSONObject(ticket.toString()));
                    }
                }
            }
            return Backend.Reply.json(o("status", "success", "response", tickets));
        }
        String parent = f.optString("parent_id", f.optString("child_id", ""));
        if (parent.isEmpty()) {
            return Backend.Reply.json(o("status", "success", "response", issueList(tree)));
        }
        JSONObject issue = issue(tree, parent, true);
        JSONArray children = issue == null ? null : issue.optJSONArray("children");
        if (children == null || children.length() == 0) {
            // no level below this issue: no list, so the form loads none and keeps that level hidden
            return Backend.Reply.status(404, o("status", "fail", "message", "No issues under " + parent + "."));
        }
        return Backend.Reply.json(o("status", "success", "response", issueList(children)));
    }

    private static Backend.Reply newTicket(Backend.Call call, JSONObject f, JSONArray tree) throws Exception {
        JSONObject user = UserApi.secureUser(call);
        if (user == null) {
            return UserApi.invalidToken();
        }
        JSONObject top = issue(tree, f.optString("subject", ""), false);
        JSONObject sub = top == null ? null : issue(top.optJSONArray("children"), f.optString("subissues", ""), false);
        JSONObject subSub = sub == null ? null : issue(sub.optJSONArray("children"), f.optString("sub_subissues", ""), false);
        String message = f.optString("message", "").trim();
        if (top == null) {
            return Backend.Reply.json(o("statusName", "failed", "response", "Please select the issue."));
        }
        if (f.optString("orderid", "").isEmpty()) {
            return Backend.Reply.json(o("statusName", "failed", "response", "The order number is missing."));
        }
        if (message.isEmpty()) {
            return Backend.Reply.json(o("statusName", "failed", "response", "Please write your message."));
        }
        StringBuilder serviceType = new StringBuilder(top.getString("name"));
        for (JSONObject level : new JSONObject[]{sub, subSub}) {
            if (level != null) {
                serviceType.append(" > ").append(level.getString("name"));
            }
        }
        String number = String.valueOf(NEXT_TICKET.getAndIncrement());
        String email = f.optString("email", "").isEmpty() ? user.optString("email") : f.optString("email");
        JSONObject ticket = o("ticket_number", number, "order_id", f.getString("orderid"),
                "issue_id", top.getString("issue_id"), "sub_issue_id", sub == null ? "" : sub.getString("issue_id"),
                "sub_sub_issue_id", subSub == null ? "" : subSub.getString("issue_id"),
                "service_type", serviceType.toString(), "customer_comments", message, "ticket_channel", "App",
                "date", today(0), "last_modified", today(0),
                "customer_name", (user.optString("firstname") + " " + user.optString("lastname")).trim(),
                "customer_contact", user.optString("phone"), "customer_email", email,
                "status", "Open", "ticket_status", "Open", "user_id", user.getString("user_id"),
                "threads", new JSONArray().put(o("title", serviceType.toString(), "message", message,
                        "date", today(0), "from", "customer")));
        synchronized (TICKETS) {
            TICKETS.put(number, ticket);
        }
        UserSms.send(email, "We have received your request. Your ticket number is " + number + ".");
        return Backend.Reply.json(o("status", "success", "statusName", "success",
                "response", "Your ticket no. " + number + " has been raised. Our team will get back to you within"
                        + " 48 hours."));
    }

    /** The support host's thread API: a customer's comment on their ticket. */
    private static Backend.Reply addThread(Backend.Call call) throws Exception {
        JSONObject f = fields(call);
        String message = f.optString("message", "").trim();
        synchronized (TICKETS) {
            JSONObject ticket = TICKETS.get(f.optString("ticketNum", ""));
            if (ticket == null) {
                return Backend.Reply.status(404, o("status", "fail", "message", "No such ticket."));
            }
            if (!ticket.getString("customer_email").equalsIgnoreCase(f.optString("customer_e_mail", ""))) {
                return Backend.Reply.status(403, o("status", "fail", "message", "The ticket is not yours."));
            }
            if (message.isEmpty()) {
                return Backend.Reply.status(400, o("status", "fail", "message", "The message is empty."));
            }
            ticket.getJSONArray("threads").put(o("title", f.optString("title", ""), "message", message,
                    "date", today(0), "from", "customer"));
            ticket.put("customer_comments", message).put("last_modified", today(0));
            return Backend.Reply.json(o("status", "success", "message", "Thread added",
                    "ticket_number", ticket.getString("ticket_number"),
                    "threads", ticket.getJSONArray("threads").length()));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Cash on delivery: the order is confirmed by an OTP to the buyer's phone
    // ---------------------------------------------------------------------------------------------

    private static Backend.Reply orderGenerateOtp(Backend.Call call) throws Exception {
        JSONObject user = UserApi.secureUser(call);
        if (user == null) {
            return UserApi.invalidToken();
        }
        JSONObject f = fields(call);
        String orderId = f.optString("order_id", "");
        if (orderId.isEmpty()) {
            return Backend.Reply.json(o("status", "400", "response", o("auto_confirm", "0",
                    "message", "order_id is required")));
        }
        String phone = user.optString("phone");
        JSONArray addresses = user.getJSONArray("addresses");
        for (int i = 0; i < addresses.length(); i++) {
            if (addresses.getJSONObject(i).optString("profile_id").equals(f.optString("user_profile_id"))
                    && UserApi.isPhone(addresses.getJSONObject(i).optString("s_phone"))) {
                phone = addresses.getJSONObject(i).optString("s_phone");
            }
        }
        UserApi.sendOtp("order", orderId, user.getString("user_id"), phone, null, null);
        return Backend.Reply.json(o("status", "200", "response", o("auto_confirm", "0",
                "message", "OTP sent to ******" + phone.substring(Math.max(0, phone.length() - 4)))));
    }

    private static Backend.Reply orderVerifyOtp(Backend.Call call) throws Exception {
        JSONObject user = UserApi.secureUser(call);
        if (user == null) {
            return UserApi.invalidToken();
        }
        JSONObject f = fields(call);
        UserApi.Otp otp = UserApi.checkOtp("order", f.optString("order_id", ""), f.optString("otp"));
        boolean ok = otp != null && otp.userId.equals(user.getString("user_id"));
        return Backend.Reply.json(o("status", "200", "response", o("order_status_response",
                o("status", ok ? "Y" : "N", "message", ok ? "Order confirmed" : "The OTP is incorrect"))));
    }
}
