/*
 * Shows personalised products as fixed-width cards in a RecyclerView, each with prices, a name,
 * badge icons and an image loaded through Volley. The constructor scans every product's badges
 * once and sets two flags; on each bind, these flags decide whether the badge slots are removed
 * for every card. A click writes the product into the shared tracker bean and sends a tracking
 * event when the tracker has a block name. It then opens product details, either by adding a
 * fragment to HomeActivity or by finishing the current activity and broadcasting "open_pdp".
 */
package com.veldania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.PaymentResultActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.PLP.BadgesInfo;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.myaccount.MyOrdersReturnFragment;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.myaccount.ReturnDetailActivity;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.Utils;

import java.util.List;

public class PersonalizeProductAdapter extends RecyclerView.Adapter<PersonalizeProductAdapter.PersonalizeProductVH> {

    /**
     * Used for resources and the image loader, and its runtime type decides how a card click opens
     * product details.
     */
    private Context mContext;
    private PersonalizeParentBean personalizeParentBean;
    /**
     * One tracker shared by all cards; each click overwrites its clickedProductId and abFlag
     * before the tracking call.
     */
    private PersonalizeTrackerBean personalizeTrackerBean;
    /**
     * Card width in pixels, computed once in the constructor and applied to each card's root
     * layout on every bind.
     */
    private int screenWidth;
    /**
     * Set only by checkSurety when a badge of any product has position "1"; when false, slot one
     * is removed on every card.
     */
    private boolean isHasPostionOne;
    /**
     * Set only by checkSurety when a badge position parses above 1, e.g. "2" or "3"; when false,
     * the feature icon row is removed on every card.
     */
    private boolean isHasPostionTwo;

    public PersonalizeProductAdapter(Context mContext,
                                     PersonalizeParentBean personalizeParentBean, PersonalizeTrackerBean personalizeTrackerBean) {
        this.mContext = mContext;
        this.personalizeParentBean = personalizeParentBean;
        this.personalizeTrackerBean = personalizeTrackerBean;
        this.screenWidth = CommonUtils.getHomePageBlockWidth(mContext, 2.2f);
        // Must run after personalizeParentBean is assigned, because the flags are read from its
        // product list.
        checkSurety();
    }

