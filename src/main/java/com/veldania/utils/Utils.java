/*
 * Static helpers shared by the app's screens; the class is never instantiated and most members are
 * plain functions. objectValidator is the common test for a usable value, and parseInt/parseFloat
 * turn server text into numbers that fall back to 0. Login data goes into SharedPrefUtils keys
 * (user_id, login_status_new, token, token_expiry_time, session_id) that the session helpers read
 * back. Process-wide state lives in MBOX_REPLIES, which feeds the home page's A/B block filter,
 * and in the Constants fields filled during the splash step. That step runs executeDealParsing off
 * the main thread, then loadAppSettings, then opens HomeActivity.
 */
package com.veldania.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.adobe.mobile.Target;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.CategoryBean;
import com.veldania.bean.DealsBean;
import com.veldania.bean.DynamicProductBean;
import com.veldania.bean.NewHomeBean;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.db.ExecutionQuery;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.listener.ZoneLisner;
import com.veldania.network.NetworkRequest;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The app's general helpers: value checks and parsing, prices, keyboard and screen sizes, the
 * user's session and login data, tracking shortcuts, the home page parsers and the start of the
 * app after the splash.
 */
public class Utils {

    /**
     * Name of a file inside the app's cache directory; getCategoryBean reads it through readFile,
     * which yields null when the file is not there.
     */
    private static final String CATEGORY_CACHE_FILE = "category_cache_items_v2.cache";

    /** Replies of Adobe Target mboxes, by mbox name. */
    private static final Map<String, String> MBOX_REPLIES = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * True for a usable value: not null, and for text not blank nor "null"; collections, maps,
     * arrays and JSON arrays must hold at least one entry; a Boolean is its own value (a setting
     * that is off fails).
     */
    public static boolean objectValidator(Object object) {
        // The checks run in order. A Boolean is judged by its value before the final catch-all,
        // and anything not matched below, such as any Number including 0, counts as usable.
        if (object == null) {
            return false;
        }
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        if (object instanceof CharSequence) {
            // The text is trimmed first, so "  " and " NULL " both fail, while "0" passes because
            // only blank text and the word null are rejected.
            String value = object.toString().trim();
            return value.length() > 0 && !"null".equalsIgnoreCase(value);
        }
        if (object instanceof Collection) {
            return !((Collection) object).isEmpty();
        }
        if (object instanceof Map) {
            return !((Map) object).isEmpty();
        }
        if (object instanceof JSONArray) {
            return ((JSONArray) object).length() > 0;
        }
        if (object instanceof JSONObject) {
            return ((JSONObject) object).length() > 0;
        }
        // Arrays of any element type, primitive ones too, are measured through reflection.
        if (object.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(object) > 0;
        }
        return true;
    }

