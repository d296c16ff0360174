/*
 * Holds one top-level navigation menu group and its child entries. getSeoName appends dynamicURL
 * to seoName when Utils.objectValidator accepts it, and falls back to seoName alone otherwise or
 * when an exception is thrown, which is logged.
 */
package com.veldania.bean.navigationgroup;

import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.List;

public class NavigationGroup {

    public String styleProperty, appUrlType, spritePosition, name, seoName, categoryId, menuGroupId, position, dynamicURL;

    public List<NavigationChild> children;

    public String getSeoName() {
        try {
            if (Utils.objectValidator(dynamicURL)) {
                return seoName + dynamicURL;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return seoName;
    }

    /**
     * A null children list counts as zero instead of throwing.
     */
    public int childCount() {
        return children != null ? children.size() : 0;
    }
}
