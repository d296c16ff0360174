/*
 * Shows a set of images full screen in a swipeable pager, opened at a given start position, with a
 * row of dot indicators and an optional share action. onCreate reads the image array, start
 * position, screen name and URI list from the launching intent, builds the pager, and sets up the
 * indicator row and a page listener when there is more than one image. The pager treats its first
 * and last pages as wrap points: when a scroll settles on either, setCircularImageViewOnScroll
 * jumps without animation to the matching inner page, while setImageIndicatorOnScroll moves the
 * selected dot. lastSelectedPos is the state these two paths share.
 */
package com.veldania.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.adapter.FullScreenImagePagerAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;

public class FullScreenImageActivity extends VeldaniaBaseActivity {

    private ViewPager mainImagePager;
    private String[] mImageArray;
    private ImageView imgCross;
    private int mPosition, lastSelectedPos;
    private String screenName = null;
    private ArrayList<Uri> imageUriArray = new ArrayList<>();

    private LinearLayout llViewPagerIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView or the framework throws;
        // removing the title lets the image use the whole screen.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.full_screen_image_activity);
        // Entry animation: the new screen slides with slide_out_up while the previous one stays in
        // place; the close button plays the reverse pair.
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);

        imgCross = findViewById(R.id.img_cross);
        imgCross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so this exit animation replaces the default transition.
                overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The keys must match what the caller puts: mPosition is the start index,
                // screenname only switches sharing on, and uri_array holds the images to share;
                // with no extras these fields keep their initial values.
                mPosition = bundle.getInt("mPosition");
                mImageArray = bundle.getStringArray("mImageArray");
                screenName = bundle.getString("screenname", null);
                imageUriArray = bundle.getParcelableArrayList("uri_array");
            }
        } else {
            finish();
        }

        // Sharing is offered only when a screen name was passed; otherwise the share button is
        // hidden and gets no click handler.
        if (screenName != null) {
            findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
            // The container and the button get identical handlers, so a tap on either sends the
            // same share intent.
            findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "product name will go here");
                        // A multiple-send with the URI list as the stream; the second setType
                        // replaces text/plain, so the intent goes out typed image/jpeg, and
                        // setPackage limits it to one app. If that app is absent, startActivity
                        // throws and the catch shows a toast instead.
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.setType("text/plain");
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray);
                        shareIntent.setType("image/jpeg");
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        Toast.makeText(FullScreenImageActivity.this, R.string.whatsapp_not_found_msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
            findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "product name will go here");
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.setType("text/plain");
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray);
                        shareIntent.setType("image/jpeg");
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        Toast.makeText(FullScreenImageActivity.this, R.string.whatsapp_not_found_msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            findViewById(R.id.btn_share).setVisibility(View.GONE);
        }
        lastSelectedPos = mPosition;
        mainImagePager = findViewById(R.id.main_image_pager);
        FullScreenImagePagerAdapter adapter = new FullScreenImagePagerAdapter(FullScreenImageActivity.this, mImageArray);

        llViewPagerIndicator = findViewById(R.id.ll_pager_indicator_fullscreen);

        mainImagePager.setAdapter(adapter);

        // Edge positions are remapped because pages 0 and size - 1 act as wrap points; for
        // example, with a count of 5 a start of 0 opens page 3, a start of 4 opens page 1, and a
        // start of 2 opens page 2. None of these jumps animate.
        int size = adapter.getCount();
        if (mPosition == 0) {
            mainImagePager.setCurrentItem(size - 2, false);
        } else if (mPosition == size - 1) {
            mainImagePager.setCurrentItem(1, false);
        } else {
            mainImagePager.setCurrentItem(mPosition, false);
        }
        // Holds the pager position of the selected dot; that dot's index in the row is this value
        // minus one.
        lastSelectedPos = mainImagePager.getCurrentItem();

        // With an array of length zero or one there is nothing to swipe to, so the row is hidden
        // and no page listener is attached.
        if (mImageArray != null && mImageArray.length <= 1) {
            llViewPagerIndicator.setVisibility(View.GONE);
        } else {
            llViewPagerIndicator.setVisibility(View.VISIBLE);
            setInitialImageIndicator();

            // onPageSelected moves the dots, and onPageScrollStateChanged does the wrap jump once
            // scrolling stops; exceptions from the dot update are logged, so a swipe does not
            // crash the screen.
            mainImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    try {
                        setImageIndicatorOnScroll(position);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    setCircularImageViewOnScroll(state);
                }
            });
        }
    }


    /**
     * Builds one indicator view per image, in array order. Entries that pass the validator but do
     * not start with http get the video-style indicator; of the rest, the one at index
     * (currentItem - 1) % length is marked selected. Example: with 3 images and current page 1,
     * dot 0 is selected; with current page 0 the Java remainder is -1, so no dot matches. Any
     * exception is logged.
     */
    private void setInitialImageIndicator() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int currentItem = mainImagePager.getCurrentItem();
            for (int i = 0; i < mImageArray.length; i++) {
                if (Utils.objectValidator(mImageArray[i]) && !mImageArray[i].startsWith("http")) {
                    View videoPagerItem = inflater.inflate(R.layout.video_view_pager, llViewPagerIndicator, false);
                    llViewPagerIndicator.addView(videoPagerItem, i);

                } else if (i == (currentItem - 1) % mImageArray.length) {
                    View selectedviewPagerItem = inflater.inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false);
                    llViewPagerIndicator.addView(selectedviewPagerItem, i);
                } else {
                    View viewPagerItem = inflater.inflate(R.layout.unselected_view_pager_indicator, llViewPagerIndicator, false);
                    llViewPagerIndicator.addView(viewPagerItem, i);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Acts only when the pager has come to rest, so the jump never interrupts a drag. Settling on
     * the last page moves to page 1, and settling on page 0 moves to the second-to-last page; with
     * 5 pages, page 4 goes to 1 and page 0 goes to 3.
     */
    private void setCircularImageViewOnScroll(int state) {
        int currentPage = mainImagePager.getCurrentItem();
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int lastPageNo = mainImagePager.getAdapter().getCount() - 1;
            if (currentPage == lastPageNo) {
                mainImagePager.setCurrentItem(1, false);
            } else if (currentPage == 0) {
                mainImagePager.setCurrentItem(lastPageNo - 1, false);
            }
        }
    }

    /**
     * Swaps dot views rather than restyling them. The dot at lastSelectedPos - 1 is first replaced
     * by an unselected view, then the dot for the new page is removed and a selected view is added
     * at the same index, so the row keeps one child per image. removeViewAt throws for an index
     * outside the row, and the caller logs that.
     */
    private void setImageIndicatorOnScroll(int position) {
        LayoutInflater inflater = (LayoutInflater) llViewPagerIndicator.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        llViewPagerIndicator.removeViewAt(lastSelectedPos - 1);
        View unselectedviewPagerItem = inflater.inflate(R.layout.unselected_view_pager_indicator, llViewPagerIndicator, false);
        llViewPagerIndicator.addView(unselectedviewPagerItem, lastSelectedPos - 1);
        // Position length + 1 is the trailing wrap page; with 3 images, position 4 gives 4 % 3 - 1
        // = 0, so the first dot is selected and lastSelectedPos is set to 3.
        if (position == mImageArray.length + 1) {
            llViewPagerIndicator.removeViewAt(position % mImageArray.length - 1);
            View selectedviewPagerItem = inflater.inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false);
            llViewPagerIndicator.addView(selectedviewPagerItem, (position % mImageArray.length) - 1);
            lastSelectedPos = mImageArray.length;
        } else if (position == 0) {
            llViewPagerIndicator.removeViewAt(mImageArray.length - 1);
            View selectedviewPagerItem = inflater.inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false);
            llViewPagerIndicator.addView(selectedviewPagerItem, mImageArray.length - 1);
            lastSelectedPos = mImageArray.length - 1;
        } else {
            // An inner page maps to dot position - 1, so page 2 selects dot 1. lastSelectedPos
            // takes the page number so the next call clears this same dot.
            llViewPagerIndicator.removeViewAt(position - 1);
            View selectedviewPagerItem = inflater.inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false);
            llViewPagerIndicator.addView(selectedviewPagerItem, position - 1);
            lastSelectedPos = position;
            llViewPagerIndicator.invalidate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes analytics lifecycle collection; together with the pause call in onPause,
        // collection runs only while this screen is in the foreground.
        OmnitureTrackingHelper.collectLifecycleData(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OmnitureTrackingHelper.pauseCollectingLifecycleData();
    }
}
