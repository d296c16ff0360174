package com.veldania.listener;

/**
 * This interface file is used to provide click or touch on view
 */
public interface CustomItemClickListener {
    /**
     * Position is the index of the clicked item.
     */
    public void onItemClick(int position);
}
