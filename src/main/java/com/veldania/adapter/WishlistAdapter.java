/*
 * Feeds a RecyclerView with saved wishlist products and places banner ad slots in the same list.
 * Ad slots are WishlistBean placeholders whose product_id is "Ads": addAdItem inserts at most one
 * per call, getItemViewType counts them to pick one of four ad view types, and onCreateViewHolder
 * attaches one of four shared PublisherAdView instances, which createAds may load up front based
 * on list size. onBindViewHolder binds product rows and wires two actions: removal from the
 * wishlist, and a buy-now flow that fetches variants, may show a variant dialog, then adds to the
 * cart. The per-item flags isAddingToWishlist and isAddingToCart keep spinner state across
 * rebinds, and the cart callbacks clear the cart flag, refresh the list and dismiss the shared
 * progress dialog.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.ZettataTracker;
import com.veldania.bean.PDP.ProductVariants;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.fragments.CartFragment;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.listener.AddToCartInterface;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.ProductVariantDialog;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements GetCartListener so that CartUtils.addToCart can report back with the row position,
 * which lets the adapter clear that row's cart flag and dismiss its progress dialog.
 */
public class WishlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, GetCartListener {

    /**
     * View type codes returned by getItemViewType; the four ad types map one to one onto
     * publisherAdView1 to publisherAdView4.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_ADS_1 = 3;
    public static final int TYPE_ADS_2 = 4;
    public static final int TYPE_ADS_3 = 5;
    public static final int TYPE_ADS_4 = 6;
    /**
     * product_id given to ad placeholder entries; getItemViewType compares it case-insensitively.
     */
    public static final String AD_ITEM_ID = "Ads";

    // For AD Display
    private static final int TYPE_ITEM = 1;
    /**
     * Cap on placeholders that addAdItem will insert, matching the four ad view types and the four
     * ad view fields.
     */
    public static final int MAX_ADS_COUNT = 4;
    /**
     * Spacing between placeholders: the n-th one, counting from 1, goes at n * 8 plus the number
     * already inserted, which gives list positions 8, 17, 26 and 35.
     */
    public static final int AD_BASE_INDEX = 8;

    private final String TAG = WishlistAdapter.class.getName();

    private Activity activity;
    private ArrayList<WishlistBean> wishlist;

    private ImageLoader imageLoader;
    private boolean hasPromotion = false;

    /**
     * Scratch values that setPrice writes for the row being bound and that Utils.discount reads
     * right after in onBindViewHolder; they hold only the last bound row's prices.
     */
    private int price, listPrice, thirdPrice;
    /**
     * Shared ad views, created either in createAds or on demand in onCreateViewHolder; each is
     * moved into whichever ad row is created for its type.
     */
    private PublisherAdView publisherAdView1, publisherAdView2, publisherAdView3, publisherAdView4;
    /**
     * Key passed to Utils.isShowAd, which gates both inserting placeholders and giving them ad
     * view types.
     */
    private String baseUrlType = "wishlist";
    private GetWishlistListener getWishlistListener;
    /**
     * Placeholders inserted so far; addAdItem uses it both as the counter for the cap and to shift
     * the insert index past earlier placeholders.
     */
    private int numberOfAds = 0;
    private boolean isShowLoading = false;
    /**
     * When true, resetProgressBar hides the wishlist icon on every bound row.
     */
    private boolean isFromSharedProduct;
    /**
     * Progress dialog shown just before a cart add and dismissed by onGetCartResponse or
     * onGetCartError; only the latest one is referenced.
     */
    private CustomProgressDialog mProgress;

    /**
     * Holds the caller's list by reference, so the placeholders inserted here and the removals in
     * setList change that same list. addAdItem runs before createAds so the size thresholds count
     * any placeholder just inserted.
     */
    public WishlistAdapter(Activity activity, ArrayList<WishlistBean> wishlist, GetWishlistListener getWishlistListener,
                           boolean isFromSharedProduct) {
        this.activity = activity;
        this.wishlist = wishlist;
        this.getWishlistListener = getWishlistListener;
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
        numberOfAds = 0;
        this.isFromSharedProduct = isFromSharedProduct;
        addAdItem();
        createAds();
    }

