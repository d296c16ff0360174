/*
 * Lays out a horizontal home-page strip of deal banners, packing several DealsBean items into each
 * RecyclerView row. Type 21 puts three deals in a row: one tall cell on the left and two
 * half-height cells stacked on the right. Every other type puts two cells of equal width in a row.
 * The constructor works out pixel sizes once, getItemCount turns the deal count into a row count,
 * and onBindViewHolder maps a row back to deal indices, sizes the cells and hides any cell past
 * the end of the list. Bound cells load their image and click handler through the hosting
 * HomeActivity.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.DealsBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Utils;

import java.util.List;

public class CustomRVNewLaunchCardAdapter extends RecyclerView.Adapter<CustomRVNewLaunchCardAdapter.CustomViewHolder> {

    /**
     * Deals in display order; rows read it in slices of three or two, so its order decides which
     * cell each deal lands in.
     */
    private final List<DealsBean> newDealsList;
    private Activity activity;
    private int type;
    /**
     * Pixel widths of the two type 21 columns; they stay 0 for other types, which never read them.
     */
    private int widthRight = 0;
    private int widthLeft = 0;
    /**
     * 2.5dp converted to whole pixels (5px at density 2.0); it is taken off each cell's width as a
     * gap and added to the tall cell's height.
     */
    private int unitInDp;
    /**
     * Block width from CommonUtils, requested with 1.0f for type 21 and 2.0f otherwise; every cell
     * size below derives from it.
     */
    private int screenWidth;

    /**
     * Handed unchanged to HomeActivity.onClick with each deal, together with title, category and
     * page name.
     */
    private int indexPosition = 0;
    private String title = null;
    private String categoryName = null;
    private String pageName;

    /**
     * The activity must be a HomeActivity, because binding casts it to one to load images and
     * build click listeners.
     */
    public CustomRVNewLaunchCardAdapter(final Activity activity, final List<DealsBean> newDealsList, final int type, final int indexPosition, final String title, final String categoryName, final String pageName) {
        this.activity = activity;
        this.newDealsList = newDealsList;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;
        unitInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, activity.getResources().getDisplayMetrics());
        // Type 21 splits a full-width block; every other type sizes its cells from a half-width
        // block.
        if (type == 21) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 1.0f);
            // With a 1000px block and a 5px unit, the left column is 550 - 10 = 540px and the
            // right column is 450 - 10 = 440px.
            widthRight = (int) (screenWidth * 0.45 - (2 * unitInDp));
            widthLeft = (int) (screenWidth * 0.55 - (2 * unitInDp));
        } else {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.0f);
        }
    }

    /**
     * Holds up to three cells, each with a root view, an image, a placeholder image and an
     * out-of-stock overlay; the third cell's views stay null unless type is 21.
     */
    protected class CustomViewHolder extends RecyclerView.ViewHolder {

        private View rlMain1, rlMain2;
        private ImageView imageView1, imageView2;
        private FrameLayout flOutOfStock1, flOutOfStock2;
        private ImageView ivDefaultImage1, ivDefaultImage2;
        private View rlMain3;
        private ImageView imageView3;
        private FrameLayout flOutOfStock3;
        private ImageView ivDefaultImage3;

        public CustomViewHolder(View view) {
            super(view);
            rlMain1 = view.findViewById(R.id.rl_main1);
            rlMain2 = view.findViewById(R.id.rl_main2);
            imageView1 = (ImageView) view.findViewById(R.id.image1);
            imageView2 = (ImageView) view.findViewById(R.id.image2);
            ivDefaultImage1 = (ImageView) view.findViewById(R.id.image_default1);
            ivDefaultImage2 = (ImageView) view.findViewById(R.id.image_default2);

            flOutOfStock1 = (FrameLayout) view.findViewById(R.id.fl_outOfStock1);
            flOutOfStock2 = (FrameLayout) view.findViewById(R.id.fl_outOfStock2);
            // the third cell exists only in the new-launches layout
            if (type == 21) {
                rlMain3 = view.findViewById(R.id.rl_main3);
                imageView3 = (ImageView) view.findViewById(R.id.image3);
                ivDefaultImage3 = (ImageView) view.findViewById(R.id.image_default3);
                flOutOfStock3 = (FrameLayout) view.findViewById(R.id.fl_outOfStock3);
            }
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        if (type == 21) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_new_launches, viewGroup, false);
        } else
            view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_strip_medium2x2, viewGroup, false);
        CustomViewHolder holder = new CustomViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {

        int nIndex1, nIndex2 = 0, nIndex3 = 0;
        if (type == 21) {
            // Row p covers deals 3p, 3p+1 and 3p+2; for example, row 2 shows deals 6, 7 and 8.
            nIndex1 = position * 3;
            nIndex2 = position * 3 + 1;
            nIndex3 = position * 3 + 2;
            holder.rlMain1.getLayoutParams().width = widthLeft;
            // The tall cell is widthLeft / 0.77 plus one unit; with widthLeft 540 and a 5px unit
            // that is 701.3 + 5, truncated to 706px.
            holder.rlMain1.getLayoutParams().height = (int) (widthLeft / 0.77 + unitInDp);
            holder.flOutOfStock1.getLayoutParams().width = widthLeft;
            holder.flOutOfStock1.getLayoutParams().height = (int) (widthLeft / 0.77 + unitInDp);
            holder.rlMain2.getLayoutParams().width = widthRight;
            // Each right cell is half of widthLeft / 0.77, based on widthLeft rather than
            // widthRight, so two stacked cells of 350px each roughly match the 706px left cell.
            holder.rlMain2.getLayoutParams().height = (int) (widthLeft / 0.77 / 2);
            holder.flOutOfStock2.getLayoutParams().width = widthRight;
            holder.flOutOfStock2.getLayoutParams().height = (int) (widthLeft / 0.77 / 2);
            holder.rlMain3.getLayoutParams().width = widthRight;
            holder.rlMain3.getLayoutParams().height = (int) (widthLeft / 0.77 / 2);
            holder.flOutOfStock3.getLayoutParams().width = widthRight;
            holder.flOutOfStock3.getLayoutParams().height = (int) (widthLeft / 0.77 / 2);
        } else {
            // Two deals per row: row p shows deals 2p and 2p+1.
            nIndex1 = position * 2;
            nIndex2 = position * 2 + 1;
            nIndex3 = position * 2 + 2;

            if (type == 26) {
                // Types 26 and 23 set height as a fraction of the block width (a 1000px block
                // gives 806px and 257px); other two-up types keep the height from the layout.
                holder.rlMain1.getLayoutParams().height = (int) (screenWidth / 1.24);
                holder.rlMain2.getLayoutParams().height = (int) (screenWidth / 1.24);
                holder.flOutOfStock1.getLayoutParams().height = (int) (screenWidth / 1.24);
                holder.flOutOfStock2.getLayoutParams().height = (int) (screenWidth / 1.24);
            } else if (type == 23) {
                holder.rlMain1.getLayoutParams().height = (int) (screenWidth / 3.88);
                holder.rlMain2.getLayoutParams().height = (int) (screenWidth / 3.88);
                holder.flOutOfStock1.getLayoutParams().height = (int) (screenWidth / 3.88);
                holder.flOutOfStock2.getLayoutParams().height = (int) (screenWidth / 3.88);
            }

            // The width is set for every two-up type, while the overlay width is left as the
            // layout defines it.
            holder.rlMain1.getLayoutParams().width = screenWidth - (2 * unitInDp);
            holder.rlMain2.getLayoutParams().width = screenWidth - (2 * unitInDp);
        }

        DealsBean b1 = null;
        DealsBean b2 = null;
        DealsBean b3 = null;
        // An index past the end leaves its bean null, which hides that cell; with 5 deals in
        // two-up mode, the last row shows only deal 4.
        if (nIndex1 < newDealsList.size())
            b1 = newDealsList.get(nIndex1);
        if (nIndex2 < newDealsList.size())
            b2 = newDealsList.get(nIndex2);
        if (nIndex3 < newDealsList.size())
            b3 = newDealsList.get(nIndex3);

        if (b1 != null) {
            holder.rlMain1.setVisibility(View.VISIBLE);
            // The logger data carries the deal's index in the list, not the row position, so each
            // logged image points at the exact deal.
            String imgLogger = Utils.getLoggerData(String.valueOf(b1.getObject_id()), nIndex1, b1.getTitle(), String.valueOf(b1.getGroup_id()));
            ((HomeActivity) activity).imageLoaderDisplayImage(b1.getBanner_url(), holder.imageView1, imgLogger, pageName, categoryName, holder.ivDefaultImage1, null);
            // The listener is built from the deal's type, id, link and product zone plus this
            // strip's index, title, category and page name.
            holder.imageView1.setOnClickListener(((HomeActivity) activity).onClick(b1.getObject_type(), b1.getObject_id(), b1.getLinkURL(activity), indexPosition, title, nIndex1, b1.getTitle(), categoryName, pageName, b1.getProductZone()));
            // The overlay shows only when stock passes Utils.objectValidator and equals the string
            // "0" exactly; any other value, "00" included, hides it.
            if (Utils.objectValidator(b1.getStock()) && "0".equals(b1.getStock())) {
                holder.flOutOfStock1.setVisibility(View.VISIBLE);
            } else
                holder.flOutOfStock1.setVisibility(View.GONE);
        } else {
            // Both views are hidden because a recycled holder may still show them from an earlier
            // row.
            holder.rlMain1.setVisibility(View.GONE);
            holder.flOutOfStock1.setVisibility(View.GONE);
        }

        if (b2 != null) {
            holder.rlMain2.setVisibility(View.VISIBLE);
            String imgLogger = Utils.getLoggerData(String.valueOf(b2.getObject_id()), nIndex2, b2.getTitle(), String.valueOf(b2.getGroup_id()));
            ((HomeActivity) activity).imageLoaderDisplayImage(b2.getBanner_url(), holder.imageView2, imgLogger, pageName, categoryName, holder.ivDefaultImage2, null);
            holder.imageView2.setOnClickListener(((HomeActivity) activity).onClick(b2.getObject_type(), b2.getObject_id(), b2.getLinkURL(activity), indexPosition, title, nIndex2, b2.getTitle(), categoryName, pageName, b2.getProductZone()));
            if (Utils.objectValidator(b2.getStock()) && "0".equals(b2.getStock())) {
                holder.flOutOfStock2.setVisibility(View.VISIBLE);
            } else
                holder.flOutOfStock2.setVisibility(View.GONE);
        } else {
            holder.rlMain2.setVisibility(View.GONE);
            holder.flOutOfStock2.setVisibility(View.GONE);
        }

        // Only type 21 has a third cell; for other types the third-cell views are null, so they
        // must stay behind this check.
        if (type == 21) {
            if (b3 != null) {
                holder.rlMain3.setVisibility(View.VISIBLE);
                String imgLogger = Utils.getLoggerData(String.valueOf(b3.getObject_id()), nIndex3, b3.getTitle(), String.valueOf(b3.getGroup_id()));
                ((HomeActivity) activity).imageLoaderDisplayImage(b3.getBanner_url(), holder.imageView3, imgLogger, pageName, categoryName, holder.ivDefaultImage3, null);
                holder.imageView3.setOnClickListener(((HomeActivity) activity).onClick(b3.getObject_type(), b3.getObject_id(), b3.getLinkURL(activity), indexPosition, title, nIndex3, b3.getTitle(), categoryName, pageName, b3.getProductZone()));
                if (Utils.objectValidator(b3.getStock()) && "0".equals(b3.getStock())) {
                    holder.flOutOfStock3.setVisibility(View.VISIBLE);
                } else
                    holder.flOutOfStock3.setVisibility(View.GONE);
            } else {
                holder.rlMain3.setVisibility(View.GONE);
                holder.flOutOfStock3.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Row count is the deal count divided by three and rounded up: 7 deals give 2 + 1 = 3
        // rows.
        if (type == 21) {
            if (newDealsList != null)
                return newDealsList.size() / 3 + (newDealsList.size() % 3 > 0 ? 1 : 0);
            else
                return 0;
        } else {
            // size / 2 + size % 2 rounds up as well: 5 deals give 2 + 1 = 3 rows. A null list
            // yields no rows, so binding never reads it.
            if (newDealsList != null)
                return newDealsList.size() / 2 + newDealsList.size() % 2;
            else
                return 0;
        }
    }
}
