/*
 * Collects photos from the system picker, keeps a small decoded preview of each, and uploads them
 * in sequence. onActivityResult turns the returned URIs into ImageData entries, either appended or
 * replacing one chosen slot. addImagesToQueue snapshots the list into a queue, and uploadImages
 * drains that queue one request at a time. Each response or error starts the next upload. An empty
 * queue ends the run and hands a copy of the collected paths to the listener. Decoding uses
 * power-of-two subsampling, and the upload is a hand-built multipart Volley request.
 */
package com.veldania.network;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * The photos a user adds to a return or courier receipt: picks them from the gallery (request code
 * 64), keeps a thumbnail of each, and uploads them one after another (multipart, field "image");
 * when all are done the listener gets the server paths of those that went up.
 */
public class UploadingHelper {

    /**
     * The host activity must forward its onActivityResult here; results carrying any other request
     * code are ignored.
     */
    public static final int REQUEST_CODE_SELECT_IMAGE = 64;
    /**
     * Upper bound, in pixels, on the longer side of the preview bitmap; power-of-two sampling can
     * give a smaller result.
     */
    private static final int ICON_SIZE = 200;
    /**
     * Upper bound on the longer side of the decoded bitmap before JPEG compression for upload.
     */
    private static final int UPLOAD_SIZE = 1280;
    /**
     * Written both in the Content-Type header and in the body delimiters, so the two always match.
     */
    private static final String BOUNDARY = "----VeldaniaUploadBoundary";

    /**
     * A picked photo and its thumbnail.
     */
    public static class ImageData {
        public Uri uri;
        public Bitmap icon;

        ImageData(Uri uri, Bitmap icon) {
            this.uri = uri;
            this.icon = icon;
        }
    }

    public interface OnAllImagesUploaded {
        void onImagesUploaded(List<String> uploadedPathList);
    }

    private final Activity activity;
    /**
     * getImages returns this same list, so caller changes show up in later queueing and replacing.
     */
    private final List<ImageData> images = new ArrayList<>();
    /**
     * Holds paths only for successful uploads; cleared when a new queue is built.
     */
    private final List<String> uploadedImagesPath = new ArrayList<>();
    private final Queue<ImageData> uploadQueue = new LinkedList<>();
    private OnAllImagesUploaded onAllImagesUploaded;
    /**
     * -1 means append. Any value outside 0..size-1 also falls back to appending.
     */
    private int replacePosition = -1;
    /**
     * Stops a second uploadImages call from running a parallel chain over the same queue.
     */
    private boolean uploading;

    public UploadingHelper(Activity activity) {
        this.activity = activity;
    }

    public List<ImageData> getImages() {
        return images;
    }

    public List<String> getUploadedImagesPath() {
        return uploadedImagesPath;
    }

    public void setOnAllImagesUploaded(OnAllImagesUploaded onAllImagesUploaded) {
        this.onAllImagesUploaded = onAllImagesUploaded;
    }

    /**
     * The next picked photo replaces the one at this place instead of being added.
     */
    public void setReplacePosition(int replacePosition) {
        this.replacePosition = replacePosition;
    }

    /**
     * Opens the gallery; with isAddNew several photos may be picked.
     */
    public void openImageSelectActivity(boolean isAddNew) {
        Intent intent = new Intent();
        intent.setType("image/*");
        // Multiple selection requires API 18. On older versions the picker returns a single item
        // even for isAddNew.
        if (isAddNew && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_SELECT_IMAGE);
    }

    /**
     * Takes the photos the gallery returned.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SELECT_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        // Multi-select pickers return items in ClipData, while a single pick comes back in
        // getData; ClipData is checked first.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            // A URI that cannot be opened or decoded yields null and is left out, with no message
            // to the user.
            Bitmap icon = decode(uri, ICON_SIZE);
            if (icon == null) {
                continue;
            }
            ImageData imageData = new ImageData(uri, icon);
            // Only the first decoded photo replaces a slot. Example: replacePosition 1 with three
            // photos picked puts the first at index 1 and appends the other two.
            if (replacePosition >= 0 && replacePosition < images.size()) {
                images.set(replacePosition, imageData);
                replacePosition = -1;
            } else {
                images.add(imageData);
            }
        }
        // Cleared even when nothing decoded, so a replace request applies to one pick only.
        replacePosition = -1;
    }

    /**
     * Queues every picked photo for upload.
     */
    public void addImagesToQueue() {
        // Starts a fresh run: queued items and paths from an earlier run are discarded before the
        // current images are queued.
        uploadQueue.clear();
        uploadedImagesPath.clear();
        uploadQueue.addAll(images);
    }

