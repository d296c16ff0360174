/*
 * Draws a drawable line under each visible child of a RecyclerView, spanning the list's width
 * inside its left and right padding.
 */
package com.veldania.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldania.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
	private Drawable mDivider;

	@SuppressWarnings("deprecation")
	public SimpleDividerItemDecoration(Context context) {
		// The getDrawable overload that takes a theme exists only from API 21; older devices use
		// the deprecated one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mDivider = context.getResources().getDrawable(R.drawable.plp_line_divider,null);
		} else {
			mDivider = context.getResources().getDrawable(R.drawable.plp_line_divider);
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Each line starts at the edge of the child's bottom margin and is as tall as the
			// drawable's intrinsic height. It is drawn over the items.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + mDivider.getIntrinsicHeight();

			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}
	}
}
