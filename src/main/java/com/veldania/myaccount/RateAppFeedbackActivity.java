package com.veldania.myaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback form: the email is prefilled from preferences and locked, issue types come from a JSON
 * array stored in preferences, and the user types a mobile number, order id and message. On
 * submit, isFormValidated checks the fields in order, sets the first error on its TextInputLayout,
 * focuses that field and stops. Only a valid form is packed into a JSON body and POSTed to
 * Constants.appFeedbackUrl while a non-cancelable progress dialog is shown. PostFeedbackResponse
 * dismisses the dialog, closes the screen on a "success" status, and otherwise shows an error
 * where one applies.
 */
public class RateAppFeedbackActivity extends VeldaniaBaseActivity implements View.OnClickListener {

    private final Request.Priority priority = Request.Priority.LOW;
    ArrayList<String> issuesArrayList;
    EditText etEmailAddress;
    Spinner spinnerSelectIssue;
    TextInputLayout tilMobileNo, tilIssueSpinner, tilMessage;
    TextView tvSubmit;
    private View convertView;
    private EditText etContactNo, etOrderId, etMainMessage;
    private CustomProgressDialog progressDialog;
    private String issueType;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(RateAppFeedbackActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_app_feedback);
        setToolBar("Share Your Feedback");
        etEmailAddress = (EditText) findViewById(R.id.feedback_emailid);
        etContactNo = (EditText) findViewById(R.id.feedback_contactno);
        etOrderId = (EditText) findViewById(R.id.feedback_orderid);
        spinnerSelectIssue = (Spinner) findViewById(R.id.feedback_select_issue);
        etMainMessage = (EditText) findViewById(R.id.feedback_mainmessage);
        tvSubmit = (TextView) findViewById(R.id.feedback_submit);
        tilIssueSpinner = (TextInputLayout) findViewById(R.id.til_rateapp_issuespinner);
        tilMessage = (TextInputLayout) findViewById(R.id.til_rateapp_message);
        tilMobileNo = (TextInputLayout) findViewById(R.id.til_rateapp_mobileno);
        
        String email = SharedPrefUtils.getString(this, "email", "");
        etEmailAddress.setText(email);
        // Unfocusable, so the prefilled email cannot be edited; it is only shown and is not read
        // when submitting.
        etEmailAddress.setFocusable(false);
        String feedbackConfigData = null;
        try {
            feedbackConfigData = SharedPrefUtils.getPref(this).getString("configFeedbackMailerConcernBucket","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        issuesArrayList = new ArrayList<>();
        try {
            // The placeholder goes in before parsing, so if the stored value is missing or
            // malformed the spinner still holds this one item.
            issuesArrayList.add("Select Issue Type");
            JSONArray arr = new JSONArray(feedbackConfigData);
            for (int i = 0; i < arr.length(); i++) {
                // Entries matching this label, ignoring case, are dropped; a stored array of three
                // items with one match gives the placeholder plus two.
                if (!"cluesbucks related".equalsIgnoreCase(arr.getString(i))) {
                    issuesArrayList.add(arr.getString(i));
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The closed spinner uses R.layout.spinner and the open list uses the platform dropdown
        // layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, issuesArrayList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSelectIssue.setAdapter(adapter);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isFormValidated()){
            // Read only after validation has ruled out the placeholder item.
            issueType = spinnerSelectIssue.getSelectedItem().toString();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("order_id", etOrderId.getText().toString());
                jsonObject.put("user_id", SharedPrefUtils.getPref(this).getString("user_id", ""));
                // The email sent is the "userN" preference, not the "email" value shown in the
                // form.
                jsonObject.put("email", SharedPrefUtils.getPref(this).getString("userN", ""));
                jsonObject.put("phone", etContactNo.getText().toString());
                jsonObject.put("concern", issueType);
                jsonObject.put("suggestion", etMainMessage.getText().toString());
                jsonObject.put("key", "YOUR_FEEDBACK_API_KEY");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postRequestEvent(jsonObject);
        }
    }
    private void requestFocus(View view) {
        // The keyboard is forced visible only if the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    private boolean isFormValidated(){
        // A valid number is non-empty after trimming, digits only and exactly 10 characters long:
        // " 9876543210 " passes, "98765-43210" fails the digit check and "987654321" fails the
        // length check.
        if (!Utils.objectValidator(etContactNo.getText().toString().trim()) || !etContactNo.getText().toString().trim().matches("[0-9]+") || etContactNo.getText().toString().trim().length() != 10) {
            tilMobileNo.setError("Enter valid mobile number");
            requestFocus(etContactNo);
            return false;
        }else {
            // Clears any error left on the field by an earlier failed submit.
            tilMobileNo.setErrorEnabled(false);
        }
        // The placeholder at index 0 means no issue was chosen; it is matched by text, ignoring
        // case.
        if (spinnerSelectIssue.getSelectedItem().toString().equalsIgnoreCase("Select Issue Type")) {
            tilIssueSpinner.setError("Select valid issue");
            requestFocus(spinnerSelectIssue);
            return false;
        }else {
            tilIssueSpinner.setErrorEnabled(false);
        }
        // The message only has to be non-empty after trimming.
        if (!Utils.objectValidator(etMainMessage.getText().toString().trim())) {
            tilMessage.setError("Enter feedback message details");
            requestFocus(etMainMessage);
            return false;
        }else {
            tilMessage.setErrorEnabled(false);
        }
        return true;
    }

    void postRequestEvent(JSONObject jsonObject) {
        progressDialog = CustomProgressDialog.show(this, "", "");
        // Not cancelable, so it stays up until one of the response callbacks dismisses it.
        progressDialog.setCancelable(false);
        // The response type is String and parseData returns the raw body, so onResponse parses the
        // JSON itself.
        NetworkRequest request = new NetworkRequest(this, String.class, new PostFeedbackResponse());
        request.setRequestMethod(Request.Method.POST);
        request.setBody(jsonObject.toString());
        request.execute(Constants.appFeedbackUrl);

    }

    class PostFeedbackResponse implements NetworkRequest.ResponseListener<String> {
        @Override
        public String parseData(String data) {
            return data;
        }

        @Override
        public void onResponse(String response) {
            CustomProgressDialog.dismiss(progressDialog);
            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    String statusFlag = JsonUtils.getString("status", object);
                    // Only a "success" status, in any case, shows thanks and closes the screen;
                    // any other status leaves the form open with no message, and a parse failure
                    // is only logged.
                    if (statusFlag != null && statusFlag.equalsIgnoreCase("success")) {
                        Toast.makeText(RateAppFeedbackActivity.this, "Thanks, We shall get back to you soon.", Toast.LENGTH_SHORT).show();
                        RateAppFeedbackActivity.this.onBackPressed();
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }

            } else {
                // A null response is reported as a server error.
                Toast.makeText(RateAppFeedbackActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(VolleyError error) {
            CustomProgressDialog.dismiss(progressDialog);
            // The message depends on connectivity when the failure arrives: a server error if
            // connected, the no-connection message otherwise.
            if (Utils.checkInternetConnection(RateAppFeedbackActivity.this)) {
                Toast.makeText(RateAppFeedbackActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RateAppFeedbackActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the page-tracking event on every resume, not only the first.
        Utils.trackMyAccountPages(this, "Home:My Account:App Feedback");

    }
}
