/*
 * Lays out a flat list of deals as a horizontal RecyclerView in which each row shows three or four
 * fixed-size image blocks. The constructor takes the list, a layout type and labels, and works out
 * one square block size from the type. getItemCount divides the list into rows, and
 * onBindViewHolder turns the row position back into list indices. Slots that have no deal are
 * hidden. Image loading and click handling go through the hosting HomeActivity, which receives the
 * deal plus the page, category and group labels stored here.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.DealsBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Utils;

import java.util.List;

public class CustomRVCLPCategoryAdapter extends RecyclerView.Adapter<CustomRVCLPCategoryAdapter.CustomViewHolder> {

	/**
	 * Never split into rows ahead of time; getItemCount and onBindViewHolder both derive row
	 * boundaries from its size and the type.
	 */
	private List<DealsBean> newDealsList;
	private Activity activity;
	/**
	 * Passed unchanged to every click handler, so it does not depend on which row or slot was
	 * tapped.
	 */
	private int indexPosition = 0;
	private String groupTitle = null;
	private int sizeIdDp;
	private String categoryName = null;
	/**
	 * screenWidth is the width of one block, not of the screen; blockHeight is derived from it
	 * once in the constructor.
	 */
	private int screenWidth, blockHeight;
	private int type;
	private String pageName;

	/**
	 * The activity must be a HomeActivity, because binding casts it to one and would throw
	 * ClassCastException otherwise.
	 */
	public CustomRVCLPCategoryAdapter(Activity activity, List<DealsBean> newDealsList, int type,
                                     int indexPosition, String groupTitle, String categoryName,String pageName) {
		this.activity = activity;
		this.newDealsList = newDealsList;
		this.type = type;
		this.indexPosition = indexPosition;
		this.groupTitle = groupTitle;
		this.categoryName = categoryName;
		this.pageName = pageName;
		sizeIdDp = Utils.getDipsFromPixel(activity, 12);
		// Type 31 shows three blocks per screen, type 56 four, others about two
		switch (type) {
            case 31:
				screenWidth = CommonUtils.getHomePageBlockWidth(activity, 3f);
				break;
            case 56:
				screenWidth = CommonUtils.getHomePageBlockWidth(activity, 4f);
				break;
			default:
				screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.2f);
				break;
		}
		// Dividing by 1.0 makes the height equal to the width, so each block is square; a block
		// width of 300 px gives a height of 300.
		blockHeight = (int) (screenWidth / 1.0);

	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_clp_category, parent, false);
		CustomViewHolder holder = new CustomViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(final CustomViewHolder holder, final int position) {

		// Each row holds four deals for type 56, otherwise three
		int index1, index2, index3, index4;
		// For type 56 at position 2 the indices are 8, 9, 10 and 11. For other types they are 6, 7
		// and 8, and index4 is 9, which is the first deal of the next row.
		if (type == 56) {
			index1 = position * 4;
			index2 = (position * 4) + 1;
			index3 = (position * 4) + 2;
			index4 = (position * 4) + 3;

		} else {
			index1 = position * 3;
			index2 = (position * 3) + 1;
			index3 = (position * 3) + 2;
			index4 = (position * 3) + 3;
		}


		// The size checks leave a slot null when the last row is short, so a partial row never
		// reads past the end of the list.
		DealsBean deals1 = null, deals2 = null, deals3 = null, deals4 = null;
		if (index1 < newDealsList.size()) deals1 = newDealsList.get(index1);
		if (index2 < newDealsList.size()) deals2 = newDealsList.get(index2);
		if (index3 < newDealsList.size()) deals3 = newDealsList.get(index3);
		if (index4 < newDealsList.size()) deals4 = newDealsList.get(index4);
		// Both branches set visibility because holders are reused: a slot hidden for a short last
		// row must be shown again when the holder is later bound to a full row.
		if (deals1 != null) {
			holder.rlMain1.getLayoutParams().width = screenWidth;
			holder.rlMain1.getLayoutParams().height = blockHeight;
			// The logger data and click handler get the deal's absolute list index, not its row
			// position or slot number.
			String l1 = Utils.getLoggerData(String.valueOf(deals1.getObject_id()), (index1), deals1.getTitle(), String.valueOf(deals1.getGroup_id()));
			((HomeActivity) activity).imageLoaderDisplayImage(deals1.getBanner_url(), holder.ivImage1, l1, pageName, categoryName, holder.ivDefaultImage1, null);
			holder.ivImage1.setOnClickListener(((HomeActivity) activity).onClick(deals1.getObject_type(), deals1.getObject_id(), deals1.getLinkURL(activity), indexPosition, groupTitle, (index1), deals1.getTitle(), categoryName, pageName, deals1.getProductZone()));
			holder.rlMain1.setVisibility(View.VISIBLE);
		} else {
			holder.rlMain1.setVisibility(View.GONE);
		}
		if (deals2 != null) {
			holder.rlMain2.getLayoutParams().width = screenWidth;
			holder.rlMain2.getLayoutParams().height = blockHeight;
			String l1 = Utils.getLoggerData(String.valueOf(deals2.getObject_id()), (index2), deals2.getTitle(), String.valueOf(deals2.getGroup_id()));
			((HomeActivity) activity).imageLoaderDisplayImage(deals2.getBanner_url(), holder.ivImage2, l1, pageName, categoryName, holder.ivDefaultImage2, null);
			holder.ivImage2.setOnClickListener(((HomeActivity) activity).onClick(deals2.getObject_type(), deals2.getObject_id(), deals2.getLinkURL(activity), indexPosition, groupTitle, (index2), deals2.getTitle(), categoryName, pageName, deals2.getProductZone()));
			holder.rlMain2.setVisibility(View.VISIBLE);
		} else {
			holder.rlMain2.setVisibility(View.GONE);
		}
		if (deals3 != null) {
			holder.rlMain3.getLayoutParams().width = screenWidth;
			holder.rlMain3.getLayoutParams().height = blockHeight;
			String l1 = Utils.getLoggerData(String.valueOf(deals3.getObject_id()), (index3), deals3.getTitle(), String.valueOf(deals3.getGroup_id()));
			((HomeActivity) activity).imageLoaderDisplayImage(deals3.getBanner_url(), holder.ivImage3, l1, pageName, categoryName, holder.ivDefaultImage3, null);
			holder.ivImage3.setOnClickListener(((HomeActivity) activity).onClick(deals3.getObject_type(), deals3.getObject_id(), deals3.getLinkURL(activity), indexPosition, groupTitle, (index3), deals3.getTitle(), categoryName, pageName, deals3.getProductZone()));
			holder.rlMain3.setVisibility(View.VISIBLE);
		} else {
			holder.rlMain3.setVisibility(View.GONE);
		}
		// The type check matters for three-per-row types, where index4 points into the next row;
		// without it that deal would also appear here as a fourth block.
		if (deals4 != null && type == 56) {
			holder.rlMain4.getLayoutParams().width = screenWidth;
			holder.rlMain4.getLayoutParams().height = blockHeight;
			String l1 = Utils.getLoggerData(String.valueOf(deals4.getObject_id()), (index4), deals4.getTitle(), String.valueOf(deals4.getGroup_id()));
			((HomeActivity) activity).imageLoaderDisplayImage(deals4.getBanner_url(), holder.ivImage4, l1, pageName, categoryName, holder.ivDefaultImage4, null);
			holder.ivImage4.setOnClickListener(((HomeActivity) activity).onClick(deals4.getObject_type(), deals4.getObject_id(), deals4.getLinkURL(activity), indexPosition, groupTitle, (index4), deals4.getTitle(), categoryName, pageName, deals4.getProductZone()));
			holder.rlMain4.setVisibility(View.VISIBLE);
		} else {
			holder.rlMain4.setVisibility(View.GONE);
		}

	}

	@Override
	public int getItemCount() {
		// Ceiling division: 10 deals with type 56 give 10/4 = 2 plus 1 for the remainder, so 3
		// rows, and the last row shows only indices 8 and 9. A null list gives 0 rows, so binding
		// never runs.
		int i = 0;
		if (type == 56) {
			if (newDealsList != null) {
				i = newDealsList.size() / 4;
				i += (newDealsList.size() % 4 != 0) ? 1 : 0;
			}
		} else {
			if (newDealsList != null) {
				i = newDealsList.size() / 3;
				i += (newDealsList.size() % 3 != 0) ? 1 : 0;
			}
		}
		return i;
	}

	/**
	 * Looks up all twelve views once per inflated row so that binding does not search the view
	 * tree again. Each slot has its container, its image and its default image, the last handed to
	 * the image loader with the real image.
	 */
	protected class CustomViewHolder extends RecyclerView.ViewHolder {
		private ImageView ivImage1;
		private ImageView ivImage2;
		private ImageView ivImage3;
		private ImageView ivImage4;
		private ImageView ivDefaultImage1;
		private ImageView ivDefaultImage2;
		private ImageView ivDefaultImage3;
		private ImageView ivDefaultImage4;
		private View rlMain1;
		private View rlMain2;
		private View rlMain3;
		private View rlMain4;

		public CustomViewHolder(View itemView) {
			super(itemView);


			ivImage1 = (ImageView) itemView.findViewById(R.id.iv_image1);
			ivImage2 = (ImageView) itemView.findViewById(R.id.iv_image2);
			ivImage3 = (ImageView) itemView.findViewById(R.id.iv_image3);
			ivImage4 = (ImageView) itemView.findViewById(R.id.iv_image4);
			ivDefaultImage1 = (ImageView) itemView.findViewById(R.id.image_default1);
			ivDefaultImage2 = (ImageView) itemView.findViewById(R.id.image_default2);
			ivDefaultImage3 = (ImageView) itemView.findViewById(R.id.image_default3);
			ivDefaultImage4 = (ImageView) itemView.findViewById(R.id.image_default4);
			rlMain1 = itemView.findViewById(R.id.rl_main1);
			rlMain2 = itemView.findViewById(R.id.rl_main2);
			rlMain3 = itemView.findViewById(R.id.rl_main3);
			rlMain4 = itemView.findViewById(R.id.rl_main4);
		}
	}
}
