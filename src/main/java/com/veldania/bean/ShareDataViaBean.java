/*
 * Holds an app name, icon and package name, plus a comparator that orders entries by app name
 * after upper-casing.
 */
package com.veldania.bean;

import android.graphics.drawable.Drawable;

import java.util.Comparator;

public class ShareDataViaBean
{
	public String appName;
	public Drawable drawableIcon;
	public String packageName;
	
	/**
	 * Compares the second name to the first, so sorting with it gives descending order, Z before
	 * A. A null appName throws NullPointerException.
	 */
	public static Comparator<ShareDataViaBean> appNameComparator = new Comparator<ShareDataViaBean>() 
	{

		public int compare(ShareDataViaBean firstvalue, ShareDataViaBean secondvalue)
		{
		    String App1 = firstvalue.appName.toUpperCase();
		    String App2 = secondvalue.appName.toUpperCase();
		   
		    return App2.compareTo(App1);
        }
	};
}
