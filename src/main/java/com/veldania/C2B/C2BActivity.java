/*
 * Runs a sell-your-used-phone flow: brand and model spinners, two-option condition questions, a
 * price quote, then login, a terms dialog and the address book. onCreate seeds placeholder entries
 * and calls setQuestions with BRAND_TYPE. Every network call goes through setQuestions, whose type
 * argument decides how parseData fills the shared responseBean and what onResponse does next. The
 * submit button's text marks the step: "GET YOUR PRICE" posts the answers for a quote, while any
 * other text ("CONTINUE" once the quote is shown) routes to openAddress. The quote values pass
 * through SharedPrefUtils, and the user data fetched after the quote is kept in c2BInfoDatabean
 * for the login and address steps.
 */
package com.veldania.C2B;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.C2B.Bean.BrandBean;
import com.veldania.C2B.Bean.C2BBean;
import com.veldania.C2B.Bean.ModelBean;
import com.veldania.C2B.adapters.BrandAdapter;
import com.veldania.C2B.adapters.ModelAdapter;
import com.veldania.R;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.C2BBannerAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.C2BFromBean;
import com.veldania.bean.C2BInfoDatabean;
import com.veldania.bean.QuestionForm;
import com.veldania.bean.VolleyResponse;
import com.veldania.eventbus.EventManager;
import com.veldania.eventbus.Observer;
import com.veldania.helpers.CircularViewPagerHelper;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.C2BUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields shared by every callback hold the state: responseBean holds the brand, model, question
 * and banner lists. brandID and modelID hold the current spinner ids, with "-1" for a placeholder.
 * mProgress holds the most recently shown progress dialog.
 */
public class C2BActivity extends VeldaniaBaseActivity {

   
    /**
     * Type codes passed to setQuestions. They are compared case-insensitively to pick the parsing
     * branch in parseData and the follow-up step in onResponse.
     */
    public static final String BRAND_TYPE = "1";
    public static final String MODEL_TYPE = "2";
    public static final String QUESTION_TYPE = "3";
    private static final int REQUEST_CODE_LOGIN = 111;

    private WebView webview;
    private TextView btnSubmit;
    /**
     * Containers found in onCreate: llquestion receives the question views, llheader the quote
     * header and llPagerIndicator the banner dots, while llwebview is the scroll target after a
     * quote.
     */
    private LinearLayout llheader, llProductView, llquestion, llPagerIndicator,llquestionfrom,llwebview;
    ;


    C2BFromBean c2BFromBean;
    private CustomProgressDialog mProgress;
    private C2BInfoDatabean c2BInfoDatabean;
    /**
     * Resumes the flow on C2b_LOGIN_UPDATE; registered in onCreate and removed in onDestroy.
     */
    private Observer loginUpdateObserver;
    /**
     * Banner block that is made visible only once a response carries banner urls.
     */
    private View viewMainBannerLayout;
    private ViewPager viewPager;



    private RelativeLayout rlroot;

    private ScrollView parentScroll;
    /**
     * Read once in onCreate from SharedPrefUtils and sent as zone and pin_code in the price
     * request. zoneCode falls back to "0000" and pincodeForZone to an empty string when nothing is
     * stored.
     */
    private String zoneCode, pincodeForZone;
    /**
     * Ids of the current spinner selections. "-1" is the id every placeholder entry gets, so the
     * submit handler treats a brandID of "-1" as no brand chosen.
     */
    private String brandID = "-1", modelID = "-1";
    /**
     * Shared by every request. parseData fills and returns this same object, so onResponse, the
     * spinner listeners and the submit handler all read these lists.
     */
    private C2BBean responseBean = new C2BBean();
    List<String> strings = new ArrayList<>();
    /**
     * Name of the event that onCreate creates and observes. An update on it resumes the flow
     * through openAddress.
     */
    public static final String C2b_LOGIN_UPDATE = "c2blogin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_c2b);

        // The event is created here, before the observer is added further down in onCreate.
        EventManager.getInstance().createEvent(C2b_LOGIN_UPDATE);
        pincodeForZone = SharedPrefUtils.getString(C2BActivity.this, Constants.pincodeForZone, "");
        zoneCode = SharedPrefUtils.getString(C2BActivity.this, Constants.currentZoneCode, "0000");
        responseBean = new C2BBean();
        setToolBar("Sell Used Mobile Phones");
        findViewById(R.id.rl_parent_model).setVisibility(View.VISIBLE);
        llheader = findViewById(R.id.ll_header_c2b);
        findViewById(R.id.rl_parent_brand).setVisibility(View.VISIBLE);
        webview = findViewById(R.id.webv_key_features);
        llProductView = findViewById(R.id.product_price_layout);
        viewMainBannerLayout = findViewById(R.id.ll_main);
        viewPager = findViewById(R.id.view_pager);
        llPagerIndicator = findViewById(R.id.ll_pager_indicator);
        rlroot=findViewById(R.id.rl_root);
        parentScroll= findViewById(R.id.scrollview);
        llquestionfrom=findViewById(R.id.ll_questionfrom);
        llwebview=findViewById(R.id.ll_webview);



