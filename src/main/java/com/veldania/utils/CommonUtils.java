package com.veldania.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.veldania.R;
import com.veldania.analytics.MoEngageTrack;
import com.veldania.bean.EmptyViewBean;
import com.veldania.fragments.CartFragment;
import com.veldania.fragments.MyWebClassFragment;
import com.veldania.fragments.NewHomeCategoryFragment;
import com.veldania.fragments.NewHomeFragment;
import com.veldania.fragments.SharedHistoryFragment;
import com.veldania.fragments.WebViewFragment;
import com.veldania.fragments.WishlistFragment;
import com.veldania.myaccount.CluesBuckActivity;
import com.veldania.myaccount.MyAccountFragment;
import com.veldania.myaccount.fragments.ReferNEarnFragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtils {


    /**
     * for get the width of the Home Block.
     * it will take the total screen width and divide by given parameter and return int.
     * @param context: context parameter.
     * @param parts: parts parameter, for divide the screen-width.
     * @return: it will return the width of the given part.
     */
    public static int getHomePageBlockWidth(Context context, float parts) {
        int screentWidth = 0;
        try {
            // The width is cached in preferences under "home_block_width". A stored 0 means
            // nothing is cached yet, so it is measured, and the measurement is written back by
            // getScreenWidthDimension.
            screentWidth = SharedPrefUtils.getInt(context, "home_block_width", 0);
            if(screentWidth == 0){
                screentWidth = getScreenWidthDimension(context);
            }
            // Float division, then truncation toward zero, e.g. 1080 / 2.5f = 432. parts must be
            // above zero: 0 gives Infinity, which casts to Integer.MAX_VALUE.
            return (int) (screentWidth / parts );
        } catch (Exception e) {
            Logger.log(e);
        }
        return 0;
    }


    /**
     * for get the screen width of the device, thid function will get the width of the render screen of the device.
     * @param context: context parameter.
     * @return: it will return the screen render width.
     */
    public static int getScreenWidthDimension(Context context) {
        // A null context returns 0 without caching anything.
        if (null == context) {
            return 0;
        }
        try {
            int screentWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Stores the measured width so getHomePageBlockWidth can read it later without a
            // Context lookup.
            SharedPrefUtils.setInt(context, "home_block_width", screentWidth);
            return screentWidth;
        } catch (Exception e) {
            Logger.log(e);
            return 0;
        }
    }


    /**
     * for get the screen height of thr given device.
     * it will get the height of render screen.
     * @param context: context parameter.
     * @return: it will return the height of the screen render size.
     */
    public static int getScreenHeightDimension(Context context) {
        try {
            return context.getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            Logger.log(e);
            return 0;
        }
    }


    /**
     * for change the bottom navigation bar icon on the basis of current active fragment.
     * this function help to manage bottom navigation bar only.
     * @param activity: activity context.
     * @param resetNavigationBar: reset navigation bar parameter, for refresh the bottom navigation bar.
     */
    public static void changeBottomNavigationIcon(Activity activity, boolean resetNavigationBar) {
        if (activity == null) {
            return;
        }
        // The activity layout must contain R.id.bottombar. There is no null check on the view.
        View bottombar = activity.findViewById(R.id.bottombar);
        // The bar is hidden first and made visible only by a matching branch below. With
        // resetNavigationBar false, or with any other fragment, the call just hides the bar.
        bottombar.setVisibility(View.GONE);
        if (resetNavigationBar) {
            Fragment fragment = null;
            try {
                fragment = Utils.getCurrentVisibleFragment(activity);
            } catch (Exception e) {
                Logger.log(e);
            }
            // MyWebClassFragment sits outside the null-guarded group, which is harmless because
            // instanceof on null is false. ReferNEarnFragment passes this check but has no branch
            // below, so for it the bar stays hidden. A WebViewFragment whose page is not "Top
            // Collections" is treated the same way.
            if (fragment != null && (fragment instanceof SharedHistoryFragment
                    || fragment instanceof NewHomeFragment
                    || fragment instanceof MyAccountFragment
                    || fragment instanceof WebViewFragment
                    || fragment instanceof ReferNEarnFragment) || (fragment instanceof MyWebClassFragment)) {
                TextView tvHome = (TextView) bottombar.findViewById(R.id.tv_bottom_nav_home);
                TextView tvCategory = (TextView) bottombar.findViewById(R.id.tv_bottom_nav_shared_product);
                TextView tvAccount = (TextView) bottombar.findViewById(R.id.tv_bottom_nav_account);
                TextView tvResult = (TextView) bottombar.findViewById(R.id.tv_bottom_nav_cat);
                TextView tvRefer = (TextView) bottombar.findViewById(R.id.tv_bottom_nav_refer);
                LinearLayout active_home = (LinearLayout) bottombar.findViewById(R.id.ll_bottom_nav_home);
                LinearLayout active_account = (LinearLayout) bottombar.findViewById(R.id.ll_bottom_nav_account);
                LinearLayout active_cat = (LinearLayout) bottombar.findViewById(R.id.ll_bottom_nav_cat);
                LinearLayout active_refer = (LinearLayout) bottombar.findViewById(R.id.ll_bottom_nav_refer);
                LinearLayout active_shared_product = (LinearLayout) bottombar.findViewById(R.id.ll_bottom_nav_shared_product);
                //Default icon
                tvHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_home_blank, 0, 0);
                tvAccount.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_help_blank, 0, 0);
                tvResult.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_collection_blank, 0, 0);
                tvRefer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_earning_blank, 0, 0);
                tvCategory.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_sharehistory_blank, 0, 0);
                //text color setup
                tvAccount.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
                tvHome.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
                tvCategory.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
                tvResult.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
                tvRefer.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
                //text type setup
                tvHome.setTypeface(Typeface.DEFAULT);
                tvCategory.setTypeface(Typeface.DEFAULT);
                tvResult.setTypeface(Typeface.DEFAULT);
                tvAccount.setTypeface(Typeface.DEFAULT);
                tvRefer.setTypeface(Typeface.DEFAULT);
                //preset padding
                active_home.setPadding(0, 0, 0, 0);
                active_cat.setPadding(0, 0, 0, 0);
                active_account.setPadding(0, 0, 0, 0);
                active_refer.setPadding(0, 0, 0, 0);
                active_shared_product.setPadding(0, 0, 0, 0);

                if (fragment instanceof SharedHistoryFragment) {
                    bottombar.setVisibility(View.VISIBLE);
                    tvCategory.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_sharehistory_fill, 0, 0);
                    tvCategory.setTextColor(ContextCompat.getColor(activity, R.color.black_primary));
                    tvCategory.setTypeface(Typeface.DEFAULT_BOLD);
                    // A 2 dp top padding visually nudges the active tab down; the reset above
                    // removes it from the others.
                    active_shared_product.setPadding(0, Utils.getDipsFromPixel(activity, 2f), 0, 0);
                } else if (fragment instanceof NewHomeFragment) {
                    bottombar.setVisibility(View.VISIBLE);
                    tvHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_home_filled, 0, 0);
                    tvHome.setTextColor(ContextCompat.getColor(activity, R.color.black_primary));
                    tvHome.setTypeface(Typeface.DEFAULT_BOLD);
                    active_home.setPadding(0, Utils.getDipsFromPixel(activity, 2f), 0, 0);
                } else if (fragment instanceof WebViewFragment && ((WebViewFragment) fragment).getPageName().equalsIgnoreCase("Top Collections")) {
                    bottombar.setVisibility(View.VISIBLE);
                    tvResult.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_collection_fill, 0, 0);
                    tvResult.setTextColor(ContextCompat.getColor(activity, R.color.black_primary));
                    tvResult.setTypeface(Typeface.DEFAULT_BOLD);
                    active_cat.setPadding(0, Utils.getDipsFromPixel(activity, 2f), 0, 0);
                } else if (fragment instanceof MyWebClassFragment) {
                    bottombar.setVisibility(View.VISIBLE);
                    tvAccount.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_help_fill, 0, 0);
                    tvAccount.setTextColor(ContextCompat.getColor(activity, R.color.black_primary));
                    tvAccount.setTypeface(Typeface.DEFAULT_BOLD);
                    active_account.setPadding(0, Utils.getDipsFromPixel(activity, 2f), 0, 0);
                } else if (fragment instanceof MyAccountFragment) {
                    bottombar.setVisibility(View.VISIBLE);
                    tvRefer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_earning_fill, 0, 0);
                    tvRefer.setTextColor(ContextCompat.getColor(activity, R.color.black_primary));
                    tvRefer.setTypeface(Typeface.DEFAULT_BOLD);
                    active_refer.setPadding(0, Utils.getDipsFromPixel(activity, 2f), 0, 0);
                }
            }
        }
    }


    /**
     * for give the slide animation to view.
     * For this function give view, animation type, animation duration.
     * @param view: view that want to give animation.
     * @param animType: animation type (1 = SLIDE FORM RIGHT TO CENTER, 2 = SLIDE FROM CENTER TO RIGHT,
     *                3 = SLIDE FROM BOTTOM TO CENTER, 4 = SLIDE FROM CENTER TO BOTTOM).
     * @param duration: Animation duration time in ms.
     */
    public static void slideAnimation(View view, int animType, int duration) {
        Animation anim = null;
        if (animType == 1) {
            // Arguments are fromX, toX, fromY, toY as fractions of the view's own size. Type 1
            // starts one full width to the right and ends in place. Any type other than 1 to 4
            // leaves anim null and nothing runs.
            anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else if (animType == 2) {
            anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else if (animType == 3) {
            anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else if (animType == 4) {
            anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f);
        }
        // A null view is checked only after the animation is built, and then nothing runs.
        if (anim == null || view == null) {
            return;
        } else {
            anim.setDuration(duration);
            // Fill-after keeps the end position while the animation is attached to the view.
            anim.setFillAfter(true);
            anim.setFillEnabled(true);
            view.startAnimation(anim);
            final int finalAnimType = animType;
            // The listener is attached after startAnimation. That still works because the end
            // callback fires later, on a following frame.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // clearAnimation drops the fill-after transform, so the view jumps back to its
                    // layout position. Only type 2 is made invisible first, so it ends out of
                    // sight; types 1, 3 and 4 end visible in place.
                    if (finalAnimType == 2) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    view.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }


    /**
     * for set the also viewed experiment number in shared preferences,
     * this function will help for get the also viewed experiment number directly from shared preference.
     * @param context: context parameters.
     * @param stringData: string data parameter.
     */
    public static void setAlsoViewedNum(Context context, String stringData) {
        if (null == context) {
            return;
        }
        if (stringData != null && stringData.length() > 0) {
            // Only the last character is used. It must be a digit, and digit % 3 + 1 maps it to
            // 1..3, e.g. "x7" gives 7 % 3 + 1 = 2. A non-digit throws NumberFormatException, which
            // is logged, and the stored value is left unchanged.
            String lastStrChar = Character.toString(stringData.charAt(stringData.length() - 1));
            try {
                SharedPrefUtils.setInt(context, "also_viewed_exp_num", Integer.parseInt(lastStrChar) % 3 + 1);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }


    /**
     * for encode a string into base-64 encoding form.
     * @param stringToEncode: string to encode parameter.
     * @return: it will return the string in Base-64 encoded form.
     */
    public static String encodeToBase64(String stringToEncode) {
        try {
            // Base64.DEFAULT wraps long output and ends it with a newline. A null input throws
            // inside the try and is returned as null.
            stringToEncode = Base64.encodeToString(stringToEncode.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
        }
        return stringToEncode;
    }


    /**
     * for decode a Base-64 encoded string; returns the input unchanged if decoding fails.
     */
    public static String decodeToBase64(String stringToDecode) {
        try {
            // On bad input, or a null, the original string comes back unchanged, so callers cannot
            // tell a failed decode from a value that decoded to itself.
            stringToDecode = new String(Base64.decode(stringToDecode, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
        }
        return stringToDecode;
    }


    public static boolean isNewInstall(Context context) {
        try {
            // The first call returns true and flips the flag to false, so only the first caller
            // ever sees true. The install time is recorded in that same call. A preference error
            // returns false.
            boolean result = SharedPrefUtils.getBoolean(context, "is_new_install", true);
            if (result) {
                SharedPrefUtils.setBoolean(context, "is_new_install", false);
                SharedPrefUtils.setLong(context, "new_install_time", System.currentTimeMillis());
            }
            return result;
        } catch (Exception e) {
            Logger.log(e);
        }
        return false;
    }


    public static void sendDataToMoengage(Activity activity, String userId, String email, String phone) {
        try {
            MoEngageTrack.trackEvent("User signed in", new JSONObject(), activity);
            MoEngageTrack.trackUserAttribute(activity, userId, email, phone);
            // The sent flag is set only when both tracking calls completed without throwing.
            SharedPrefUtils.setBoolean(activity, "is_moengage_data_send", true);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /*
    * Method WILL be called during logout
    * @param context Current context
    * */
    public static void logoutUser(Context context) {
        // Clears login, token and profile keys. "adobe_pii_updated" is set to 1, not 0. The
        // inviter keys are cleared by clearReferralCode.
        SharedPrefUtils.setString(context, "user_segment", "");
        SharedPrefUtils.setString(context, "user_offer", "");
        SharedPrefUtils.setBoolean(context, "login_status_new", false);
        SharedPrefUtils.setString(context, "last_login_type", "");
        SharedPrefUtils.setString(context, "user_id", "");
        SharedPrefUtils.setString(context, "guest_user_id", "");
        SharedPrefUtils.setString(context, "user_name", "");
        SharedPrefUtils.setString(context, "email", "");
        SharedPrefUtils.setString(context, "token", "");
        SharedPrefUtils.setInt(context, "Gender", 0);
        SharedPrefUtils.setString(context, "ttl", "");
        SharedPrefUtils.setInt(context, "user_verified", 0);
        SharedPrefUtils.setInt(context, "user_exists", 0);
        SharedPrefUtils.setString(context, "extra_email", "");
        SharedPrefUtils.setString(context, "email_account_list", "");
        SharedPrefUtils.setBoolean(context, "is_continue_without_password", false);
        SharedPrefUtils.setLong(context, "token_expiry_time", 0L);
        SharedPrefUtils.setString(context, "access_token", "");
        SharedPrefUtils.setLong(context, "soa_token_expires_time", 0L);
        SharedPrefUtils.setString(context, "soa_token", "");
        SharedPrefUtils.setString(context, "secret", "");
        SharedPrefUtils.setInt(context, "total_cluesbucks", 0);
        SharedPrefUtils.setBoolean(context, "is_secret_key", false);
        SharedPrefUtils.setInt(context, "adobe_pii_updated", 1);
        SharedPrefUtils.setString(context, "user_referral_code", "");
        SharedPrefUtils.setString(context, "phone", "");
        SharedPrefUtils.setString(context, "margin_product_id", "");
        SharedPrefUtils.setBoolean(context, "bottom_shared_product", false);
    }


    /**
     * change the window bar colors according to the device version,
     * if device is Lollipop or above then make the status bar transparent and the navigation bar teal.<br>
     * if device is not support lollipop then dont change any thing.
     * @param activity: activity context.
     */
    public static void changeStatusBarColor(Activity activity) {
        if (null == activity) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.bg_toolbar);
            // The translucent-status flag must be cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS added,
            // or setStatusBarColor and setNavigationBarColor have no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.teal_color));
            // The window background is swapped to the toolbar drawable, which shows through the
            // transparent status bar.
            window.setBackgroundDrawable(background);
        }
    }


    /**
     * for get the api url query parameter for the given flag.
     * @param gidFlag: flag value selecting the parameter.
     * @param gidValue: value of the parameter, where the flag takes one.
     * @return: it will return the query parameter string, or empty string for an unknown flag.
     */
    public static String getGidBasedApiUrl(int gidFlag, String gidValue) {
        // Every result starts with '&', so it must be appended to a URL that already has a query
        // string. gidValue is concatenated without URL encoding. Flags 13 to 22, 24, 25 and 31 to
        // 34 ignore gidValue. Several flags produce the same "&pid=" parameter. An unknown flag
        // gives "".
        switch (gidFlag) {
            case 1:
                return "&visitor_id=" + gidValue;
            case 2:
                return "&gid=" + gidValue;
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
            case 12:
                return "&pid=" + gidValue;
            case 7:
                return "&pageType=" + gidValue;
            case 8:
                return "&source=" + gidValue;
            case 9:
            case 10:
                return "&leaf_id=" + gidValue;
            case 13:
                return "&sortbyPrice=1";
            case 14:
                return "&sortbyDisc=1";
            case 15:
                return "&cat_type=1";
            case 16:
                return "&cat_type=2";
            case 17:
                return "&ur=2";
            case 18:
                return "&ur=3";
            case 19:
                return "&ur=4";
            case 20:
                return "&pidsUsed=2";
            case 21:
                return "&pidsUsed=3";
            case 22:
                return "&pidsUsed=4";
            case 23:
                return "&expNum=" + gidValue;
            case 24:
                return "&recoCount=20";
            case 25:
                return "&recoCount=30";
            case 26:
                return "&meta_id=" + gidValue;
            case 27:
                return "&ltc=" + gidValue;
            case 28:
                return "&ftc=" + gidValue;
            case 29:
                return "&pin=" + gidValue;
            case 30:
                return "&carrier=" + gidValue;
            case 31:
                return "&boxType=BEST_SELLER";
            case 32:
                return "&boxType=ALSO_BOUGHT";
            case 33:
                return "&api_type=trending";
            case 34:
                return "&api_type=newArrivals";
            case 35:
                return "&pid=" + gidValue;
        }
        return "";
    }


    /**
     * for get the last viewed product ids from in memory data structure.
     * this helper help to fetch last viewed products.
     * @param numberOfId: the number of records to fetch.
     * @return: it will return the ids of last viewed product id string.
     */
    public static String getLastViewedProductId(int numberOfId) {
        StringBuilder s = new StringBuilder();
        // The count defaults to 1 and is capped by the list size. numberOfId 3 with two recent
        // items gives "a,b". Any numberOfId outside 1..3 gives just the first id. An empty or null
        // list gives "".
        int countFetchIds = 1;
        if (Constants.recentlly_viewed_Products != null && !Constants.recentlly_viewed_Products.isEmpty()) {
            int listSize = Constants.recentlly_viewed_Products.size();
            if (numberOfId == 1 && listSize >= 1) {
                countFetchIds = 1;
            } else if (numberOfId == 2) {
                if (listSize > 1) {
                    countFetchIds = 2;
                }
            } else if (numberOfId == 3) {
                if (listSize > 2) {
                    countFetchIds = 3;
                } else if (listSize > 1) {
                    countFetchIds = 2;
                }
            }
            // Ids are joined in list order with commas and no trailing separator.
            for (int i = 0; i < countFetchIds; i++) {
                if (i == 0) {
                    s.append(Constants.recentlly_viewed_Products.get(i).getProduct_id());
                } else {
                    s.append(",");
                    s.append(Constants.recentlly_viewed_Products.get(i).getProduct_id());
                }
            }
        }
        return s.toString();
    }


    /**
     * for get visitor id even status in form of string.
     * @param context: context parameter.
     * @return: it will return the even odd status in string from user marketing id.
     */
    public static String getVisitorIdEvenOddStatus(Context context) {
        try {
            String visitorId = SharedPrefUtils.getString(context, "omniture_visiter_marketing_id", "");
            if (visitorId != null && visitorId.length() > 0) {
                // The last character must be a digit: even gives "2", odd gives "1". A missing id,
                // an empty id, or a non-digit last character (which throws) gives "0".
                String marketingMachineIdLastChar = Character.toString(visitorId.charAt(visitorId.length() - 1));
                int lastCharNumber = Integer.parseInt(marketingMachineIdLastChar);
                if (lastCharNumber % 2 == 0) {
                    return "2";
                } else {
                    return "1";
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return "0";
    }


    /**
     * for get the the pid from the local storage.
     * @param prefKey: shared preference key whose value tells which column of the last added row to return.
     * @param activity: activity context.
     * @return: return the pid string.
     */
    public static String getPidFromLocalStorage(String prefKey, Activity activity) {
        try {
            // The stored preference value picks the column: "meta_category_id" takes rowData[0],
            // and "leaf_category_id" takes rowData[1]. Any other value returns "". No valid row,
            // or an error, returns null.
            String[] rowData = Constants.executionQuery.getLastAddedRow();
            if (Utils.objectValidator(rowData)) {
                String pid = "";
                if (SharedPrefUtils.getString(activity, prefKey, "").equals("meta_category_id")) {
                    pid = rowData[0];
                } else if (SharedPrefUtils.getString(activity, prefKey, "").equals("leaf_category_id")) {
                    pid = rowData[1];
                }
                return pid;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return null;
    }


    /**
     * for get the empty screen data for the active screen.
     * @param activity: activity context.
     * @return: it will return the empty screen Bean data.
     */
    public static EmptyViewBean getEmptyViewData(Activity activity) {
        EmptyViewBean response = null;
        // The no-connection view takes precedence over any fragment. When online, fragments not
        // listed below get null.
        if (Utils.checkInternetConnection(activity)) {
            try {
                Fragment fragment = Utils.getCurrentVisibleFragment(activity);
                if (fragment != null) {
                    if (fragment instanceof NewHomeFragment || fragment instanceof NewHomeCategoryFragment) {
                        // Both home fragments share the "oops" view with a retry action, while the
                        // list screens offer continue shopping.
                        response = new EmptyViewBean(R.drawable.ic_oops, activity.getResources().getString(R.string.no_api_response), activity.getResources().getString(R.string.try_again));
                    } else if (fragment instanceof WishlistFragment) {
                        response = new EmptyViewBean(R.drawable.ic_wishlist_empty_screen, activity.getResources().getString(R.string.NoItemFound), activity.getResources().getString(R.string.continueshopping));
                    } else if (fragment instanceof CartFragment) {
                        response = new EmptyViewBean(R.drawable.empty_cart, activity.getResources().getString(R.string.empty_cart_text), activity.getResources().getString(R.string.continueshopping));
                    } else if (fragment instanceof SharedHistoryFragment) {
                        response = new EmptyViewBean(R.drawable.ic_oops, activity.getResources().getString(R.string.empty_shared_history_text), activity.getResources().getString(R.string.continueshopping));
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        } else {
            // The offline view still needs a non-null activity to read its strings.
            response = new EmptyViewBean(R.drawable.ic_no_connection_view, activity.getResources().getString(R.string.noInternetConn), activity.getResources().getString(R.string.try_again));
        }
        return response;
    }


    /**
     * for set elevation in lollipop supported devices only.
     * in this method 2nd parameter contain the view that hide while apply the elevation onto view.
     * @param view_1: layout that apply elevation on it.
     * @param view_2: layout/view that hide after view_1 got the elevation.such as in lots of aplication's,
     *              </br>this is a shadow image that look like perfect gradient to hide in lollipop device.
     * @param elevation: that value will describe the shadow light of the lollipop device.
     */
    public static void setElevationOnView(View view_1, View view_2, float elevation) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (view_1 != null) {
                    ViewCompat.setElevation(view_1, elevation);
                }
                // On Lollipop and later, real elevation replaces the fallback shadow view. Below
                // it, the fallback view is shown instead.
                if (view_2 != null)
                    view_2.setVisibility(View.GONE);
            } else {
                if (view_2 != null)
                    view_2.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * for set the elevation only on lollipop devices.
     * this function handle with one view.
     * @param view: view parameter.
     * @param elevation: elevation parameter.
     */
    public static void setElevationOnView(View view, float elevation) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (view != null) {
                    ViewCompat.setElevation(view, elevation);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * for set the recycler-view layout manager according to the given parameter.
     * this function will handle only vertical and horizontal recycler-view layout.
     * @param context: context parameter.
     * @param recyclerView: recycler-view parameter.
     * @param layoutManagerType: layout manager parameter.
     */
    public static void setRecyclerViewLayoutManager(Context context, RecyclerView recyclerView, int layoutManagerType) {
        // recyclerView is not null-checked; a null one throws, and the error is logged.
        if (null == context) {
            return;
        }
        RecyclerView.LayoutManager layoutManager;
        try {
            // Any value other than HORIZONTAL, including VERTICAL, gives a vertical list that is
            // not reversed.
            if (layoutManagerType == LayoutManagerType.HORIZONTAL) {
                layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
            } else {
                layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
            }
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * for store Utm-source on install in local storage
     * UTM parameters are used by external tools or extensions which track the user’s origin/source
     *
     * @param uri: raw install data
     */
    public static void checkForUtmSource(Context context, Uri uri) {
        if (uri != null) {
            try {
                String rawDataString = uri.toString();
                // The URI is split only on '&', so the first piece still carries the scheme and
                // path. utm_source is found only when it follows an '&' or starts the whole
                // string. Only the first match is stored.
                String[] rawDataStringKeyVal = rawDataString.split("&");

                String key = "utm_source=";
                for (String val : rawDataStringKeyVal) {
                    if (val.startsWith(key)) {
                        SharedPrefUtils.setString(context, "app_install_utm_source", val.substring(key.length()));
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }


    /**
     * for store Utm-source and referral data on install in local storage
     *
     * the raw data is Base-64 decoded before its key/value pairs are read.
     * @param rawDataString: raw install data
     *
     */
    public static void checkForUtmSource(Context context, String rawDataString) {
        String decodedString = null;
        if (rawDataString != null) {
            try {
                // decodeToBase64 catches its own errors and hands back the raw text, so this catch
                // does not run and an undecodable value is parsed as-is.
                decodedString = decodeToBase64(rawDataString);
            } catch (Exception e) {
                decodedString = rawDataString;
            }
        }
        if (decodedString != null) {
            try {
                String[] rawDataStringKeyVal = decodedString.split("&");
                if (rawDataStringKeyVal != null && rawDataStringKeyVal.length > 0) {
                    // There is no break, so a key that repeats is overwritten by its last
                    // occurrence. Each pair is stored as soon as it is seen.
                    for (String eachVal : rawDataStringKeyVal) {
                        if (eachVal.startsWith("utm_source=")) {
                            // A value here keeps any URL-encoding it had; nothing is decoded.
                            SharedPrefUtils.setString(context, "app_install_utm_source", eachVal.substring("utm_source=".length()));
                        }
                        if (eachVal.startsWith("inviter_name=")) {
                            SharedPrefUtils.setString(context, "inviter_name", eachVal.substring("inviter_name=".length()));
                        }
                        if (eachVal.startsWith("referral_code=")) {
                            SharedPrefUtils.setString(context, "inviter_referral_code", eachVal.substring("referral_code=".length()));
                        }
                        if (eachVal.startsWith("referral_amount=")) {
                            // The amount must be an integer. A non-numeric value throws, which
                            // ends the loop, so pairs after it are not stored.
                            SharedPrefUtils.setInt(context, "invite_referral_cb_new", Integer.parseInt(eachVal.substring("referral_amount=".length())));
                        }
                        if (eachVal.startsWith("platform=")) {
                            SharedPrefUtils.setString(context, "platform", eachVal.substring("platform=".length()));
                        }
                    }
                } else {
                    // fall back to the undecoded raw data
                    rawDataStringKeyVal = rawDataString.split("&");
                    if (rawDataStringKeyVal != null && rawDataStringKeyVal.length > 0) {
                        for (String eachVal : rawDataStringKeyVal) {
                            if (eachVal.startsWith("utm_source=")) {
                                SharedPrefUtils.setString(context, "app_install_utm_source", eachVal.substring("utm_source=".length()));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }


    /**
     * for clear the referral reated keys from local storage
     *
     * @param context: take context as param for making Preference object
     */
    public static void clearReferralCode(Context context) {
        try {
            SharedPrefUtils.setString(context, "inviter_referral_code", "");
            SharedPrefUtils.setString(context, "inviter_name", "");
            SharedPrefUtils.setInt(context, "referral_code_validity_duration", 0);
            SharedPrefUtils.setString(context, "user_referral_code", "");
            SharedPrefUtils.setString(context, "app_install_utm_source", "");
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /*
    * for get current date in record format
    * returns the date as an int in yyyyMMdd format
    * */
    public static int getCurrentDate() {
        try {
            // yyyyMMdd has eight digits, which always fits in an int, and later dates compare as
            // larger numbers. Date parsing failure returns 0.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyyMMdd");
            Date date = new Date();

            String formattedDate = dateFormat.format(date);
            return Integer.parseInt(formattedDate);
        } catch (Exception e) {
            Logger.log(e);
        }
        return 0;
    }


    /**
     * Will generate a local notification for the referral welcome, which opens CluesBuckActivity when clicked
     *
     * @param context Current context
     */
    public static void genrateLocalNotofication(Context context) {

        try {
            String inviteeName = SharedPrefUtils.getString(context, "inviter_name", "");
            int referralAmount = SharedPrefUtils.getInt(context, "invite_referral_cb_new", 0);

            Intent notificationIntent = new Intent(context, CluesBuckActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras on each call.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // build notification
            NotificationCompat.Builder n = new NotificationCompat.Builder(
                    context);

            // Older versions get a plain icon; the tinted logo and accent colour are applied only
            // from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                n.setSmallIcon(R.drawable.notification_logo_icon);
                n.setColor(context.getResources().getColor(R.color.teal_color));
            } else {
                n.setSmallIcon(R.drawable.default_image);
            }

            // The second setDefaults replaces the first, so the result is sound and lights only,
            // without vibration. An empty stored name gives "Hello !" in the title.
            n.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle("Hello " + inviteeName + "! Welcome to VeldaNia!")
                    .setContentText("Rs " + referralAmount + " worth CluesBucks+ have been added to your account. Shop Now.")
                    .setDefaults(
                            Notification.DEFAULT_SOUND
                                    | Notification.DEFAULT_LIGHTS)
                    .setContentIntent(contentIntent);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);


            // The fixed id 1 makes each call replace the previous referral notification instead of
            // stacking.
            notificationManager.notify(1, n.build());
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * Strips spaces, brackets, dashes, commas, slashes and the +91 prefix from a phone number
     *
     * @param toValidate string to be cleaned.
     * @return the cleaned phone number, or the input if cleaning fails
     */
    public static String validPhoneNo(String toValidate) {
        String cleanString = toValidate;
        try {
            // Removal runs in this order and removes "+91" anywhere in the string, not only at the
            // start. "+91 (98) 765-43210" becomes "9876543210". A null input throws, the error is
            // logged, and null is returned.
            cleanString = toValidate.replace(" ", "").replace
                    ("(", "").replace(")", "").replace("+91",
                    "").replace("-", "").replace(",",
                    "").replace("/", "");
        } catch (Exception e) {
            Logger.log(e);
        }
        return cleanString;
    }


    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS
                .matcher(email).matches();
    }


    /**
     * Method will exract the ID from the link of a YOUTUBE share, e.g. of type : youtu.be/&lt;id&gt;
     * @param link
     * @return ID of the YT link
     */
    public static String extractYTId(String link){
        String vId = null;
        try {
            // The lookbehind accepts plain and URL-encoded watch, embed, /v/, /e/, /videos/ and
            // short-link prefixes. The id runs until '#', '&', '?' or a newline, e.g.
            // "youtu.be/abc123?t=5" gives "abc123". No match returns null.
            Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
            Matcher matcher = pattern.matcher(link);
            if (matcher.find())
            {
                vId = matcher.group();
            }
        }catch (Exception e){
            // Unlike the rest of this class, errors here are printed and not logged, and null is
            // returned.
            e.printStackTrace();
        }
        return vId;
    }


    /**
     * @param link URL of referral
     * @return a String as referral CODE in case a click tracker is there else empty string
     */
    public static String getDecodedReferrerValue(Context context, String link) throws IOException {
        // Runs the lookup on a single-thread executor and waits on get(), so the calling thread
        // blocks until the callable returns. Any failure inside the callable, including an
        // exception it throws, ends up here and yields the empty string.
        try{
           return  Executors.newSingleThreadExecutor().submit(new UrlCallable(context, link)).get();
        }catch(Exception e){
            Logger.log(e);
        }
        return  "";
    }


    /**
     * Callable handling IO when Executor service in invoked
     */
    static class UrlCallable implements Callable<String> {

        private String url;
        private Context context;

        UrlCallable(Context context, String url){
            this.url = url;
            this.context = context;
        }

        @Override
        public String call() throws Exception {
            // The referral code is Base-64 encoded twice over. The "referrer" query value decodes
            // to a URL, and that URL's "unique_code" value is decoded again to give the returned
            // code. cat_id is stored as a side effect before the referrer is looked at, so it is
            // saved even when no code is found.
            Map<String, List<String>> paramsMap =  WebViewHandler.getQueryParams(url);
            if(paramsMap != null){
                if(paramsMap.containsKey("cat_id")){
                    List<String> categiryIdList = paramsMap.get("cat_id");
                    if(categiryIdList != null && !categiryIdList.isEmpty()){
                        String categoryIdVal = categiryIdList.get(0);
                        SharedPrefUtils.setString(context, "liker_cat_id", categoryIdVal);
                    }
                }
                if(paramsMap.containsKey("referrer")){
                    List<String> referrerList = paramsMap.get("referrer");
                    if(referrerList != null && !referrerList.isEmpty()){
                        // decodeToBase64 returns its input unchanged on failure, so a referrer
                        // that is not Base-64 is still parsed as a URL here.
                        String referrer = decodeToBase64(referrerList.get(0));
                        if(Utils.objectValidator(referrer)){
                            Map<String, List<String>> referrerParamsMap = WebViewHandler.getQueryParamsFromUrl(referrer);
                            if(referrerParamsMap != null && referrerParamsMap.containsKey("unique_code")){
                                List<String> unique_code_list = referrerParamsMap.get("unique_code");
                                if(Utils.objectValidator(unique_code_list) && !unique_code_list.isEmpty()){
                                    return decodeToBase64(unique_code_list.get(0));
                                }
                            }
                        }
                    }
                }
            }
            // An empty string means no usable referral code was found.
            return "";
        }
    }

    /**
     * reset all like related data to default values
     * @param context
     */
    public static void resetLikerDetails(Context context) {
        SharedPrefUtils.setString(context, "liker_pid", "");
        SharedPrefUtils.setString(context, "liker_user_id", "");
    }


    public static String getReferralText(Context context) {
        // Falls back to the built-in label when the preference was never set.
        return SharedPrefUtils.getString(context, "referral_cb_text", "CB (Instant Discount)");

    }


    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            // Anything other than SUCCESS, including an update being required, counts as
            // unavailable.
            if (googleApiAvailability.isGooglePlayServicesAvailable(context)
                    == ConnectionResult.SUCCESS) {
                return true;
            }
        }catch (Exception e){
            Logger.log(e);
        }
        return false;
    }

    /**
     * The values read by setRecyclerViewLayoutManager; only HORIZONTAL is tested there.
     */
    public interface LayoutManagerType {
        int HORIZONTAL = 1;
        int VERTICAL = 2;
    }
}
