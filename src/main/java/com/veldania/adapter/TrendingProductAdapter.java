/*
 * Binds each product of a TrendingProductsBean to a product card showing its name, prices, image
 * and up to two badge slots. At construction the adapter scans every product's badges once to
 * learn whether any product uses slot one or any slot above one. setIcons later hides a slot on
 * every card when no product uses it. A tap records a tracking event through
 * PersonalizeProductsUtils when the tracker bean has a block name. It then either adds a
 * ProductDetailsFragment inside HomeActivity or finishes PaymentResultActivity and sends an
 * open_pdp local broadcast.
 */
package com.veldania.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.PaymentResultActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.PLP.BadgesInfo;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.TrendingProductsBean;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.Utils;

import java.util.List;

public class TrendingProductAdapter extends RecyclerView.Adapter<TrendingProductAdapter.PersonalizeProductVH> {
    private Context mContext;
    private TrendingProductsBean trendingProductsBean;
    /**
     * Card width from CommonUtils.getHomePageBlockWidth for a factor of 2.2f; computed once in the
     * constructor and applied to each card's root layout on every bind.
     */
    private int screenWidth;
    /**
     * Tracker bean passed in by the caller; its clickedProductId is overwritten on each tracked
     * click, so the caller's own object changes.
     */
    private PersonalizeTrackerBean personalizeTrackerBean;
    /**
     * True when at least one product has a badge whose position is the text "1", compared
     * case-insensitively; set only by checkSurety.
     */
    private boolean isHasPostionOne;
    /**
     * True when at least one product has a badge whose position parses above 1; set only by
     * checkSurety.
     */
    private boolean isHasPostionTwo;

    public TrendingProductAdapter(Context context, TrendingProductsBean trendingProductsBean, PersonalizeTrackerBean personalizeTrackerBean) {
        this.mContext = context;
        this.trendingProductsBean = trendingProductsBean;
        this.personalizeTrackerBean = personalizeTrackerBean;
        screenWidth = CommonUtils.getHomePageBlockWidth(mContext, 2.2f);
        // Must run after trendingProductsBean is assigned; the two flags it sets are not
        // recomputed if the bean's list changes later.
        checkSurety();

    }

    // To check which icon positions are available
    private void checkSurety() {
        if (Utils.objectValidator(trendingProductsBean)) {

            List<TrendingProductsBean.Products> productsList = trendingProductsBean.productsList;

            if (Utils.objectValidator(productsList)) {
                for (TrendingProductsBean.Products products : productsList) {

                    List<BadgesInfo> badgesInfo = products.badgesInfo;

                    // A product without a badge list is skipped here, as setIcons also does.
                    if (badgesInfo == null)
                        continue;
                    for (BadgesInfo badgesInfo1 : badgesInfo) {

                        if ("1".equalsIgnoreCase(badgesInfo1.position))
                            isHasPostionOne = true;

                        // Any position above one counts, so a product whose only badge sits at
                        // position 3 sets isHasPostionTwo even though setIcons draws only
                        // positions 1 and 2.
                        if (Utils.parseInt(badgesInfo1.position) > 1) {
                            isHasPostionTwo = true;
                        }
                    }
                }
            }

        }
    }


