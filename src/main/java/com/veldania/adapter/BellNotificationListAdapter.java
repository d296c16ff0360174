/*
 * Fills a ListView of sale-booster offers, one row per SaleBoosterData. Each row shows the product
 * name, discount text, validity date, a buy-now price and an image loaded through Volley. Rows are
 * recycled through a ViewHolder that also keeps the pending image request, so that request can be
 * cancelled when the row is rebound.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.home.SaleBoosterData;
import com.veldania.network.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class BellNotificationListAdapter extends BaseAdapter {

	private List<SaleBoosterData> array = new ArrayList<SaleBoosterData>();
	private Activity activity;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	public BellNotificationListAdapter(Activity activity, List<SaleBoosterData> list) {
		this.inflater = activity.getLayoutInflater();
		this.activity = activity;
		this.array = list;
		imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
	}
	
	@Override
	public int getCount() {
		return array == null ? 0 : array.size();
	}

	@Override
	public SaleBoosterData getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Html.fromHtml(String) is deprecated on newer API levels, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bell_notification, parent,false);
			holder = new ViewHolder();
			holder.ivProduct = (ImageView) convertView.findViewById(R.id.iv_product);
			holder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.tvDiscountAmount = (TextView) convertView.findViewById(R.id.tv_discount_amount);
			holder.tvDiscountDate = (TextView) convertView.findViewById(R.id.tv_discount_date);
			holder.tvBuyNow = (TextView) convertView.findViewById(R.id.tv_buy_now);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SaleBoosterData bean = array.get(position);
				
		if (bean != null) {
			holder.tvProductName.setText(bean.name);
			// For example, a discountByMerchant of 50 renders the rupee symbol and "50 Extra
			// discount" in bold black, followed by "applied for you".
			holder.tvDiscountAmount.setText(Html.fromHtml("<b><font color='black'>" + activity.getString(R.string.rupee_symbol) + bean.discountByMerchant + " Extra discount </font></b>applied for you"));
			holder.tvDiscountDate.setText(Html.fromHtml("Discount valid till <b><font color='black'>"  + bean.validTill+ " </font>"));
			
			if(bean.image != null) {
				holder.ivProduct.setTag(bean.image);
				// A recycled row may still hold a request for its previous product; cancelling it
				// stops that image from landing in this row.
				if (holder.imageContainer != null) {
					holder.imageContainer.cancelRequest();
				}
				holder.imageContainer = imageLoader.get(bean.image, ImageLoader.getImageListener(holder.ivProduct, R.drawable.default_image, R.drawable.default_image));
			}
			else {
				// With no image URL, any earlier request is cancelled and cleared, and the default
				// drawable is shown.
				if (holder.imageContainer != null) {
					holder.imageContainer.cancelRequest();
					holder.imageContainer = null;
				}
				holder.ivProduct.setImageResource(R.drawable.default_image);
			}
            try {
                // String.concat throws NullPointerException when the price is null, which falls
                // back to the plain "Buy Now" label.
                holder.tvBuyNow.setText("Buy Now for ".concat(activity.getString(R.string.rupee_symbol).concat(bean.priceAfterSalesBoosterPromotion)));
            } catch (Exception e) {
                holder.tvBuyNow.setText("Buy Now");
            }
        }
		return convertView;
	}
	
	private class ViewHolder {
		ImageView ivProduct;
		/**
		 * Handle for the row's in-flight Volley request, or null when there is none.
		 */
		ImageLoader.ImageContainer imageContainer;
		TextView tvProductName;
		TextView tvDiscountAmount;
		TextView tvDiscountDate;
		TextView tvBuyNow;
	}
}
