/*
 * Holds the views of one earning row, looked up once when the row is made, so binding a recycled
 * row only sets the image, title, date and price.
 */
package com.veldania.adapter.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.R;

/**
 * An earning row (layout_rv_my_earning): product image and title, order date and the margin
 * earned.
 */
public class MyEarningViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivProductImage;
    public TextView tvName;
    public TextView tvOrderDate;
    public TextView tvPrice;

    public MyEarningViewHolder(View itemView) {
        super(itemView);
        // A layout without one of these ids leaves that field null. The cast fails when the view
        // with that id is of another type.
        ivProductImage = (ImageView) itemView.findViewById(R.id.iv_product_image);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvOrderDate = (TextView) itemView.findViewById(R.id.tv_order_date);
        tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
    }
}
