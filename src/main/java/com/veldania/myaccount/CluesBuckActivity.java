/*
 * Shows the user's cb and cbPlus balances, their expiry details and a transaction log, all loaded
 * by one secure network request. onCreate wires the views, shows a spinner in place of the balance
 * block and calls fetchCBDetails. That request's parse callback stores the shared balanceDetails
 * field and builds the log list. onResponse fills the adapter and the balance texts from them. The
 * scroll listener and the info tooltips read balanceDetails and fall back or do nothing while it
 * is still null. onResume reports a page view to analytics tracking.
 */
package com.veldania.myaccount;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.myaccount.CluesBucksAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.CluesBucksBalanceDetails;
import com.veldania.bean.CluesBucksBalanceInfo;
import com.veldania.bean.CluesBucksBean;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CluesBuckActivity extends VeldaniaBaseActivity implements View.OnClickListener {
    public static final String OMNI_PAGE_NAME = "Home:My Account:Clues Bucks";
    private static final String T_C_URL_CB = "https://cdn.store.example/images/banners/Work/tnc_cluesbucks1.html";
    private static final String T_C_URL_CB_PLUS = "https://cdn.store.example/images/banners/tnc_cluesbucks.html";

    private RecyclerView recyclerView;
    private CluesBucksAdapter cluesBucksAdapter;
    private ProgressBar progressBarCluesBook;
    private LinearLayout llCluesBook;
    private TextView tvCluesBucksHeader;
    /**
     * Screen metrics captured once in onCreate; the scroll listener uses heightPixels as the base
     * for its title-switch threshold.
     */
    private DisplayMetrics dm;
    /**
     * Null until the first successful parse in fetchCBDetails. It is then read by onResponse, the
     * scroll listener and the tooltip cases of onClick.
     */
    private CluesBucksBalanceDetails balanceDetails;
    private TextView tvCb;
    private TextView tvCbPlus;
    private View ivCbInfo;
    private View ivCbPlusInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clues_bucks);
        Toolbar toolbar = findViewById(R.id.toolbar);
        NestedScrollView nestedScrollView = findViewById(R.id.nestedsv_clues_bucks);

        tvCb = findViewById(R.id.tv_cb);
        tvCbPlus = findViewById(R.id.tv_cb_plus);
        ivCbInfo= findViewById(R.id.iv_cb_info);
        ivCbPlusInfo= findViewById(R.id.iv_cb_plus_info);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayShowHomeEnabled(true);
            setActionBarTitle(getSupportActionBar(), "My CluesBucks");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_header_back);
            toolbar.setBackgroundColor(Color.parseColor("#24a2b4"));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            toolbar.findViewById(R.id.action_bar_title);


        }
        recyclerView = findViewById(R.id.rv_user_log);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        llCluesBook = findViewById(R.id.ll_clues_book);
        cluesBucksAdapter = new CluesBucksAdapter(this, new ArrayList<CluesBucksBean>());
        // Turning off the list's own nested scrolling lets it scroll as part of the
        // NestedScrollView, so scrolling the log also moves that outer view and fires its scroll
        // listener.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(cluesBucksAdapter);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: with heightPixels 1920 the threshold is 480, so at scrollY 500 with cb 100 and
        // cbPlus 50 the title reads "Total 150 CluesBucks". The title is rebuilt on every scroll
        // event, not only when the threshold is crossed.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Show the total balance in the title once scrolled past a quarter of the screen height
                if (balanceDetails != null && scrollY >= .25 * dm.heightPixels)
                    setActionBarTitle(getSupportActionBar(), "Total " + (balanceDetails.cb + balanceDetails.cbPlus) + " CluesBucks");
                else
                    setActionBarTitle(getSupportActionBar(), "My CluesBucks");
            }
        });

        progressBarCluesBook = (ProgressBar) findViewById(R.id.progress_cluesbook);
        tvCluesBucksHeader = (TextView) findViewById(R.id.tv_heading_cluesbooks);
        // The spinner stays up and the balance block stays hidden until fetchCBDetails gets a
        // response or an error. onError hides only the spinner and shows a message.
        progressBarCluesBook.setVisibility(View.VISIBLE);
        llCluesBook.setVisibility(View.GONE);
        fetchCBDetails();

        findViewById(R.id.tv_view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the list to every item and hides the link. There is no way back to the
                // shortened list.
                cluesBucksAdapter.setAllItemVisible(true);
                cluesBucksAdapter.notifyDataSetChanged();
                v.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.tv_tc_cb).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_tc_cb_plus).setVisibility(View.VISIBLE);

        // All six clickable views go through the single onClick switch below.
        findViewById(R.id.tv_tc_cb).setOnClickListener(this);
        findViewById(R.id.tv_tc_cb_plus).setOnClickListener(this);
        ivCbInfo.setOnClickListener(this);
        ivCbPlusInfo.setOnClickListener(this);
        tvCb.setOnClickListener(this);
        tvCbPlus.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void fetchCBDetails() {
        NetworkRequest<List> networkRequest = new NetworkRequest<>(this, List.class, new NetworkRequest.ResponseListener<List>() {
            @Override
            public List parseData(String response) {
                try {
                    JSONObject msgJsonObject = JsonUtils.getJsonObject("msg", new JSONObject(response));
                    balanceDetails = parseCbBalance(JsonUtils.getJsonObject("cb_balance_details", msgJsonObject));
                    return CluesBucksBean.parseData(JsonUtils.getJsonArray("user_log", msgJsonObject));
                } catch (Exception e) {
                    Logger.d(e.toString());
                }
                return null;
            }

            @Override
            public void onResponse(List response) {
                try {
                    if (response == null || response.size() == 0)
                        tvCluesBucksHeader.setText("You have no CluesBucks");
                    cluesBucksAdapter.setCluesBucksList(response);
                    progressBarCluesBook.setVisibility(View.GONE);
                    llCluesBook.setVisibility(View.VISIBLE);

                    tvCb.setText(balanceDetails.cb + " CluesBucks");
                    // The cbPlus text goes through Html.fromHtml so that the sup tag renders the
                    // plus as a superscript. The cb text is plain.
                    tvCbPlus.setText(Html.fromHtml(balanceDetails.cbPlus + " CluesBucks<sup>+</sup>"));

                    if (cluesBucksAdapter.getItemCount() == 0)
                        recyclerView.setVisibility(View.GONE);
                    // Example: 3 entries with getItemToShow of 5 hides "view more", because
                    // everything already fits. A null response skips this check and leaves the
                    // link as it is.
                    if (response != null && response.size() <= cluesBucksAdapter.getItemToShow())
                        findViewById(R.id.tv_view_more).setVisibility(View.GONE);

                } catch (Exception ex) {
                    Logger.log(ex);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBarCluesBook.setVisibility(View.GONE);
                Toast.makeText(CluesBuckActivity.this, "Could not load CluesBucks. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
        networkRequest.setSecureRequest(true);

        // Both values default to an empty string when missing from shared preferences and are
        // appended as-is. The base URL must already carry a query string, since each parameter
        // starts with '&'.
        String userId = SharedPrefUtils.getString(this, "user_id", "");
        String userSegment = SharedPrefUtils.getString(this, "user_segment", "");

        String setupUrl = Constants.clues_bucks_url + "&user_id=" + userId + "&user_segment=" + userSegment;
        networkRequest.execute(setupUrl);
    }

    /**
     * The fields are read from a cb_balance_details object. Here cb comes from non_cb_plus_total,
     * and both expiry lists come from the nested datewise_cb_expiry_data object. percent and maxCb
     * come from user_applicable_configurations.
     */
    private CluesBucksBalanceDetails parseCbBalance(JSONObject msgJsonObject) {
        CluesBucksBalanceDetails details = new CluesBucksBalanceDetails();
        details.cb = JsonUtils.getInt("non_cb_plus_total", msgJsonObject);
        details.cbPlus = JsonUtils.getInt("cb_plus_total", msgJsonObject);

        JSONObject dateWiseCbExpiById = JsonUtils.getJsonObject("datewise_cb_expiry_data", msgJsonObject);
        details.cbInfo = parseInfo(JsonUtils.getJsonArray("non_cb_plus_expiry_data", dateWiseCbExpiById));
        details.cbPlusInfo = parseInfo(JsonUtils.getJsonArray("cb_plus_expiry_data", dateWiseCbExpiById));

        JSONObject userApplicableConfig = JsonUtils.getJsonObject("user_applicable_configurations", msgJsonObject);
        details.percent = JsonUtils.getInt("percent", userApplicableConfig);
        details.maxCb = JsonUtils.getInt("max_cap", userApplicableConfig);

        return details;
    }

    /**
     * Returns an empty list, never null, for a null or empty array. Entries keep the array order.
     * Amount and date stay as raw strings with no date reformatting.
     */
    private List<CluesBucksBalanceInfo> parseInfo(JSONArray jsonArray) {
        List<CluesBucksBalanceInfo> cluesBucksBalanceInfos =new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i <jsonArray.length() ; i++) {
                JSONObject json = JsonUtils.getJsonObject(i,jsonArray);
                CluesBucksBalanceInfo cluesBucksBalanceInfo = new CluesBucksBalanceInfo();
                cluesBucksBalanceInfo.expiryCb = JsonUtils.getString("expiring_cb",json);
                cluesBucksBalanceInfo.expiryCbDate= JsonUtils.getString("expiring_date",json);
                cluesBucksBalanceInfos.add(cluesBucksBalanceInfo);
            }
        }
        return cluesBucksBalanceInfos;
    }



    /**
     * Only the first array element is read. A sum_balance of 1 gives the singular sentence and
     * anything above 1 the plural. Zero, a negative sum or any exception returns null.
     */
    private String parseCluesBucksExpiryDetails(JSONArray jsonArray) {
        if(Utils.objectValidator(jsonArray)){
            try {
                JSONObject json = jsonArray.getJSONObject(0);
                // The expire_date string must be in yyyy-MM-dd form. getDateInTextFormat turns it
                // into dd MMM, yyyy form, or into an empty string if parsing fails.
                String expiryText = getDateInTextFormat(json.getString("expire_date"));
                int sumBalance = JsonUtils.getInt("sum_balance",json);
                if(sumBalance>0){
                    if(sumBalance == 1)
                        return sumBalance + " CluesBucks is expiring on "+expiryText;
                    else
                        return sumBalance + " CluesBucks are expiring on "+expiryText;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private String getDateInTextFormat(String date) {
        String futureDate = "";
        // Locale.US is fixed for both the parser and the formatter. Month abbreviations therefore
        // come out in English whatever the device locale is.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date startDate = df.parse(date);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
            futureDate = sdf.format(startDate);
        } catch (ParseException e) {
            Logger.d(e.toString());
        }
        // Stays empty when the input does not match yyyy-MM-dd, so callers get an empty string
        // rather than an exception.
        return futureDate;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            //  OMNITURE
            Hashtable<String, Object> map = new Hashtable<String, Object>();
            map.put("pageName.page", OMNI_PAGE_NAME);
            map.put("cat.pageType", "My Clues Bucks");
            map.put("cat.subLevProp ", "My Clues Bucks");
            map.put("cat.metaLevProp", "My Account : My Clues Bucks");
            map.put("cat.leafLevProp ", "My Clues Bucks");
            OmnitureTrackingHelper.trackState(this, OMNI_PAGE_NAME, map);
            Logger.log("CluesBucks Page Opened");
        } catch (Exception ex) {
            Logger.d(ex.toString());
        }
    }




    /**
     * Both spans cover the whole string: white text at 0.8 of the normal size. A null action bar
     * raises an exception that is caught and logged, so the title simply does not change.
     */
    public void setActionBarTitle(ActionBar actionBar, String title) {
        try {
            Spannable text = new SpannableString(title);
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            text.setSpan(new RelativeSizeSpan(0.8f), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(text);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping a balance text acts the same as tapping its info icon. In both cases the tooltip
        // is anchored on the icon view.
        switch (v.getId()){
            case R.id.tv_cb:
            case  R.id.iv_cb_info:
                // Before the response has been parsed there are no details to show, so the tap is
                // ignored.
                if(balanceDetails!=null) {
                    String message = "Each CluesBucks is equal to <b>" + getString(R.string.rupee_symbol) + "1</b>. Redeem before they expire!";
                    String subText=balanceDetails.getCbInfoTitle();
                    Utils.showToolTip(CluesBuckActivity.this, ivCbInfo, subText, message);
                }
                break;
            case R.id.tv_cb_plus:
            case  R.id.iv_cb_plus_info:
                if(balanceDetails!=null){
                    String message = "Each CluesBucks<sup>+</sup> is equal to <b>" + getString(R.string.rupee_symbol) + "1.</b> Redeem before they expire!";
                    String subText = balanceDetails.getCbPlusInfoTitle();
                    Utils.showToolTip(CluesBuckActivity.this,ivCbPlusInfo, subText, message);
                }
                break;
            case R.id.tv_tc_cb:
                // WebViewActivity receives the terms URL in the "value" extra, with "to_open_url"
                // set to true. The cbPlus case below does the same with its own URL.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("to_open_url", true);
                intent.putExtra("value", T_C_URL_CB);
                startActivity(intent);
                break;
            case R.id.tv_tc_cb_plus:
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("to_open_url", true);
                intent2.putExtra("value", T_C_URL_CB_PLUS);
                startActivity(intent2);
                break;
        }
    }
}
