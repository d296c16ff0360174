/*
 * Shows a bottom sheet of share actions for one product whose image URIs, texts, tracking values
 * and share type arrive in the fragment arguments. onCreate copies the arguments into fields, and
 * onViewCreated wires the close, image, description and copy-title views to onClick. It then
 * clicks the image view itself, so image sharing starts as soon as the sheet appears. onClick
 * dispatches to shareImages, shareDesc or copyTitle and sends a share-action tracking call for the
 * two share actions. The share type picks the target app package for both intents, and a failed
 * launch either falls back to a second package or ends in a toast.
 */
package com.veldania;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.moe.pushlibrary.MoEHelper;
import com.veldania.analytics.MoEngageTrack;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.PDPFriendsLikerListBean;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductInfoToShare;
import com.veldania.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShareBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private ImageView ivCross;
    /**
     * Image file URIs to attach. onCreate replaces this list with the "uri_array" argument, which
     * leaves it null if that key is absent.
     */
    private ArrayList<Uri> imageUriArray = new ArrayList<>();
    /**
     * Host context saved in onAttach and used for the clipboard, the toasts and tracking; the
     * image share paths cast it to Activity.
     */
    private Context context;
    private String productDesc, productTitle, productOptions, productId, trackingAction,
            trackingValue;
    /**
     * Target selector read from "share_type". Values 1 and 3 aim at two related messaging
     * packages, each falling back to the other, and 2 aims at a photo app. Any other value makes
     * shareImages do nothing and leaves the description intent without a package.
     */
    private int shareType;
    /**
     * Product details that, when present, are pushed as user attributes after an image share
     * launches.
     */
    private ProductInfoToShare productInfoToShare;

    private ArrayList<PDPFriendsLikerListBean> list;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because onCreate and the click handlers need a context; getActivity is used only
        // for the failure toasts.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so shareType stays 0: shareImages then
        // does nothing and shareDesc launches without a package.
        if (getArguments() != null) {
            // A failure part-way through leaves the later fields unset; it is only logged.
            try {
                Bundle bundle = getArguments();
                imageUriArray = bundle.getParcelableArrayList("uri_array");
                productDesc = bundle.getString("product_desc");
                productTitle = bundle.getString("product_name");
                productOptions = bundle.getString("product_options");
                productId = bundle.getString("product_id");
                trackingAction = bundle.getString("tracking_action");
                trackingValue = bundle.getString("tracking_value");
                shareType = bundle.getInt("share_type");
                productInfoToShare = bundle.getParcelable("product_data");
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment adds the returned view to its own
        // window.
        return inflater.inflate(R.layout.layout_share_bootomsheet, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivCross = (ImageView) view.findViewById(R.id.iv_close);
        ivCross.setOnClickListener(this);
        view.findViewById(R.id.tv_bottomsheet_shareimage).setOnClickListener(this);
        view.findViewById(R.id.tv_bottomsheet_sharedesc).setOnClickListener(this);
        view.findViewById(R.id.tv_bottomsheet_copytitle).setOnClickListener(this);
        // Fires onClick for the image view right away, so opening the sheet already launches the
        // image share and its tracking call; the other actions need a tap.
        view.findViewById(R.id.tv_bottomsheet_shareimage).performClick();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no effect.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_bottomsheet_shareimage:
                shareImages();
                // The product id is sent when Utils.objectValidator accepts it, otherwise the
                // literal "NA"; with trackingValue "PDP" the value sent is "PDP|Image".
                if (Utils.objectValidator(productId)) {
                    OmnitureTrackingHelper.trackShareAction(context, trackingAction, trackingValue + "|Image", productId);
                } else {
                    OmnitureTrackingHelper.trackShareAction(context, trackingAction, trackingValue + "|Image", "NA");
                }
                break;
            // Copying the title sends no tracking call, unlike the two share actions.
            case R.id.tv_bottomsheet_copytitle:
                copyTitle();
                break;
            case R.id.tv_bottomsheet_sharedesc:
                shareDesc();
                // Same id-or-"NA" rule as the image case, with the suffix "|Description".
                if (Utils.objectValidator(productId)) {
                    OmnitureTrackingHelper.trackShareAction(context, trackingAction, trackingValue + "|Description", productId);
                } else {
                    OmnitureTrackingHelper.trackShareAction(context, trackingAction, trackingValue + "|Description", "NA");
                }
                break;
        }
    }

    private void copyTitle() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Source Text" is only the clip's label; the copied text is productTitle.
        ClipData clip = ClipData.newPlainText("Source Text", productTitle);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Product title has been copied to system clipboard.", Toast.LENGTH_LONG).show();
    }

    private void shareImages() {
        // Types 1 and 3 send every URI with ACTION_SEND_MULTIPLE, while type 2 sends only the
        // first URI with ACTION_SEND.
        if (shareType == 1) {
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                // This type is replaced two lines below, so the intent goes out as image/jpeg.
                shareIntent.setType("text/plain");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray);
                shareIntent.setType("image/jpeg");
                // Restricting the intent to one package makes startActivity throw when no matching
                // activity is installed, which drives the fallback in the catch block.
                shareIntent.setPackage("com.whatsapp");
                startActivity(shareIntent);
                // User attributes are set only after the launch returns without throwing, so the
                // fallback launch records none of them.
                if (Utils.objectValidator(productInfoToShare)) {
                    MoEngageTrack.trackEvent("Whatsapp Share button Clicked", new JSONObject(), (Activity) context);
                    MoEHelper.getInstance(context).setUserAttribute("product_name", productInfoToShare.productName);
                    MoEHelper.getInstance(context).setUserAttribute("product_image", productInfoToShare.productImage);
                    MoEHelper.getInstance(context).setUserAttribute("leaf_cat", productInfoToShare.productLeafCat);
                    MoEHelper.getInstance(context).setUserAttribute("meta_cat", productInfoToShare.productMetaCat);
                    MoEHelper.getInstance(context).setUserAttribute("product_id", productInfoToShare.productId);
                }
            } catch (Exception e1) {
                // Fallback with the alternate package; no tracking happens on this path, and if it
                // also fails the not-found toast is shown.
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.setType("text/plain");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray);
                    shareIntent.setType("image/jpeg");
                    shareIntent.setPackage("com.whatsapp.w4b");
                    startActivity(shareIntent);
                } catch (Exception wae) {
                    Toast.makeText(getActivity(), R.string.whatsapp_not_found_msg, Toast.LENGTH_LONG).show();
                }
            }
        } else if (shareType == 2) {
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage("com.instagram.android");
                // Only the first URI is sent; an empty list throws here and ends in the photo
                // app's not-found toast.
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUriArray.get(0));
                shareIntent.setType("image/jpeg");
                startActivity(shareIntent);
                if (Utils.objectValidator(productInfoToShare)) {
                    MoEngageTrack.trackEvent("Instagram Share button Clicked", new JSONObject(), (Activity) context);
                    MoEHelper.getInstance(context).setUserAttribute("product_name", productInfoToShare.productName);
                    MoEHelper.getInstance(context).setUserAttribute("product_image", productInfoToShare.productImage);
                    MoEHelper.getInstance(context).setUserAttribute("leaf_cat", productInfoToShare.productLeafCat);
                    MoEHelper.getInstance(context).setUserAttribute("meta_cat", productInfoToShare.productMetaCat);
                    MoEHelper.getInstance(context).setUserAttribute("product_id", productInfoToShare.productId);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.insta_not_found_msg, Toast.LENGTH_LONG).show();
            }
        } else if (shareType == 3) {
            // Type 3 mirrors type 1 with the order swapped: the package that is type 1's fallback
            // is tried first, and type 1's first package becomes the fallback.
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("text/plain");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray);
                shareIntent.setType("image/jpeg");
                shareIntent.setPackage("com.whatsapp.w4b");
                startActivity(shareIntent);
                if (Utils.objectValidator(productInfoToShare)) {
                    MoEngageTrack.trackEvent("Whatsapp Share button Clicked", new JSONObject(), (Activity) context);
                    MoEHelper.getInstance(context).setUserAttribute("product_name", productInfoToShare.productName);
                    MoEHelper.getInstance(context).setUserAttribute("product_image", productInfoToShare.productImage);
                    MoEHelper.getInstance(context).setUserAttribute("leaf_cat", productInfoToShare.productLeafCat);
                    MoEHelper.getInstance(context).setUserAttribute("meta_cat", productInfoToShare.productMetaCat);
                    MoEHelper.getInstance(context).setUserAttribute("product_id", productInfoToShare.productId);
                }
            } catch (Exception e1) {
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.setType("text/plain");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray);
                    shareIntent.setType("image/jpeg");
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception wae) {
                    Toast.makeText(getActivity(), R.string.whatsapp_not_found_msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    private void shareDesc() {
        try {
            Intent shareIntent = new Intent();
            // Pieces are appended only when Utils.objectValidator accepts them. Example: title
            // "Shoe", id "42", description "Soft" and options "Size - 7, 8\n" give
            // "*Shoe*\nProduct Id - 42\n\nSoft\nSize - 7, 8\n".
            String text = "";
            if (Utils.objectValidator(productTitle))
                text = "*" + productTitle + "*";

            if (Utils.objectValidator(productId))
                text = text + "\nProduct Id - " + productId;

            if (Utils.objectValidator(productDesc))
                text = text + "\n\n" + productDesc;

            if (Utils.objectValidator(productOptions))
                text = text + "\n" + productOptions;

            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // For any other share type no package is set, so the system resolves the plain-text
            // intent among the installed handlers.
            if (shareType == 1) {
                shareIntent.setPackage("com.whatsapp");
            } else if (shareType == 2) {
                shareIntent.setPackage("com.instagram.android");
            } else if (shareType == 3) {
                shareIntent.setPackage("com.whatsapp.w4b");
            }

            startActivity(shareIntent);
        } catch (Exception e) {
            // A failure with any other share type shows no message.
            if (shareType == 1 || shareType == 3) {
                Toast.makeText(getActivity(), R.string.whatsapp_not_found_msg, Toast.LENGTH_LONG).show();
            } else if (shareType == 2) {
                Toast.makeText(getActivity(), R.string.insta_not_found_msg, Toast.LENGTH_LONG).show();
            }
        }

    }
}
