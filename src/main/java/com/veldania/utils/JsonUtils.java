/*
 * Null-tolerant accessors over org.json. Each getter checks its container and key or index first,
 * swallows any exception, and returns null, zero, false or a supplied default. Callers never see
 * JSONException, but they also cannot tell a missing key from a value of the wrong type. A few
 * helpers change shape: an object of objects becomes an array, and a string becomes an object.
 */
package com.veldania.utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Private constructor keeps this a static-only holder.
     */
    private JsonUtils() {

    }

    public static String getString(String keyName, JSONObject jsonObj) {
        try {
            if (jsonObj != null && jsonObj.has(keyName)) {
                return jsonObj.getString(keyName);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getString(String keyName, JSONObject jsonObj, String defaultValue) {
        try {
            if (jsonObj != null && jsonObj.has(keyName)) {
                return jsonObj.getString(keyName);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static String getString(int index, JSONArray jsonArray) {
        try {
            // Only the upper bound is checked; a negative index throws inside getString, and that
            // gives null.
            if (jsonArray != null && jsonArray.length() > index) {
                return jsonArray.getString(index);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static int getInt(String keyName, JSONObject jsonObj) {
        try {
            if (jsonObj != null && jsonObj.has(keyName)) {
                // org.json coerces numeric strings, so "42" gives 42 and 4.9 gives 4. A
                // non-numeric value throws and falls through to 0.
                return jsonObj.getInt(keyName);
            }
        } catch (Exception e) {
        }
        // A missing key, a null object and a stored 0 all return the same 0.
        return 0;
    }

    public static int getInt(String keyName, JSONObject jsonObj, int defaultVal) {
        try {
            if (jsonObj != null && jsonObj.has(keyName)) {
                return jsonObj.getInt(keyName);
            }
        } catch (Exception e) {
        }
        return defaultVal;
    }

    public static long getLong(String keyName, JSONObject jsonObj, long defaultValue) {
        try {
            if (jsonObj != null && jsonObj.has(keyName)) {
                return jsonObj.getLong(keyName);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static double getDouble(String keyName, JSONObject jsonObj) {
        try {
            if (jsonObj != null && jsonObj.has(keyName)) {
                return jsonObj.getDouble(keyName);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static boolean getBoolean(String keyName, JSONObject jsonObj) {
        try {
            if (jsonObj != null && jsonObj.has(keyName)) {
                // Strings "true" and "false" are accepted case-insensitively by org.json; anything
                // else gives false.
                return jsonObj.getBoolean(keyName);
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean getBoolean(String keyName, JSONObject jsonObj, boolean defaultValue) {
        try {
            if (jsonObj != null && jsonObj.has(keyName)) {
                return jsonObj.getBoolean(keyName);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static JSONObject getJsonObject(String keyName, JSONObject jsonObj) {
        try {
            // The instanceof check returns null for a non-object value without throwing. The
            // default-value overload below skips that check and reaches its default through the
            // caught exception instead.
            if (jsonObj != null && jsonObj.has(keyName) && jsonObj.get(keyName) instanceof JSONObject) {
                return jsonObj.getJSONObject(keyName);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static JSONObject getJsonObject(String keyName, JSONObject jsonObj, JSONObject defaultVal) {
        try {
            if (jsonObj != null && jsonObj.has(keyName)) {
                return jsonObj.getJSONObject(keyName);
            }
        } catch (Exception e) {
        }
        return defaultVal;
    }

    public static JSONObject getJsonObject(int index, JSONArray jsonArray) {
        try {
            if (jsonArray != null && jsonArray.length() > index) {
                return jsonArray.getJSONObject(index);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same result as the (int, JSONArray) overload, with the parameters in the other order.
     */
    public static JSONObject getJsonObject(JSONArray jsonArray, int index) {
        try {
            if (jsonArray != null && jsonArray.length() > index) {
                return jsonArray.getJSONObject(index);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static JSONArray getJsonArray(String keyName, JSONObject jsonObj) {
        try {
            if (jsonObj != null && jsonObj.has(keyName)) {
                // An object value is flattened into an array of its object-valued members, and any
                // other type yields null.
                if (jsonObj.get(keyName) instanceof JSONArray) {
                    return jsonObj.getJSONArray(keyName);
                } else if (jsonObj.get(keyName) instanceof JSONObject) {
                    return convertIntoJsonArray(jsonObj.getJSONObject(keyName));
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static JSONArray getJsonArray(String keyName, JSONObject jsonObj, JSONArray defaultValue) {
        try {
            // Unlike the two-argument overload, an object value is not converted, so it returns
            // defaultValue.
            if (jsonObj != null && jsonObj.has(keyName) && jsonObj.get(keyName) instanceof JSONArray) {
                return jsonObj.getJSONArray(keyName);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static JSONArray getJsonArray(int index, JSONArray jsonArray) {
        try {
            // No bounds check; an out-of-range index or a non-array element throws, and that gives
            // null.
            if (jsonArray != null) {
                return jsonArray.getJSONArray(index);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static void putData(String key, Object value, JSONObject jsonObj) {

        try {
            // Only JSONException is swallowed, so jsonObj must be non-null.
            jsonObj.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static JSONArray convertIntoJsonArray(JSONObject jsonObject) {
        // Members that are not objects are skipped. Example: {"a":{},"b":5,"c":{}} becomes a
        // two-element array, in the order keys() yields.
        Iterator keys = jsonObject.keys();
        JSONArray jsonArray = new JSONArray();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                jsonArray.put(jsonObject.getJSONObject(key));
            } catch (JSONException e) {
            }
        }
        return jsonArray;
    }

    public static JSONObject getJsonObject(String response) {
        try {
            // null, "" and malformed JSON all return null.
            if (response != null && !"".equals(response))
                return new JSONObject(response);
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean getBooleanFromString(String keyName, JSONObject jsonObject) {
        try {
            // Only "Y" (any case) or "1" count as true, so "N", "0" and even "true" give false. A
            // null object throws and is caught, which also gives false.
            if (jsonObject.has(keyName))
                return "Y".equalsIgnoreCase(jsonObject.getString(keyName)) || "1".equalsIgnoreCase(jsonObject.getString(keyName));
            else return false;
        } catch (Exception e) {
        }
        return false;
    }
}
