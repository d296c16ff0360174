/*
 * Builds a fixed, ordered list of three onboarding entries, each with a title, a description split
 * across subTitle and childTitle, and an icon.
 */
package com.veldania.bean;

import com.veldania.R;

import java.util.ArrayList;
import java.util.List;

public class OnBoardModelObject {
    public String title;
    public String subTitle;
    public String childTitle;
    /**
     * Stores a drawable resource id from R, not an image.
     */
    public int icon;

    /**
     * Each call creates a new list and new entries, so a caller can change the result without
     * affecting later calls.
     */
    public static List<OnBoardModelObject> getItemData() {
        List<OnBoardModelObject> arrayList = new ArrayList<>();
        OnBoardModelObject modelObject = new OnBoardModelObject();
        modelObject.title = "CASH ON DELIVERY";
        modelObject.subTitle = "Receive the item and pay in cash";
        modelObject.childTitle = "at delivery time.";
        modelObject.icon = R.drawable.walkthrough_cashondelivery;
        arrayList.add(modelObject);
        modelObject = new OnBoardModelObject();
        modelObject.title = "EASY RETURNS";
        modelObject.subTitle = "Offers easy returns and";
        modelObject.icon = R.drawable.walkthrough_easyreturns;
        modelObject.childTitle = "quick refunds.";
        arrayList.add(modelObject);
        // The third entry sets no childTitle, so that field stays null.
        modelObject = new OnBoardModelObject();
        modelObject.title = "VALUE FOR MONEY";
        modelObject.subTitle = "Exclusive deals at attractive prices.";
        modelObject.icon = R.drawable.walkthrough_valueformoney;
        arrayList.add(modelObject);
        return arrayList;
    }
}
