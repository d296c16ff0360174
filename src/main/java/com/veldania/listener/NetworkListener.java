/*
 * Callback with three overloads, each passing a request string. The longer two add a position, an
 * item id, a value and a flag, and one of them also adds a NewHomeAdapter view holder.
 */
package com.veldania.listener;

import com.veldania.adapter.NewHomeAdapter;

public interface NetworkListener {
    void callback(String requestData);

    void callback(String requestData, int position, String followItemId, String value, boolean isFromRecommend);

    void callback(String requestData, String propId, NewHomeAdapter.CustomViewHolder holder, int position, String value, boolean isFromGrid);

}
