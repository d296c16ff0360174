/*
 * Shows the notifications screen: the status bar is coloured before the base onCreate runs, the
 * notification layout is inflated under a titled toolbar, and a page-tracking event is sent each
 * time the activity resumes.
 */
package com.veldania.myaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Utils;

public class NotificationActivity extends VeldaniaBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(NotificationActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setToolBar("Notifications");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.trackMyAccountPages(this, "Home:My Account:Notification");
    }
}
