package com.veldania.listener;

/**
 * Click listener for the buttons click handling
 */
public interface HeaderButtonClickListener {
    /**
     * The int names which fragment raised the click.
     */
    void onButtonClick(int fragment);

    void onReferClick(int fragment);
}
