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

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
