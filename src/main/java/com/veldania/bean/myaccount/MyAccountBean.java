/*
 * Builds a two-level list of account entries from a JSON array. Each top-level object becomes a
 * bean with id, title and icon, and its optional children array becomes child beans in the
 * children list. Parents with at least one child get showArrow set and children get isChildView
 * set. One entry is filtered by a value in shared preferences, so parsing needs a Context.
 */
package com.veldania.bean.myaccount;

import android.content.Context;

import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyAccountBean {

    public List<MyAccountBean> children = new ArrayList<>();
    public String title;
    public String id;
    public String icon;
    /**
     * Starts at -1 until setCount is called; parsing never sets it.
     */
    public int count = -1;
    public boolean showArrow = false;
    public boolean isChildVisible = false;
    public boolean isChildView = false;

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public void setChildVisible(boolean childVisible) {
        isChildVisible = childVisible;
    }

    public static List<MyAccountBean> parseMyAccountItemList(JSONArray serverData, Context context)
            throws JSONException {
        List<MyAccountBean> myAccountBeans = new ArrayList<>();

        for (int i = 0; i < serverData.length(); i++) {
            MyAccountBean accountBean = new MyAccountBean();
            // getString throws on a missing id, title or icon, and that JSONException leaves the
            // method, so one bad top-level entry fails the whole parse.
            accountBean.id = serverData.getJSONObject(i).getString("id");
            accountBean.title = serverData.getJSONObject(i).getString("title");
            accountBean.icon = serverData.getJSONObject(i).getString("icon");
            accountBean.isChildView = false;
            try {
                // Errors inside the children block are only logged; the parent is still added with
                // whatever children were read before the failure.
                if (serverData.getJSONObject(i).has("children")) {
                    JSONArray jsonArrayChild =
                            serverData.getJSONObject(i).getJSONArray("children");
                    // Only one level is read; a child's own children key is ignored.
                    for (int j = 0; j < jsonArrayChild.length(); j++) {
                        MyAccountBean accountBeanChild = new MyAccountBean();
                        accountBeanChild.id =
                                serverData.getJSONObject(i)
                                        .getJSONArray("children")
                                        .getJSONObject(j)
                                        .getString("id");
                        accountBeanChild.title = serverData.getJSONObject(i)
                                .getJSONArray("children")
                                .getJSONObject(j)
                                .getString("title");
                        accountBeanChild.icon = serverData.getJSONObject(i)
                                .getJSONArray("children")
                                .getJSONObject(j)
                                .getString("icon");
                        // Set inside the loop, so an empty children array leaves showArrow false.
                        accountBean.setShowArrow(true);
                        accountBeanChild.isChildView = true;
                        accountBean.children.add(accountBeanChild);
                    }
                }
            } catch (JSONException e) {
                Logger.log(e);
            }

            // The refer-and-earn entry is only shown when a referral cashback is configured
            if (accountBean.id.equalsIgnoreCase("my_refer_n_earn")) {
                // The preference is read with 0 as fallback; for example, a stored 50 keeps the
                // entry, while 0 or a negative value drops it.
                if (SharedPrefUtils.getInt(context, "invite_referral_cb_new", 0) > 0) {
                    myAccountBeans.add(accountBean);
                }
            } else {
                myAccountBeans.add(accountBean);
            }
        }
        return myAccountBeans;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