    /**
     * Loads ad views ahead of display based on the entry count, placeholders included: more than 7
     * entries loads the first view, more than 15 the second, more than 23 the third and more than
     * 35 the fourth. For example, 9 products get a placeholder at 8, giving 10 entries, so only
     * publisherAdView1 is loaded here. Views not created here are created later in
     * onCreateViewHolder.
     */
    private void createAds() {
        //Ad banner view for AD network
        if (Utils.objectValidator(wishlist)) {
            int count = wishlist.size();
            if (count > 7) {
                publisherAdView1 = new PublisherAdView(activity);
                loadAd(getAdUnitId(1), publisherAdView1);
            }

            if (count > 15) {
                publisherAdView2 = new PublisherAdView(activity);
                loadAd(getAdUnitId(2), publisherAdView2);
            }

            if (count > 23) {
                publisherAdView3 = new PublisherAdView(activity);
                loadAd(getAdUnitId(3), publisherAdView3);
            }

            if (count > 35) {
                publisherAdView4 = new PublisherAdView(activity);
                loadAd(getAdUnitId(4), publisherAdView4);
            }
        }
    }

    /**
     * Sets the two allowed banner sizes and the unit id, starts the request, then attaches a
     * listener that only logs success or failure. An exception anywhere in this setup is logged,
     * and the view stays in whatever state it reached.
     */
    private void loadAd(final String adUnitId, PublisherAdView adView) {

        try {
            adView.setAdSizes(AdSize.LARGE_BANNER, AdSize.BANNER);
            adView.setAdUnitId(adUnitId);
            final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

            adView.loadAd(adRequest);
            Logger.d("Ads", "ad loading start for " + adUnitId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.d("Ads", "ad load success for " + adUnitId);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Logger.d("Ads", "ad load Fail");

                }
            });
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    /**
     * Removes the entry at Position, then swaps every placeholder found past index 0 with the
     * entry before it, so each such placeholder moves up one slot. A swapped placeholder lands at
     * i-1 and is not visited again. For example, removing p2 from [p0..p7, Ads, p8] leaves Ads at
     * 7, and the swap moves it to 6.
     */
    public void setList(Activity activity, int Position) {
        this.activity = activity;
        this.wishlist.remove(Position);
        for(int i=0; i<wishlist.size(); i++){
            if(i>0) {
                if (wishlist.get(i).product_id.equalsIgnoreCase("Ads")) {
                    // previousItem holds the placeholder at i, not the earlier entry; the two set
                    // calls exchange it with the entry at i-1.
                    WishlistBean previousItem = wishlist.get(i);
                    this.wishlist.set(i,wishlist.get(i-1));
                    this.wishlist.set(i-1,previousItem);
                }
            }
        }
    }

    /**
     * Returns the live list, placeholders included, not a copy.
     */
    public ArrayList<WishlistBean> getList() {
        return this.wishlist;
    }


    /**
     * Appends a page of products, then tries to insert one more placeholder. Because addAdItem
     * adds at most one per call, a large page still gains only one ad slot.
     */
    public void updateList(Activity activity, ArrayList<WishlistBean> wishlist, boolean hasPromotion) {

        // hasPromotion is sticky: once any call passes true it stays true, and later false values
        // are ignored.
        if (!this.hasPromotion) {
            this.hasPromotion = hasPromotion;
        }

        if (Utils.objectValidator(wishlist)) {
            this.wishlist.addAll(wishlist);
        }

        this.activity = activity;

        addAdItem();
    }

