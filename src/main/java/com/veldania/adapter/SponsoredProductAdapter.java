/*
 * Binds sponsored products into fixed-width cards that show the capitalised name, prices, image
 * and feature-icon slots, and opens a product's detail page when its card is tapped. The card
 * width is computed once in the constructor from CommonUtils.getHomePageBlockWidth with a factor
 * of 2.2 and applied to every bound card. Image loading and product opening go through
 * HomeActivity, so the host activity must be one for those steps to take effect. Each risky step
 * is wrapped so that a failure is logged without stopping the rest of the bind.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.os.Bundle;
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
import com.veldania.bean.PDP.SponseredProductsBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;

import java.util.ArrayList;

public class SponsoredProductAdapter extends RecyclerView.Adapter<SponsoredProductAdapter.PersonalizeProductVH> {

    private Activity mActivity;
    private ArrayList<SponseredProductsBean> sponseredProductsBeanArrayList;
    /**
     * Card width returned for the factor 2.2, not the full screen width; it is used directly as a
     * layout width, so it is in pixels, and it stays fixed for the adapter's lifetime.
     */
    private int screenWidth;
    private boolean isHasPostionOne = false;
    private boolean isHasPostionTwo = false;

    public SponsoredProductAdapter(Activity mActivity, ArrayList<SponseredProductsBean> sponseredProductsBeanArrayList) {
        this.mActivity = mActivity;
        this.sponseredProductsBeanArrayList = sponseredProductsBeanArrayList;
        screenWidth = CommonUtils.getHomePageBlockWidth(mActivity, 2.2f);
        checkSurety();
    }

    @Override
    public PersonalizeProductVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_rv_feature_recommendation, parent, false);
        return new PersonalizeProductVH(v);
    }

    @Override
    public void onBindViewHolder(PersonalizeProductVH personalizeProductVH, int i) {
        final SponseredProductsBean sponseredProductsBean = sponseredProductsBeanArrayList.get(i);
        // A null entry is skipped, so its holder keeps whatever it showed when last bound.
        if (sponseredProductsBean != null) {
            // set width to each block
            personalizeProductVH.rlMain.getLayoutParams().width = screenWidth;
            // product name
            if (Utils.objectValidator(sponseredProductsBean.productName)) {
                // When the name fails validation, the text view is left as it was.
                personalizeProductVH.tvProductName.setText(WordUtils.capitalize(sponseredProductsBean.productName));
            }

            // a, b and c hold the list price, sale price and discount percentage, each staying 0
            // when its field fails validation; all three go to Utils.discountSetting together with
            // the first and final price views.
            int a = 0, b = 0, c = 0;
            if (Utils.objectValidator(sponseredProductsBean.price)) {
                a = sponseredProductsBean.price;
            }
            // available price
            if (Utils.objectValidator(sponseredProductsBean.salePrice)) {
                b = sponseredProductsBean.salePrice;
            }
            // discount percentage
            if (Utils.objectValidator(sponseredProductsBean.discountPerc)) {
                c = sponseredProductsBean.discountPerc;
            }
            try {
                Utils.discountSetting(a, b, c, personalizeProductVH.tvFirstPrice, personalizeProductVH.tvFinalPrice);
            } catch (Exception e) {
                Logger.log(e);
            }

            // product image
            try {
                ((HomeActivity) mActivity).imageLoaderDisplayImage(sponseredProductsBean.imageUrl, personalizeProductVH.imageView, "", "", "", personalizeProductVH.imageViewDefault, null);
            } catch (Exception e) {
                Logger.log(e);
            }

            // The listener captures this bind's bean, and a new one is set on every bind. It opens
            // the detail page only when the activity is a HomeActivity, passing the product id,
            // name and target URL with the label PDP.
            personalizeProductVH.viewMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sponseredProductsBean != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("product_name", sponseredProductsBean.productName);
                        bundle.putString("product_id", sponseredProductsBean.productId);
                        if (mActivity instanceof HomeActivity) {
                            Utils.openProductDetail(mActivity, sponseredProductsBean.productId, sponseredProductsBean.productName, sponseredProductsBean.targetUrl, "PDP");
                        }
                    }
                }
            });
            try {
                // A failure while setting the icon slots is logged rather than thrown, so the card
                // stays bound.
                setIcons(personalizeProductVH, sponseredProductsBean);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A list that Utils.objectValidator rejects counts as empty, giving no cards.
        if (Utils.objectValidator(sponseredProductsBeanArrayList)) {
            return sponseredProductsBeanArrayList.size();
        } else return 0;
    }

    /**
     * Holds every view of one card, looked up once when the holder is created so that binding
     * needs no id lookups.
     */
    class PersonalizeProductVH extends RecyclerView.ViewHolder {
        private RelativeLayout rlMain;
        private ImageView imageView;
        private ImageView imageViewDefault;
        private View viewMain;
        private LinearLayout llFeatureIcon;
        private RelativeLayout rlPrice;
        private TextView tvOfferPercentage;
        private TextView tvFirstPrice;
        private TextView tvFinalPrice;
        private TextView tvProductName;
        private ImageView imgPositionOne;
        private ImageView imgPositionTwo;
        private ImageView imgPositionThree;
        private TextView txtPositionTwo;
        private TextView txtPositionThree;

        public PersonalizeProductVH(View itemView) {
            super(itemView);
            rlMain = (RelativeLayout) itemView.findViewById(R.id.rl_main);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            imageViewDefault = (ImageView) itemView.findViewById(R.id.image_default);
            viewMain = itemView.findViewById(R.id.ll_main);
            llFeatureIcon = (LinearLayout) itemView.findViewById(R.id.rl_feature_icon);
            rlPrice = (RelativeLayout) itemView.findViewById(R.id.rl_price);
            tvOfferPercentage = (TextView) itemView.findViewById(R.id.tv_offer_percent);
            tvFirstPrice = (TextView) itemView.findViewById(R.id.tv_firstPrice);
            tvFinalPrice = (TextView) itemView.findViewById(R.id.tv_finalPrice);
            tvProductName = (TextView) itemView.findViewById(R.id.tv_productName);
            imgPositionOne = (ImageView) itemView.findViewById(R.id.img_position_one);
            imgPositionTwo = (ImageView) itemView.findViewById(R.id.img_position_two);
            imgPositionThree = (ImageView) itemView.findViewById(R.id.img_position_three);
            txtPositionTwo = (TextView) itemView.findViewById(R.id.tv_position_two);
            txtPositionThree = (TextView) itemView.findViewById(R.id.tv_position_three);
        }
    }

    /**
     * Shows slot one with the drawable whose name PLPUtils.getDrawableName derives from iconName,
     * resolved at run time through getIdentifier in this app's package. When hidden, the slot is
     * INVISIBLE, so it keeps its space in the layout.
     */
    private void setPositionOne(PersonalizeProductVH personalizeProductVH, boolean isView, String iconName) {
        if (isView) {
            personalizeProductVH.imgPositionOne.setVisibility(View.VISIBLE);
            personalizeProductVH.imgPositionOne.setImageResource(mActivity.getResources().getIdentifier(PLPUtils.getDrawableName(iconName), "drawable", mActivity.getPackageName()));
        } else {
            personalizeProductVH.imgPositionOne.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Works like slot one but also shows a heading from PLPUtils.getHeadingName; hidden views stay
     * INVISIBLE and keep their space.
     */
    private void setPositionTwo(PersonalizeProductVH personalizeProductVH, boolean isView, String iconName) {
        if (isView) {
            personalizeProductVH.imgPositionTwo.setVisibility(View.VISIBLE);
            personalizeProductVH.txtPositionTwo.setVisibility(View.VISIBLE);
            personalizeProductVH.txtPositionTwo.setText(PLPUtils.getHeadingName(iconName));
            personalizeProductVH.imgPositionTwo.setImageResource(mActivity.getResources().getIdentifier(PLPUtils.getDrawableName(iconName), "drawable", mActivity.getPackageName()));
        } else {
            personalizeProductVH.imgPositionTwo.setVisibility(View.INVISIBLE);
            personalizeProductVH.txtPositionTwo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same as slot two except that hiding uses GONE, so this slot's image and text give up their
     * space in the layout.
     */
    private void setPositionThree(PersonalizeProductVH personalizeProductVH, boolean isView, String iconName) {
        if (isView) {
            personalizeProductVH.imgPositionThree.setVisibility(View.VISIBLE);
            personalizeProductVH.txtPositionThree.setVisibility(View.VISIBLE);
            personalizeProductVH.txtPositionThree.setText(PLPUtils.getHeadingName(iconName));
            personalizeProductVH.imgPositionThree.setImageResource(mActivity.getResources().getIdentifier(PLPUtils.getDrawableName(iconName), "drawable", mActivity.getPackageName()));

        } else {
            personalizeProductVH.imgPositionThree.setVisibility(View.GONE);
            personalizeProductVH.txtPositionThree.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all three slots to hidden on every bind, so no icon from a recycled card stays
     * visible. iconName is null in each call, and it is read only when a slot is shown.
     */
    private void setIcons(PersonalizeProductVH personalizeProductVH, SponseredProductsBean sponseredProductsBean) {
        setPositionOne(personalizeProductVH, false, null);
        setPositionTwo(personalizeProductVH, false, null);
        setPositionThree(personalizeProductVH, false, null);
    }

    private void checkSurety() {
    }
}
