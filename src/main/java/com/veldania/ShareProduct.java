/*
 * Gathers a product's images and text, saves the images locally and then opens the share bottom
 * sheet; for share type 10 it only saves the images. The constructor asks the host activity for
 * storage permission. Its callback shows a progress dialog, which either requests product info
 * when a product id is set or downloads the given URLs directly. The same callback also sends an
 * analytics event and a share-history POST. Download callbacks share two counters, and once they
 * match, shareData passes the collected file URIs and texts to the bottom sheet as arguments, so
 * totalImagesCount must be set before any download starts.
 */
package com.veldania;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.listener.PermissionCheckListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.ProductInfoToShare;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class ShareProduct {

    /**
     * totalImagesCount is the number of URLs expected; downloadedImagesCount counts finished
     * requests, failures included. Volley delivers image callbacks on the main thread, so the
     * increments do not race. Nothing resets either counter after construction.
     */
    private int totalImagesCount = 0,
            downloadedImagesCount = 0;

    /**
     * Local file URIs of downloaded images in completion order, handed to the bottom sheet as
     * "uri_array".
     */
    private ArrayList<Uri> imageUriArray = new ArrayList<>();
    private Context context;
    /**
     * Progress dialog created in showDialog; the download paths dismiss it when the count
     * completes or an exception occurs.
     */
    private ProgressDialog pd;
    /**
     * Incremented once per accepted image and passed to the dialog, whose max is 100.
     */
    private int progressStatus;
    private ProductInfoToShare productInfoToShare = null;
    private String productId;
    private String trackingAction;
    private String trackingValue;
    /**
     * Forwarded to the bottom sheet; only the value 10 changes this class's own flow, saving
     * images without opening the sheet.
     */
    private int shareType;
    /**
     * Set by the dialog's Cancel button and cleared at the start of showDialog.
     */
    private boolean isCanceled;
    /**
     * Overwritten by the name from the product info response when a product id is used.
     */
    private String productName;

    public ShareProduct() {
    }
    /**
     * The context must be a VeldaniaBaseActivity; it is cast for the permission check. The
     * callback runs the download even when permission is denied. Denial only skips creating the
     * folder and the saving to public storage.
     */
    public ShareProduct(final String[] urlStrings, final Context context, final String productName, final String productDesc,
                        final String productOptions, final String productId, String trackingAction, String trackingValue,
                        int shareType, ProductInfoToShare productInfoToShare) {
        this.productId = productId;
        this.productName = productName;
        this.context = context;
        this.trackingAction = trackingAction;
        this.trackingValue = trackingValue;
        this.shareType = shareType;
        this.productInfoToShare = productInfoToShare;
        imageUriArray = new ArrayList<>();

        ((VeldaniaBaseActivity) context).checkPermissions(new PermissionCheckListener() {
            @Override
            public void onPermissionGranted(boolean granted) {
                // Only a granted permission creates the public folder; the download below runs
                // either way, and the save step re-checks the write permission for each image.
                if (granted) {
                    try {
                        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Ezonow");
                        if (!dir.exists()) {
                            // mkdirs also creates missing parent folders; its result is not
                            // checked.
                            dir.mkdirs();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showDialog(urlStrings, productDesc);
                // Each of the two follow-up calls has its own try, so a failure in the tracking
                // event still lets the history request run.
                try {
                    Map<String, Object> eventValues = new HashMap<>();
                    // The event carries the product id as content id and the fixed content type
                    // "product".
                    eventValues.put("af_content_id", productId);
                    eventValues.put("af_content_type", "product");
                    AppsFlyerTracker.trackEvent(context, trackingAction, eventValues);
                } catch (Exception e) {
                    Logger.log(e);
                }
                try {
                    shareProductHistory(context, productId);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }, false, 102);
    }

    public ShareProduct(final String[] urlStrings, final Context context, final String productName,
                        final String productOptions, final String productId, String trackingAction, String trackingValue,
                        int shareType, ProductInfoToShare productInfoToShare) {
        // Delegates with a null description; the product-info path replaces it with a parsed one,
        // and on the URL path it reaches the sheet as null and is left out of the shared text.
        this(urlStrings, context, productName, null, productOptions, productId, trackingAction, trackingValue, shareType, productInfoToShare);
    }

    private void showDialog(final String[] urlStrings, final String productDesc) {
        // Reset so that a new run starts uncanceled.
        isCanceled = false;
        pd = new ProgressDialog(context);
        try {
            // Null formats hide the count and percent labels under the bar.
            pd.setProgressNumberFormat(null);
            pd.setProgressPercentFormat(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pd.setIndeterminate(true);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setTitle("Downloading images...");
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
        // Back presses and outside taps cannot close the dialog; only the Cancel button or the
        // download code does.
        pd.setCancelable(false);
        pd.setMax(100);
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pd.dismiss();
                isCanceled = true;
            }
        });
        pd.show();
        progressStatus = 0;
        if (Utils.objectValidator(productId)) {
            // With a product id, images and details come from the product info request
            loadProductInfo(context, "" + productId);
        } else if (Utils.objectValidator(urlStrings) && urlStrings.length > 0) {
            // Set before the downloads start because each callback compares the running count
            // against it.
            totalImagesCount = urlStrings.length;
            downloadAndShareImages(urlStrings, null, productDesc);
        }
    }

    public void loadProductInfo(final Context context, final String productId) {
        // Without a connection it shows the network error toast and returns before any request is
        // made.
        if (!Utils.checkInternetConnection(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        // A response goes to doAfterGetProductInfo; an error shows the server error toast and logs
        // the id to the crash reporter.
        ProductDetailUtils.getInstance(context).getResellerProdcutInfo(productId, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse volleyResponse) {
                doAfterGetProductInfo(volleyResponse);
            }

            @Override
            public void onError(VolleyError volleyError) {
                Toast.makeText(context, context.getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();
                Crashlytics.log("Error in Loading Product Id" + productId);
            }
        });
    }

    private void doAfterGetProductInfo(VolleyResponse volleyResponse) {
        try {
            // The cast throws if the response has another type, and the outer catch then dismisses
            // the dialog.
            ProductInfoBean productInfoBean = (ProductInfoBean) volleyResponse;
            if (Utils.objectValidator(productInfoBean)) {
                productName = productInfoBean.productName;
                // Set before any image request so the completion check in the callbacks has its
                // target.
                totalImagesCount = productInfoBean.imageUrls.length;
                String productDesc = "";
                try {
                    // Feature text wins; otherwise the HTML full description is reduced to its
                    // text, so "<p>Soft <b>cotton</b></p>" becomes "Soft cotton". A failure leaves
                    // the description empty.
                    if (Utils.objectValidator(productInfoBean.featuresString)) {
                        productDesc = productInfoBean.featuresString;
                    } else {
                        productDesc = Jsoup.parse(productInfoBean.fullDescription).text();
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }


                // Builds one line per option in the form "Name - v1, v2". Example: Size with S and
                // M, then Color with Red, give "Size - S, M\nColor - Red\n".
                String prodOptions = "";
                for (int i = 0; i < productInfoBean.productOptions.size(); i++) {
                    prodOptions = prodOptions + productInfoBean.productOptions.get(i).optionName;
                    String optionVariants = "";
                    for (int var = 0; var < productInfoBean.productOptions.get(i).variants.size(); var++) {
                        // The comma and space go before every variant except the first.
                        if (var != 0) {
                            optionVariants = optionVariants + ", " + productInfoBean.productOptions.get(i).variants.get(var).variantName;
                        } else
                            optionVariants = optionVariants + productInfoBean.productOptions.get(i).variants.get(var).variantName;
                    }
                    prodOptions = prodOptions + " - " + optionVariants + "\n";
                }
                // Type 10 only saves the images; every other type also opens the share sheet.
                if (shareType == 10) {
                    downloadImages(productInfoBean.imageUrls);
                } else {
                    downloadAndShareImages(productInfoBean.imageUrls, prodOptions, productDesc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            pd.dismiss();
        }
    }

    private void downloadAndShareImages(String[] imageUrls, final String prodOptions, final String productDesc) {
        for (final String url : imageUrls) {
            // One request per URL; the loader may answer at once from its cache or later after the
            // network fetch.
            VolleySingleton.getInstance(context).getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    try {
                        // When an image is not cached, ImageLoader first calls back immediately
                        // with the flag true and a null bitmap. This check skips that call and
                        // counts only the final delivery or an immediate cache hit carrying a
                        // bitmap.
                        if (!b || imageContainer.getBitmap() != null) {
                            downloadedImagesCount++;
                            // Callbacks past the expected total are ignored, for example a fourth
                            // callback when three images were expected.
                            if (totalImagesCount < downloadedImagesCount) {
                                return;
                            }
                            progressStatus = progressStatus + 1;
                            pd.setProgress(progressStatus);
                            // Cache files are numbered by completion order, so the third image to
                            // finish becomes product3.jpg, replacing any file of that name from an
                            // earlier run.
                            String path = context.getExternalCacheDir().toString() + "/product" + downloadedImagesCount + ".jpg";

                            Utils.copy(imageContainer.getBitmap(), new File(path));
                            File cacheDir = new File(path);

                            // This list of URIs is what the sheet attaches to the share intent.
                            imageUriArray.add(Uri.fromFile(new File(String.valueOf(cacheDir))));
                            // Called after each image, but it opens the sheet only when the count
                            // reaches the total.
                            shareData(productDesc, prodOptions);

                            try {
                                // Public copies are written only with write permission and are
                                // named by the URL's hash, so the same URL maps to the same file.
                                // Each copy is then scanned so the media store lists it.
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    String storgaePath = Environment.getExternalStorageDirectory() + "/Ezonow/" + url.hashCode() + ".jpg";
                                    Utils.copy(imageContainer.getBitmap(), new File(storgaePath));
                                    MediaScannerConnection.scanFile(context, new String[]{storgaePath}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            });

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        // Any exception while handling the image, such as a null cache dir, is
                        // logged and dismisses the dialog.
                        Logger.log("Discontinued product");
                        pd.dismiss();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failed image still counts toward the total, so the sheet opens with only
                    // the images that succeeded.
                    downloadedImagesCount++;
                    shareData(productDesc, prodOptions);
                }
            });
        }
    }

    private void shareData(final String productDesc, final String prodOptions) {
        // Runs on every callback, but only the call that makes the counts equal builds and shows
        // the sheet. With 3 images expected and one error, the sheet appears after the third
        // callback with two URIs.
        if (totalImagesCount == downloadedImagesCount) {
            pd.dismiss();
            Bundle bundle = new Bundle();
            ShareBottomSheetFragment shareBottomSheet = new ShareBottomSheetFragment();
            bundle.putParcelableArrayList("uri_array", imageUriArray);
            bundle.putString("product_desc", productDesc);
            bundle.putString("product_name", productName);
            bundle.putString("product_options", prodOptions);
            bundle.putString("product_id", productId);
            bundle.putString("tracking_action", trackingAction);
            bundle.putString("tracking_value", trackingValue);
            bundle.putInt("share_type", shareType);
            bundle.putParcelable("product_data", productInfoToShare);
            shareBottomSheet.setArguments(bundle);
            // The sheet is attached to the child fragment manager of the activity's visible
            // fragment, so the context must be an Activity.
            shareBottomSheet.show(Utils.getCurrentVisibleFragment((Activity) context).getChildFragmentManager(), "add_share_dialog_fragment");
        }
    }

    /**
     * Sends a share-history record and ignores the reply: parseData returns null and both
     * callbacks are empty.
     */
    public void shareProductHistory(final Context context, final String productId) {
        NetworkRequest.ResponseListener<String> shareHistoryResponseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) throws JSONException {
                return null;
            }


            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onError(VolleyError error) {
            }
        };

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("visitor_id", SharedPrefUtils.getString(context, "omniture_visiter_marketing_id", ""));
            jsonObject.put("product_id", productId);
            // user_id is added only when the stored value passes Utils.objectValidator; an
            // exception while building leaves a partly filled body that is still sent.
            if (Utils.objectValidator(SharedPrefUtils.getString(context, "user_id", ""))) {
                jsonObject.put("user_id", SharedPrefUtils.getString(context, "user_id", ""));
            }

        } catch (Exception e) {
            Logger.log(e);
        }
        NetworkRequest<String> shareNetworkRequest = new NetworkRequest<>(context, String.class, shareHistoryResponseListener);
        shareNetworkRequest.setRequestMethod(Request.Method.POST);
        shareNetworkRequest.setBody(jsonObject.toString());
        shareNetworkRequest.execute(Constants.ApiUrl.SHARE_HISTORY);
    }


    /**
     * Type 10 variant of downloadAndShareImages: it writes only the public copies, with no cache
     * files, URIs or sheet.
     */
    private void downloadImages(String[] imageUrls) {
        for (final String url : imageUrls) {
            VolleySingleton.getInstance(context).getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    try {
                        if (!b || imageContainer.getBitmap() != null) {
                            downloadedImagesCount++;
                            if (totalImagesCount < downloadedImagesCount) {
                                return;
                            }
                            progressStatus = progressStatus + 1;
                            pd.setProgress(progressStatus);

                            // Stays empty when write permission is missing, so the final toast
                            // then names no path.
                            String storgaePath = "";
                            try {
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    storgaePath = Environment.getExternalStorageDirectory() + "/Ezonow/" + url.hashCode() + ".jpg";
                                    Utils.copy(imageContainer.getBitmap(), new File(storgaePath));
                                    MediaScannerConnection.scanFile(context,
                                            new String[]{storgaePath}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {

                                                }
                                            });

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The toast shows the file path of whichever image completed the
                            // count, not the folder.
                            if (totalImagesCount == downloadedImagesCount) {
                                pd.dismiss();
                                Toast.makeText(context, "Images downloaded to " + storgaePath, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Logger.log("Discontinued product");
                        pd.dismiss();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Errors count toward completion so the dialog still closes, but no toast
                    // appears when the last callback is an error.
                    downloadedImagesCount++;
                    if (totalImagesCount == downloadedImagesCount) {
                        pd.dismiss();
                    }
                }
            });
        }
    }
}
