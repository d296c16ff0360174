/*
 * Shows EMI options in an expandable list, keeping at most one group open at a time. onCreate
 * reads an EMIBean from the emi_options_bundle extra and sets the adapter only when the bean and
 * its option list both pass Utils.objectValidator; otherwise the list stays empty. The group
 * indicator is moved near the right edge using the screen width, and the screen slides up on open
 * and down on close.
 */
package com.veldania.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.veldania.R;
import com.veldania.adapter.EmiOptionsAdapter;
import com.veldania.bean.PDP.EMIBean;
import com.veldania.bean.PDP.EmiOptionBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.List;

/**
 * EMI Detail Screen
 */
public class EMIDetailActivity extends VeldaniaBaseActivity {

    /**
     * Index of the currently expanded group, or -1 when none has been expanded yet.
     */
    private int lastExpandedPosition = -1;
    private EMIBean emiBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_emidetail);
        try {
            final View toolbar = findViewById(R.id.toolbar);
            final View separator = findViewById(R.id.view_layout_seperator);
            CommonUtils.setElevationOnView(toolbar, separator, 10);
        } catch (Exception e) {
            // A failure while setting the toolbar elevation is logged and the screen still loads.
            Logger.log(e);
        }
        this.overridePendingTransition(R.anim.slide_out_up, R.anim.stay);

        ImageView crossButton = (ImageView) findViewById(R.id.img_cross);

        crossButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so the slide-down exit animation applies.
                overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
            }
        });

        final ExpandableListView exLvEmiOptions = (ExpandableListView) findViewById(R.id.explv_emi_options);
        Bundle bundle = getIntent().getBundleExtra("emi_options_bundle");
        if (bundle != null) {
            emiBean = bundle.getParcelable("emi_options");
        }
        if (Utils.objectValidator(emiBean) && Utils.objectValidator(emiBean.emiOptionList)) {
            List<EmiOptionBean> emiOptionBeenList = emiBean.emiOptionList;
            if (Utils.objectValidator(emiOptionBeenList)) {
                EmiOptionsAdapter emiOptionsAdapter = new EmiOptionsAdapter(this, emiOptionBeenList);
                exLvEmiOptions.setAdapter(emiOptionsAdapter);
            }
        }

        exLvEmiOptions.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                try {
                    // Groups beyond the option list size are not tracked; any exception here is
                    // printed and ignored.
                    if (groupPosition < emiBean.emiOptionList.size()) {
                        // Expanding a different group collapses the previous one; for example,
                        // opening group 0 then group 2 collapses 0 and records 2.
                        if (lastExpandedPosition != -1
                                && groupPosition != lastExpandedPosition) {
                            exLvEmiOptions.collapseGroup(lastExpandedPosition);
                        }
                        lastExpandedPosition = groupPosition;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Adjust indicator to right-most position
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        // setIndicatorBoundsRelative exists only from API 18, so older versions use
        // setIndicatorBounds; for example, a 1080 px wide screen at density 3 gives bounds 930 to
        // 1050.
        if (Build.VERSION.SDK_INT < 18) {
            exLvEmiOptions.setIndicatorBounds(width - GetDipsFromPixel(50), width - GetDipsFromPixel(10));
        } else {
            exLvEmiOptions.setIndicatorBoundsRelative(width - GetDipsFromPixel(50), width - GetDipsFromPixel(10));
        }
    }

    // Convert dip to pixels
    public int GetDipsFromPixel(float pixels) {
        // Multiplies by density and adds 0.5 so the int cast rounds to nearest; 50 at density 1.5
        // gives 75.5, which becomes 75.
        float scale = this.getResources().getDisplayMetrics().density;
        return (int) (pixels * scale + 0.5f);
    }

}
