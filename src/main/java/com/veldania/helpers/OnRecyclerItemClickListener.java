/*
 * Callback for a click on a list item, given the clicked view and its position.
 */
package com.veldania.helpers;

import android.view.View;

public interface OnRecyclerItemClickListener {

    public void onItemClick(View view, int position);
}