    /**
     * Whole number of the text, 0 for anything that is not a number. A decimal such as "499.00"
     * gives its whole part.
     */
    public static int parseInt(String value) {
        if (!objectValidator(value)) {
            return 0;
        }
        try {
            // The text is first tried as a whole number, so "42 " gives 42 after the trim.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // Falls back to a double and truncates toward zero: "-2.7" gives -2 and "1e3" gives
            // 1000. A value beyond the int range such as "3000000000" also lands here, and the
            // narrowing cast clamps it to Integer.MAX_VALUE.
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e1) {
                // Text that is no number at all, e.g. "abc", gives 0 just like empty input, so a
                // caller cannot tell a real 0 from a bad value.
                return 0;
            }
        }
    }

    /**
     * Number of the text, 0 for anything that is not a number.
     */
    public static float parseFloat(String value) {
        if (!objectValidator(value)) {
            return 0;
        }
        try {
            // Float.parseFloat also accepts forms such as "1e2" (100) and "NaN", which come back
            // as such rather than as 0.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads a flag that the server sends as true/false, 1/0, "1"/"0" or "Y"/"N"; a missing key is false.
     */
    public static boolean setBooleanValue(JSONObject jsonObject, String key) {
        // A null object and an absent key both give false.
        if (jsonObject == null || !jsonObject.has(key)) {
            return false;
        }
        Object value = jsonObject.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue truncates, so 1.9 counts as true while 2 and 0 count as false.
            return ((Number) value).intValue() == 1;
        }
        // Other values, strings and JSONObject.NULL among them, are compared as text: "1", "true",
        // "yes" and "Y" in any case are true; "N", "0" and "null" are false.
        String text = String.valueOf(value).trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text) || "Y".equalsIgnoreCase(text);
    }

    /**
     * Whether the text is an email address; the check is CommonUtils.isValidEmail's.
     */
    public static boolean validateEmail(String email) {
        return CommonUtils.isValidEmail(email);
    }

    public static int randInt(int min, int max) {
        // Both bounds are included: (1, 6) gives nextInt(6) + 1, that is 1 to 6. A max below min
        // makes the bound zero or less, and nextInt then throws IllegalArgumentException. A new
        // Random is made on every call.
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * Rounds a coordinate to two decimals, which is the grain the zone lookup works at.
     */
    public static double roundOff(double value) {
        // Scaled by 100, rounded to a whole number and scaled back: 12.3456 becomes 1234.56,
        // rounds to 1235 and gives 12.35; -12.3456 gives -12.35.
        return Math.round(value * 100d) / 100d;
    }

    /**
     * Raises a quantity to the next multiple of the product's quantity step, e.g. 5 with step 2
     * gives 6. A step below 2 leaves the quantity as it is.
     */
    public static int roundOffQty(int quantity, int step) {
        // A step of 0 or 1, or a quantity of 0 or less, comes back unchanged; this also keeps the
        // modulo below away from a zero step.
        if (step <= 1 || quantity <= 0) {
            return quantity;
        }
        int remainder = quantity % step;
        // e.g. quantity 7 with step 3 leaves remainder 1, so 7 + 2 = 9; quantity 9 stays 9.
        return remainder == 0 ? quantity : quantity + (step - remainder);
    }

    /**
     * Each word with a capital first letter and the rest small.
     */
    public static String getTitleCase(String text) {
        // Null, blank or "null" text gives "" before WordUtils is reached; other text is trimmed
        // first.
        if (!objectValidator(text)) {
            return "";
        }
        return WordUtils.capitalizeFully(text.trim());
    }

    /**
     * The price the buyer pays: the third (offer) price when there is one, else the price, else
     * the list price.
     */
    public static int getFinalPrice(int listPrice, int price, int thirdPrice) {
        // e.g. (999, 799, 749) gives 749, (999, 799, 0) gives 799, (999, 0, 0) gives 999 and all
        // zeros give 0. The offer price wins even when it lies above the price.
        if (thirdPrice > 0) {
            return thirdPrice;
        }
        if (price > 0) {
            return price;
        }
        return listPrice;
    }

    /**
     * The lowest of the prices above zero, 0 when none is.
     */
    public static int getLowestPriceValue(int listPrice, int price, int thirdPrice) {
        int lowest = 0;
        // Zeros mean "no price" and are skipped: (999, 0, 749) gives 749 and (0, 799, 0) gives
        // 799. Unlike getFinalPrice, a third price above the price loses: (999, 799, 849) gives
        // 799.
        for (int value : new int[]{listPrice, price, thirdPrice}) {
            if (value > 0 && (lowest == 0 || value < lowest)) {
                lowest = value;
            }
        }
        return lowest;
    }

    /**
     * {amount off, percent off} of the final price against the list price (the price when there
     * is no list price). Both are 0 when there is no saving.
     */
    public static float[] discount(float listPrice, float price, float thirdPrice) {
        // The same choice as getFinalPrice, done in float.
        float finalPrice = thirdPrice > 0 ? thirdPrice : (price > 0 ? price : listPrice);
        float mrp = listPrice > 0 ? listPrice : price;
        float[] result = new float[]{0, 0};
        // e.g. (1000, 800, 750): 750 against 1000 gives {250, 25}. For (0, 800, 600) there is no
        // list price, so 600 against 800 gives {200, 25}. A final price at or above the reference
        // price leaves both at 0.
        if (mrp > 0 && finalPrice > 0 && finalPrice < mrp) {
            result[0] = mrp - finalPrice;
            result[1] = (result[0] * 100f) / mrp;
        }
        return result;
    }

    /**
     * Indian digit grouping of a whole amount, e.g. "1234567" gives "12,34,567". Text that is not
     * a number comes back as it is.
     */
    public static String priceFormatter(String amount) {
        if (!objectValidator(amount)) {
            return "";
        }
        try {
            // Parsed as a double and cast to long, so decimals are cut off: "1999.99" gives
            // "1,999".
            long value = (long) Double.parseDouble(amount.trim());
            boolean negative = value < 0;
            String digits = String.valueOf(Math.abs(value));
            StringBuilder builder = new StringBuilder();
            if (digits.length() <= 3) {
                builder.append(digits);
            } else {
                // The last three digits form one group, and every two digits before them form
                // another.
                String lastThree = digits.substring(digits.length() - 3);
                String rest = digits.substring(0, digits.length() - 3);
                StringBuilder grouped = new StringBuilder();
                // Trace of "1234567": lastThree is "567" and rest "1234". One pass moves ",34" to
                // the front of grouped and leaves rest "12", which is not longer than two, so the
                // loop stops. "12" goes in front, giving "12,34", and ",567" is appended:
                // "12,34,567". "12345" gives rest "12", no pass and "12,345".
                while (rest.length() > 2) {
                    grouped.insert(0, "," + rest.substring(rest.length() - 2));
                    rest = rest.substring(0, rest.length() - 2);
                }
                grouped.insert(0, rest);
                builder.append(grouped).append(',').append(lastThree);
            }
            // The sign is set aside before grouping and added back, so "-1500" gives "-1,500".
            return (negative ? "-" : "") + builder.toString();
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /**
     * Shows the three prices of a product: tvThirdPrice the final price, tvFirstPrice the list
     * price struck through when it is higher, tvSecondPrice the price struck through when an offer
     * (third) price lies below it and it differs from the list price. A price that is not shown is
     * GONE. Returns the final price.
     */
    public static int setPrice(Context context, int listPrice, int price, int thirdPrice,
                               TextView tvFirstPrice, TextView tvSecondPrice, TextView tvThirdPrice) {
        // The currency text comes from resources and is put before every price shown.
        String rupee = context.getString(R.string.rupee_symbol);
        int finalPrice = getFinalPrice(listPrice, price, thirdPrice);
        if (tvThirdPrice != null) {
            tvThirdPrice.setText(rupee + priceFormatter(String.valueOf(finalPrice)));
            tvThirdPrice.setVisibility(View.VISIBLE);
        }
        // Skipping a view that is also tvThirdPrice means a caller who passes one view twice does
        // not get the final price overwritten or hidden.
        if (tvSecondPrice != null && tvSecondPrice != tvThirdPrice) {
            // The price shows struck only between the list price and a lower offer price. (999,
            // 799, 749) shows 799; (999, 799, 0) hides it, since there is no offer; (799, 799,
            // 749) hides it, as the list price already shows that amount.
            showStruckPrice(tvSecondPrice, rupee, price,
                    thirdPrice > 0 && price > thirdPrice && price != listPrice);
        }
        if (tvFirstPrice != null && tvFirstPrice != tvThirdPrice) {
            // The list price shows struck whenever it is above the final price: (999, 799, 749)
            // shows 999 over 749, while (799, 799, 0) hides it.
            showStruckPrice(tvFirstPrice, rupee, listPrice, listPrice > finalPrice);
        }
        return finalPrice;
    }

    /**
     * Sets the text and adds the strike-through flag to the view's existing paint flags, or
     * removes the view from layout with GONE.
     */
    private static void showStruckPrice(TextView textView, String rupee, int value, boolean show) {
        if (show) {
            textView.setText(rupee + priceFormatter(String.valueOf(value)));
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Price pair of a product card: the lowest price in tvFinalPrice and, when it is lower, the
     * highest of list price and price struck through in tvFirstPrice (INVISIBLE otherwise, so
     * cards keep one height).
     */
    public static void discountSetting(int listPrice, int price, int thirdPrice, TextView tvFirstPrice, TextView tvFinalPrice) {
        // tvFinalPrice must not be null, because its context supplies the currency text.
        Context context = tvFinalPrice.getContext();
        String rupee = context.getString(R.string.rupee_symbol);
        // The card uses the lowest positive price, whereas setPrice puts the offer price first.
        int finalPrice = getLowestPriceValue(listPrice, price, thirdPrice);
        int mrp = Math.max(listPrice, price);
        tvFinalPrice.setText(rupee + priceFormatter(String.valueOf(finalPrice)));
        if (tvFirstPrice != null) {
            // e.g. (999, 799, 749): the lowest is 749 and the struck price max(999, 799) = 999.
            // The third price is not part of mrp, so (0, 0, 749) shows 749 with nothing struck,
            // and all zeros show 0.
            if (mrp > finalPrice && finalPrice > 0) {
                showStruckPrice(tvFirstPrice, rupee, mrp, true);
            } else {
                tvFirstPrice.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A rating with one decimal, "0" for no rating; a whole rating has no decimal ("4", "3.5").
     */
    public static String getRating(float rating) {
        if (rating <= 0) {
            return "0";
        }
        // Rounds to one decimal first: 4.04 becomes 4.0 and prints "4", while 3.46 becomes 3.5 and
        // prints "3.5".
        float rounded = Math.round(rating * 10f) / 10f;
        if (rounded == (int) rounded) {
            return String.valueOf((int) rounded);
        }
        return new DecimalFormat("0.0").format(rounded);
    }

    /**
     * A rating as stars for shared text, e.g. 3.6 gives "★★★★☆ " (rounded to whole stars out of
     * five); no rating gives "".
     */
    public static String getRatingInUnicode(float rating) {
        if (rating <= 0) {
            return "";
        }
        // Math.round of a float gives an int, rounding halves up: 3.6 gives 4, 2.5 gives 3, and
        // 0.3 gives 0, which still prints five empty stars because the rating is above 0. Math.min
        // caps ratings above 5 at five filled stars.
        int stars = Math.min(5, Math.round(rating));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            builder.append(i < stars ? "\u2605" : "\u2606");
        }
        return builder.append(" ").toString();
    }

    /**
     * The time now plus the given days, in the given pattern, e.g. ("yyyyMMddHH", 7).
     */
    public static String getCalculatedDateTime(String format, int daysToAdd) {
        Calendar calendar = Calendar.getInstance();
        // A negative count moves back in time; adding to DAY_OF_YEAR carries over month and year
        // ends.
        calendar.add(Calendar.DAY_OF_YEAR, daysToAdd);
        // Locale.ENGLISH keeps month names and digits the same whatever the device language.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * The date text in another pattern; the text as it is when it does not fit inputFormat.
     */
    public static String formatDate(String date, String inputFormat, String outputFormat) {
        if (!objectValidator(date)) {
            return "";
        }
        try {
            // The text must match inputFormat. A pattern that is itself invalid throws
            // IllegalArgumentException, which the catch below also turns into the text unchanged.
            Date parsed = new SimpleDateFormat(inputFormat, Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(outputFormat, Locale.ENGLISH).format(parsed);
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * A server time stamp in seconds as "dd MMM yyyy".
     */
    public static String getDate(long timeInSeconds) {
        // The stamp is in seconds and is multiplied into the milliseconds Date expects, so a value
        // already in ms would print a date far ahead. The device's time zone applies.
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(timeInSeconds * 1000L));
    }

    public static boolean checkInternetConnection(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            // Connected means an active network exists and reports isConnected. A missing manager,
            // no active network or any exception gives false.
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            Logger.log(e);
            return false;
        }
    }

    public static String getAndroidId(Context context) {
        try {
            // Settings.Secure can return null. Null and any error both come back as "", so callers
            // can append the id without a check.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            Logger.log(e);
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            // Flags 0 are enough, since only versionName is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            Logger.log(e);
            return "";
        }
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            // Only NameNotFoundException is caught; any other failure from the package manager
            // reaches the caller.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Pixels of a size given in dp, e.g. 16 dp on a 2x screen gives 32.
     */
    public static int getDipsFromPixel(Context context, float dips) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 px and gives 4, where getPixelsFromDP
        // rounds the same input to 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                context.getResources().getDisplayMetrics());
    }

    public static int getPixelsFromDP(Context context, int dp) {
        // Rounds to the nearest pixel: 3 dp × 1.5 = 4.5 gives 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Height of a full-width banner of the home and category pages (2:1).
     */
    public static int getBannerHeight(Activity activity) {
        // Integer division: a 1080 px wide screen gives 540.
        return CommonUtils.getScreenWidthDimension(activity) / 2;
    }

    /**
     * Height of the neighbourhood market banner (3:1).
     */
    public static int getNRHBannerHeight(Activity activity) {
        // A 1080 px wide screen gives 360.
        return CommonUtils.getScreenWidthDimension(activity) / 3;
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View focused = activity.getCurrentFocus();
            if (manager != null) {
                // With no focused view the decor view's window token is used, so the keyboard
                // still closes.
                manager.hideSoftInputFromWindow(focused != null ? focused.getWindowToken()
                        : activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public static void showSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        try {
            // The view takes focus before the input method is asked to show the keyboard for it.
            view.requestFocus();
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Type faces of the app's text: 1 medium, 2 regular, 3 bold, 4 light.
     */
    public static void setFont(Context context, TextView textView, int type) {
        if (textView == null) {
            return;
        }
        // Type 2 and any unlisted value fall to the default regular face. The names are system
        // font families resolved by Typeface.create.
        switch (type) {
            case 1:
                textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                break;
            case 3:
                textView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                break;
            case 4:
                textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                break;
            default:
                textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                break;
        }
    }

    public static void setActionBarTitle(ActionBar actionBar, String title) {
        if (actionBar == null) {
            return;
        }
        // Title display is switched on before the title is set, so the call also works where it
        // had been turned off.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * The title in the given colour, e.g. "#ffffff".
     */
    public static void setActionBarTitle(ActionBar actionBar, String title, String color) {
        if (actionBar == null) {
            return;
        }
        // A null title becomes empty text, since SpannableString needs a value.
        SpannableString text = new SpannableString(title == null ? "" : title);
        try {
            // A colour that Color.parseColor cannot read throws; the error is logged and the title
            // is still set, in the bar's own colour.
            text.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Logger.log(e);
        }
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(text);
    }

    public static void setActionBarTitle(ActionBar actionBar, String title, Context context) {
        setActionBarTitle(actionBar, title);
    }

    public static void setRecyclerViewLayoutManager(Context context, RecyclerView recyclerView, int layoutManagerType) {
        CommonUtils.setRecyclerViewLayoutManager(context, recyclerView, layoutManagerType);
    }

    /**
     * The page on top in the activity: the last added fragment that is shown, dialogs aside.
     */
    public static Fragment getCurrentVisibleFragment(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        // The support manager's fragments, in the order they were added.
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        // Walks from the last entry so the newest shown page wins, passing over null entries and
        // removed, hidden or dialog fragments. Returns null when nothing matches or the activity
        // is not a FragmentActivity.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && !fragment.isHidden()
                    && !(fragment instanceof DialogFragment)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Writes the bitmap as a JPEG file, e.g. a product image to share.
     */
    public static void copy(Bitmap bitmap, File file) throws IOException {
        if (bitmap == null || file == null) {
            return;
        }
        File parent = file.getParentFile();
        // Missing parent directories are made first, because FileOutputStream does not create
        // them.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 is the highest JPEG setting. The stream is closed in finally even when
            // compress or flush throws, and the IOException still reaches the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    public static void writeFile(String data, String directory, String fileName) {
        Writer writer = null;
        try {
            // The directory must already exist, and an existing file is replaced. Errors are
            // logged, not thrown, so the caller is not told of a failed write.
            writer = new OutputStreamWriter(new FileOutputStream(new File(directory, fileName)), "UTF-8");
            writer.write(data);
        } catch (IOException e) {
            Logger.log(e);
        } finally {
            // The writer is closed, flushing its buffer, whether or not the write failed.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.log(e);
                }
            }
        }
    }

    private static String readFile(File file) {
        // Gives null for a missing file or a read error; an empty file gives "".
        if (file == null || !file.exists()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            // Reads in 4096-char chunks until the reader reports -1.
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.log(e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.log(e);
                }
            }
        }
        return builder.toString();
    }

    /**
     * GZIP of the text, so a large response fits in a Bundle.
     */
    public static byte[] compress(String data) {
        if (data == null) {
            return null;
        }
        try {
            // The text length is only a starting capacity; the buffer grows if the GZIP output is
            // larger.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.length());
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(data.getBytes("UTF-8"));
            // close finishes the GZIP stream and writes its trailer, so the bytes must be taken
            // after it or they would be cut short.
            gzip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            Logger.log(e);
            return null;
        }
    }

    /**
     * The text that compress made into these bytes, or null when there are none or they are not
     * GZIP data.
     */
    public static String decompress(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            // The constructor reads the GZIP header, so bytes that are not GZIP fail here and,
            // like any later error, give null.
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4096-byte chunks until the end of the data.
            while ((read = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            gzip.close();
            // Decoded as UTF-8, the charset compress encodes with.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.log(e);
            return null;
        }
    }

    /**
     * A small bubble under the anchor with an optional bold first line and a message (both may be
     * HTML); a touch outside closes it.
     */
    public static void showToolTip(Activity activity, View anchor, String subText, String message) {
        if (activity == null || anchor == null || activity.isFinishing()) {
            return;
        }
        StringBuilder html = new StringBuilder();
        // Each part is added only when usable, and the line break goes between them only when both
        // are present.
        if (objectValidator(subText)) {
            html.append("<b>").append(subText).append("</b>");
        }
        if (objectValidator(message)) {
            if (html.length() > 0) {
                html.append("<br/>");
            }
            html.append(message);
        }
        // With neither part usable, nothing is shown.
        if (html.length() == 0) {
            return;
        }
        TextView textView = new TextView(activity);
        // Padding is 10 dp, e.g. 30 px at density 3.
        int padding = getDipsFromPixel(activity, 10);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.parseColor("#DD333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setText(Html.fromHtml(html.toString()));
        // Width is the smaller of the screen width minus the padding on both sides and 280 dp. At
        // density 3 on a 1080 px screen that is 1020 against 840, so 840 px.
        int width = Math.min(CommonUtils.getScreenWidthDimension(activity) - 2 * padding, getDipsFromPixel(activity, 280));
        // Focusable, so the popup takes touches. The transparent background drawable set below is
        // what lets setOutsideTouchable close it on a touch outside.
        final PopupWindow popupWindow = new PopupWindow(textView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the bubble itself also closes it.
                popupWindow.dismiss();
            }
        });
        try {
            // Any exception from showing is logged, and no bubble appears.
            popupWindow.showAsDropDown(anchor, 0, 0, Gravity.START);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * The terms and conditions of an offer (HTML) in a dialog.
     */
    public static void showTandCDialog(Activity activity, String termsText) {
        // Skipped when the activity is finishing, since a dialog cannot be attached to a closing
        // window, and when there is no text.
        if (activity == null || activity.isFinishing() || !objectValidator(termsText)) {
            return;
        }
        // The message is HTML rendered by Html.fromHtml; OK only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Terms & Conditions")
                .setMessage(Html.fromHtml(termsText))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void shareText(Context context, String chooserTitle, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        // A context that is not an Activity has no task of its own to start in, so
        // FLAG_ACTIVITY_NEW_TASK is added; Android refuses the start without it.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Opens the link outside the app, in a browser: the app's own screens that take the link (the
     * store's links go to HomeActivity) are left out of the choice.
     */
    public static void openUrlInExternalWeb(String url, Context context) {
        if (!objectValidator(url) || context == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            List<ComponentName> own = new ArrayList<>();
            // Every activity of this package that resolves the view intent is gathered, so that
            // only other apps are offered.
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
                if (context.getPackageName().equals(info.activityInfo.packageName)) {
                    own.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                }
            }
            Intent chooser = Intent.createChooser(intent, null);
            // EXTRA_EXCLUDE_COMPONENTS asks the chooser to hide the gathered components.
            chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, own.toArray(new ComponentName[0]));
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        } catch (Exception e) {
            // Any failure, such as no app able to open the link, is logged and nothing opens.
            Logger.log(e);
        }
    }

    /**
     * The path and query of a site link without scheme and host, e.g.
     * "https://www.store.example/mobiles/?a=1" gives "mobiles/?a=1".
     */
    public static String removeBaseUrl(String url) {
        if (!objectValidator(url)) {
            return "";
        }
        try {
            Uri uri = Uri.parse(url.trim());
            // Text with no host, e.g. "mobiles/?a=1", is already relative and comes back exactly
            // as given, untrimmed.
            if (uri.getHost() == null) {
                return url;
            }
            // The encoded forms keep escapes such as %20 as they are; a fragment after "#" is
            // dropped.
            String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (uri.getEncodedQuery() != null) {
                path = path + "?" + uri.getEncodedQuery();
            }
            return path;
        } catch (Exception e) {
            Logger.log(e);
            return url;
        }
    }

    private static List<String> breadCrumbParts(String breadCrumb) {
        List<String> parts = new ArrayList<>();
        if (!objectValidator(breadCrumb)) {
            return parts;
        }
        // The pattern splits on "///", then "/", then " > ", so "Home///Men///Shirts" and "Men >
        // Shirts" both yield Men and Shirts; a single "/" inside a name splits that name too.
        for (String part : breadCrumb.split("///|/| > ")) {
            String trimmed = part.trim();
            // Empty parts left by doubled separators, and the word "Home" in any case, are
            // dropped.
            if (trimmed.length() > 0 && !"Home".equalsIgnoreCase(trimmed)) {
                parts.add(trimmed);
            }
        }
        return parts;
    }

    /**
     * A category bread crumb such as "Home///Men///Shirts": level 1 gives the top category
     * ("Men"), level 2 the whole path joined with " > " ("Men > Shirts").
     */
    public static String getFormatedBreadCrumb(String breadCrumb, int level) {
        List<String> parts = breadCrumbParts(breadCrumb);
        if (parts.isEmpty()) {
            return "";
        }
        // Level 1, 0 or below gives the top category; any level of 2 or more gives the whole path.
        if (level <= 1) {
            return parts.get(0);
        }
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (builder.length() > 0) {
                builder.append(" > ");
            }
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * The three tracking levels {meta, sub, leaf} of a bread crumb split into parts; "Home" and
     * empty parts are skipped, a deeper path gives its last part as leaf, a missing level is null.
     */
    public static String[] parseBreadCrumbForTracking(String[] parts) {
        // A null array gives three nulls.
        String[] levels = new String[3];
        List<String> names = new ArrayList<>();
        if (parts != null) {
            for (String part : parts) {
                if (part != null && part.trim().length() > 0 && !"Home".equalsIgnoreCase(part.trim())) {
                    names.add(part.trim());
                }
            }
        }
        if (names.size() > 0) {
            levels[0] = names.get(0);
        }
        if (names.size() > 1) {
            levels[1] = names.get(1);
        }
        if (names.size() > 2) {
            // The leaf is the last name, not the third: Men, Shirts, Formal, Slim gives {Men,
            // Shirts, Slim}. With only two names the leaf stays null.
            levels[2] = names.get(names.size() - 1);
        }
        return levels;
    }

    /**
     * The id of this cart session, made once and kept until the user logs out.
     */
    public static String getSessionId(Context context) {
        String sessionId = SharedPrefUtils.getString(context, "session_id", "");
        // A stored "" (after clearSessionId) or "null" counts as missing, so a new id is made and
        // stored.
        if (!objectValidator(sessionId)) {
            sessionId = generateSessionId(context);
        }
        return sessionId;
    }

    public static String generateSessionId(Context context) {
        // A random UUID without dashes, which is 32 hex characters; it is stored at once,
        // replacing any earlier id.
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        SharedPrefUtils.setString(context, "session_id", sessionId);
        return sessionId;
    }

    public static void clearSessionId(Context context) {
        // Writes "" rather than removing the key; getSessionId treats that as no session.
        SharedPrefUtils.setString(context, "session_id", "");
    }

    /**
     * True when a logged-in user's token has run out (token_expiry_time, in ms), so it must be
     * refreshed before a secure request.
     */
    public static boolean isAPITokenExpired(Context context) {
        // A guest never has an expired token.
        if (!SharedPrefUtils.getBoolean(context, "login_status_new", false)) {
            return false;
        }
        long expiryTime = SharedPrefUtils.getLong(context, "token_expiry_time", 0);
        // 0 means no expiry was stored and counts as not expired. The stored value is in ms, as
        // saveLoginRegisterationDetails writes it, and is compared with the device clock.
        return expiryTime > 0 && expiryTime < System.currentTimeMillis();
    }

    /**
     * The password as sent to the server: its SHA-256 in hex.
     */
    public static String getSignature(String password) {
        if (password == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The password's UTF-8 bytes are hashed; Hex.encodeHex turns the 32-byte digest into
            // 64 lowercase hex characters.
            return new String(Hex.encodeHex(digest.digest(password.getBytes("UTF-8"))));
        } catch (Exception e) {
            Logger.log(e);
            return "";
        }
    }

    /**
     * Stores the user of a login or registration answer: the keys that logoutUser clears, with
     * token_expiry_time turned from seconds into ms, and the user marked logged in.
     */
    public static void saveLoginRegisterationDetails(JSONObject data, Context context) {
        if (data == null || context == null) {
            return;
        }
        String userId = JsonUtils.getString("user_id", data, "");
        // Only a reply with a usable user_id marks the user logged in; without it the other fields
        // are still stored.
        if (objectValidator(userId)) {
            SharedPrefUtils.setString(context, "user_id", userId);
            SharedPrefUtils.setBoolean(context, "login_status_new", true);
        }
        String firstName = JsonUtils.getString("firstname", data, "");
        String lastName = JsonUtils.getString("lastname", data, "");
        String userName = JsonUtils.getString("user_name", data, "");
        // Without user_name the full name is built and trimmed, e.g. "A" and "B" give "A B", while
        // "A" and "" give "A".
        if (!objectValidator(userName)) {
            userName = (firstName + " " + lastName).trim();
        }
        SharedPrefUtils.setString(context, "user_name", userName);
        SharedPrefUtils.setString(context, "firstname", firstName);
        SharedPrefUtils.setString(context, "lastname", lastName);
        putIfPresent(context, data, "email");
        // RateAppFeedbackActivity sends the user's e-mail kept under "userN"
        String email = JsonUtils.getString("email", data, "");
        if (objectValidator(email)) {
            SharedPrefUtils.setString(context, "userN", email);
        }
        putIfPresent(context, data, "phone");
        putIfPresent(context, data, "user_segment");
        putIfPresent(context, data, "user_offer");
        putIfPresent(context, data, "extra_email");
        putIfPresent(context, data, "user_referral_code");
        putIfPresent(context, data, "ttl");
        putIfPresent(context, data, "margin_product_id");
        String token = JsonUtils.getString("token", data, "");
        if (objectValidator(token)) {
            SharedPrefUtils.setString(context, "token", token);
        }
        String secret = JsonUtils.getString("secret", data, "");
        // is_secret_key records whether this reply carried a usable secret.
        SharedPrefUtils.setBoolean(context, "is_secret_key", objectValidator(secret));
        if (objectValidator(secret)) {
            SharedPrefUtils.setString(context, "secret", secret);
        }
        String expiry = JsonUtils.getString("token_expiry_time", data, "");
        if (objectValidator(expiry)) {
            try {
                // Seconds from the server become ms for isAPITokenExpired, e.g. "3600" is stored
                // as 3600000. Text that is not a number is logged and the stored value is left
                // alone.
                SharedPrefUtils.setLong(context, "token_expiry_time", Long.parseLong(expiry.trim()) * 1000L);
            } catch (NumberFormatException e) {
                Logger.log(e);
            }
        }
        // These int fields are written only when their key is present; the gender is kept under
        // "Gender".
        if (data.has("gender")) {
            SharedPrefUtils.setInt(context, "Gender", JsonUtils.getInt("gender", data));
        }
        if (data.has("user_verified")) {
            SharedPrefUtils.setInt(context, "user_verified", JsonUtils.getInt("user_verified", data));
        }
        if (data.has("user_exists")) {
            SharedPrefUtils.setInt(context, "user_exists", JsonUtils.getInt("user_exists", data));
        }
        if (data.has("total_cluesbucks")) {
            SharedPrefUtils.setInt(context, "total_cluesbucks", JsonUtils.getInt("total_cluesbucks", data));
        }
        // the user's details go to Adobe again with the next lifecycle call
        SharedPrefUtils.setInt(context, "adobe_pii_updated", 0);
    }

    private static void putIfPresent(Context context, JSONObject data, String key) {
        // Blank or "null" values are not written, so a value stored earlier under the key stays.
        String value = JsonUtils.getString(key, data, "");
        if (objectValidator(value)) {
            SharedPrefUtils.setString(context, key, value);
        }
    }

    /**
     * The logged-in user's e-mail, phone and id for Adobe's push messages; empty for a guest.
     */
    public static Map<String, Object> sendAdobePushNotifyPII(Context context) {
        Map<String, Object> data = new HashMap<>();
        // An empty map, not null, for a guest or a null context.
        if (context == null || !SharedPrefUtils.getBoolean(context, "login_status_new", false)) {
            return data;
        }
        String email = SharedPrefUtils.getString(context, "email", "");
        String phone = SharedPrefUtils.getString(context, "phone", "");
        String userId = SharedPrefUtils.getString(context, "user_id", "");
        // Each field is added only when it is stored and usable.
        if (objectValidator(email)) {
            data.put("user.emailid", email);
        }
        if (objectValidator(phone)) {
            data.put("user.phone", phone);
        }
        if (objectValidator(userId)) {
            data.put("user.id", userId);
        }
        return data;
    }

    /**
     * Whether the user belongs to the loyalty ("LC") segment: CartUtils.isLcSegment's check, for
     * callers that hold their screen as a Context (a fragment's context is its activity).
     */
    public static boolean isLcSegment(Context context) {
        // The context is cast, so it must be an Activity; any other Context throws
        // ClassCastException.
        return CartUtils.isLcSegment((Activity) context);
    }

    /**
     * Looks up the delivery zone of a pincode and stores zone, pincode and city. With refreshHome
     * the home page is opened again for the new zone. The listener (may be null) hears the result.
     */
    public static void getUserZoneFromPincode(final Context context, final String pincode, final boolean refreshHome, final ZoneLisner listener) {
        NetworkRequest<String[]> networkRequest = new NetworkRequest<>(context, new NetworkRequest.ResponseListener<String[]>() {

            @Override
            public String[] parseData(String response) throws JSONException {
                // Any failure while reading the reply is logged and turned into null. onResponse
                // then reports that as a zone error, while network failures go through onError
                // instead.
                try {
                    JSONObject data = JsonUtils.getJsonObject("data", new JSONObject(response));
                    if (data != null) {
                        // {zone, city}; either may be empty.
                        return new String[]{JsonUtils.getString("zone", data), JsonUtils.getString("city", data)};
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
                return null;
            }

            @Override
            public void onResponse(String[] zone) {
                // A reply without a usable zone counts as an error. Zone and pincode are stored
                // before the listener is told, so it can read the new values. The city is written
                // only when sent; otherwise the earlier city stays.
                if (zone != null && objectValidator(zone[0])) {
                    SharedPrefUtils.setString(context, Constants.currentZoneCode, zone[0]);
                    SharedPrefUtils.setString(context, Constants.pincodeForZone, pincode);
                    if (objectValidator(zone[1])) {
                        SharedPrefUtils.setString(context, Constants.zoneCityName, zone[1]);
                    }
                    if (listener != null) {
                        listener.onZoneReceived();
                    }
                    // The home screen is reopened only after the listener has run.
                    if (refreshHome) {
                        redirectToHome(context);
                    }
                } else if (listener != null) {
                    listener.onZoneError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onZoneError();
                }
            }
        });
        // The URL comes from SOAUrlBuilder, with the pincode in it, and the request is flagged for
        // that service.
        networkRequest.setSoaRequest(true);
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.execute(new SOAUrlBuilder().getPinCodeApiURL(pincode));
    }

    /**
     * True when the cart holds a product that can be delivered (isServiceable other than 0).
     */
    public static boolean isAnyProductServiceable(CartBean cartBean) {
        // A null cart or list, and an empty list, give false.
        if (cartBean == null || cartBean.cartProductList == null) {
            return false;
        }
        for (CartProductBean product : cartBean.cartProductList) {
            // Null entries are skipped; any isServiceable value other than 0 counts.
            if (product != null && product.isServiceable != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A click on the My Account page: a menu item or another part of the page.
     */
    public static void trackMyAccountClicks(Context context, boolean isMenuItem, String clickName) {
        Map<String, Object> data = new HashMap<>();
        // The click name goes under "appclick" as well as under the menu-item or page key, so both
        // reports carry it.
        data.put("appclick", clickName);
        data.put(isMenuItem ? "myapp.menuitem" : "myapp.myaccountclick", clickName);
        OmnitureTrackingHelper.trackAction(context, "My Account Clicks", data);
    }

    public static void trackMyAccountPages(Context context, String pageName) {
        Map<String, Object> data = new HashMap<>();
        // The page name serves both as the state name and as pageName.page; the page type and meta
        // level are fixed to My Account.
        data.put("pageName.page", pageName);
        data.put("cat.pageType", "My Account");
        data.put("cat.metaLevProp", "My Account");
        OmnitureTrackingHelper.trackState(context, pageName, data);
    }

    public static void omnitureTrackingForSimilarProducts(Context context, String appAttribution) {
        Map<String, Object> data = new HashMap<>();
        // The same attribution value goes under both keys.
        data.put("appAttribution", appAttribution);
        data.put("appclick", appAttribution);
        OmnitureTrackingHelper.trackAction(context, "Similar Products", data);
    }

    public static void trackSuggestedProducts(Context context, String boxName) {
        Map<String, Object> data = new HashMap<>();
        // The box name is sent under myapp.pfm.
        data.put("myapp.pfm", boxName);
        OmnitureTrackingHelper.trackAction(context, "Suggested Products", data);
    }

    /**
     * The log fields of a home image: object id, place in its block, title and group.
     */
    public static String getLoggerData(String objectId, int position, String title, String groupId) {
        JSONObject data = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so a null object id, title or
            // group is simply left out.
            data.put("object_id", objectId);
            data.put("position", position);
            data.put("title", title);
            data.put("group_id", groupId);
        } catch (JSONException e) {
            Logger.log(e);
        }
        return data.toString();
    }

    /**
     * Sends one event to the server's logger (SOAUrlBuilder.loggerApiURL) when the
     * "is_logger_enable" setting is on.
     */
    public static void setLogger(Context context, String module, String apiName, int statusCode, String message,
                                 String requestUrl, String params, String response, String level,
                                 String reason, String objectId) {
        // Off unless stored true (loadAppSettings may store it), so with no settings nothing is
        // sent.
        if (context == null || !SharedPrefUtils.getBoolean(context, "is_logger_enable", false)) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("module", module);
            body.put("api_name", apiName);
            body.put("status_code", statusCode);
            body.put("message", message);
            body.put("request_url", requestUrl);
            body.put("params", params);
            body.put("response", response);
            body.put("level", level);
            body.put("reason", reason);
            body.put("object_id", objectId);
            // Each event also carries the stored user id ("" for a guest), the Android id, the app
            // version and the fixed platform value "A".
            body.put("user_id", SharedPrefUtils.getString(context, "user_id", ""));
            body.put("android_id", getAndroidId(context));
            body.put("app_version", getAppVersion(context));
            body.put("platform", "A");
            // No listener and no retry: the event is sent once and its reply is not read.
            NetworkRequest<String> request = new NetworkRequest<>(context, String.class, null);
            request.setSoaRequest(true);
            request.setRequestMethod(Request.Method.POST);
            request.setBody(body.toString());
            request.setRetry(false);
            request.execute(new SOAUrlBuilder().loggerApiURL());
        } catch (Exception e) {
            // Errors while building or sending are logged, never thrown.
            Logger.log(e);
        }
    }

    /**
     * Asks Adobe Target for the mbox; its reply is kept (for this run of the app) under the mbox's
     * name.
     */
    public static void sendMboxToAdobe(final String mboxName) {
        try {
            // The request is made with no default content and an empty parameter map.
            Target.loadRequest(Target.createRequest(mboxName, null, new HashMap<String, Object>()), new Target.TargetCallback<String>() {
                @Override
                public void call(String reply) {
                    // A null reply is not kept, and a new reply replaces the earlier one for the
                    // same name. The map is a ConcurrentHashMap, so this callback can write while
                    // getGidForHomeAbTesting reads.
                    if (reply != null) {
                        MBOX_REPLIES.put(mboxName, reply);
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * The home A/B experiments, block id to experiment number, from the replies of the mboxes that
     * home sent (sendMboxToAdobe), each a JSON object such as {"1234": "2"}.
     */
    public static Map<String, String> getGidForHomeAbTesting(Activity activity) {
        Map<String, String> map = new LinkedHashMap<>();
        // All kept replies are merged into one map; a key found in two replies keeps the value of
        // whichever reply is read later.
        for (String reply : MBOX_REPLIES.values()) {
            try {
                JSONObject object = new JSONObject(reply);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, object.optString(key));
                }
            } catch (JSONException e) {
                // A reply that is not a JSON object is logged and skipped.
                Logger.log(e);
            }
        }
        return map;
    }

    /**
     * The search ranking bucket of this device (1 or 2 by its visitor id, 0 without one), worked
     * out once per launch: the splash resets "zettata_value" to -1.
     */
    public static int getZettataValue(Context context) {
        int value = SharedPrefUtils.getInt(context, "zettata_value", -1);
        // -1 means not yet worked out in this launch; the result is stored so later calls skip the
        // lookup.
        if (value < 0) {
            // Text that is not a number gives 0 through parseInt.
            value = parseInt(CommonUtils.getVisitorIdEvenOddStatus(context));
            SharedPrefUtils.setInt(context, "zettata_value", value);
        }
        return value;
    }

    public static void setAlsoViewedNum(Context context, String stringData) {
        CommonUtils.setAlsoViewedNum(context, stringData);
    }

    /**
     * Ads are shown only against the production server.
     */
    public static boolean isShowAd() {
        return Constants.API_SERVER == Constants.Server.PRODUCTION;
    }

    /**
     * Ads in a product list: only in the wishlist, not in the shared history.
     */
    public static boolean isShowAd(String baseUrlType) {
        // Case is ignored, so "Wishlist" also counts.
        return isShowAd() && "wishlist".equalsIgnoreCase(baseUrlType);
    }

    /**
     * The category tree: a JSON array of {categoryId, category, breadCrumb, children}.
     */
    public static ArrayList<CategoryBean> parseCategory(JSONArray array) {
        if (array == null) {
            return new ArrayList<>();
        }
        // The TypeToken carries the generic list type, so Gson builds CategoryBean objects rather
        // than plain maps.
        ArrayList<CategoryBean> list = new Gson().fromJson(array.toString(), new TypeToken<ArrayList<CategoryBean>>() {
        }.getType());
        // A null result becomes an empty list.
        return list == null ? new ArrayList<CategoryBean>() : list;
    }

    /**
     * The category tree of the cache file the splash writes; null when there is none yet.
     */
    public static ArrayList<CategoryBean> getCategoryBean(Context context) {
        if (context == null) {
            return null;
        }
        // executeDealParsing calls this off the main thread. A missing file, an empty one and a
        // read error all end here as null.
        String json = readFile(new File(context.getCacheDir(), CATEGORY_CACHE_FILE));
        if (!objectValidator(json)) {
            return null;
        }
        try {
            // Text that is not a JSON array is logged and gives null.
            return parseCategory(new JSONArray(json));
        } catch (Exception e) {
            Logger.log(e);
            return null;
        }
    }

    /**
     * One row per category in the layout. A category with children opens and closes its children
     * below it when expandable (indented one step per level); any other row opens the category's
     * product list.
     */
    public static void getCategoryView(final Activity activity, final Fragment fragment, List<CategoryBean> categories,
                                       LinearLayout layout, final boolean isExpandable, final int level, final boolean showDivider) {
        if (activity == null || layout == null || categories == null) {
            return;
        }
        // The layout is cleared first, so building into the same layout again does not duplicate
        // rows.
        layout.removeAllViews();
        int padding = getDipsFromPixel(activity, 12);
        for (final CategoryBean category : categories) {
            if (category == null) {
                continue;
            }
            TextView row = new TextView(activity);
            row.setText(category.getCategory());
            // The top level uses 15 sp and deeper levels 14 sp.
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, level == 0 ? 15 : 14);
            // Left padding grows one step per level, 12 dp plus 12 dp per level: level 2 at
            // density 2 is 24 + 48 = 72 px.
            row.setPadding(padding + level * padding, padding, padding, padding);
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(row);

            final LinearLayout childLayout = new LinearLayout(activity);
            childLayout.setOrientation(LinearLayout.VERTICAL);
            childLayout.setVisibility(View.GONE);
            // Children count only when the view is expandable; a non-expandable row with children
            // opens its product list instead.
            final boolean hasChildren = isExpandable && category.getChildren() != null && !category.getChildren().isEmpty();
            if (hasChildren) {
                // The child container goes right after its row and before the divider, so opened
                // children appear between the two.
                layout.addView(childLayout);
            }
            if (showDivider) {
                View divider = new View(activity);
                divider.setBackgroundColor(Color.parseColor("#1F000000"));
                // A divider 1 px high across the full width.
                layout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasChildren) {
                        if (childLayout.getVisibility() == View.VISIBLE) {
                            childLayout.setVisibility(View.GONE);
                        } else {
                            // Children are built on the first opening only; later taps just show
                            // or hide them. The recursive call passes level + 1 and keeps deeper
                            // levels expandable.
                            if (childLayout.getChildCount() == 0) {
                                getCategoryView(activity, fragment, category.getChildren(), childLayout, true, level + 1, showDivider);
                            }
                            childLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A leaf, or any row when not expandable, opens the category's product
                        // list by id.
                        openCategoryList(activity, category.getCategoryId());
                    }
                }
            });
        }
    }

    private static void openCategoryList(Activity activity, String categoryId) {
        GetProductHelperBean helperBean = new GetProductHelperBean();
        helperBean.baseUrlType = "category";
        // The category id is appended to the subcategory URL and also passed as extraVal;
        // PLPNetworkUtils fetches and opens the new list page.
        helperBean.baseUrl = Constants.subacategories_url + categoryId;
        helperBean.isOpenNewPLP = true;
        helperBean.extraVal = categoryId;
        PLPNetworkUtils.getInstance(activity).getProduct(activity, helperBean, null);
    }

    /**
     * The blocks of the home (or a category landing) page, keys as the bean's fields. Blocks that
     * belong to a campaign group are A/B tested: when the map names a campaign for the group only
     * that campaign's block is kept. Blocks with status "0" are left out.
     */
    public static List<NewHomeBean> doParseNewHomeBean(JSONArray array, Map<String, String> abMap) {
        List<NewHomeBean> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                NewHomeBean bean = gson.fromJson(object.toString(), NewHomeBean.class);
                // A block whose status is "0" is dropped; a null or other status keeps it.
                if (bean == null || "0".equals(bean.getStatus())) {
                    continue;
                }
                String group = bean.getCampaign_group();
                // e.g. with map {"g1": "7"}, a g1 block with campaign 7 stays and one with
                // campaign 8 is dropped. A g2 block (no entry), a block without a group and every
                // block when the map is null all stay.
                if (abMap != null && objectValidator(group) && objectValidator(abMap.get(group))
                        && !abMap.get(group).equals(bean.getCampaign_id())) {
                    continue;
                }
                list.add(bean);
            } catch (Exception e) {
                // A bad entry is logged and skipped, and the rest are still parsed.
                Logger.log(e);
            }
        }
        return list;
    }

    /**
     * The entries of a deal block (keys as the bean's fields; the product prices come from
     * product_price, product_list_price, product_third_price, percentage, variant and
     * suggested_margin). With trackOutOfStock the sold-out products are noted for tracking.
     */
    public static List<DealsBean> doParseNewDeals(JSONArray array, boolean trackOutOfStock) {
        List<DealsBean> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                DealsBean bean = gson.fromJson(object.toString(), DealsBean.class);
                if (bean == null) {
                    continue;
                }
                // The price fields are set from the raw text after Gson, whatever Gson made of
                // them: "499.00" gives 499, and a missing or bad value gives 0.
                bean.productPrice = parseInt(JsonUtils.getString("product_price", object));
                bean.productListPrice = parseInt(JsonUtils.getString("product_list_price", object));
                bean.productThirdPrice = parseInt(JsonUtils.getString("product_third_price", object));
                bean.discountPercent = parseInt(JsonUtils.getString("percentage", object));
                bean.variant = parseInt(JsonUtils.getString("variant", object));
                bean.suggestedMargin = parseInt(JsonUtils.getString("suggested_margin", object));
                // Stock "0" or "out of stock" adds the object id to the shared
                // Constants.outOfStockProductSet, which keeps ids across calls.
                if (trackOutOfStock && isOutOfStock(bean.getStock())) {
                    Constants.outOfStockProductSet.add(String.valueOf(bean.getObject_id()));
                }
                list.add(bean);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return list;
    }

    /**
     * The products of a dynamic product block, keys as the bean's fields. With trackOutOfStock
     * the sold-out products are noted for tracking.
     */
    public static List<DynamicProductBean> doParseDynamicProducts(JSONArray array, boolean trackOutOfStock) {
        List<DynamicProductBean> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            try {
                DynamicProductBean bean = gson.fromJson(array.getJSONObject(i).toString(), DynamicProductBean.class);
                if (bean == null) {
                    continue;
                }
                // The same out-of-stock test; here the id is added as the bean holds it.
                if (trackOutOfStock && isOutOfStock(bean.getStock())) {
                    Constants.outOfStockProductSet.add(bean.getObject_id());
                }
                list.add(bean);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return list;
    }

    private static boolean isOutOfStock(String stock) {
        // Trimmed and case-insensitive, so " Out Of Stock " matches; null, "5" and "in stock" do
        // not.
        return stock != null && ("0".equals(stock.trim()) || "out of stock".equalsIgnoreCase(stock.trim()));
    }

    /**
     * Opens the product page on top of the current screen.
     */
    public static void openProductDetail(Activity activity, String productId, String productName, String targetUrl, String sourcePageName) {
        // Nothing opens without an activity or a usable product id.
        if (activity == null || !objectValidator(productId)) {
            return;
        }
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("product_id", productId);
        bundle.putString("product_name", productName);
        bundle.putString("pdp_source_page_name", sourcePageName);
        // An empty target URL is left out of the arguments.
        if (objectValidator(targetUrl)) {
            bundle.putString("target_url", targetUrl);
        }
        fragment.setArguments(bundle);
        // Only the app's base activity type can add the fragment; from any other activity the call
        // does nothing.
        if (activity instanceof VeldaniaBaseActivity) {
            ((VeldaniaBaseActivity) activity).addFragment(fragment, "product_detail");
        }
    }

    /**
     * Opens what a home or recommendation tile points at, by its object type: P product, C
     * category, M seller store, B brand, A/Z/W a link (the url).
     */
    public static void rewritedToView(String objectType, Activity activity, Fragment currentFragment, int objectId, String name, String url) {
        if (activity == null || objectType == null) {
            return;
        }
        // Type letters are matched ignoring case and in this order, so a P, C, M or B tile opens
        // by its id even when it also carries a url.
        if ("P".equalsIgnoreCase(objectType) || "Product".equalsIgnoreCase(objectType)) {
            // Opened with no target URL and "Home" as the source page.
            openProductDetail(activity, String.valueOf(objectId), name, "", "Home");
        } else if ("C".equalsIgnoreCase(objectType) || "Category".equalsIgnoreCase(objectType)) {
            openCategoryList(activity, String.valueOf(objectId));
        } else if ("M".equalsIgnoreCase(objectType)) {
            GetProductHelperBean helperBean = new GetProductHelperBean();
            helperBean.baseUrlType = "MERCHANT_STORE";
            // The seller id is appended to the store URL, and the result opens as a new product
            // list page.
            helperBean.baseUrl = Constants.MERCHANT_STORE + objectId;
            helperBean.isOpenNewPLP = true;
            helperBean.extraVal = String.valueOf(objectId);
            PLPNetworkUtils.getInstance(activity).getProduct(activity, helperBean, null);
        } else if ("B".equalsIgnoreCase(objectType)) {
            GetProductHelperBean helperBean = new GetProductHelperBean();
            helperBean.baseUrlType = "product_by_brand";
            helperBean.baseUrl = Constants.PRODUCT_BY_BRAND + objectId;
            helperBean.isOpenNewPLP = true;
            helperBean.extraVal = String.valueOf(objectId);
            PLPNetworkUtils.getInstance(activity).getProduct(activity, helperBean, null);
        } else if (objectValidator(url)) {
            // Any other type, A, Z and W included, goes to DeepLinkingHandler with the url;
            // without a usable url nothing happens.
            new DeepLinkingHandler(activity).redirectToFragment(url, currentFragment, true, objectType, true);
        }
    }

    /**
     * Back to the home screen, closing the screens above it.
     */
    public static void redirectToHome(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP finishes the activities above an existing HomeActivity, and SINGLE_TOP hands
        // that instance the intent through onNewIntent instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // Needed from a non-Activity context, as in shareText.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The step from the splash to the home screen. Off the main thread it gets the app ready (the
     * app version, the recently viewed products table and list, the category tree); then it opens
     * HomeActivity, handing on the launch type ("type") and a deep link ("fb_linkurl", when there is
     * one), and closes the splash.
     */
    public static void executeDealParsing(final Activity activity, final String type, final String fbLinkUrl) {
        // A finishing splash starts nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The work below uses the application context rather than the splash.
                Context appContext = activity.getApplicationContext();
                try {
                    Constants.versionNumber = getAppVersion(appContext);
                    // The database helper is made once and kept in Constants for the rest of the
                    // app.
                    if (Constants.executionQuery == null) {
                        Constants.executionQuery = new ExecutionQuery(appContext);
                    }
                    // A failure in this block is logged and does not stop the category load below.
                    Constants.recentlly_viewed_Products = Constants.executionQuery.selectReport();
                } catch (Exception e) {
                    Logger.log(e);
                }
                try {
                    ArrayList<CategoryBean> categories = getCategoryBean(appContext);
                    // Without a cached tree, Constants.categoryBeans keeps whatever value it had.
                    if (categories != null) {
                        Constants.categoryBeans = categories;
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread. If the splash closed while loading,
                // nothing more happens.
                if (activity.isFinishing()) {
                    return;
                }
                // Home opens only after the settings reply or its error, so it starts with the
                // settings already stored.
                loadAppSettings(activity, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, HomeActivity.class);
                        // The launch type is handed on even when it is null.
                        intent.putExtra("type", type);
                        if (objectValidator(fbLinkUrl)) {
                            intent.putExtra("fb_linkurl", fbLinkUrl);
                        }
                        activity.startActivity(intent);
                        // finish removes the splash, so back does not return to it.
                        activity.finish();
                    }
                });
            }
        }.execute();
    }

    /**
     * Asks the server for the app's settings and stores each one under its name, as a boolean, an
     * int or a string (lists as their JSON text); then runs next, whether the request worked or not.
     */
    private static void loadAppSettings(final Context context, final Runnable next) {
        new NetworkRequest<>(context, String.class, new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) {
                // The raw text is passed on unchanged and read in onResponse.
                return response;
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The settings sit under "response". If that key or the JSON itself is
                    // missing, the exception is logged and nothing is stored.
                    JSONObject settings = new JSONObject(response).getJSONObject("response");
                    Iterator<String> names = settings.keys();
                    while (names.hasNext()) {
                        String name = names.next();
                        Object value = settings.get(name);
                        // org.json gives Boolean for true/false and Integer for whole numbers in
                        // int range. Larger numbers, decimals, strings, objects and arrays are
                        // stored as their text, and JSON null as "null".
                        if (value instanceof Boolean) {
                            SharedPrefUtils.setBoolean(context, name, (Boolean) value);
                        } else if (value instanceof Integer) {
                            SharedPrefUtils.setInt(context, name, (Integer) value);
                        } else {
                            SharedPrefUtils.setString(context, name, value.toString());
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
                // next runs after the loop or after a parse failure, so the caller always
                // continues.
                next.run();
            }

            @Override
            public void onError(VolleyError error) {
                // A failed request also continues, using whatever settings were stored earlier.
                next.run();
            }
        }).execute(Constants.app_settings_url);
    }
}
