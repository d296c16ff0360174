/*
 * Html.fromHtml calls getDrawable once for each img tag, passing its src. The src is cut to a
 * resource name and looked up in this app's drawables, and the drawable gets square bounds, which
 * Html needs to reserve space for the image in the text.
 */
package com.veldania.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;

import com.veldania.R;

/**
 * Images of HTML text from the app's drawables: "info.png" is the drawable "info" when there is
 * one, else the info (question mark) icon. Each is drawn at 16 dp.
 */
public class ImageGetter implements Html.ImageGetter {

    private final Context context;

    public ImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        String name = source == null ? "" : source;
        // The extension is cut at the last dot, so "info.png" becomes "info" and "a.b.png" becomes
        // "a.b". A dot at index 0, as in ".png", leaves the name whole.
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // getIdentifier returns 0 when no drawable has that name. An empty name skips the lookup
        // and goes straight to the fallback icon.
        int id = name.length() > 0 ? context.getResources().getIdentifier(name, "drawable", context.getPackageName()) : 0;
        if (id == 0) {
            id = R.drawable.question;
        }
        Drawable drawable = ContextCompat.getDrawable(context, id);
        if (drawable != null) {
            // Without bounds the drawable would have zero size and take no space in the text.
            int size = Utils.getDipsFromPixel(context, 16);
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }
}
