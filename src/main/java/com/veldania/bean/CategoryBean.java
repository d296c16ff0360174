/*
 * Holds one category and, through getChildren, the categories nested below it, forming a tree of
 * any depth.
 */
package com.veldania.bean;

import java.util.ArrayList;

/**
 * One node of the category tree read from the category list: its id, name, bread crumb and
 * the categories below it.
 */
public class CategoryBean {

    private String categoryId;
    private String category;
    private String breadCrumb;
    /**
     * Starts empty and is never reassigned, and the getter returns this same list, so callers add
     * children to it directly.
     */
    private ArrayList<CategoryBean> children = new ArrayList<CategoryBean>();

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBreadCrumb() {
        return breadCrumb;
    }

    public ArrayList<CategoryBean> getChildren() {
        return children;
    }
}
