/*
 * Holds one child entry of a navigation menu. getSeoName appends dynamicURL to headingUrl when
 * Utils.objectValidator accepts it; otherwise, or if the check throws, it logs the exception and
 * returns headingUrl alone.
 */
package com.veldania.bean.navigationgroup;

import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

public class NavigationChild {

    public String styleProperty, spritePosition, appUrlType, headingUrl, headingName, categoryId, menuGroupId, status,
            menuTopMerchId, position, dynamicURL;

    public String getSeoName() {
        try {
            if (Utils.objectValidator(dynamicURL)) {
                return headingUrl + dynamicURL;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return headingUrl;
    }
}
