/*
 * Feeds a RecyclerView with an optional rating summary header followed by one row per review. When
 * showHeader is set, position 0 is the header and each later position maps to reviewList index
 * position − 1; getItemCount, getItemViewType and onBindViewHolder all apply that same offset. The
 * header animates a circle and five per-star bars, each bar's length scaled against the largest
 * count in reviewBean.detailRating, and it passes sort and filter taps to an OnItemClickListener.
 * Review rows show the rating, title, text with a tap-to-expand "Read More" toggle, date and
 * verified-buyer badge. None of the setters notify the RecyclerView, so the caller must issue a
 * notify call for changes to appear.
 */
package com.veldania.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.veldania.R;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.utils.CircleAngleAnimation;
import com.veldania.utils.LinearAnimation;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;
import com.veldania.view.RatingCircle;
import com.veldania.view.Ratingbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The adapter is also the click listener that header binding attaches to the sort, filter and
 * write-a-review containers; onClick dispatches by view id.
 */
public class RatingAndReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;

    /**
     * Starts as an adapter-owned empty list that the constructor and the three-argument setList
     * append into; the four-argument setList swaps in the caller's list instead.
     */
    private List<RatingAndReviewBean.AllReviews> reviewList = new ArrayList<>();
    private RatingAndReviewBean reviewBean;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * onCreateViewHolder builds holders only for TYPE_HEADER (0) and TYPE_ITEM (1).
     */
    private static final int TYPE_HEADER = 0;

    OnItemClickListener onItemClickListener;
    /**
     * Read by getItemCount, getItemViewType and onBindViewHolder, so all three must agree on
     * whether position 0 is the header.
     */
    private boolean showHeader = true;

    /**
     * Copies the given elements into the adapter's own list, so later edits to the caller's list
     * are not seen; a null list leaves it empty.
     */
    public RatingAndReviewAdapter(Context context, List<RatingAndReviewBean.AllReviews> reviewList, boolean showHeader) {
        if (reviewList != null)
            this.reviewList.addAll(reviewList);
        this.context = context;
        this.reviewBean = reviewBean;
        this.showHeader = showHeader;
    }

    /**
     * Appends instead of replacing, so rows from earlier calls stay and nothing is checked for
     * duplicates.
     */
    public void setList(RatingAndReviewBean reviewBean, List<RatingAndReviewBean.AllReviews> reviewList, boolean showHeader) {
        if (reviewList != null)
            this.reviewList.addAll(reviewList);
        this.reviewBean = reviewBean;
        this.showHeader = showHeader;
    }

    /**
     * Unlike the three-argument form, this stores the caller's list reference itself, so both
     * sides share one list; a null list makes getItemCount return 0.
     */
    public void setList(RatingAndReviewBean reviewBean, List<RatingAndReviewBean.AllReviews> reviewList, boolean showHeader, boolean forceRefresh) {
        this.reviewList = reviewList;
        this.reviewBean = reviewBean;
        this.showHeader = showHeader;
    }

    /**
     * A null listener is allowed; onClick then returns without acting.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns null when the view type is neither header nor item, or when inflation throws; in the
     * throwing case the type is also logged to Crashlytics.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.d("Test123", "RatingAndReviewAdapter onCreateViewHolder View Type = " + viewType);
        RecyclerView.ViewHolder viewHolder = null;
        try {
            View v1;
            if (viewType == TYPE_HEADER) {
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.rating_and_review_header, parent, false);
                viewHolder = new RatingHeaderViewHolder(v1);
            } else if (viewType == TYPE_ITEM) {
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.rating_and_review_item, parent, false);
                viewHolder = new ReviewRatingViewHolder(v1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("RatingAndReviewAdapter onCreateViewHolder View Type = " + viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: with the header shown, adapter position 3 binds reviewList.get(2); without it,
        // position 3 binds reviewList.get(3).
        int actualPosition = position;
        if (showHeader)
            actualPosition = position - 1;

        if (holder instanceof RatingHeaderViewHolder) {
            ((RatingHeaderViewHolder) holder).rlMainRatingBlock.setVisibility(View.VISIBLE);
            // The measured width is 0 until the header has been laid out once. In that case every
            // bar target below also comes out as 0, so the header is bound again once it is laid
            // out.
            float barWidth = ((RatingHeaderViewHolder) holder).rbFivestar.getMeasuredWidth();
            // Once the bar has been laid out, isLaidOut is true, so the re-posted bind does not
            // post again and cannot loop.
            if (barWidth == 0 && !ViewCompat.isLaidOut(((RatingHeaderViewHolder) holder).rbFivestar)) {
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        onBindViewHolder(holder, position);
                    }
                });
            }

            // When the bean fails the validator, the circle, bars and counts keep whatever a
            // previous bind left; only the block visibility, the star bar and the listeners are
            // set.
            if (Utils.objectValidator(reviewBean)) {
                // Five stars fill the whole circle: 72 degrees per star, so an average of 3.5
                // gives 252, with any fraction of a degree dropped by the int cast.
                int endAngle = (int) (reviewBean.averageRating * 72);
                CircleAngleAnimation animation = new CircleAngleAnimation(((RatingHeaderViewHolder) holder).ratingCircle, endAngle);
                animation.setDuration(1500);
                ((RatingHeaderViewHolder) holder).ratingCircle.startAnimation(animation);
                ((RatingHeaderViewHolder) holder).tvRating.setText(Utils.getRating(reviewBean.averageRating));

                // A copy of the bean's map, so the loop below empties only the copy and a later
                // bind of the header finds the breakdown whole.
                HashMap<String, Integer> map = new HashMap<>(reviewBean.detailRating);
                // The maximum is taken from the bean's map, which keeps its entries.
                int maxRatingCount = returnMaxRatingCount();

                Iterator iterator = map.entrySet().iterator();
                ((RatingHeaderViewHolder) holder).rbFivestarDefault.setProgress(barWidth);
                (((RatingHeaderViewHolder) holder).rbFivestarDefault).requestLayout();
                ((RatingHeaderViewHolder) holder).rbFourstarDefault.setProgress(barWidth);
                (((RatingHeaderViewHolder) holder).rbFourstarDefault).requestLayout();
                ((RatingHeaderViewHolder) holder).rbThreestarDefault.setProgress(barWidth);
                (((RatingHeaderViewHolder) holder).rbThreestarDefault).requestLayout();
                ((RatingHeaderViewHolder) holder).rbTwostarDefault.setProgress(barWidth);
                (((RatingHeaderViewHolder) holder).rbTwostarDefault).requestLayout();
                ((RatingHeaderViewHolder) holder).rbOnestarDefault.setProgress(barWidth);
                (((RatingHeaderViewHolder) holder).rbOnestarDefault).requestLayout();

                // Keys are the star levels "1" to "5". Any other key is ignored, though it is
                // still removed from the copy.
                while (iterator.hasNext()) {
                    // Raw entries return the value as Object, which is why counts are turned into
                    // text or parsed from toString.
                    Map.Entry mapElement = (Map.Entry) iterator.next();
                    if (mapElement.getKey().toString().equalsIgnoreCase("1")) {
                        ((RatingHeaderViewHolder) holder).tvOneStarCount.setText(mapElement.getValue() + "");
                        // Example: a count of 10, a largest count of 40 and a bar width of 300
                        // give a target of 75.
                        LinearAnimation linearAnimation = new LinearAnimation(((RatingHeaderViewHolder) holder).rbOnestar, returnBarProgress(maxRatingCount, mapElement.getValue(), barWidth));
                        linearAnimation.setDuration(1500);
                        ((RatingHeaderViewHolder) holder).rbOnestar.startAnimation(linearAnimation);
                    } else if (mapElement.getKey().toString().equalsIgnoreCase("2")) {
                        ((RatingHeaderViewHolder) holder).tvTwoStarCount.setText(mapElement.getValue() + "");
                        LinearAnimation linearAnimation = new LinearAnimation(((RatingHeaderViewHolder) holder).rbTwostar, returnBarProgress(maxRatingCount, mapElement.getValue(), barWidth));
                        linearAnimation.setDuration(1500);
                        ((RatingHeaderViewHolder) holder).rbTwostar.startAnimation(linearAnimation);
                    } else if (mapElement.getKey().toString().equalsIgnoreCase("3")) {
                        ((RatingHeaderViewHolder) holder).tvThreeStarCount.setText(mapElement.getValue() + "");
                        LinearAnimation linearAnimation = new LinearAnimation(((RatingHeaderViewHolder) holder).rbThreestar, returnBarProgress(maxRatingCount, mapElement.getValue(), barWidth));
                        linearAnimation.setDuration(1500);
                        ((RatingHeaderViewHolder) holder).rbThreestar.startAnimation(linearAnimation);
                    } else if (mapElement.getKey().toString().equalsIgnoreCase("4")) {
                        ((RatingHeaderViewHolder) holder).tvFourStarCount.setText(mapElement.getValue() + "");
                        LinearAnimation linearAnimation = new LinearAnimation(((RatingHeaderViewHolder) holder).rbFourstar, returnBarProgress(maxRatingCount, mapElement.getValue(), barWidth));
                        linearAnimation.setDuration(1500);
                        ((RatingHeaderViewHolder) holder).rbFourstar.startAnimation(linearAnimation);
                    } else if (mapElement.getKey().toString().equalsIgnoreCase("5")) {
                        ((RatingHeaderViewHolder) holder).tvFiveStarCount.setText(mapElement.getValue() + "");
                        LinearAnimation linearAnimation = new LinearAnimation(((RatingHeaderViewHolder) holder).rbFivestar, returnBarProgress(maxRatingCount, mapElement.getValue(), barWidth));
                        linearAnimation.setDuration(1500);
                        ((RatingHeaderViewHolder) holder).rbFivestar.startAnimation(linearAnimation);
                    }
                    // Each entry is removed from the copy as it is drawn; reviewBean.detailRating
                    // keeps it, so a second bind redraws the counts and bars.
                    iterator.remove();
                }

                // The divider is shown only together with a rating count, so it disappears when
                // there is no total.
                if (Utils.objectValidator(reviewBean.totalRatings)) {
                    ((RatingHeaderViewHolder) holder).tvRatingCounts.setText(reviewBean.totalRatings + " Ratings");
                    ((RatingHeaderViewHolder) holder).ratingDivider.setVisibility(View.VISIBLE);
                } else
                    ((RatingHeaderViewHolder) holder).ratingDivider.setVisibility(View.GONE);
                // An invalid review total leaves the text from a previous bind in place.
                if (Utils.objectValidator(reviewBean.totalReviews))
                    ((RatingHeaderViewHolder) holder).tvReviewCounts.setText(reviewBean.totalReviews + " Reviews");
            }

            // If setRating throws, the star bar is reset to 0 rather than keeping an older value.
            try {
                if (Utils.objectValidator(reviewBean)) {
                    ((RatingHeaderViewHolder) holder).rbRatings.setRating((float) reviewBean.averageRating);
                }
            } catch (Exception e) {
                ((RatingHeaderViewHolder) holder).rbRatings.setRating(0);
                e.printStackTrace();
            }

            ((RatingHeaderViewHolder) holder).llSort.setOnClickListener(this);
            ((RatingHeaderViewHolder) holder).llFilter.setOnClickListener(this);
            ((RatingHeaderViewHolder) holder).llWriteAReview.setOnClickListener(this);
            Logger.d("Test12345", "Position = " + actualPosition);
        } else if (holder instanceof ReviewRatingViewHolder) {
            Logger.d("Test12345", "Holder Position = " + actualPosition);

            // The divider is hidden on the final review row only, so no separator is drawn after
            // the last item.
            if (actualPosition == reviewList.size() - 1)
                ((ReviewRatingViewHolder) holder).viewDivider.setVisibility(View.GONE);
            else
                ((ReviewRatingViewHolder) holder).viewDivider.setVisibility(View.VISIBLE);

            // The header position never reaches here, because getItemViewType makes it a header
            // holder.
            final RatingAndReviewBean.AllReviews allReviews = reviewList.get(actualPosition);
            // The click listener reads reviewList at tap time through this captured index, so it
            // shows the message that is at that index when tapped.
            final int finalPosition = actualPosition;
            if (Utils.objectValidator(allReviews)) {
                // Clearing the text on an invalid rating keeps a recycled row from showing the
                // previous review's value.
                if (Utils.objectValidator(allReviews.ratingValue)) {
                    ((ReviewRatingViewHolder) holder).tvRating.setText(allReviews.ratingValue);
                } else {
                    ((ReviewRatingViewHolder) holder).tvRating.setText("");
                }
                if (Utils.objectValidator(allReviews.name)) {
                    ((ReviewRatingViewHolder) holder).tvReviewTitle.setText(allReviews.name);
                    ((ReviewRatingViewHolder) holder).tvReviewTitle.setVisibility(View.VISIBLE);
                } else {
                    ((ReviewRatingViewHolder) holder).tvReviewTitle.setVisibility(View.GONE);
                }
                ((ReviewRatingViewHolder) holder).tvReviewTitle2.setText("");
                if (Utils.objectValidator(allReviews.message)) {
                    ((ReviewRatingViewHolder) holder).tvReviewDescription.setText(allReviews.message);
                }
                ((ReviewRatingViewHolder) holder).tvReviewDescription.setText(allReviews.message);
                // The tag records the collapsed state that the click listener toggles; addReadMore
                // only changes text longer than 150 characters.
                if (((ReviewRatingViewHolder) holder).tvReviewDescription.getEllipsize() == TextUtils.TruncateAt.END) {
                    ((ReviewRatingViewHolder) holder).tvReviewDescription.setTag("TruncateAtEnd");
                    addReadMore(((ReviewRatingViewHolder) holder).tvReviewDescription);
                }
                ((ReviewRatingViewHolder) holder).tvReviewDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips between expanded (practically unlimited lines, no
                        // ellipsis, full message restored) and collapsed (4 lines, end ellipsis,
                        // "Read More" suffix), swapping the tag to match.
                        if (v.getTag().toString().equalsIgnoreCase("TruncateAtEnd")) {
                            ((TextView) v).setMaxLines(999999);
                            ((TextView) v).setEllipsize(null);
                            ((TextView) v).setText(reviewList.get(finalPosition).message);
                            v.setTag("");
                        } else {
                            ((TextView) v).setMaxLines(4);
                            ((TextView) v).setEllipsize(TextUtils.TruncateAt.END);
                            addReadMore(((TextView) v));
                            v.setTag("TruncateAtEnd");
                        }
                    }
                });
                ((ReviewRatingViewHolder) holder).tvUsername.setVisibility(View.GONE);
                // A timestamp that is present but fails the validator hides the date, and a valid
                // one shows it again on a recycled row. A null timestamp leaves the visibility from
                // the previous bind.
                if (allReviews.timestamp != null) {
                    if (Utils.objectValidator(allReviews.timestamp)) {
                        ((ReviewRatingViewHolder) holder).tvDate.setText(getDate(Long.parseLong(allReviews.timestamp) * 1000));
                        ((ReviewRatingViewHolder) holder).tvDate.setVisibility(View.VISIBLE);
                    } else {
                        ((ReviewRatingViewHolder) holder).tvDate.setVisibility(View.GONE);
                    }
                }
                // Only the exact string "0" hides the badge; any other value shows it.
                if (allReviews.isCertifiedBuyer.equalsIgnoreCase("0"))
                    ((ReviewRatingViewHolder) holder).llVerifiedBuyer.setVisibility(View.GONE);
                else
                    ((ReviewRatingViewHolder) holder).llVerifiedBuyer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Takes milliseconds, which is why the caller multiplies the seconds timestamp by 1000, and
     * formats as "dd MMM yyyy" in the default locale and time zone. Example: "86400" becomes
     * 86400000 ms, "02 Jan 1970" in UTC. An exception while formatting yields "".
     */
    private String getDate(long time) {
        try {
            DateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
            Date date = new Date(time);
            return formatter.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    private int returnBarProgress(int maxCount, Object value, float barWidth) {
        // The *100/100 pair cancels out, so the result is the count's share of maxCount times
        // barWidth, truncated to an int.
        return (int) ((Utils.parseFloat(value.toString()) / maxCount) * 100 / 100 * barWidth);
    }

    /**
     * Only header and item types are returned; every position other than 0, or any position when
     * showHeader is off, is an item.
     */
    @Override
    public int getItemViewType(int position) {

        // position 0 is the header when showHeader is set
        if (isPositionHeader(position) && showHeader)
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        if (reviewList != null) {
            return position == reviewList.size();
        } else
            return false;
    }

    /**
     * True for position 0 whenever the list exists; getItemViewType also requires showHeader
     * before treating it as the header.
     */
    private boolean isPositionHeader(int position) {
        if (reviewList != null) {
            return position == 0;
        } else
            return false;
    }

    /**
     * Example: 10 reviews with the header shown give 11 positions; without the header, 10. A null
     * list gives 0.
     */
    @Override
    public int getItemCount() {
        if (reviewList != null) {
            if (showHeader) {
                //first position of recycler view will be header of ratings
                //and other from original array list
                return reviewList.size() + 1;
            } else {
                return reviewList.size();
            }
        }
        Logger.d("Test123", "List Size 0");
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (!Utils.objectValidator(onItemClickListener))
            return;
        // Only the sort and filter ids dispatch; a tap on any other view with this listener,
        // including the write-a-review container, falls through with no call.
        switch (v.getId()) {
            case R.id.ll_sort:
                onItemClickListener.applySorting();
                break;
            case R.id.ll_filter:
                onItemClickListener.applyFilters();
                break;

        }
    }

    /**
     * Looks up every header view once when the holder is created, so each bind, including
     * re-posted ones, reuses these references.
     */
    private class RatingHeaderViewHolder extends RecyclerView.ViewHolder {
        private View rlMainRatingBlock;
        private TextView tvRating;
        private LinearLayout llCircleBar;
        private RatingCircle ratingCircle;
        /**
         * The "Default" bars are always set to the full width; the second set is animated to each
         * star level's scaled length.
         */
        private Ratingbar rbFivestarDefault, rbFourstarDefault, rbThreestarDefault, rbTwostarDefault, rbOnestarDefault;
        private Ratingbar rbFivestar, rbFourstar, rbThreestar, rbTwostar, rbOnestar;
        private TextView tvFiveStarCount, tvFourStarCount, tvThreeStarCount, tvTwoStarCount, tvOneStarCount;
        private TextView tvFiveStar;
        private TextView tvRatingCounts;
        private View ratingDivider;
        private TextView tvReviewCounts;
        private LinearLayout llSort, llFilter, llWriteAReview;
        private RatingBar rbRatings;

        public RatingHeaderViewHolder(View itemView) {
            super(itemView);
            rlMainRatingBlock = itemView.findViewById(R.id.rl_main_rating_block);
            tvRating = (TextView) itemView.findViewById(R.id.tv_circle_rating);
            llCircleBar = (LinearLayout) itemView.findViewById(R.id.ll_ratingblock);
            ratingCircle = (RatingCircle) itemView.findViewById(R.id.rc_outercircle);
            rbFivestarDefault = (Ratingbar) itemView.findViewById(R.id.rb_fivestar_default);
            rbFourstarDefault = (Ratingbar) itemView.findViewById(R.id.rb_fourstar_default);
            rbThreestarDefault = (Ratingbar) itemView.findViewById(R.id.rb_threestar_default);
            rbTwostarDefault = (Ratingbar) itemView.findViewById(R.id.rb_twostar_default);
            rbOnestarDefault = (Ratingbar) itemView.findViewById(R.id.rb_onestar_default);
            rbFivestar = (Ratingbar) itemView.findViewById(R.id.rb_fivestar);
            rbFourstar = (Ratingbar) itemView.findViewById(R.id.rb_fourstar);
            rbThreestar = (Ratingbar) itemView.findViewById(R.id.rb_threestar);
            rbTwostar = (Ratingbar) itemView.findViewById(R.id.rb_twostar);
            rbOnestar = (Ratingbar) itemView.findViewById(R.id.rb_onestar);
            tvFiveStarCount = (TextView) itemView.findViewById(R.id.tv_fivestarcount);
            tvFourStarCount = (TextView) itemView.findViewById(R.id.tv_fourstarcount);
            tvThreeStarCount = (TextView) itemView.findViewById(R.id.tv_threestarcount);
            tvTwoStarCount = (TextView) itemView.findViewById(R.id.tv_twostarcount);
            tvOneStarCount = (TextView) itemView.findViewById(R.id.tv_onestarcount);
            tvFiveStar = (TextView) itemView.findViewById(R.id.tv_fivestar);
            tvRatingCounts = (TextView) itemView.findViewById(R.id.tv_rating_counts);
            ratingDivider = itemView.findViewById(R.id.rating_divider);
            tvReviewCounts = (TextView) itemView.findViewById(R.id.tv_review_counts);
            llSort = (LinearLayout) itemView.findViewById(R.id.ll_sort);
            llFilter = (LinearLayout) itemView.findViewById(R.id.ll_filter);
            llWriteAReview = (LinearLayout) itemView.findViewById(R.id.ll_write_a_review);
            rbRatings = (RatingBar) itemView.findViewById(R.id.seller_ratings);
        }
    }

    /**
     * Caches the views of one review row so binding does not search the layout each time a row is
     * recycled.
     */
    private class ReviewRatingViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llSort, llFilter, llWriteAReview;
        private TextView tvRating;
        private TextView tvReviewTitle;
        private TextView tvReviewTitle2;
        private TextView tvReviewDescription;
        private TextView tvUsername;
        private TextView tvDate;
        private View viewDivider;
        private LinearLayout llVerifiedBuyer;

        public ReviewRatingViewHolder(View itemView) {
            super(itemView);

            tvRating = (TextView) itemView.findViewById(R.id.tv_rating);
            tvReviewTitle = (TextView) itemView.findViewById(R.id.tv_review_title);
            tvReviewTitle2 = (TextView) itemView.findViewById(R.id.tv_review_title2);
            tvReviewDescription = (TextView) itemView.findViewById(R.id.tv_review_description);
            tvUsername = (TextView) itemView.findViewById(R.id.tv_username);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date_time);
            llVerifiedBuyer = (LinearLayout) itemView.findViewById(R.id.ll_verified_buyer);
            viewDivider = itemView.findViewById(R.id.divider_bottom);
        }
    }

    /**
     * Text over 150 characters is cut to its first 150 and given the 13-character " ...Read More"
     * suffix, coloured with teal_primary; a 200-character message becomes 163 characters with the
     * span over 150 to 163. Shorter text is left alone.
     */
    private void addReadMore(TextView tv) {
        try {
            // The cast expects plain String text, which is what the review message set just before
            // each call provides; any exception is caught and leaves the text unchanged.
            String currentData = (String) tv.getText();
            if (currentData.length() > 150) {
                String splitString = currentData.substring(0, 150);
                String newData = splitString + " ...Read More";
                Spannable spannable = new SpannableString(newData);

                int color = context.getResources().getColor(R.color.teal_primary);
                ForegroundColorSpan fcsRed = new ForegroundColorSpan(color);

                spannable.setSpan(fcsRed, splitString.length(),
                        splitString.length() + " ...Read More".length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(spannable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the screen that hosts the list to react to the header's sort and filter taps.
     */
    public interface OnItemClickListener {
        void applySorting();

        void applyFilters();
    }

    /**
     * Scans the bean's own map rather than the copy made during binding, so it sees every entry.
     * Starting from 0, an empty map gives 0; for {"1": 4, "5": 40} it gives 40.
     */
    private int returnMaxRatingCount() {
        HashMap<String, Integer> map = reviewBean.detailRating;
        int max = 0;
        for (Map.Entry entry : map.entrySet()) {
            if (max < Utils.parseInt(entry.getValue().toString()))
                max = Utils.parseInt(entry.getValue().toString());
        }
        return max;
    }
}
