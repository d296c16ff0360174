/*
 * A read-only row with getters only; description and image start as empty strings rather than
 * null, while name starts as null.
 */
package com.veldania.bean;

/**
 * A brand row of a factory category list: name, description and image url.
 */
public class FactoryCategoryBean {

    private String name;
    private String description = "";
    private String image = "";

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
