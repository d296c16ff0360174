/*
 * A read-only row with getters only; the parent flag is_selected is kept as text and the count as
 * an int.
 */
package com.veldania.bean;

/**
 * A category row of the filter spinner: its name, product count and whether it is a parent
 * ("0") or a child row.
 */
public class FilterMetacategoriesBean {

    private String cat_name;
    private int count;
    private String is_selected;

    public String getCat_name() {
        return cat_name;
    }

    public int getCount() {
        return count;
    }

    public String getIs_selected() {
        return is_selected;
    }
}
