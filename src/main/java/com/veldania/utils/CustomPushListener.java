/*
 * Deletes a cached data file when a push payload's "view" key names one of two known cache kinds,
 * then sends UpdateCatDataService.BROADCAST_ACTION. The superclass decision on whether to show the
 * notification is read first and returned unchanged, so clearing the cache never hides or forces a
 * notification.
 */
package com.veldania.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.moengage.pushbase.push.PushMessageListener;
import com.veldania.services.UpdateCatDataService;

import java.io.File;

public class CustomPushListener extends PushMessageListener {

    @Override
    public boolean isNotificationRequired(Context context, Bundle pushPayload) {

        boolean isNotificationShown = super.isNotificationRequired(context, pushPayload);

        if(pushPayload != null && (pushPayload.containsKey("view"))){

            String cacheFileName = "";
            // The match ignores case, so "CLEAR_CATEGORY" also works; any other view value leaves
            // the file name empty.
            if(pushPayload.getString("view").equalsIgnoreCase("clear_category")){
                cacheFileName = "category_cache_items_v2.cache";

            }else if(pushPayload.getString("view").equalsIgnoreCase("clear_marketingchannel")){
                cacheFileName = "marketing_channel_v1.cache";
            }

            if(Utils.objectValidator(cacheFileName)){
                try {
                    File file = new File(context.getCacheDir(), cacheFileName);
                    // The broadcast goes out only when a cache file actually existed and was
                    // removed; a missing file sends nothing.
                    if(file.exists()){
                        file.delete();
                        context.sendBroadcast(new Intent(UpdateCatDataService.BROADCAST_ACTION));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        return isNotificationShown;
    }
}
