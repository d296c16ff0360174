/*
 * A plain holder of a title, a message and an int icon value, with public fields and no behavior.
 */
package com.veldania.bean;

public class RegisterationViewPagerBean
{
    public String title;
    public String message;
    public int icon;
}
