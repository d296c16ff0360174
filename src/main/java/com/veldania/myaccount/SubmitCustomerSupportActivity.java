/*
 * Shows a confirmation after a support ticket is created. The text stored under "json_data" in the
 * intent's "data" bundle becomes the title. A screen view is reported on every start, and the
 * continue button closes the screen.
 */
package com.veldania.myaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.GoogleTracker;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;

public class SubmitCustomerSupportActivity extends VeldaniaBaseActivity {

    private String responseText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_customer_support);
        setToolBar("Support Ticket Created");

        // A missing bundle throws inside the try and is logged. responseText then stays null and
        // the title shows empty.
        try {
            Bundle data = getIntent().getBundleExtra("data");
            responseText = data.getString("json_data");
        } catch (Exception e) {
            Logger.log(e);
        }
        displayContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking failures are only logged, so they never stop the screen from starting.
        try {
            GoogleTracker.trackScreen(this, "SubmitCustomerSupportForm");
        } catch (NullPointerException e) {
            Logger.log(e);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public void displayContent() {
        TextView titletext = (TextView) findViewById(R.id.submit);
        TextView viewmore = (TextView) findViewById(R.id.continueshopping);
        titletext.setText(responseText);
        viewmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