    /**
     * to handle all view as per 1 & 2 postions
     */
    private void checkSurety() {
        if (Utils.objectValidator(personalizeParentBean)) {
            List<PersonalizeProductBean> personalizeProductBeanArrayList = personalizeParentBean.getPersonalizeProductBeanArrayList();
            if (Utils.objectValidator(personalizeProductBeanArrayList)) {
                for (PersonalizeProductBean personalizeProductBean : personalizeProductBeanArrayList) {
                    List<BadgesInfo> badgesInfoArrayList = personalizeProductBean.badgesInfo;
                    // Products without a badge list add nothing to either flag.
                    if (badgesInfoArrayList == null) continue;
                    for (BadgesInfo info : badgesInfoArrayList) {
                        if ("1".equalsIgnoreCase(info.position)) {
                            isHasPostionOne = true;
                        }
                        // Position "1" is matched as a string above, but here 1 > 1 is false, so a
                        // badge at position one never sets the second flag.
                        if (Utils.parseInt(info.position) > 1) {
                            isHasPostionTwo = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public PersonalizeProductVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = layoutInflater.inflate(R.layout.item_gallery_dynamic_products_category, parent, false);
        return new PersonalizeProductVH(view);
    }

    @Override
    public void onBindViewHolder(final PersonalizeProductVH holder, int position) {
        // The list is not re-checked here; getItemCount returns 0 when the list is invalid, so no
        // bind happens in that case.
        final PersonalizeProductBean personalizeProductBean = personalizeParentBean.getPersonalizeProductBeanArrayList().get(position);
        if (personalizeProductBean != null) {
            // Reapplied on every bind, so a recycled view always gets the computed width.
            holder.rlMain.getLayoutParams().width = screenWidth;
            holder.tvCategoryMessage.setVisibility(View.GONE);
            holder.tvOfferPercentage.setVisibility(View.GONE);
            // Missing prices become 0; e.g. price "999", sellingPrice "799" and no secondPrice
            // give 999, 799 and 0, which discountSetting turns into the first and final price
            // texts.
            int mrp = Utils.objectValidator(personalizeProductBean.price) ? Utils.parseInt(personalizeProductBean.price) : 0;
            int currentPrice = Utils.objectValidator(personalizeProductBean.sellingPrice) ? Utils.parseInt(personalizeProductBean.sellingPrice) : 0;
            int secondPrice = Utils.objectValidator(personalizeProductBean.secondPrice) ? Utils.parseInt(personalizeProductBean.secondPrice) : 0;
            Utils.discountSetting(mrp, currentPrice, secondPrice, holder.tvFirstPrice, holder.tvFinalPrice);
            if (Utils.objectValidator(personalizeProductBean.productName)) {
                holder.tvProductName.setText(personalizeProductBean.productName);
            }
            setIcons(holder, personalizeProductBean);
            // Both branches go through imageLoaderDisplayImage, so even a null URL clears the old
            // bitmap and cancels the recycled view's earlier request.
            if (personalizeProductBean.fullImageUrl != null) {
                imageLoaderDisplayImage(personalizeProductBean.fullImageUrl, holder.imageView, holder.ivDefaultImage);
            } else {
                imageLoaderDisplayImage(null, holder.imageView, holder.ivDefaultImage);
            }
            // The listener captures this bind's bean; binding the holder again replaces it with
            // one for the new product.
            holder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("product_name", personalizeProductBean.productName);
                    bundle.putString("product_id", personalizeProductBean.productId);

                    //setup tracking bean for the product click
                    if (Utils.objectValidator(personalizeTrackerBean) &&
                            Utils.objectValidator(personalizeTrackerBean.blockName)) {
                        personalizeTrackerBean.clickedProductId = personalizeProductBean.productId;
                        personalizeTrackerBean.abFlag = personalizeProductBean.abFlag;
                        // The event is sent only when the product has a valid id. The position is
                        // read at click time with getAdapterPosition.
                        if (Utils.objectValidator(personalizeTrackerBean.clickedProductId)) {
                            PersonalizeProductsUtils
                                    .getInstance().trackPersonalizeBlockClick(mContext,
                                    holder.getAdapterPosition(), personalizeTrackerBean);
                        }
                    }

                    // HomeActivity adds the detail fragment directly. The three activities below
                    // finish themselves and broadcast "open_pdp" with product name, id and a
                    // source page name. Any other context only records tracking.
                    if (mContext instanceof HomeActivity) {
                        ProductDetailsFragment fragment = new ProductDetailsFragment();
                        try {
                            // The source page is tagged "MyOrders" only when the visible fragment
                            // is MyOrdersReturnFragment; if the lookup throws, the trace is
                            // printed and the fragment opens without the tag.
                            if (Utils.getCurrentVisibleFragment(
                                    (HomeActivity)mContext) instanceof MyOrdersReturnFragment)
                                bundle.putString("pdp_source_page_name","MyOrders");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        fragment.setArguments(bundle);
                        ((VeldaniaBaseActivity) mContext).addFragment(fragment, "product_detail");
                    } else if (mContext instanceof PaymentResultActivity) {
                        ((PaymentResultActivity) mContext).finish();
                        // finish() only marks the activity as finishing, so the context can still
                        // reach LocalBroadcastManager for the broadcast.
                        Intent intent = new Intent("open_pdp");
                        bundle.putString("pdp_source_page_name","ThankYou");
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    } else if (mContext instanceof OrderDetailsActivity) {
                        ((OrderDetailsActivity) mContext).finish();
                        Intent intent = new Intent("open_pdp");
                        bundle.putString("pdp_source_page_name","OrderDetail");
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    } else if (mContext instanceof ReturnDetailActivity) {
                        ((ReturnDetailActivity) mContext).finish();
                        Intent intent = new Intent("open_pdp");
                        bundle.putString("pdp_source_page_name","ReturnDetail");
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the parent bean or its product list fails the validator.
        if (Utils.objectValidator(personalizeParentBean) &&
                Utils.objectValidator(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
            return personalizeParentBean.getPersonalizeProductBeanArrayList().size();
        } else return 0;
    }

    class PersonalizeProductVH extends RecyclerView.ViewHolder {
        private RelativeLayout rlMain;
        private ImageView imageView;
        private ImageView ivDefaultImage;
        private TextView tvFirstPrice, tvCategoryMessage, tvFinalPrice, tvOfferPercentage;
        private LinearLayout llFeatureIcon;
        private TextView tvProductName;
        private ImageView imgPositionOne, imgPositionTwo, imgPositionThree;
        private TextView txtPositionTwo, txtPositionThree;

        public PersonalizeProductVH(View itemView) {
            super(itemView);
            rlMain = itemView.findViewById(R.id.rl_main);
            imageView = itemView.findViewById(R.id.image);
            ivDefaultImage = itemView.findViewById(R.id.image_default);
            llFeatureIcon = itemView.findViewById(R.id.rl_feature_icon);
            tvCategoryMessage = itemView.findViewById(R.id.tv_categoryMessage);
            tvFirstPrice = itemView.findViewById(R.id.tv_firstPrice);
            tvFinalPrice = itemView.findViewById(R.id.tv_finalPrice);
            tvProductName = itemView.findViewById(R.id.tv_productName);
            tvOfferPercentage = itemView.findViewById(R.id.tv_offer_percent);
            imgPositionOne = itemView.findViewById(R.id.img_position_one);
            imgPositionTwo = itemView.findViewById(R.id.img_position_two);
            imgPositionThree = itemView.findViewById(R.id.img_position_three);
            txtPositionTwo = itemView.findViewById(R.id.tv_position_two);
            txtPositionThree = itemView.findViewById(R.id.tv_position_three);
        }
    }

    /**
     * Both slots are first reset to INVISIBLE so a recycled holder shows none of the previous
     * product's badges. Position 1 fills slot one, and positions 2 and 3 share slot two, so a
     * later badge for the same slot replaces an earlier one. Other positions are not shown.
     */
    private void setIcons(PersonalizeProductVH holder, PersonalizeProductBean personalizeProductBean) {
        setPositionOne(holder, false, null);
        setPositionTwo(holder, false, null);
        if (Utils.objectValidator(personalizeProductBean) &&
                Utils.objectValidator(personalizeProductBean.badgesInfo)) {
            for (int i = 0; i < personalizeProductBean.badgesInfo.size(); i++) {
                BadgesInfo badgesInfo = personalizeProductBean.badgesInfo.get(i);
                if (Utils.parseInt(badgesInfo.position) == 1) {
                    setPositionOne(holder, true, badgesInfo.imageIdentifier);
                } else if (Utils.parseInt(badgesInfo.position) == 2 ||
                        Utils.parseInt(badgesInfo.position) == 3) {
                    setPositionTwo(holder, true, badgesInfo.imageIdentifier);
                }
            }
        }
        try {
            // GONE removes the space only when no product in the whole list has such a badge.
            // INVISIBLE keeps the space, so cards with and without badges stay the same height.
            if (!isHasPostionOne) holder.imgPositionOne.setVisibility(View.GONE);
            if (!isHasPostionTwo) holder.llFeatureIcon.setVisibility(View.GONE);
        } catch (Exception e) { e.printStackTrace();}
    }

    /**
     * Set Position values
     */
    private void setPositionOne(PersonalizeProductVH holder, boolean isFetched, String feature) {
        if (isFetched) {
            holder.imgPositionOne.setVisibility(View.VISIBLE);
            // The drawable is found by the name PLPUtils.getDrawableName gives for the badge
            // identifier. getIdentifier returns 0 when no drawable has that name.
            holder.imgPositionOne.setImageResource(mContext.getResources().getIdentifier(
                    PLPUtils.getDrawableName(feature), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionOne.setVisibility(View.INVISIBLE);
        }
    }

    private void setPositionTwo(PersonalizeProductVH holder, boolean isFetched, String feature) {
        if (isFetched) {
            holder.imgPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setText(PLPUtils.getHeadingName(feature));
            // Slot two shows a heading from PLPUtils.getHeadingName beside its icon, with both
            // views made visible together.
            holder.imgPositionTwo.setImageResource(mContext.getResources().getIdentifier(
                    PLPUtils.getDrawableName(feature), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionTwo.setVisibility(View.INVISIBLE);
            holder.txtPositionTwo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Works like setPositionTwo on the third slot, but hides with GONE, which frees the slot's
     * space.
     */
    private void setPositionThree(PersonalizeProductVH holder, boolean isFetched, String feature) {
        if (isFetched) {
            holder.imgPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setText(PLPUtils.getHeadingName(feature));
            holder.imgPositionThree.setImageResource(mContext.getResources().getIdentifier(
                    PLPUtils.getDrawableName(feature), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionThree.setVisibility(View.GONE);
            holder.txtPositionThree.setVisibility(View.GONE);
        }
    }

    /**
     * The tag holds the Volley ImageContainer of the last request for this view. Cancelling it
     * keeps a late response for a previous product from painting a recycled view.
     */
    private void imageLoaderDisplayImage(String url, final ImageView imageView, final ImageView ivDefaultImage) {
        if (imageView != null) {
            imageView.setImageDrawable(null);
            Object previousRequest = imageView.getTag();
            if (previousRequest instanceof ImageLoader.ImageContainer)
                ((ImageLoader.ImageContainer) previousRequest).cancelRequest();
        }
        // With no URL the view stays cleared, and the default image's visibility is left as it
        // was.
        if (url == null)
            return;
        try {
            ImageLoader imageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
            // The new container is stored in the tag so the next bind of this view can cancel it.
            // Any exception is logged instead of thrown.
            imageView.setTag(imageLoader.get(url, new MyImageListener(imageView, ivDefaultImage)));
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Swaps the default placeholder for the loaded bitmap once Volley delivers it.
     */
    private class MyImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;
        private ImageView imageViewDefault;

        MyImageListener(ImageView imageView, ImageView imageViewDefault) {
            this.imageView = imageView;
            this.imageViewDefault = imageViewDefault;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (response != null) {
                Bitmap bitmap = response.getBitmap();
                // Volley's ImageLoader can call onResponse immediately with a null bitmap on a
                // cache miss and call it again when the image arrives. A null bitmap is ignored,
                // so the placeholder stays until the real image comes.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);

                    this.imageView.setVisibility(View.VISIBLE);
                    this.imageViewDefault.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }
}
