/*
 * Shows a product's reviews in a RecyclerView, fetched page by page through
 * ProductDetailUtils.getReviews for the product id passed in the "product_info" bundle. onCreate
 * requests page 1 with no star filter. After that, each downward scroll asks for the next page
 * while the adapter holds fewer rows than mTotalItemsCount. The adapter's filter and sort
 * callbacks open bottom sheets. Choosing a star filter or all reviews resets paging and fetches
 * page 1 again, while the useful and rated choices show lists kept from the last stored response.
 * The scroll listener, the sheets and the response callbacks share the loading flag, mPageIndex,
 * rating and mTotalItemsCount.
 */
package com.veldania.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cocosw.bottomsheet.BottomSheet;
import com.veldania.R;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.listener.VolleyListener;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;

public class RatingAndReviewActivity extends VeldaniaBaseActivity {

    private RatingAndReviewAdapter ratingAndReviewAdapter;
    private RatingAndReviewBean ratingAndReviewBean;
    /**
     * Next page the scroll listener asks for. Page 1 is always requested directly with a literal
     * 1, so every reset puts this back to 2.
     */
    private int mPageIndex = 2;
    /**
     * Current star filter sent with each request: 0 means none, and 1 to 5 come from the filter
     * sheet. A page-1 response reads this to pick which setList form it uses.
     */
    private int rating = 0;
    private boolean isLoading = false;
    /**
     * Used only for the prefetch margin: the next page is requested once the last visible row is
     * within half of this (5 rows) of the end of the list.
     */
    private int mPageSize = 10;
    /**
     * Review count the server reports, or 0 while a useful or rated list is shown; scrolling stops
     * requesting pages once the list holds this many rows.
     */
    private int mTotalItemsCount = 0;

