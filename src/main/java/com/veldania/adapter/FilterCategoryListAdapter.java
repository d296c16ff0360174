/*
 * Supplies an ExpandableListView with one group per FilterKeyBean, whose children are the
 * MetacategoriesBean entries in that bean's filterItemList. Group rows show the filter name with
 * an up or down arrow that follows the expansion state. Child rows show a category name, an
 * optional count, and a dot and text colour that mark selection. Every lookup first checks the
 * list through Utils.objectValidator; when a check fails, counts return zero and lookups return
 * null. Row views are recycled through holders stored as view tags.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.PLP.FilterKeyBean;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

public class FilterCategoryListAdapter extends BaseExpandableListAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<FilterKeyBean> categoryFilterList;
	private Map<FilterKeyBean, ArrayList<MetacategoriesBean>> categoryHashMap;

	public FilterCategoryListAdapter(Activity activity,
			ArrayList<FilterKeyBean> categoryFilterList) {
		this.activity = activity;
		this.categoryFilterList = categoryFilterList;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Swaps only the activity, list and inflater; no change notification is sent from here, so
	 * redrawing is up to the caller.
	 */
	public void setList(Activity activity,
			ArrayList<FilterKeyBean> categoryFilterList) {
		this.activity = activity;
		this.categoryFilterList = categoryFilterList;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		if (Utils.objectValidator(this.categoryFilterList)) {
			return this.categoryFilterList.size();
		} else {
			return 0;
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Three nested checks cover the list, the group bean and then its filterItemList; a
		// failure at any level gives that group zero children.
		if (Utils.objectValidator(this.categoryFilterList)) {
			if (Utils.objectValidator(this.categoryFilterList.get(groupPosition))) {
				if (Utils.objectValidator(this.categoryFilterList
						.get(groupPosition).filterItemList)) {
					return this.categoryFilterList
							.get(groupPosition).filterItemList.size();
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (Utils.objectValidator(this.categoryFilterList)) {
			return this.categoryFilterList.get(groupPosition);
		} else {
			return null;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		if (Utils.objectValidator(this.categoryFilterList)) {
			if (Utils.objectValidator(this.categoryFilterList.get(groupPosition))) {
				if (Utils.objectValidator(this.categoryFilterList
						.get(groupPosition).filterItemList)) {
					return this.categoryFilterList
							.get(groupPosition).filterItemList
							.get(childPosition);
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * IDs are plain positions and hasStableIds returns false, so child IDs repeat across groups.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder holder = null;
		// The text colour is set only when the row is first inflated; a recycled row keeps it.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.categoryfilter_group_row, null);
			holder = new GroupViewHolder();
			holder.tvFilterName =  (TextView) convertView
					.findViewById(R.id.tv_filter_name);
			holder.imgArrow = (ImageView) convertView
					.findViewById(R.id.img_arrow);
			holder.tvFilterName.setTextColor(Color.parseColor("#444444"));
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// The cast requires every group item to be a FilterKeyBean.
		FilterKeyBean filter = (FilterKeyBean) getGroup(groupPosition);
		holder.tvFilterName.setText(filter.filterName);
		if (isExpanded) {
			holder.imgArrow.setImageResource(R.drawable.leftdrawer_uparrow);
		} else {
			holder.imgArrow.setImageResource(R.drawable.ic_leftdrawer_downarrow);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.categoryfilter_child_row,
					null);
			// The 20 px left indent is applied only at inflation, and recycled child rows keep it.
			convertView.setPadding(20, 0, 0, 0);
			holder = new ChildViewHolder();
			holder.tvFilterName = (TextView) convertView
					.findViewById(R.id.tv_filter_name);
			holder.tvFilterCount = (TextView) convertView
					.findViewById(R.id.tv_filter_item_count);
			holder.imgDot = (ImageView) convertView
					.findViewById(R.id.img_dot);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// The cast requires filterItemList to hold MetacategoriesBean entries.
		MetacategoriesBean metaCategory = (MetacategoriesBean) getChild(
				groupPosition, childPosition);
		try {
			String categoryName = metaCategory.categoryName;
			holder.tvFilterName.setText(categoryName);

			// The count shows only when positive, so 12 reads "(12)"; zero or less hides it with
			// GONE.
			if (metaCategory.count > 0) {
				holder.tvFilterCount.setText("(" + metaCategory.count + ")");
				holder.tvFilterCount.setVisibility(View.VISIBLE);
			} else {
				holder.tvFilterCount.setVisibility(View.GONE);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// Both branches set the dot and the text colour, so a recycled row never keeps the
		// previous selection style.
		if (metaCategory.isSelected) {
			holder.imgDot.setImageResource(R.drawable.blue_dot);
			holder.tvFilterName.setTextColor(Color.parseColor("#000000"));
		} else {
			holder.imgDot.setImageResource(R.drawable.white_dot);
			holder.tvFilterName.setTextColor(Color.parseColor("#767676"));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupViewHolder {
		TextView tvFilterName;
		ImageView imgArrow;
	}

	private class ChildViewHolder {
		TextView tvFilterName, tvFilterCount;
		ImageView imgDot;
	}
}
