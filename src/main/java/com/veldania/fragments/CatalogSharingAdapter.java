/*
 * Shows a shareable catalog as a list: position 0 is a header with the catalog name and HTML
 * description, and each later row is one DealsBean with its prices, title, image and share,
 * details and buy buttons. The buy path checks the saved login flag. If the user is not logged in,
 * it stores the tapped holder in holderItem and launches LoginActivity with request code 118, so
 * CatalogSharingFragment can call actionAddToCart again once login succeeds. actionAddToCart
 * either adds the product directly or first fetches its variants (cached on the holder) and asks
 * the user to pick options in a ProductVariantDialog. addToCart then sends one unit to CartUtils
 * and opens CartFragment on success, using the shared progressDialog field throughout.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.ShareProduct;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.DealsBean;
import com.veldania.bean.PDP.ProductVariants;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.listener.AddToCartInterface;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.ProductVariantDialog;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.List;

import org.json.JSONObject;

public class CatalogSharingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder of the most recently tapped Buy Now button, set before the login check. It is null
     * until the first tap and is read by CatalogSharingFragment.onActivityResult to resume the add
     * after login.
     */
    public ViewHolderItem holderItem;
    /**
     * Single dialog field shared by the variant fetch and addToCart; each show replaces the
     * reference, and each callback dismisses whatever it holds at that moment.
     */
    private CustomProgressDialog progressDialog;
    private final List<DealsBean> productList;
    private ImageLoader imageLoader;
    private Context context;
    private String name;
    private String desc;


    /**
     * Only position 0 uses the header type; getItemViewType never returns it for any other
     * position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;


    @Override
    public int getItemViewType(int position) {
        // Because the header takes position 0, item rows start at 1, which is why binding reads
        // productList at position - 1 and getItemCount adds one.
        if (position == 0) return TYPE_HEADER;
        else return TYPE_ITEM;
    }

    /**
     * The list is kept by reference, not copied, so changes to it show after a notify call.
     * Context must be an Activity that is a VeldaniaBaseActivity, since the click handlers cast
     * it to both.
     */
    public CatalogSharingAdapter(Context context, List<DealsBean> items, String name, String desc) {
        productList = items;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        this.context = context;
        this.name = name;
        this.desc = desc;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and item rows inflate different layouts, and each gets the matching holder class
        // that onBindViewHolder tells apart with instanceof.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_catalog_sharing, parent, false);
            return new ViewHolderHeader(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_catalog_sharing, parent, false);
            return new ViewHolderItem(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder1, int position) {
        if (holder1 instanceof ViewHolderItem) {
            final ViewHolderItem holder = (ViewHolderItem) holder1;
            // Shifts by one for the header, so adapter position 3 shows productList element 2. The
            // holder keeps this item, so the click listeners below read whatever item the holder
            // has at click time.
            holder.mItem = productList.get(position - 1);
            // Listeners are set again on every bind, replacing those from the holder's previous
            // item.
            holder.shareNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same ShareProduct call as the Instagram button below, except for the event
                    // label and the final type argument (1 here, 2 there); the object id is turned
                    // into a string by concatenation.
                    new ShareProduct(null, context, "", "0", "" +
                            holder.mItem.getObject_id(), "Catalog Share Click", "Catalog|WhatsApp|ShareIcon", 1, null);
                }
            });

            holder.instaShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareProduct(null, context, "", "0", "" +
                            holder.mItem.getObject_id(), "Catalog Share Click", "Catalog|Instagram|ShareIcon", 2, null);
                }
            });
            holder.ivProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens product details for this row, passing the title and the object id as a
                    // string under the keys "product_name" and "product_id".
                    ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("product_name", holder.mItem.getTitle());
                    bundle.putString("product_id", "" + holder.mItem.getObject_id());
                    productDetailsFragment.setArguments(bundle);
                    ((VeldaniaBaseActivity) context).addFragment(productDetailsFragment, "default");
                }
            });


            holder.buyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login state comes from shared preferences under "login_status_new" and
                    // counts as logged out when the key is absent.
                    boolean isLoggedIn = SharedPrefUtils.getBoolean(context, "login_status_new", false);
                    // Stored before branching so that, on the not-logged-in path, the fragment can
                    // finish the add for this same holder after login returns.
                    holderItem = holder;
                    if (isLoggedIn) {
                        actionAddToCart(holder);
                    } else {
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        // Request code 118 must match the value checked in
                        // CatalogSharingFragment.onActivityResult, or the add is not resumed after
                        // login.
                        loginIntent.putExtra("extra_is_from_cart", true);
                        ((Activity) context).startActivityForResult(loginIntent, 118);
                    }
                }
            });

            // The displayed price comes from Utils.getFinalPrice over the list, normal and third
            // prices, and is prefixed with the rupee symbol string.
            int finalPrice = Utils.getFinalPrice(holder.mItem.productListPrice, holder.mItem.productPrice, holder.mItem.productThirdPrice);
            holder.tvFinalPrice.setText(context.getString(R.string.rupee_symbol) + finalPrice);
            // The struck-through price shows only for a positive discountPercent, and it uses the
            // larger of the third and list prices. For example, third 900 and list 800 shows 900,
            // while equal values fall to the list price.
            if (holder.mItem.discountPercent > 0) {
                holder.tvPrice.setVisibility(View.VISIBLE);
                holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                if (holder.mItem.productThirdPrice > holder.mItem.productListPrice) {
                    holder.tvPrice.setText(context.getString(R.string.rupee_symbol) + holder.mItem.productThirdPrice);
                } else {
                    holder.tvPrice.setText(context.getString(R.string.rupee_symbol) + holder.mItem.productListPrice);
                }
            } else {
                // Hidden explicitly because a recycled holder may have made it visible for a
                // discounted item earlier.
                holder.tvPrice.setVisibility(View.GONE);
            }


            holder.tvName.setText(holder.mItem.getTitle());


            // Volley loads the banner into the row image, with default_image used both while
            // loading and on error.
            imageLoader.get(holder.mItem.getBanner_url(),
                    ImageLoader.getImageListener(holder.ivProduct,
                            R.drawable.default_image,
                            R.drawable.default_image));

        } else if (holder1 instanceof ViewHolderHeader) {
            final ViewHolderHeader holder = (ViewHolderHeader) holder1;
            holder.tvName.setText(name);
            // The description is stored as HTML and rendered into the header view here.
            holder.tvDesc.setText(Html.fromHtml(desc));
            holder.tvCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the clipboard service is unavailable nothing is copied and no toast
                    // appears.
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Creates a new text clip to put on the clipboard
                    if (clipboard != null) {
                        // Uses the views' text, so the copied description is the rendered text,
                        // not the HTML markup, with a blank line after the name.
                        ClipData clip = ClipData.newPlainText("Catalog Description", holder.tvName.getText() + "\n\n" + holder.tvDesc.getText());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "Catalog description copied to clipboard.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the raw name and desc fields, so desc goes out as the original HTML
                    // string rather than the rendered text.
                    Utils.shareText(context, "Share Description", name, desc);


                }
            });
        }

    }

    /**
     * Returns early with a toast when Utils.checkInternetConnection reports no connection.
     * Otherwise it takes one of three paths: a variant product with no cached variants fetches
     * them first, a variant product with cached variants shows the dialog at once, and any other
     * product is added directly.
     */
    public void actionAddToCart(final ViewHolderItem holder) {
        if (!Utils.checkInternetConnection(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }

        if (holder.mItem.variant == 1) {
            // holder.variants caches the fetched variants, so only the first tap for a holder
            // calls the server.
            if (holder.variants == null) {
                progressDialog = CustomProgressDialog.show(context, "", "");
                // The cast to Activity requires the adapter's context to be an Activity.
                PLPNetworkUtils.getInstance(context).getProductVariant((Activity) context, "" + holder.mItem.getObject_id(), new VolleyListener() {
                    @Override
                    public void onResponse(VolleyResponse response) {
                        try {
                            CustomProgressDialog.dismiss(progressDialog);
                            // A response of another type throws here and is caught and logged
                            // below; the progress dialog is dismissed before that happens.
                            final ProductVariants variants = (ProductVariants) response;

                            final ProductBean product = new ProductBean();
                            product.productId = "" + holder.mItem.getObject_id();
                            product.imageUrl = holder.mItem.getBanner_url();
                            product.price = "" + holder.mItem.productPrice;
                            product.listPrice = "" + holder.mItem.productListPrice;

                            product.thirdPrice = "" + holder.mItem.productThirdPrice;
                            // The dialog is shown only when the response has a non-empty option
                            // list whose first entry and its variants pass Utils.objectValidator.
                            // Otherwise the product is added with null options and nothing is
                            // cached.
                            if (Utils.objectValidator(variants) && Utils.objectValidator(variants.productOptionsList) && variants.productOptionsList.size() > 0 && Utils.objectValidator(variants.productOptionsList.get(0))
                                    && Utils.objectValidator(variants.productOptionsList.get(0).variants)) {


                                product.productVariants = variants;
                                // Cached only on this valid path, so an unusable response triggers
                                // a new fetch on the next tap.
                                holder.variants = variants;
                                new ProductVariantDialog((Activity) context, product, new AddToCartInterface() {
                                    @Override
                                    public void addProduct(JSONObject selectedOptionsId) {
                                        // The cart add runs only when the dialog hands back a
                                        // selection that passes Utils.objectValidator.
                                        if (Utils.objectValidator(selectedOptionsId))
                                            addToCart(product, -1, selectedOptionsId, holder.mItem.suggestedMargin);
                                    }
                                }).showDialog(product.productVariants);
                            } else {
                                addToCart(product, -1, null, holder.mItem.suggestedMargin);

                            }

                        } catch (Exception e) {
                            Logger.log(e);
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On a network error the dialog is dismissed and a long server-error toast
                        // is shown, and nothing is cached.
                        CustomProgressDialog.dismiss(progressDialog);
                        Toast.makeText(context, R.string.error_server, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // Cached path: builds the same ProductBean as the fetch path but skips the network
                // and the validity check.
                try {
                    final ProductBean product = new ProductBean();
                    product.productId = "" + holder.mItem.getObject_id();
                    product.imageUrl = holder.mItem.getBanner_url();
                    product.price = "" + holder.mItem.productPrice;
                    product.listPrice = "" + holder.mItem.productListPrice;
                    product.thirdPrice = "" + holder.mItem.productThirdPrice;
                    product.productVariants = holder.variants;
                    new ProductVariantDialog((Activity) context, product, new AddToCartInterface() {
                        @Override
                        public void addProduct(JSONObject selectedOptionsId) {
                            if (Utils.objectValidator(selectedOptionsId))
                                addToCart(product, -1, selectedOptionsId, holder.mItem.suggestedMargin);
                        }
                    }).showDialog(product.productVariants);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        } else {
            ProductBean product = new ProductBean();
            product.productId = "" + holder.mItem.getObject_id();
            product.imageUrl = holder.mItem.getBanner_url();
            product.price = "" + holder.mItem.productPrice;
            product.listPrice = "" + holder.mItem.productListPrice;
            product.thirdPrice = "" + holder.mItem.productThirdPrice;

            // Products without variants pass an empty JSONObject as their selected options, while
            // the fallback on the fetch path passes null.
            addToCart(product, -1, new JSONObject(), holder.mItem.suggestedMargin);

        }


    }

    @Override
    public int getItemCount() {
        // The extra one is the header row, so an empty list still shows the header.
        return productList.size() + 1;
    }

    /**
     * Header holder, with its views looked up once when the header view is created.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        public final TextView tvName, tvDesc, tvCopy, tvShare;

        public ViewHolderHeader(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvDesc = view.findViewById(R.id.tv_desc);
            tvCopy = view.findViewById(R.id.tv_copy);
            tvShare = view.findViewById(R.id.tv_share);

        }
    }

    /**
     * Item holder; mItem is reassigned on every bind, and variants holds the options cached for
     * this holder by actionAddToCart.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tvName, tvPrice, tvFinalPrice;
        public final ImageView ivProduct;
        public final View buyNow, shareNow, instaShare;
        public DealsBean mItem;
        public ProductVariants variants;

        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            tvName = view.findViewById(R.id.tv_name);
            tvPrice = view.findViewById(R.id.tv_price);
            tvFinalPrice = view.findViewById(R.id.tv_final_price);
            ivProduct = view.findViewById(R.id.iv_product);
            buyNow = view.findViewById(R.id.tv_buy_now);
            shareNow = view.findViewById(R.id.tv_share_now);
            instaShare = view.findViewById(R.id.iv_insta_share);

        }

    }

    /**
     * Always adds quantity 1. On success it opens the cart screen; on error it dismisses the
     * progress dialog and shows an error message.
     */
    private void addToCart(final ProductBean product, final int pos, JSONObject selectedOptionsId, int suggestedMargin) {
        // Builds the cart line from the product id and the chosen options; pos is passed through
        // unchanged, and every caller in this adapter passes -1.
        CartProductBean cartproduct = new CartProductBean();
        cartproduct.product_id = product.productId;
        cartproduct.quantity = 1;
        cartproduct.selectedOptionsId = selectedOptionsId;
        product.isAddingToCart = true;

        // The new dialog replaces the field, so the callbacks below dismiss this one.
        progressDialog = CustomProgressDialog.show(context, "", "");
        CartUtils.addToCart(context, new GetCartListener() {
            @Override
            public void onGetCartResponse(CartBean cartBean, int cartitems, boolean is_cod_available, boolean is_processing_fee_applicable) {
                // On success, dismisses the dialog and then opens the cart screen through the host
                // activity with the tag "cart".
                CustomProgressDialog.dismiss(progressDialog);

                CartFragment cartFragment = new CartFragment();
                ((VeldaniaBaseActivity) context).addFragment(cartFragment, "cart");

            }

            @Override
            public void onGetCartError(int errorcode) {
                CustomProgressDialog.dismiss(progressDialog);
            }
        }, cartproduct, null, true, pos, false, 0, "Product List - Cart Addition", "", suggestedMargin);
    }

}