    private String productId = null;
    private String productName = null;
    private String imageUrls = null;
    private CustomProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_rating_and_review);
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);
        try {
            CommonUtils.setElevationOnView(findViewById(R.id.toolbar),
                    findViewById(R.id.view_layout_seperator_downward), 14);
        } catch (Exception e) {
            Logger.log(e);
        }

        ImageView img_cross = (ImageView) findViewById(R.id.img_cross);
        img_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing plays its own exit transition, the counterpart of the one set when the
                // activity opened.
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
            }
        });

        // Without this bundle, productId stays null and is still sent with every review request.
        Bundle bundle = getIntent().getBundleExtra("product_info");
        if (bundle != null) {
            productId = bundle.getString("product_id");
            productName = bundle.getString("product_name");
            imageUrls = bundle.getString("product_image_url");
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // First page, with no star filter. Its response fills the adapter created just below, and
        // later pages come from the scroll listener.
        loadMoreReviews(1, 0);

        ratingAndReviewAdapter = new RatingAndReviewAdapter(this, null, true);
        recyclerView.setAdapter(ratingAndReviewAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can trigger paging. The three counts are refreshed here
                // each time.
                if (dy > 0) {
                    firstVisibleItem = llm.findFirstVisibleItemPosition();
                    visibleItemCount = llm.getChildCount();
                    totalItemsCount = llm.getItemCount();

                    // Stops paging once the adapter holds as many rows as the server total. While
                    // mTotalItemsCount is 0, no page is requested.
                    if (totalItemsCount < mTotalItemsCount) {
                        // Example: 20 rows loaded, first visible 12, 4 visible gives 12 + 4 = 16
                        // >= 20 - 5 = 15, so page mPageIndex is fetched, provided the server total
                        // exceeds 20.
                        if (firstVisibleItem + visibleItemCount >= totalItemsCount - mPageSize / 2) {
                            // loading blocks a second request until the response or error callback
                            // clears it. The connection is checked first, so loading is not set
                            // for a request that loadMoreReviews would refuse.
                            if (!loading && Utils.checkInternetConnection(RatingAndReviewActivity.this)) {
                                Log.d("Review", "Page: " + mPageIndex);
                                loading = true;
                                loadMoreReviews(mPageIndex, rating);
                                // The index advances as soon as the request is sent, not when it
                                // returns.
                                mPageIndex++;
                            }
                        }
                    }
                }
            }

        });

        final String productId=this.productId;
        final String productName = this.productName;
        final String imageUrls = this.imageUrls;

        // The adapter raises these two callbacks, and each opens a bottom sheet.
        ratingAndReviewAdapter.setOnItemClickListener(new RatingAndReviewAdapter.OnItemClickListener() {

            @Override
            public void applyFilters() {
                prepareDataForFilter();
            }

            @Override
            public void applySorting() {
                prepareDataForSorting();
            }
        });

    }

    /**
     * Offers three views of the reviews. Each case below matches an id passed to sheet(), and each
     * one clears the star filter and resets mPageIndex.
     */
    private void prepareDataForSorting()
    {
        final BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.sheet(0, "All Reviews");
        builder.sheet(1, "Useful Reviews");
        builder.sheet(2, "Rated Reviews");

        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The bean is stored only when a response with at least one review arrives, so
                // until then any choice here is ignored.
                if (!Utils.objectValidator(ratingAndReviewBean))
                    return;

                switch (which) {
                    case 0:
                        rating = 0;
                        mPageIndex = 2;
                        if(!Utils.objectValidator(ratingAndReviewBean.allReviews))
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        else
                            findViewById(R.id.empty_view).setVisibility(View.GONE);
                        // All reviews: the list is cleared and page 1 is fetched again unfiltered.
                        // The empty view reflects the previously stored allReviews until that
                        // response arrives.
                        ratingAndReviewAdapter.setList(ratingAndReviewBean,new ArrayList<RatingAndReviewBean.AllReviews>(), true, true);
                        ratingAndReviewAdapter.notifyDataSetChanged();
                        loadMoreReviews(1, rating);
                        break;

                    case 1:
                        rating = 0;
                        mPageIndex = 2;
                        if(!Utils.objectValidator(ratingAndReviewBean.usefulReviews))
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        else
                            findViewById(R.id.empty_view).setVisibility(View.GONE);
                        // Shows the useful reviews from the last stored response without a network
                        // call. Zeroing mTotalItemsCount keeps the scroll listener from appending
                        // server pages to this list.
                        ratingAndReviewAdapter.setList(ratingAndReviewBean, ratingAndReviewBean.usefulReviews, true, true);
                        mTotalItemsCount = 0;
                        ratingAndReviewAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        rating = 0;
                        mPageIndex = 2;
                        if(!Utils.objectValidator(ratingAndReviewBean.ratedReviews))
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        else
                            findViewById(R.id.empty_view).setVisibility(View.GONE);
                        // Same as the useful case, using the rated list.
                        ratingAndReviewAdapter.setList(ratingAndReviewBean, ratingAndReviewBean.ratedReviews, true, true);
                        mTotalItemsCount = 0;
                        ratingAndReviewAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        builder.show();

    }

    /**
     * Maps sheet ids 0 to 4 onto 5 down to 1 stars; any other id falls back to 0, meaning no
     * filter.
     */
    private void prepareDataForFilter() {
        final BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.sheet(0, "5 Rating");
        builder.sheet(1, "4 Rating");
        builder.sheet(2, "3 Rating");
        builder.sheet(3, "2 Rating");
        builder.sheet(4, "1 Rating");

        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        rating = 5;
                        break;

                    case 1:
                        rating = 4;
                        break;
                    case 2:
                        rating = 3;
                        break;
                    case 3:
                        rating = 2;
                        break;
                    case 4:
                        rating = 1;
                        break;
                    default:
                        rating = 0;
                        break;

                }
                // A new filter restarts paging: page 1 is fetched now, and the next scroll asks
                // for page 2.
                mPageIndex = 2;
                loadMoreReviews(1, rating);
            }

        });

        builder.show();
    }

    /**
     * Requests one page of reviews for productId with the given star filter and puts the result
     * into the adapter. With no connection it shows a toast and sends nothing. Page 1 gets a
     * progress dialog, and later pages load without one.
     */
    private void loadMoreReviews(final int pageIndex, int rating) {

        if (!Utils.checkInternetConnection(this)) {
            Toast.makeText(this, "Internet Not Connected", Toast.LENGTH_LONG).show();
            return;
        }

        if (pageIndex <= 1) {
            mProgress = CustomProgressDialog.show(this, "", "");
        }

        ProductDetailUtils.getInstance(this).getReviews(productId, pageIndex + "", rating, new VolleyListener() {

            @Override
            public void onResponse(VolleyResponse response) {
                if (response != null) {
                    // The listener hands back the shared VolleyResponse type. The cast throws if
                    // getReviews delivers any other subtype.
                    RatingAndReviewBean ratingAndReviewBean = (RatingAndReviewBean) response;
                    // A response with no reviews only empties the list when it answers page 1.
                    if (ratingAndReviewBean.allReviews != null && ratingAndReviewBean.allReviews.size() > 0) {
                        RatingAndReviewActivity.this.ratingAndReviewBean = ratingAndReviewBean;

                        // The server total drives the scroll listener's stop condition.
                        mTotalItemsCount = RatingAndReviewActivity.this.ratingAndReviewBean.totalReviews;

                        // Reads the field, not the parameter, so it checks the filter in force
                        // when the response arrives. A filtered page 1 uses the four-argument
                        // setList, while an unfiltered page 1 and every later page use the
                        // three-argument form.
                        if (RatingAndReviewActivity.this.rating > 0 && pageIndex == 1) {
                            ratingAndReviewAdapter.setList(RatingAndReviewActivity.this.ratingAndReviewBean, ratingAndReviewBean.allReviews, true, true);
                        } else {
                            ratingAndReviewAdapter.setList(RatingAndReviewActivity.this.ratingAndReviewBean, ratingAndReviewBean.allReviews, true);
                        }
                        ratingAndReviewAdapter.notifyDataSetChanged();
                    } else if (pageIndex == 1) {
                        // Zeroing the total stops further paging for this empty result.
                        mTotalItemsCount = 0;
                        ratingAndReviewAdapter.setList(RatingAndReviewActivity.this.ratingAndReviewBean, new ArrayList<RatingAndReviewBean.AllReviews>(), true, true);
                        ratingAndReviewAdapter.notifyDataSetChanged();
                    }
                }
                // Cleared even for a null response, so scrolling can request again.
                loading = false;

                CustomProgressDialog.dismiss(mProgress);
            }

            @Override
            public void onError(VolleyError error) {
                // On failure the list is left as it was; only the flag and the dialog are reset.
                loading = false;
                CustomProgressDialog.dismiss(mProgress);
            }
        });
    }

    /**
     * Scratch values the scroll listener recomputes on each downward scroll.
     */
    int firstVisibleItem, visibleItemCount, totalItemsCount;
    private boolean loading = false;

}
