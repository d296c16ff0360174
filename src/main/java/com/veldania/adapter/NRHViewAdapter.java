/*
 * Lays out a JSON array of categories or states as image tiles, with one extra row at position 0
 * that can expand into a header and a column of market banners for one selected entry. The
 * isCategory flag picks which JSON keys and placeholder drawables every row uses.
 * makeMarketsVisible records which adapter position's markets to show, and onBindViewHolder reads
 * that choice when it binds row 0. Tapping a banner reports the category and market ids to the
 * listener set through setOnMarketClickListner, and all images come through the shared Volley
 * ImageLoader via loadImage.
 */
package com.veldania.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;

public class NRHViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    JSONArray jsonArray;
    Context context;
    boolean isCategory;
    private OnMarketClickListener marketClickListner;

    /**
     * Together with visibleMarketPosition, this decides what row 0 shows; both are changed only by
     * the constructor and makeMarketsVisible.
     */
    boolean isMarketsVisible = false;
    private final int MARKETVIEW = 1, OTHER = 0;
    /**
     * Holds an adapter position, not a data index, so every read subtracts one; for example
     * position 3 reads jsonArray entry 2.
     */
    private int visibleMarketPosition = 0;

    public interface OnMarketClickListener {
        public void onMarketClick(int catID, int marketID);
    }
    /**
     * Height in pixels given to each market banner and to each tile's rl_nrhMarket container.
     */
    private int banner_height = 0;

    public NRHViewAdapter(JSONArray jsonArray, boolean isCategory, boolean isMarketsVisible, int banner_height) {
        this.jsonArray = jsonArray;
        // Stable ids come from getItemId, which hashes the JSON object at the given position and
        // falls back to 0 when that read fails.
        setHasStableIds(true);
        this.isCategory = isCategory;
        this.isMarketsVisible = isMarketsVisible;
        this.banner_height = banner_height;
    }

    @Override
    public int getItemCount() {
        // One row more than the JSON entries because position 0 is the markets row, so five
        // entries give six rows.
        return jsonArray.length() + 1;
    }

    public class NRHViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        public NRHViewHolder(View view) {
            super(view);

            this.imageView = (ImageView) view.findViewById(R.id.iv_nrhItem);
            this.textView = (TextView) view.findViewById(R.id.tv_nrhItemTitle);

        }
    }

    public class NRHMarketsViewHolder extends RecyclerView.ViewHolder {
        TextView tvMarketName;
        LinearLayout ll_marketBanners;

        public NRHMarketsViewHolder(View view) {
            super(view);

            this.tvMarketName = (TextView) view.findViewById(R.id.tv_marketName);
            this.ll_marketBanners = (LinearLayout) view.findViewById(R.id.ll_marketBanners);
            // Starts hidden so the header takes no visible space until binding finds markets to
            // show.
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isMarketView(position)) {
            return MARKETVIEW;
        } else {
            return OTHER;
        }
    }

    @Override
    public long getItemId(int position) {
        try {
            return jsonArray.getJSONObject(position).hashCode();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Keeps the parent's context for loadImage and banner inflation, which run during binding
        // and so after at least one holder has been created.
        context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (viewType == MARKETVIEW) {
            return new NRHMarketsViewHolder(inflater.inflate(R.layout.layout_nrh_markets, viewGroup, false));
        } else {
            return new NRHViewHolder(inflater.inflate(R.layout.item_nrh_view, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {

        if (isMarketView(index)) {
            NRHMarketsViewHolder nrhMarketsViewHolder = (NRHMarketsViewHolder) viewHolder;
            // Resets the height to wrap content because a recycled holder may still carry the zero
            // height set when markets were hidden.
            nrhMarketsViewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (isMarketsVisible) {
                try {
                    // This local array shadows the field and holds the markets of the selected
                    // entry, one banner each.
                    JSONArray jsonArray = this.jsonArray.getJSONObject(visibleMarketPosition - 1).getJSONArray("markets");
                    String marketNamesStr;
                    String marketsCount = jsonArray.length() + "";
                    if (isCategory) {
                        marketNamesStr = this.jsonArray.getJSONObject(visibleMarketPosition - 1).getString("category");
                    } else {
                        marketNamesStr = this.jsonArray.getJSONObject(visibleMarketPosition - 1).getString("state");
                    }

                    // The label uses the singular only for exactly one market, so two markets read
                    // as "Name (2 markets)" and one as "Name (1 market)".
                    if (!marketsCount.trim().equalsIgnoreCase("")) {
                        if (marketsCount.trim().equalsIgnoreCase("1")) {
                            nrhMarketsViewHolder.tvMarketName.setText(marketNamesStr + " (" + marketsCount + " market)");
                        } else {
                            nrhMarketsViewHolder.tvMarketName.setText(marketNamesStr + " (" + marketsCount + " markets)");
                        }
                    } else {
                        nrhMarketsViewHolder.tvMarketName.setText(marketNamesStr);
                    }
                    // Clears banners from an earlier bind so a recycled holder does not pile up
                    // old images.
                    nrhMarketsViewHolder.ll_marketBanners.removeAllViews();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_nrh_markets, nrhMarketsViewHolder.ll_marketBanners, false);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, banner_height));
                        loadImage(jsonArray.getJSONObject(i).getString("market_image"), imageView);
                        nrhMarketsViewHolder.ll_marketBanners.addView(imageView);
                        int marketID = jsonArray.getJSONObject(i).getInt("market_id");
                        // Entries without category_id pass 0 as the category, which the click
                        // listener forwards unchanged.
                        if (this.jsonArray.getJSONObject(visibleMarketPosition - 1).has("category_id")) {
                            imageView.setOnClickListener(onClickMarket(index, this.jsonArray.getJSONObject(visibleMarketPosition - 1).getInt("category_id"), marketID));
                        } else {
                            imageView.setOnClickListener(onClickMarket(index, 0, marketID));
                        }
                    }
                    nrhMarketsViewHolder.itemView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Zero height plus GONE collapses the header row completely while no entry is
                // selected.
                nrhMarketsViewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                nrhMarketsViewHolder.itemView.setVisibility(View.GONE);
            }
        } else {
            final NRHViewHolder holder = (NRHViewHolder) viewHolder;
            // Fixes each tile's container to the banner height so tiles and banners share one
            // height.
            viewHolder.itemView.findViewById(R.id.rl_nrhMarket).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, banner_height));
            // position 0 is the markets view, so data items are shifted by one
            index = index - 1;
            try {
                String image_url, title;
                if (isCategory) {
                    // The placeholder background stays visible behind the image until it loads,
                    // and onErrorResponse sets it again on failure.
                    holder.imageView.setBackgroundResource(R.drawable.nrh_category);
                    image_url = jsonArray.getJSONObject(index).getString("nrh_category_image");
                    title = jsonArray.getJSONObject(index).getString("category");
                } else {
                    holder.imageView.setBackgroundResource(R.drawable.nrh_state);
                    image_url = jsonArray.getJSONObject(index).getString("nrh_state_image");
                    title = jsonArray.getJSONObject(index).getString("state");
                }
                holder.textView.setText(title);
                loadImage(image_url, holder.imageView);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The listener holds the ImageView, so it tags the view with the url and ignores results for a
     * url the view no longer shows after being recycled.
     */
    private void loadImage(final String url, final ImageView toImageView) {
        toImageView.setTag(R.id.iv_nrhItem, url);
        VolleySingleton.getInstance(context).getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (!url.equals(toImageView.getTag(R.id.iv_nrhItem)))
                    return;
                if (isCategory)
                    toImageView.setBackgroundResource(R.drawable.nrh_category);
                else
                    toImageView.setBackgroundResource(R.drawable.nrh_state);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley may first call this right away with a null bitmap when the image is not
                // cached; that clears any image left from a recycled row until the real bitmap
                // arrives.
                if (url.equals(toImageView.getTag(R.id.iv_nrhItem)))
                    toImageView.setImageBitmap(response.getBitmap());
            }
        });
    }


    /**
     * Builds a listener for one banner; a click does nothing while no OnMarketClickListener is
     * set, and any exception the listener throws is caught and printed so it does not crash the
     * click.
     */
    public View.OnClickListener onClickMarket(final int index, final int cat_id, final int market_id) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (marketClickListner != null) {
                    try {
                        if (cat_id != 0) {
                            marketClickListner.onMarketClick(cat_id, market_id);
                        } else {
                            marketClickListner.onMarketClick(0, market_id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    public void setOnMarketClickListner(OnMarketClickListener onMarketClickListner) {
        marketClickListner = onMarketClickListner;
    }

    /**
     * Passing -1 hides the markets; any other value is the adapter position of the entry whose
     * markets row 0 should show. The RecyclerView is not notified, so the caller must refresh row
     * 0, for example with notifyItemChanged(0), before the change appears.
     */
    public void makeMarketsVisible(int position) {
        if (position == -1) {
            isMarketsVisible = false;
            visibleMarketPosition = -1;
        } else {
            isMarketsVisible = true;
            visibleMarketPosition = position;
        }
    }

    /**
     * Only position 0 is the markets row; every later position is a data tile.
     */
    public boolean isMarketView(int position) {
        if (position == 0) {
            return true;
        } else {
            return false;
        }
    }
}