    /**
     * Inserts at most one placeholder per call. It does so only when ads are enabled for this
     * screen, the list has at least 8 entries and fewer than 4 placeholders exist. The index
     * (numberOfAds + 1) * 8 + numberOfAds accounts for earlier placeholders; with one already
     * present and 20 entries it is 16 + 1 = 17, so the second goes at 17 and numberOfAds becomes
     * 2.
     */
    private void addAdItem() {
        if (Utils.objectValidator(wishlist)) {
            int size = wishlist.size();
            WishlistBean adItem = new WishlistBean();
            adItem.product_id = AD_ITEM_ID;

            if (Utils.isShowAd(baseUrlType) && size >= AD_BASE_INDEX) {
                try {
                    if (numberOfAds < MAX_ADS_COUNT) {
                        int adIndex = (numberOfAds + 1) * AD_BASE_INDEX;

                        // The strict comparison means a placeholder is never appended as the last
                        // entry; with exactly 8 entries the index 8 is not below 8, so nothing is
                        // inserted.
                        if ((adIndex + numberOfAds) < wishlist.size()) {
                            wishlist.add(adIndex + numberOfAds, adItem);
                            numberOfAds++;
                            Logger.d("numberOfAds: " + numberOfAds);
                        }
                    }
                } catch (Exception ex) {
                    Logger.log(ex);
                }
            }
        }
    }

    /**
     * Maps ad numbers 1 to 4 to their string resources; any other number yields null.
     */
    private String getAdUnitId(int index) {

        String adUnitId = null;
        adUnitId = index == 1 ? activity.getString(R.string.ad_key_app_wishlist_1pb_320_100) :
                index == 2 ? activity.getString(R.string.ad_key_app_wishlist_2pb_320_100) :
                        index == 3 ? activity.getString(R.string.ad_key_app_wishlist_3pb_320_100) :
                                index == 4 ? activity.getString(R.string.ad_key_app_wishlist_4pb_320_100) :
                                        null;
        return adUnitId;
    }

