package com.veldania.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ShareProduct;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.ProductFeaturesBean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PLP.BadgesInfo;
import com.veldania.bean.PushBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.DeepLinkingHandler;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONArray;
import org.jsoup.Jsoup;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    private LinearLayout llCluesBucks;
    private CheckBox cbCheckBoxCluesBucks;
    private ProductInfoBean productInfoBean;

    private Activity activity;
    private WebView wvKeyFeature;
    private View viewKeyFeatureTemp;

    private View shareKeyFeatures;
    private TextView tvKeyFeature;
    private String stringDescToShare;
    private TextView tvKeyFeatureViewMore;
    private View tvCopyFeatures;

    private LinearLayout llBadge;
    private String productName;

    private String productId;

    /**
     * method to display product badges with icon
     */
    private void setUpBadges() {
        // With an empty or invalid badge list the whole badge row is hidden.
        if (Utils.objectValidator(productInfoBean.badgesInfoList)) {
            llBadge.setVisibility(View.VISIBLE);
            // With more than one badge the Clues Bucks row is hidden, but its checkbox still ends
            // up checked through the click below.
            if(productInfoBean.badgesInfoList.size()>1){

                llCluesBucks.setVisibility(View.GONE);
                cbCheckBoxCluesBucks.setChecked(false);
                // The box is unchecked first so that performClick() always toggles it to checked
                // and runs its click listener; skipping setChecked(false) would let an already
                // checked box be toggled off instead.
                cbCheckBoxCluesBucks.performClick();
            }
            for (int i = 0; i < productInfoBean.badgesInfoList.size(); i++) {
                final BadgesInfo badgesInfo;

                // Each badge is wrapped in its own try block, so one bad entry is skipped while
                // the rest are still added. A null badge fails at the setTag call below and is
                // skipped.
                try {
                    badgesInfo = productInfoBean.badgesInfoList.get(i);
                    // Inflating with a null parent means the layout params of the XML root are
                    // ignored when the view is added.
                    LinearLayout badgeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.pdp_badgelayout, null);

                    ImageView badgeIcon = (ImageView) badgeLayout.findViewById(R.id.iv_badgeIcon);
                    ImageView badgeInfoIcon = (ImageView) badgeLayout.findViewById(R.id.iv_badgeIconInfo);
                    if (Utils.objectValidator(badgesInfo)) {
                        String tmp = getBadgeName(badgesInfo.imageIdentifier);
                        // An unknown identifier gives an empty drawable name. The info icon is
                        // then hidden, getIdentifier returns 0, and no icon image is set.
                        if (!Utils.objectValidator(tmp)) {
                            badgeInfoIcon.setVisibility(View.GONE);
                        }
                        badgeIcon.setImageResource(activity.getResources().getIdentifier(tmp, "drawable", activity.getPackageName()));
                    }

                    final LinearLayout badgeClickLayout = (LinearLayout) badgeLayout.findViewById(R.id.ll_badge_layout);
                    badgeInfoIcon.setTag(getInfomation(badgesInfo.imageIdentifier, badgesInfo.text1));
                    AlertDialog.Builder badgeDialogBuilder = new AlertDialog.Builder(activity);
                    // Each badge gets its own dialog, built once here and shown again on every
                    // click of that badge.
                    View badgeDialog = (View) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_surety_badge, null, false);
                    final TextView tvBadgeInfo = (TextView) badgeDialog.findViewById(R.id.tv_badgeInfo);
                    final TextView tvBadgeType = (TextView) badgeDialog.findViewById(R.id.tv_type);
                    final TextView tvTxtBadgeType = (TextView) badgeDialog.findViewById(R.id.tv_txt_surety);
                    final TextView tvKnowMore = (TextView) badgeDialog.findViewById(R.id.tv_knowMore);
                    final ImageView ivBadgeIcon = (ImageView) badgeDialog.findViewById(R.id.iv_badgeIcon);
                    final ImageView ivCloseDialog = (ImageView) badgeDialog.findViewById(R.id.iv_closeDialog);

                    badgeDialogBuilder.setView(badgeDialog);
                    final Dialog dialog = badgeDialogBuilder.create();
                    badgeClickLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is filled in on each click rather than when it is built.
                            ivBadgeIcon.setImageResource(activity.getResources().getIdentifier(getBadgeName(badgesInfo.imageIdentifier), "drawable", activity.getPackageName()));
                            tvBadgeType.setTextColor(Color.parseColor("#EDB431"));
                            String[] badgeType = getBadgeType(badgesInfo.imageIdentifier);
                            try {
                                // For an unknown identifier all three entries are null. The "know
                                // more" listener then fails on the null code inside its own catch.
                                tvTxtBadgeType.setText(badgeType[0]);
                                tvBadgeType.setText(badgeType[1]);
                                tvBadgeInfo.setText(getInfomation(badgesInfo.imageIdentifier, badgesInfo.text1));
                                tvKnowMore.setOnClickListener(knowMoreClickLis(badgeType[2], dialog));
                            } catch (Exception ex) {
                                Logger.log(ex);
                            }
                            dialog.show();

                        }
                    });
                    ivCloseDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    llBadge.addView(badgeLayout);
                } catch (Exception e) {

                }
            }
        } else {
            llBadge.setVisibility(View.GONE);
        }

    }

    /**
     * The code comes from getBadgeType: "3" opens the help page through deep linking, while "1"
     * (Surety) and "2" (Unboxed and Refurbished) open a web page in WebViewFragment. Any other
     * code leaves the object id unset.
     */
    private View.OnClickListener knowMoreClickLis(final String string, final Dialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog is dismissed before navigating, so it does not stay on top of the
                    // new screen.
                    dialog.dismiss();
                    if (string.equalsIgnoreCase("3")) {
                        new DeepLinkingHandler(activity).redirectToFragment("https://m.store.example/help.html", ProductDetailsFragment.this, true, "", true);
                    } else {
                        WebViewFragment webViewFragment = new WebViewFragment();
                        Bundle bundle = new Bundle();
                        PushBean pushBean = new PushBean();
                        // Object type "W" makes the push data describe a web page.
                        pushBean.setObjectType("W");
                        if (string.equalsIgnoreCase("1"))
                            pushBean.setObjectId("http://cdn.store.example/images/banners/Work/scassured/mobile/surety-mobile_x1.html");
                        else if (string.equalsIgnoreCase("2")) {
                            pushBean.setObjectId("http://cdn.store.example/images/banners/Work/renew/mobile/rnewMobile.html");
                        }
                        bundle.putParcelable("push_data", pushBean);
                        webViewFragment.setArguments(bundle);
                        ((HomeActivity) activity).addFragment(webViewFragment, "surety_badge");
                    }
                } catch (Exception ex) {
                }
            }
        };
    }


    /**
     * method to get the different infomation for all badges
     *
     * @param tmp  badge identifier
     * @param info text used for the international store badge
     * @return the badge information, or an empty string for an unknown badge
     */
    private String getInfomation(String tmp, String info) {
        // Only "INTLS" uses the caller's text. The other badges use fixed string resources.
        // Matching ignores case, and an unknown identifier returns "".
        String tmpInfo = "";
        try {
            if ("S_BB".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.badge_info_best);;
            } else if ("S_GB".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.badge_info_great);
            } else if ("S_VB".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.badge_info_value);
            } else if ("S_BA".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.badge_info_authorized);
            } else if ("S_RN".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.surety_renew);
            } else if ("UBX_BC".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.surety_unboxed_bc);
            } else if ("UBX_EC".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.surety_unboxed_ec);
            } else if ("RFB".equalsIgnoreCase(tmp)) {
                tmpInfo = getString(R.string.surety_refurbished);
            } else if ("INTLS".equalsIgnoreCase(tmp)) {
                tmpInfo = info;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return tmpInfo;
    }

    /**
     * method to get the name of badges
     *
     * @param tmp badge identifier
     * @return the drawable name of the badge, or an empty string for an unknown badge
     */
    private String getBadgeName(String tmp) {
        // These names must match drawable resources, because they are resolved with getIdentifier
        // at runtime.
        String tmpInfo = "";
        if ("S_BB".equalsIgnoreCase(tmp)) {
            tmpInfo = "surety_best_buy";
        } else if ("S_GB".equalsIgnoreCase(tmp)) {
            tmpInfo = "surety_great_buy";
        } else if ("S_VB".equalsIgnoreCase(tmp)) {
            tmpInfo = "surety_value_buy";
        } else if ("S_BA".equalsIgnoreCase(tmp)) {
            tmpInfo = "surety_brand_authorized";
        } else if ("S_RN".equalsIgnoreCase(tmp)) {
            tmpInfo = "surety_renew";
        } else if ("UBX_BC".equalsIgnoreCase(tmp)) {
            tmpInfo = "unbox_brand_certified";
        } else if ("UBX_EC".equalsIgnoreCase(tmp)) {
            tmpInfo = "unbox_expert_certified";
        } else if ("RFB".equalsIgnoreCase(tmp)) {
            tmpInfo = "refurbished";
        } else if ("INTLS".equalsIgnoreCase(tmp)) {
            tmpInfo = "intern_pdp";
        }
        return tmpInfo;
    }

    /**
     * method to get the Type of badges
     *
     * @param tmp badge identifier
     * @return group title, type title and "know more" link type of the badge
     */
    private String[] getBadgeType(String tmp) {
        // Entry 0 is the group title, entry 1 is the type title, and entry 2 is the "know more"
        // code. All entries stay null for an unknown identifier.
        String[] badgeType = new String[3];
        try {
            if ("S_BB".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Surety";
                badgeType[1] = "Best Buy";
                badgeType[2] = "1";
            } else if ("S_GB".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Surety";
                badgeType[1] = "Great Buy";
                badgeType[2] = "1";
            } else if ("S_VB".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Surety";
                badgeType[1] = "Value Buy";
                badgeType[2] = "1";
            } else if ("S_BA".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Surety";
                badgeType[1] = "Brand Authorized";
                badgeType[2] = "1";
            } else if ("S_RN".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Surety";
                badgeType[1] = "Re-New";
                badgeType[2] = "1";
            } else if ("UBX_BC".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Unboxed";
                badgeType[1] = "Brand Certified";
                badgeType[2] = "2";
            } else if ("UBX_EC".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Unboxed";
                badgeType[1] = "Expert Certified";
                badgeType[2] = "2";
            } else if ("RFB".equalsIgnoreCase(tmp)) {
                badgeType[0] = "Refurbished";
                badgeType[1] = "Expert Certified";
                badgeType[2] = "2";
            } else if ("INTLS".equalsIgnoreCase(tmp)) {
                badgeType[0] = "International Store";
                badgeType[1] = "";
                badgeType[2] = "3";
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return badgeType;
    }


    /**
     * method to add the user's saved offers to the offers list
     */
    private void setUpUserOfferData() {

        String offerName;
        // The stored value is a JSON array of offer names. The default "" cannot be parsed as an
        // array, so the catch below ends the method with nothing added.
        String offerJson = SharedPrefUtils.getString(getContext(), "user_offer", "");
        try {
            JSONArray jsonArray = new JSONArray(offerJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                offerName = jsonArray.getString(i);
                ProductInfoBean.PromotionBean promotionBean = new ProductInfoBean.PromotionBean();
                promotionBean.promotionId = 0;
                promotionBean.tcText = "";
                // Offers are added only for RB products. For any other product tcText stays "", so
                // the check below skips every offer.
                if (productInfoBean.isRbProduct){
                    if (offerName.equalsIgnoreCase("FREE_SHIPPING")
                            || offerName.equalsIgnoreCase("25%_SHIPPING_OFF")
                            || offerName.equalsIgnoreCase("50%_SHIPPING_OFF")
                            || offerName.equalsIgnoreCase("75%_SHIPPING_OFF")) {
                        // For example, "25%_SHIPPING_OFF" is shown as "25% SHIPPING OFF".
                        promotionBean.shortDescription = offerName.replaceAll("_", " ");
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    } else if (offerName.equalsIgnoreCase("FREE_SHIPPING_PREPAID")) {
                        promotionBean.shortDescription = "Free Shipping on Prepaid Orders";
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    } else if (offerName.equalsIgnoreCase("25%_SHIPPING_OFF_PREPAID")) {
                        promotionBean.shortDescription = "25% Free Shipping on Prepaid Orders";
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    } else if (offerName.equalsIgnoreCase("50%_SHIPPING_OFF_PREPAID")) {
                        promotionBean.shortDescription = "50% Free Shipping on Prepaid Orders";
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    } else if (offerName.equalsIgnoreCase("75%_SHIPPING_OFF_PREPAID")) {
                        promotionBean.shortDescription = "75% Free Shipping on Prepaid Orders";
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    }else if(offerName.contains("DM_OFFER")){
                    }
                }

                if (productInfoBean.promotionList == null) {
                    productInfoBean.promotionList = new ArrayList<>();
                }
                // An offer is added only when it got non-empty terms text, so an empty
                // "offer_segment_tnc" preference adds nothing.
                if (!promotionBean.tcText.equalsIgnoreCase("")) {
                    // Inserting at index 0 puts user offers ahead of product promotions, with
                    // later entries of the array ending up first. The offer block is rebuilt after
                    // each insertion.
                    productInfoBean.promotionList.add(0, promotionBean);
                    setUpOfferBlock();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void loadKeyFeatureData() {
        // With no connection the method returns before attaching any listener, including the copy
        // one.
        if (!Utils.checkInternetConnection(activity)){
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        ProductDetailUtils.getInstance(activity).getProductFeature(productInfoBean.productId, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse volleyResponse) {

                // Cleared on every response so that text from an earlier product or load is never
                // shared. The onError path does not clear it.
                stringDescToShare = "";
                final ProductFeaturesBean productFeatureBean = (ProductFeaturesBean) volleyResponse;
                if (Utils.objectValidator(productFeatureBean)) {

                    // A non-empty key-feature string takes precedence over the full description.
                    // The web view is used only as a fallback.
                    if (Utils.objectValidator(productFeatureBean.productKeyFeatureStr)) {
                        tvKeyFeature.setVisibility(View.VISIBLE);
                        wvKeyFeature.setVisibility(View.GONE);
                        tvKeyFeature.setText(productFeatureBean.productKeyFeatureStr);
                        viewKeyFeatureTemp.setVisibility(View.VISIBLE);

                        stringDescToShare = productFeatureBean.productKeyFeatureStr;

                    } else if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.fullDescription)){
                        tvKeyFeature.setVisibility(View.GONE);
                        wvKeyFeature.setVisibility(View.VISIBLE);
                        // loadData() takes the HTML string itself, not a URL. The charset is given
                        // in the MIME type so that non-ASCII text renders correctly.
                        wvKeyFeature.loadData(productInfoBean.fullDescription, "text/html; charset=utf-8", "UTF-8");
                        viewKeyFeatureTemp.setVisibility(View.VISIBLE);
                        // Jsoup strips the HTML tags, so the shared and copied text is plain, e.g.
                        // "<p>Soft &amp; light</p>" becomes "Soft & light".
                        stringDescToShare = Jsoup.parse(productInfoBean.fullDescription).text();
                    }else {
                        viewKeyFeatureTemp.setVisibility(View.GONE);
                    }
                } else if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.fullDescription)){
                    tvKeyFeature.setVisibility(View.GONE);
                    wvKeyFeature.setVisibility(View.VISIBLE);
                    wvKeyFeature.loadData(productInfoBean.fullDescription, "text/html; charset=utf-8", "UTF-8");
                    viewKeyFeatureTemp.setVisibility(View.VISIBLE);
                    stringDescToShare = Jsoup.parse(productInfoBean.fullDescription).text();
                }

                // These listeners are attached only after a successful response, so they capture
                // that response's bean.
                tvKeyFeatureViewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startProductFeatureActivity(productFeatureBean);
                    }
                });

                // shares the product image and key features through WhatsApp
                shareKeyFeatures.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // An empty imageUrls array throws here, which skips both the share and
                            // the tracking call below.
                            final String imgUrl = productInfoBean.imageUrls[0];
                            String url = "";

                            // Any URL containing "http" anywhere is used as it is. Other values
                            // are treated as paths relative to the CDN host, e.g. "images/p/1.jpg"
                            // gets the host prefix.
                            if (imgUrl.contains("http"))
                                url = imgUrl;
                            else
                                url = "http://cdn1.store.example/" + imgUrl;


                            VolleySingleton.getInstance(activity).getImageLoader().get(url, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {


                                    try {

                                        // Volley's ImageLoader calls onResponse at once with
                                        // isImmediate true and a null bitmap when the image is not
                                        // cached, then again once it loads. Returning here waits
                                        // for that second call instead of sharing an empty file.
                                        if (isImmediate && response.getBitmap() == null)
                                            return;

                                        Bitmap bmpImage = response.getBitmap();
                                        // The bitmap is written to one fixed name in the external
                                        // cache, so each share overwrites the image from the
                                        // previous one.
                                        File file = new File(activity.getExternalCacheDir() + "/product.jpg");
                                        Utils.copy(bmpImage, file);


                                        // getUriForFile throws IllegalArgumentException when the
                                        // authority or the cache path is not declared for a
                                        // FileProvider. The outer catch then only prints the
                                        // trace, and nothing is shared.
                                        Uri uri = FileProvider.getUriForFile(activity,
                                                "com.sc.ezonow" + ".fileprovider",
                                                new File(activity.getExternalCacheDir() + "/product.jpg"));

                                        if (Utils.objectValidator(stringDescToShare)) {


                                            Intent shareIntent = null;
                                            try {
                                                shareIntent = new Intent();
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, "*"
                                                        + productInfoBean.productName
                                                        + "*"
                                                        + "\n\n" + stringDescToShare);
                                            } catch (Exception e) {
                                                Logger.log(e);
                                            }

                                            try {
                                                shareIntent.setAction(Intent.ACTION_SEND);
                                                shareIntent.setType("text/plain");
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                                // This second setType replaces "text/plain", so the
                                                // intent is sent as image/jpeg with the text carried
                                                // in EXTRA_TEXT.
                                                shareIntent.setType("image/jpeg");
                                                // The receiving app can read the content URI only
                                                // because of this grant.
                                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                // Pinning the package makes startActivity throw
                                                // ActivityNotFoundException when WhatsApp is not
                                                // installed. That exception is caught below and
                                                // shown as the "not found" toast.
                                                shareIntent.setPackage("com.whatsapp");
                                                startActivity(shareIntent);
                                                try {
                                                    // Share history is recorded only after startActivity
                                                    // returns, so a failed launch is never logged as a
                                                    // share.
                                                    new ShareProduct().shareProductHistory(activity, productId);
                                                } catch (Exception e) {
                                                    Logger.log(e);
                                                }
                                            } catch (Exception e) {
                                                try {
                                                    Toast.makeText(getActivity(), R.string.whatsapp_not_found_msg, Toast.LENGTH_LONG).show();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        } else {
                                            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Logger.log(volleyError);
                                }
                            });

                            // Tracking runs as soon as the image request starts, whether or not
                            // the share later succeeds.
                            OmnitureTrackingHelper.trackShareAction(activity, "PDP Share Click", "PDP|ShareDetails", productInfoBean.productId);

                        } catch (Exception ex) {
                            Logger.log(ex);
                        }
                    }
                });

            }

            @Override
            public void onError(VolleyError volleyError) {
                viewKeyFeatureTemp.setVisibility(View.GONE);

            }
        });


        // Unlike the share button, the copy listener is attached right away. It reads
        // stringDescToShare when clicked, so its text depends on whether the response has arrived.
        tvCopyFeatures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                    String text = productInfoBean.productName + "\n\n" + stringDescToShare;
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Source Text", text);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, "Copied!", Toast.LENGTH_LONG).show();
                    OmnitureTrackingHelper.trackShareAction(activity, "PDP Copy Click", "PDP|Copy|key features", productId);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });


    }


}
