package com.veldania.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.C2B.C2BActivity;
import com.veldania.R;
import com.veldania.activities.VideoPlayerActivity;
import com.veldania.activities.VideoViewActivity;
import com.veldania.adapter.CircularPagerAdapter;
import com.veldania.adapter.ComboViewAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.listener.PDPInviteNowListner;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product detail screen. Combo checkbox clicks, wishlist and cart callbacks arrive here through
 * the implemented listener interfaces.
 */
public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    private View llResaleview;
    private Activity activity;
    private ProductInfoBean productInfoBean;

    private String productId;

    private CustomProgressDialog mProgress;

    private TextView tvTotalPrice;

    private LinearLayout llViewPagerIndicator;
    private CircularPagerAdapter pagerAdapter;
    private LinearLayout llVideoReview;
    private TextView tvReviewDivider;
    private ImageView ivYoutube;
    private View videoReviewRivider;

    private ComboViewAdapter comboViewAdapter;
    /**
     * Kept as a field so the countdown in autoAddtoCart can close the warranty dialog when it
     * finishes.
     */
    private AlertDialog exwardialog;
    private ScrollView nestedScrollView;

    @Override
    public void onClick(ArrayList<PersonalizeProductBean> personalizeProductBeanList) {
        // The adapter owns the checked set, so the total is read back from it after every change
        // rather than summed here.
        comboViewAdapter.addCheckedProduct(personalizeProductBeanList);
        tvTotalPrice.setText("Total Price ₹ " + comboViewAdapter.getTotalPrice());
    }

    private void openResale() {
        Intent intent = new Intent(activity, C2BActivity.class);
        startActivity(intent);
    }

    private void showResaleBlock() {
        // The resale block is fetched only when a zone pincode is already stored. An empty default
        // counts as absent.
        String pincode = SharedPrefUtils.getString(activity, Constants.pincodeForZone, "");
        if (Utils.objectValidator(pincode)) {
            ProductDetailUtils.getInstance(activity).getResaleStatus(activity, productId, llResaleview);
        }
    }

    private void showExtendedWarentyDialog() {
        AlertDialog.Builder builder;
        // The Material alert theme exists only from Lollipop on. Older devices use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        builder.setTitle("Extended Warranty")
                .setMessage("Do you want to add extended Warranty with this product.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        actionAddToCart(productId);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        autoAddtoCart(false);
                    }
                }).setCancelable(false);
        // The dialog is shown before the countdown starts, so onFinish always has a dialog
        // reference to check.
        exwardialog = builder.show();
        autoAddtoCart(true);
    }

    // Counts down three seconds, then closes the warranty dialog and adds the product to the cart
    private void autoAddtoCart(boolean val) {
        try {
            // Ticks arrive about once a second. Integer division turns a remaining time of 2999 ms
            // into "2".
            CountDownTimer timer = new CountDownTimer(3000, 1000) {

                public void onTick(long millisUntilFinished) {
                    Toast.makeText(activity, "seconds remaining: " + millisUntilFinished / 1000, Toast.LENGTH_SHORT).show();
                }

                public void onFinish() {
                    Toast.makeText(activity, "3sec complete", Toast.LENGTH_SHORT).show();
                    // The user may already have answered, so the dialog is dismissed only if it is
                    // still on screen.
                    if (exwardialog != null && exwardialog.isShowing()) {
                        exwardialog.dismiss();
                    }
                    actionAddToCart(productId);
                }
            };
            // The cancel branch works on the timer created in this same call.
            if (val)
                timer.start();
            else timer.cancel();
        } catch (Exception e) {
        }
    }

    private void setVideos() {
        ProductDetailUtils.getInstance(activity).getVideos(getActivity(), productId,
                new NetworkRequestListener<String>() {
                    @Override
                    public void onResponse(String response, int requestCode) {
                        try {
                            // The literal "failure" is treated as a failed request, the same as an
                            // empty response.
                            if (Utils.objectValidator(response) && !"failure".equalsIgnoreCase(response)) {

                                String url = "";
                                String fileType = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (JsonUtils.getInt("status", jsonObject) == 0 && "sucess".equalsIgnoreCase(JsonUtils.getString("message", jsonObject))) {
                                        JSONArray dataArray = JsonUtils.getJsonArray("data", jsonObject);
                                        // Only the first entry of "data", and the first URL inside
                                        // it, is used.
                                        jsonObject = JsonUtils.getJsonObject(dataArray, 0);
                                        url = JsonUtils.getString(0, JsonUtils.getJsonArray("url", jsonObject));
                                        fileType = JsonUtils.getString("type", jsonObject);
                                    }
                                } catch (Exception e) {
                                    Logger.log(e);
                                }
                                // Without a URL there is nothing to show, so the video review
                                // section keeps its current visibility.
                                if (!Utils.objectValidator(url)) {
                                    return;
                                }
                                final String videoUrl = url;
                                // The YouTube id is worked out once and reused for the gallery
                                // slot, the thumbnail and the player intent.
                                final String yt_code = CommonUtils.extractYTId(url);

                                if (Utils.objectValidator(fileType) && fileType.equalsIgnoreCase("G")) {
                                    // insert the video as the second item of the image gallery
                                    String[] urls = new String[productInfoBean.imageUrls.length];
                                    System.arraycopy(productInfoBean.imageUrls, 0, urls, 0, productInfoBean.imageUrls.length);
                                    productInfoBean.imageUrls = new String[urls.length + 1];
                                    productInfoBean.imageUrls[0] = urls[0];
                                    productInfoBean.imageUrls[1] = yt_code;
                                    for (int i = 2; i < productInfoBean.imageUrls.length; i++) {
                                        productInfoBean.imageUrls[i] = urls[i - 1];
                                    }
                                    // The old indicator dots are cleared before the pager is
                                    // rebuilt. Otherwise the new dots would be added after the old
                                    // ones.
                                    llViewPagerIndicator.removeAllViews();
                                    circularViewPagerData();
                                    pagerAdapter.setVideoUrl(url);
                                }
                                // For type "R" the video goes in the review section, not the
                                // gallery. Its click handlers are attached only after the
                                // thumbnail has loaded.
                                if (Utils.objectValidator(fileType) && fileType.equalsIgnoreCase("R")) {
                                    VolleySingleton.getInstance(activity).getImageLoader().get("https://img.youtube.com/vi/" + yt_code + "/0.jpg"
                                            , new com.android.volley.toolbox.ImageLoader.ImageListener() {
                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                                                    ivYoutube.setImageBitmap(imageContainer.getBitmap());
                                                    llVideoReview.setVisibility(View.VISIBLE);
                                                    videoReviewRivider.setVisibility(View.VISIBLE);
                                                    tvReviewDivider.setVisibility(View.VISIBLE);

                                                    tvReviewDivider.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            try {
                                                                Map<String, Object> data = new HashMap<>();
                                                                data.put("appattribution", "PDP|Click|VideoReview");
                                                                OmnitureTrackingHelper.trackAction(activity, "pdp video tapped", data);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            // The scroll target is the section's top plus one
                                                            // screen height, not the section top alone.
                                                            nestedScrollView.scrollTo(nestedScrollView.getScrollX(), llVideoReview.getTop() + CommonUtils.getScreenHeightDimension(activity));
                                                        }
                                                    });

                                                    ivYoutube.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            try {
                                                                Map<String, Object> data = new HashMap<>();
                                                                data.put("appattribution", "PDP|Click|VideoReviewSection");
                                                                OmnitureTrackingHelper.trackAction(activity, "pdp video tapped", data);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            // Direct .mp4 links go to the file player. Anything
                                                            // else is treated as a YouTube video and opened by
                                                            // its extracted id.
                                                            if (videoUrl.endsWith(".mp4")) {
                                                                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                                                                intent.putExtra("video", videoUrl);
                                                                startActivity(intent);
                                                            } else {
                                                                Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                                                                intent.putExtra("yt_code", yt_code);
                                                                getActivity().startActivity(intent);
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                    Logger.log(volleyError);
                                                }
                                            });
                                } else {
                                    llVideoReview.setVisibility(View.GONE);
                                }
                            } else
                                llVideoReview.setVisibility(View.GONE);
                        } catch (Exception e) {
                            llVideoReview.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    private void getLikesInviteNowMessage() {
        ProductDetailUtils.getInstance(activity).getFriendsLikeInviteNowText(activity, productInfoBean.productId, new PDPInviteNowListner() {
            @Override
            public void response(final String text) {
                // The progress dialog is dismissed first, so it closes on every response path,
                // including an empty text.
                CustomProgressDialog.dismiss(mProgress);
                if (Utils.objectValidator(text)) {
                    try {
                        Intent whatsappIntent = new Intent()
                                .setAction(Intent.ACTION_SEND)
                                .putExtra(Intent.EXTRA_TEXT, text)
                                .setType("text/plain").setPackage("com.whatsapp");

                        // The image loads asynchronously. The stream, type and read permission are
                        // added to the intent only when the image arrives.
                        VolleySingleton.getInstance(activity).getImageLoader().get("https://images.storefront.example/images/ui/cashback/cashback.png",
                                new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                                        try {
                                            if (Utils.objectValidator(imageContainer)) {
                                                // The image is written to external cache, and the
                                                // URI is built through the app's FileProvider
                                                // authority. WhatsApp can read it only through the
                                                // granted URI permission.
                                                File imageFile = new File(activity.getExternalCacheDir() + "/" + "product_whatsapp.jpg");
                                                Utils.copy(imageContainer.getBitmap(), imageFile);

                                                Uri uri= FileProvider.getUriForFile(activity,"com.veldania.fileprovider",new File(activity.getExternalCacheDir() + "/" + "product_whatsapp.jpg"));
                                                if (uri != null) {
                                                    whatsappIntent.putExtra(Intent.EXTRA_STREAM,uri);
                                                }
                                                // The type changes from text to image only when an
                                                // image is attached. The text extra stays on the
                                                // intent.
                                                whatsappIntent.setType("image/jpg");
                                                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            }
                                        } catch (IOException e) {

                                        } catch (Exception e) {
                                            Logger.log(e);
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {

                                    }
                                });

                        if (whatsappIntent.resolveActivity(activity.getPackageManager()) != null) {
                            // Request code 114 identifies this share when the result comes back to
                            // the activity.
                            activity.startActivityForResult(whatsappIntent, 114);
                        } else {
                            Toast.makeText(getActivity(), R.string.whatsapp_not_found_msg, Toast.LENGTH_LONG).show();
                        }
                        // Called after the share attempt whether or not WhatsApp was found.
                        addWishList(false);
                    } catch (Exception e) {
                        Logger.log(e);
                        Toast.makeText(activity, "Whatsapp sharing failed!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Oop's something went wrong,try again!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetError(VolleyError error) {
                // Errors also close the progress dialog, so it never stays on screen after a
                // failed request.
                CustomProgressDialog.dismiss(mProgress);
                if (error != null) {
                    Logger.log(error.getMessage());
                }
            }
        });
    }

    private interface INVITE_NOW {
        int GET_FRIENDS_LIKE_INFO = 1;
        int GET_INVITE_TEXT_INFO = 2;
        int GET_FRIENDS_LIKE_NOW_INFO = 3;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Liker details are reset when the view goes, so they do not carry over to the next
        // product screen.
        CommonUtils.resetLikerDetails(activity);
    }

    private void getLikeDiscountTracking(String key, String value) {

        try {
            // Hashtable rejects null keys and values. A null key or value throws here, and the
            // exception is caught and logged instead of being tracked.
            Hashtable<String, Object> data = new Hashtable<>();
            data.put(key, value);
            OmnitureTrackingHelper.trackAction(activity, key, data);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void refreshCluesBuckStripData() {

    }



    private interface TIMER_TYPE {
        int BUY_TIMER = 1;
        int LIKE_TIMER = 2;
        int MAKE_USER_INVITER = 3;
    }

    @Override
    public void onGetWishlistResponse(Wishlist wishlist, int statusCode) {

    }

    private void similarClick(View view) {

    }
}
