/*
 * Backend stand-in, selling a used mobile (the C2B screen): the brands, their models and the condition
 * questions of resale.json beside this file (resell_mobile with type=dropdown), the price quote for a
 * model and the answers (resell_mobile, POST: the model's base price, each answer keeping its percent
 * of it), and the quote read back by its info id (c2b_user_detail), for the user who asked for it.
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static stubs.backend.CatalogApi.o;

final class ResaleApi {

    private static final String API = "/api/";

    private static JSONObject data;
    /** Quotes by info id. */
    private static final Map<String, JSONObject> QUOTES = new LinkedHashMap<>();
    private static final AtomicInteger INFO_IDS = new AtomicInteger(7000);

    private ResaleApi() {
    }

    static void register() {
        Backend.route(API + "resell_mobile", ResaleApi::resellMobile);
        Backend.route(API + "c2b_user_detail", ResaleApi::userDetail);
    }

    /** The seed file: the system property stubs.resale, the source tree, or the class path. */
    private static synchronized JSONObject data() throws Exception {
        if (data == null) {
            File file = new File(System.getProperty("stubs.resale", "stubs/stubs/backend/resale.json"));
            String text = null;
            if (file.isFile()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } else {
                try (InputStream in = ResaleApi.class.getResourceAsStream("resale.json")) {
                    if (in != null) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                        text = bytes.toString("UTF-8");
                    }
                }
            }
            if (text == null) {
                throw new IllegalStateException("resale.json not found (run from the project directory or set stubs.resale)");
            }
            data = new JSONObject(text);
        }
        return data;
    }

    private static JSONObject find(JSONArray list, String id) throws Exception {
        for (int i = 0; id != null && i < list.length(); i++) {
            if (list.getJSONObject(i).optString("id").equals(id.trim())) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static Backend.Reply fail(String message) throws Exception {
        return Backend.Reply.json(o("status", "fail", "message", message));
    }

    // ---------------------------------------------------------------------------------------------
    // resell_mobile
    // ---------------------------------------------------------------------------------------------

    private static Backend.Reply resellMobile(Backend.Call call) throws Exception {
        if ("POST".equals(call.method)) {
            return quote(call);
        }
        JSONObject data = data();
        String brandId = call.param("brand_id");
        if (brandId != null) {
            // the chosen brand's models
            return Backend.Reply.json(o("status", "success", "response", new JSONArray().put(models(brandId))));
        }
        // the brands, the models (none until a brand is chosen) and the questions, in that order
        JSONArray brands = new JSONArray();
        JSONArray list = data.getJSONArray("brands");
        for (int i = 0; i < list.length(); i++) {
            brands.put(o("id", list.getJSONObject(i).optString("id"), "label", list.getJSONObject(i).optString("label")));
        }
        JSONArray questions = new JSONArray();
        list = data.getJSONArray("questions");
        for (int i = 0; i < list.length(); i++) {
            JSONObject question = list.getJSONObject(i);
            JSONArray options = new JSONArray();
            for (int k = 0; k < question.getJSONArray("options").length(); k++) {
                JSONObject option = question.getJSONArray("options").getJSONObject(k);
                options.put(o("key", option.optString("key"), "value", option.optString("value")));
            }
            questions.put(o("label", question.optString("label"), "answer_key", question.optString("answer_key"),
                    "option_type", question.optString("option_type"), "options", options));
        }
        JSONArray response = new JSONArray()
                .put(o("label", "Mobile Brand", "data", brands))
                .put(models(null))
                .put(o("label", data.optString("questions_label"), "data", questions));
        return Backend.Reply.json(o("status", "success", "response", response,
                "additional_info", o("banner_url", data.getJSONArray("banners"))));
    }

    private static JSONObject models(String brandId) throws Exception {
        JSONArray models = new JSONArray();
        JSONArray list = data().getJSONArray("models");
        for (int i = 0; brandId != null && i < list.length(); i++) {
            JSONObject model = list.getJSONObject(i);
            if (model.optString("brand_id").equals(brandId.trim())) {
                models.put(o("id", model.optString("id"), "label", model.optString("label")));
            }
        }
        return o("label", "Mobile Model", "data", models);
    }

    /**
     * The price of a model in the condition the answers give: its base price, each answer keeping its
     * option's percent of it, in tens of rupees. The quote is kept under a new info id, with the user
     * who asked (none for a guest), the pincode and zone of the pickup, and the answers.
     */
    private static Backend.Reply quote(Backend.Call call) throws Exception {
        JSONObject data = data();
        JSONObject body = OrderData.body(call);
        JSONObject model = find(data.getJSONArray("models"), body.optString("model_id", null));
        if (model == null) {
            return fail("Please select your mobile model");
        }
        double price = model.optInt("base_price");
        JSONObject answers = new JSONObject();
        JSONArray questions = data.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            String key = body.optString(question.optString("answer_key"), null);
            JSONObject option = null;
            JSONArray options = question.getJSONArray("options");
            for (int k = 0; key != null && k < options.length(); k++) {
                if (options.getJSONObject(k).optString("key").equals(key.trim())) {
                    option = options.getJSONObject(k);
                }
            }
            if (option == null) {
                return fail("Please answer '" + question.optString("label") + "'");
            }
            price = price * option.optInt("percent") / 100;
            answers.put(question.optString("answer_key"), option);
        }
        int sellingPrice = (int) (price / 10) * 10;
        String userId = UserApi.userId(call);
        JSONObject brand = find(data.getJSONArray("brands"), model.optString("brand_id"));
        String infoId = String.valueOf(INFO_IDS.incrementAndGet());
        JSONObject quote = o("info_id", infoId, "user_id", userId == null ? "" : userId, "model", model, "brand", brand,
                "answers", answers, "selling_price", sellingPrice, "merchant_id", data.optString("merchant_id"),
                "pin_code", body.optString("pin_code"), "zone", body.optString("zone"), "at", OrderData.now());
        synchronized (QUOTES) {
            QUOTES.put(infoId, quote);
        }
        return Backend.Reply.json(o("status", "success", "response", o("selling_price", String.valueOf(sellingPrice),
                "merchant_id", data.optString("merchant_id"), "info_id", infoId)));
    }

    // ---------------------------------------------------------------------------------------------
    // c2b_user_detail
    // ---------------------------------------------------------------------------------------------

    /**
     * A quote by its info id: the model, its brand, the price and each answer (its text, and its key
     * under answer_key + "_key"). A user's quote is given to that user only; a guest's to whoever holds
     * its info id.
     */
    private static Backend.Reply userDetail(Backend.Call call) throws Exception {
        String infoId = call.param("info_id");
        JSONObject quote;
        synchronized (QUOTES) {
            quote = infoId == null ? null : QUOTES.get(infoId.trim());
        }
        String owner = quote == null ? "" : quote.optString("user_id");
        if (quote == null || (!owner.isEmpty() && !owner.equals(UserApi.userId(call)))) {
            return fail("No quote found");
        }
        JSONObject model = quote.getJSONObject("model");
        JSONObject brand = quote.optJSONObject("brand");
        JSONObject response = o("info_id", quote.optString("info_id"), "model_id", model.optString("id"),
                "model", model.optString("label"), "brand_name", brand == null ? "" : brand.optString("label"),
                "brand_logo", brand == null ? "" : brand.optString("logo"),
                "price", String.valueOf(quote.optInt("selling_price")), "product_id", model.optString("product_id"));
        JSONObject answers = quote.getJSONObject("answers");
        for (Iterator<String> it = answers.keys(); it.hasNext(); ) {
            String key = it.next();
            response.put(key, answers.getJSONObject(key).optString("value"));
            response.put(key + "_key", answers.getJSONObject(key).optString("key"));
        }
        return Backend.Reply.json(o("status", "success", "response", response));
    }
}
