/*
 * Shows a product's add-to-cart popup with its image, name and prices, plus one tappable row for
 * each option that has variants. Tapping a row opens a second list dialog. Picking a variant there
 * writes its id into selecetedVariant under that option's id. The add-to-cart button walks that
 * map in insertion order and pairs each entry by position with the rows in llVariants and with
 * productOptionsList. If an option is still unchosen it reopens a picker or shows a toast;
 * otherwise it hands the option-to-variant JSON to addToCartInterface. The map and row layout are
 * instance state that showDialog fills before any click reads them.
 */
package com.veldania.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.MYListAdapter;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.PDP.ProductVariants;
import com.veldania.bean.PDP.Variant;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.listener.AddToCartInterface;
import com.veldania.network.VolleySingleton;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ProductVariantDialog {
    private final String TAG = ProductVariantDialog.class.getName();

    private Activity                        activity;
    private ProductBean                     product;
    private ImageLoader                     imageLoader;
    private LinearLayout                    llVariants;
    private AddToCartInterface              addToCartInterface;
    /**
     * Maps option id to chosen variant id, with "" meaning not chosen yet. Insertion order matches
     * row order, which the add-to-cart loop relies on. It is never cleared, so a second showDialog
     * on the same instance adds to the earlier entries.
     */
    private LinkedHashMap<String, String>   selecetedVariant    = new LinkedHashMap<>();

    public ProductVariantDialog(Activity context, ProductBean product, AddToCartInterface addToCartInterface) {
        this.activity           = context;
        this.addToCartInterface = addToCartInterface;
        this.product            = product;
        // The image loader comes from the activity's VolleySingleton and is reused for every
        // dialog this instance shows.
        imageLoader             = VolleySingleton.getInstance(activity).getImageLoader();
    }


    /**
     * productVariants may be null: no rows are built, and the add-to-cart loop then has only the
     * entries already in selecetedVariant to check.
     */
    public void showDialog(final ProductVariants productVariants) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_add_cart_popup);

        LinearLayout cross_popup= (LinearLayout) dialog.findViewById(R.id.cross_popup);
        TextView headerText= (TextView) dialog.findViewById(R.id.header_text);
        ImageView image= (ImageView) dialog.findViewById(R.id.product_image);
        // Kept in a field because setUpVariants adds rows to it and the add-to-cart handler reads
        // them back by index.
        llVariants= (LinearLayout) dialog. findViewById(R.id.option_list_layout);
        TextView tv_addcart   = (TextView) dialog.findViewById(R.id.add_to_cart);
        TextView tv_viewproduct= (TextView) dialog.findViewById(R.id.view_product);


        TextView tvListPrice;
        TextView tvPrice;
        TextView tvThirdPrice;

        tvListPrice = (TextView) dialog.findViewById(R.id.tv_list_price);
        tvPrice = (TextView) dialog.findViewById(R.id.tv_price);
        tvThirdPrice = (TextView) dialog.findViewById(R.id.tv_third_price);

        try {
            imageLoader.get(product.imageUrl,
                    ImageLoader.getImageListener(image,
                            R.drawable.default_image, R.drawable.default_image));
            headerText.setText(product.productName);
            // Each price starts at 0 and stays 0 when its string is null, empty or fails
            // Utils.parseInt; for example, a listPrice of "abc" throws, is caught and leaves
            // tempListPrice at 0.
            int tempPrice = 0, tempListPrice = 0 , tempThirdPrice = 0;
            if (product.listPrice != null && !product.listPrice.equals("")) {
                try {
                    tempListPrice = Utils.parseInt(product.listPrice);
                } catch (Exception e) {
                    tempListPrice = 0;
                    e.printStackTrace();
                }
            }
            if (product.price != null && !product.price.equals("")) {
                try {
                    tempPrice = Utils.parseInt(product.price);
                } catch (Exception e) {
                    tempPrice = 0;
                    e.printStackTrace();
                }
            }
            if (product.thirdPrice != null && !product.thirdPrice.equals("")) {
                try {
                    tempThirdPrice = Utils.parseInt(product.thirdPrice);
                } catch (Exception e) {
                    tempThirdPrice = 0;
                    e.printStackTrace();
                }
            }
            // All three values are passed even when zero, so Utils.setPrice alone decides how zero
            // prices appear.
            Utils.setPrice(activity, tempListPrice, tempPrice, tempThirdPrice, tvListPrice, tvPrice, tvThirdPrice);
            if (Utils.objectValidator(productVariants)) {
                setUpVariants(productVariants);
            }

        } catch (Exception e) {
            // A failure while loading the image, prices or rows is only printed; the listeners
            // below are still attached and the dialog is still shown with whatever was filled in.
            e.printStackTrace();
        }




        cross_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_addcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    JSONObject jsonObj=new JSONObject();
                    // With null productVariants the option list is null, so an unchosen entry can
                    // only lead to the toast.
                    ArrayList<ProductOptions> productOptionsList = productVariants != null ? productVariants.productOptionsList : null;
                    if (Utils.objectValidator(selecetedVariant)) {
                        int count = 0;
                        // Each selected option maps to the variant row at the same index
                        for (java.util.Map.Entry<String, String> entry : selecetedVariant.entrySet()) {
                            try {
                                // Row count is a RelativeLayout whose second child is the value
                                // TextView tagged with the option id. A missing row or a different
                                // layout throws here and is turned into the toast below.
                                TextView variantValue = (TextView) ((RelativeLayout) llVariants.getChildAt(count)).getChildAt(1);
                                String key   = entry.getKey();
                                String value = entry.getValue();
                                // An unchosen option stops the whole add: the picker reopens only
                                // if the option at the same index in productOptionsList has the
                                // row's id; otherwise a toast appears. For example, with size
                                // chosen as "12" and colour still "", size:12 is put first, then
                                // the colour picker opens and nothing is sent.
                                if (value.equalsIgnoreCase("")) {
                                    if (Utils.objectValidator(productOptionsList) &&
                                            Utils.objectValidator(productOptionsList.get(count).optionId) &&
                                            productOptionsList.get(count).optionId.equalsIgnoreCase(variantValue.getTag().toString())) {
                                        showVariantOption(productOptionsList.get(count).variants, variantValue, productOptionsList.get(count).optionName, productOptionsList.get(count).optionId);
                                    } else {
                                        Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                                    }
                                    return;
                                } else {
                                    // Each JSON key is an option id and each value the chosen
                                    // variant id.
                                    jsonObj.put(key, value);
                                }
                                count++;
                            } catch (Exception e) {
                                Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                    // Reached only after every map entry had a non-empty value; the popup closes
                    // only after the hand-off returns.
                    addToCartInterface.addProduct(jsonObj);
                    dialog.dismiss();
                }catch (Exception e){
                    Logger.log(e);
                    Crashlytics.log("Exception in AddtoCart PDP");
                }
            }
        });

        tv_viewproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the details screen by product name and id. The activity must be a
                // VeldaniaBaseActivity, or the cast throws.
                ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
                Bundle bundle1 = new Bundle();

                bundle1.putString("product_name", product.productName);
                bundle1.putString("product_id", product.productId);
                productDetailsFragment.setArguments(bundle1);

                ((VeldaniaBaseActivity) activity).addFragment(productDetailsFragment, "default");
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Lists the variants' names in list order. Tapping position p shows that name in txtVariant
     * and stores that variant's id under variantKey, replacing any earlier choice. Cancelling
     * leaves the map unchanged.
     */
    public void showVariantOption(final ArrayList<Variant> variantList, final TextView txtVariant, String varinatName, final String variantKey) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.sort);
        ListView lv_sort = (ListView) dialog.findViewById(R.id.lv);

        ArrayList<String> varinatName_list = new ArrayList<String>();
        // Adding at index j keeps each list position equal to its index in variantList, which the
        // click handler uses.
        for (int j = 0; j < variantList.size(); j++) {
            varinatName_list.add(j, variantList.get(j).variantName);
        }
        MYListAdapter myListAdapter = new MYListAdapter(activity, varinatName_list, 8);
        lv_sort.setAdapter(myListAdapter);
        lv_sort.setCacheColorHint(Color.TRANSPARENT);
        lv_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                txtVariant.setText(variantList.get(position).variantName);
                selecetedVariant.put(variantKey, variantList.get(position).variantId);
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.setTitle(varinatName);
        dialog.show();
    }


    /**
     * Builds one row per option whose variants pass the checks, seeding the map with an unchosen
     * entry for that option.
     */
    private void setUpVariants(final ProductVariants productVariants) {
        final ArrayList<ProductOptions> productOptionsList = productVariants.productOptionsList;
        if (Utils.objectValidator(productOptionsList)) {

            int vSize = productOptionsList.size();
            for (int i = 0; i < vSize; i++) {
                // A fresh row is inflated for every option, though it is added to llVariants only
                // under the check below.
                View variantLayout = activity.getLayoutInflater().inflate(R.layout.layout_product_variant_dialog, null);
                final ProductOptions productOptions = (ProductOptions) productOptionsList.get(i);
                TextView variantName = (TextView) variantLayout.findViewById(R.id.tv_variant_name);
                // The separate name label is hidden; the value TextView shows the option name as a
                // placeholder until a variant is picked.
                variantName.setVisibility(View.GONE);
                if (Utils.objectValidator(productOptions.variants)) {
                    final TextView variantValue = (TextView) variantLayout.findViewById(R.id.tv_variant_value);
                    variantValue.setText(productOptions.optionName);
                    // The option id on the tag is how both click handlers find this row's option
                    // again.
                    variantValue.setTag(productOptions.optionId);

                    // Seeding "" marks the option unchosen. Repeated option ids share one map
                    // entry, because put replaces the value.
                    selecetedVariant.put(productOptions.optionId, "");

                    variantValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Searches by tag rather than by the captured index. If several
                            // options share the id, each match opens its own picker.
                            for (int j = 0; j < productOptionsList.size(); j++) {
                                if (productOptionsList.get(j).optionId.equalsIgnoreCase(variantValue.getTag().toString())) {
                                    showVariantOption(productOptionsList.get(j).variants, variantValue, productOptionsList.get(j).optionName, productOptionsList.get(j).optionId);
                                }
                            }
                        }
                    });
                }
                // An option whose variants list is null or empty gets no row.
                if (productOptionsList.get(i).variants != null && productOptionsList.get(i).variants.size() > 0) {
                    llVariants.addView(variantLayout);
                }
            }
        }
    }

}