    /**
     * Uploads the queued photos one after another.
     */
    public void uploadImages() {
        // A call during a run returns at once; the running chain already drains whatever is in the
        // queue.
        if (uploading) {
            return;
        }
        uploading = true;
        uploadNext();
    }

    private void uploadNext() {
        // An empty queue ends the run. The listener gets a copy of the paths, which is an empty
        // list if every upload failed.
        final ImageData next = uploadQueue.poll();
        if (next == null) {
            uploading = false;
            if (onAllImagesUploaded != null) {
                onAllImagesUploaded.onImagesUploaded(new ArrayList<>(uploadedImagesPath));
            }
            return;
        }
        // The full-size photo is decoded again from its URI; the stored preview is too small to
        // upload.
        Bitmap bitmap = decode(next.uri, UPLOAD_SIZE);
        if (bitmap == null) {
            // A photo that cannot be decoded is skipped and the chain moves on to the next one.
            uploadNext();
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG at quality 80; the compressed bytes form the whole file part.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        MultipartRequest request = new MultipartRequest(uploadUrl(), jpeg.toByteArray(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An unparsable response or an invalid path only leaves this photo out of
                        // the result, so the paths keep queue order but may be fewer than the
                        // photos.
                        String path = parsePath(response);
                        if (Utils.objectValidator(path)) {
                            uploadedImagesPath.add(path);
                        }
                        uploadNext();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(error);
                        uploadNext();
                    }
                });
        // 60 s timeout with zero retries, so a failed upload goes straight to the error listener
        // and the next photo.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0f));
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    private String uploadUrl() {
        // The user id, token and ttl from preferences are sent as query parameters; each is ""
        // when not stored.
        return Constants.ApiUrl.UPLOAD_IMAGE + "&user_id=" + SharedPrefUtils.getString(activity, "user_id", "")
                + "&token=" + SharedPrefUtils.getString(activity, "token", "")
                + "&ttl=" + SharedPrefUtils.getString(activity, "ttl", "");
    }

    private static String parsePath(String response) {
        try {
            // Expects {"response":{"path":...}}; any other shape gives null.
            JSONObject data = JsonUtils.getJsonObject("response", new JSONObject(response));
            return data != null ? JsonUtils.getString("path", data) : null;
        } catch (Exception e) {
            Logger.log(e);
            return null;
        }
    }

    /**
     * The photo scaled down by powers of two until its longer side is at most maxSize.
     */
    private Bitmap decode(Uri uri, int maxSize) {
        InputStream in = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            in = activity.getContentResolver().openInputStream(uri);
            // With inJustDecodeBounds only the dimensions are read and no bitmap is allocated. The
            // stream is consumed by this read, hence the reopen below.
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int sample = 1;
            // Example: 4000x3000 with maxSize 1280 gives sample 4 (1000 px); with ICON_SIZE 200 it
            // gives 32 (125 px). Unreadable bounds leave -1, so sample stays 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > maxSize) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = activity.getContentResolver().openInputStream(uri);
            // Returns null when the data is not a decodable image; callers treat that as a photo
            // to skip.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Logger.log(e);
            return null;
        } finally {
            // Closes the reopened stream, or the first one if an exception came before it was
            // closed.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }
    }

    /**
     * A POST of one JPEG as multipart/form-data.
     */
    private static class MultipartRequest extends Request<String> {

        private final byte[] image;
        private final Response.Listener<String> listener;

        MultipartRequest(String url, byte[] image, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.image = image;
            this.listener = listener;
            // Upload responses are never stored in Volley's cache.
            setShouldCache(false);
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + BOUNDARY;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                // Body layout: opening boundary, part headers for form field "image", a blank
                // line, the raw JPEG bytes, then the closing boundary ending in "--".
                body.write(("--" + BOUNDARY + "\r\n"
                        + "Content-Disposition: form-data; name=\"image\"; filename=\"image.jpg\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                body.write(image);
                body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            } catch (Exception e) {
                Logger.log(e);
            }
            return body.toByteArray();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes the body with the charset from the response headers; an unsupported
                // charset becomes an error delivered to the error listener.
                return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers)),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new VolleyError(e));
            }
        }

        @Override
        protected void deliverResponse(String response) {
            // Volley delivers on the main thread, so uploadNext and the final listener call also
            // run there.
            listener.onResponse(response);
        }
    }
}
