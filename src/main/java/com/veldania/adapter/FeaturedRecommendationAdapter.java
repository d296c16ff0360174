/*
 * Feeds a horizontal home-page row of recommended products and ends the row with an extra View
 * More tile that opens the block's seoPath. The constructor appends an empty ProductBean as that
 * last tile and scans every item's badgesInfo once into two row-wide flags. During binding, those
 * flags decide whether a badge area collapses (GONE) or keeps its space (INVISIBLE), so a slot
 * collapses only when no product in the row uses it. Binding fills the name, prices, offer
 * percent, image and badges, and attaches a click listener that sends an Omniture action before
 * opening either the product view or the seoPath listing. The Context is cast to HomeActivity for
 * image loading and to Activity for navigation.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PLP.BadgesInfo;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.DeepLinkingHandler;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturedRecommendationAdapter extends RecyclerView.Adapter<FeaturedRecommendationAdapter.FeaturedProductVH> {

    /**
     * This is the caller's list object itself, so the placeholder the constructor adds makes the
     * caller's list one item longer.
     */
    private List<ProductBean> productList;
    private Context mContext;
    /**
     * Tile width from CommonUtils.getHomePageBlockWidth with 2.2, computed once and forced onto
     * every bound tile's rlMain.
     */
    private int screenWidth;
    private String seoPath;
    /**
     * Set once any product has a badge whose position is "1"; decides whether slot one is hidden
     * with GONE or reserved with INVISIBLE.
     */
    private boolean isHasPostionOne;
    /**
     * Set once any product has a badge position that parses above 1; plays the same role for the
     * llFeatureIcon row.
     */
    private boolean isHasPostionTwo;
    /**
     * Index of this block on the home page, used only to build the analytics attribution strings.
     */
    private int blockPosition;

    public FeaturedRecommendationAdapter(Context mContext, List<ProductBean> productList, int blockPosition, String seoPath) {
        this.mContext = mContext;
        this.productList = productList;
        this.blockPosition = blockPosition;
        this.seoPath = seoPath;
        // trailing placeholder item used as the "View More" tile
        this.productList.add(new ProductBean());
        screenWidth = CommonUtils.getHomePageBlockWidth(mContext, 2.2f);
        // Runs once, so the flags reflect the list as it stood at construction, placeholder
        // included; later changes to the list are not rescanned.
        checkSurety();
    }

    /**
     * Position "1" is matched as a string, ignoring case, while the second test parses it, so "2"
     * or "3" set only isHasPostionTwo. Both flags are only ever set to true here and are never
     * cleared.
     */
    private void checkSurety() {
        if (Utils.objectValidator(productList)) {
            for (ProductBean bean : productList) {
                if (bean.badgesInfo != null) {
                    for (BadgesInfo badgesInfo : bean.badgesInfo) {
                        if ("1".equalsIgnoreCase(badgesInfo.position)) {
                            isHasPostionOne = true;
                        }

                        if (Utils.parseInt(badgesInfo.position) > 1) {
                            isHasPostionTwo = true;
                        }
                    }

                }
            }

        }
    }

    @Override
    public FeaturedProductVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_rv_feature_recommendation, parent, false);
        return new FeaturedProductVH(view);
    }

    @Override
    public void onBindViewHolder(FeaturedProductVH holder, final int position) {
        // The width is forced on every bind so recycled tiles always match the row's tile size.
        holder.rlMain.getLayoutParams().width = screenWidth;
        // Clears a recycled holder's old picture so it does not show while the new image loads.
        holder.imageView.setImageDrawable(null);
        // The last position is the placeholder: with 5 products the list holds 6, so position 5
        // gives 5 + 1 == 6 and shows View More.
        if ((position + 1) == productList.size()) {
            holder.imageView.setImageResource(R.drawable.ic_view_more);
            holder.tvProductName.setText("View More");
            holder.tvProductName.setGravity(Gravity.CENTER);
            // INVISIBLE rather than GONE keeps the price and offer space, so the View More tile
            // keeps the height of a product tile.
            holder.rlPrice.setVisibility(View.INVISIBLE);
            holder.tvOfferPercentage.setVisibility(View.INVISIBLE);
            try {
                // Applies the row rule to the placeholder: collapse a slot no product uses,
                // otherwise keep its space empty.
                if (!isHasPostionOne) {
                    holder.imgPositionOne.setVisibility(View.GONE);
                } else {
                    holder.imgPositionOne.setVisibility(View.INVISIBLE);
                }
                if (!isHasPostionTwo) {
                    holder.llFeatureIcon.setVisibility(View.GONE);
                } else {
                    holder.llFeatureIcon.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A holder last used for View More still has centre gravity and hidden badges and
            // price, so product tiles reset them here.
            holder.tvProductName.setGravity(Gravity.LEFT);
            holder.llFeatureIcon.setVisibility(View.VISIBLE);
            holder.rlPrice.setVisibility(View.VISIBLE);
            ProductBean bean = productList.get(position);
            if (bean != null) {
                if (Utils.objectValidator(bean.productName)) {
                    holder.tvProductName.setText(WordUtils.capitalize(bean.productName));
                }
                // Each price stays 0 when its field is missing, and these ints are what
                // discountSetting and discount receive.
                int listPrice = 0, price = 0, thirdPrice = 0;
                if (Utils.objectValidator(bean.listPrice)) {
                    listPrice = Utils.parseInt(bean.listPrice);
                }

                if (Utils.objectValidator(bean.price)) {
                    price = Utils.parseInt(bean.price);
                }

                if (Utils.objectValidator(bean.thirdPrice)) {
                    thirdPrice = Utils.parseInt(bean.thirdPrice);
                }

                try {
                    Utils.discountSetting(listPrice, price,
                            thirdPrice, holder.tvFirstPrice, holder.tvFinalPrice);
                    // Element 1 of the array from Utils.discount is taken as the offer percentage;
                    // only a positive value shows the label, for example 20 reads "20 % Off".
                    int offerPercent = (int) Utils.discount(listPrice,
                            price, thirdPrice)[1];
                    if (offerPercent > 0) {
                        holder.tvOfferPercentage.setText(String
                                .valueOf(offerPercent).concat(" % Off"));
                        holder.tvOfferPercentage.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvOfferPercentage.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
                ((HomeActivity) mContext).imageLoaderDisplayImage(
                        bean.imageUrl200, holder.imageView, "", "", "", holder.imageViewDefault, null);

            }

            // Badges are applied after the content and are then trimmed by the row flags inside
            // setIcons.
            setIcons(holder, bean);
        }

        // Each bind installs a fresh listener that captures this tile's position.
        holder.viewMain.setOnClickListener(onclick(position));
    }

    /**
     * Resets all three slots first because holders are recycled, then shows slot one with the
     * surety image when productBadge > 0. It walks badgesInfo: position 1 replaces slot one's
     * image, and positions 2 and 3 both go to slot two, so the last matching entry wins. Slot
     * three is always left hidden here. Last, it collapses any slot that no product in the row
     * uses.
     */
    private void setIcons(FeaturedProductVH holder, ProductBean productBean) {

        setPositionOne(holder, productBean.productBadge > 0, "plp_badge_surety");
        setPositionTwo(holder, false, null);
        setPositionThree(holder, false, null);

        if (Utils.objectValidator(productBean.badgesInfo)) {
            for (int index = 0; index < productBean.badgesInfo.size(); index++) {
                BadgesInfo badgeInfo = productBean.badgesInfo.get(index);
                if (Utils.parseInt(badgeInfo.position) == 1) {
                    setPositionOne(holder, true, badgeInfo.imageIdentifier);
                } else if (Utils.parseInt(badgeInfo.position) == 2 || Utils.parseInt(badgeInfo.position) == 3) {
                    setPositionTwo(holder, true, badgeInfo.imageIdentifier);
                }
            }
        }

        //check surety
        try {
            if (!isHasPostionOne) {
                holder.imgPositionOne.setVisibility(View.GONE);
            }
            if (!isHasPostionTwo) {
                holder.llFeatureIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tracking runs before navigation. The last position opens seoPath through DeepLinkingHandler;
     * any other position opens the product view with productId parsed as an int. Any exception,
     * such as a non-numeric productId, is caught and logged, and navigation is then skipped.
     */
    private View.OnClickListener onclick(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    trackOmniture(position);
                    if ((position + 1) == productList.size()) {
                        new DeepLinkingHandler((Activity) mContext).redirectToFragment(seoPath, Utils.getCurrentVisibleFragment((Activity) mContext), true, "A", false);
                    } else {
                        String productID = productList.get(position).productId;
                        Utils.rewritedToView("P", (Activity) mContext, Utils.getCurrentVisibleFragment((Activity) mContext), Integer.parseInt(productID), "", "");
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        };
    }

    /**
     * For block 3, the first product sends "Recommendations|Feature_3Product|PDP|1" under both
     * appAttribution and myapp.reco. The View More tile sends only appAttribution, ending in "View
     * More". Positions are reported 1-based.
     */
    private void trackOmniture(int position) {
        try {
            Map<String, Object> map = new HashMap<>();
            if ((position + 1) == productList.size()) {
                map.put("appAttribution", "Recommendations|Feature_" + blockPosition + "Product|PDP|" + "View More");
            } else {
                map.put("appAttribution", "Recommendations|Feature_" + blockPosition + "Product|PDP|" + (position + 1));
                map.put("myapp.reco", "Recommendations|Feature_" + blockPosition + "Product|PDP|" + (position + 1));
            }
            OmnitureTrackingHelper.trackAction(mContext, "Recommendations", map, true);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the placeholder tile added by the constructor.
        if (Utils.objectValidator(productList)) {
            return productList.size();
        }
        return 0;
    }

    /**
     * Caches the tile's views once at creation; rlMain receives the forced width and viewMain
     * receives clicks.
     */
    class FeaturedProductVH extends RecyclerView.ViewHolder {
        private RelativeLayout rlMain;
        private ImageView imageView;
        private ImageView imageViewDefault;
        private RelativeLayout rlPrice;
        private TextView tvOfferPercentage, tvFirstPrice, tvFinalPrice;
        private TextView tvProductName;
        private ImageView imgPositionOne;
        private ImageView imgPositionTwo;
        private ImageView imgPositionThree;
        private TextView txtPositionTwo;
        private TextView txtPositionThree;
        private LinearLayout llFeatureIcon;
        private View viewMain;

        FeaturedProductVH(View itemView) {
            super(itemView);
            rlMain = itemView.findViewById(R.id.rl_main);
            imageView = itemView.findViewById(R.id.image);
            imageViewDefault = itemView.findViewById(R.id.image_default);
            viewMain = itemView.findViewById(R.id.ll_main);
            llFeatureIcon = itemView.findViewById(R.id.rl_feature_icon);
            rlPrice = itemView.findViewById(R.id.rl_price);
            tvOfferPercentage = itemView.findViewById(R.id.tv_offer_percent);
            tvFirstPrice = itemView.findViewById(R.id.tv_firstPrice);
            tvFinalPrice = itemView.findViewById(R.id.tv_finalPrice);
            tvProductName = itemView.findViewById(R.id.tv_productName);
            imgPositionOne = itemView.findViewById(R.id.img_position_one);
            imgPositionTwo = itemView.findViewById(R.id.img_position_two);
            imgPositionThree = itemView.findViewById(R.id.img_position_three);
            txtPositionTwo = itemView.findViewById(R.id.tv_position_two);
            txtPositionThree = itemView.findViewById(R.id.tv_position_three);

        }
    }

    /**
     * The drawable is resolved by name at runtime: PLPUtils.getDrawableName maps the identifier,
     * and getIdentifier looks it up among this package's drawables. When the flag is false, the
     * space stays reserved with INVISIBLE.
     */
    private void setPositionOne(FeaturedProductVH holder, boolean flag, String imageIdentifier) {
        if (flag) {
            holder.imgPositionOne.setVisibility(View.VISIBLE);
            holder.imgPositionOne.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(imageIdentifier), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionOne.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Works like slot one but also shows a heading from PLPUtils.getHeadingName next to the icon.
     */
    private void setPositionTwo(FeaturedProductVH holder, boolean flag, String imageIdentifier) {
        if (flag) {
            holder.imgPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setText(PLPUtils.getHeadingName(imageIdentifier));
            holder.imgPositionTwo.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(imageIdentifier), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionTwo.setVisibility(View.INVISIBLE);
            holder.txtPositionTwo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike the other two slots, false uses GONE, so a hidden slot three takes no space.
     */
    private void setPositionThree(FeaturedProductVH holder, boolean flag, String imageIdentifier) {

        if (flag) {
            holder.imgPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setText(PLPUtils.getHeadingName(imageIdentifier));
            holder.imgPositionThree.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(imageIdentifier), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionThree.setVisibility(View.GONE);
            holder.txtPositionThree.setVisibility(View.GONE);
        }
    }
}
