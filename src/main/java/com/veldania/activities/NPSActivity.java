/*
 * Runs a feedback survey screen for one product and order. It fetches rating questions with a GET,
 * adds dropdown questions read from a bundled asset, lets the user answer them, and posts the
 * answers back to the same URL. onCreate reads the ids, token and rating from the intent, then
 * setQuestions fills npsQuestionsList and moreQuestionsList in the network parse step and builds
 * one inflated row per entry. Row listeners write each answer into the matching bean by list
 * index, so the child order of question_layout and more_question_layout must match the list order.
 * submitNPSData checks the beans in order, highlights the first unanswered row, and sends the
 * request only if every row is answered.
 */
package com.veldania.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NPSActivity extends VeldaniaBaseActivity {
    /**
     * Replaced in setQuestions' parse step; entry i belongs to child i of question_layout, which
     * the listeners and the submit check both rely on.
     */
    private ArrayList<NPSQuestionBean> npsQuestionsList = new ArrayList<>();
    /**
     * Filled from the NPSQuestion.json asset by loadJSONFromAsset, but only when the GET returns a
     * question array; entry i belongs to child i of more_question_layout.
     */
    private ArrayList<MoreQuestionsBean> moreQuestionsList = new ArrayList<>();
    /**
     * Trimmed text of the feedback box, read on each submit click just before submitNPSData builds
     * the body.
     */
    private String userFeedback = "";
    private String token;
    private String productId;
    private String npsRating;
    private String orderId;
    /**
     * Holds the string form of the POST response; submitNPSData clears it and its onResponse
     * compares it with "Survey Added".
     */
    private String errorMassage = "";
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_nps);
        setToolBar("Feedback");
        // Each missing extra becomes an empty string; without any extras the four fields stay
        // null.
        if (getIntent().getExtras() != null) {
            productId = getIntent().getExtras().getString("product_id", "");
            orderId = getIntent().getExtras().getString("order_id", "");
            token = getIntent().getExtras().getString("token", "");
            npsRating = getIntent().getExtras().getString("nps_rating", "");
        }
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userFeedback = ((EditText) findViewById(R.id.et_user_feedback)).getText().toString().trim();
                submitNPSData();
            }
        });
        // Falls back to "User" when no name is saved, and the greeting is set only if
        // Utils.objectValidator accepts the name.
        String userName = SharedPrefUtils.getString(this, "user_name", "User");
        if (Utils.objectValidator(userName)) {
            ((TextView) findViewById(R.id.tv_key_features)).setText("Hi " + userName + "!");
        }
        setQuestions();
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
    }

    public void setQuestions() {
        NetworkRequest.ResponseListener<ArrayList<NPSQuestionBean>> responseListener = new NetworkRequest.ResponseListener<ArrayList<NPSQuestionBean>>() {
            @Override
            public ArrayList<NPSQuestionBean> parseData(String response) throws JSONException {
                // Both lists are reset first, so a repeated call does not keep old questions. A
                // "response" string of "you already submitted" (any case) or a missing "response"
                // key leaves both lists empty; an array fills the rating questions and loads the
                // asset questions. The returned list is the same object as npsQuestionsList, so
                // the views and listeners share it.
                JSONObject responseObj = new JSONObject(response);
                npsQuestionsList = new ArrayList<>();
                moreQuestionsList = new ArrayList<>();
                if (responseObj.has("response") ) {
                    if((responseObj.get("response") instanceof String) && (JsonUtils.getString("response", responseObj).equalsIgnoreCase("you already submitted"))){
                        // already submitted: leave the question list empty
                    }else{
                        JSONArray quesArray = JsonUtils.getJsonArray("response", responseObj);
                        if (Utils.objectValidator(quesArray)) {
                            npsQuestionsList = parseNPSdata(quesArray);
                        }
                        loadJSONFromAsset();
                    }
                }

                return npsQuestionsList;
            }

            @Override
            public void onResponse(ArrayList<NPSQuestionBean> result) {
                progressBar.setVisibility(View.GONE);
                // When the result fails Utils.objectValidator, this screen is replaced by
                // SarveyResultAcivity with an already-submitted message and finished.
                if (Utils.objectValidator(result)) {
                    setQuestionsView(result);
                    // Reads moreQuestionsList, which parseData filled from the asset before this
                    // callback.
                    setMoreQuestionsView();
                    findViewById(R.id.sv_nsp).setVisibility(View.VISIBLE);
                } else {
                    Intent intent = new Intent(NPSActivity.this, SarveyResultAcivity.class);
                    intent.putExtra("message", "You have already submitted feedback");
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error only the progress bar is hidden; the question scroll view
                // stays as it was and no message is shown.
                progressBar.setVisibility(View.GONE);
            }
        };

        NetworkRequest<ArrayList<NPSQuestionBean>> request = new NetworkRequest<>(this, String.class, responseListener);
        request.setRequestMethod(Request.Method.GET);
        // The ids and token go in as raw query parameters; submitNPSData posts to this same URL.
        request.execute(Constants.ApiUrl.NPS_QUESTIONS + "&product_id=" + productId+"&order_id="+orderId+"&token="+token);

    }

    public void submitNPSData() {
        // Cleared so a message from an earlier submit cannot be taken for a success now.
        errorMassage = "";
        // The dialog is shown before validation, so each early return below has to dismiss it
        // itself.
        final CustomProgressDialog customProgressDialog = CustomProgressDialog.show(this, "", "");
        NetworkRequest.ResponseListener<ArrayList<NPSQuestionBean>> responseListener = new NetworkRequest.ResponseListener<ArrayList<NPSQuestionBean>>() {
            @Override
            public ArrayList<NPSQuestionBean> parseData(String response) throws JSONException {
                ArrayList<NPSQuestionBean> resultList = new ArrayList<>();
                // A string "response" is kept in errorMassage and yields an empty list; an array
                // "response" is parsed into question beans instead.
                if (Utils.objectValidator(response)) {
                    JSONObject resObj = new JSONObject(response);
                    if (resObj.get("response") instanceof String) {
                        errorMassage = JsonUtils.getString("response", resObj);
                    } else {
                        JSONArray jsonArray = JsonUtils.getJsonArray("response", resObj);
                        if (Utils.objectValidator(jsonArray)) {
                            resultList = parseNPSdata(jsonArray);
                        }
                    }
                }
                return resultList;
            }

            @Override
            public void onResponse(ArrayList<NPSQuestionBean> result) {
                CustomProgressDialog.dismiss(customProgressDialog);
                // Success is recognised only when no valid list came back and the message equals
                // "Survey Added" ignoring case; then the thanks screen replaces this one. Any
                // other reply just closes the dialog.
                if (!Utils.objectValidator(result)) {
                    if ("Survey Added".equalsIgnoreCase(errorMassage)) {
                        Intent intent = new Intent(NPSActivity.this, SarveyResultAcivity.class);
                        intent.putExtra("message", "Thanks for your feedback");
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                CustomProgressDialog.dismiss(customProgressDialog);
                Toast.makeText(NPSActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        };

        NetworkRequest<ArrayList<NPSQuestionBean>> request = new NetworkRequest<>(this, String.class, responseListener);
        request.setRequestMethod(Request.Method.POST);

        // Rating answers go into a nested "question" object keyed by question id, dropdown answers
        // go at top level under each keyForApi, and user_id is added only when a saved id passes
        // the validator.
        JSONObject data = new JSONObject();
        try {
            data.put("product_id", productId);
            data.put("order_id", orderId);
            String userId = SharedPrefUtils.getString(NPSActivity.this, "user_id", "");
            if (Utils.objectValidator(userId)) {
                data.put("user_id", userId);
            }
            data.put("s_feedback", userFeedback);
            data.put("key", "YOUR_NPS_API_KEY");
            data.put("token", token);
            data.put("nps_rating", npsRating);

            JSONObject questionObj = new JSONObject();
            NPSQuestionBean nspQuestionBean;
            // Stops at the first rating question without a selectedLabel: it shows the error text,
            // scrolls to the bottom of that row and gives it a red border. With three questions
            // and only 1 and 3 answered, index 1 is flagged and no request is sent.
            for (int i = 0; i < npsQuestionsList.size(); i++) {
                nspQuestionBean = npsQuestionsList.get(i);
                if (!Utils.objectValidator(nspQuestionBean.selectedLabel)) {
                    // Copied into a final local so the posted Runnable can use the index.
                    final int localPos = i;
                    findViewById(R.id.tv_error_nps).setVisibility(View.VISIBLE);
                    ((ScrollView) findViewById(R.id.sv_nsp)).post(new Runnable() {
                        @Override
                        public void run() {
                            ((ScrollView) findViewById(R.id.sv_nsp)).scrollTo(0, ((LinearLayout) findViewById(R.id.question_layout)).getChildAt(localPos).getBottom());
                            ((LinearLayout) findViewById(R.id.question_layout)).getChildAt(localPos).findViewById(R.id.rl_parent).setBackgroundResource(R.drawable.bg_btn_border_red);
                        }
                    });

                    CustomProgressDialog.dismiss(customProgressDialog);
                    return;
                } else {
                    // selectedLabel is the 1-based position of the chosen radio button, "1" to
                    // "5".
                    questionObj.put(npsQuestionsList.get(i).id, npsQuestionsList.get(i).selectedLabel);
                }
            }
            MoreQuestionsBean moreQuestionsBean;
            for (int i = 0; i < moreQuestionsList.size(); i++) {
                moreQuestionsBean = moreQuestionsList.get(i);
                // Only an option value of "-1" counts as unanswered here; the view scrolls to the
                // end rather than to a row position before that row gets a red border.
                if ("-1".equalsIgnoreCase(moreQuestionsBean.selectedOption)) {
                    final int localPos = i;
                    findViewById(R.id.tv_error_nps).setVisibility(View.VISIBLE);
                    ((ScrollView) findViewById(R.id.sv_nsp)).post(new Runnable() {
                        @Override
                        public void run() {
                            ((ScrollView) findViewById(R.id.sv_nsp)).fullScroll(View.FOCUS_DOWN);
                            ((LinearLayout) findViewById(R.id.more_question_layout)).getChildAt(localPos).findViewById(R.id.rl_parent).setBackgroundResource(R.drawable.bg_btn_border_red);
                        }
                    });

                    CustomProgressDialog.dismiss(customProgressDialog);
                    return;
                } else {
                    data.put(moreQuestionsList.get(i).keyForApi, moreQuestionsList.get(i).selectedOption);
                }
            }
            // Added only after every row has passed, since any unanswered row returns above.
            data.put("question", questionObj);
        } catch (JSONException e) {
            Logger.log(e);
        }
        request.setBody(data.toString());
        request.setRequestMethod(Request.Method.POST);
        request.execute(Constants.ApiUrl.NPS_QUESTIONS + "&product_id=" + productId+"&order_id="+orderId+"&token="+token);

    }

    /**
     * Reads the whole NPSQuestion.json asset into one buffer sized by available() and decodes it
     * as UTF-8. The expected format is an array of objects, each with "key_for_api" and an "arr"
     * of options with "key" and "value". Returns the parsed array, or null when the asset cannot
     * be read, in which case moreQuestionsList keeps its previous contents.
     */
    public JSONArray loadJSONFromAsset() {
        JSONArray optionsArray = null;
        String json = null;
        try {
            InputStream is = getAssets().open("NPSQuestion.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        // Cleared only after the read has succeeded.
        moreQuestionsList = new ArrayList<>();
        if (Utils.objectValidator(json)) {
            try {
                optionsArray = new JSONArray(json);
                for (int i = 0; i < optionsArray.length(); i++) {
                    JSONArray questionArray = optionsArray.getJSONObject(i).getJSONArray("arr");

                    MoreQuestionsBean moreQuestionsBean = new MoreQuestionsBean();
                    moreQuestionsBean.keyForApi = JsonUtils.getString("key_for_api", optionsArray.getJSONObject(i));
                    for (int j = 0; j < questionArray.length(); j++) {
                        Question question = new Question();
                        question.key = JsonUtils.getString("key", questionArray.getJSONObject(j));
                        question.value = JsonUtils.getString("value", questionArray.getJSONObject(j));
                        moreQuestionsBean.questionArrayList.add(question);
                    }
                    moreQuestionsList.add(moreQuestionsBean);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return optionsArray;
    }

    /**
     * Adds one row per question in list order, so child i matches list index i. The five radio
     * buttons take label1 to label5, and each group's listener is bound to index i.
     */
    private void setQuestionsView(ArrayList<NPSQuestionBean> questionList) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < questionList.size(); i++) {
            View view = inflater.inflate(R.layout.nps_question_layout, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_question);
            textView.setText((i + 1) + " : " + questionList.get(i).questionnaire);
            ((RadioButton) view.findViewById(R.id.mode_1)).setText(questionList.get(i).label1);
            ((RadioButton) view.findViewById(R.id.mode_2)).setText(questionList.get(i).label2);
            ((RadioButton) view.findViewById(R.id.mode_3)).setText(questionList.get(i).label3);
            ((RadioButton) view.findViewById(R.id.mode_4)).setText(questionList.get(i).label4);
            ((RadioButton) view.findViewById(R.id.mode_5)).setText(questionList.get(i).label5);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
            radioGroup.setOnCheckedChangeListener(setSelectedRadio(i));
            ((LinearLayout) findViewById(R.id.question_layout)).addView(view);
        }
    }

    /**
     * One spinner row per asset question, each listener bound to its list index so the choice
     * lands in the matching bean.
     */
    private void setMoreQuestionsView() {
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < moreQuestionsList.size(); i++) {
            View view = inflater.inflate(R.layout.nps_more_questions_layout, null);
            MyAdapter dataAdapter = new MyAdapter(this, android.R.layout.simple_spinner_item,
                    moreQuestionsList.get(i).questionArrayList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) view.findViewById(R.id.more_questions_spinner)).setAdapter(dataAdapter);
            ((Spinner) view.findViewById(R.id.more_questions_spinner)).setOnItemSelectedListener(setSeletedData(i));
            ((LinearLayout) findViewById(R.id.more_question_layout)).addView(view);
        }

    }

    /**
     * Stores the chosen option's value, while the spinner shows its key. It hides the error text
     * and resets every dropdown row to the gray border, which clears a red highlight left by a
     * failed submit.
     */
    private AdapterView.OnItemSelectedListener setSeletedData(final int pos) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int itemPos, long id) {
                findViewById(R.id.tv_error_nps).setVisibility(View.GONE);
                (moreQuestionsList.get(pos)).selectedOption = (moreQuestionsList.get(pos)).questionArrayList.get(itemPos).value;
                for (int i = 0; i < moreQuestionsList.size(); i++) {
                    ((LinearLayout) findViewById(R.id.more_question_layout)).getChildAt(i).findViewById(R.id.rl_parent).setBackgroundResource(R.drawable.bg_border_gray);
                }
            }
        };
    }

    /**
     * Turns the checked button's position in its group into a 1-based label: checking the third
     * button stores "3". It then hides the error text and resets all rating rows to gray.
     */
    private RadioGroup.OnCheckedChangeListener setSelectedRadio(final int pos) {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                findViewById(R.id.tv_error_nps).setVisibility(View.GONE);
                int radioId = group.getCheckedRadioButtonId();
                View radioButton = group.findViewById(radioId);
                int idx = group.indexOfChild(radioButton);
                (npsQuestionsList.get(pos)).selectedLabel = (idx + 1) + "";
                for (int i = 0; i < npsQuestionsList.size(); i++) {
                    ((LinearLayout) findViewById(R.id.question_layout)).getChildAt(i).findViewById(R.id.rl_parent).setBackgroundResource(R.drawable.bg_border_gray);
                }
            }
        };
    }

    /**
     * An exception while reading an entry is swallowed and the bean is still added, with the
     * fields read before the failure set and the rest null. The list length therefore equals the
     * array length, which keeps indexes aligned with the rows.
     */
    private ArrayList<NPSQuestionBean> parseNPSdata(JSONArray quesArray) {
        ArrayList<NPSQuestionBean> questList = new ArrayList<>();
        for (int i = 0; i < quesArray.length(); i++) {
            NPSQuestionBean bean = new NPSQuestionBean();
            try {
                bean.id = JsonUtils.getString("id", JsonUtils.getJsonObject(i, quesArray));
                bean.label1 = JsonUtils.getString("label1", JsonUtils.getJsonObject(i, quesArray));
                bean.label2 = JsonUtils.getString("label2", JsonUtils.getJsonObject(i, quesArray));
                bean.label3 = JsonUtils.getString("label3", JsonUtils.getJsonObject(i, quesArray));
                bean.label4 = JsonUtils.getString("label4", JsonUtils.getJsonObject(i, quesArray));
                bean.label5 = JsonUtils.getString("label5", JsonUtils.getJsonObject(i, quesArray));
                bean.questionnaire = JsonUtils.getString("questionnaire", JsonUtils.getJsonObject(i, quesArray));
            } catch (Exception e) {
            }
            questList.add(bean);
        }
        return questList;
    }


    /**
     * The closed spinner and its drop-down list both show each option's key text. A new view is
     * inflated on every call rather than reusing convertView.
     */
    public class MyAdapter extends ArrayAdapter {

        ArrayList<Question> questions;

        public MyAdapter(Context context, int textViewResourceId, ArrayList<Question> questions) {
            super(context, textViewResourceId, questions);
            this.questions = questions;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {
            View mySpinner = getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent,
                    false);
            TextView main_text = (TextView) mySpinner.findViewById(android.R.id.text1);
            main_text.setText(questions.get(position).key);

            return mySpinner;

        }
    }

    /**
     * selectedLabel stays null until a radio button is checked, and submitNPSData treats that as
     * unanswered.
     */
    class NPSQuestionBean {
        String id;
        String label1;
        String label2;
        String label3;
        String label4;
        String label5;
        String questionnaire;
        String selectedLabel;
    }

    /**
     * selectedOption holds the value of the chosen option, as set by setSeletedData.
     */
    class MoreQuestionsBean {
        String keyForApi;
        ArrayList<Question> questionArrayList = new ArrayList<>();
        String selectedOption;
    }

    /**
     * key is the text shown in the spinner; value is what gets stored and sent.
     */
    class Question {
        String key;
        String value;
    }
}
