/*
 * Backs a ViewPager of product images arranged for wrap-around paging. The constructor builds
 * pageIDsArray with a copy of the last image before the first and a copy of the first after the
 * last. getCount reports one page for a single image and the padded count otherwise, and
 * destroyItem removes page views from the pager.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.network.VolleySingleton;

import org.json.JSONObject;

public class ViewPagerAdapter extends PagerAdapter  {

	private Activity activity;
	private String[] imageArray;
	private ImageLoader imageLoader;
	private String[] pageIDsArray;
	private int count = 0;
	String is_wholesale_product = "";

	private JSONObject productBean_jsonObject;

	public ViewPagerAdapter(Activity activity, String[] imagesArray, JSONObject productObject) {
		this.activity = activity;
		imageArray = imagesArray;
		imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
		productBean_jsonObject = productObject;

		// Pad the pages with the last image at the start and the first image at the end
		int i = 1;
		// An empty image array has no pages and no padding.
		count = imageArray.length == 0 ? 0 : imageArray.length + 2;
		// Example with images A, B and C: count is 5 and the array becomes C, A, B, C, A.
		pageIDsArray = new String[count];
		for (String j:imageArray) {
			pageIDsArray[i] = j;
			i++;
		}
		if (imageArray.length > 0) {
			pageIDsArray[0] = imageArray[imageArray.length-1];
			pageIDsArray[count-1] = imageArray[0];
		}

	}

	public ViewPagerAdapter(Context appContext) {

	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		// A single image gets one page, with no padding pages around it.
		if (imageArray.length == 1) {
			return 1;
		} else {
			return count;
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		return null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
