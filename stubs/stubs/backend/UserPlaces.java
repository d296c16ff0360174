/*
 * Backend stand-in, users part: the places behind the address form. Stands in for the maps place search
 * that AddAddressActivity asks of maps.googleapis.com (autocomplete and place details, in that API's
 * JSON shape), answering from the small list of places in places.json beside this file; and the
 * store's pincode lookup (check_pincode), from the pincodes listed there.
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static stubs.backend.UserApi.fields;
import static stubs.backend.UserApi.o;

final class UserPlaces {

    /** The state codes of the address forms (the app's Constants.STATES_CODE). */
    private static final List<String> STATE_CODES = Arrays.asList(
            "AN", "AP", "AR", "AS", "BR", "CH", "CT", "DN", "DL", "GA", "GJ", "HR", "HP", "JK", "JH", "KA",
            "KL", "LA", "LD", "MP", "MH", "MN", "ML", "MZ", "NL", "OR", "PY", "PB", "RJ", "SK", "TN", "TG",
            "TR", "UP", "UT", "WB");

    private static JSONObject places;

    private UserPlaces() {
    }

    static void register() {
        Backend.route("/maps/api/place/autocomplete/json", UserPlaces::autocomplete);
        Backend.route("/maps/api/place/details/json", UserPlaces::details);
        Backend.route("/api/check_pincode", UserPlaces::checkPincode);
    }

    static boolean isStateCode(String code) {
        return code != null && STATE_CODES.contains(code);
    }

    private static synchronized JSONObject places() {
        if (places == null) {
            places = UserApi.data("places.json");
        }
        return places;
    }

    private static String description(JSONObject place) {
        return place.optString("premise") + ", " + place.optString("sublocality_level_1") + ", "
                + place.optString("city") + ", " + place.optString("state") + ", India";
    }

    private static Backend.Reply denied(Backend.Call call) {
        // Any non-empty key passes here, unlike the real Places API, which also answers
        // REQUEST_DENIED for a key that is invalid or not enabled for it.
        return call.param("key", "").isEmpty()
                ? Backend.Reply.json(o("status", "REQUEST_DENIED", "error_message", "You must use an API key."))
                : null;
    }

    /** The places whose description holds every word of the input, e.g. "kothrud pune". */
    private static Backend.Reply autocomplete(Backend.Call call) throws Exception {
        Backend.Reply denied = denied(call);
        if (denied != null) {
            return denied;
        }
        String input = call.param("input", "").toLowerCase(Locale.US).trim();
        JSONArray predictions = new JSONArray();
        JSONArray all = places().getJSONArray("places");
        for (int i = 0; i < all.length() && !input.isEmpty(); i++) {
            JSONObject place = all.getJSONObject(i);
            String description = description(place);
            boolean matches = true;
            // Each input word need only appear somewhere in the description, and matches keep the
            // order of the list in places.json, unlike the real autocomplete service, which ranks
            // its predictions.
            for (String word : input.split("[^\\p{L}\\p{N}]+")) {
                matches &= description.toLowerCase(Locale.US).contains(word);
            }
            if (matches) {
                predictions.put(o("description", description, "place_id", place.getString("place_id"),
                        "types", new JSONArray().put("geocode"),
                        "structured_formatting", o("main_text", place.getString("premise"),
                                "secondary_text", description.substring(place.getString("premise").length() + 2))));
            }
        }
        return Backend.Reply.json(o("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS",
                "predictions", predictions));
    }

    private static JSONObject component(String name, String... types) {
        JSONArray list = new JSONArray();
        for (String type : types) {
            list.put(type);
        }
        return o("long_name", name, "short_name", name, "types", list);
    }

    private static Backend.Reply details(Backend.Call call) throws Exception {
        Backend.Reply denied = denied(call);
        if (denied != null) {
            return denied;
        }
        // Only the place id is read, so any fields or language parameter is ignored and the same
        // set of fields always comes back, whereas real Place Details returns just the fields
        // asked for.
        String placeId = call.param("placeid", call.param("place_id", ""));
        JSONArray all = places().getJSONArray("places");
        for (int i = 0; i < all.length(); i++) {
            JSONObject place = all.getJSONObject(i);
            if (!place.getString("place_id").equals(placeId)) {
                continue;
            }
            JSONArray components = new JSONArray()
                    .put(component(place.getString("premise"), "premise"))
                    .put(component(place.getString("sublocality_level_1"), "sublocality_level_1", "sublocality",
                            "political"))
                    .put(component(place.getString("sublocality_level_2"), "sublocality_level_2", "sublocality",
                            "political"))
                    .put(component(place.getString("city"), "locality", "political"))
                    .put(component(place.getString("city"), "administrative_area_level_2", "political"))
                    .put(component(place.getString("state"), "administrative_area_level_1", "political"))
                    .put(component("India", "country", "political"))
                    .put(component(place.getString("postal_code"), "postal_code"));
            String formatted = place.getString("premise") + ", " + place.getString("sublocality_level_2") + ", "
                    + place.getString("sublocality_level_1") + ", " + place.getString("city") + ", "
                    + place.getString("state") + " " + place.getString("postal_code") + ", India";
            return Backend.Reply.json(o("status", "OK", "result", o("place_id", placeId,
                    "name", place.getString("premise"), "address_components", components,
                    "formatted_address", formatted,
                    "geometry", o("location", o("lat", place.getDouble("lat"), "lng", place.getDouble("lng"))))));
        }
        return Backend.Reply.json(o("status", "NOT_FOUND"));
    }

    /** City and state code of a pincode. */
    private static Backend.Reply checkPincode(Backend.Call call) throws Exception {
        String pincode = fields(call).optString("pincode", "");
        JSONArray all = places().getJSONArray("pincodes");
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.getJSONObject(i);
            if (entry.getString("pincode").equals(pincode)) {
                String code = entry.getString("code");
                return Backend.Reply.json(o("status", "200", "response", o("pincode", pincode,
                        "city_name", entry.getString("city_name"), "code", code)));
            }
        }
        return Backend.Reply.json(o("status", "404", "message", "The pincode " + pincode + " was not found."));
    }
}
