/*
 * Shows up to ten recently viewed products from the shared static list
 * Constants.recentlly_viewed_Products as a row of product cards, each given a width from
 * CommonUtils.getHomePageBlockWidth with a factor of 2.2. onBindViewHolder reads the name, image,
 * three prices, surety badge and an optional extra discount for each card, and wraps each read in
 * its own try so that one bad field does not stop the rest. The extra discount comes from the
 * SalesBoosterBean passed to setSaleBoosterBean. A click runs the listener built by onClick, which
 * sends analytics and then opens a deep link, a category fragment or Utils.rewritedToView. The
 * list is read again on every bind and every count, so changes to it show up on the next layout
 * pass.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.CategoryBean;
import com.veldania.bean.home.SaleBoosterData;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.fragments.NewHomeCategoryFragment;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.DeepLinkingHandler;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomRVRecommenedAdapter extends RecyclerView.Adapter<CustomRVRecommenedAdapter.CustomViewHolder> {
    /**
     * Suffix placed before the one-based card position in every analytics string built by onClick.
     */
    private static final String TAG_POSITION = "|Position";
    private Activity activity;
    /**
     * Picks which views the holder looks up (14 adds the badge and discount views) and which
     * attribution keys a click adds (14 and 18).
     */
    private int type;
    private int screenWidth;
    /**
     * Position of this whole row on the page; it is passed to onClick as its position argument and
     * chooses the home section tag.
     */
    private int indexPosition = 0;
    private String title = null;
    private String categoryName = null;
    private SalesBoosterBean saleBoosterBean;
    private final String pageName;

    public CustomRVRecommenedAdapter(Activity activity, int type, int indexPosition, String title, String categoryName, String pageName) {
        this.activity = activity;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;
        // Computed once per adapter and applied to every card in onBindViewHolder.
        screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.2f);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_recently_viewed, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    /**
     * May be null, in which case getSaleBoosterAvailable returns null and the discount label stays
     * hidden; it does not notify the adapter, so cards already bound keep their label until they
     * are bound again.
     */
    public void setSaleBoosterBean(SalesBoosterBean saleBoosterBean) {
        this.saleBoosterBean = saleBoosterBean;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        // Each price stays 0 when it is missing or not a plain integer, because a parse failure is
        // only logged; for example "499.50" makes parseInt throw, so sp_price stays 0.
        int sp_price = 0, mrp = 0, retail_price = 0;
        String productName = "", product_id = "", image_url = "";
        holder.viewMain.getLayoutParams().width = screenWidth;
        try {

            // If these reads fail, the three strings stay empty, and image loading and click setup
            // below still use them.
            productName = Constants.recentlly_viewed_Products.get(position).getProduct();
            image_url = Constants.recentlly_viewed_Products.get(position).getImage_url();
            product_id = Constants.recentlly_viewed_Products.get(position).getProduct_id();
        } catch (Exception e) {
            Logger.log(e);
        }
        try {
            if (Utils.objectValidator(Constants.recentlly_viewed_Products.get(position).getProduct()))
                holder.tvProductName.setText(Constants.recentlly_viewed_Products.get(position).getProduct());
        } catch (Exception e) {
            Logger.log(e);
        }
        try {
            if (Utils.objectValidator(Constants.recentlly_viewed_Products.get(position).getPrice()))
                sp_price = Integer.parseInt((Constants.recentlly_viewed_Products.get(position).getPrice()));
        } catch (Exception e) {
            Logger.log(e);
        }
        try {
            if (Utils.objectValidator(Constants.recentlly_viewed_Products.get(position).getList_price()))
                mrp = Integer.parseInt((Constants.recentlly_viewed_Products.get(position).getList_price()));
        } catch (Exception e) {
            Logger.log(e);
        }
        try {
            if (Utils.objectValidator(Constants.recentlly_viewed_Products.get(position).getThird_price()))
                retail_price = Integer.parseInt((Constants.recentlly_viewed_Products.get(position).getThird_price()));
        } catch (Exception e) {
            Logger.log(e);
        }
        try {
            // A match shows a label built from "Extra Discount", the rupee_symbol string resource
            // and the amount. INVISIBLE rather than GONE keeps the label's space, so cards with
            // and without a discount keep the same layout. Holders for types other than 14 never
            // look up this view, so for them the call throws and ends in the catch.
            String saleBoosterPrice = getSaleBoosterAvailable(Constants.recentlly_viewed_Products.get(position).getProduct_id());
            if (Utils.objectValidator(saleBoosterPrice)) {
                holder.tvSellerDiscount.setVisibility(View.VISIBLE);
                String discountStr = "Extra Discount " + activity.getString(R.string.rupee_symbol) + saleBoosterPrice;
                holder.tvSellerDiscount.setText(discountStr);
            } else {
                holder.tvSellerDiscount.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        try {
            // The badge shows only for values 1 to 4. A null or non-numeric value makes parseInt
            // throw, and the badge's visibility is left as it was.
            int surety_badge_type = Integer.parseInt(Constants.recentlly_viewed_Products.get(position).getProductSuretyBadge());
            if (surety_badge_type > 0 && surety_badge_type <= 4) {
                holder.ivSuretyBadge.setVisibility(View.VISIBLE);
            } else {
                holder.ivSuretyBadge.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        // All three prices, including any that stayed 0, go to Utils.discountSetting together with
        // the two price views.
        Utils.discountSetting(sp_price, mrp, retail_price, holder.tvFirstPrice, holder.tvFinalPrice);

        try {
            String loggerInfo = getLoggerData(product_id, position, title);
            ((HomeActivity) activity).imageLoaderDisplayImage(image_url, holder.imageView, loggerInfo, pageName, categoryName, holder.ivDefaultImage, null);
            // The object type is fixed as "P" and extra_url is empty, so this listener never takes
            // the deep-link branch. The row index goes in as position and the card index as
            // subPosition.
            holder.viewMain.setOnClickListener(this.onClick("P", Utils.parseInt(product_id), "", indexPosition, title, position, productName, categoryName, type));
        } catch (Exception e) {
            Logger.log(e);
        }

    }

    @Override
    public int getItemCount() {
        // Caps the row at ten cards: 14 recent products give 10 cards, 3 give 3.
        if (Constants.recentlly_viewed_Products.size() < 10) {
            return Constants.recentlly_viewed_Products.size();
        } else
            return 10;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView, ivDefaultImage, ivSuretyBadge;
        private TextView tvFirstPrice, tvFinalPrice, tvSellerDiscount, tvProductName;
        private View viewMain;

        public CustomViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.ivDefaultImage = (ImageView) view.findViewById(R.id.image_default);
            this.tvFinalPrice = (TextView) view.findViewById(R.id.tv_finalPrice);
            viewMain = view.findViewById(R.id.ll_main);
            // The enclosing adapter's type decides which views are looked up. Both branches find
            // the first price and the name, but only type 14 also finds the badge and the discount
            // views; otherwise those fields stay null.
            if (type == 14) {
                this.ivSuretyBadge = (ImageView) view.findViewById(R.id.iv_suretyBadge);
                this.tvSellerDiscount = (TextView) view.findViewById(R.id.tv_seller_discount);
                this.tvFirstPrice = (TextView) view.findViewById(R.id.tv_firstPrice);
                this.tvProductName = (TextView) view.findViewById(R.id.tv_productName);

            } else {
                this.tvFirstPrice = (TextView) view.findViewById(R.id.tv_firstPrice);
                this.tvProductName = (TextView) view.findViewById(R.id.tv_productName);
            }
        }
    }

    /**
     * Scans the visitor list in order and returns discountByMerchant of the first entry whose
     * productId matches, ignoring case. Returns null when the bean, its list or productId is null,
     * or when nothing matches.
     */
    private String getSaleBoosterAvailable(String productId) {
        if (saleBoosterBean != null && saleBoosterBean.visitor != null) {
            for (SaleBoosterData data : saleBoosterBean.visitor) {
                if (productId != null && productId.equalsIgnoreCase(data.productId)) {
                    return data.discountByMerchant;
                }
            }
        }
        return null;
    }

    /**
     * Builds a listener that captures all its arguments at bind time. It sends analytics first and
     * then navigates according to object_type and object_id.
     */
    View.OnClickListener onClick(final String object_type, final int object_id, final String extra_url, final int position, final String title, final int subPosition, final String product_name, final String categoryName, final int type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("object type ", object_type + "objectid " + object_id);
                try {
                    String tag = "";
                    // Row positions 0 to 9 map to hero_banner, 10 to 17 to middle_section and 18
                    // or more to bottom_section; for example, indexPosition 12 gives
                    // "home.middle_section".
                    if (position <= 9)
                        tag = "home.hero_banner";
                    else if (position > 9 && position <= 17)
                        tag = "home.middle_section";
                    else
                        tag = "home.bottom_section";
                    Map<String, Object> data = new HashMap<String, Object>();
                    // Type 18 and type 14 each set appAttribution, and a single type value can
                    // match only one of them.
                    if (type == 18) {
                        data.put("appAttribution", "CategoryPage|TM-Widget|BestSellers");
                    }
                    // For example, categoryName "Kitchen", title "Recent", subPosition 0, product
                    // "Lamp" and position 2 give "Home|Kitchen|Recent1|Lamp|Position3".
                    data.put(tag, "Home|" + categoryName + "|" + title + (subPosition + 1) + "|" + product_name + TAG_POSITION + (position + 1));
                    data.put("appclick", "Home|" + categoryName + "|" + title + (subPosition + 1) + "|" + product_name + TAG_POSITION + (position + 1));
                    if (type == 14) {
                        data.put("myapp.pfm", "HomeRecommendations");
                        data.put("appAttribution", "Recommendations|Recently Viewed|" + pageName + "|" + (subPosition + 1));
                    }
                    Logger.d(tag + "," + categoryName + "|" + title + subPosition + "1|" + product_name + TAG_POSITION + position + "1", "tag ");
                    // The analytics calls sit inside the try, so a failure there is only logged
                    // and navigation below still runs.
                    OmnitureTrackingHelper.trackAction(activity, tag, data);
                    GoogleTracker.trackEvents("HomeScreen Featured Hot Deals Banner", "Click", object_id + " - " + product_name, activity);
                } catch (Exception e) {
                    Logger.log(e);
                }
                // "A" and "Z", in any case, go to the deep-link handler with extra_url; every
                // other type goes to the category lookup.
                if (object_type != null && ("A".equalsIgnoreCase(object_type) || "Z".equalsIgnoreCase(object_type))) {
                    DeepLinkingHandler deepLinkingHandler = new DeepLinkingHandler(activity);
                    deepLinkingHandler.redirectToFragment(extra_url, Utils.getCurrentVisibleFragment(activity), true, object_type, true);

                } else {
                    // After the loop breaks, i holds the index of the category whose id equals
                    // object_id. This index is used for the fragment's group position and name.
                    ArrayList<CategoryBean> category = Utils.getCategoryBean(activity);
                    Boolean categoryClicked = false;
                    int i = 0;

                    if (category != null && !category.isEmpty()) {
                        for (i = 0; i < category.size(); i++) {
                            if (Utils.parseInt(category.get(i).getCategoryId()) == object_id) {
                                categoryClicked = true;
                                break;
                            }

                        }
                    }
                    // The new category fragment gets type "C", the matched index, the category
                    // name and the id, and is added under the tag "product_detail".
                    if (categoryClicked) {
                        if (category != null && !category.isEmpty()) {
                            NewHomeCategoryFragment fragment = new NewHomeCategoryFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "C");
                            bundle.putString("groupposition", String.valueOf(i));
                            bundle.putString("category", String.valueOf(category.get(i).getCategory()));
                            bundle.putString("category_id", Integer.toString(object_id));
                            bundle.putParcelableArray("data", null);
                            fragment.setArguments(bundle);
                            ((VeldaniaBaseActivity) activity).addFragment(fragment, "product_detail");
                        } else
                            Toast.makeText(activity, "Oop's something went wrong try again", Toast.LENGTH_LONG).show();
                    } else
                        Utils.rewritedToView(object_type, activity, Utils.getCurrentVisibleFragment(activity), object_id, product_name, extra_url);
                }

            }
        };
    }

    /**
     * Returns, for example, " Title : Recent Item Id : 12 Product Position : 1" for position 0; a
     * null title or id prints as "null".
     */
    String getLoggerData(String id, int position, String title) {
        String data = null;
        try {
            data = " Title : " + title + " Item Id : " + id + " Product Position : " + (position + 1);
        } catch (Exception e) {
            Logger.log(e);
        }
        return data;
    }

    /**
     * Every position gets its own view type, so RecyclerView reuses a holder only for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
