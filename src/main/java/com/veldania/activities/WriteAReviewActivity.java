/*
 * Shows a review form for one product: the launching intent's "product_info" bundle fills the
 * rating bar, product name and image, and the cross icon closes the screen with a slide-down
 * animation.
 */
package com.veldania.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;

public class WriteAReviewActivity extends VeldaniaBaseActivity {

    private ImageLoader imageLoader;
    private String orderId;
    private RatingBar productRating;
    private EditText etSubject,etMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_write_areview);
        // Enter animation: slide_out_up plays for this screen while stay holds the previous one;
        // the cross handler swaps these for the exit.
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);

        imageLoader = VolleySingleton.getInstance(this).getImageLoader();
        TextView tvProductName = (TextView) findViewById(R.id.tv_product_name);
        ImageView imgProductImage = (ImageView) findViewById(R.id.img_product_image);
        ImageView imgCross = (ImageView) findViewById(R.id.img_cross);
        Button btnSubmit = (Button) findViewById(R.id.btn_submit);
        productRating = (RatingBar) findViewById(R.id.ratings);
        etSubject = (EditText) findViewById(R.id.et_subject);
        etMessage = (EditText) findViewById(R.id.et_message);

        // Without the bundle, the views keep their layout defaults and orderId stays null.
        Bundle bundle = getIntent().getBundleExtra("product_info");
        if (bundle != null) {
            // A missing star_rating key falls back to 0, which shows an empty bar.
            float Mstar_rating = bundle.getFloat("star_rating", 0f);
            productRating.setRating(Mstar_rating);
            // Prefixing an empty string makes Java show a missing name as the text "null" instead
            // of passing null to setText.
            tvProductName.setText(""+bundle.getString("product_name"));
            String  mProductImageUrl = bundle.getString("product_image_url");
            orderId = bundle.getString("order_id");
            // Volley shows default_image both while the product image loads and if it fails.
            imageLoader.get(mProductImageUrl, ImageLoader.getImageListener(imgProductImage, R.drawable.default_image, R.drawable.default_image));

        }
        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() comes first so that the transition override applies to this exit.
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }


}
