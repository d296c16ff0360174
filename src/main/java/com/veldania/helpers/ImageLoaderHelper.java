/*
 * Volley ImageLoader that, when a request made through the four-argument get fails with HTTP 404,
 * reports the failure through Utils.setLogger before passing the error on. That get wraps the
 * caller's listener together with the module and params to log, and the two-argument override
 * hands this wrapper to the base loader. Success callbacks pass straight through. The error level
 * and reason strings are derived from the VolleyError subclass.
 */
package com.veldania.helpers;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

public class ImageLoaderHelper extends ImageLoader {
    private ImageListener imageListener;
    private Context context;

    public ImageLoaderHelper(Context context, RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
        this.context = context;
    }

    public ImageContainer get(String requestUrl, String module, String params, ImageListener listener) {
        imageListener = getImageListener(requestUrl, listener, module, params);
        return this.get(requestUrl, imageListener);
    }

    @Override
    public ImageContainer get(String requestUrl, ImageListener listener) {
        imageListener = getImageListener(requestUrl, listener, "", "");
        // When reached from the four-argument get, listener is already the logging wrapper, so
        // that wrapper is what the base loader calls back.
        return super.get(requestUrl, listener);
    }

    private ImageListener getImageListener(final String requestUrl, final ImageListener listener,
                                           final String module, final String params) {
        return new ImageListener() {
            @Override
            public void onResponse(ImageContainer imageContainer, boolean b) {
                listener.onResponse(imageContainer, b);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    // Only 404 responses are logged. Other status codes, and errors with no
                    // network response, go straight to the caller's listener.
                    int status = 0;
                    String response = "";
                    if (volleyError.networkResponse != null) {
                        if (volleyError.networkResponse.statusCode == 404) {
                            status = volleyError.networkResponse.statusCode;
                            // The body is decoded with the platform default charset.
                            response = new String(volleyError.networkResponse.data);
                            String level = getErrorLevel(volleyError);
                            String reason = getErrorReason(volleyError);
                            Utils.setLogger(context, module, "", status, "image_not_found", requestUrl, params,
                                    response, level, reason, "");
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
                // This runs whether or not logging succeeded, so the caller always receives the
                // error.
                listener.onErrorResponse(volleyError);
            }
        };
    }

    private String getErrorLevel(VolleyError volleyError) {
        String level = "ERROR";
        try {
            // Connection, timeout and parse failures are reported at INFO; everything else,
            // including server errors, stays at ERROR.
            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError
                    || volleyError instanceof NetworkError || volleyError instanceof ParseError) {
                level = "INFO";
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return level;
    }

    private String getErrorReason(VolleyError volleyError) {
        // Starts from the error's own message, which is kept when no branch below matches.
        String reason = volleyError.getMessage();
        try {
            if (volleyError instanceof AuthFailureError) {
                reason = "AuthFailureError";
            } else if (volleyError instanceof NetworkError) {
                // An UnknownHostException in the message marks a failed host lookup. If the
                // message is null, the call throws, the exception is caught, and the reason stays
                // null.
                if (volleyError.getMessage().contains("UnknownHostException")) {
                    reason = "UnknownHostError";
                } else {
                    reason = "NetworkError";
                }
            } else if (volleyError instanceof ParseError) {
                reason = "ParseError";
            } else if (volleyError instanceof ServerError) {
                reason = "ServerError";
            } else if (volleyError instanceof TimeoutError) {
                reason = "TimeoutError";
            } else if (volleyError.getCause().getMessage().toLowerCase().contains("bad url")) {
                reason = "BadURLError";
            } else if (volleyError instanceof NoConnectionError) {
                reason = "NoConnectionError";
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return reason;
    }
}
