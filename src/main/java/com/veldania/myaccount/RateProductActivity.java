/*
 * Lets the user give stars and an optional text to one product of an order, and posts them to the
 * review endpoint. onCreate fills the screen from the data bundle and keeps order_id and
 * product_id in fields. onClick refuses a zero rating and otherwise calls submitReview, whose
 * listener maps the JSON reply to "success" or a message; the screen finishes with RESULT_OK only
 * on success.
 */
package com.veldania.myaccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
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
import com.veldania.view.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rating and review of one purchased product. The "data" bundle extra carries order_id and
 * product_id, and may carry product_name and the star_rating already tapped.
 */
public class RateProductActivity extends VeldaniaBaseActivity implements View.OnClickListener {

    /**
     * Filled only from the data bundle. When the bundle is missing they stay null, and
     * JSONObject.put then leaves those keys out of the body.
     */
    private String orderId, productId;
    private RatingBar ratingBar;
    private EditText etReview;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_product);
        setToolBar(getString(R.string.rate_product_title));

        ratingBar = (RatingBar) findViewById(R.id.rb_rate_product);
        etReview = (EditText) findViewById(R.id.et_review);
        TextView tvProductName = (TextView) findViewById(R.id.tv_product_name);
        findViewById(R.id.tv_submit_review).setOnClickListener(this);

        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            orderId = data.getString("order_id");
            productId = data.getString("product_id");
            String productName = data.getString("product_name");
            // The name label is shown only when a name is given; otherwise the layout's own
            // visibility is kept.
            if (!TextUtils.isEmpty(productName)) {
                tvProductName.setText(productName);
                tvProductName.setVisibility(View.VISIBLE);
            }
            // A rating already tapped on the previous screen pre-fills the bar. Without one the
            // bar starts at 0, and submit is refused until a star is chosen.
            ratingBar.setRating(data.getFloat("star_rating", 0f));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit_review) {
            if (ratingBar.getRating() <= 0) {
                Toast.makeText(this, getString(R.string.rate_product_select_rating), Toast.LENGTH_SHORT).show();
                return;
            }
            submitReview();
        }
    }

    private void submitReview() {
        progressDialog = CustomProgressDialog.show(this, "", "");
        NetworkRequest<String> request = new NetworkRequest<>(this, String.class, new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) throws JSONException {
                JSONObject result = new JSONObject(response);
                // Status is compared without regard to case, so "Success" or "SUCCESS" count too.
                // A missing status falls through to the message.
                if ("success".equalsIgnoreCase(JsonUtils.getString("status", result, ""))) {
                    return "success";
                }
                // A reply without a message shows the generic server error instead.
                return JsonUtils.getString("message", result, getString(R.string.error_server));
            }

            @Override
            public void onResponse(String response) {
                CustomProgressDialog.dismiss(progressDialog);
                if ("success".equals(response)) {
                    Toast.makeText(RateProductActivity.this, getString(R.string.rate_product_thanks), Toast.LENGTH_SHORT).show();
                    // Only success sets RESULT_OK and closes the screen. A failure message leaves
                    // it open so the user can send again.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(RateProductActivity.this, response, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                CustomProgressDialog.dismiss(progressDialog);
                Toast.makeText(RateProductActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        });
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", SharedPrefUtils.getString(this, "user_id", ""));
            body.put("order_id", orderId);
            body.put("product_id", productId);
            // The rating goes as a whole number cut toward zero, so 3.5 stars is sent as 3.
            body.put("rating", (int) ratingBar.getRating());
            // The review is trimmed and may be empty; only the rating is required.
            body.put("review", etReview.getText().toString().trim());
        } catch (JSONException e) {
            Logger.log(e);
        }
        request.setSecureRequest(true);
        request.setRequestMethod(Request.Method.POST);
        request.setBody(body.toString());
        request.execute(Constants.submit_product_review);
    }
}
