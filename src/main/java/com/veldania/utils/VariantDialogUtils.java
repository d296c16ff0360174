/*
 * Adds a product to the cart once each of its options has a value, asking the user for any option
 * still unset. showOption lists one option's variants in a bottom sheet. Picking a variant writes
 * its id into the shared selection map and then calls actionAddToCart. actionAddToCart scans the
 * map in order and opens the sheet again for the first empty value, so the user steps through each
 * unset option until none is empty. Only then does it send the request through
 * CartUtils.addToCart. The map given to the constructor is written in place, so its owner sees
 * every choice.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.Crashlytics;
import com.veldania.R;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.PDP.Variant;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.listener.GetCartListener;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class VariantDialogUtils {
    private Activity activity;
    private GetCartListener getCartListener;
    /**
     * Keys are option ids, plus possibly "Quantity", and values are chosen variant ids, with an
     * empty string meaning not chosen yet. Entry order must match productInfoBean.productOptions,
     * because actionAddToCart pairs the n-th entry with the n-th option.
     */
    private LinkedHashMap<String, String> selecetedVariant;
    private ProductInfoBean productInfoBean;
    private CartBean cartBean;
    /**
     * Passed unchanged to CartUtils.addToCart.
     */
    private int margin;
    private BottomSheet bottomVariantSheet;
    private CustomProgressDialog customProgressDialog;

    public VariantDialogUtils(Activity activity, ProductInfoBean productInfoBean, LinkedHashMap<String, String> selecetedVariant, GetCartListener getCartListener, CartBean cartBean, int margin) {
        this.activity = activity;
        this.getCartListener = getCartListener;
        this.selecetedVariant = selecetedVariant;
        this.productInfoBean = productInfoBean;
        this.cartBean = cartBean;
        this.margin = margin;
    }

    private void actionAddToCart() {
        ArrayList<ProductOptions> productOptions = (ArrayList<ProductOptions>) productInfoBean.productOptions;
        if (!Utils.checkInternetConnection(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
        } else {
            try {
                JSONObject selectedOptionsId = new JSONObject();
                if (Utils.objectValidator(this.selecetedVariant)) {
                    Iterator it = this.selecetedVariant.entrySet().iterator();
                    // Position of the current map entry, used to find the matching ProductOptions.
                    // It advances only after an entry with a value has been handled.
                    int i = 0;
                    while (it.hasNext()) {
                        try {
                            Map.Entry pairs = (Map.Entry) it.next();
                            String key = (String) pairs.getKey();
                            String value = (String) pairs.getValue();
                            // An empty value stops the scan at the first unset option, and no cart
                            // request is sent. For example, with {size:"12", color:"",
                            // Quantity:"1"}, size goes into the JSON and i becomes 1. If
                            // productOptions.get(1).optionId equals "color", the colour sheet
                            // opens; otherwise the user sees a toast.
                            if (value.equalsIgnoreCase("")) {
                                // A null value, or an index past the end of productOptions, throws
                                // inside this try and is reported by the catch below as a missing
                                // option.
                                if (Utils.objectValidator(productOptions) && Utils.objectValidator(productOptions.get(i).optionId) && productOptions.get(i).optionId.equalsIgnoreCase(key)) {
                                    showOption(productOptions.get(i).variants, productOptions.get(i).optionName, productOptions.get(i).optionId, productOptions.get(i).showColorPallet == 1);
                                } else {
                                    Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                                }
                                return;
                            } else if (!"Quantity".equalsIgnoreCase(key)) {
                                selectedOptionsId.put(key, value);
                            }
                            i++;
                        } catch (Exception exception) {
                            Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                // Reached only when the map fails Utils.objectValidator or every value is
                // non-empty.
                CartProductBean cartProductBean = new CartProductBean();
                cartProductBean.product_id = productInfoBean.productId;
                cartProductBean.quantity = productInfoBean.selectedQty;
                cartProductBean.selectedOptionsId = selectedOptionsId;
                CartUtils.addToCart(activity, getCartListener, cartProductBean, cartBean, true, -1, false, 0, "", "Product View", margin);
            } catch (Exception e) {
                Logger.log(e);
                Crashlytics.log("Exception in AddtoCart PDP");
            }
        }
    }

    /**
     * Row ids are the variant indexes, so the listener's `which` indexes straight into the same
     * list. The variant list must not be null.
     */
    public void showOption(final ArrayList<Variant> variant, String optionName, final String optionId, boolean isColorShow) {
        BottomSheet.Builder builder1 = new BottomSheet.Builder(activity);
        builder1.title(optionName);
        for (int i = 0; i < variant.size(); i++) {
            try {
                // A colour swatch is drawn only when colours are asked for and the hex code
                // contains '#'. A blank or '#'-less code gets the multicolour icon, and rows
                // without colours are text only.
                if (isColorShow && variant.get(i).hexColorCode != null) {
                    if (variant.get(i).hexColorCode.trim().length() > 0 && variant.get(i).hexColorCode.contains("#")) {
                        // mutate() gives this drawable its own state, so setting its colour does
                        // not recolour other rows built from the same resource.
                        LayerDrawable bottomDrawable = (LayerDrawable) activity.getResources().getDrawable(R.drawable.color_filter_drawable).mutate();
                        GradientDrawable rectShapeDrawable = (GradientDrawable) bottomDrawable.findDrawableByLayerId(R.id.layer2);
                        // Color.parseColor throws IllegalArgumentException on a bad code such as
                        // "#12". The catch then falls back to a text-only row.
                        rectShapeDrawable.setColor(Color.parseColor(variant.get(i).hexColorCode));
                        builder1.sheet(i, bottomDrawable, variant.get(i).variantName);
                    } else {
                        builder1.sheet(i, activity.getResources().getDrawable(R.drawable.multicolor_icon), variant.get(i).variantName);
                    }
                } else {
                    builder1.sheet(i, variant.get(i).variantName);
                }
            } catch (Exception e) {
                Logger.log(e);
                builder1.sheet(i, variant.get(i).variantName);
            }
        }
        builder1.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (variant.get(which).hexColorCode != null && variant.get(which).hexColorCode.trim().length() > 0 && variant.get(which).hexColorCode.contains("#")) {
                        LayerDrawable bottomDrawable = (LayerDrawable) activity.getResources().getDrawable(R.drawable.color_filter_drawable);
                        GradientDrawable rectShapeDrawable = (GradientDrawable) bottomDrawable.findDrawableByLayerId(R.id.layer2);
                        rectShapeDrawable.setColor(Color.parseColor(variant.get(which).hexColorCode));
                    } else {
                        activity.getResources().getDrawable(R.drawable.multicolor_icon);
                    }
                } catch (Exception exception) {
                    Logger.log(exception);
                }
                // For the quantity option, the variant id itself is the number, so a variantId of
                // "3" sets selectedQty to 3.
                if (optionId.equalsIgnoreCase("Quantity")) {
                    productInfoBean.selectedQty = (Utils.parseInt(variant.get(which).variantId));
                }
                // Putting an existing key into a LinkedHashMap keeps its position, so the index
                // pairing used by actionAddToCart stays valid. The following call either opens the
                // next unset option or adds the item to the cart.
                selecetedVariant.put(optionId, variant.get(which).variantId);
                actionAddToCart();
            }
        });
        bottomVariantSheet = builder1.show();
    }


}
