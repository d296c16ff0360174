/*
 * Shows the products of an order as editable cards in a RecyclerView and records the buyer's
 * variant choices back into the beans. Each bind fills a card from one OrderProductBean, adds one
 * tappable row per available option, and loads the product image through the shared Volley image
 * loader. Tapping a row opens a bottom sheet of that option's variants, and the pick is stored in
 * the bean's selectedVariants map keyed by option id, so callers read the edits through
 * getProductBeanList. The Context captured in onCreateViewHolder is used by binding, image loading
 * and the sheet, so a holder must be created before any of them run.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cocosw.bottomsheet.BottomSheet;
import com.veldania.R;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the caller rather than copied, so the sheet listener's writes to
     * selectedVariants land in the caller's own beans.
     */
    private List<OrderProductBean> productBeanList = new ArrayList<>();
    /**
     * Set from the parent in onCreateViewHolder and null until the first holder is created; later
     * used to inflate variant rows, reach the Volley singleton and build the bottom sheet.
     */
    private Context context;
    /**
     * Fallback image path, tried when a product image gives no bitmap or fails; it goes through
     * the same URL rule as product paths.
     */
    public String imagePath = "";

    public EditOrderAdapter(List<OrderProductBean> productBeanList) {
        this.productBeanList = productBeanList;
    }

    public void setImagePath(String path){
        this.imagePath = path;
    }

    /**
     * Replaces the list and redraws every row; selections made before the swap stay only in the
     * old beans.
     */
    public void setProductBeanList(List<OrderProductBean> list) {
        this.productBeanList = list;
        notifyDataSetChanged();
    }

    public List<OrderProductBean> getProductBeanList() {
        return productBeanList;
    }

    /**
     * Caches the views of one item_edit_order_product card so each bind avoids repeated lookups.
     */
    private class OrderItemHolder extends RecyclerView.ViewHolder {

        TextView tvProductName;
        ImageView ivProductImage;
        TextView tvQty;
        TextView tvSellingPrice;
        TextView tvTxtSellingPrice;
        TextView tvTxtSubtotal;
        TextView tvSubtotal;
        TextView tvVariants;
        TextView tvSize;
        TextView tvColor;
        View rlVariants;
        Spinner spinnerColor;
        Spinner spinnerSize;
        LinearLayout llVariant;
        CardView cvVariants;
        View vSize;
        View vColor;

        OrderItemHolder(View itemView){
            super(itemView);

            tvProductName = (TextView) itemView.findViewById(R.id.tv_product_name);
            ivProductImage = (ImageView) itemView.findViewById(R.id.iv_product_image);
            tvQty = (TextView) itemView.findViewById(R.id.tv_qty);
            tvSellingPrice = (TextView) itemView.findViewById(R.id.tv_selling_price);
            tvTxtSellingPrice = (TextView) itemView.findViewById(R.id.tv_txt_selling_price);
            tvTxtSubtotal = (TextView) itemView.findViewById(R.id.tv_txt_subtotal);
            tvSubtotal = (TextView) itemView.findViewById(R.id.tv_subtotal);
            tvVariants = (TextView) itemView.findViewById(R.id.tv_variants);
            tvSize = (TextView) itemView.findViewById(R.id.tv_size);
            tvColor = (TextView) itemView.findViewById(R.id.tv_color);
            rlVariants = itemView.findViewById(R.id.rl_variants);
            spinnerColor = (Spinner) itemView.findViewById(R.id.spnr_color);
            spinnerSize = (Spinner) itemView.findViewById(R.id.spnr_size);
            llVariant= (LinearLayout) itemView.findViewById(R.id.ll_variant);
            cvVariants= (CardView) itemView.findViewById(R.id.cv_variants);
            vSize=itemView.findViewById(R.id.v_size);
            vColor=itemView.findViewById(R.id.v_color);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new EditOrderAdapter.OrderItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_edit_order_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder builds an OrderItemHolder for every view type.
        final OrderItemHolder orderItemHolder = (OrderItemHolder) holder;

        orderItemHolder.tvProductName.setText(productBeanList.get(position).productName);
        orderItemHolder.tvQty.setText(productBeanList.get(position).amount + "");
        // The price, its label and the subtotal label are hidden on every bind, so this card shows
        // only name, quantity, image and variants.
        orderItemHolder.tvSellingPrice.setVisibility(View.GONE);
        orderItemHolder.tvTxtSellingPrice.setVisibility(View.GONE);
        orderItemHolder.tvTxtSubtotal.setVisibility(View.GONE);

        // The variant card appears only when availableProductOptions passes Utils.objectValidator;
        // otherwise it is hidden and no rows are built.
        if(Utils.objectValidator(productBeanList.get(position).availableProductOptions)){
            orderItemHolder.cvVariants.setVisibility(View.VISIBLE);
            orderItemHolder.llVariant.setVisibility(View.VISIBLE);
            // Entries left in llVariant by earlier binds of a recycled holder are cleared before
            // the new ones are appended.
            orderItemHolder.llVariant.removeAllViews();
            for(int i=0; i<productBeanList.get(position).availableProductOptions.size(); i++) {
                RelativeLayout rlParent = (RelativeLayout) LayoutInflater.from(context)
                        .inflate(R.layout.item_change_variant, null, false);
                TextView tvVariantName = (TextView) rlParent.findViewById(R.id.tv_variant_name);
                TextView tvChange = (TextView) rlParent.findViewById(R.id.tv_change_text);
                // Any option whose name contains "size" in any case, such as "Shoe Size", is
                // labelled "Change Size"; the others read "Change " plus the name, such as "Change
                // Color".
                if(productBeanList.get(position).availableProductOptions.get(i).name.toLowerCase().contains("size")){
                    tvChange.setText("Change Size");
                }else{
                    tvChange.setText("Change " + productBeanList.get(position).availableProductOptions.get(i).name);
                }
                // Shows the variant currently ordered for this option, looked up in the options
                // map by optionId; if the lookup throws, for example because there is no entry for
                // that id, the label is left empty.
                try {
                    tvVariantName.setText(productBeanList.get(position).options.get(productBeanList.get(position).availableProductOptions.get(i).optionId).variantName);
                }catch (Exception e){
                    tvVariantName.setText("");
                }
                // The sheet title uses the raw option name, so a "Shoe Size" row opens a sheet
                // titled "Change Shoe Size"; position and optionId are fixed at bind time.
                rlParent.setOnClickListener(onClickListener("Change " + productBeanList.get(position).availableProductOptions.get(i).name, position, productBeanList.get(position).availableProductOptions.get(i).optionId, productBeanList.get(position).availableProductOptions.get(i).productVariants));
                orderItemHolder.llVariant.addView(rlParent);
            }
        }else {
            orderItemHolder.cvVariants.setVisibility(View.GONE);
        }

        loadImage(orderItemHolder.ivProductImage, productBeanList.get(position).productImage);
        // options must be non-null here; its entries are joined as optionName, " : " and the
        // value's toString, with a comma and two spaces between them, so two entries give "A : x,
        // B : y".
        if(productBeanList.get(position).options.size() > 0) {
            String text = "";
            for (Map.Entry entry : productBeanList.get(position).options.entrySet()) {
                OrderProductBean.ProductVariant productVariant = (OrderProductBean.ProductVariant) entry.getValue();
                if(text.length() > 0){
                    text = text + ",  " + productVariant.optionName + " : " + entry.getValue();
                }else{
                    text = productVariant.optionName + " : " + entry.getValue();
                }
            }
            orderItemHolder.tvVariants.setText(text);
            orderItemHolder.rlVariants.setVisibility(View.VISIBLE);
        }else{
            orderItemHolder.rlVariants.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a row listener that closes over the option's title, id and variant list, so the sheet
     * needs no lookup back into the row.
     */
    private View.OnClickListener onClickListener(final String key, final int position, final String id, final List<OrderProductBean.ProductVariant> productVariants){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheet((RelativeLayout) view, key, productVariants, id, position);
            }
        };
    }

    private AdapterView.OnItemSelectedListener onSpinnerSelect(final int position, final String id, final List<OrderProductBean.ProductVariant> productVariants){
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                if(productBeanList.get(position).selectedVariants == null){
                    productBeanList.get(position).selectedVariants = new HashMap<>();
                }
                if(i == 0){
                    productBeanList.get(position).selectedVariants.remove(id);
                    return;
                }
                productBeanList.get(position).selectedVariants.put(id, productVariants.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    // Loads the product image; falls back to the adapter-wide imagePath when the product image is missing or fails.
    private void loadImage(final ImageView ivProdImage, final String imagePath) {
        // Any path containing "http" anywhere is used as given, and any other is appended to a
        // fixed CDN base, so "p/1.jpg" becomes the base followed by "p/1.jpg".
        String url = "";
        if (imagePath.contains("http")) {
            url = imagePath;
        } else {
            url = "http://cdn1.veldania.com/" + imagePath;
        }

        VolleySingleton.getInstance(context).getImageLoader().get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                // The bitmap is set even when it is null, which clears the view while an immediate
                // cache miss waits for the network.
                ivProdImage.setImageBitmap(response.getBitmap());
                // A final (non-immediate) response with no bitmap retries once with the fallback
                // path; the equality check stops it calling itself with the same path forever.
                if(EditOrderAdapter.this.imagePath != null && !EditOrderAdapter.this.imagePath.equalsIgnoreCase(imagePath)){
                    if (response.getBitmap() == null && !isImmediate) loadImage(ivProdImage, EditOrderAdapter.this.imagePath);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(error);
                // On error the fallback is tried only if it contains "http:" and differs from the
                // failed path; the retry passes the fallback itself, so a second failure ends
                // there.
                if(EditOrderAdapter.this.imagePath.contains("http:") && !EditOrderAdapter.this.imagePath.equalsIgnoreCase(imagePath)){
                    loadImage(ivProdImage, EditOrderAdapter.this.imagePath);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (productBeanList.isEmpty()) {
            return 0;
        } else {
            return productBeanList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every bound position is below the list size and gets type 1, and onCreateViewHolder
        // ignores the type and inflates the same card either way.
        return position == productBeanList.size() ? 0 : 1;
    }

    private void showBottomSheet(final RelativeLayout view, String title, final List<OrderProductBean.ProductVariant> productVariants, final String id, final int position){
        // Each sheet item's id is its index in productVariants, so the id j given to the listener
        // indexes straight back into that list.
        BottomSheet.Builder builder = new BottomSheet.Builder(context, R.style.BottomSheet_Dialog);
        builder.title(title);
        for(int i=0; i<productVariants.size(); i++){
            builder.sheet(i, productVariants.get(i).toString());
        }
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int j) {
                // The map is created on first use; a new pick for the same option id replaces the
                // earlier one, and the row's label is updated to match.
                if(productBeanList.get(position).selectedVariants == null){
                    productBeanList.get(position).selectedVariants = new HashMap<>();
                }
                ((TextView)view.findViewById(R.id.tv_variant_name)).setText(productVariants.get(j).toString());
                productBeanList.get(position).selectedVariants.put(id, productVariants.get(j));
            }
        });
        builder.show();
    }

}
