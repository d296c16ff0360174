/*
 * Keeps the products of every page loaded so far in productList and flattens them into rows, a
 * list of product beans and three shared marker objects; every RecyclerView callback reads rows
 * alone. setList replaces the products, updateList appends to them and showLoadingFooter toggles
 * the footer, and each rebuilds rows without notifying, so the caller must redraw afterwards. A
 * product row's view type follows the current view type and the latest bean, not anything stored
 * per product.
 */
package com.veldania.adapter.plp;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.PLP.MidFilterBean;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.bean.PLP.SearchAPIResponse;
import com.veldania.listener.MidFilterViewModel;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a product list: an optional line on the inferred search at the top, the products
 * (as grid cells, list rows, or big image cards when the list asks for them; sponsored ones
 * marked), the mid filter row among them, and a loading footer while the next page comes.
 * Every row but a grid cell spans the whole width (PLPFragment's span lookup reads the view
 * types below).
 */
public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type numbers that onCreateViewHolder switches on; TYPE_PRODUCT_BIG_IMAGE has no case of
     * its own there, so it falls to the default grid layout.
     */
    public static final int TYPE_INFER_SEARCH = 0;
    public static final int TYPE_MID_FILTER = 3;
    public static final int TYPE_LOADING_FOOTER = 4;
    public static final int TYPE_PRODUCT_GRID = 5;
    public static final int TYPE_PRODUCT_BIG_IMAGE = 6;
    public static final int TYPE_PRODUCT_LIST = 7;

    /**
     * Where the mid filter row goes when its first value names no position: after this many
     * products.
     */
    private static final int DEFAULT_MID_FILTER_POSITION = 6;

    private Activity activity;
    private PLPApiBean plpApiBean;
    private Constants.ProductViewType productViewType;
    private final String searchString;
    private String baseUrlType;
    private MidFilterViewModel midFilterViewModel;
    private ImageLoader imageLoader;

    /**
     * Every product loaded so far, across pages; rows holds what the adapter shows and is rebuilt
     * from this list by buildRows.
     */
    private final List<ProductBean> productList = new ArrayList<>();
    private ArrayList<MidFilterBean> midFilterList;
    private final List<Object> rows = new ArrayList<>();
    private boolean showLoadingFooter;

    /**
     * Marker rows compared by identity in getItemViewType and getNumberOfAds; being static, they
     * are the same objects in every adapter and never equal a product bean.
     */
    private static final Object INFER_SEARCH_ROW = new Object();
    private static final Object MID_FILTER_ROW = new Object();
    private static final Object LOADING_ROW = new Object();

    /**
     * The search string is fixed for the adapter's life, while setList fills everything else, so
     * the constructor and a later new search take the same path.
     */
    public ProductListAdapter(PLPApiBean plpApiBean, Activity activity, Constants.ProductViewType productViewType,
                              String searchString, String baseUrlType) {
        this.searchString = searchString;
        setList(plpApiBean, activity, productViewType, baseUrlType);
    }

    public void setViewModel(MidFilterViewModel midFilterViewModel) {
        this.midFilterViewModel = midFilterViewModel;
    }

    /**
     * Changes only the field; rows keep their order, but product rows report the new view type on
     * the next layout, which the caller must trigger.
     */
    public void setProductViewType(Constants.ProductViewType productViewType) {
        this.productViewType = productViewType;
    }

    /**
     * Shows this bean's products in place of the ones shown (a new search, sort or filter).
     */
    public void setList(PLPApiBean plpApiBean, Activity activity, Constants.ProductViewType productViewType, String baseUrlType) {
        this.activity = activity;
        this.productViewType = productViewType;
        this.baseUrlType = baseUrlType;
        this.plpApiBean = plpApiBean;
        // Without an activity the previous image loader is kept, or stays null, and bindProduct
        // then skips loading images.
        if (activity != null) {
            imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
        }
        productList.clear();
        // Cleared first so a bean with no mid filter list leaves none from the previous search.
        midFilterList = null;
        if (plpApiBean != null) {
            if (plpApiBean.productList != null) {
                productList.addAll(plpApiBean.productList);
            }
            midFilterList = plpApiBean.midFilterList;
        }
        buildRows();
    }

    /**
     * Adds the products of the next page under the ones shown.
     */
    public void updateList(PLPApiBean plpApiBean, Activity activity, Constants.ProductViewType productViewType, String baseUrlType) {
        this.activity = activity;
        this.productViewType = productViewType;
        this.baseUrlType = baseUrlType;
        if (plpApiBean != null) {
            // A null page changes nothing but the activity, view type and base url type; rows are
            // still rebuilt.
            this.plpApiBean = plpApiBean;
            if (plpApiBean.productList != null) {
                productList.addAll(plpApiBean.productList);
            }
            // The first page that brings a mid filter list fixes it; later pages do not replace
            // it, so the row keeps the same values while scrolling.
            if (!Utils.objectValidator(midFilterList)) {
                midFilterList = plpApiBean.midFilterList;
            }
        }
        buildRows();
    }

    /**
     * Shows or hides the loading row under the products; the caller redraws.
     */
    public void showLoadingFooter(boolean show) {
        // Rebuilds only on a change, so repeated calls with the same value leave rows untouched.
        if (showLoadingFooter != show) {
            showLoadingFooter = show;
            buildRows();
        }
    }

    /**
     * Whether the list is a search whose query the server inferred (a category, a corrected
     * spelling); the next pages then ask for the same inference.
     */
    public boolean isShowInferSearch() {
        // Needs both a search response and its inference flag; any other PLPApiBean gives false,
        // so other list responses never get the top line.
        return plpApiBean instanceof SearchAPIResponse && ((SearchAPIResponse) plpApiBean).showSearchinfer;
    }

    /**
     * The rows that are not products (the inferred search line and the mid filter row).
     */
    public int getNumberOfAds() {
        // Counts marker rows actually placed, so the mid filter counts only when its list is
        // non-empty and there is at least one product; the footer never counts.
        int count = 0;
        for (Object row : rows) {
            if (row == INFER_SEARCH_ROW || row == MID_FILTER_ROW) {
                count++;
            }
        }
        return count;
    }

    /**
     * How many of the products shown are sponsored.
     */
    public int getSponseredProductCount() {
        int count = 0;
        for (ProductBean product : productList) {
            if (product != null && product.isSponsered) {
                count++;
            }
        }
        return count;
    }

    /**
     * Order of rows: the inferred search line, the products with the mid filter row before the
     * product at midFilterAt, then the footer. Example: a first mid filter value with position 3
     * and ten products gives p0, p1, p2, mid filter, p3 to p9; with position 6 and four products
     * midFilterAt is clamped to 4, no index matches in the loop, and the row goes after the last
     * product.
     */
    private void buildRows() {
        rows.clear();
        if (isShowInferSearch()) {
            rows.add(INFER_SEARCH_ROW);
        }
        int midFilterAt = -1;
        if (Utils.objectValidator(midFilterList) && !midFilterList.isEmpty()) {
            midFilterAt = DEFAULT_MID_FILTER_POSITION;
            String position = midFilterList.get(0).getPosition();
            // A position that does not parse to a number above zero keeps the default of six
            // products.
            if (Utils.objectValidator(position) && Utils.parseInt(position) > 0) {
                midFilterAt = Utils.parseInt(position);
            }
            // Clamping keeps the row in the list when fewer products are loaded than its position;
            // it moves to its position as later pages arrive, since rows is rebuilt each time.
            midFilterAt = Math.min(midFilterAt, productList.size());
        }
        for (int i = 0; i < productList.size(); i++) {
            if (i == midFilterAt) {
                rows.add(MID_FILTER_ROW);
            }
            rows.add(productList.get(i));
        }
        // Catches the clamped case above; with no products midFilterAt is zero and no mid filter
        // row is shown at all.
        if (midFilterAt >= 0 && midFilterAt == productList.size() && !productList.isEmpty()) {
            rows.add(MID_FILTER_ROW);
        }
        if (showLoadingFooter) {
            rows.add(LOADING_ROW);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside rows report the footer type instead of throwing.
        if (position < 0 || position >= rows.size()) {
            return TYPE_LOADING_FOOTER;
        }
        Object row = rows.get(position);
        if (row == INFER_SEARCH_ROW) {
            return TYPE_INFER_SEARCH;
        } else if (row == MID_FILTER_ROW) {
            return TYPE_MID_FILTER;
        } else if (row == LOADING_ROW) {
            return TYPE_LOADING_FOOTER;
        }
        // List view wins over big images, and big images apply to all product rows from the latest
        // bean's flag.
        if (productViewType == Constants.ProductViewType.LISTVIEW) {
            return TYPE_PRODUCT_LIST;
        }
        if (plpApiBean != null && plpApiBean.showBigImage) {
            return TYPE_PRODUCT_BIG_IMAGE;
        }
        return TYPE_PRODUCT_GRID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_INFER_SEARCH:
                return new InferSearchViewHolder(inflater.inflate(R.layout.item_plp_infer_search, parent, false));
            case TYPE_MID_FILTER:
                return new MidFilterViewHolder(inflater.inflate(R.layout.item_plp_mid_filter, parent, false));
            case TYPE_LOADING_FOOTER:
                return new LoadingViewHolder(inflater.inflate(R.layout.item_plp_loading_footer, parent, false));
            case TYPE_PRODUCT_LIST:
                return new ProductViewHolder(inflater.inflate(R.layout.item_plp_product_list, parent, false));
            default:
                return new ProductViewHolder(inflater.inflate(R.layout.item_plp_product_grid, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A failure while binding one row is logged and leaves that row as far as it was bound, so
        // the rest of the list still binds.
        try {
            if (holder instanceof ProductViewHolder) {
                bindProduct((ProductViewHolder) holder, (ProductBean) rows.get(position));
            } else if (holder instanceof MidFilterViewHolder) {
                // The mid filter view is built fresh on each bind from the shared list and the
                // view model set through setViewModel, which is null until that is called.
                new MidFilterView(activity, (MidFilterViewHolder) holder, position, midFilterList)
                        .displayMidFilterView(midFilterViewModel);
            } else if (holder instanceof InferSearchViewHolder) {
                bindInferSearch((InferSearchViewHolder) holder);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void bindInferSearch(InferSearchViewHolder holder) {
        // Only reached for an infer search row, which buildRows adds only when plpApiBean is a
        // SearchAPIResponse, so the cast holds.
        SearchAPIResponse response = (SearchAPIResponse) plpApiBean;
        String query = searchString;
        // A corrected spelling replaces the typed query. Example: typed shos, corrected shoes,
        // category Footwear gives Showing results for "shoes" in Footwear.
        if (response.isSpellcorrected && Utils.objectValidator(response.spellCorrectedQuery)) {
            query = response.spellCorrectedQuery;
        }
        StringBuilder text = new StringBuilder("Showing results for \"").append(query == null ? "" : query).append("\"");
        if (Utils.objectValidator(response.inferCatName)) {
            text.append(" in ").append(response.inferCatName);
        }
        holder.tvInferSearch.setText(text.toString());
    }

    private void bindProduct(ProductViewHolder holder, final ProductBean product) {
        if (product == null) {
            return;
        }
        if (Utils.objectValidator(product.productName)) {
            holder.tvProductName.setText(WordUtils.capitalize(product.productName.toLowerCase()));
        } else {
            holder.tvProductName.setText("");
        }

        // The sale price is the third price when there is one, else the price; the list price
        // is struck through when it is higher.
        int listPrice = Utils.parseInt(product.listPrice);
        // Example: thirdPrice missing or not above zero, price 750 and listPrice 1000 show 750, a
        // struck 1000 and (1000 - 750) * 100 / 1000 = 25% off; integer division rounds the
        // percentage down.
        int finalPrice = Utils.parseInt(product.thirdPrice);
        if (finalPrice <= 0) {
            finalPrice = Utils.parseInt(product.price);
        }
        String rupee = activity.getString(R.string.rupee_symbol);
        holder.tvFinalPrice.setText(finalPrice > 0 ? rupee + finalPrice : "");
        if (listPrice > finalPrice && finalPrice > 0) {
            holder.tvFirstPrice.setVisibility(View.VISIBLE);
            holder.tvFirstPrice.setText(rupee + listPrice);
            holder.tvFirstPrice.setPaintFlags(holder.tvFirstPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvDiscount.setVisibility(View.VISIBLE);
            holder.tvDiscount.setText(((listPrice - finalPrice) * 100 / listPrice) + "% off");
        } else {
            holder.tvFirstPrice.setVisibility(View.GONE);
            holder.tvDiscount.setVisibility(View.GONE);
        }

        // A missing rating, or one of zero or below, hides the rating view.
        float rating = Utils.objectValidator(product.averageRating) ? Utils.parseFloat(product.averageRating) : 0;
        if (rating > 0) {
            holder.tvRating.setVisibility(View.VISIBLE);
            holder.tvRating.setText(String.valueOf(rating));
        } else {
            holder.tvRating.setVisibility(View.GONE);
        }
        holder.tvSponsored.setVisibility(product.isSponsered ? View.VISIBLE : View.GONE);

        // The 320 image is preferred, and the placeholder is set before loading so a recycled row
        // does not keep the previous product's picture while the new one loads.
        String imageUrl = Utils.objectValidator(product.imageUrl320) ? product.imageUrl320 : product.imageUrl;
        holder.ivProductImage.setImageResource(R.drawable.default_image);
        if (Utils.objectValidator(imageUrl) && imageLoader != null) {
            imageLoader.get(imageUrl, ImageLoader.getImageListener(holder.ivProductImage, R.drawable.default_image, R.drawable.default_image));
        }

        // The listener captures this bean, so it is replaced on every bind of a recycled holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openProductDetail(activity, product.productId, product.productName, product.setTargetUrl, "PLP");
            }
        });
    }

    /**
     * The mid filter row: its title and the horizontal list of filter values (MidFilterView
     * fills them).
     */
    public static class MidFilterViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFilterText;
        public RecyclerView rvMidFilter;

        public MidFilterViewHolder(View itemView) {
            super(itemView);
            tvFilterText = (TextView) itemView.findViewById(R.id.tv_mid_filter_text);
            rvMidFilter = (RecyclerView) itemView.findViewById(R.id.rv_mid_filter);
        }
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProductImage;
        TextView tvProductName;
        TextView tvFinalPrice;
        TextView tvFirstPrice;
        TextView tvDiscount;
        TextView tvRating;
        TextView tvSponsored;

        ProductViewHolder(View itemView) {
            super(itemView);
            ivProductImage = (ImageView) itemView.findViewById(R.id.iv_plp_product_image);
            tvProductName = (TextView) itemView.findViewById(R.id.tv_plp_product_name);
            tvFinalPrice = (TextView) itemView.findViewById(R.id.tv_plp_final_price);
            tvFirstPrice = (TextView) itemView.findViewById(R.id.tv_plp_first_price);
            tvDiscount = (TextView) itemView.findViewById(R.id.tv_plp_discount);
            tvRating = (TextView) itemView.findViewById(R.id.tv_plp_rating);
            tvSponsored = (TextView) itemView.findViewById(R.id.tv_plp_sponsored);
        }
    }

    static class InferSearchViewHolder extends RecyclerView.ViewHolder {
        TextView tvInferSearch;

        InferSearchViewHolder(View itemView) {
            super(itemView);
            tvInferSearch = (TextView) itemView.findViewById(R.id.tv_plp_infer_search);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
