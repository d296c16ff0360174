/*
 * Attribution callback that merges results into a shared map, then passes that map as JSON with
 * the key "deeplinkAttribution" to AppsFlyerLib.access$10700 and hands it to
 * AppsFlyerLib.access$12400. On failure it passes the unmerged map the same way and forwards the
 * message to AppsFlyerLib.ˏॱ.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements s.c {
    private AppsFlyerLib lib;
    private Map<String, String> attributionData;
    private WeakReference<Context> contextReference;
    
    AppsFlyerLib$1(final AppsFlyerLib lib, final Map<String, String> attributionData, final WeakReference<Context> contextReference) {
        super();
        this.lib = lib;
        this.attributionData = attributionData;
        this.contextReference = contextReference;
    }
    
    @Override
    public final void ˊ(final Map<String, String> map) {
        // Incoming keys overwrite same-named entries already held in attributionData.
        for (final String key : map.keySet()) {
            this.attributionData.put(key, map.get(key));
        }
        this.saveAttribution(this.attributionData);
        AppsFlyerLib.access$12400(this.attributionData);
    }
    
    @Override
    public final void ˎ(final String s) {
        // Both the save and the failure callback are skipped when no listener is set in
        // AppsFlyerLib.ˏॱ.
        if (AppsFlyerLib.ˏॱ != null) {
            this.saveAttribution(this.attributionData);
            AppsFlyerLib.ˏॱ.onAttributionFailure(s);
        }
    }
    
    private void saveAttribution(final Map<String, String> map) {
        // The context is held weakly, so once it is collected nothing is passed on.
        if (this.contextReference.get() != null) {
            final String string = new JSONObject(map).toString();
            AppsFlyerLib.access$10700(this.contextReference.get(), "deeplinkAttribution", string);
        }
    }
}
