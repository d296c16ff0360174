/*
 * Binds home-page items, each a DynamicProductBean, into cells inflated from one layout, showing a
 * category, product or other card depending on the item's object type and the adapter's type code.
 * The constructor fixes the cell width and scans every item's badges once, setting two
 * adapter-wide flags that each later bind reads to collapse badge slots no item uses. Each bind
 * runs onBindViewHolder, which wires share clicks when type is 30 and then calls
 * showDynamicProductAndCategory. That method fills text, prices, image and click handling through
 * the hosting HomeActivity, and calls setIcons for badges and share buttons. The activity must be
 * a HomeActivity and the list non-null, since both are used without checks.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ShareProduct;
import com.veldania.bean.DynamicProductBean;
import com.veldania.bean.PLP.BadgesInfo;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.Utils;

import java.util.Iterator;
import java.util.List;

public class CustomRVDynamicProductsCategoryAdapter extends RecyclerView.Adapter<CustomRVDynamicProductsCategoryAdapter.CustomViewHolder> {
    /**
     * Object type codes, compared case-insensitively with getObject_type() in
     * showDynamicProductAndCategory; with type 30, A, Z and C items get the category card, and P
     * items get the product card for any type.
     */
    private final static String API_FILTER = "A";
    private final static String CAMP_MANAGER = "Z";
    private final static String CATEGORY = "C";
    private final static String PRODUCT = "P";
    private Activity activity;
    private List<DynamicProductBean> dynamicProductBeanList;
    /**
     * Index of this block within its page, passed unchanged to HomeActivity.onClick for every
     * item.
     */
    private int indexPosition = 0;
    private String title = null;
    private String categoryName = null;
    private String pageName;
    /**
     * Width applied to each cell's rlMain on every bind; computed once in the constructor.
     */
    private int screenWidth;
    /**
     * Adapter-wide flags set only by checkSurety at construction; they describe the list as it was
     * then, and later changes to the list do not update them.
     */
    private boolean isHasPostionTwo, isHasPostionOne;
    /**
     * Layout type code; the value 30 enables the share buttons, the category card branch and the
     * 1.7f width factor.
     */
    private int type;

    public CustomRVDynamicProductsCategoryAdapter(Activity activity, List<DynamicProductBean>
            dynamicProductBeanList, int type, int indexPosition, String title, String categoryName, String pageName) {
        this.activity = activity;
        this.dynamicProductBeanList = dynamicProductBeanList;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;
        isHasPostionTwo = false;
        isHasPostionOne = false;
        // Type 30 passes 1.7f and other types 2.2f; this code only forwards the factor, so its
        // effect on the width is decided by CommonUtils.getHomePageBlockWidth.
        if (type == 30) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 1.7f);
        } else {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.2f);
        }
        // Must run here, before any bind, because showDynamicProductAndCategory reads the two
        // flags it sets; a null list throws from its iterator call.
        checkSurety(dynamicProductBeanList);
    }

    /**
     * Checks whether any product has a badge at position one or at a position above one.
     *
     * @param dynamicProductBeans
     */
    private void checkSurety(List<DynamicProductBean> dynamicProductBeans) {
        Iterator<DynamicProductBean> dynamicProductBeanIterator = dynamicProductBeans.iterator();
        while (dynamicProductBeanIterator.hasNext()) {
            DynamicProductBean dynamicProductBean = dynamicProductBeanIterator.next();
            // Like setIcons, a product without a badge list is skipped.
            if (dynamicProductBean.badgesInfo == null) continue;
            for (BadgesInfo badgesInfo : dynamicProductBean.badgesInfo) {
                // Position one is matched as the exact string "1", ignoring case, while any
                // position that parses above one, such as "2" or "3", sets the second flag; once
                // true, neither flag is cleared.
                if ("1".equalsIgnoreCase(badgesInfo.position)) {
                    isHasPostionOne = true;
                }
                if (Utils.parseInt(badgesInfo.position) > 1) {
                    isHasPostionTwo = true;
                }
            }
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView passes the view type, which getItemViewType already set to the item
        // position; calling it again returns the same value.
        viewType = getItemViewType(viewType);
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_dynamic_products_category, parent, false);
        return new CustomViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        // Share listeners are set only for type 30; each captures the bind-time position and reads
        // the item's object id from the list when clicked.
        if (type == 30) {
            holder.ivWhatsApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The two buttons differ only in the tag and the number passed before null:
                    // this one passes 1 with a WhatsApp tag, and the business button passes 3 with
                    // a WhatsAppBusiness tag; the adapter's title is appended to both tags.
                    new ShareProduct(null, activity, "", "0", dynamicProductBeanList.get(position).getObject_id(), "Home Share Click", "Home|WhatsApp|ShareButton|" + title, 1, null);
                }
            });

            holder.ivWhatsAppBuss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ShareProduct(null, activity, "", "0", dynamicProductBeanList.get(position).getObject_id(), "Home Share Click", "Home|" + "WhatsAppBusiness" + "|ShareButton|" + title, 3, null);
                }
            });

            holder.rlShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The single share button uses the business call when the business package is
                    // installed and falls back to the regular WhatsApp call otherwise, matching
                    // the one-button layouts chosen in setIcons.
                    if(Utils.appInstalledOrNot(activity, "com.whatsapp.w4b")) {
                        new ShareProduct(null, activity, "", "0", dynamicProductBeanList.get(position).getObject_id(), "Home Share Click", "Home|" + "WhatsAppBusiness" + "|ShareButton|" + title, 3, null);
                    }else{

                        new ShareProduct(null, activity, "", "0", dynamicProductBeanList.get(position).getObject_id(), "Home Share Click", "Home|WhatsApp|ShareButton|" + title, 1, null);
                    }
                }
            });
        }


        // Runs for every type, and also sets the badge, share-visibility and stock state.
        showDynamicProductAndCategory(holder, position);
    }

    /**
     * share Button whatsapp share
     *
     * @param position
     * @return
     */
    private View.OnClickListener onShareButtonClick(final int position, final String title) {
        // Builds the same share as the ivWhatsApp listener, but with a caller-supplied title in
        // the tag instead of the adapter's title field.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareProduct(null, activity, "", "0", dynamicProductBeanList.get(position).getObject_id(), "Home Share Click", "Home|WhatsApp|ShareButton|" + title, 1, null);
            }
        };
    }


    @Override
    public int getItemCount() {
        // Counts every item in the list; a null list throws here.
        return dynamicProductBeanList.size();
    }

    private void setIcons(CustomViewHolder holder, DynamicProductBean dynamicProductBean) {

        // Reset all three badge slots first so a reused holder shows none of a previous bind's
        // badges; only the loop below turns slots back on.
        setPositionOne(holder, false, null);
        setPositionTwo(holder, false, null);
        setPositionThree(holder, false, null);

        if (Utils.objectValidator(dynamicProductBean) && Utils.objectValidator
                (dynamicProductBean.badgesInfo)) {
            // A later badge for the same slot overwrites an earlier one: with positions "2" then
            // "3", the second badge's icon and heading end up in the second slot. Positions other
            // than 1, 2 or 3 fill no slot, and the third slot is only ever hidden here.
            for (int i = 0; i < dynamicProductBean.badgesInfo.size(); i++) {
                BadgesInfo badgesInfo = dynamicProductBean.badgesInfo.get(i);
                if (Utils.parseInt(badgesInfo.position) == 1) {
                    setPositionOne(holder, true, badgesInfo.imageIdentifier);

                } else if (Utils.parseInt(badgesInfo.position) == 2 ||
                        Utils.parseInt(badgesInfo.position) == 3) {
                    setPositionTwo(holder, true, badgesInfo.imageIdentifier);
                }
            }
        }

        // Share buttons appear only on product items of type 30, and "P".equalsIgnoreCase
        // tolerates a null object type. The three inner branches cover every install state: no
        // business app gives the single rlShare button with its existing icon, both apps give the
        // two-button llShare1 row, and the business app alone gives rlShare with the business
        // icon.
        if (type == 30 && "P".equalsIgnoreCase(dynamicProductBean.getObject_type())) {

            if (type == 30 && !Utils.appInstalledOrNot(activity, "com.whatsapp.w4b")) {
                holder.llShare1.setVisibility(View.GONE);
                holder.rlShare.setVisibility(View.VISIBLE);
            } else if (type == 30 && Utils.appInstalledOrNot(activity, "com.whatsapp.w4b") && Utils.appInstalledOrNot(activity, "com.whatsapp")) {
                holder.rlShare.setVisibility(View.GONE);
                holder.llShare1.setVisibility(View.VISIBLE);
            }else if (type == 30 && Utils.appInstalledOrNot(activity, "com.whatsapp.w4b")) {
                 holder.llShare1.setVisibility(View.GONE);
                holder.rlShare.setVisibility(View.VISIBLE);
                holder.tvShare.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp_business,0,0,0);
            }

        } else {
            // Every other item hides both share layouts, so a holder never keeps them from an
            // earlier product bind.
            holder.llShare1.setVisibility(View.GONE);
            holder.rlShare.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the position one badge icon
     * @param holder
     * @param iconType
     * @param imageIdentifier
     */
    private void setPositionOne(CustomViewHolder holder, boolean iconType, String imageIdentifier) {
        // The drawable is found by name: PLPUtils.getDrawableName maps the identifier to a
        // resource name, which getIdentifier resolves in this app's package, returning 0 when no
        // drawable has that name.
        if (iconType) {
            holder.imgPositionOne.setVisibility(View.VISIBLE);
            holder.imgPositionOne.setImageResource(activity.getResources().getIdentifier(PLPUtils.getDrawableName
                    (imageIdentifier), "drawable", activity.getPackageName()));
        } else {
            // INVISIBLE keeps the slot's space; showDynamicProductAndCategory later switches it to
            // GONE when no item in the list has a position-one badge.
            holder.imgPositionOne.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows or hides the position two badge icon and heading
     * @param holder
     * @param iconType
     * @param imageIdentifier
     */
    private void setPositionTwo(CustomViewHolder holder, boolean iconType, String imageIdentifier) {
        if (iconType) {
            holder.imgPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setVisibility(View.VISIBLE);
            // The heading text comes from PLPUtils.getHeadingName with the same identifier used to
            // find the icon.
            holder.txtPositionTwo.setText(PLPUtils.getHeadingName(imageIdentifier));
            holder.imgPositionTwo.setImageResource(activity.getResources().getIdentifier(PLPUtils.getDrawableName
                    (imageIdentifier), "drawable", activity.getPackageName()));
        } else {
            holder.imgPositionTwo.setVisibility(View.INVISIBLE);
            holder.txtPositionTwo.setVisibility(View.INVISIBLE);
        }
    }

    /***
     * Shows or hides the position three badge icon and heading
     * @param holder
     * @param iconType
     * @param imageIdentifier
     */
    private void setPositionThree(CustomViewHolder holder, boolean iconType, String imageIdentifier) {
        if (iconType) {
            holder.imgPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setText(PLPUtils.getHeadingName(imageIdentifier));
            holder.imgPositionThree.setImageResource(activity.getResources().getIdentifier(PLPUtils.getDrawableName
                    (imageIdentifier), "drawable", activity.getPackageName()));
        } else {
            // Unlike the other two slots, this one collapses with GONE rather than keeping its
            // space.
            holder.imgPositionThree.setVisibility(View.GONE);
            holder.txtPositionThree.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a category, product or other item depending on its object type.
     * @param holder
     * @param position
     */
    private void showDynamicProductAndCategory(final CustomViewHolder holder, final int position) {
        String targetUrl;
        // The width is written into the cell's existing layout params on every bind, before any
        // content, so each cell takes screenWidth.
        holder.rlMain.getLayoutParams().width = screenWidth;
        // getObject_type() is called on the returned value, so every item must carry a non-null
        // object type. The category card requires type 30; for other types, C, A and Z items fall
        // through to the final branch.
        if (type == 30 && (dynamicProductBeanList.get(position).getObject_type().equalsIgnoreCase(CATEGORY) || dynamicProductBeanList.get(position).getObject_type().equalsIgnoreCase(API_FILTER)
                || dynamicProductBeanList.get(position).getObject_type().equalsIgnoreCase(CAMP_MANAGER))) {
            Log.d("TAG", "type1: " + type);
            // The title wins over the display name; when both fail Utils.objectValidator,
            // tvCatName keeps whatever text it already had.
            if (Utils.objectValidator(dynamicProductBeanList.get(position).getTitle())) {
                holder.tvCatName.setText(dynamicProductBeanList.get(position).getTitle());
            } else if (Utils.objectValidator(dynamicProductBeanList.get(position).getDisplay_name())) {
                holder.tvCatName.setText(dynamicProductBeanList.get(position).getDisplay_name());
            }
            holder.tvCatName.setVisibility(View.VISIBLE);
            holder.tvProductName.setVisibility(View.GONE);
            holder.rlPrice.setVisibility(View.GONE);
            if (Utils.objectValidator(dynamicProductBeanList.get(position).getExtra_text())) {
                holder.tvCategoryMessage.setText(dynamicProductBeanList.get(position).getExtra_text());
            }
            // Each branch builds the same logging string from id, position, display name and group
            // id, and passes it with the banner URL, both image views, page name and category name
            // to HomeActivity.
            targetUrl = Utils.getLoggerData(dynamicProductBeanList.get(position).getObject_id(), position, dynamicProductBeanList.get(position).getDisplay_name(), dynamicProductBeanList.get(position).getGroup_id());
            ((HomeActivity) activity).imageLoaderDisplayImage(dynamicProductBeanList.get(position).getBanner_url(), holder.imageView, targetUrl, pageName, categoryName, holder.ivDefaultImage, null);
            // The click handler comes from HomeActivity.onClick, which receives the object type,
            // the object id parsed to an int, the link URL, this block's index and title, the item
            // position and the item's own title and zone.
            holder.viewMain.setOnClickListener(((HomeActivity) activity).onClick(dynamicProductBeanList.get(position).getObject_type(), Utils.parseInt(dynamicProductBeanList.get(position).getObject_id()), dynamicProductBeanList.get(position).getLink_url(), indexPosition, title, position, dynamicProductBeanList.get(position).getTitle(), categoryName, pageName, dynamicProductBeanList.get(position).getProductZone()));
        } else if (dynamicProductBeanList.get(position).getObject_type().equalsIgnoreCase(PRODUCT)) {
            Log.d("TAG", "type2: " + type);
            holder.tvProductName.setText(dynamicProductBeanList.get(position).getDisplay_name());
            holder.tvCategoryMessage.setVisibility(View.GONE);
            holder.tvCatName.setVisibility(View.GONE);
            holder.tvProductName.setVisibility(View.VISIBLE);
            // Each price is parsed only when valid and defaults to 0 otherwise; for example, a
            // list price of "999", a missing price and a third price of "799" reach
            // discountSetting as 999, 0 and 799, and it fills tvFirstPrice and tvFinalPrice.
            Utils.discountSetting(Utils.objectValidator(dynamicProductBeanList.get(position).getProduct_list_price()) ?
                    Utils.parseInt(dynamicProductBeanList.get(position).getProduct_list_price()) : 0, Utils.objectValidator
                    (dynamicProductBeanList.get(position).getProduct_price()) ? Utils.parseInt(dynamicProductBeanList
                    .get(position).getProduct_price()) : 0, Utils.objectValidator(dynamicProductBeanList.get(position)
                    .getProduct_third_price()) ? Utils.parseInt(dynamicProductBeanList.get(position).getProduct_third_price
                    ()) : 0, holder.tvFirstPrice, holder.tvFinalPrice);

            targetUrl = Utils.getLoggerData(dynamicProductBeanList.get(position).getObject_id(), position, dynamicProductBeanList.get(position).getDisplay_name(), dynamicProductBeanList.get(position).getGroup_id());
            ((HomeActivity) activity).imageLoaderDisplayImage(dynamicProductBeanList.get(position).getBanner_url(), holder.imageView, targetUrl, pageName, categoryName, holder.ivDefaultImage, null);
            holder.viewMain.setOnClickListener(((HomeActivity) activity).onClick(dynamicProductBeanList.get(position).getObject_type(), Utils.parseInt(dynamicProductBeanList.get(position).getObject_id()), dynamicProductBeanList.get(position).getLink_url(), indexPosition, title, position, dynamicProductBeanList.get(position).getTitle(), categoryName, pageName, dynamicProductBeanList.get(position).getProductZone()));
        } else {
            // Reached by any object type other than P, and by C, A or Z when type is not 30; the
            // text goes into tvProductName, with the same title-then-display-name fallback as the
            // category card.
            Log.d("TAG", "type3: " + type);
            holder.tvCatName.setVisibility(View.GONE);
            holder.tvProductName.setVisibility(View.VISIBLE);
            holder.tvCategoryMessage.setVisibility(View.GONE);
            if (Utils.objectValidator(dynamicProductBeanList.get(position).getTitle())) {
                holder.tvProductName.setText(dynamicProductBeanList.get(position).getTitle());
            } else if (Utils.objectValidator(dynamicProductBeanList.get(position).getDisplay_name())) {
                holder.tvProductName.setText(dynamicProductBeanList.get(position).getDisplay_name());
            }

            targetUrl = Utils.getLoggerData(dynamicProductBeanList.get(position).getObject_id(), position, dynamicProductBeanList.get(position).getDisplay_name(), dynamicProductBeanList.get(position).getGroup_id());
            ((HomeActivity) activity).imageLoaderDisplayImage(dynamicProductBeanList.get(position).getBanner_url(), holder.imageView, targetUrl, pageName, categoryName, holder.ivDefaultImage, null);
            holder.viewMain.setOnClickListener(((HomeActivity) activity).onClick(dynamicProductBeanList.get(position).getObject_type(), Utils.parseInt(dynamicProductBeanList.get(position).getObject_id()), dynamicProductBeanList.get(position).getLink_url(), indexPosition, title, position, dynamicProductBeanList.get(position).getTitle(), categoryName, pageName, dynamicProductBeanList.get(position).getProductZone()));
        }
        // Badges and share buttons are set after the branch, so they apply to all three kinds of
        // item.
        setIcons(holder, dynamicProductBeanList.get(position));
        // Only a stock that passes validation and parses to exactly 0 greys the cell: stock "0"
        // shows the out-of-stock label at half opacity, while a missing stock or "5" keeps full
        // opacity and a transparent background. Both states are written on every bind, so a reused
        // holder never keeps the other one.
        if (Utils.objectValidator(dynamicProductBeanList.get(position).getStock()) && Utils.parseInt(dynamicProductBeanList.get(position).getStock()) == 0) {
            holder.rlMain.setBackgroundResource(R.color.gray);
            holder.rlMain.setAlpha(0.5f);
            holder.tvOutOfStock.setVisibility(View.VISIBLE);
        } else {
            holder.rlMain.setAlpha(1f);
            holder.rlMain.setBackgroundResource(R.color.transparent);
            holder.tvOutOfStock.setVisibility(View.GONE);
        }

        try {
            // This runs after setIcons so the list-wide flags win: if no item has a position-one
            // badge, the slot collapses with GONE instead of staying INVISIBLE, and if none has a
            // badge above one, the whole llFeatureIcon row is removed. When any item does, every
            // row keeps that space, even rows without such a badge.
            if (!isHasPostionOne) {
                holder.imgPositionOne.setVisibility(View.GONE);
            }

            if(!isHasPostionTwo){
                holder.llFeatureIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log(e);
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position itself, so each position has its own view type and RecyclerView
        // only reuses a holder for items of that same view type, that is, the same position.
        return position;
    }

    /**
     * Holds every view the binders touch, looked up once at creation; itemView is the same view
     * passed to super, so both lookup styles read the same layout.
     */
    protected class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView tvOutOfStock;
        private RelativeLayout rlMain, rlPrice, rlShare;
        private ImageView imageView, ivDefaultImage, imgPositionOne, imgPositionTwo, imgPositionThree;
        private View viewMain;
        private LinearLayout llFeatureIcon;
        private TextView tvCatName, tvCategoryMessage, tvFirstPrice, tvFinalPrice, tvProductName, txtPositionTwo, txtPositionThree;
        View llShare1;
        TextView tvShare;
        View ivWhatsApp;
        View ivWhatsAppBuss;

        public CustomViewHolder(View view, int i) {
            super(view);
            rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
            tvOutOfStock = (TextView) view.findViewById(R.id.tv_out_of_stock);
            imageView = (ImageView) view.findViewById(R.id.image);
            ivDefaultImage = (ImageView) view.findViewById(R.id.image_default);
            viewMain = (View) view.findViewById(R.id.ll_main);
            llFeatureIcon = (LinearLayout) view.findViewById(R.id.rl_feature_icon);
            rlPrice = (RelativeLayout) view.findViewById(R.id.rl_price);
            tvCatName = (TextView) view.findViewById(R.id.tv_catName);
            tvCategoryMessage = (TextView) view.findViewById(R.id.tv_categoryMessage);
            tvFirstPrice = (TextView) view.findViewById(R.id.tv_firstPrice);
            tvFinalPrice = (TextView) view.findViewById(R.id.tv_finalPrice);
            tvProductName = (TextView) view.findViewById(R.id.tv_productName);
            imgPositionOne = (ImageView) itemView.findViewById(R.id.img_position_one);
            imgPositionTwo = (ImageView) itemView.findViewById(R.id.img_position_two);
            imgPositionThree = (ImageView) itemView.findViewById(R.id.img_position_three);
            txtPositionTwo = (TextView) itemView.findViewById(R.id.tv_position_two);
            txtPositionThree = (TextView) itemView.findViewById(R.id.tv_position_three);
            rlShare = (RelativeLayout) itemView.findViewById(R.id.rl_share);
            llShare1 = (View) itemView.findViewById(R.id.ll_share_1);
            tvShare = (TextView) itemView.findViewById(R.id.tv_share);
            ivWhatsApp = (View) itemView.findViewById(R.id.whatsapp);
            ivWhatsAppBuss = (View) itemView.findViewById(R.id.whatsapp_buss);
        }
    }
}