        // Seeds each spinner with a single placeholder entry so both show a prompt before the
        // first response arrives. The brand response in parseData replaces both lists.
        BrandBean brandBean= new BrandBean();
        brandBean.id="-1";
        brandBean.label="Select Mobile Brand";
        responseBean.brandList.add(brandBean);
        ModelBean modelBean= new ModelBean();
        modelBean.id="-1";
        modelBean.label="Select Mobile Model";
        responseBean.modelList.add(modelBean);
        llquestion = findViewById(R.id.question_layout);

        setBrandList(responseBean.brandList);
        setModelsList(responseBean.modelList);
        // First request: a GET with type=dropdown. Its response carries the brands, models and
        // questions together (see the BRAND_TYPE branch in parseData).
        setQuestions("&type=dropdown", BRAND_TYPE, Request.Method.GET, "");

        btnSubmit = findViewById(R.id.tv_submit);
        // The button's label decides the step. With "GET YOUR PRICE" the handler validates and
        // posts the answers. Any other label continues to openAddress, but only once getUserInfo
        // has filled c2BInfoDatabean. Exceptions thrown inside the handler are caught and dropped.
        btnSubmit.setOnClickListener(view -> {
            try {

                if (btnSubmit.getText().toString().equalsIgnoreCase("GET YOUR PRICE")) {
                    // Only the brand is checked here; model_id is sent as whatever modelID
                    // currently holds.
                    if (!brandID.equalsIgnoreCase("-1")) {
                        JSONObject jsonObjectany = new JSONObject();
                        jsonObjectany.put("model_id", modelID);
                        jsonObjectany.put("pin_code", pincodeForZone);
                        jsonObjectany.put("zone", zoneCode);
                        // Questions are checked in list order, and the first unanswered one stops
                        // the request with a toast naming its label. Each answered question adds
                        // its answerKey mapped to the chosen option key. For example, a question
                        // with answerKey k whose picked radio button was tagged v adds "k":"v"
                        // beside model_id, pin_code and zone.
                        for (int i = 0; i < responseBean.questionList.size(); i++) {
                            if (responseBean.questionList.get(i).isSelected == false) {
                                Toast.makeText(C2BActivity.this, "Please answer \'" + responseBean.questionList.get(i).label + " '", Toast.LENGTH_SHORT).show();
                                return;

                            }
                            jsonObjectany.put(responseBean.questionList.get(i).answerKey, responseBean.questionList.get(i).selectedValue);
                        }

                        // Posts the JSON body with an empty query. The QUESTION_TYPE branch in
                        // parseData stores the quoted price and ids, then onResponse calls
                        // getUserInfo.
                        setQuestions("", QUESTION_TYPE, Request.Method.POST, jsonObjectany.toString().trim());



                    } else {
                        Toast.makeText(C2BActivity.this, "Please select valid Brand", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    // Reached once a quote is shown and the label reads "CONTINUE". Nothing
                    // happens while c2BInfoDatabean is still unset or fails Utils.objectValidator.
                    if (Utils.objectValidator(c2BInfoDatabean)) {
                        openAddress(c2BInfoDatabean);
                    }

                }

            } catch (Exception e) {
            }
        });


        // The FAQ markup is static. The utf-8 mime type and encoding let its typographic
        // apostrophes render as written.
        webview.loadData(getFQAHTML(), "text/html; charset=utf-8", "UTF-8");
        // The observer is kept in the field so onDestroy can remove the same instance.
        EventManager.getInstance().addObserver(C2b_LOGIN_UPDATE, loginUpdateObserver = new Observer() {
            @Override
            protected void update(Object arg) {
                openAddress(c2BInfoDatabean);


            }
        });
        // Reports a page view named "Home:C2B".
        trackC2bPage(this,"Home:C2B");

    }

    @Override
    protected void onDestroy() {
        EventManager.getInstance().removeObserver(C2b_LOGIN_UPDATE, loginUpdateObserver);
        super.onDestroy();
    }

    /**
     * Calls the resell mobile API; the response is parsed according to type.
     *
     * @param url  query appended to the resell mobile API url
     * @param type BRAND_TYPE, MODEL_TYPE or QUESTION_TYPE
     */
    public void setQuestions(String url, String type, int methodType, String question) {
        // mProgress is overwritten on each call, so only the most recent dialog is reachable for
        // dismissal from this activity.
        mProgress = CustomProgressDialog.show(this, "", "");
        NetworkRequest.ResponseListener<C2BBean> responseListener = new NetworkRequest.ResponseListener<C2BBean>() {
            @Override
            public C2BBean parseData(String response) throws JSONException {
                // The progress dialog is dismissed here and again in onResponse and onError.
                CustomProgressDialog.dismiss(mProgress);
                // An empty or invalid response string skips all parsing and returns responseBean
                // unchanged.
                if (Utils.objectValidator(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray responseArray = JsonUtils.getJsonArray("response", jsonObject);
                    // A non-empty "response" array carries lists, from a brand or model request.
                    // Anything else falls to the else branch, which only handles the price object.
                    if (Utils.objectValidator(responseArray) && responseArray.length() > 0) {
                        // Entries are read by position: index 0 holds the brands, 1 the models and
                        // 2 the questions, and later entries are ignored. Each list entry's own
                        // "label" becomes a placeholder with id "-1" inserted at the front. For
                        // example, a label of "Brand" gives "Select Brand".
                        if (BRAND_TYPE.equalsIgnoreCase(type)) {
                            for (int i = 0; i < JsonUtils.getJsonArray("response", jsonObject).length(); i++) {
                                if (i == 0) {
                                    responseBean.brandList = new ArrayList<>();
                                    for (int k = 0; k < JsonUtils.getJsonArray("response", jsonObject).getJSONObject(i).getJSONArray("data").length(); k++) {
                                        BrandBean brandBean = new BrandBean();
                                        brandBean.id = JsonUtils.getJsonArray("response", jsonObject).getJSONObject(i).getJSONArray("data").getJSONObject(k).getString("id");
                                        brandBean.label = JsonUtils.getJsonArray("response", jsonObject).getJSONObject(i).getJSONArray("data").getJSONObject(k).getString("label");
                                        responseBean.brandList.add(brandBean);
                                    }

                                    BrandBean brandBean= new BrandBean();
                                    brandBean.id="-1";
                                    brandBean.label="Select "+ JsonUtils.getJsonArray("response", jsonObject).getJSONObject(i).getString("label");
                                    responseBean.brandList.add(0,brandBean);
                                } else if (i == 1) {
                                    responseBean.modelList = new ArrayList<>();
                                    for (int k = 0; k < JsonUtils.getJsonArray("response", jsonObject).getJSONObject(i).getJSONArray("data").length(); k++) {
                                        ModelBean modelBean = new ModelBean();
                                        modelBean.id = JsonUtils.getJsonArray("response", jsonObject).getJSONObject(i).getJSONArray("data").getJSONObject(k).getString("id");
                                        modelBean.label = JsonUtils.getJsonArray("response", jsonObject).getJSONObject(i).getJSONArray("data").getJSONObject(k).getString("label");
                                        responseBean.modelList.add(modelBean);
                                    }
                                    ModelBean modelBean= new ModelBean();
                                    modelBean.id="-1";
                                    modelBean.label="Select "+ JsonUtils.getJsonArray("response", jsonObject).getJSONObject(i).getString("label");
                                    responseBean.modelList.add(0,modelBean);
                                } else if (i == 2) {
                                    // Questions are parsed only while the list is still empty, so
                                    // beans that already hold answers survive a second brand-type
                                    // response.
                                    if (responseBean.questionList.isEmpty()) {
                                        JSONObject jsonObject1 = JsonUtils.getJsonArray("response", jsonObject).getJSONObject(i);
                                        responseBean.questionList = getQuestionData(jsonObject1, i);
                                        Log.d(getClass().getName(), "responseList  fromBeans==========" + responseBean.questionList.size());


                                    }

                                }
                            }
                        } else if (MODEL_TYPE.equalsIgnoreCase(type)) {
                            // A model request returns one entry whose data list replaces
                            // modelList, again with a "Select ..." placeholder at index 0.
                            // onResponse removes that placeholder before binding the spinner.
                            responseBean.modelList = new ArrayList<>();
                            for (int k = 0; k < JsonUtils.getJsonArray("response", jsonObject).getJSONObject(0).getJSONArray("data").length(); k++) {
                                ModelBean modelBean = new ModelBean();
                                modelBean.id = JsonUtils.getJsonArray("response", jsonObject).getJSONObject(0).getJSONArray("data").getJSONObject(k).getString("id");
                                modelBean.label = JsonUtils.getJsonArray("response", jsonObject).getJSONObject(0).getJSONArray("data").getJSONObject(k).getString("label");
                                responseBean.modelList.add(modelBean);
                            }


                            ModelBean modelBean= new ModelBean();
                            modelBean.id="-1";
                            modelBean.label="Select "+ JsonUtils.getJsonArray("response", jsonObject).getJSONObject(0).getString("label");
                            responseBean.modelList.add(0,modelBean);
                        }

                    } else {
                        // For the price request the response is an object. Its selling_price,
                        // merchant_id and info_id are stored as strings under the resale_ keys,
                        // and setProductView reads resale_selling_price back for the price label.
                        if (jsonObject.has("response") && jsonObject.get("response") instanceof JSONObject) {
                            if (QUESTION_TYPE.equalsIgnoreCase(type)) {
                                JSONObject jsonObject1 = JsonUtils.getJsonObject("response", jsonObject);
                                SharedPrefUtils.setString(C2BActivity.this, "resale_selling_price", JsonUtils.getString("selling_price", jsonObject1));
                                SharedPrefUtils.setString(C2BActivity.this, "resale_merchant_id", JsonUtils.getString("merchant_id", jsonObject1));
                                SharedPrefUtils.setString(C2BActivity.this, "resale_info_id", JsonUtils.getString("info_id", jsonObject1));

                            }
                        }

                    }

                    // Banner urls in additional_info are appended to responseBean.bannerUrlList
                    // for whichever request type carries them. This method does not clear the list
                    // first.
                    JSONObject additionalInfo = JsonUtils.getJsonObject("additional_info", jsonObject);

                    if (Utils.objectValidator(additionalInfo)) {
                        JSONArray jsonArray1 = JsonUtils.getJsonArray("banner_url", additionalInfo);
                        if (Utils.objectValidator(jsonArray1)) {
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                C2BBean.BannerUrlBean bannerUrlBean = responseBean.new BannerUrlBean();
                                bannerUrlBean.url = jsonArray1.getString(i);
                                responseBean.bannerUrlList.add(bannerUrlBean);
                            }
                        }
                    }
                    return responseBean;
                } else {
                    return responseBean;
                }
            }

            @Override
            public void onResponse(C2BBean response) {
                CustomProgressDialog.dismiss(mProgress);
                // Banners are shown whenever the returned bean and its banner list pass
                // Utils.objectValidator, whatever the request type.
                if (Utils.objectValidator(response)) {
                    if (Utils.objectValidator(response.bannerUrlList)) {
                        displayTopBannerData(response.bannerUrlList);
                    }
                }


                // Brand response: reveals the root layout, binds both spinners to the new lists
                // and builds the question views.
                if (BRAND_TYPE.equalsIgnoreCase(type)) {
                    rlroot.setVisibility(View.VISIBLE);
                    setBrandList(response.brandList);
                    setModelsList(response.modelList);
                    setQusetionViews();
                } else if (MODEL_TYPE.equalsIgnoreCase(type)) {
                    // Drops the "Select ..." entry that parseData put at index 0, so the model
                    // spinner lists only real models.
                    response.modelList.remove(0);
                    setModelsList(response.modelList);
                } else if (QUESTION_TYPE.equalsIgnoreCase(type)) {
                    // A quote is now stored. This fetches the user data that setProductView and
                    // the later address steps need.
                    getUserInfo();

                }
            }

            @Override
            public void onError(VolleyError error) {
                // Any failed request closes the activity, including a failed model or price
                // request.
                CustomProgressDialog.dismiss(mProgress);
                finish();
            }
        };

        NetworkRequest request = new NetworkRequest<>(this, String.class, responseListener);
        request.setRequestMethod(methodType);
        // Only POST requests carry the body. The query string is appended to the RESELL_MOBILE
        // base url; for example, a brand with id 5 gives "&type=dropdown&brand_id=5". API caching
        // is turned off for every call.
        if (methodType == Request.Method.POST)
            request.setBody(question);
        url = Constants.ApiUrl.RESELL_MOBILE + url;
        request.setApiCacheAllowed(false);
        request.execute(url);




    }

    /**
     * Logged-in users (login_status_new true in SharedPrefUtils) get the terms dialog. Everyone
     * else is sent to LoginActivity with the product data and the is_from_c2b flag. The parameter
     * is only forwarded to the login screen; the dialog reads the c2BInfoDatabean field instead.
     */
    void openAddress(C2BInfoDatabean c2BInfoDatabean) {
        if (SharedPrefUtils.getBoolean(C2BActivity.this, "login_status_new", false)) {
            openDialog();

        } else {
            Intent intent = new Intent(C2BActivity.this, LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("c2b_product_data", c2BInfoDatabean);
            intent.putExtras(bundle);
            intent.putExtra("is_from_c2b", true);
            startActivity(intent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with RESULT_OK, whatever the request code, retries openAddress with the
        // stored product data.
        if (resultCode == RESULT_OK) {
            openAddress(c2BInfoDatabean);

        }


    }

    /**
     * Fetches user data through C2BUtils and casts the response to C2BInfoDatabean. The result is
     * kept in the field that the submit button, the login observer and openDialog rely on. A bean
     * that fails validation hides the product view. An error only dismisses the progress dialog,
     * so the button keeps its previous label.
     */
    void getUserInfo() {
        mProgress = CustomProgressDialog.show(C2BActivity.this, "", "");
        C2BUtils.getInstance().getUserDeatil(C2BActivity.this, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse volleyResponse) {
                CustomProgressDialog.dismiss(mProgress);
                c2BInfoDatabean = (C2BInfoDatabean) volleyResponse;
                if (Utils.objectValidator(c2BInfoDatabean)) {
                    setProductView(c2BInfoDatabean);
                } else {
                    llProductView.setVisibility(View.GONE);
                }

                CustomProgressDialog.dismiss(mProgress);

            }

            @Override
            public void onError(VolleyError error) {
                CustomProgressDialog.dismiss(mProgress);

            }
        });
    }

    /**
     * Builds one view per question and appends each to llquestion. Only option type "R" gets its
     * label and radio buttons filled, and only its first two options are used, so such a question
     * must carry at least two. Each RadioButton's tag is the option key later sent as the answer.
     * Any exception ends the loop and is only logged, and the views already added stay.
     */
    private void setQusetionViews() {
        try {
            LayoutInflater iInflater = LayoutInflater.from(this);
            for (int i = 0; i < responseBean.questionList.size(); i++) {
                View inflater = iInflater.inflate(R.layout.layout_question_c2b, null);
                C2BFromBean fromBean = responseBean.questionList.get(i);
                if (responseBean.questionList.get(i).optionType.equalsIgnoreCase("R")) {
                    ((TextView) inflater.findViewById(R.id.tv_question)).setText(fromBean.label);
                    RadioGroup radioGroup = inflater.findViewById(R.id.radio_group);
                    radioGroup.setTag(i);
                    RadioButton radioButton1 = inflater.findViewById(R.id.mode_1);
                    radioButton1.setTag(responseBean.questionList.get(i).qusestionsList.get(0).getKey());
                    radioButton1.setText(responseBean.questionList.get(i).qusestionsList.get(0).getValue());
                    RadioButton radioButton2 = inflater.findViewById(R.id.mode_2);
                    radioButton2.setTag(responseBean.questionList.get(i).qusestionsList.get(1).getKey());
                    radioButton2.setText(responseBean.questionList.get(i).qusestionsList.get(1).getValue());
                    radioGroup.setOnCheckedChangeListener(setSelectedRadio(i));

                }
                llquestion.addView(inflater);
            }
            Log.d(getClass().getName(), "responseList  setQusetionViews==========" + responseBean.questionList.size());
        }
        catch ( Exception e ){
            Logger.d("Fatta rha hai");
        }
    }

    /**
     * Returns a listener bound to question index pos. Any check change marks that question
     * answered and stores the checked button's tag as selectedValue. It also resets the button to
     * "GET YOUR PRICE", so a shown quote must be requested again after an answer changes.
     */
    private RadioGroup.OnCheckedChangeListener setSelectedRadio(int pos) {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checked) {
                try {
                    btnSubmit.setText("GET YOUR PRICE");
                    responseBean.questionList.get(pos).isSelected = true;
                    View selected = group.findViewById(group.getCheckedRadioButtonId());
                    String tag = selected.getTag().toString();
                    responseBean.questionList.get(pos).selectedValue = tag;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Binds the brand spinner to dataList and re-registers its selection listener, so the listener
     * always indexes the list currently shown.
     */
    private void setBrandList(ArrayList<BrandBean> dataList) {
        BrandAdapter brandAdapter = new BrandAdapter(this, android.R.layout.simple_spinner_item, dataList);
        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.more_questions_spinner_brand)).setAdapter(brandAdapter);

        ((Spinner) findViewById(R.id.more_questions_spinner_brand)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Each selection resets the button to the quote step. It inserts a "Select Mobile
                // Model" placeholder at the front of responseBean.modelList and rebinds the model
                // spinner. A real brand (id not "-1") then requests its models with a MODEL_TYPE
                // call.
                brandID = dataList.get(i).id;
                if (brandID.equalsIgnoreCase(dataList.get(i).id)) {
                    btnSubmit.setText("GET YOUR PRICE");
                    ModelBean model = new ModelBean();
                    model.id = "-1";
                    model.label = "Select Mobile Model";
                    responseBean.modelList.add(0, model);
                    setModelsList(responseBean.modelList);
                }

                if (!brandID.equalsIgnoreCase("-1"))
                    setQuestions("&type=dropdown" + "&brand_id=" + brandID, MODEL_TYPE, Request.Method.GET, "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Binds the model spinner to dataList and makes the model row visible on every bind. The
     * listener records the picked id in modelID. It resets the button only when that id differs
     * from modelID, so reselecting the same model keeps a shown quote.
     */
    private void setModelsList(ArrayList<ModelBean> dataList) {

        ModelAdapter modeladapter = new ModelAdapter(this, android.R.layout.simple_spinner_item, dataList);
        modeladapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.more_questions_spinner_model)).setAdapter(modeladapter);

        ((Spinner) findViewById(R.id.more_questions_spinner_model)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                if (!modelID.equalsIgnoreCase(dataList.get(i).id)) {
                    btnSubmit.setText("GET YOUR PRICE");
                }
                modelID = dataList.get(i).id;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        findViewById(R.id.rl_parent_model).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the quote by replacing everything in llheader with a freshly inflated header. The
     * price reads "₹ <price>/-" from resale_selling_price, so "2500" becomes "₹ 2500/-". When the
     * bean is valid, the brand, model and condition text rows are hidden.
     */
    private void setProductView(C2BInfoDatabean c2BInfoDatabean1) {
        llProductView.setVisibility(View.VISIBLE);
        llheader.removeAllViews();
        View viewHeaderProduct = LayoutInflater.from(this).inflate(R.layout.layout_header_c2b_product, null);
        ((TextView) viewHeaderProduct.findViewById(R.id.tv_Price)).setText("\u20b9" + " " + SharedPrefUtils.getString(C2BActivity.this, "resale_selling_price", "") + "/-");
        LinearLayout ll_full_detail = viewHeaderProduct.findViewById(R.id.ll_full_detail);
        ((TextView) viewHeaderProduct.findViewById(R.id.tv_heading)).setText("Your Mobile Price" + "\n" + "[Money will come in your Bank Account]");
        ((TextView) viewHeaderProduct.findViewById(R.id.tv_view_detail)).setVisibility(View.GONE);
        ((ImageView) viewHeaderProduct.findViewById(R.id.iv_arrow)).setVisibility(View.GONE);
        if (Utils.objectValidator(c2BInfoDatabean1)) {
            ((TextView) viewHeaderProduct.findViewById(R.id.tv_brand_name)).setVisibility(View.GONE);
            ((TextView) viewHeaderProduct.findViewById(R.id.tv_model)).setVisibility(View.GONE);
            ((TextView) viewHeaderProduct.findViewById(R.id.tv_switch)).setVisibility(View.GONE);
            ((TextView) viewHeaderProduct.findViewById(R.id.tv_screen)).setVisibility(View.GONE);
            ((TextView) viewHeaderProduct.findViewById(R.id.tv_scratches)).setVisibility(View.GONE);
        }

        // Setting the label to "CONTINUE" sends the next click to openAddress instead of another
        // price request.
        btnSubmit.setText("CONTINUE");
        llheader.addView(viewHeaderProduct);
        llheader.setVisibility(View.VISIBLE);
        CustomProgressDialog.dismiss(mProgress);
        scrolltoProductView();
    }

    /**
     * Replaces responseBean.questionList with a new list filled from the "data" array. Each entry
     * gives a label, answer_key, option_type and its options as key/value QuestionForm pairs. On a
     * parse error the exception is printed and the questions read so far are returned. The
     * c2BFromBean field is reused as the working bean for each entry.
     */
    private ArrayList<C2BFromBean> getQuestionData(JSONObject jsonObject1, int i) {
        responseBean.questionList = new ArrayList<>();
        try {
            JSONArray questionArray = JsonUtils.getJsonArray("data", jsonObject1);
            for (int k = 0; k < questionArray.length(); k++) {
                c2BFromBean = new C2BFromBean();
                JSONObject dataObject = questionArray.getJSONObject(k);
                c2BFromBean.label = JsonUtils.getString("label", dataObject);
                c2BFromBean.answerKey = JsonUtils.getString("answer_key", dataObject);
                c2BFromBean.optionType = JsonUtils.getString("option_type", dataObject);
                JSONArray options = JsonUtils.getJsonArray("options", dataObject);
                c2BFromBean.qusestionsList = new ArrayList<>();
                for (int m = 0; m < options.length(); m++) {
                    JSONObject jsonObject = options.getJSONObject(m);
                    QuestionForm questionForm = new QuestionForm();
                    questionForm.setKey(JsonUtils.getString("key", jsonObject));
                    questionForm.setValue(JsonUtils.getString("value", jsonObject));
                    c2BFromBean.qusestionsList.add(questionForm);
                }
                responseBean.questionList.add(c2BFromBean);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBean.questionList;
    }


    /**
     * Static FAQ markup wrapped in Html and Body tags for WebView.loadData. It reads no state.
     */
    private String getFQAHTML() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<div style=\"float:left;width:100%;height:auto;font: 12px verdana;text-align: left;word-wrap: break-word\">");

        stringBuilder.append(" <div class=\"b_section\">\n" +
                "        <div class=\"shd_box\">\n" +
                "            <div class=\"fqa_content\">\n" +
                "                <h2>Sell Old/ Used Mobile Online: FAQs</h2>\n" +
                "                <h3>How can I sell old or used mobile phone at Veldania.com?</h3>\n" +
                "                <div>You can sell your old mobile phone to us and we assure a guaranteed price. You can sell your old mobile in 3 simple steps:\n" +
                "                    <ol>\n" +
                "                        <li>Select the brand and model, and specify mobile’s condition (switches on or not, screen damaged or not) and get the guaranteed price of the mobile.</li>\n" +
                "                        <li>Enter the pick-up address. Our courier will come at this address, inspect the mobile and collect it from you.</li>\n" +
                "                        <li>Enter bank details. Money will be transferred to your account within 2-3 days after the pick-up. <strong>Please note:  your bank details are 100% safe with us and will not be shared with anyone.</strong></li>\n" +
                "                    </ol>\n" +
                "                </div>\n" +
                "                <h3>My mobile phone doesn’t switch on, can I still sell it?</h3>\n" +
                "                <div>Yes!</div>\n" +
                "                <h3>My mobile phone screen is broken/ cracked, can I still sell it!?</h3>\n" +
                "                <div>Yes!</div>\n" +
                "                <h3>Do I need to give original accessories/ mobile box?</h3>\n" +
                "                <div>No.</div>\n" +
                "                <h3>What is guaranteed sale or guaranteed price?</h3>\n" +
                "                <div>Depending upon your mobile’s model and condition, we will give you the best price!</div>\n" +
                "                <h3>Do I need to send the old mobile phone to Veldania?</h3>\n" +
                "                <div>No.  Our courier will come at your address, inspect the mobile’s conditions that you have mentioned.</div>\n" +
                "                <h3>What should I do before handing over the old mobile phone to courier?</h3>\n" +
                "                <div>\n" +
                "                    <ol>\n" +
                "                        <li>Delete all the personal data / do a factory reset.  We won’t be able to address any request for data retrieval/ deletion once the mobile has been handed over for selling.</li>\n" +
                "                        <li>Unlock the mobile</li>\n" +
                "                    </ol>\n" +
                "                </div>\n" +
                "                <h3>Can I get my old mobile back after handing over to courier?</h3>\n" +
                "                <div> No </div>" +
                "<div> <p></p> </div>\n" +
                "                <div><strong>Selling old/ used mobile phones online is now easy</strong><br>" +
                "<div> <p></p> </div>If you wish to sell old mobile phones then sell them online right now. VeldaNia has made it very easy. Veldania is the best place to sell old / used / broken / damaged screen mobiles in India. Sell any mobile online in Delhi, Mumbai, Bangalore, Pune, Hyderabad, Chennai, Kolkata, or anywhere in India. You are sure to get the best rates when you sell your old mobile phones.</div>" +
                "<div> <p></p> </div>\n" +
                "            </div>\n" +
                "        </div>\n" +
                "    </div></div>");


        String htmlString = "<Html><Body>" + stringBuilder.toString() + "</Body></Html>";


        return htmlString;
    }

    /**
     * Sizes the pager to the block width with a 2.12 to 1 ratio. The int width is divided by a
     * double and truncated, so 1080 gives 509.43 and a height of 509.
     */
    private void displayTopBannerData(ArrayList<C2BBean.BannerUrlBean> bannerUrlsList) {
        int width = CommonUtils.getHomePageBlockWidth(C2BActivity.this, 1.0F);
        double height1 = width / 2.12;
        int height = (int) height1;

        viewMainBannerLayout.setVisibility(View.VISIBLE);
        viewPager.getLayoutParams().width = width;
        viewPager.getLayoutParams().height = height;
        Logger.d("screenwidthindp :   height ", String.valueOf(width) + "    :    " + height);

        // The adapter gets a narrower size: the width minus Utils.getPixelsFromDP(this, 10), with
        // the height recomputed at the same ratio. If that call returns 30, a width of 1050 gives
        // a height of 495.
        width = width - Utils.getPixelsFromDP(this, 10);
        height1 = width / 2.12;
        height = (int) height1;
        Logger.d("screenwidthindp after padding  :   height ", String.valueOf(width) + "    :    " + height);
        C2BBannerAdapter viewPagerAdapter = new C2BBannerAdapter(this, bannerUrlsList, width, height);

        viewPager.setAdapter(viewPagerAdapter);
        // Keeps two pages on each side of the current page alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setClipToPadding(false);
        // The indicator listener is handed to CircularViewPagerHelper, and the helper itself is
        // what gets registered on the pager.
        CircularViewPagerHelper circularViewPagerHelper = new CircularViewPagerHelper(viewPager);
        circularViewPagerHelper.setOnPageChangeListener(createOnPageChangeListener(bannerUrlsList.size()));
        viewPager.addOnPageChangeListener(circularViewPagerHelper);

        if (llPagerIndicator != null)
            llPagerIndicator.removeAllViews();

        // Indicator dots appear only for two or more banners. The first dot starts selected to
        // match the first page.
        if (bannerUrlsList.size() > 1) {
            for (int i = 0; i < bannerUrlsList.size(); i++) {
                if (i == 0) {
                    overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                    llPagerIndicator.addView(LayoutInflater.from(this).inflate(R.layout.selected_view_pager_indicator, llPagerIndicator, false), i);
                } else {
                    llPagerIndicator.addView(LayoutInflater.from(this).inflate(R.layout.unselected_view_pager_indicator, llPagerIndicator, false), i);
                }
            }
        }


    }


    /**
     * sizeOfItems is fixed when the listener is built. Each page selection rebuilds all the dots
     * and marks only the one whose index equals position. A position outside 0 to sizeOfItems-1
     * leaves every dot unselected.
     */
    private ViewPager.OnPageChangeListener createOnPageChangeListener(final int sizeOfItems) {

        ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                llPagerIndicator.removeAllViews();
                for (int i = 0; i < sizeOfItems; i++) {
                    if (i == position)
                        llPagerIndicator.addView(LayoutInflater.from(C2BActivity.this).inflate(R.layout.selected_view_pager_indicator, llPagerIndicator, false), i);
                    else
                        llPagerIndicator.addView(LayoutInflater.from(C2BActivity.this).inflate(R.layout.unselected_view_pager_indicator, llPagerIndicator, false), i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };

        return changeListener;
    }

    /**
     * The page name fills both pagename.page and cat.pageType. Any exception from tracking is
     * logged and the screen carries on.
     */
    private void trackC2bPage(Context context, String page) {
        try {
            Hashtable<String, Object> mContextData;
            mContextData = new Hashtable<String, Object>();
            mContextData.put("pagename.page", page);
            mContextData.put("cat.pageType", page);
            OmnitureTrackingHelper.trackState(context, page, mContextData);
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * Does nothing when llProductView is null. Otherwise it scrolls to half the top offset of
     * llwebview and keeps the current x; for example, a top of 1200 px gives a y of 600.
     * Exceptions are logged.
     */
    private void scrolltoProductView() {
        if (llProductView != null) {
            try {
                parentScroll.scrollTo(parentScroll.getScrollX(), llwebview.getTop() / 2);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Shows the terms dialog, whose view link opens the terms page in an external browser. Submit
     * proceeds only with a valid c2BInfoDatabean and the checkbox ticked. It then starts
     * AddressBookActivity with the product data under c2b_product_data plus is_from_c2b, and
     * cancels the dialog. An unticked box shows a toast and keeps the dialog open; an unset bean
     * does nothing.
     */
    private void openDialog() {
        final AlertDialog.Builder dialogBuilder = new  AlertDialog.Builder(C2BActivity.this);
        View viewOption = getLayoutInflater().inflate(R.layout.dialog_c2b, null, false);
        final CheckBox checkBox = viewOption.findViewById(R.id.term_check);
        final TextView tvView = viewOption.findViewById(R.id.tvview);
        final TextView tvSubmit = viewOption.findViewById(R.id.tvsubmit);
        tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View V) {
                Utils.openUrlInExternalWeb("https://m.veldania.com/sell-mobile-t-and-c.html", C2BActivity.this);

            }
        });
        dialogBuilder.setView(viewOption);
        final Dialog dialog = dialogBuilder.create();
        // Cancelable, so the back key dismisses the dialog without starting the address step.
        dialog.setCancelable(true);
        dialog.show();
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View V) {
                if (Utils.objectValidator(c2BInfoDatabean)) {
                    if (checkBox.isChecked()) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("c2b_product_data", c2BInfoDatabean);
                        Intent intent = new Intent(C2BActivity.this, AddressBookActivity.class);
                        intent.putExtra("is_from_c2b", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        dialog.cancel();
                    } else {
                        Toast.makeText(C2BActivity.this, "Please check Terms & Conditions.", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

}
