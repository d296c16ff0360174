/*
 * Runs the app's launch screen: it prepares tracking and identity state, handles push-notification
 * extras, makes sure a category cache exists, and then hands off to deal parsing, which is where
 * navigation continues. onCreate does the first-launch install-referrer lookup and then calls
 * doAfterMCIDCall. That method resolves a stored marketing visitor ID or generates one on a
 * background thread, acts on any "view" extra, registers for two server-status events and loads
 * category beans. When no beans are cached, executeMenuListTask writes the bundled category JSON
 * to the cache before executeDealParshing runs, so deal parsing always comes after the cache
 * write. onDestroy undoes the observer registration and cancels animations.
 */
package com.veldania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.AppLinks;

import com.adobe.mobile.Visitor;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.soldelor.android.CallBackCenter;
import com.moe.pushlibrary.MoEHelper;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.CrashlyticsTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.CategoryBean;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SplashActivity extends VeldaniaBaseActivity implements CallBackCenter.CallBackCenterDelegate {
    /**
     * The three slide animations and animationMessage are kept in fields so clearAllAnimation can
     * cancel them when the activity is destroyed.
     */
    private Animation animationViewSlideLeft = null;
    private Animation animationViewSlideRight = null;
    private Animation animationViewSlideTop = null;
    /**
     * Application context, used in getMCID's response callback to reach the APP_MEASUREMENT_CACHE
     * preferences.
     */
    private Context appContext;
    private Animation animationMessage;
    private TextView tvMessage;
    /**
     * Held in a field because the referrer listener reads from it and closes it only after the
     * asynchronous connection reports OK.
     */
    private InstallReferrerClient mReferrerClient;
    float width;
    /**
     * Deep-link URL passed to every deal-parsing call; set once in onCreate and may be null when
     * neither source supplies one.
     */
    private String fblinkurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the status bar colour is set before the base activity sets
        // up its window.
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        // Android only accepts requestWindowFeature before setContentView; the order of these two
        // lines must be kept.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_layout);
        if (Constants.API_SERVER == Constants.Server.PRODUCTION) {
            CrashlyticsTracker.start(this);
        }

        // These two install-attribution keys are blanked on every launch, so values from an
        // earlier run never carry over.
        SharedPrefUtils.setString(this, "app_install_utm_source", "");
        SharedPrefUtils.setString(this, "platform", "");
        // A server-supplied SOA base URL saved in preferences overrides the built-in production
        // constant, but only when it passes objectValidator.
        String soaUrl = SharedPrefUtils.getString(this, "soa_api_url", null);
        if (Utils.objectValidator(soaUrl))
            Constants.SOA_PRODUCTION_REGULAR = soaUrl;

        CommonUtils.resetLikerDetails(this);

        appContext = getApplicationContext();

        // getTargetUrl returns "" rather than null when there is no app link, which sends control
        // to the "fb_linkurl" intent extra as a fallback.
        fblinkurl = getTargetUrl();
        if (!Utils.objectValidator(fblinkurl)) {
            fblinkurl = getIntent().getStringExtra("fb_linkurl");
        }

        // The referrer lookup runs only while the "is_frist_launch" flag is true, and a missing
        // flag counts as true.
        if (SharedPrefUtils.getBoolean(this, "is_frist_launch", true)) {

            try {
                mReferrerClient = InstallReferrerClient.newBuilder(this).build();
                // startConnection returns at once; the result comes later through this listener,
                // so doAfterMCIDCall below does not wait for the referrer.
                mReferrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                // Connection established
                                try {
                                    ReferrerDetails response = mReferrerClient.getInstallReferrer();
                                    // Passes the raw referrer string to checkForUtmSource, which
                                    // is where the UTM values are taken from it; the connection is
                                    // closed only after a successful read.
                                    CommonUtils.checkForUtmSource(SplashActivity.this, response.getInstallReferrer());
                                    mReferrerClient.endConnection();
                                } catch (Exception e) {
                                    Logger.log(e);
                                }
                                break;
                            // The unsupported and unavailable cases are ignored, so the install
                            // then has no referrer-based UTM source.
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                // API not available on the current Play Store app
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                // Connection couldn't be established
                                break;
                        }
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                    }
                });
            } catch (Exception e) {
                Logger.log(e);
            }

        }

        doAfterMCIDCall();

    }

    private void setPageAnimation() {

        // tvMessage has to be assigned here before any slide animation ends, because the end
        // listener in startAnimation uses it without a null check.
        TextView tvLogoFirst = findViewById(R.id.iv_logo_ezo);
        TextView tvLogoSecond = findViewById(R.id.iv_logo_now);
        ImageView bg = findViewById(R.id.bg);
        tvMessage = findViewById(R.id.tv_message);

        slideAnimationSplash(tvLogoFirst, 2, 900);
        slideAnimationSplash(tvLogoSecond, 1, 900);

        // The background uses direction 3, which attaches no end listener, so only the two logo
        // animations trigger the message reveal.
        slideAnimationSplash(bg, 3, 900);
    }

    /**
     * Slide animation view.
     *
     * @param view      View for slide animation
     * @param direction Animation slide direction
     */
    private void slideAnimationSplash(final View view, final int direction, final int duration) {
        view.setVisibility(View.VISIBLE);
        if (direction == 1) {
            animationViewSlideLeft = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.slide_to_right);
            startAnimation(view, animationViewSlideLeft, duration);
        } else if (direction == 2) {
            animationViewSlideRight = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.slide_to_left);
            startAnimation(view, animationViewSlideRight, duration);
        } else if (direction == 3) {
            // The Y delta runs from 1.0 to 0.0 of the view's own height, so a 200-pixel-tall view
            // starts 200 pixels below its place and rises into position.
            animationViewSlideTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            view.startAnimation(animationViewSlideTop);
            // The duration is applied only on this path; directions 1 and 2 take their timing from
            // their animation resources.
            animationViewSlideTop.setDuration(duration);
            view.startAnimation(animationViewSlideTop);
        }
    }

    /**
     * The listener is attached only when both arguments are non-null. Because both logos go
     * through here, the end-of-animation reveal can run once for each of them.
     */
    private void startAnimation(View view, Animation animation, final int duration) {
        if (animation != null && view != null) {
            view.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    tvMessage.setVisibility(View.VISIBLE);
                    animationMessage = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_in);
                    tvMessage.startAnimation(animationMessage);
                    // At the end of a slide, the animated logo container is hidden and the static
                    // icon and faded-in message are shown.
                    findViewById(R.id.iv_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_anim_logo).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * Fetches a marketing cloud ID from the phone-info endpoint using this device's Android ID.
     * Volley's error callback and the response callback both continue with doAfterMCIDCall, so
     * startup goes on whether or not the request succeeds.
     */
    private void getMCID() {
        new NetworkRequest<>(this, String.class, new NetworkRequest.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (Utils.objectValidator(response)) {
                    try {
                        // A valid ID is stored under the same key that doAfterMCIDCall reads, so
                        // that later call finds it and skips generating a new one.
                        SharedPrefUtils.setString(SplashActivity.this, "omniture_visiter_marketing_id", response);
                        Utils.setAlsoViewedNum(SplashActivity.this, response);
                        if (appContext != null) {
                            // Also stored in the Adobe Mobile measurement cache under its
                            // persisted-MID key. commit writes synchronously, so the value is on
                            // disk before doAfterMCIDCall runs.
                            SharedPreferences settings = appContext.getSharedPreferences("APP_MEASUREMENT_CACHE", Context.MODE_PRIVATE);
                            if (settings != null) {
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("ADBMOBILE_PERSISTED_MID", response);
                                editor.commit();
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }

                }
                doAfterMCIDCall();
            }

            @Override
            public String parseData(String response) {
                try {
                    if (Utils.objectValidator(response)) {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("msg").equalsIgnoreCase("success")) {
                            if (json.has("response"))
                                return json.getJSONObject("response").getString("mcid");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                doAfterMCIDCall();
            }

        }).execute(Constants.phone_info_url + "?key=YOUR_API_KEY&android_id=" + Utils.getAndroidId(this));
    }

    /**
     * Continues startup once a visitor ID has been looked up. It ends by loading categories, which
     * either starts the asset task or goes straight to deal parsing.
     */
    private void doAfterMCIDCall() {
        OmnitureTrackingHelper.init(getApplicationContext());
        OmnitureTrackingHelper.collectLifecycleData(this);
        String visitor_id = SharedPrefUtils.getString(this, "omniture_visiter_marketing_id", "");
        if (Utils.objectValidator(visitor_id)) {
            Utils.setAlsoViewedNum(this, visitor_id);
            MoEHelper.getInstance(SplashActivity.this).setUserAttribute("USER_ATTRIBUTE_UNIQUE_ID", visitor_id);
        }else{
            // No stored ID means one is generated on a plain background thread, so the Adobe
            // Visitor call stays off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        generateVisitorId();
                    }catch (Exception e){
                        Logger.log(e);
                    }
                }
            }).start();
        }
        SharedPrefUtils.setInt(this, "zettata_value", -1);
        Intent intent = getIntent();
        // The shared push bundle is cleared on every pass, so a bundle from an earlier
        // notification can't be handled again.
        com.veldania.utils.Constants.bundle = null;
        if (intent != null) {
            try {
                Bundle bundle = intent.getExtras();
                // A "view" extra marks a launch from a push notification; it is tracked as a push
                // landing with channel values for both the 7-day and 1-day slots.
                if (Utils.objectValidator(bundle) && bundle.containsKey("view")) {
                    HashMap<String, Object> dataHashMap = new HashMap<String, Object>();
                    dataHashMap.put("tracking_code", "PushNotification");
                    dataHashMap.put("myapp.channelvalue7", "Push Notification");
                    dataHashMap.put("myapp.channeldetail7", "Splash Push");
                    dataHashMap.put("myapp.channelvalue1", "Push Notification");
                    dataHashMap.put("myapp.channeldetail1", "Splash Push");
                    OmnitureTrackingHelper.trackAction(SplashActivity.this, "Push Notification Landing", dataHashMap);

                    // For "order_details" and "favourite", the bundle is handed on through
                    // Constants.bundle for later screens. For the clear_ views, the matching cache
                    // file is deleted instead, and any other view value causes no further action.
                    if (bundle.getString("view").equalsIgnoreCase("order_details") || bundle.getString("view").equalsIgnoreCase("favourite")) {
                        com.veldania.utils.Constants.bundle = bundle;
                    } else {
                        String cacheFileName = "";
                        if (bundle.getString("view").equalsIgnoreCase("clear_category")) {
                            cacheFileName = "category_cache_items_v2.cache";
                        } else if (bundle.getString("view").equalsIgnoreCase("clear_marketingchannel")) {
                            cacheFileName = "marketing_channel_v1.cache";
                        }
                        if (Utils.objectValidator(cacheFileName)) {
                            try {
                                File file = new File(this.getCacheDir(), cacheFileName);
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                Logger.log(e);
                            }
                        }
                    }
                } else {
                    // On a normal launch the category cache is deleted only while this flag is
                    // true. The flag is cleared only when delete returns true, so if the file does
                    // not exist yet, the delete is retried on the next launch.
                    if (SharedPrefUtils.getBoolean(SplashActivity.this, "clear_category_cache_file", true)) {
                        try {
                            File file = new File(SplashActivity.this.getCacheDir(), "category_cache_items_v2.cache");
                            if (file.delete()) {
                                SharedPrefUtils.setBoolean(SplashActivity.this, "clear_category_cache_file", false);
                            }
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }

        // These two event IDs are logged in didReceivedNotification as connected (50008) and not
        // connected (50009). onDestroy removes the same pair.
        CallBackCenter.getInstance().addObserver(this, 50009);
        CallBackCenter.getInstance().addObserver(this, 50008);
        AppsFlyerTracker.init(getApplication());
        try {
            Constants.categoryBeans = Utils.getCategoryBean(SplashActivity.this);
            // When no category beans are cached and the device is offline, only a toast is shown
            // and deal parsing is not started from here.
            if (Constants.categoryBeans == null || Constants.categoryBeans.isEmpty()) {
                if (!Utils.checkInternetConnection(SplashActivity.this)) {
                    Toast.makeText(SplashActivity.this, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                } else {
                    executeMenuListTask(SplashActivity.this);
                }
            } else {
                executeDealParshing();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        // Turns off every StrictMode thread check for the calling thread from this point on; it
        // applies only on API levels above 9.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Runs on the worker thread started in doAfterMCIDCall. The ID is saved and used right away on
     * this thread, while the SDK updates are posted to the main looper.
     */
    private void generateVisitorId() {
        String marketingId = Visitor.getMarketingCloudId();
        if (Utils.objectValidator(marketingId)) {
            try {
                Logger.d("mcid", "Generate Marketing ID: " + marketingId);
                SharedPrefUtils.setString(this, "omniture_visiter_marketing_id", marketingId);
                Utils.setAlsoViewedNum(this, marketingId);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppsFlyerTracker.init(getApplication());
                            AppsFlyerLib.getInstance().setCustomerUserId(marketingId);
                            // The Adobe ID is sent to Google tracking as custom dimension index 8,
                            // and AppsFlyer is set up before its customer user ID is set.
                            GoogleTracker.trackCustomDimensionOmnitureId(getApplication(), marketingId, 8);
                            MoEHelper.getInstance(SplashActivity.this).setUserAttribute("USER_ATTRIBUTE_UNIQUE_ID", marketingId);
                        }catch (Exception e){
                            Logger.log(e);
                        }
                    }
                });
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    @Override
    public void didReceivedNotification(final int eventId, Object... args) {
        // The notification may arrive on any thread, so handling is moved to the UI thread; event
        // IDs other than the two registered ones are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (eventId == 50008) {
                    Logger.e("Soldelor", "Connected to Server");
                } else if (eventId == 50009) {
                    Logger.e("Soldelor", "Not able to connect Server");
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            HashMap<String, Object> dataHashMap = new HashMap<String, Object>();
            // Each stored value is an hour stamp in yyyyMMddHH form, so plain integer comparison
            // puts hours in time order. With the default 0, any current hour is greater and both
            // "Direct" channel pairs are reported.
            int channelType7UpdateHours = SharedPrefUtils.getInt(SplashActivity.this, "marketingchannel_sevendaysupdatetime", 0);
            int channelType1UpdateHours = SharedPrefUtils.getInt(SplashActivity.this, "marketingchannel_onedaysupdatetime", 0);
            int currentTime = Utils.parseInt(Utils.getCalculatedDateTime("yyyyMMddHH", 0));
            if (currentTime > channelType7UpdateHours) {
                dataHashMap.put("myapp.channelvalue7", "Direct");
                dataHashMap.put("myapp.channeldetail7", "Home");
            }
            if (currentTime > channelType1UpdateHours) {
                dataHashMap.put("myapp.channelvalue1", "Direct");
                dataHashMap.put("myapp.channeldetail1", "Home");
            }

            // The tracking action is sent only when at least one channel window has passed.
            if (dataHashMap.size() > 0) {
                OmnitureTrackingHelper.trackAction(SplashActivity.this, "Marketing Channel", dataHashMap);
            }

            // Reports an app activation to the Facebook SDK on every resume of this screen, using
            // the configured app ID.
            AppEventsLogger.activateApp(this.getApplicationContext(), getResources().getString(R.string.facebook_app_id));
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public void executeMenuListTask(final Activity activity) {
        // Defined as a local class so it can use the activity parameter. doInBackground always
        // returns null, and onPostExecute ignores the result and only chains into deal parsing on
        // the main thread.
        class MenuListTask extends AsyncTask<Void, Void, ArrayList<CategoryBean>> {

            @Override
            protected void onPostExecute(ArrayList<CategoryBean> menuLists) {
                super.onPostExecute(menuLists);
                executeDealParshing();
            }

            @Override
            protected ArrayList<CategoryBean> doInBackground(Void... params) {
                Object jsonparsed = null;
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader bufferedReader = null;
                InputStreamReader inputStreamReader = null;
                try {
                    inputStreamReader = new InputStreamReader(activity.getAssets().open("category_list.json"),
                            "UTF-8");
                    bufferedReader = new BufferedReader(inputStreamReader);
                    String line = null;
                    // readLine removes line breaks, so the lines are joined with no newlines;
                    // whitespace between JSON tokens is not needed.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } catch (IOException ex) {
                    Logger.log(ex);
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException ignored) {
                            Logger.log(ignored);
                        }
                    }
                    if (inputStreamReader != null) {
                        try {
                            inputStreamReader.close();
                        } catch (IOException ignored) {
                            Logger.log(ignored);
                        }
                    }
                }
                try {
                    // nextValue accepts either a top-level object or array. Any other value leaves
                    // jsonparsed null, and nothing is written.
                    Object jsonObj = new JSONTokener(stringBuilder.toString()).nextValue();
                    if (jsonObj instanceof JSONObject) {
                        jsonparsed = (JSONObject) jsonObj;
                    } else if (jsonObj instanceof JSONArray) {
                        jsonparsed = (JSONArray) jsonObj;
                    }
                    if (jsonparsed != null)
                        Utils.writeFile(jsonparsed.toString(), activity.getCacheDir().toString(), "category_cache_items_v2.cache");
                } catch (Exception e) {
                    Logger.log(e);
                }
                // Even when the asset read or the write fails, null is returned and deal parsing
                // still runs afterwards.
                return null;
            }
        }
        MenuListTask task = new MenuListTask();
        task.execute();
    }

    /**
     * When offline, the call is retried once after 500 ms without checking the connection again,
     * so deal parsing runs in both cases.
     */
    private void executeDealParshing() {
        if (Utils.checkInternetConnection(SplashActivity.this)) {
            Utils.executeDealParsing(SplashActivity.this, "General", fblinkurl);
        } else {
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.executeDealParsing(SplashActivity.this, "General", fblinkurl);
                }
            }, 500);

        }
    }

    /**
     * Reads the Bolts app-link target from the launching intent and returns "" when there is none
     * or when the lookup throws, so the result is never null.
     */
    private String getTargetUrl() {
        try {
            Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
            if (targetUrl != null) {
                return targetUrl.toString();
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same two event IDs added in doAfterMCIDCall so the callback center stops
        // delivering to this destroyed activity.
        CallBackCenter.getInstance().removeObserver(this, 50009);
        CallBackCenter.getInstance().removeObserver(this, 50008);
        clearAllAnimation();
    }

    /**
     * Each animation is cancelled and then set to null, so repeated calls do nothing and no
     * finished animation stays referenced.
     */
    private void clearAllAnimation() {
        if (animationMessage != null) {
            animationMessage.cancel();
            animationMessage = null;
        }
        if (animationViewSlideLeft != null) {
            animationViewSlideLeft.cancel();
            animationViewSlideLeft = null;
        }
        if (animationViewSlideTop != null) {
            animationViewSlideTop.cancel();
            animationViewSlideTop = null;
        }
        if (animationViewSlideRight != null) {
            animationViewSlideRight.cancel();
            animationViewSlideRight = null;
        }
    }
}
