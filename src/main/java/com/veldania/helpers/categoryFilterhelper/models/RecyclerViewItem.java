/*
 * A plain tree node for the multi-level list. Its level fixes where it sits and how it is drawn,
 * children is the subtree the adapter splices in or cuts out, and expanded records which branches
 * are open.
 */
package com.veldania.helpers.categoryFilterhelper.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a MultiLevelRecyclerView: its level in the tree (which is also its view type), its
 * children, and whether they are shown below it.
 */
public class RecyclerViewItem {

    private int level;
    private boolean expanded = false;
    /**
     * Starts empty and is handed out by getChildren as the live list, so the adapter inserts these
     * same objects into its rows.
     */
    private List<RecyclerViewItem> children = new ArrayList<>();

    /**
     * Level 0; for items whose level is restored elsewhere (a Parcel, for one).
     */
    protected RecyclerViewItem() {
    }

    public RecyclerViewItem(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public List<RecyclerViewItem> getChildren() {
        return children;
    }

    /**
     * Appends the given items to the children; a null list adds nothing.
     */
    public void addChildren(List<RecyclerViewItem> children) {
        if (children != null) {
            this.children.addAll(children);
        }
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
