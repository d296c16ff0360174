/*
 * Turns taps on rows into opening and closing branches of a tree held by a MultiLevelAdapter. init
 * installs a linear layout and a touch listener. Each tap first goes to toggleItemsGroup, which
 * asks the adapter to collapse or expand, and only then reaches the listener set by
 * setOnItemClick. setAdapter keeps the MultiLevelAdapter reference that both the tap handler and
 * getMaxExpendedLevel read; until one is set, taps only reach the outside listener.
 */
package com.veldania.helpers.categoryFilterhelper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.veldania.helpers.OnRecyclerItemClickListener;
import com.veldania.helpers.RecyclerItemClickListener;
import com.veldania.helpers.categoryFilterhelper.models.RecyclerViewItem;

import java.util.List;

/**
 * A RecyclerView over a tree of RecyclerViewItems: a tap on a row with children opens or
 * closes them (only one open branch a level), then the item click listener, when set, hears of
 * the tap.
 */
public class MultiLevelRecyclerView extends RecyclerView {

    private MultiLevelAdapter multiLevelAdapter;
    private OnRecyclerItemClickListener onItemClickListener;

    public MultiLevelRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public MultiLevelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiLevelRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        addOnItemTouchListener(new RecyclerItemClickListener(context, this, new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The range check keeps taps that resolve to no row, such as a negative position,
                // away from the list. The outside listener below still receives them.
                if (multiLevelAdapter != null && position >= 0 && position < multiLevelAdapter.getItemCount()) {
                    toggleItemsGroup(position);
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                }
            }
        }));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Only a MultiLevelAdapter is remembered for toggling; any other adapter is still
        // displayed.
        if (adapter instanceof MultiLevelAdapter) {
            multiLevelAdapter = (MultiLevelAdapter) adapter;
        }
        super.setAdapter(adapter);
    }

    /**
     * Called with the row and its position after a tap has opened or closed it.
     */
    public void setOnItemClick(OnRecyclerItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Opens the row at this position, closing the open branch of its level first, or closes it
     * when it is open.
     */
    public void toggleItemsGroup(int position) {
        List<RecyclerViewItem> items = multiLevelAdapter.getItems();
        RecyclerViewItem item = items.get(position);
        if (!item.hasChildren()) {
            return;
        }
        if (item.isExpanded()) {
            multiLevelAdapter.collapse(position);
            return;
        }
        // Scans for another expanded row of the same level and collapses the first one found,
        // which keeps one open branch per level.
        for (int i = 0; i < items.size(); i++) {
            RecyclerViewItem other = items.get(i);
            if (i != position && other.isExpanded() && other.getLevel() == item.getLevel()) {
                multiLevelAdapter.collapse(i);
                // Collapsing a row above removes rows that sat before the tapped one, so the
                // tapped row's index is looked up again. For example, with row 1 open over three
                // children and a tap at 5, the tapped row moves to 2 before it is expanded.
                if (i < position) {
                    position = items.indexOf(item);
                }
                break;
            }
        }
        multiLevelAdapter.expand(position);
    }

    /**
     * The deepest level among the rows now shown.
     */
    public int getMaxExpendedLevel() {
        int max = 0;
        if (multiLevelAdapter != null) {
            for (RecyclerViewItem item : multiLevelAdapter.getItems()) {
                max = Math.max(max, item.getLevel());
            }
        }
        return max;
    }
}
