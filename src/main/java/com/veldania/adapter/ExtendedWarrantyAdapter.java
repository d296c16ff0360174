/*
 * Lists the extended warranty plans offered with a product, lets the user pick at most one, and
 * reports every change of pick to the owning ProductDetailsFragment through updateBuyNowPrice. The
 * pick lives in selectedPosition, which starts at the first plan and is set to -1 when nothing is
 * chosen. Binding copies the pick onto each bound plan's checked flag and highlights that row. The
 * expand flag limits the list to its first plan when true and shows all plans when false. Each row
 * also loads its plan image and opens the plan's own product page from its info view.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;

public class ExtendedWarrantyAdapter extends RecyclerView.Adapter<ExtendedWarrantyAdapter.ExtendedWarrantyViewHolder> {

    private Context mContext;
    private ArrayList<ProductInfoBean.ExtendedWarranty> extendedWarrantyList;
    /**
     * True shows only the first plan; see getItemCount.
     */
    private boolean expand = true;

    private ProductInfoBean productInfoBean;
    private ProductDetailsFragment fragment;
    /**
     * Index of the picked plan, or -1 for none; getSelectedPos exposes it to callers.
     */
    private int selectedPosition = 0;
    private int counter = 0;

    public ExtendedWarrantyAdapter(Context mContext, ProductDetailsFragment fragment, ProductInfoBean productInfoBean) {
        this.mContext = mContext;
        this.extendedWarrantyList = productInfoBean.extendedWarrantyList;
        this.productInfoBean = productInfoBean;
        this.fragment = fragment;
        // Reports the default pick of plan 0 at once, so the fragment's buy-now price includes it
        // before any row is bound.
        fragment.updateBuyNowPrice(selectedPosition);
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        notifyDataSetChanged();
    }

    @Override
    public ExtendedWarrantyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_rv_extended_warranty, parent, false);
        return new ExtendedWarrantyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ExtendedWarrantyViewHolder extendedWarrantyViewHolder, final int position) {
        final ProductInfoBean.ExtendedWarranty extendedWarranty = extendedWarrantyList.get(position);
        if (extendedWarranty != null) {
            if (Utils.objectValidator(extendedWarranty.label)) {
                extendedWarrantyViewHolder.tvWarrantyLabel.setText(extendedWarranty.label);
            }

            if (Utils.objectValidator(extendedWarranty.price)) {
                extendedWarrantyViewHolder.tvPrice.setText("₹" + extendedWarranty.price);
            }
            // Only bound rows get their checked flag rewritten, so plans beyond the shown count
            // keep whatever flag they had.
            if (position == selectedPosition) {
                extendedWarranty.checked = true;
                extendedWarrantyViewHolder.cbWarranty.setChecked(true);
                extendedWarrantyViewHolder.llExtendedWarranty.setBackgroundColor(Color.parseColor("#f6fbff"));
            } else {
                extendedWarranty.checked = false;
                extendedWarrantyViewHolder.cbWarranty.setChecked(false);
                extendedWarrantyViewHolder.llExtendedWarranty.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            if (Utils.objectValidator(extendedWarranty.imageUrl)) {
                ImageLoader imageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
                imageLoader.get(extendedWarranty.imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        extendedWarrantyViewHolder.ivProduct.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed load, like a missing URL below, falls back to the bundled
                        // extended warranty image.
                        extendedWarrantyViewHolder.ivProduct.setImageResource(R.drawable.pdp_extendedwarranty);
                        Logger.log(error);
                    }
                });
            } else {
                extendedWarrantyViewHolder.ivProduct.setImageResource(R.drawable.pdp_extendedwarranty);
            }
            extendedWarrantyViewHolder.llExtendedWarranty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picked row clears the pick, and tapping another row moves it
                    // there. Example: with 0 picked, tapping 0 gives -1, then tapping 2 gives 2.
                    if (selectedPosition == position) {
                        selectedPosition = -1;
                    } else {
                        selectedPosition = position;
                    }
                    fragment.updateBuyNowPrice(selectedPosition);
                    // A full rebind, so the previously picked row loses its check and highlight.
                    notifyDataSetChanged();
                }
            });
            extendedWarrantyViewHolder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext must be an Activity for this cast to succeed.
                    Utils.openProductDetail((Activity) mContext, extendedWarranty.pid, extendedWarranty.seoName, "", "product_detail");
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // With expand true only the first plan is shown, even when a later plan is picked.
        if (expand) {
            return 1;
        } else {
            return extendedWarrantyList.size();
        }
    }

    class ExtendedWarrantyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvWarrantyLabel, tvPrice;
        private CheckBox cbWarranty;
        private LinearLayout llExtendedWarranty;
        private View info;
        private ImageView ivProduct;

        public ExtendedWarrantyViewHolder(View itemView) {
            super(itemView);
            tvWarrantyLabel = (TextView) itemView.findViewById(R.id.tv_warranty_label);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            cbWarranty = (CheckBox) itemView.findViewById(R.id.cb_extendedWarranty);
            llExtendedWarranty = (LinearLayout) itemView.findViewById(R.id.ll_extended_warranty);
            info = itemView.findViewById(R.id.info);
            ivProduct = (ImageView) itemView.findViewById(R.id.iv_product);
        }
    }

    /**
     * Returns -1 when no plan is picked.
     */
    public int getSelectedPos() {
        return selectedPosition;
    }
}
