/*
 * Holds one filter value as built by its constructor. Only count is public and writable; name,
 * topBrand and selected have getters but no setters, so a changed selection needs a new instance.
 */
package com.veldania.utils;

/**
 * One value of a product list filter: its name, how many products have it, whether it is a top
 * brand (1) and whether the user picked it.
 */
public class FilterValues {

    private String name;
    /**
     * Public, so code outside this class can change the product count in place after construction.
     */
    public int count;
    private int topBrand;
    private boolean selected;

    public FilterValues(String name, int count, int topBrand, boolean selected) {
        this.name = name;
        this.count = count;
        this.topBrand = topBrand;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getTopBrand() {
        return topBrand;
    }

    public boolean isSelected() {
        return selected;
    }
}
