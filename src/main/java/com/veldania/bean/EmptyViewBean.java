/*
 * Holds an int image resource and two labels, all set once in the constructor and read through the
 * getters or the public fields.
 */
package com.veldania.bean;

public class EmptyViewBean {

    public int imageResource;
    public String textName, buttonName;

    public EmptyViewBean(int imageResource, String textName, String buttonName) {
        this.imageResource = imageResource;
        this.textName = textName;
        this.buttonName = buttonName;
    }

    public String getButtonName() {
        return buttonName;
    }
    public String getTextName() {
        return textName;
    }

    public int getImageResource() {
        return imageResource;
    }
}
