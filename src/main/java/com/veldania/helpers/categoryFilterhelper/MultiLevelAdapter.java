/*
 * Keeps the flat list of shown rows in step with RecyclerView. expand splices a row's children in
 * right after it, and collapse cuts out the run of deeper rows that follows it; each then sends
 * the matching change and range notifications. MultiLevelRecyclerView calls both package-private
 * methods and reads the same list through getItems, so every edit to the shown rows passes through
 * here.
 */
package com.veldania.helpers.categoryFilterhelper;

import android.support.v7.widget.RecyclerView;

import com.veldania.helpers.categoryFilterhelper.models.RecyclerViewItem;

import java.util.List;

/**
 * Base adapter of a MultiLevelRecyclerView. It works on the list of rows now shown (the same
 * list instance the subclass keeps): expanding a row inserts its children after it, collapsing
 * removes all rows below it of a deeper level. The view type of a row is its level.
 */
public abstract class MultiLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by reference with the subclass and with MultiLevelRecyclerView. It must be mutable,
     * because expand and collapse change it in place.
     */
    private final List<RecyclerViewItem> items;

    public MultiLevelAdapter(List<RecyclerViewItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLevel();
    }

    /**
     * Whether the row at this position has rows below it in the tree.
     */
    public boolean hasNextLevel(int position) {
        return items.get(position).hasChildren();
    }

    List<RecyclerViewItem> getItems() {
        return items;
    }

    /**
     * Shows the children of the row at this position right after it.
     */
    void expand(int position) {
        RecyclerViewItem item = items.get(position);
        if (item.isExpanded() || !item.hasChildren()) {
            return;
        }
        List<RecyclerViewItem> children = item.getChildren();
        for (RecyclerViewItem child : children) {
            child.setExpanded(false);
        }
        // Children go in directly after the parent: a parent at 2 with three children fills 3, 4
        // and 5, and the old rows shift down. Each child was reset to collapsed above, so
        // grandchildren stay out until a child is expanded.
        items.addAll(position + 1, children);
        item.setExpanded(true);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, children.size());
    }

    /**
     * Hides every row below this one that lies deeper in the tree.
     */
    void collapse(int position) {
        RecyclerViewItem item = items.get(position);
        int count = 0;
        int next = position + 1;
        // Removing at next shifts the following row into the same index, so next never advances.
        // The loop stops at the first row of the parent's level or higher, or at the end of the
        // list.
        while (next < items.size() && items.get(next).getLevel() > item.getLevel()) {
            items.get(next).setExpanded(false);
            items.remove(next);
            count++;
        }
        item.setExpanded(false);
        notifyItemChanged(position);
        if (count > 0) {
            notifyItemRangeRemoved(position + 1, count);
        }
    }
}
