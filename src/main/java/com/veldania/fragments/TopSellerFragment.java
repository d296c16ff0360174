/*
 * Builds one horizontally scrolling product strip for each section of a top-seller map, and opens
 * product detail on tap. The map, from section title to a TopSellerBean list, comes from the
 * "data" argument in onCreate. When there is saved state, onActivityCreated replaces the map with
 * the saved "data" value before calling displayListView. addMyViews creates each section's header,
 * arrows and product cards in code. It then starts a BitmapWorkerTask that downloads that
 * section's images off the UI thread and sets them on the cards. All cards share one click
 * listener, which finds the card's bean again from the section key and position stored on the
 * card.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.bean.TopSellerBean;
import com.veldania.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TopSellerFragment extends Fragment{
	private Activity mActivity;
	/**
	 * Maps each section title to its products. addMyViews and the card click listener both read
	 * it, so it must be set before either runs.
	 */
	private HashMap<String, ArrayList<TopSellerBean>> topSellerMap = null;
	/**
	 * Not used by the strips; each strip keeps its own scroll page index in addMyViews.
	 */
	static int scrollIndex= 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;

	}

	/**
	 * Copies the host activity's intent extras into the saved state. onActivityCreated later reads
	 * "data" from it, so after recreation the map comes from the intent's "data" extra rather than
	 * from the arguments. If that extra is absent the map becomes null, and the exception from
	 * displayListView is caught and printed.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if(Utils.objectValidator(mActivity.getIntent().getExtras()))
			outState.putAll(mActivity.getIntent().getExtras());
	}
	/**
	 * Expects arguments holding the map under "data"; with no arguments, the getSerializable call
	 * on a null bundle throws here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		topSellerMap = (HashMap<String, ArrayList<TopSellerBean>>) bundle.getSerializable("data");

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.top_seller, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState != null) {
			topSellerMap = (HashMap<String, ArrayList<TopSellerBean>>) savedInstanceState.getSerializable("data");
		}
		try{
			displayListView();
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}

	/**
	 * Needs the inflated view, so it can only run after onCreateView; the container with id main
	 * receives the sections.
	 */
	public void displayListView() {
		addMyViews((LinearLayout)getView().findViewById(R.id.main));
	}

	private void addMyViews(LinearLayout linearLayout) {
		Activity context=mActivity;
		// Sections follow HashMap key order, which is not the order in which the keys were put in.
		for (Iterator<String> iterator = topSellerMap.keySet().iterator(); iterator.hasNext();) {
			final String key = iterator.next();
			LinearLayout topsellOuter = new LinearLayout(context);
			topsellOuter.setOrientation(LinearLayout.VERTICAL);
			topsellOuter.setBackgroundResource(R.drawable.white_border_clues_bucks);
			linearLayout.addView(topsellOuter);

			RelativeLayout buycluesHeader = new RelativeLayout(context);
			buycluesHeader.setBackgroundColor(Color.parseColor("#0292c2"));
			TextView textview = new TextView(context);
			textview.setText(key);
			android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layoutParams.setMargins(0, Utils.getDipsFromPixel(context, 10), 0,Utils.getDipsFromPixel(context, 10));
			textview.setLayoutParams(layoutParams);
			textview.setTextSize(16);
			textview.setTextColor(Color.WHITE);
			buycluesHeader.addView(textview);
			topsellOuter.addView(buycluesHeader);
			
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout rl = new RelativeLayout(context);
			rl.setLayoutParams(layoutParams1);
			topsellOuter.addView(rl);


			int height = Utils.getDipsFromPixel(context, 240);
			RelativeLayout.LayoutParams layoutParamsl = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, height);
			layoutParamsl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			final RelativeLayout rl_left = new RelativeLayout(context);
			// The fixed ids 199 and 299 are reused in every section. They only need to differ
			// within rl, because the RelativeLayout rules below resolve against siblings in the
			// same parent.
			rl_left.setId(199);
			rl_left.setLayoutParams(layoutParamsl);
			rl.addView(rl_left);

			ImageView iv_left = new ImageView(context);
			android.widget.RelativeLayout.LayoutParams layoutParamsiv = new RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsiv.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			iv_left.setLayoutParams(layoutParamsiv);
			iv_left.setImageResource(R.drawable.arow__previous);
			rl_left.addView(iv_left);
			
			RelativeLayout.LayoutParams layoutParamsr = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, height);
			layoutParamsr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			final RelativeLayout rl_rigt = new RelativeLayout(context);
			rl_rigt.setId(299);
			rl_rigt.setLayoutParams(layoutParamsr);
			rl.addView(rl_rigt);
			
			ImageView iv_right = new ImageView(context);
			android.widget.RelativeLayout.LayoutParams layoutParamsir = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsir.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			iv_right.setLayoutParams(layoutParamsir);
			iv_right.setImageResource(R.drawable.arow_next_selected);
			rl_rigt.addView(iv_right);
			
			// The scroll view sits between the two arrow areas, which are both given the strip
			// height of 240 passed through Utils.getDipsFromPixel.
			RelativeLayout.LayoutParams layoutParamshsv = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			int dims = Utils.getDipsFromPixel(context, 10);
			layoutParamshsv.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layoutParamshsv.addRule(RelativeLayout.LEFT_OF, rl_rigt.getId());
			layoutParamshsv.addRule(RelativeLayout.RIGHT_OF, rl_left.getId());
			layoutParamshsv.setMargins(0, dims, 0, dims);
			final HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
			horizontalScrollView.setLayoutParams(layoutParamshsv);
			horizontalScrollView.setHorizontalScrollBarEnabled(false);
			rl.addView(horizontalScrollView);
			
			
			RelativeLayout.LayoutParams layoutParamsll = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsll.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layoutParamsll.addRule(RelativeLayout.LEFT_OF, rl_rigt.getId());
			layoutParamsll.addRule(RelativeLayout.RIGHT_OF, rl_left.getId());
			final LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setLayoutParams(layoutParamsll);
			horizontalScrollView.addView(ll);

			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.setMargins(0, 0, Utils.getDipsFromPixel(context, 10), 0);

			ArrayList<TopSellerBean> topseller_list = topSellerMap.get(key);
			ArrayList<ImageView> imageViewList = new ArrayList<>();
			// Each product is inflated from top_sellers_item and wired through a ViewHolder kept
			// as the view's tag.
			for (int count = 0; count < topseller_list.size(); count++) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View productlayout = inflater.inflate(R.layout.top_sellers_item, null);
				ViewHolder viewHolder = new ViewHolder();

				viewHolder.product_image = (ImageView) productlayout.findViewById(R.id.product_image);
				viewHolder.margin_off = (TextView) productlayout.findViewById(R.id.margin_off);
				viewHolder.rightimage = (RelativeLayout) productlayout.findViewById(R.id.rightimage);
				viewHolder.ratings = (RatingBar) productlayout.findViewById(R.id.ratings);
				viewHolder.product_name = (TextView) productlayout.findViewById(R.id.product_name);
				viewHolder.mrptext = (TextView) productlayout.findViewById(R.id.mrptext);
				// Strike-through is added on top of the list price's existing paint flags.
				viewHolder.mrptext.setPaintFlags(viewHolder.mrptext.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				viewHolder.current_price = (TextView) productlayout.findViewById(R.id.current_price);

				TopSellerBean mainDo = topseller_list.get(count);
				viewHolder.product_name.setText(mainDo.getProduct());

				float listPrice,price,thirdPrice;
				listPrice=Utils.parseFloat(mainDo.getList_price());
				price=Utils.parseFloat(mainDo.getPrice());
				thirdPrice=Utils.parseFloat(mainDo.getThird_price());

				// The percent shown is element 1 of the array from Utils.discount, truncated to a
				// whole number.
				int discountPercent = (int)Utils.discount(listPrice,price,thirdPrice)[1];
				viewHolder.margin_off.setText(discountPercent+"% off");

				// Prices are cast to int before display, so fractions are dropped: 499.99 is
				// passed as 499.
				Utils.discountSetting((int)listPrice,(int)price,(int)thirdPrice,viewHolder.mrptext,viewHolder.current_price);

				// The key and index let the shared click listener find this bean in topSellerMap
				// again.
				viewHolder.setkey(key);
				viewHolder.setposition(count);
				productlayout.setTag(viewHolder);
				productlayout.setOnClickListener(onClickListener);
				// Only the last card gets no right margin, so cards are 10 apart with none after
				// the last.
				if (count == topseller_list.size()-1) {
					ll.addView(productlayout);
				}
				else {
					ll.addView(productlayout,layoutParams2);
				}
				// Image views are collected in list order so the task can match the n-th bitmap to
				// the n-th card.
				imageViewList.add(viewHolder.product_image);
			}
			// One task per section; doInBackground never reads the string argument.
			new BitmapWorkerTask(topseller_list,imageViewList).execute("");
			// A one-element array lets the anonymous arrow listeners change this strip's page
			// index; each section gets its own.
			final int[] stripIndex = {0};
			rl_left.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The left arrow steps back one page of the scroll view's width and
							// stops at page 0.
							if(stripIndex[0] <= 0) return;
							stripIndex[0] = stripIndex[0] - 1;
							horizontalScrollView.scrollTo(horizontalScrollView.getWidth() * stripIndex[0], 0);
						}
					}
					);
			rl_rigt.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The right arrow stops once the next page would start at or past the
							// end of the row. Example: a 300-wide scroll view and an 800-wide row
							// allow index 1 (300 < 800) and index 2 (600 < 800), but not index 3
							// (900 >= 800).
							if(horizontalScrollView.getWidth() * (stripIndex[0] + 1) >= ll.getWidth()) return;
							stripIndex[0] = stripIndex[0] + 1;
							horizontalScrollView.scrollTo(horizontalScrollView.getWidth() * stripIndex[0], 0);
						}
					}
					);
		}

	}

	/**
	 * Opens product detail for the tapped card when online. Offline it shows the network error
	 * toast and nothing opens.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if (Utils.checkInternetConnection(mActivity)) {
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				ArrayList<TopSellerBean> mainDo2 = topSellerMap.get(viewHolder.getkey());
				TopSellerBean mainDo = mainDo2.get(viewHolder.getposition());
				Utils.openProductDetail(mActivity, mainDo.getProduct_id(), mainDo.getProduct(), "", "TopSeller");
			} else {
				Toast.makeText(mActivity, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Holds a card's views plus the section key and position that identify the card's bean.
	 */
	private class ViewHolder
	{
		TextView product_name;
		TextView margin_off;
		TextView mrptext;
		TextView current_price;
		RelativeLayout  rightimage;
		RatingBar ratings;
		ImageView product_image;
		private String key;
		private int position;

		public void setkey(String key2) {
			this.key = key2;
		}

		public String getkey() {
			return key;
		}

		public void setposition(int position2) {
			this.position = position2;
		}

		public int getposition() {
			return position;
		}

	}

	/**
	 * Downloads the image at the URL and decodes it at full size, with no sampling options.
	 * Returns null when the connection or read fails, or when BitmapFactory cannot decode the
	 * stream.
	 */
	public static Bitmap decodeSampledBitmapFromResource(URL url3) {

		Bitmap bitmap=null;
		URLConnection conn;
		try {
			conn = url3.openConnection();
			InputStream inputStream=conn.getInputStream();
			bitmap=BitmapFactory.decodeStream(inputStream);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Fetches one section's images in order on a background thread, then sets them on the UI
	 * thread. Image views are held weakly so the task does not keep cards alive after the
	 * fragment's views are gone.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Void>
	{
		ArrayList<WeakReference<ImageView>> imageViewReferenceList = new ArrayList<>();

		ArrayList<TopSellerBean> topseller_list=null;
		ArrayList<Bitmap> bitmapList = new ArrayList<>();

		public BitmapWorkerTask(ArrayList<TopSellerBean> topseller_list, ArrayList<ImageView> imageViewList) {
			this.topseller_list = topseller_list;
			for(int count = 0; count < topseller_list.size(); count++){
				imageViewReferenceList.add(new WeakReference<>(imageViewList.get(count)));
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Index n in bitmapList belongs to image view n. Null bitmaps and cards already
			// collected are skipped, leaving their current image.
			for(int count = 0; count < bitmapList.size(); count++) {
				if(imageViewReferenceList != null && bitmapList.get(count) != null) {
					ImageView imageView = imageViewReferenceList.get(count).get();
					if (imageView != null) {
						imageView.setImageBitmap(bitmapList.get(count));
					}
				}
			}
			super.onPostExecute(result);

		}


		@Override
		protected Void doInBackground(String... params)
		{
			// Downloads run one after another, and all of a section's images are applied together
			// in onPostExecute.
			for(int count2 = 0; count2 < topseller_list.size(); count2++) {

				URL url1;
				try {
					url1 = new URL(topseller_list.get(count2).getImage_path());
					bitmapList.add(decodeSampledBitmapFromResource(url1));
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// keep bitmap positions aligned with the image views
					bitmapList.add(null);
				}
			}
			return null;
		}

	}

	/**
	 * Reports the screen to GoogleTracker on every start; any tracking exception is swallowed.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			GoogleTracker.trackScreen(mActivity, "TopSeller");
		} catch (Exception e) {
		}
	}


}
