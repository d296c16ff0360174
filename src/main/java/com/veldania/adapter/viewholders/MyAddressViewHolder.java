/*
 * Holds the views of one saved address row, so the binding code can fill in the name, phone and
 * address and attach the edit and delete actions without looking the views up again.
 */
package com.veldania.adapter.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldania.R;

/**
 * A saved address row (layout_item_my_address): name, phone, address, and its edit and delete
 * actions.
 */
public class MyAddressViewHolder extends RecyclerView.ViewHolder {

    public TextView tvName;
    public TextView tvPhone;
    public TextView tvAddress;
    public TextView tvEdit;
    public TextView tvDelete;

    public MyAddressViewHolder(View itemView) {
        super(itemView);
        // Each view is looked up once, when the row is made. A layout without one of these ids
        // leaves that field null.
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
        tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
        tvEdit = (TextView) itemView.findViewById(R.id.tv_edit);
        tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
    }
}