    @Override
    public PersonalizeProductVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_dynamic_products_category, parent, false);
        return new PersonalizeProductVH(view);
    }

    @Override
    public void onBindViewHolder(PersonalizeProductVH holder, int position) {
        if (Utils.objectValidator(trendingProductsBean) && Utils.objectValidator(trendingProductsBean.productsList)) {
            final TrendingProductsBean.Products productBean = trendingProductsBean.productsList.get(position);
            if (productBean != null) {
                // Every card gets the same width, overriding the value from the layout; holders
                // are recycled, so the width is applied again on each bind.
                holder.rlMain.getLayoutParams().width = screenWidth;
                // The category message is always hidden on these cards.
                holder.tvCategoryMessage.setVisibility(View.GONE);
                //Setting Discount
                int listPrice = 0,price = 0,thirdPrice = 0;
                // Any missing price falls back to 0 before the three values go to
                // Utils.discountSetting, which fills the first-price and final-price views.
                if(Utils.objectValidator(productBean.listPrice))
                    listPrice=productBean.listPrice;
                if(Utils.objectValidator(productBean.price)) price=productBean.price;
                if(Utils.objectValidator(productBean.thirdPrice)) thirdPrice=productBean.thirdPrice;


                Utils.discountSetting(listPrice, price, thirdPrice, holder.tvFirstPrice, holder.tvFinalPrice);

                if (Utils.objectValidator(productBean.productName))
                    holder.tvProductName.setText(productBean.productName);

                //Setting Tags
                setIcons(holder, productBean);
                //Show product image
                HomeActivity.imageLoaderDisplayImage(productBean.imageUrl, holder.imageView, null, null, null,
                        holder.ivDefaultImage, null);

                // The listener is replaced on every bind, so it always refers to the product
                // currently bound to this holder.
                holder.rlMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (trendingProductsBean != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("product_name", productBean.productName);
                            bundle.putString("product_id", productBean.productId);

                            // Tracking needs a tracker bean with a block name and a clicked
                            // product with an id; the position sent is the holder's adapter
                            // position at click time, not the position it was bound at.
                            if (Utils.objectValidator(personalizeTrackerBean) && Utils.objectValidator(personalizeTrackerBean.blockName)) {
                                personalizeTrackerBean.clickedProductId = productBean.productId;
                                if (Utils.objectValidator(personalizeTrackerBean.clickedProductId))
                                    PersonalizeProductsUtils.getInstance().trackPersonalizeBlockClick(mContext, holder.getAdapterPosition(), personalizeTrackerBean);
                            }

                            // Any other kind of context gets no navigation on click.
                            if (mContext instanceof HomeActivity) {
                                ProductDetailsFragment mFragment = new ProductDetailsFragment();
                                mFragment.setArguments(bundle);
                                ((VeldaniaBaseActivity) mContext).addFragment(mFragment, "product_detail");
                            } else if (mContext instanceof PaymentResultActivity) {
                                ((PaymentResultActivity) mContext).finish();
                                // With the payment result screen finished, product details are
                                // left to whoever listens for the local open_pdp broadcast; it
                                // carries the product name and id plus a source page of ThankYou.
                                Intent intent = new Intent("open_pdp");
                                bundle.putString("pdp_source_page_name", "ThankYou");
                                intent.putExtras(bundle);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            }
                        }

                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero when the bean or its list is missing, matching the guard in onBindViewHolder.
        if (Utils.objectValidator(trendingProductsBean) && Utils.objectValidator(trendingProductsBean.productsList)) {
            return trendingProductsBean.productsList.size();
        }
        return 0;
    }

    /*
        1. Hide both positions by default
        2. Show the badges at position one and two of this product
        3. Hide a position entirely if no product in the list has it
     */
    private void setIcons(PersonalizeProductVH holder, TrendingProductsBean.Products products) {
        // Both slots start hidden so a recycled holder does not keep the badges of the product it
        // showed before.
        setPositionOne(holder, false, null);
        setPositionTwo(holder, false, null);
        if (Utils.objectValidator(products) && Utils.objectValidator(products.badgesInfo)) {

            // If a product lists two badges for the same position, the later one wins; positions
            // other than 1 and 2 are ignored.
            for (int i = 0; i < products.badgesInfo.size(); i++) {

                BadgesInfo badgesInfo = products.badgesInfo.get(i);
                if (Utils.parseInt(badgesInfo.position) == 1) {

                    setPositionOne(holder, true, badgesInfo.imageIdentifier);

                } else if (Utils.parseInt(badgesInfo.position) == 2)
                    setPositionTwo(holder, true, badgesInfo.imageIdentifier);

            }
        }
        // The global flags then hide a slot on every card when no product has it; for slot two the
        // whole llFeatureIcon container is hidden, not just its image and text.
        try {
            if (!isHasPostionOne)
                holder.imgPositionOne.setVisibility(View.GONE);
            if (!isHasPostionTwo)
                holder.llFeatureIcon.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Turns the badge identifier into a drawable name through PLPUtils and looks it up in this
     * app's package at runtime, so that name must match a drawable resource.
     */
    private void setPositionOne(PersonalizeProductVH holder, boolean show, String tagUrl) {
        if (show) {
            holder.imgPositionOne.setVisibility(View.VISIBLE);
            holder.imgPositionOne.setImageResource(mContext.getResources().
                    getIdentifier(PLPUtils.getDrawableName(tagUrl), "drawable", mContext.getPackageName()));
        } else
            holder.imgPositionOne.setVisibility(View.GONE);
    }

    /**
     * Works like setPositionOne but also shows a heading text taken from the same identifier
     * through PLPUtils.getHeadingName.
     */
    private void setPositionTwo(PersonalizeProductVH holder, boolean show, String tagUrl) {
        if (show) {
            holder.imgPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setText(PLPUtils.getHeadingName(tagUrl));
            holder.imgPositionTwo.setImageResource(mContext.getResources().
                    getIdentifier(PLPUtils.getDrawableName(tagUrl), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionTwo.setVisibility(View.GONE);
            holder.txtPositionTwo.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as setPositionTwo, applied to the third image and text slot.
     */
    private void setPositionThree(PersonalizeProductVH holder, boolean show, String tagUrl) {
        if (show) {
            holder.imgPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setText(PLPUtils.getHeadingName(tagUrl));
            holder.imgPositionThree.setImageResource(mContext.getResources().
                    getIdentifier(PLPUtils.getDrawableName(tagUrl), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionThree.setVisibility(View.GONE);
            holder.txtPositionThree.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the card's views once per inflated layout so each bind reuses them.
     */
    protected class PersonalizeProductVH extends RecyclerView.ViewHolder {

        private RelativeLayout rlMain;
        private ImageView imageView;
        private ImageView imgPositionOne, imgPositionTwo, imgPositionThree;
        private TextView txtPositionTwo, txtPositionThree;
        private ImageView ivDefaultImage;
        private TextView tvCategoryMessage;
        private TextView tvProductName;
        private TextView tvFinalPrice;
        private TextView tvFirstPrice;
        private TextView tvOfferPercentage;
        private LinearLayout llFeatureIcon;

        PersonalizeProductVH(View view) {
            super(view);
            // view and itemView are the same object after super(view), so both kinds of lookup
            // below search the same layout.
            rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
            imageView = (ImageView) view.findViewById(R.id.image);
            ivDefaultImage = (ImageView) view.findViewById(R.id.image_default);
            llFeatureIcon = (LinearLayout) view.findViewById(R.id.rl_feature_icon);
            tvCategoryMessage = (TextView) view.findViewById(R.id.tv_categoryMessage);
            tvFirstPrice = (TextView) view.findViewById(R.id.tv_firstPrice);
            tvFinalPrice = (TextView) view.findViewById(R.id.tv_finalPrice);
            tvProductName = (TextView) view.findViewById(R.id.tv_productName);
            tvOfferPercentage = (TextView) view.findViewById(R.id.tv_offer_percent);
            imgPositionOne = (ImageView) itemView.findViewById(R.id.img_position_one);
            imgPositionTwo = (ImageView) itemView.findViewById(R.id.img_position_two);
            imgPositionThree = (ImageView) itemView.findViewById(R.id.img_position_three);
            txtPositionTwo = (TextView) itemView.findViewById(R.id.tv_position_two);
            txtPositionThree = (TextView) itemView.findViewById(R.id.tv_position_three);
        }
    }

}
