/*
 * The pager drives the tabs through InternalViewPagerListener. Each scroll tells TabStrip where
 * the bar sits between two tabs and scrolls the row to keep the current tab in view, and each
 * selection updates the titles. setViewPager builds the tabs from the adapter as it is at that
 * moment, so setDistributeEvenly must be called first, and a later change in page count is not
 * picked up on its own. Colours for the bar and for highlighted titles come from the TabColorizer,
 * or from one default colour when none is set.
 */
package com.veldania.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one a page titled by the adapter's getPageTitle, with a
 * coloured bar under the selected one that follows the pager as it scrolls. Tapping a tab shows
 * its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour of the bar under the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Dip and sp sizes become pixels through the display density; at density 3 the 24 dip title
     * offset is 72 px.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 14;
    private static final int INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

    private final TabStrip tabStrip;
    /**
     * How far from the left edge the current tab is kept when the row scrolls.
     */
    private final int titleOffset;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    private boolean highlightSelectedTab;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the scroll view's width, which the even
        // tab weights need in order to share it out.
        setFillViewport(true);
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Gives every tab the same share of the width instead of its own text width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Shows the selected tab's title in bold and full colour and dims the others.
     */
    public void highlightSelectedTab(boolean highlight) {
        this.highlightSelectedTab = highlight;
        // Restyles the titles at once for the current page, or for page 0 when no pager is set
        // yet.
        updateTitles(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // Only the bar redraws here; highlighted title colours take the new colorizer at the next
        // updateTitles.
        tabStrip.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Builds one tab a page of the pager's adapter and follows its scrolling.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared first, so calling this again rebuilds the row for the new pager.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter the row stays empty and no bar is drawn.
        if (adapter == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (TAB_VIEW_PADDING_DIPS * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
            tabView.setAllCaps(true);
            tabView.setPadding(padding, padding, padding, padding);
            CharSequence title = adapter.getPageTitle(i);
            tabView.setText(title == null ? "" : title);

            LinearLayout.LayoutParams lp;
            if (distributeEvenly) {
                // Zero width with weight 1 gives every tab an equal share; otherwise each tab is
                // as wide as its text plus padding.
                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            } else {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // Captured for each tab so that a click opens that tab's own page, not the loop's last
            // index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView, lp);
        }
        updateTitles(viewPager.getCurrentItem());
    }

    private void updateTitles(int selected) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            // Any child that is not a TextView is skipped.
            if (!(child instanceof TextView)) {
                continue;
            }
            TextView tab = (TextView) child;
            boolean isSelected = i == selected;
            // With highlighting off only the selected state changes; the typeface and colour are
            // left as they are.
            if (highlightSelectedTab) {
                tab.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
                tab.setTextColor(isSelected ? tabStrip.colorAt(i) : Color.GRAY);
            }
            tab.setSelected(isSelected);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = tabStrip.getChildCount();
        // Out-of-range indexes are ignored, which also covers an empty strip.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // The offset is left out only for the first tab at rest, so that tab sits flush at the
            // left. Example: a tab at left 600 with a 72 px offset scrolls the row to 528.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Example: page 1 at offset 0.5 with a 300 px wide tab adds 150 px, so the row scrolls
            // halfway toward tab 2.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Starts at 0, which is ViewPager's idle state, until the first change arrives.
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragging or settling, onPageScrolled already moves the bar and
            // the row, so they are moved here only when a selection arrives at rest.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            updateTitles(position);
        }
    }

    /**
     * The row of tab views; it draws the bar under the selected tab, sliding between two tabs
     * while the pager scrolls.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorThickness;
        private int selectedPosition;
        private float selectionOffset;
        private TabColorizer tabColorizer;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the bar would never be
            // drawn.
            setWillNotDraw(false);
            indicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        int colorAt(int position) {
            return tabColorizer != null ? tabColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int childCount = getChildCount();
            // Covers a selected position left over from before the tabs were rebuilt with fewer
            // pages.
            if (childCount == 0 || selectedPosition >= childCount) {
                return;
            }
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = colorAt(selectedPosition);
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                View nextTitle = getChildAt(selectedPosition + 1);
                // A linear blend of the two tabs' edges; for example, left 300 and next left 600
                // at offset 0.25 give 375.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
                int nextColor = colorAt(selectedPosition + 1);
                if (nextColor != color) {
                    // The bar's colour moves toward the next tab's colour by the same offset.
                    color = blendColors(nextColor, color, selectionOffset);
                }
            }
            indicatorPaint.setColor(color);
            int height = getHeight();
            // Drawn as a band indicatorThickness high along the strip's bottom edge.
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        private static int blendColors(int color1, int color2, float ratio) {
            float inverseRation = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
            // Channels are truncated to int and Color.rgb makes the result opaque; for example,
            // blending red with blue at ratio 0.25 gives rgb 63, 0, 191.
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
