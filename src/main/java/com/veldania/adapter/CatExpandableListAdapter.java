/*
 * Backs an expandable list of categories whose groups have no children, so each group is one row
 * with a name and an icon. When the deals text and deals icon preferences are both valid, the
 * constructor builds an extra deals entry that occupies group 0. getGroupCount and getGroup then
 * shift every category position by one to make room for it. getGroupView reuses rows through a
 * ViewHolder stored in the view's tag and picks each icon by row: the deals row loads a network
 * image through the shared Volley ImageLoader, and the other rows use a bundled drawable.
 */
package com.veldania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.CategoryBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Constants;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CatExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * Never null after construction, because a null argument becomes an empty list, so size() and
	 * get() can be called without checks.
	 */
	private List<CategoryBean> category;
	private ImageLoader imageLoader;

	private boolean isDealFind = false;
	/**
	 * Null unless the deals preferences were valid; its category holds the deals text and its
	 * categoryId holds the icon URL, so it is only read when isDealFind is true.
	 */
	private CategoryBean categoryDealBean;

	public CatExpandableListAdapter(Context mContext, List<CategoryBean> category, boolean isDealFind) {
		super();
		this.mContext = mContext;
		this.isDealFind = isDealFind;
		imageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
		this.category = category;
		if (this.category == null)
			this.category = new ArrayList<CategoryBean>();
		// The deals row is added only when both the text and the icon preference are valid; this
		// sets isDealFind to match, whatever the caller passed.
		if (Utils.objectValidator(SharedPrefUtils.getString(mContext, Constants.DEALS_TEXT, ""))
				&& Utils.objectValidator(SharedPrefUtils.getString(mContext, Constants.DEALS_ICON, ""))) {
			categoryDealBean = new CategoryBean();
			categoryDealBean.setCategory(SharedPrefUtils.getString(mContext, Constants.DEALS_TEXT, ""));
			categoryDealBean.setCategoryId(SharedPrefUtils.getString(mContext, Constants.DEALS_ICON, ""));
			this.isDealFind = true;
		} else
			this.isDealFind = false;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public CategoryBean getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Reads the child's category id as a number, and Long.parseLong throws
		// NumberFormatException on a non-numeric id; with getChildrenCount returning 0, the list
		// has no child positions.
		return Long.parseLong(((CategoryBean) category.get(groupPosition).getChildren().get(childPosition)).getCategoryId());
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has zero children, so expanding a group adds no rows below it.
		return 0;
	}

	@Override
	public CategoryBean getGroup(int groupPosition) {
		// With the deals row present, position 0 is the deals entry and position p maps to
		// category p-1; for example, with three categories, group 3 is category.get(2).
		if (isDealFind && groupPosition == 0)
			return categoryDealBean;
		if (isDealFind)
			return category.get(groupPosition - 1);
		else
			return category.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if (isDealFind)
			return category.size() + 1;
		else
			return category.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids equal positions and hasStableIds reports them as stable, so the deals row takes id 0
		// and pushes every category's id up by one.
		return groupPosition;
	}

	/**
	 * Shows the bundled "cat_<id>" drawable for the category, or the default image.
	 */
	private void setImageResourceToImgaveview(CategoryBean categoryBean, ViewHolder holder) {
		int identifierId2Str = 0;
		// getIdentifier returns 0 when no drawable of that name exists, and a null id also leaves
		// 0, which selects the default image; for example, id "12" looks up cat_12.
		if (categoryBean.getCategoryId() != null)
			identifierId2Str = mContext.getResources().getIdentifier("cat_" + categoryBean.getCategoryId(), "drawable", mContext.getPackageName());
		if (identifierId2Str != 0) {
			holder.ivLeft.setImageResource(identifierId2Str);
			// SRC_IN tints the drawable's opaque pixels black while keeping its shape.
			holder.ivLeft.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
		} else
			holder.ivLeft.setImageResource(R.drawable.default_image);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final CategoryBean categoryBean = getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.row_list_on_home, parent, false);
			holder = new ViewHolder();
			holder.ivLeft = (ImageView) convertView.findViewById(R.id.leftimage);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.ivRight = (ImageView) convertView.findViewById(R.id.rightimage);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// A null name leaves whatever text a recycled row already showed.
		if (categoryBean.getCategory() != null)
			holder.text.setText(categoryBean.getCategory());
		if (isDealFind) {
			// for the deals row the category id holds the icon url
			String url = categoryBean.getCategoryId();
			// Text colour is set on every branch because a recycled row keeps the colour of the
			// row it last showed.
			if (groupPosition == 0) {
				holder.text.setTextColor(mContext.getResources().getColor(R.color.Red));
				// Transparent is used for both loading and error, so a failed download leaves the
				// icon blank instead of showing a placeholder.
				imageLoader.get(url, ImageLoader.getImageListener(holder.ivLeft, android.R.color.transparent, android.R.color.transparent));
			}
			else {

				holder.text.setTextColor(Color.parseColor("#666666"));
				setImageResourceToImgaveview(categoryBean, holder);
			}

		} else {
			holder.text.setTextColor(Color.parseColor("#666666"));
			setImageResourceToImgaveview(categoryBean, holder);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView text;
		ImageView ivLeft;
		ImageView ivRight;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
