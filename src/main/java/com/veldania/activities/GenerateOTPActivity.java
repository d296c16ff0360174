/*
 * Collects a four-digit one-time code typed one digit per field, then submits it to verify an
 * order or asks for a new code. onCreate reads the order, product, cart, contact and payment
 * details from the launching intent. These fields are passed unchanged to CartUtils for verifying
 * and resending, and some of them go to the payment screen opened on back. Text watchers move
 * focus forward as each field is filled and hide the keyboard after the last one. Screen views and
 * resends are reported to the analytics helper.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.cart.CartBean;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

public class GenerateOTPActivity extends VeldaniaBaseActivity implements View.OnClickListener {

    private TextView tvOtpTxt;
    private EditText etOtp1;
    private EditText etOtp2;
    private EditText etOtp3;
    private EditText etOtp4;
    /**
     * All of these come from intent extras and are only forwarded onward; any of them is null if
     * the caller left it out.
     */
    private String orderId, productId, selectedPaymentOption, selectedPaymentOptionName, paymentOptionId;
    private String pincode, userProfilId;
    private CartBean cartBean;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_generate_otp);
        findViewById(R.id.tv_resend_otp).setOnClickListener(this);
        findViewById(R.id.tv_verify).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);

        tvOtpTxt = findViewById(R.id.tv_otp_txt);

        phoneNumber = getIntent().getStringExtra("extra_phone");

        // Without a phone number a generic message is shown; with one, the number is wrapped in
        // HTML so it renders bold.
        if (phoneNumber == null) {
            tvOtpTxt.setText("An OTP has been sent to Shipping Address contact no. to verify this order");
        } else {
            tvOtpTxt.setText(Html.fromHtml("An OTP has been sent to <b>" + phoneNumber + "</b> \nto verify this order"));
        }
        etOtp1 = findViewById(R.id.et_otp_1);
        etOtp2 = findViewById(R.id.et_otp_2);
        etOtp3 = findViewById(R.id.et_otp_3);
        etOtp4 = findViewById(R.id.et_otp_4);

        orderId = getIntent().getStringExtra("extra_order_id");
        productId = getIntent().getStringExtra("product_id");
        userProfilId = getIntent().getStringExtra("user_profile_id");
        pincode = getIntent().getStringExtra("pincode");
        // Same key as the earlier read, so the value does not change.
        phoneNumber = getIntent().getStringExtra("extra_phone");
        cartBean = getIntent().getParcelableExtra("extra_cart");
        selectedPaymentOption = getIntent().getStringExtra("selected_payment_option");
        selectedPaymentOptionName = getIntent().getStringExtra("selected_payment_option_name");
        paymentOptionId = getIntent().getStringExtra("payment_option_id");

        // Focus chain: when the first field becomes non-empty, focus moves to the second, and so
        // on. Deleting a digit does not move focus back. afterTextChanged also fires for
        // programmatic setText, but clearing a field to empty leaves focus where it is.
        etOtp1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0)
                    etOtp2.requestFocus();
            }
        });

        etOtp2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    etOtp3.requestFocus();
                }
            }
        });

        etOtp3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    etOtp4.requestFocus();
                }
            }
        });

        etOtp4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the last field hides the keyboard, including the clear done by
                // resend, because this watcher does not check the length.
                Utils.hideSoftKeyboard(GenerateOTPActivity.this);
            }
        });
        trackOTPScreen();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            // Resend clears all four fields first, so an old digit cannot mix with the new code.
            // It then logs the event and requests a new code with the same order and payment
            // details.
            case R.id.tv_resend_otp:
                etOtp1.setText("");
                etOtp2.setText("");
                etOtp3.setText("");
                etOtp4.setText("");
                try {
                    OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
                    // A failure while building the tracking call, for example with a null cart, is
                    // printed and does not stop the resend below.
                    omnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
                            .setLinkName("Checkout:Resend OTP").setLinkPageName("Checkout:Resend OTP")
                            .setEvent("event36").setProducts(cartBean.cartProductList).omniTrackAction(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new CartUtils().generateOtp(
                        GenerateOTPActivity.this, orderId, productId, true, userProfilId, pincode, cartBean, phoneNumber,
                        selectedPaymentOption, selectedPaymentOptionName, paymentOptionId
                );
                break;
            case R.id.tv_verify:
                // Verification needs every field to be non-empty; this check does not test whether
                // the characters are digits.
                if (etOtp1.getText().length() == 0 || etOtp2.getText().length() == 0 || etOtp3.getText().length() == 0 || etOtp4.getText().length() == 0) {
                    Toast.makeText(this, getString(R.string.plz_enter_otp), Toast.LENGTH_SHORT).show();
                } else {
                    // The fields are joined in order, so entries 4, 7, 0 and 2 give the code 4702.
                    String otp = etOtp1.getText().toString() + etOtp2.getText().toString()
                            + etOtp3.getText().toString() + etOtp4.getText().toString();
                    // CartUtils.sendOTP receives the order, the joined code and the payment
                    // details, and it does the actual check and whatever follows.
                    new CartUtils().sendOTP(GenerateOTPActivity.this, orderId, otp, productId,
                            cartBean, selectedPaymentOption, selectedPaymentOptionName, paymentOptionId);
                }
                break;
        }
    }

    /**
     * Back does not return to the previous screen. It opens the payment screen with the order,
     * cart and payment extras under the same keys read in onCreate, plus verify_otp_type set to 0.
     * It then closes this screen and asks CartUtils to finish the cart screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, PaymentGatewayActivity.class);
        intent.putExtra("extra_order_id", orderId);
        intent.putExtra("product_id", productId);
        intent.putExtra("selected_payment_option", selectedPaymentOption);
        intent.putExtra("extra_cart", cartBean);
        intent.putExtra("selected_payment_option_name", selectedPaymentOptionName);
        intent.putExtra("payment_option_id", paymentOptionId);
        intent.putExtra("verify_otp_type", 0);
        startActivity(intent);
        finish();
        new CartUtils().finishCartScreen(this);
    }

    /**
     * Reports the OTP page view with the stored email, which defaults to an empty string when none
     * is saved; any exception is printed, so tracking cannot block the screen.
     */
    private void trackOTPScreen() {
        try {
            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            OmnitureTrackingHelper.OmnituereDataBuilder omniBuilder = omnitureTrackingHelper.new OmnituereDataBuilder();
            String userEmailId = SharedPrefUtils.getString(this, "email", "");
            omniBuilder.setPageType("OTP Page").setPageName("Home:Checkout:Enter OTP").metaLevProp("Checkout").subLevpPop("Checkout:Enter OTP")
                    .leafLevpPop("Checkout:Enter OTP").setEvents("event35").seEmailId(userEmailId)
                    .omniTrackState(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
