/*
 * Holds one contact entry, with a comparator that sorts contacts by name while ignoring case, by
 * upper-casing both names, so neither name may be null.
 */
package com.veldania.bean.myaccount;

import java.util.Comparator;

public class UserContactBean {

    public String name, phoneNo, emailId, dataSync = "0";
    public boolean isSelected;
    public int rowId;

    public static Comparator<UserContactBean> userNameComparator = new Comparator<UserContactBean>() {
        @Override
        public int compare(UserContactBean lhs, UserContactBean rhs) {
            return lhs.name.toUpperCase().compareTo(rhs.name.toUpperCase());
        }
    };
}
