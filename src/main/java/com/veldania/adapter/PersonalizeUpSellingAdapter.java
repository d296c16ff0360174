/*
 * Renders a horizontal list of personalized up-sell product cards, each showing a price block, a
 * name, an image and up to two badge slots, and opens product details on tap. The constructor
 * stores the response and tracker beans, fixes a shared card width and scans all badges once; the
 * flags from that scan later decide, in setIcons, whether empty badge slots keep their space or
 * collapse for every card. Binding fills each recycled holder from the product at its position. A
 * click records the product in the shared tracker bean, then either adds a details fragment or
 * finishes the payment result screen and broadcasts a request to open product details.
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
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.PersonalizeUpSellResBean;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.Utils;

import java.util.List;

public class PersonalizeUpSellingAdapter extends RecyclerView.Adapter<PersonalizeUpSellingAdapter.PersonalizeProductVH> {

    private Context mContext;
    private PersonalizeUpSellResBean personalizeUpSellResBean;
    private int screenWidth;
    private PersonalizeTrackerBean personalizeTrackerBean;
    /**
     * Set only by checkSurety at construction, so they describe the list as it was when the
     * adapter was built; setIcons reads them on every bind.
     */
    private boolean isHasPostionOne;
    private boolean isHasPostionTwo;

    public PersonalizeUpSellingAdapter(Context context, PersonalizeUpSellResBean personalizeUpSellResBean, PersonalizeTrackerBean personalizeTrackerBean) {
        this.mContext = context;
        this.personalizeUpSellResBean = personalizeUpSellResBean;
        this.personalizeTrackerBean = personalizeTrackerBean;
        // Computed once here so every card bound later gets the same width without recomputing per
        // bind.
        screenWidth = CommonUtils.getHomePageBlockWidth(context, 2.2f);
        // Must run after the response bean is stored, since the scan reads
        // personalizeUpSellResBean.
        checkSurety();
    }

    /**
     * Scans every product's badges once, so badge slots can be hidden for all cards when no
     * product in the list uses them. Position "1" sets the first flag, and any position that
     * parses above 1 sets the second. Null products and products without badges are skipped.
     */
    private void checkSurety() {
        if (Utils.objectValidator(personalizeUpSellResBean)) {
            List<PersonalizeProductBean> personalizedProductList = personalizeUpSellResBean.personalizeProductBeanList;
            if (Utils.objectValidator(personalizedProductList)) {
                for (PersonalizeProductBean productBean : personalizedProductList) {
                    if (null == productBean || !Utils.objectValidator(productBean.badgesInfo))
                        continue;
                    for (BadgesInfo badgesInfoData : productBean.badgesInfo) {
                        if ("1".equalsIgnoreCase(badgesInfoData.position)) {
                            isHasPostionOne = true;
                        }
                        if (Utils.parseInt(badgesInfoData.position) > 1) {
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
    public void onBindViewHolder(final PersonalizeProductVH holder, int position) {
        // RecyclerView only binds positions below getItemCount, which returns 0 unless the bean
        // and list are valid, so the list is non-null here; a null entry at this position binds
        // nothing.
        final PersonalizeProductBean personalizeProductBean = personalizeUpSellResBean.personalizeProductBeanList.get(position);
        if (null != personalizeProductBean) {
            // Overwrites the inflated layout width with the constructor's shared value, giving
            // every card the same width regardless of the item layout.
            holder.rlMain.getLayoutParams().width = screenWidth;
            holder.tvCategoryMessage.setVisibility(View.GONE);
            // Missing prices become 0 before discountSetting decides what to show, e.g. a product
            // with price "999" and no sellingPrice passes (999, 0, secondPrice).
            int firstPrice = Utils.objectValidator(personalizeProductBean.price) ? Utils.parseInt(personalizeProductBean.price) : 0;
            int sellingPrice = Utils.objectValidator(personalizeProductBean.sellingPrice) ? Utils.parseInt(personalizeProductBean.sellingPrice) : 0;
            int secondPrice = Utils.objectValidator(personalizeProductBean.secondPrice) ? Utils.parseInt(personalizeProductBean.secondPrice) : 0;
            Utils.discountSetting(firstPrice, sellingPrice, secondPrice, holder.tvFirstPrice, holder.tvFinalPrice);
            if (Utils.objectValidator(personalizeProductBean.productName))
                holder.tvProductName.setText(personalizeProductBean.productName);
            // Badges are set before the image load so slot visibility is settled for the recycled
            // holder before the image arrives.
            setIcons(holder, personalizeProductBean);
            HomeActivity.imageLoaderDisplayImage(personalizeProductBean.fullImageUrl, holder.imageView, null, null, null, holder.ivDefaultImage, null);
            holder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();

                    bundle.putString("product_name", personalizeProductBean.productName);
                    bundle.putString("product_id", personalizeProductBean.productId);
                    // The tracker bean is one object shared by all cards; each qualifying click
                    // overwrites clickedProductId and abFlag, so it always holds the most recently
                    // clicked product. Clicks are tracked only when a block name is present.
                    if (Utils.objectValidator(personalizeTrackerBean) && Utils.objectValidator(personalizeTrackerBean.blockName)) {
                        personalizeTrackerBean.clickedProductId = personalizeProductBean.productId;
                        personalizeTrackerBean.abFlag = personalizeProductBean.abFlag;
                        // getAdapterPosition is read at click time, so the reported position
                        // follows the holder's current place in the list rather than the position
                        // it was bound at.
                        if (Utils.objectValidator(personalizeTrackerBean.clickedProductId))
                            PersonalizeProductsUtils.getInstance().trackPersonalizeBlockClick(mContext, holder.getAdapterPosition(), personalizeTrackerBean);
                    }
                    // Navigation depends on the hosting context: a HomeActivity host gets a
                    // details fragment, a PaymentResultActivity host closes and defers to a
                    // broadcast, and any other host only gets the tracking call above.
                    if (mContext instanceof HomeActivity) {
                        ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
                        productDetailsFragment.setArguments(bundle);
                        ((VeldaniaBaseActivity) mContext).addFragment(productDetailsFragment, "product_detail");
                    } else if (mContext instanceof PaymentResultActivity) {
                        ((PaymentResultActivity) mContext).finish();
                        // The bundle is built fresh per click, so the source page name is added
                        // only on this path and never reaches the fragment branch.
                        Intent intent = new Intent("open_pdp");
                        bundle.putString("pdp_source_page_name", "ThankYou");
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // Returning 0 for a missing bean or list keeps RecyclerView from ever calling
        // onBindViewHolder in that case.
        if (Utils.objectValidator(personalizeUpSellResBean) && Utils.objectValidator(personalizeUpSellResBean.personalizeProductBeanList))
            return personalizeUpSellResBean.personalizeProductBeanList.size();
        return 0;
    }

    class PersonalizeProductVH extends RecyclerView.ViewHolder {
        private RelativeLayout rlMain;
        private ImageView imageView;
        private ImageView ivDefaultImage;
        private TextView tvCategoryMessage;
        private TextView tvProductName;
        private TextView tvFirstPrice;
        private TextView tvFinalPrice;
        private TextView tvOfferPercentage;
        private LinearLayout llFeatureIcon;
        private ImageView imgPositionOne;
        private ImageView imgPositionTwo;
        private TextView txtPositionTwo;
        private ImageView imgPositionThree;
        private TextView txtPositionThree;

        PersonalizeProductVH(View view) {
            super(view);
            rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
            imageView = (ImageView) view.findViewById(R.id.image);
            ivDefaultImage = (ImageView) view.findViewById(R.id.image_default);
            llFeatureIcon = (LinearLayout) view.findViewById(R.id.rl_feature_icon);
            tvCategoryMessage = (TextView) view.findViewById(R.id.tv_categoryMessage);
            tvFirstPrice = (TextView) view.findViewById(R.id.tv_firstPrice);
            tvFinalPrice = (TextView) view.findViewById(R.id.tv_finalPrice);
            tvProductName = (TextView) view.findViewById(R.id.tv_productName);
            tvOfferPercentage = (TextView) view.findViewById(R.id.tv_offer_percent);
            // itemView is the same view passed to super, so these lookups search the same card
            // layout as the ones above.
            imgPositionOne = (ImageView) itemView.findViewById(R.id.img_position_one);
            imgPositionTwo = (ImageView) itemView.findViewById(R.id.img_position_two);
            imgPositionThree = (ImageView) itemView.findViewById(R.id.img_position_three);
            txtPositionTwo = (TextView) itemView.findViewById(R.id.tv_position_two);
            txtPositionThree = (TextView) itemView.findViewById(R.id.tv_position_three);
        }
    }

    private void setIcons(PersonalizeProductVH holder, PersonalizeProductBean personalizeProductBean) {
        // Both slots are reset to INVISIBLE first because holders are recycled; without this a
        // card without badges would keep the previous product's icons.
        setPositionOne(holder, false, null);
        setPositionTwo(holder, false, null);
        if (Utils.objectValidator(personalizeProductBean) && Utils.objectValidator(personalizeProductBean.badgesInfo)) {
            // Badges are applied in list order, so if several share slot two the last one wins;
            // e.g. positions "1" and "3" fill slot one and slot two, while "2" then "3" leaves
            // only the "3" badge visible.
            for (int j = 0; j < personalizeProductBean.badgesInfo.size(); j++) {
                BadgesInfo badgesInfoData = personalizeProductBean.badgesInfo.get(j);
                if (Utils.parseInt(badgesInfoData.position) == 1) {
                    setPositionOne(holder, true, badgesInfoData.imageIdentifier);
                } else if (Utils.parseInt(badgesInfoData.position) == 2 || Utils.parseInt(badgesInfoData.position) == 3) {
                    setPositionTwo(holder, true, badgesInfoData.imageIdentifier);
                }
            }
        }
        try {
            // List-wide flags turn INVISIBLE into GONE: if no product has a position-one badge,
            // the slot collapses on every card; if any product has one, cards without it keep the
            // empty space so all cards stay aligned.
            if (!isHasPostionOne) {
                holder.imgPositionOne.setVisibility(View.GONE);
            }
            if (!isHasPostionTwo) {
                holder.llFeatureIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failure here is only logged, so binding the rest of the card continues.
            Logger.log(e);
        }
    }

    private void setPositionOne(PersonalizeProductVH holder, boolean isEnable, String imageIdentifier) {
        if (isEnable) {
            holder.imgPositionOne.setVisibility(View.VISIBLE);
            // The drawable is looked up by the name PLPUtils derives from the identifier;
            // Resources.getIdentifier returns 0 when no drawable of that name exists in the app
            // package.
            holder.imgPositionOne.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(imageIdentifier), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionOne.setVisibility(View.INVISIBLE);
        }
    }

    private void setPositionTwo(PersonalizeProductVH holder, boolean isEnable, String imageIdentifier) {
        if (isEnable) {
            holder.imgPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setVisibility(View.VISIBLE);
            // Slot two shows a heading text next to its icon, both derived from the same
            // identifier.
            holder.txtPositionTwo.setText(PLPUtils.getHeadingName(imageIdentifier));
            holder.imgPositionTwo.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(imageIdentifier), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionTwo.setVisibility(View.INVISIBLE);
            holder.txtPositionTwo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same pattern as slot two, but disabling uses GONE so the slot takes no space instead of
     * keeping it.
     */
    private void setPositionThree(PersonalizeProductVH holder, boolean isEnable, String imageIdentifier) {
        if (isEnable) {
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
