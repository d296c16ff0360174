/*
 * Turns a JSON array of navigation menu groups into NavigationGroup beans, each carrying its child
 * entries as NavigationChild beans. parseNavigationData is the only public entry point. It hands
 * each element to parseNavigationGroup, which copies the group's string fields and passes its
 * "children" array to parserNavigationChildList. That method calls parseNavigationChild once per
 * element. Failures are logged rather than thrown, so callers always get a list back from the
 * entry point, though it may be shorter than the input.
 */
package com.veldania.parser;

import com.veldania.bean.navigationgroup.NavigationChild;
import com.veldania.bean.navigationgroup.NavigationGroup;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationDataParser {
    /**
     * Elements are parsed in array order. If one fails, for example because it is not a JSON
     * object, the loop stops there and the groups already parsed are returned. So three good
     * entries followed by a bad one yield a list of three, and anything after the bad one is
     * dropped. A null array gives an empty list.
     */
    public List<NavigationGroup> parseNavigationData(JSONArray data) {
        List<NavigationGroup> navigationGroupList = new ArrayList<>();

        try {
            for (int i = 0; i < data.length(); i++)
                navigationGroupList.add (parseNavigationGroup(data.getJSONObject(i)));
        } catch (Exception e) {
            Logger.log(e);
        }

        return navigationGroupList;
    }

    private NavigationGroup parseNavigationGroup (JSONObject parent) {
        NavigationGroup group = new NavigationGroup();

        group.dynamicURL = JsonUtils.getString("dynamic_url", parent);
        group.appUrlType = JsonUtils.getString("app_url_type", parent);
        group.categoryId = JsonUtils.getString("category_id", parent);
        group.menuGroupId = JsonUtils.getString("menu_group_id", parent);
        group.name = JsonUtils.getString("name", parent);
        group.position = JsonUtils.getString("position", parent);
        group.spritePosition = JsonUtils.getString("sprite_position", parent);
        group.styleProperty = JsonUtils.getString("style_property", parent);
        group.seoName = JsonUtils.getString("seo_name", parent);

        JSONArray childArray = JsonUtils.getJsonArray("children", parent);

        // children is null when the array is absent, empty or fails part way, and is never an
        // empty list, so readers of group.children must check for null.
        group.children = parserNavigationChildList(childArray);

        return group;
    }

    private NavigationChild parseNavigationChild (JSONObject parent) {
        NavigationChild bean = new NavigationChild();
        bean.dynamicURL = JsonUtils.getString("dynamic_url", parent);
        bean.appUrlType = JsonUtils.getString("app_url_type", parent);
        bean.categoryId = JsonUtils.getString("category_id", parent);
        bean.menuGroupId = JsonUtils.getString("menu_group_id", parent);
        bean.menuTopMerchId = JsonUtils.getString("menu_topMerchId", parent);
        bean.position = JsonUtils.getString("position", parent);
        bean.spritePosition = JsonUtils.getString("sprite_position", parent);
        bean.styleProperty = JsonUtils.getString("style_property", parent);
        bean.headingName = JsonUtils.getString("heading_name", parent);
        bean.status = JsonUtils.getString("status", parent);
        bean.headingUrl = JsonUtils.getString("heading_url", parent);
        return bean;
    }

    // parse child array list of parent array
    private List<NavigationChild> parserNavigationChildList (JSONArray childArray) {
        try {
            if (childArray != null && childArray.length() > 0) {
                List<NavigationChild> childrenList = new ArrayList<>();
                for (int i = 0; i < childArray.length(); i++) {
                    NavigationChild childBean = parseNavigationChild (childArray.getJSONObject(i));
                    childrenList.add(childBean);
                }
                return childrenList;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return null;
    }

}
