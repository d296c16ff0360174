/*
 * Binds the combo product cards of a personalised block to a RecyclerView, one card per product in
 * the parent bean's list, each showing prices, name, badge icons, a remotely loaded image and a
 * combo checkbox. Ticking or unticking a card updates that bean's isChecked flag and
 * comboBeanList, then passes the whole list to the registered listener. Tapping a card reports a
 * tracker click and opens product details: inside HomeActivity by adding a fragment, and from the
 * payment result, order detail or return detail screens by finishing that screen and sending a
 * local "open_pdp" broadcast. Badge slot visibility uses two flags computed once in the
 * constructor from every product, so the parent bean must already hold its products when the
 * adapter is built.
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
import android.widget.CheckBox;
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

import java.util.ArrayList;
import java.util.List;

public class PersonalizeComboAdapter extends RecyclerView.Adapter<PersonalizeComboAdapter.PersonalizeProductVH> {
    /**
     * Source of every row; getItemCount sizes the list from it and onBindViewHolder indexes into
     * the same product list.
     */
    private PersonalizeParentBean personalizeParentBean;
    private Context mContext;
    /**
     * Pixel width given to each card's root layout, computed once in the constructor from
     * CommonUtils.getHomePageBlockWidth with a factor of 2.2.
     */
    private int screenWidth;
    /**
     * One tracker bean shared by all rows; each card click overwrites its clickedProductId and
     * abFlag before reporting, so it holds the most recently clicked product.
     */
    private PersonalizeTrackerBean personalizeTrackerBean;
    /**
     * Set only by checkSurety; while false, setIcons hides the whole feature icon row on every
     * card with GONE.
     */
    private boolean isHasPostionTwo;
    /**
     * Set only by checkSurety; while false, the position-one badge image is GONE on every card
     * rather than just INVISIBLE.
     */
    private boolean isHasPostionOne;
    /**
     * Receives the selected list after each checkbox toggle; while it is null, a tap leaves the
     * bean flag and comboBeanList unchanged.
     */
    private PersonalizeComboAdapter.OnCheckBoxClickLisners oncheckClick;
    ArrayList<Integer> selcetedlist = new ArrayList<Integer>();
    /**
     * Products currently ticked for the combo; addParentProduct replaces the list and the checkbox
     * handler adds to or removes from it.
     */
    ArrayList<PersonalizeProductBean> comboBeanList = new ArrayList<PersonalizeProductBean>();

    /**
     * Keeps the context, which later selects how a card click opens product details, and runs
     * checkSurety so the badge flags exist before the first bind.
     */
    public PersonalizeComboAdapter(Context context, PersonalizeParentBean personalizeParentBean, PersonalizeTrackerBean personalizeTrackerBean) {
        this.mContext = context;
        this.personalizeParentBean = personalizeParentBean;
        this.personalizeTrackerBean = personalizeTrackerBean;
        screenWidth = CommonUtils.getHomePageBlockWidth(context, 2.2f);
        selcetedlist.add(0);
        checkSurety();
    }

    /**
     * Must be called for checkbox taps to have any effect, because the click handler does nothing
     * while oncheckClick is null.
     */
    public void registerLisner(ProductDetailsFragment context) {
        try {
            oncheckClick = context;
            Logger.d("context==========" + oncheckClick);
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the caller's list object itself, so later toggles add and remove entries in that same
     * list.
     */
    public void addParentProduct(ArrayList<PersonalizeProductBean> comboBean) {
        this.comboBeanList = comboBean;
    }

    // Determines whether any product carries a badge for position one or for positions above one
    private void checkSurety() {
        // Example: badges at positions "1" and "3" set both flags, while a single badge at "2"
        // sets only isHasPostionTwo; products with null badgesInfo are skipped.
        if (Utils.objectValidator(personalizeParentBean)) {
            List<PersonalizeProductBean> list = personalizeParentBean.getPersonalizeProductBeanArrayList();
            if (Utils.objectValidator(list)) {
                for (PersonalizeProductBean personalizeProductBean : list) {
                    if (personalizeProductBean.badgesInfo == null) continue;
                    for (BadgesInfo badgesInfo : personalizeProductBean.badgesInfo) {
                        // Position one is matched as the text "1", while the second flag is set by
                        // any numeric position above 1.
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
    public PersonalizeProductVH onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_combo_pdp, viewGroup, false);
        PersonalizeProductVH vh = new PersonalizeProductVH(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final PersonalizeProductVH holder, int position) {
        // Position indexes the same list whose size getItemCount returns.
        final PersonalizeProductBean personalizeProductBean = personalizeParentBean.getPersonalizeProductBeanArrayList().get(position);
        if (personalizeProductBean != null) {
            // deal with width of item
            holder.rlMain.getLayoutParams().width = screenWidth;
            // Category message and offer percentage are hidden on every bind, whatever the product
            // holds.
            holder.tvCategoryMessage.setVisibility(View.GONE);
            holder.tvOfferPercentage.setVisibility(View.GONE);

            // Each price is parsed to an int, or 0 when the field fails objectValidator;
            // Utils.discountSetting then fills the first and final price views from the three
            // values.
            Utils.discountSetting(
                    Utils.objectValidator(personalizeProductBean.price) ? Utils.parseInt(personalizeProductBean.price) : 0,
                    Utils.objectValidator(personalizeProductBean.sellingPrice) ? Utils.parseInt(personalizeProductBean.sellingPrice) : 0,
                    Utils.objectValidator(personalizeProductBean.secondPrice) ? Utils.parseInt(personalizeProductBean.secondPrice) : 0,
                    holder.tvFirstPrice, holder.tvFinalPrice);

            if (Utils.objectValidator(personalizeProductBean.productName)) {
                holder.tvProductName.setText(personalizeProductBean.productName);
            }
            //set icons
            setIcons(holder, personalizeProductBean);
            // Without a URL the loader is not called at all.
            if (personalizeProductBean.fullImageUrl != null) {
                imageLoaderDisplayImage(personalizeProductBean.fullImageUrl, holder.imageView, holder.ivDefaultImage);
            }

            // Recycled holders may carry another product's tick, so the box is reset from the bean
            // on every bind.
            holder.cbCombo.setChecked(personalizeProductBean.isChecked);
            holder.cbCombo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (oncheckClick != null) {
                        // A ticked product is being unticked: clear its flag and drop its entries
                        // from comboBeanList.
                        if (personalizeProductBean.isChecked) {
                            try {
                                personalizeProductBean.isChecked = false;
                                if (comboBeanList.size() > 0) {
                                    for (int j = 0; j < comboBeanList.size(); j++) {
                                        // Entries match by productId ignoring case; any exception
                                        // during removal is caught and ignored, and the flag stays
                                        // false.
                                        if (personalizeProductBean.productId.equalsIgnoreCase(comboBeanList.get(j).productId))
                                            comboBeanList.remove(j);
                                    }
                                }

                            } catch (Exception e) {
                            }

                        } else {
                            // An unticked product is being ticked: set its flag and append the
                            // bean to the selected list.
                            personalizeProductBean.isChecked = true;
                            comboBeanList.add(personalizeProductBean);
                        }
                        // Re-syncs the box with the bean after the toggle so the view and the data
                        // agree.
                        holder.cbCombo.setChecked(personalizeProductBean.isChecked);
                        // The listener always receives the entire current selection, not just the
                        // product that changed.
                        oncheckClick.onClick(comboBeanList);
                    }

                }
            });


            holder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Carries the product name and id to whichever screen opens the product
                    // details.
                    Bundle pdpInfoBundle = new Bundle();
                    pdpInfoBundle.putString("product_name", personalizeProductBean.productName);
                    pdpInfoBundle.putString("product_id", personalizeProductBean.productId);
                    // Tracking runs only when the tracker bean and its blockName are valid; the
                    // row index comes from getAdapterPosition at click time.
                    if (Utils.objectValidator(personalizeTrackerBean) && Utils.objectValidator(personalizeTrackerBean.blockName)) {
                        personalizeTrackerBean.clickedProductId = personalizeProductBean.productId;
                        personalizeTrackerBean.abFlag = personalizeProductBean.abFlag;
                        if (Utils.objectValidator(personalizeTrackerBean.clickedProductId)) {
                            PersonalizeProductsUtils.getInstance().trackPersonalizeBlockClick(mContext, holder.getAdapterPosition(), personalizeTrackerBean);
                        }
                    }

                    // Chooses how to open product details from the context type; any other context
                    // leaves the click with no navigation.
                    if (mContext instanceof HomeActivity) {
                        ProductDetailsFragment mProductDetailFragment = new ProductDetailsFragment();
                        try {
                            // The source page is tagged "MyOrders" only when the visible fragment
                            // is MyOrdersReturnFragment; a failed lookup is printed and navigation
                            // continues.
                            if (Utils.getCurrentVisibleFragment((HomeActivity) mContext) instanceof MyOrdersReturnFragment) {
                                pdpInfoBundle.putString("pdp_source_page_name", "MyOrders");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mProductDetailFragment.setArguments(pdpInfoBundle);
                        ((VeldaniaBaseActivity) mContext).addFragment(mProductDetailFragment, "product_detail");

                    } else if (mContext instanceof PaymentResultActivity) {
                        ((PaymentResultActivity) mContext).finish();
                        // Each of these screens finishes itself, then sends an "open_pdp" local
                        // broadcast with the bundle and its own source page name, so a receiver
                        // registered for that action opens the product page.
                        pdpInfoBundle.putString("pdp_source_page_name", "ThankYou");
                        Intent openNewPdp = new Intent("open_pdp");
                        openNewPdp.putExtras(pdpInfoBundle);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(openNewPdp);

                    } else if (mContext instanceof OrderDetailsActivity) {
                        ((OrderDetailsActivity) mContext).finish();
                        pdpInfoBundle.putString("pdp_source_page_name", "OrderDetail");
                        Intent openNewPdp = new Intent("open_pdp");
                        openNewPdp.putExtras(pdpInfoBundle);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(openNewPdp);

                    } else if (mContext instanceof ReturnDetailActivity) {
                        ((ReturnDetailActivity) mContext).finish();
                        pdpInfoBundle.putString("pdp_source_page_name", "ReturnDetail");
                        Intent openNewPdp = new Intent("open_pdp");
                        openNewPdp.putExtras(pdpInfoBundle);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(openNewPdp);

                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the parent bean or its product list fails objectValidator, so an empty or
        // missing list shows no cards.
        return (Utils.objectValidator(personalizeParentBean) && Utils.objectValidator(personalizeParentBean.getPersonalizeProductBeanArrayList())) ? personalizeParentBean.getPersonalizeProductBeanArrayList().size() : 0;
    }

    /**
     * Caches the card's views; lookups through view and through itemView use the same root, since
     * super(view) sets itemView.
     */
    class PersonalizeProductVH extends RecyclerView.ViewHolder {
        private TextView tvFinalPrice;
        private TextView tvFirstPrice, tvOfferPercentage;

        private RelativeLayout rlMain;

        private ImageView imageView, ivDefaultImage;
        private TextView tvProductName;


        private TextView tvCategoryMessage;
        private ImageView imgPositionOne, imgPositionTwo, imgPositionThree;
        private TextView txtPositionTwo, txtPositionThree;
        private LinearLayout llFeatureIcon;
        private CheckBox cbCombo;

        public PersonalizeProductVH(View view) {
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
            imgPositionOne = (ImageView) itemView.findViewById(R.id.img_position_one);
            imgPositionTwo = (ImageView) itemView.findViewById(R.id.img_position_two);
            imgPositionThree = (ImageView) itemView.findViewById(R.id.img_position_three);
            txtPositionTwo = (TextView) itemView.findViewById(R.id.tv_position_two);
            txtPositionThree = (TextView) itemView.findViewById(R.id.tv_position_three);
            cbCombo = (CheckBox) itemView.findViewById(R.id.cb_product_combo);
        }
    }


    /**
     * Both badge slots are first reset to INVISIBLE, so recycled cards lose old badges; position 1
     * fills slot one, positions 2 and 3 fill slot two, and a later badge in the list overwrites an
     * earlier one in the same slot.
     */
    private void setIcons(PersonalizeProductVH holder, PersonalizeProductBean personalizeProductBean) {
        setPositionOne(holder, false, null);
        setPositionTwo(holder, false, null);
        if (Utils.objectValidator(personalizeProductBean) && Utils.objectValidator(personalizeProductBean.badgesInfo)) {
            for (int i = 0; i < personalizeProductBean.badgesInfo.size(); i++) {
                BadgesInfo badge = personalizeProductBean.badgesInfo.get(i);
                if (Utils.parseInt(badge.position) == 1) {
                    setPositionOne(holder, true, badge.imageIdentifier);
                } else if (Utils.parseInt(badge.position) == 2 || Utils.parseInt(badge.position) == 3) {
                    setPositionTwo(holder, true, badge.imageIdentifier);
                }
            }
        }
        // Applied after the per-badge pass, so a block-wide missing flag hides the slot even if
        // this product set it visible.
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
     * Resolves the badge drawable by name with getIdentifier in the app's own package, using the
     * name PLPUtils.getDrawableName derives from the identifier.
     */
    private void setPositionOne(PersonalizeProductVH holder, boolean visibility, String fileName) {
        if (visibility) {
            holder.imgPositionOne.setVisibility(View.VISIBLE);
            holder.imgPositionOne.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(fileName), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionOne.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Like setPositionOne, but also shows the heading text PLPUtils.getHeadingName gives for the
     * same identifier.
     */
    private void setPositionTwo(PersonalizeProductVH holder, boolean visibility, String fileName) {
        if (visibility) {
            holder.imgPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setText(PLPUtils.getHeadingName(fileName));
            holder.imgPositionTwo.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(fileName), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionTwo.setVisibility(View.INVISIBLE);
            holder.txtPositionTwo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the image first so a recycled card does not show the previous product's bitmap while
     * the new one loads; load errors are logged.
     */
    private void imageLoaderDisplayImage(String url, ImageView imageView, ImageView imageViewDefault) {

        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        if (url == null) {

            return;
        }
        try {
            VolleySingleton.getInstance(mContext).getImageLoader().get(url, new MyImageListener(imageView, imageViewDefault));

        } catch (Exception e) {

            Logger.log(e);
        }
    }


    /**
     * Volley may call onResponse immediately with no bitmap while a request is in flight, so the
     * bitmap is shown and the placeholder hidden only once a non-null bitmap arrives.
     */
    private class MyImageListener implements ImageLoader.ImageListener {

        private ImageView imageView, imageViewDefault;

        MyImageListener(ImageView view, ImageView viewDefault) {
            imageView = view;
            imageViewDefault = viewDefault;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
            if (response != null) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                    imageViewDefault.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError arg0) {
        }
    }

    /**
     * Implemented by ProductDetailsFragment, as registerLisner's parameter type shows; called with
     * the full selected list after every toggle.
     */
    public interface OnCheckBoxClickLisners {
        public void onClick(ArrayList<PersonalizeProductBean> productBeanArrayList);
    }
}
