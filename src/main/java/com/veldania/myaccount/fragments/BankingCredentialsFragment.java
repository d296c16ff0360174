/*
 * Puts a second check in front of adding a bank account. The user picks OTP or password in a radio
 * group, and one shared input field changes its hint, input type and helper controls to match.
 * Choosing OTP, or tapping resend, posts a send-OTP request built from the user id, email and
 * phone held in shared preferences. The verify button then posts either the entered code or the
 * password after Utils.getSignature, with an encoded device id. On success either path adds
 * AddNewBankAccountFragment over this one, passing the arguments this fragment received. The input
 * layout's error slot also serves as the message area, and any edit to the field clears it.
 */
package com.veldania.myaccount.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for the radio group and for every clickable view, so onCheckedChanged
 * and onClick branch on view ids.
 */
public class BankingCredentialsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    RadioGroup radioGroupBankingDetails;
    RadioButton radioButtonEnterOtp, radioButtonEnterPassword;
    /**
     * A single input is used for both the OTP and the password; what it holds depends on which
     * radio button is checked.
     */
    EditText etEnterPassword;
    TextView tvResendOtp, btnLogin;
    TextInputLayout tilEnterPassword;
    /**
     * Shared by executeSendOtpRequest and passwordVerify; each call replaces it, and their
     * listeners dismiss whatever dialog it holds when the response arrives.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Captured in onCreate and handed unchanged to AddNewBankAccountFragment after either kind of
     * verification succeeds.
     */
    private Bundle bundle;
    /**
     * State of the show-password icon; it flips on every tap of ivShowPassword and is not reset
     * when the mode changes.
     */
    private boolean isChecked = false;
    ImageView ivShowPassword;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.banking_details_login_otp, container, false);

        radioGroupBankingDetails = (RadioGroup) view.findViewById(R.id.radiogrp_banking_details);
        radioButtonEnterOtp = (RadioButton) view.findViewById(R.id.rg_bankingdetails_otp);
        radioButtonEnterPassword = (RadioButton) view.findViewById(R.id.rg_bankingdetails_pwd);
        etEnterPassword = (EditText) view.findViewById(R.id.et_bankingdetails_enterpwd);
        tilEnterPassword = (TextInputLayout) view.findViewById(R.id.til_bankingdetails_enterpwd);
        tvResendOtp = (TextView) view.findViewById(R.id.tv_bankingdetails_resendotp);
        btnLogin = (TextView) view.findViewById(R.id.btn_bankingdetails_verify);

        // Until a radio button is checked, the verify branch in onClick matches neither mode and
        // does nothing.
        radioGroupBankingDetails.setOnCheckedChangeListener(this);
        tvResendOtp.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        ivShowPassword = (ImageView) view.findViewById(R.id.img_show_pass);
        ivShowPassword.setOnClickListener(this);

        etEnterPassword.addTextChangedListener(new MyTextWatcher());

        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Masking is reset on every mode switch, so a password left visible by the eye toggle is
        // hidden again.
        etEnterPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        if (checkedId == R.id.rg_bankingdetails_otp) {
            tilEnterPassword.setError(null);
            tilEnterPassword.setHint("Enter OTP");
            // An OTP is typed as digits only, and resend is offered; the show-password icon is
            // hidden because it applies only to the password.
            etEnterPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
            tvResendOtp.setVisibility(View.VISIBLE);
            ivShowPassword.setVisibility(View.GONE);
            // Choosing OTP requests a code at once. The prompt naming where the code went is set
            // later, from the send-OTP response.
            executeSendOtpRequest();
            // Clearing the text fires MyTextWatcher, which clears the error slot. The OTP prompt
            // is set later through runOnUiThread in the response handler.
            etEnterPassword.setText("");
        } else if (checkedId == R.id.rg_bankingdetails_pwd) {
            tilEnterPassword.setError(null);
            tilEnterPassword.setHint("Enter Password");
            etEnterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            tvResendOtp.setVisibility(View.GONE);
            ivShowPassword.setVisibility(View.VISIBLE);
            etEnterPassword.setText("");
        }

    }

    /**
     * Sends a request asking the server to deliver a code to the stored email and phone. A
     * non-cancelable progress dialog blocks the screen until onResponse or onError dismisses it.
     */
    private void executeSendOtpRequest() {
        progressDialog = new CustomProgressDialog(getActivity());
        progressDialog.show();
        progressDialog.setCancelable(false);
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) {
                // Only a status of "200" changes the UI. Any other reply is returned unchanged,
                // and onResponse just dismisses the dialog.
                if (response != null) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        final String status = JsonUtils.getString("status", responseObject);

                        if (status != null && status.equalsIgnoreCase("200")) {
                            // The view update is posted with runOnUiThread, so it happens on the
                            // UI thread whichever thread parseData runs on.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String email = SharedPrefUtils.getString(getActivity(), "email", "");
                                        String phone = SharedPrefUtils.getString(getActivity(), "phone", "");
                                        // For example, with both values stored and a phone that
                                        // passes objectValidator, the prompt reads "Please enter
                                        // the OTP sent to <email>/<phone>"; otherwise only the
                                        // email is shown.
                                        if (Utils.objectValidator(phone)) {
                                            // The prompt goes into the error slot, rendered
                                            // through Html.fromHtml in black with the destination
                                            // in bold.
                                            tilEnterPassword.setError(Html.fromHtml("<font color='black'>Please enter the OTP sent to <b>" + email + "/" + phone + "</b></font>"));
                                        } else {
                                            tilEnterPassword.setError(Html.fromHtml("<font color='black'>Please enter the OTP sent to <b>" + email + "</b></font>"));
                                        }
                                    } catch (Exception ex) {
                                        Logger.log(ex);
                                    }
                                }
                            });
                        }

                    } catch (Exception ex) {
                        Logger.log(ex);
                    }
                }
                // The raw response is returned in every case, even when parsing threw.
                return response;
            }

            @Override
            public void onResponse(String response) {
                CustomProgressDialog.dismiss(progressDialog);
            }

            @Override
            public void onError(VolleyError error) {
                CustomProgressDialog.dismiss(progressDialog);

            }
        };

        // The target user is identified by type "user_id" and its value. The email and sms
        // sub-objects tell the server where to send the code.
        JSONObject requestObject = new JSONObject();
        String email = SharedPrefUtils.getString(getActivity(), "email", "");
        String phone = SharedPrefUtils.getString(getActivity(), "phone", "");
        String userId = SharedPrefUtils.getString(getActivity(), "user_id", "");
        try {
            requestObject.put("domain", "user");
            requestObject.put("module", "bank");
            requestObject.put("type", "user_id");
            requestObject.put("value", userId);
            requestObject.put("platform", "A");
            // Asks for a 4-character code, and the OTP field accepts digits only. The otp_expiry
            // value is passed through as given.
            requestObject.put("otp_length", 4);
            requestObject.put("otp_expiry", 3600);
            JSONObject emailObj = new JSONObject();
            emailObj.put("to", email);
            requestObject.put("email", emailObj);
            JSONObject smsObj = new JSONObject();
            smsObj.put("phone", phone);
            requestObject.put("sms", smsObj);

        } catch (Exception e) {
            Logger.log(e);
        }
        // This is a POST flagged as secure, sent to the SEND_OTP endpoint.
        NetworkRequest request = new NetworkRequest<>(getActivity(), String.class, responseListener);
        request.setRequestMethod(Request.Method.POST);
        request.setBody(requestObject.toString());
        request.setSecureRequest(true);
        request.execute(Constants.ApiUrl.SEND_OTP);
    }


    @Override
    public void onClick(View v) {
        // Resend reuses the same request, which creates a new progress dialog in the shared field.
        if (v.getId() == R.id.tv_bankingdetails_resendotp) {
            executeSendOtpRequest();
        }

        if (v.getId() == R.id.btn_bankingdetails_verify) {
            // The keyboard is hidden before validating, so the error or toast that follows is
            // visible.
            Utils.hideSoftKeyboard(getActivity());

                if (radioGroupBankingDetails.getCheckedRadioButtonId() == R.id.rg_bankingdetails_otp) {
                    String otpStr = etEnterPassword.getText().toString().trim();
                    // The input is trimmed first, so a value of only spaces counts as empty and
                    // shows the error without any request.
                    if (otpStr.length() == 0) {
                        tilEnterPassword.setError(getString(R.string.error_otp_cannot_be_empty));
                    } else {
                        executeOtpVerificationRequest();
                    }
                } else if (radioGroupBankingDetails.getCheckedRadioButtonId() == R.id.rg_bankingdetails_pwd) {
                    String passwordStr = etEnterPassword.getText().toString().trim();
                    if (passwordStr.length() == 0) {
                        tilEnterPassword.setError(getString(R.string.error_password_cannot_be_empty));
                    } else {
                        passwordVerify();
                    }
                }

        }

        // Each tap switches between HideReturnsTransformationMethod, which shows the text, and
        // PasswordTransformationMethod, and swaps the icon to match.
        if(v.getId() == R.id.img_show_pass){
                if (isChecked) {
                    isChecked = false;
                    ivShowPassword.setImageResource(R.drawable.ic_visibility);
                    etEnterPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Setting a transformation method can move the cursor, so it is put back at
                    // the end of the text.
                    etEnterPassword.setSelection(etEnterPassword.getText().length());
                } else {
                    isChecked = true;
                    ivShowPassword.setImageResource(R.drawable.ic_visibility_pass_off);
                    etEnterPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etEnterPassword.setSelection(etEnterPassword.getText().length());
                }
        }

    }

    /**
     * Posts the typed OTP for checking. Unlike the other two requests, it keeps its dialog in a
     * local final variable, so later calls cannot swap which dialog it dismisses.
     */
    private void executeOtpVerificationRequest() {
        final CustomProgressDialog progressDialog = CustomProgressDialog.show(getActivity(), "", "Verifying Please wait...");
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                CustomProgressDialog.dismiss(progressDialog);
                if (response != null) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        String status = JsonUtils.getString("status", responseJson);
                        String message = JsonUtils.getString("message", responseJson);
                        // If the reply has no status, only the dialog is dismissed and the user
                        // gets no feedback.
                        if (status != null) {
                            if (status.equalsIgnoreCase("200")) {
                                Utils.hideSoftKeyboard(getActivity());
                                AddNewBankAccountFragment addNewBankAccountFragment = new AddNewBankAccountFragment();
                                addNewBankAccountFragment.setArguments(bundle);
                                // The fragment is added rather than replaced, and the transaction
                                // goes on the back stack, so this screen stays underneath and Back
                                // returns to it.
                                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, addNewBankAccountFragment).addToBackStack(AddNewBankAccountFragment.class.getName()).commit();

                            } else {
                                // If the server message fails objectValidator, a generic wrong-OTP
                                // toast is shown instead.
                                if (!Utils.objectValidator(message)) {
                                    Toast.makeText(getActivity(), "Please enter the correct OTP.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Logger.log(ex);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                CustomProgressDialog.dismiss(progressDialog);
                // Connectivity decides which error the user sees: a server error when online, a
                // no-connection message when offline.
                if (Utils.checkInternetConnection(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public String parseData(String response) {
                // No parsing happens here; onResponse reads the raw JSON text.
                return response;
            }
        };
        JSONObject requestObject = new JSONObject();
        // onClick has already rejected an empty trimmed value, so this normally sends the trimmed
        // code.
        String otp = "";
        if (!etEnterPassword.getText().toString().trim().isEmpty())
            otp = etEnterPassword.getText().toString().trim();
        String userId = SharedPrefUtils.getString(getActivity(), "user_id", "");
        try {
            requestObject.put("platform", "A");
            requestObject.put("otp", otp);
            requestObject.put("module", "bank");
            requestObject.put("type", "user_id");
            requestObject.put("value", userId);
        } catch (Exception e) {
            Logger.log(e);
        }
        NetworkRequest request = new NetworkRequest<>(getActivity(), String.class, responseListener);
        request.setRequestMethod(Request.Method.POST);
        request.setBody(requestObject.toString());
        request.setSecureRequest(true);
        request.execute(Constants.ApiUrl.VERIFY_OTP_ADD_BANK);
    }


    /**
     * Checks the stored email and the typed password against the SOA login endpoint. parseData
     * turns the reply into "success", "fail" or the server message, and onResponse moves to
     * AddNewBankAccountFragment only on "success".
     */
    private void passwordVerify() {
        progressDialog = new CustomProgressDialog(getActivity());
        progressDialog.show();
        progressDialog.setCancelable(false);
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) {
                // This stays "fail" if parsing throws before a message is read.
                String errorMsg = "fail";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = JsonUtils.getString("status", jsonObject);
                    errorMsg = JsonUtils.getString("message", jsonObject);
                    // Example: status "fail" returns "fail", status "success" returns "success",
                    // and any other status returns the message text, which onResponse ignores.
                    if (status != null && "fail".equals(status)) {
                        jsonObject = JsonUtils.getJsonObject("extra", jsonObject);
                        if (jsonObject != null) {
                            JSONArray errArray = JsonUtils.getJsonArray("errors", jsonObject);
                            if (errArray != null && errArray.length() > 0) {
                                int errorCount = errArray.length();
                                // The message is read from the last entry of the errors array.
                                JSONObject obj = errArray.getJSONObject(errorCount - 1);
                                final String message = obj.getString("message");
                                // The message is shown only when there is exactly one error. With
                                // two errors, the last message is read but nothing is displayed,
                                // and the result is still "fail".
                                if (errorCount == 1) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                tilEnterPassword.setError(message);
                                            } catch (Exception ex) {
                                                Logger.log(ex);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        return "fail";
                    } else if (status != null && "success".equals(status)) {
                        return "success";
                    }
                } catch (Exception ex) {
                    Logger.log(ex);
                }

                // This is reached for a status other than "fail" or "success", or after an
                // exception. In the second case it is "fail" or the message read before the throw.
                return errorMsg;
            }

            @Override
            public void onResponse(String response) {
                CustomProgressDialog.dismiss(progressDialog);
                // Only the exact string "success" from parseData moves on. Every other result just
                // dismisses the dialog, and any field error was already set in parseData.
                if (response != null && "success".equals(response)) {
                    AddNewBankAccountFragment addNewBankAccountFragment = new AddNewBankAccountFragment();
                    addNewBankAccountFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, addNewBankAccountFragment).addToBackStack(AddNewBankAccountFragment.class.getName()).commit();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors only dismiss the dialog here, with no toast, unlike the OTP
                // verification path.
                CustomProgressDialog.dismiss(progressDialog);
            }
        };

        JSONObject jsonObject = new JSONObject();
        SOAUrlBuilder urlBuilder = new SOAUrlBuilder();
        // The endpoint comes from SOAUrlBuilder instead of Constants.ApiUrl, unlike the two OTP
        // requests.
        String loginUrl = urlBuilder.getLoginWithPasswordUrl();
        try {
            jsonObject.put("key", "YOUR_SOA_API_KEY");
            jsonObject.put("user_login", SharedPrefUtils.getString(getActivity(), "email", ""));
            // The trimmed password goes through Utils.getSignature before it is put in the body.
            jsonObject.put("password", Utils.getSignature(etEnterPassword.getText().toString().trim()));
            String android_id = Utils.getAndroidId(getActivity());
            // The device's Android id is Base64-encoded with CommonUtils before it is sent.
            String encodedToken = CommonUtils.encodeToBase64(android_id);
            jsonObject.put("android_id", encodedToken);
        } catch (Exception e) {
            Logger.log(e);
        }
        NetworkRequest request = new NetworkRequest<>(getActivity(), String.class, responseListener);
        request.setRequestMethod(Request.Method.POST);
        request.setBody(jsonObject.toString());
        // Only this request turns on retry and marks itself as an SOA request, and it does not set
        // the secure flag.
        request.setRetry(true);
        request.setSoaRequest(true);
        request.execute(loginUrl);
    }

    /**
     * Exists only to clear the field's error whenever the text changes. The other two callbacks
     * are left empty.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This runs on every edit, including setText(""), so it also removes the OTP prompt
            // and any server error shown in the error slot.
            tilEnterPassword.setError(null);
        }
    }

}
