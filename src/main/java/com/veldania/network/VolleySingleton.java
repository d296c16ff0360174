/*
 * Holds one process-wide Volley request queue, with its disk response cache, and an image loader
 * backed by an in-memory LRU of bitmaps. Both are built once, on the first getInstance call. The
 * static helpers reach the queue's cache to evict single entries by URL.
 */
package com.veldania.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue (with its response cache on disk) and the image loader that
 * keeps recent images in memory.
 */
public class VolleySingleton {

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls still build only one
     * instance.
     */
    private static VolleySingleton instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        // The application context keeps the long-lived queue from holding on to whichever activity
        // first asked for it.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // an eighth of the memory the app may use, counted in kilobytes
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
                    (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Sizes are counted in kilobytes to match the capacity unit. Example:
                    // maxMemory 256 MB is 262144 KB, and an eighth of that gives a 32768 KB limit.
                    return bitmap.getByteCount() / 1024;
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public void cancelPendingRequests(Object tag) {
        requestQueue.cancelAll(tag);
    }

    /**
     * Drops the cached answer of the url when it has run out, so that it is fetched again.
     */
    public static void clearCacheData(String url, Context context) {
        Cache cache = getInstance(context).getRequestQueue().getCache();
        Cache.Entry entry = cache.get(url);
        // Entries that are still fresh are kept and keep being served from cache.
        if (entry != null && entry.isExpired()) {
            cache.remove(url);
        }
    }

    /**
     * Drops the cached answer of the url (fetched with GET or POST), e.g. the wishlist after it
     * changed.
     */
    public static void removeCacheData(String url, Context context) {
        Cache cache = getInstance(context).getRequestQueue().getCache();
        cache.remove(url);
        // Volley keys non-GET responses as the method number, a dash and the URL, so this second
        // removal targets the cached POST answer.
        cache.remove(Request.Method.POST + "-" + url);
    }
}