    /**
     * Product, header and footer rows inflate their own layouts. Each ad type inflates the same
     * container layout and adds its shared ad view, first creating and loading that view if
     * createAds did not. Returns null for an unknown type or when any step throws, after logging
     * the view type to Crashlytics.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {

            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wishlist_header, parent, false);
                return new HeaderViewHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wishlist_footer, parent, false);
                return new FooterViewHolder(view);
            } else if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wishlist_item_grid, parent, false);
                return new ItemViewHolder(view);
            } else if (viewType == TYPE_ADS_1) {
                View view = LayoutInflater.from(activity).inflate(R.layout.layout_adview_plp_fragment_one, parent, false);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.adViewLayout);

                if (publisherAdView1 == null) {
                    publisherAdView1 = new PublisherAdView(activity);
                    loadAd(getAdUnitId(1), publisherAdView1);
                }

                // A view can have only one parent, and an earlier ad row may still hold this
                // shared view; clearing that parent lets addView below succeed instead of
                // throwing.
                if (publisherAdView1.getParent() != null)
                    ((ViewGroup) publisherAdView1.getParent()).removeAllViews();

                layout.addView(publisherAdView1);

                return new AdsViewHolder(view);
            }else if (viewType == TYPE_ADS_2) {
                View view = LayoutInflater.from(activity).inflate(R.layout.layout_adview_plp_fragment_one, parent, false);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.adViewLayout);

                if (publisherAdView2 == null) {
                    publisherAdView2 = new PublisherAdView(activity);
                    loadAd(getAdUnitId(2), publisherAdView2);
                }

                if (publisherAdView2.getParent() != null)
                    ((ViewGroup) publisherAdView2.getParent()).removeAllViews();

                layout.addView(publisherAdView2);

                return new AdsViewHolder(view);
            } else if (viewType == TYPE_ADS_3) {
                View view = LayoutInflater.from(activity).inflate(R.layout.layout_adview_plp_fragment_one, parent, false);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.adViewLayout);

                if (publisherAdView3 == null) {
                    publisherAdView3 = new PublisherAdView(activity);
                    loadAd(getAdUnitId(3), publisherAdView3);
                }

                if (publisherAdView3.getParent() != null)
                    ((ViewGroup) publisherAdView3.getParent()).removeAllViews();

                layout.addView(publisherAdView3);

                return new AdsViewHolder(view);

            } else if (viewType == TYPE_ADS_4) {
                View view = LayoutInflater.from(activity).inflate(R.layout.layout_adview_plp_fragment_one, parent, false);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.adViewLayout);

                if (publisherAdView4 == null) {
                    publisherAdView4 = new PublisherAdView(activity);
                    loadAd(getAdUnitId(4), publisherAdView4);
                }

                if (publisherAdView4.getParent() != null)
                    ((ViewGroup) publisherAdView4.getParent()).removeAllViews();

                layout.addView(publisherAdView4);

                return new AdsViewHolder(view);
            }
        } catch (Exception ex) {
            Logger.log(ex);
            Crashlytics.log("WishlistAdapter onCreateViewHolder View Type = " + viewType);
        }

        return null;
    }

    /**
     * Binds only product rows; ad holders already hold their ad view and need nothing per
     * position. Each risky step is wrapped, so a bad entry leaves a partly bound row and a logged
     * exception. The position captured here is what the remove and cart calls receive, so it is
     * the index the row had when it was bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {


            if (viewHolder instanceof ItemViewHolder) {

                final WishlistBean wishlistBean = wishlist.get(position);

                if (!Utils.objectValidator(wishlistBean))
                    return;

                final ItemViewHolder holder = (ItemViewHolder) viewHolder;
                //set the data in items
                String imagePath = "";

                try {
                    // Prefers the icon image path and falls back to image_160; if neither passes
                    // validation, imagePath stays empty.
                    if (Utils.objectValidator(wishlistBean.imageBean) && Utils.objectValidator(wishlistBean.imageBean.iconImagePath)) {
                        imagePath = wishlistBean.imageBean.iconImagePath;
                    } else if (Utils.objectValidator(wishlistBean.image_160)) {
                        imagePath = wishlistBean.image_160;
                    }
                } catch (Exception ex) {
                    Logger.log(ex);
                }
                // Clearing the drawable first keeps a recycled view from showing the previous
                // product's image while the new one loads.
                holder.imgProductImage.setImageDrawable(null);
                // The tag lets onClick(View) find which product the image belongs to.
                holder.imgProductImage.setTag(wishlistBean);
                imageLoader.get(imagePath, ImageLoader.getImageListener(holder.imgProductImage,
                        R.drawable.default_image, R.drawable.default_image));


                try {
                    //set product name
                    if (Utils.objectValidator(wishlistBean.name)) {

                        // The name is lowercased and then capitalised by WordUtils. When name
                        // fails validation, product is used instead; an exception there is logged
                        // and leaves the view's earlier text.
                        holder.tvProductName.setText(WordUtils.capitalize(wishlistBean.name.toLowerCase()));
                    } else {
                        holder.tvProductName.setText(WordUtils.capitalize(wishlistBean.product.toLowerCase()));
                    }
                } catch (Exception ex) {
                    Logger.log(ex);
                }

                holder.llProductInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPDP(wishlistBean);
                    }
                });

                // setPrice fills the price, listPrice and thirdPrice fields that Utils.discount
                // reads on the next line, so these two calls must stay in this order.
                setPrice(wishlistBean, viewHolder);
                float discountDetail[] = Utils.discount(listPrice, price, thirdPrice);

                // Index 1 of the result is truncated to a whole percentage; a value of zero or
                // less hides the badge.
                int discountPercentage = (int) discountDetail[1];

                //hide if no discount
                if (discountPercentage > 0) {
                    holder.tvOfferPercent.setText(discountPercentage + "% Off");
                    holder.tvOfferPercent.setVisibility(View.VISIBLE);
                } else {
                    holder.tvOfferPercent.setVisibility(View.GONE);
                }


                // bottom line only for the last two items
                if (wishlist != null && (position == wishlist.size() - 1 || position == wishlist.size() - 2)) {
                    holder.lineBottom.setVisibility(View.VISIBLE);
                } else {
                    holder.lineBottom.setVisibility(View.GONE);
                }

                //whisList icon
                try {
                    holder.imgAddToWishlist.setImageResource(R.drawable.ic_wishlist_selected);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                holder.imgAddToWishlist.setTag(wishlistBean);
                holder.imgAddToWishlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!Utils.checkInternetConnection(activity)) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Reads the bean from the view's tag and asks CartUtils to remove it,
                        // reporting to getWishlistListener with the bound position. The spinner
                        // replaces the icon, and isAddingToWishlist is set so that
                        // resetProgressBar keeps the spinner if the row is rebound before the
                        // result arrives.
                        final WishlistBean selectedBean = (WishlistBean) view.getTag();
                        ArrayList<WishlistBean> list = new ArrayList<>();
                        list.add(selectedBean);
                        CartUtils.removeToWishList(activity, selectedBean, getWishlistListener, position);
                        holder.imgAddToWishlist.setVisibility(View.INVISIBLE);
                        holder.pbAddToWishlist.setVisibility(View.VISIBLE);
                        selectedBean.isAddingToWishlist = true;
                    }
                });

                // hasPromotion decides the layout for every row: true reserves space for the
                // discount block, false collapses it.
                if (hasPromotion) {
                    setSellerDiscountUI(holder, wishlistBean, true);
                } else {
                    setSellerDiscountUI(holder, wishlistBean, false);
                }
                //buyNow button
                holder.tvBuyNow.setTag(wishlistBean);
                // Checks the network, records tracking events, then fetches the product's
                // variants. If the first option group has variants, a variant dialog collects the
                // choice and adds the product with that JSON; otherwise the product is added with
                // no options. In both cases a progress dialog is stored in mProgress before
                // addToCart runs.
                holder.tvBuyNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!Utils.checkInternetConnection(activity)) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        final WishlistBean selectedwishlistBean = (WishlistBean) view.getTag();
                        if (Utils.objectValidator(selectedwishlistBean)) {

                            try {
                                // Tracking runs only when the login flag in shared preferences is
                                // true; a tracking exception is printed and does not stop the add.
                                boolean isLoggedIn = SharedPrefUtils.getBoolean(activity, "login_status_new", false);
                                if (isLoggedIn) {
                                    ZettataTracker.getInstance(activity.getApplicationContext()).zettataPageViewTrackEvent("Add To Cart", "WishList");
                                    ZettataTracker.getInstance(activity.getApplicationContext()).zettataCartTrackEvent(selectedwishlistBean.product_id, "Add To Cart", "WishList");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            PLPNetworkUtils.getInstance(activity).getProductVariant(activity, selectedwishlistBean.product_id, new VolleyListener() {
                                @Override
                                public void onResponse(VolleyResponse response) {
                                    ProductVariants obj = (ProductVariants) response;
                                    try {

                                        // All checks must pass for the dialog to open; a null
                                        // response, an empty option list or a first option without
                                        // variants goes straight to the cart.
                                        if (Utils.objectValidator(obj) && Utils.objectValidator(obj.productOptionsList)
                                                && obj.productOptionsList.size() > 0 && Utils.objectValidator(obj.productOptionsList.get(0))
                                                && Utils.objectValidator(obj.productOptionsList.get(0).variants)) {
                                            ProductBean bean = new ProductBean();
                                            bean.productId = selectedwishlistBean.product_id;
                                            bean.productName = selectedwishlistBean.name;
                                            bean.listPrice = selectedwishlistBean.list_price;
                                            bean.price = selectedwishlistBean.price;
                                            bean.thirdPrice = selectedwishlistBean.third_price;
                                            // imageBean may be null; catching the exception lets
                                            // the dialog open without an image URL.
                                            try {
                                                bean.imageUrl = selectedwishlistBean.imageBean.iconImagePath;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            bean.productVariants = obj;
                                            ProductVariantDialog productVariantDialog = new ProductVariantDialog(activity, bean, new AddToCartInterface() {
                                                @Override
                                                public void addProduct(JSONObject jSONObject) {
                                                    if (Utils.objectValidator(jSONObject)) {
                                                        mProgress = CustomProgressDialog.show(activity, "", "");
                                                        addToCart(selectedwishlistBean, position, jSONObject);
                                                    }
                                                }
                                            });
                                            productVariantDialog.showDialog(bean.productVariants);

                                        } else {
                                            mProgress = CustomProgressDialog.show(activity, "", "");
                                            addToCart(selectedwishlistBean, position, null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    // A failed variant fetch only shows a toast; no dialog opens,
                                    // nothing is added and no progress dialog was shown.
                                    Toast.makeText(activity, R.string.error_server, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            Toast.makeText(activity, "Product NULL", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // Runs last so the icon and spinner visibility follow the bean's flags, overriding
                // the icon state set earlier in this bind.
                resetProgressBar(wishlistBean, (ItemViewHolder) viewHolder);
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    /**
     * Restores wishlist spinner state from the bean, which outlives the recycled holder: while a
     * removal is pending the icon is invisible and the spinner shows. The shared-product check
     * runs after the flag check, so on those lists the icon stays hidden whatever the flag says.
     */
    private void resetProgressBar(WishlistBean wishlistBean, ItemViewHolder viewHolder) {
        //Hide Progessbar set wishlist icon visibible
        try {
            if (wishlistBean.isAddingToWishlist) {
                viewHolder.imgAddToWishlist.setVisibility(View.INVISIBLE);
                viewHolder.pbAddToWishlist.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgAddToWishlist.setVisibility(View.VISIBLE);
                viewHolder.pbAddToWishlist.setVisibility(View.GONE);
            }


            if (isFromSharedProduct) {
                viewHolder.imgAddToWishlist.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one unit of the product with the chosen options, null when there are none, and marks
     * the bean as adding to cart. This adapter is passed as the listener along with the row
     * position, which comes back to onGetCartResponse or onGetCartError so the flag can be
     * cleared.
     */
    private void addToCart(WishlistBean wishlistBean, int position, JSONObject selectedOptionsId) {
        CartProductBean cartProductBeans = new CartProductBean();
        cartProductBeans.product_id = wishlistBean.product_id;
        cartProductBeans.quantity = 1;
        cartProductBeans.selectedOptionsId = selectedOptionsId;
        wishlistBean.isAddingToCart = true;
        CartUtils.addToCart(activity, this, cartProductBeans, null,
                true, position, false, 0, "Product List - Cart Addition", Constants.ProductViewType.GRIDVIEW.name(), 0);
    }

    /**
     * Parses the three price strings into the shared fields, treating null or empty as 0; a parse
     * that throws is logged and leaves 0. Each field is reset before its parse, so no value
     * carries over from the previous row. Utils.setPrice then fills the three price views.
     */
    private void setPrice(WishlistBean wishlistBean, RecyclerView.ViewHolder holder) {
        listPrice = 0;
        final ItemViewHolder product_data = (ItemViewHolder) holder;
        if (wishlistBean != null && wishlistBean.list_price != null && !wishlistBean.list_price.equals("")) {
            try {
                listPrice = Utils.parseInt(wishlistBean.list_price);
            } catch (Exception ex) {
                Logger.log(ex);
            }
        }

        price = 0;
        if (wishlistBean != null && wishlistBean.price != null && !wishlistBean.price.equals("")) {
            try {
                price = Utils.parseInt(wishlistBean.price);
            } catch (Exception ex) {
                Logger.log(ex);
            }
        }

        thirdPrice = 0;
        if (wishlistBean != null && wishlistBean.third_price != null && !wishlistBean.third_price.equals("")) {
            try {
                thirdPrice = Utils.parseInt(wishlistBean.third_price);
            } catch (Exception ex) {
                Logger.log(ex);
            }
        }

        Utils.setPrice(activity, listPrice, price, thirdPrice, product_data.tvFirstPrice, product_data.tvSecondPrice, product_data.tvThirdPrice);
        // INVISIBLE keeps the second price's space reserved in the layout, whereas GONE would
        // remove it.
        if (product_data.tvSecondPrice.getVisibility() == View.GONE)
            product_data.tvSecondPrice.setVisibility(View.INVISIBLE);

    }

    /**
     * With promotions on, the three views start INVISIBLE, keeping their space, and show only when
     * this bean has a promotion, filled with its funded discount after the rupee_symbol string and
     * its expiry. With promotions off they are GONE and take no space.
     */
    private void setSellerDiscountUI(ItemViewHolder holder, WishlistBean wishlistBean, boolean showPromotion) {
        if (showPromotion) {
            holder.llExtraDiscount.setVisibility(View.INVISIBLE);
            holder.tvDiscountAmount.setVisibility(View.INVISIBLE);
            holder.tvTextExpire.setVisibility(View.INVISIBLE);
            if (Utils.objectValidator(wishlistBean) && Utils.objectValidator(wishlistBean.wishlistProductPromotion)) {
                holder.llExtraDiscount.setVisibility(View.VISIBLE);
                holder.tvDiscountAmount.setText(Html.fromHtml("<b>Get <font color=\"#FB760B\">"
                        + activity.getString(R.string.rupee_symbol)
                        + wishlistBean.wishlistProductPromotion.totalPreDiscountFundedByMc + "</font> Extra Discount</b>"));
                holder.tvDiscountAmount.setVisibility(View.VISIBLE);
                holder.tvTextExpire.setText("(Expires on " + wishlistBean.wishlistProductPromotion.validTill + ")");
                holder.tvTextExpire.setVisibility(View.VISIBLE);
            }
        } else {
            holder.llExtraDiscount.setVisibility(View.GONE);
            holder.tvDiscountAmount.setVisibility(View.GONE);
            holder.tvTextExpire.setVisibility(View.GONE);
        }
    }

    /**
     * Counts placeholders as well as products; returns 0 when Utils.objectValidator rejects the
     * list.
     */
    @Override
    public int getItemCount() {
        if (Utils.objectValidator(wishlist) && wishlist.size() > 0)
            return wishlist.size();
        else
            return 0;
    }


    /**
     * Always false, so getItemViewType never returns TYPE_FOOTER; isPositionHeader below does the
     * same for TYPE_HEADER.
     */
    private boolean isPositionFooter(int position) {
        return false;
    }

    private boolean isPositionHeader(int position) {
        return false;
    }

    /**
     * An entry is a product row unless ads are enabled, it passes validation and its product_id
     * matches AD_ITEM_ID. A count above 4 or any exception falls back to TYPE_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        if (isPositionFooter(position)) {
            return TYPE_FOOTER;
        }

        try {

            WishlistBean bean = wishlist.get(position);
            if (!Utils.isShowAd(baseUrlType) || !Utils.objectValidator(bean) || !AD_ITEM_ID.equalsIgnoreCase(bean.product_id))
                return TYPE_ITEM;

            // The ad type is chosen from which placeholder sits at this position, counting the
            // placeholders up to and including it.
            int adNumber = 0;
            for (int i = 0; i <= position; i++) {
                if (wishlist.get(i) != null && AD_ITEM_ID.equalsIgnoreCase(wishlist.get(i).product_id))
                    adNumber++;
            }
            // With placeholders at 8 and 17, position 17 counts 2 and gets TYPE_ADS_2, which
            // attaches publisherAdView2.
            if (adNumber == 1) {
                return TYPE_ADS_1;
            } else if (adNumber == 2) {
                return TYPE_ADS_2;
            }else if (adNumber == 3) {
                return TYPE_ADS_3;
            } else if (adNumber == 4) {
                return TYPE_ADS_4;
            }

        } catch (Exception ex) {
            Logger.log(ex);
        }
        return TYPE_ITEM;
    }


    /**
     * Uses the position as the id, so an id follows the slot rather than the product.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Handles only the product image id, opening details for the bean stored in that view's tag;
     * other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_product_image:
                WishlistBean wishlistBean = (WishlistBean) view.getTag();
                openPDP(wishlistBean);
                break;
        }

    }

    /**
     * Opens product details with the name and id in a Bundle; activity must be a
     * VeldaniaBaseActivity or the cast throws.
     */
    private void openPDP(WishlistBean wishlistBean) {
        ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
        Bundle data = new Bundle();
        data.putString("product_name", wishlistBean.name);
        data.putString("product_id", wishlistBean.product_id);
        productDetailsFragment.setArguments(data);
        ((VeldaniaBaseActivity) activity).addFragment(productDetailsFragment, "default");
    }

    /**
     * Clears the cart flag on the entry at position, logging an out-of-range index, then refreshes
     * every row and dismisses the progress dialog. Unless fromCart is true, it then opens the cart
     * screen.
     */
    @Override
    public void onGetCartResponse(CartBean cartBean, int position, boolean notifyDataSet, boolean fromCart) {

        //For handling Progress Bar
        try {
            wishlist.get(position).isAddingToCart = false;
        } catch (Exception e) {
            Logger.log(e);
        }

        notifyDataSetChanged();

        CustomProgressDialog.dismiss(mProgress);
        if (!fromCart) {
            CartFragment cartFragment = new CartFragment();
            ((VeldaniaBaseActivity) activity).addFragment(cartFragment, "cart");
        }
    }

    /**
     * Clears the row's cart flag and refreshes all rows, but opens no cart screen.
     */
    @Override
    public void onGetCartError(int position) {

        //For handling Progress Bar
        try {
            wishlist.get(position).isAddingToCart = false;
        } catch (Exception e) {
            Logger.log(e);
        }

        // Like the success path, this path dismisses mProgress.
        notifyDataSetChanged();
        CustomProgressDialog.dismiss(mProgress);
    }

    /**
     * Looks up each view of a product row once, when the holder is created, so every later bind
     * reuses these references.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imgProductImage;
        protected TextView tvProductName, tvFirstPrice, tvSecondPrice, tvThirdPrice, tvOfferPercent;

        protected ImageView imgAddToWishlist;
        protected ProgressBar pbAddToWishlist, pbAddtocart;
        protected LinearLayout llProductInfo;
        protected RatingBar ratings;
        protected TextView tvBuyNow;

        protected View llExtraDiscount;
        protected TextView tvDiscountAmount;
        protected TextView tvTextExpire;
        protected View lineBottom;

        public ItemViewHolder(View view) {
            super(view);

            imgProductImage = (ImageView) view.findViewById(R.id.img_product_image);
            tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
            tvFirstPrice = (TextView) view.findViewById(R.id.tv_first_price);
            tvSecondPrice = (TextView) view.findViewById(R.id.tv_second_price);
            tvThirdPrice = (TextView) view.findViewById(R.id.tv_third_price);
            tvOfferPercent = (TextView) view.findViewById(R.id.tv_offer_percent);

            imgAddToWishlist = (ImageView) view.findViewById(R.id.img_add_to_wishlist);
            pbAddToWishlist = (ProgressBar) view.findViewById(R.id.pb_add_to_wishlist);
            pbAddtocart = (ProgressBar) view.findViewById(R.id.pb_addtocart);
            llProductInfo = (LinearLayout) view.findViewById(R.id.ll_product_info);
            tvBuyNow = (TextView) view.findViewById(R.id.tv_buy_now);
            llExtraDiscount = view.findViewById(R.id.ll_extra_discount);
            tvDiscountAmount = (TextView) view.findViewById(R.id.tv_discount_amount);
            tvTextExpire = (TextView) view.findViewById(R.id.tv_text_expire);
            lineBottom = view.findViewById(R.id.line_bottom);

        }
    }

    /**
     * Holds the two text lines of the header layout.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvFirstLine, tvSecondLine;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            tvFirstLine = (TextView) itemView.findViewById(R.id.tv_first_line);
            tvSecondLine = (TextView) itemView.findViewById(R.id.tv_second_line);
        }
    }

    /**
     * Needs no fields because the footer layout is never bound.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Needs no fields: onCreateViewHolder adds the shared ad view to the layout, and
     * onBindViewHolder does nothing for ad rows.
     */
    private class AdsViewHolder extends RecyclerView.ViewHolder {

        public AdsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * An ImageLoader listener tied to one expected URL: a response for a different URL, or one
     * that fails validation, gets default_image instead of its bitmap. Errors also show
     * default_image and are logged.
     */
    private class ImageListen implements ImageLoader.ImageListener {
        private String path;
        private ImageView v;

        public ImageListen(String path, ImageView v) {
            this.path = path;
            this.v = v;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (Utils.objectValidator(response) && response.getRequestUrl().equalsIgnoreCase(path)) {
                v.setImageBitmap(response.getBitmap());
            } else {
                v.setImageResource(R.drawable.default_image);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            v.setImageResource(R.drawable.default_image);
            Logger.log(error);
        }
    }
}
