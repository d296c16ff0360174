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

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getIs_selected() {
        return is_selected;
    }

    public void setIs_selected(String is_selected) {
        this.is_selected = is_selected;
    }
}
