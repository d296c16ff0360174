/*
 * Binds commission earnings into rows of product title, order date, commission amount and product
 * image. The Context comes from the parent in onCreateViewHolder and is used for strings and for
 * the shared Volley ImageLoader. Further results are appended to the same list through setdata.
 */
package com.veldania.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.adapter.viewholders.MyEarningViewHolder;
import com.veldania.bean.MyEarningBean.EarningDetail;
import com.veldania.network.VolleySingleton;

import java.util.List;

import static com.veldania.utils.Utils.objectValidator;

public class MyEarningAdapter extends RecyclerView.Adapter<MyEarningViewHolder> {

    private List<EarningDetail> list;
    private Context context;

    public MyEarningAdapter(final List<EarningDetail> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyEarningViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Context is captured here, so it stays null until the first holder exists; loadImage and
        // the price text rely on it.
        context = parent.getContext();

        // Inflate the custom layout
        View cartView = LayoutInflater.from(context).inflate(R.layout.layout_rv_my_earning, parent, false);

        // Return a new holder instance
        return new MyEarningViewHolder(cartView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyEarningViewHolder holder, final int position) {
        final EarningDetail earningDetail = list.get(position);
        // Clears the recycled image first, so a row doesn't show the previous product's picture
        // while its own loads or when it has none.
        holder.ivProductImage.setImageDrawable(null);
        if (objectValidator(earningDetail)) {

            if (objectValidator(earningDetail.productTitle)) {
                holder.tvName.setText(earningDetail.productTitle);
            }
            if (objectValidator(earningDetail.orderDate)) {
                holder.tvOrderDate.setText(earningDetail.orderDate);
            }
            if (objectValidator(earningDetail.commisionAmount)) {
                // Example: an amount of "120.50" shows as the rupee symbol followed by 120.50.
                holder.tvPrice.setText(context.getString(R.string.rupee_symbol).concat(earningDetail.commisionAmount));
            }
            if (objectValidator(earningDetail.productImage)) {
                loadImage(earningDetail.productImage, holder.ivProductImage);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Sets the bitmap only when one is present. Volley's ImageLoader may call onResponse at once
     * with no bitmap while the download is pending, then again once the bitmap has arrived.
     */
    private void loadImage(String url, final ImageView ivProductImage) {
        VolleySingleton.getInstance(context).getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    ivProductImage.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed; the view stays blank from the earlier clear.
                error.printStackTrace();
            }
        });
    }

    /**
     * Appends to the existing list, which must be mutable. No notify call is made, so the caller
     * has to refresh the adapter.
     */
    public void setdata(final List<EarningDetail> newList) {
        list.addAll(newList);
    }
}
