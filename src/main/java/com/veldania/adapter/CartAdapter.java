/*
 * Drives a RecyclerView that shows a shopping cart as three kinds of row: one header row with the
 * shipping address, one row per cart product, and one footer row with the order totals. setCart
 * loads the shared fields mCart, mCartItemList and address, and every bind reads those fields.
 * Item rows turn taps on plus and minus, and edits to the quantity and margin fields, into
 * CartUtils.addToCart requests. Each request carries a fresh CartProductBean, and its reply goes
 * to the GetCartListener passed to the constructor. Delete taps go to CartUtils.showRemoveDialog.
 * Flags stored on the product beans, such as isQtyUpdating, keep a pending request's spinner in
 * place when a row is recycled and bound again.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.veldania.R;
import com.veldania.activities.AddAddressActivity;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.CouponActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.ImageBean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.PDP.Variant;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.cart.BulkDiscountBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.CartProductMessageBean;
import com.veldania.bean.cart.CartProductVariantBean;
import com.veldania.bean.cart.PriceInfoBean;
import com.veldania.bean.profile.Address;
import com.veldania.fragments.CartFragment;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.VariantDialogUtils;
import com.veldania.utils.WordUtils;
import com.veldania.view.CustomEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "com.veldania.adapter.CartAdapter";
    /**
     * Products shown between the header and the footer. The field is null until setCart receives a
     * cart that has a product list, and while it is null the adapter reports zero rows. Item rows
     * index this list with their adapter position minus one.
     */
    private List<CartProductBean> mCartItemList;
    /**
     * Read at bind time. It decides whether each item row fills its own price breakup, and whether
     * an unserviceable product's error text is replaced by the move message.
     */
    private boolean isQuickPay = false;

    /**
     * The whole cart. It supplies the footer totals and the maxPurchaseQty limit, and it is the
     * cart object passed to every add and remove call. Binding an item row also adds that row's
     * price into its cartListTotal.
     */
    private CartBean mCart;

    /**
     * Receives the cart responses for requests started from item rows. It is passed unchanged to
     * each CartUtils.addToCart call, but not to the variant dialog, which gets its own listener.
     */
    private GetCartListener getCartListener;

    /**
     * Image loader taken from the shared Volley singleton and used for product thumbnails.
     */
    private ImageLoader imageLoader;

    /**
     * Position 0 is always the header and the last position is always the footer. Every position
     * in between is an item.
     */
    private static final int TYPE_HEADER = 0;  //Header layout
    private static final int TYPE_ITEM = 1;   //Cart item layout
    private static final int TYPE_FOOTER = 2;

    /**
     * Host activity. A product tap casts it to VeldaniaBaseActivity, so it must be one. It is also
     * used to start the address and coupon screens for a result.
     */
    Activity activity;
    /**
     * Current delivery address; it may be null. When it is set, the header shows it, and its id
     * and zipcode are copied onto the cart before remove dialogs and in variant-dialog responses.
     */
    private Address address;


    /**
     * Stores the listener and the activity, and gets the shared ImageLoader before any row is
     * bound.
     */
    public CartAdapter(GetCartListener getCartListener, Activity activity, boolean isQuickPay, boolean isInstantPay) {
        this.getCartListener = getCartListener;
        this.activity = activity;
        this.isQuickPay = isQuickPay;
        this.isQuickPay = true;

        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();

    }

    public void setWalletBalance(int walletBalance) {
        notifyDataSetChanged();
    }

    public void setQuickPay(boolean isQuickPay) {
    }

    public void setInstantPay(boolean isInstantPay) {
    }

    /**
     * Replaces the cart and the product list only when both the cart and its product list are
     * non-null, so a null or list-less cart leaves the rows already shown. The caller must call
     * notifyDataSetChanged afterwards, as the variant dialog callback does.
     */
    public void setCart(CartBean cart, Address address) {
        if (cart != null) {
            if (cart.cartProductList != null) {
                this.mCart = cart;
                this.mCartItemList = cart.cartProductList;
                Utils.hideSoftKeyboard(activity);
            }
        }
        // The address is assigned even when the cart is ignored. This lets the header change
        // without new products.
        this.address = address;
    }

    public void setBankOffers(ArrayList bankOffers) {
    }

    /**
     * Builds the header from address: a bold ship-to line, then a comma-separated address line.
     * When address is null nothing is written, so the header keeps its previous text.
     */
    private void setAddressData(final HeaderViewHolder holder) {

        // This default prefix stays as it is when the address has no valid type. Otherwise the
        // type, passed through WordUtils.capitalize, is inserted followed by a comma.
        String shipTo = "Ship To: ";
        if (address != null) {

            if (Utils.objectValidator(address.addressType)) {
                shipTo = "Ship To: " + WordUtils.capitalize(address.addressType) + ", ";
            }

            // The last name is added after a space only when it passes the validator; otherwise
            // only the first name follows the prefix.
            if (Utils.objectValidator(address.lastName)) {
                shipTo += address.firstName + " " + address.lastName;

            } else
                shipTo += address.firstName;

            // The line is wrapped in a bold tag and parsed with Html.fromHtml so the whole ship-to
            // line renders bold.
            holder.tvShipTo.setText(Html.fromHtml("<b>" + shipTo + "</b>"));

            String finalAddress = "";
            // STATES_CODE and STATES are used as parallel lists. When the stored state is found in
            // STATES_CODE, the STATES entry at the same index is shown; a state that is not found
            // is shown as stored. address2 is added between address1 and city only when it is
            // valid.
            if (Constants.STATES_CODE.indexOf(address.state) >= 0) {
                if (Utils.objectValidator(address.address2)) {
                    finalAddress = address.address1 + ", " + address.address2 + ", " + address.city + ", " + Constants.STATES.get(Constants.STATES_CODE.indexOf(address.state)) + ", " + address.zipcode;
                } else
                    finalAddress = address.address1 + ", " + address.city + ", " + Constants.STATES.get(Constants.STATES_CODE.indexOf(address.state)) + ", " + address.zipcode;

            } else {
                if (Utils.objectValidator(address.address2)) {
                    finalAddress = address.address1 + ", " + address.address2 + ", " + address.city + ", " + address.state + ", " + address.zipcode;
                } else
                    finalAddress = address.address1 + ", " + address.city + ", " + address.state + ", " + address.zipcode;
            }
            holder.tvAddress.setText(finalAddress);

            // The name is built again without the type prefix and saved to shared preferences
            // under user_name_on_thank_you, so every header bind overwrites that stored value.
            String name = "";
            if (Utils.objectValidator(address.lastName)) {
                name = address.firstName + " " + address.lastName;
            } else
                name = address.firstName;

            SharedPrefUtils.setString(activity, "user_name_on_thank_you", name);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes to it change the rows. Returns null
     * before a valid setCart.
     */
    @Nullable
    public List<CartProductBean> getCartProductList() {
        return mCartItemList;
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cart_header, parent, false);

                return new HeaderViewHolder(view);

            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cart_footer, parent, false);
                return new FooterViewHolder(view);

            } else if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cart_item_cardview, parent, false);
                return new CartItemViewHolder(view);
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (position == mCartItemList.size() + 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (mCartItemList != null) {
            return mCartItemList.size() + 2;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof HeaderViewHolder) {
            try {
                final HeaderViewHolder view = (HeaderViewHolder) holder;
                // The shipping block is made visible before the address text is filled, even when
                // address is null.
                view.llShippingLocation.setVisibility(View.VISIBLE);
                setAddressData((HeaderViewHolder) holder);
            } catch (Exception e) {

                Logger.log(e);
            }


        } else if (holder instanceof FooterViewHolder) {

            FooterViewHolder view = (FooterViewHolder) holder;
            // Without a cart the footer keeps the values it was last bound with.
            if (mCart != null) {


                // Shows the discount minus the like discount. For example, totalDiscount 150 with
                // totalLikeDiscount 30 prints a minus sign, the rupee symbol and 120. A result of
                // zero or less hides the row.
                if (mCart.totalDiscount - mCart.totalLikeDiscount <= 0) {
                    view.llTotalDiscount.setVisibility(View.GONE);
                } else {
                    view.llTotalDiscount.setVisibility(View.VISIBLE);
                    view.tvTotalDiscount.setText("- " + activity.getString(R.string.rupee_symbol) + "" + (mCart.totalDiscount - mCart.totalLikeDiscount));
                }


                // The COD row is visible in both branches. A fee of zero or less prints as green
                // "Free"; otherwise the amount is printed after the symbol.
                if (mCart.codApplicableFee <= 0) {
                    view.llTotalCodFee.setVisibility(View.VISIBLE);
                    view.tvTotalCodFee.setText(Html.fromHtml("<font color='#1ABF60'>Free</font>"));

                } else {
                    view.llTotalCodFee.setVisibility(View.VISIBLE);
                    view.tvTotalCodFee.setText(activity.getString(R.string.rupee_symbol) + mCart.codApplicableFee);
                }
                view.tvTotalMargin.setText(activity.getString(R.string.rupee_symbol) + mCart.totalMargin);

                // Only exactly zero shipping is shown as Free; any other value prints as an
                // amount.
                if (mCart.totalShipping == 0) {
                    view.tvTotalShipping.setText(Html.fromHtml("<font color='#1ABF60'>Free</font>"));

                } else {
                    view.tvTotalShipping.setText(activity.getString(R.string.rupee_symbol) + mCart.totalShipping);
                }

                // The order value shows withoutDiscountTotal, the grand total shows mCart.total,
                // and the margin row shows totalMargin.
                view.tvTotalOrder.setText(activity.getString(R.string.rupee_symbol) + mCart.withoutDiscountTotal);

                view.cartGrandTotal.setText(activity.getString(R.string.rupee_symbol) + mCart.total);

            }


        } else if (holder instanceof CartItemViewHolder) {
            final CartItemViewHolder view = (CartItemViewHolder) holder;
            // The header takes adapter position 0, so the product index is one less than the
            // position.
            final int cartPosition = position - 1;

            final CartProductBean cartProduct = mCartItemList.get(cartPosition);
            if (cartProduct != null) {
                try {
                    // Only the first icon image is loaded. default_image serves as both the
                    // placeholder and the error image.
                    if (cartProduct.iconImageList != null && cartProduct.iconImageList.size() > 0) {
                        ImageBean iconImage = cartProduct.iconImageList.get(0);

                        ImageLoader.ImageListener listener = ImageLoader.getImageListener(view.cartItemImage, R.drawable.default_image, R.drawable.default_image);

                        imageLoader.get(iconImage.iconImagePath, listener);

                    }

                } catch (Exception e) {
                    Logger.log(e);
                }
            }

            // Tapping the image or the name pops the current fragment from the host activity and
            // then opens product detail with "Cart" as the source.
            view.cartItemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cartProduct == null)
                        return;

                    ((VeldaniaBaseActivity) activity).popFragment();
                    Utils.openProductDetail(activity, cartProduct.product_id, cartProduct.name, "", "Cart");
                }
            });

            view.cartItemName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cartProduct == null)
                        return;

                    ((VeldaniaBaseActivity) activity).popFragment();
                    Utils.openProductDetail(activity, cartProduct.product_id, cartProduct.name, "", "Cart");
                }
            });

            // The name is lowercased before WordUtils.capitalize, so the displayed name's case
            // does not depend on the case stored on the product.
            view.cartItemName.setText(WordUtils.capitalize(cartProduct.name.toLowerCase()));

            // Reset before handleVariantInfo, which turns it back on only for variant products
            // that have a bulk-discount hint.
            view.tvBulkDiscountMsg.setVisibility(View.GONE);
            try {
                handleVariantInfo(view, cartPosition, cartProduct);
            } catch (Exception e) {
                Logger.log(e);
            }

            setMessages(cartProduct, view);


            // The row index goes into the view tags on every bind. The quantity and margin focus
            // listeners are attached once, in the holder constructor, and need this tag to find
            // the product that the recycled holder shows now.
            view.cartItemQty.setTag(cartPosition);
            view.etSetMargin.setTag(cartPosition);

            view.cartItemQtyMinus.setTag(cartPosition);
            view.cartItemQtyPlus.setTag(cartPosition);

            // The quantity is formatted through the text_place_holder string resource.
            view.cartItemQty.setText(String.format(activity.getString(R.string.text_place_holder), cartProduct.quantity));

            view.cartItemQtyMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag, while the quantity and the step come from
                    // the cartProduct captured at this bind.
                    int newPosition = (int) v.getTag();

                    int quantity = cartProduct.quantity;
                    // qty_step is a string and is parsed on every tap. For example, quantity 6
                    // with step 2 gives 4. Quantity 5 with step 2 gives 3, which is not a multiple
                    // of 2, so the quantity stays 5.
                    quantity = quantity - Integer.valueOf(cartProduct.qty_step);

                    if (quantity % Integer.valueOf(cartProduct.qty_step) != 0) {
                        // keep the current quantity when the step would break the multiple
                        quantity = cartProduct.quantity;
                    }

                    // When an address is known, a current quantity equal to min_qty or a new
                    // quantity of zero opens the remove dialog instead of lowering the quantity.
                    // For example, quantity 2 with step 2 gives 0. The address id and zipcode are
                    // copied onto the cart first.
                    if (address != null && (cartProduct.quantity == cartProduct.min_qty || quantity == 0)) {

                        //handle quantity = 0
                        ArrayList<CartProductBean> list = new ArrayList<>();
                        list.add(cartProduct);

                        mCart.userProfileId = address.id;
                        mCart.pincode = address.zipcode;
                        CartUtils.showRemoveDialog(activity, mCart, list, "", false);

                    } else {
                        // The new quantity is written at once but hidden behind the progress bar,
                        // and both buttons stay disabled until the row is bound again.
                        view.cartItemQty.setText(String.format(activity.getString(R.string.text_place_holder), quantity));
                        view.cartItemQty.setVisibility(View.INVISIBLE);
                        view.progress_bar.setVisibility(View.VISIBLE);
                        view.cartItemQtyPlus.setEnabled(false);
                        view.cartItemQtyMinus.setEnabled(false);

                        // A fresh bean carries only the fields the add call needs. The row's own
                        // bean changes only its isQtyUpdating flag, which brings the spinner back
                        // if the row is bound again before the response arrives.
                        CartProductBean product = new CartProductBean();
                        product.quantity = quantity;
                        product.product_id = cartProduct.product_id;
                        product.item_id = cartProduct.item_id;
                        product.selectedOptionsId = cartProduct.selectedOptionsId;
                        cartProduct.isQtyUpdating = true;
                        CartUtils.addToCart(activity, getCartListener, product, mCart, false, newPosition, false, 1, "", "", 0);
                    }

                }
            });

            view.cartItemQtyPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newPosition = (int) v.getTag();

                    // amount is the stock limit for this product and is compared after the
                    // cart-wide limit.
                    int quantity = cartProduct.quantity;
                    int amount = cartProduct.amount;

                    quantity = quantity + Integer.valueOf(cartProduct.qty_step);

                    if (quantity % Integer.valueOf(cartProduct.qty_step) != 0) {
                        // keep the current quantity when the step would break the multiple
                        quantity = cartProduct.quantity;
                    }

                    // The cart-wide maxPurchaseQty is checked first. On either limit, the bean's
                    // quantity is set to the limit locally and a toast is shown, with no request
                    // sent. For example, quantity 8, step 2 and max 9 give 10, so the bean becomes
                    // 9 without any addToCart call.
                    if (quantity > mCart.maxPurchaseQty) {
                        quantity = mCart.maxPurchaseQty;
                        cartProduct.quantity = quantity;
                        Toast.makeText(activity, "Maximum " + mCart.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();

                    } else {
                        // Stock example: quantity 4, step 2 and amount 5 give 6, which is more
                        // than 5, so the bean is set to 5 and "Only 5 quantity left in stock." is
                        // shown.
                        if (quantity > amount) {
                            quantity = amount;
                            cartProduct.quantity = quantity;
                            Toast.makeText(activity, "Only " + cartProduct.amount + " quantity left in stock.", Toast.LENGTH_LONG).show();
                        } else {

                            // Writes the quantity still on the bean; the field is hidden behind
                            // the progress bar while the request runs.
                            view.cartItemQty.setText(String.format(activity.getString(R.string.text_place_holder), cartProduct.quantity));
                            view.cartItemQty.setVisibility(View.INVISIBLE);
                            view.progress_bar.setVisibility(View.VISIBLE);
                            view.cartItemQtyPlus.setEnabled(false);
                            view.cartItemQtyMinus.setEnabled(false);

                            CartProductBean product = new CartProductBean();
                            product.quantity = quantity;
                            product.product_id = cartProduct.product_id;
                            product.item_id = cartProduct.item_id;
                            cartProduct.isQtyUpdating = true;
                            product.selectedOptionsId = cartProduct.selectedOptionsId;
                            CartUtils.addToCart(activity, getCartListener, product, mCart, false, newPosition, false, 1, "", "", 0);

                        }
                    }

                }
            });


            // Row price is the selling total minus the line discount, plus per-unit shipping times
            // quantity, minus the shipping discount and the margin. For example, 250 x 2 = 500,
            // minus discount 50, plus shipping 30 x 2 = 60, minus shipping discount 20 and margin
            // 40, gives 450.
            int sellingTotal = cartProduct.sellingPrice * cartProduct.quantity;
            int discountTotal = cartProduct.productPrePriceTotalDiscount;

            // The seller discount block is hidden on every bind of an item row.
            view.llSellerDiscount.setVisibility(View.GONE);

            int shippingCharge = cartProduct.shippingAmount * cartProduct.quantity;
            int shippingDiscount = cartProduct.shippingDiscount;

            int myPrice = (sellingTotal - discountTotal + shippingCharge - shippingDiscount - cartProduct.margin);
            if (mCart != null) {
                // Each bind of an item row adds that row's price to mCart.cartListTotal, so the
                // sum grows every time any row binds.
                mCart.cartListTotal = mCart.cartListTotal + myPrice;
            }

            view.cartItemBulkDiscount.setVisibility(View.GONE);

            // The tier list in the dialog comes from bulkdiscount_info when it is present,
            // otherwise from marketplace_info. The min-quantity label is hidden when neither is
            // present.
            if (Utils.objectValidator(cartProduct.bulkdiscount_info) || Utils.objectValidator(cartProduct.marketplace_info)) {

                view.rl_BulkDiscountInfo.setVisibility(View.VISIBLE);
                view.cartItemBulkDiscountMinQty.setText("Min Qty: " + cartProduct.min_qty);
                view.cartItemBulkDiscount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.objectValidator(cartProduct.bulkdiscount_info)) {
                            CartUtils.showBulkDiscount(activity, cartProduct.bulkdiscount_info.price_info);
                        } else {
                            CartUtils.showBulkDiscount(activity, cartProduct.marketplace_info.price_info);
                        }

                    }
                });

            } else {
                view.cartItemBulkDiscountMinQty.setVisibility(View.GONE);
            }

            // The product bean is stored on the delete icon's tag, so the handler reads the bean
            // from the most recent bind.
            view.cartItemDelete.setTag(cartProduct);
            view.cartItemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local list shadows the captured product. It collects the copies to pass
                    // to the remove dialog.
                    final ArrayList<CartProductBean> cartProduct = new ArrayList<>();

                    CartProductBean tag = (CartProductBean) v.getTag();
                    if (!Utils.objectValidator(tag))
                        return;
                    ArrayList<CartProductVariantBean> cartProductVariantList = tag.cartProductVariantList;
                    boolean isLastItem = false;
                    // A variant product queues one copy per variant, with item_id and selected
                    // options taken from that variant, so the dialog covers every variant of the
                    // product. A single variant bean counts only when its variantDetails pass the
                    // validator. A plain product queues one copy with its own item_id.
                    if ((Utils.objectValidator(cartProductVariantList) || Utils.objectValidator(tag.cartProductVariantBean))) {
                        int size = 1;
                        if (Utils.objectValidator(cartProductVariantList)) {
                            size = cartProductVariantList.size();
                        }

                        CartProductVariantBean cartProductVariant;
                        for (int i = 0; i < size; i++) {

                            try {
                                // Failures are caught per variant, so the remaining variants are
                                // still queued.
                                cartProductVariant = null;
                                CartProductBean cp = new CartProductBean(tag);
                                if (Utils.objectValidator(cartProductVariantList))
                                    cartProductVariant = cartProductVariantList.get(i);
                                else if (Utils.objectValidator(tag.cartProductVariantBean.variantDetails)) {
                                    cartProductVariant = tag.cartProductVariantBean;
                                }

                                cp.item_id = cartProductVariant.itemId;
                                try {
                                    cp.selectedOptions = cartProductVariant.variantDetails.getSelectedOptions();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Holds the result for the variant handled most recently: true
                                // when its stock amount parses to zero.
                                isLastItem = Utils.parseInt(cartProductVariant.amount) == 0;

                                cartProduct.add(cp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    } else {
                        CartProductBean cp = new CartProductBean(tag);
                        cp.item_id = tag.item_id;
                        if (tag.amount == 0)
                            isLastItem = true;
                        cartProduct.add(cp);
                    }
                    // The address id and zipcode are copied onto the cart only when an address
                    // exists.
                    if (address != null) {
                        mCart.userProfileId = address.id;
                        mCart.pincode = address.zipcode;
                    }
                    if (isLastItem) {
                        CartUtils.showRemoveDialog(activity, mCart, cartProduct, "", false);
                    } else {
                        CartUtils.showRemoveDialog(activity, mCart, cartProduct, "", false);
                    }

                }
            });


            // isCollapsed is stored on the bean, so the collapsed state survives recycling.
            // Unserviceable products set it further down in this method.
            if (cartProduct.isCollapsed) {
                view.rlVariantInfo.setVisibility(View.GONE);
            } else {
                view.rlVariantInfo.setVisibility(View.VISIBLE);
            }

            // Restores the pending-request look for a row whose quantity request started before
            // this bind.
            if (cartProduct.isQtyUpdating) {
                view.cartItemQty.setVisibility(View.INVISIBLE);
                view.progress_bar.setVisibility(View.VISIBLE);
                view.cartItemQtyPlus.setEnabled(false);
                view.cartItemQtyMinus.setEnabled(false);


            } else {
                view.cartItemQty.setVisibility(View.VISIBLE);
                view.progress_bar.setVisibility(View.GONE);
                view.cartItemQtyPlus.setEnabled(true);
                view.cartItemQtyMinus.setEnabled(true);
            }

            // Runs after the quantity block, so the enabled state it sets for plus and minus is
            // the one that remains.
            if (cartProduct.isMarginUpdating) {
                view.etSetMargin.setVisibility(View.GONE);
                view.progressBarMagin.setVisibility(View.VISIBLE);
                view.cartItemQtyPlus.setEnabled(false);
                view.cartItemQtyMinus.setEnabled(false);


            } else {
                view.etSetMargin.setVisibility(View.VISIBLE);
                view.progressBarMagin.setVisibility(View.GONE);
                view.cartItemQtyPlus.setEnabled(true);
                view.cartItemQtyMinus.setEnabled(true);
            }


            // Runs last and has the final say on the minus button. At or below min_qty, or at 1,
            // the button is disabled and faded to 20% opacity. For example, min_qty 3 with
            // quantity 3 disables it.
            if (cartProduct.quantity <= cartProduct.min_qty || cartProduct.quantity == 1) {
                view.cartItemQtyMinus.setEnabled(false);
                view.cartItemQtyMinus.setAlpha(0.2f);

            } else {
                view.cartItemQtyMinus.setEnabled(true);
                view.cartItemQtyMinus.setAlpha(1f);

            }

            view.etSetMargin.setText("" + cartProduct.margin);
            // Places the cursor after the margin text so further typing appends to it.
            view.etSetMargin.setSelection(view.etSetMargin.getText().length());


            // The per-item price breakup is filled only in quick-pay mode. The total-like row and
            // the COD row are hidden in that mode.
            if (isQuickPay) {
                view.llTotalLike.setVisibility(View.GONE);
                view.llPriceBreakup.setVisibility(View.VISIBLE);

                // A per-unit shippingAmount of zero shows "Free". Otherwise the per-unit amount is
                // printed, not the line total used in myPrice.
                if (cartProduct.shippingAmount == 0) {
                    view.tvTotalShipping.setText(Html.fromHtml("<font color='#50C25F'>Free"));
                } else {
                    view.tvTotalShipping.setText(activity.getString(R.string.rupee_symbol) + cartProduct.shippingAmount);
                }

                view.llCodFee.setVisibility(View.GONE);
                if (cartProduct.productPrePriceTotalDiscount <= 0) {
                    view.llTotalDiscount.setVisibility(View.GONE);
                } else {
                    view.llTotalDiscount.setVisibility(View.VISIBLE);
                    view.tvTotalDiscount.setText("-" + activity.getString(R.string.rupee_symbol) + cartProduct.productPrePriceTotalDiscount);
                }

                // Visibility follows the cart-level shippingDiscount, while the amount shown is
                // the product's own shippingDiscount.
                if (mCart.shippingDiscount == 0) {
                    view.llShipping.setVisibility(View.GONE);
                } else {
                    view.llShipping.setVisibility(View.VISIBLE);
                    view.tvShipping.setText("- " + activity.getString(R.string.rupee_symbol) + cartProduct.shippingDiscount);
                }

                // Adds the margin back. With the earlier example, myPrice 450 and margin 40 give
                // 490; the my-price and order rows both show 450.
                int grandTotal = myPrice + cartProduct.margin;

                view.tvMyPrice.setText(activity.getString(R.string.rupee_symbol) + myPrice);
                view.tvTotalOrder.setText(activity.getString(R.string.rupee_symbol) + myPrice);
                view.tvGrandTotal.setText(activity.getString(R.string.rupee_symbol) + grandTotal);

            }


            // Runs after the quick-pay block, so an unserviceable product always ends with its
            // price breakup, margin and my-price sections hidden, and its bean marked collapsed.
            if (cartProduct.isServiceable == 0) {
                cartProduct.isCollapsed = true;

                view.rlVariantInfo.setVisibility(View.GONE);
                view.llPriceBreakup.setVisibility(View.GONE);
                view.llMargin.setVisibility(View.GONE);
                view.llMyPrice.setVisibility(View.GONE);
            } else {
                view.llPriceBreakup.setVisibility(View.VISIBLE);
                view.llMargin.setVisibility(View.VISIBLE);
                view.llMyPrice.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Header row holder. Tapping the shipping block starts the address change.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {


        View llShippingLocation;
        TextView tvShipTo, tvAddress;

        HeaderViewHolder(View itemView) {
            super(itemView);


            // Passing null sends changeAddress to its address-book branch.
            itemView.findViewById(R.id.rl_shippinglocation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    changeAddress(null);
                }
            });
            llShippingLocation = itemView.findViewById(R.id.ll_shipping_location);
            tvShipTo = (TextView) itemView.findViewById(R.id.tv_ship_to);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);

        }
    }

    /**
     * An empty or null id opens the address book; any other id opens the add-address screen. Both
     * pass the cart and current address.
     */
    private void changeAddress(String id) {
        // Both screens are started for a result under REQUEST_CODE_CHANGE_ADDRESS, so the chosen
        // address comes back through the activity's result callback, not through this adapter.
        // Each screen receives the checkout flag, the cart and the current address.
        if (!Utils.objectValidator(id)) {
            Intent intent = new Intent(activity, AddressBookActivity.class);
            intent.putExtra("extra_is_from_checkout", true);
            intent.putExtra("extra_cart", mCart);
            intent.putExtra("extra_address", address);
            activity.startActivityForResult(intent, CartFragment.REQUEST_CODE_CHANGE_ADDRESS);

        } else {
            Intent intent = new Intent(activity, AddAddressActivity.class);
            intent.putExtra("extra_address", address);
            intent.putExtra("extra_cart", mCart);
            intent.putExtra("extra_is_from_checkout", true);
            activity.startActivityForResult(intent, CartFragment.REQUEST_CODE_CHANGE_ADDRESS);
        }
    }

    /**
     * Item row holder. Its constructor attaches the quantity and margin text listeners once; those
     * listeners look up their product through the position tag that each bind refreshes.
     */
    public class CartItemViewHolder extends RecyclerView.ViewHolder {
        ImageView cartItemImage, cartItemDelete;
        TextView cartItemName, cartItemError, cartItemInfo, cartItemWarning, cartItemNotice, tvPromotion;
        View llSetMargin, rlVariantInfo, llLike, llSellerDiscount, rlBox;
        TextView cartItemBulkDiscountMinQty;
        TextView cartItemBulkDiscount,tvTotalPayable;
        TextView tvSellerDiscount, tvSellerDiscountValidTill, tvVariant, tvAddVariant;
        TextView tvMyPrice, tvLikeTitle, tvLikeDiscount;

        CustomEditText cartItemQty, etSetMargin;
        TextView cartItemQtyMinus, cartItemQtyPlus, tvCodFee, tvWalletBal;
        View llCodFee, llMyPrice, llMargin, walletBal;
        ImageView indicator;
        TextView tvBulkDiscountMsg;


        ProgressBar progress_bar, progressBarMagin;
        RelativeLayout rlQuantity;
        RelativeLayout rl_BulkDiscountInfo;
        LinearLayout llVariantInfo, llPriceBreakup;
        TextView  tvTotalLikeTitle, tvTotalLikeDiscount;
        View llShipping,llTotalLike, llTotalOrderValue, llTotalDiscount, llShippingCharges;
        TextView tvTotalShipping, tvShipping, tvTotalDiscount, tvTotalOrder, tvGrandTotal;
        ImageView indicatorPrice;
        View llPriceBreakupInside;

        CartItemViewHolder(View itemView) {
            super(itemView);
            tvWalletBal = (TextView) itemView.findViewById(R.id.tv_wallet_balance_used);
            tvTotalPayable = (TextView) itemView.findViewById(R.id.tv_total_payable);
            walletBal = itemView.findViewById(R.id.rl_wallet_bal);
            rlVariantInfo = itemView.findViewById(R.id.rl_variant_info);
            llSellerDiscount = itemView.findViewById(R.id.ll_seller_discount);
            tvSellerDiscount = (TextView) itemView.findViewById(R.id.tv_seller_discount);
            tvSellerDiscountValidTill = (TextView) itemView.findViewById(R.id.tv_valid_till);
            rlBox = itemView.findViewById(R.id.rl_box);
            tvPromotion = (TextView) itemView.findViewById(R.id.tv_promotion);

            cartItemImage = (ImageView) itemView.findViewById(R.id.img_cart_item);
            cartItemName = (TextView) itemView.findViewById(R.id.tv_cart_item_name);

            tvVariant = (TextView) itemView.findViewById(R.id.tv_variant);

            cartItemError = (TextView) itemView.findViewById(R.id.tv_cart_item_error);
            cartItemInfo = (TextView) itemView.findViewById(R.id.tv_cart_item_info);
            cartItemWarning = (TextView) itemView.findViewById(R.id.tv_cart_item_warning);
            cartItemNotice = (TextView) itemView.findViewById(R.id.tv_cart_item_notice);

            tvMyPrice = (TextView) itemView.findViewById(R.id.tv_my_price);
            etSetMargin = (CustomEditText) itemView.findViewById(R.id.et_set_margin);
            tvCodFee = (TextView) itemView.findViewById(R.id.tv_cod_fee);
            llCodFee = itemView.findViewById(R.id.ll_cod_fee);
            llLike = itemView.findViewById(R.id.ll_like);
            tvLikeTitle = (TextView) itemView.findViewById(R.id.tv_like_title);
            tvLikeDiscount = (TextView) itemView.findViewById(R.id.tv_like_discount);
            llMyPrice = itemView.findViewById(R.id.ll_myprice);
            llMargin = itemView.findViewById(R.id.ll_margin);

            rl_BulkDiscountInfo = (RelativeLayout) itemView.findViewById(R.id.rl_bulk_discount_info);
            cartItemBulkDiscountMinQty = (TextView) itemView.findViewById(R.id.tv_bulk_discount_qty);
            cartItemBulkDiscount = (TextView) itemView.findViewById(R.id.tv_bulk_discount_dialog);

            cartItemQtyMinus = (TextView) itemView.findViewById(R.id.tv_minus);
            cartItemQty = (CustomEditText) itemView.findViewById(R.id.tv_quantity);


            // Pressing Done only clears focus and hides the keyboard. The focus-loss listener
            // below then performs the update.
            cartItemQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        cartItemQty.clearFocus();
                        Utils.hideSoftKeyboard(activity);
                        return true;

                    }

                    return false;
                }
            });

            cartItemQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // When focus is lost, the typed quantity is checked. Empty or zero text
                    // restores the bean's quantity. A value above stock or above maxPurchaseQty
                    // restores it and shows a toast. An unchanged value does nothing. Any other
                    // value is sent after Utils.roundOffQty with the product's qty_step.
                    if (!hasFocus) {
                        try {

                            String quantity = ((EditText) v).getText().toString();
                            int position = (int) v.getTag();
                            if (Utils.objectValidator(quantity) && Utils.parseInt(quantity) != 0) {

                                int newQuantity = Integer.valueOf(quantity);
                                if (mCartItemList.get(position).quantity != newQuantity) {

                                    // Stock is checked before the cart-wide limit here, the
                                    // reverse of the order used by the plus button.
                                    if (newQuantity > mCartItemList.get(position).amount) {
                                        ((EditText) v).setText(String.format(activity.getString(R.string.text_place_holder), mCartItemList.get(position).quantity));

                                        Toast.makeText(activity, "Only " + mCartItemList.get(position).amount + " quantity left in stock.", Toast.LENGTH_LONG).show();

                                    } else if (mCart != null && newQuantity > mCart.maxPurchaseQty) {
                                        ((EditText) v).setText(String.format(activity.getString(R.string.text_place_holder), mCartItemList.get(position).quantity));

                                        Toast.makeText(activity, "Maximum " + mCart.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();

                                    } else {
                                        CartProductBean product = new CartProductBean();
                                        product.quantity = Utils.roundOffQty(newQuantity, Integer.valueOf(mCartItemList.get(position).qty_step));
                                        product.product_id = mCartItemList.get(position).product_id;
                                        product.item_id = mCartItemList.get(position).item_id;
                                        product.selectedOptionsId = mCartItemList.get(position).selectedOptionsId;

                                        cartItemQty.setVisibility(View.INVISIBLE);
                                        progress_bar.setVisibility(View.VISIBLE);
                                        cartItemQtyPlus.setEnabled(false);
                                        cartItemQtyMinus.setEnabled(false);
                                        mCartItemList.get(position).isQtyUpdating = true;
                                        // Passes position -1, while the plus and minus buttons
                                        // pass the tagged row index.
                                        CartUtils.addToCart(activity, getCartListener, product, mCart, false, -1, false, 1, "", "", 0);
                                    }
                                }

                            } else {

                                ((EditText) v).setText(String.format(activity.getString(R.string.text_place_holder), mCartItemList.get(position).quantity));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });


            etSetMargin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        etSetMargin.clearFocus();
                        Utils.hideSoftKeyboard(activity);
                        return true;

                    }

                    return false;
                }
            });

            etSetMargin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // When focus is lost, a margin of zero restores the bean's margin. A changed
                    // margin is sent only when it is at most ten times the price shown in
                    // tvMyPrice; otherwise the old margin is restored and a toast is shown.
                    if (!hasFocus) {
                        if (Utils.objectValidator(v.getTag())) {
                            try {

                                int position = (int) v.getTag();
                                int margin = Utils.parseInt((((EditText) v).getText().toString()));
                                if (margin != 0) {
                                    if (mCartItemList.get(position).margin != margin) {
                                        // Drops the first character of tvMyPrice, the currency
                                        // symbol added at bind, before parsing. For example, a
                                        // displayed 450 allows margins up to 4500.
                                        if (margin <= Utils.parseInt(tvMyPrice.getText().toString().substring(1)) * 10) {
                                            // The quantity is sent again unchanged; the new margin
                                            // travels as the last addToCart argument.
                                            CartProductBean product = new CartProductBean();
                                            product.quantity = mCartItemList.get(position).quantity;
                                            product.product_id = mCartItemList.get(position).product_id;
                                            product.item_id = mCartItemList.get(position).item_id;
                                            product.selectedOptionsId = mCartItemList.get(position).selectedOptionsId;

                                            progressBarMagin.setVisibility(View.VISIBLE);
                                            etSetMargin.setVisibility(View.GONE);
                                            // Flag set so that a bind during the request keeps the
                                            // margin spinner and hides the field.
                                            mCartItemList.get(position).isMarginUpdating = true;
                                            CartUtils.addToCart(activity, getCartListener, product, mCart, false, -1, false, 1, "", "", margin);

                                        } else {
                                            etSetMargin.setText("" + mCartItemList.get(position).margin);
                                            Toast.makeText(activity, "Margin value cannot be more than 10x of product price.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    ((EditText) v).setText(String.format(activity.getString(R.string.text_place_holder), mCartItemList.get(position).margin));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            progress_bar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            progressBarMagin = (ProgressBar) itemView.findViewById(R.id.progress_bar_margin);
            cartItemQtyPlus = (TextView) itemView.findViewById(R.id.tv_plus);
            rlQuantity = (RelativeLayout) itemView.findViewById(R.id.rl_quantity);
            cartItemDelete = (ImageView) itemView.findViewById(R.id.img_cart_item_delete);
            indicator = (ImageView) itemView.findViewById(R.id.iv_indicator);
            llVariantInfo = (LinearLayout) itemView.findViewById(R.id.ll_variant_info);
            tvBulkDiscountMsg = (TextView) itemView.findViewById(R.id.tv_bulk_discount_msg);

            tvAddVariant = (TextView) itemView.findViewById(R.id.tv_add_variant);


            llTotalLike = itemView.findViewById(R.id.ll_total_like);
            tvTotalLikeTitle = (TextView) itemView.findViewById(R.id.tv_total_like_title);
            tvTotalLikeDiscount = (TextView) itemView.findViewById(R.id.tv_total_like_discount);
            llPriceBreakup = (LinearLayout) itemView.findViewById(R.id.ll_instant_pay_price);
            llPriceBreakupInside = itemView.findViewById(R.id.ll_instant_pay_price_inside);
            indicatorPrice = (ImageView) itemView.findViewById(R.id.iv_total_indicator);
            // Decided once, when the holder is created: the inner price breakup starts expanded
            // only if the cart known at that time has a total of 0. After that, a recycled holder
            // keeps whatever state it was last toggled to.
            if (mCart != null && mCart.total == 0) {
                llPriceBreakupInside.setVisibility(View.VISIBLE);
                indicatorPrice.setImageResource(R.drawable.ic_instantpayment_arrowup);
            } else {
                llPriceBreakupInside.setVisibility(View.GONE);
                indicatorPrice.setImageResource(R.drawable.ic_instantpayment_arrowdown);
            }
            // The arrow switches the inner breakup between visible and gone and swaps the arrow
            // icon to match.
            indicatorPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (llPriceBreakupInside.getVisibility() == View.VISIBLE) {
                        llPriceBreakupInside.setVisibility(View.GONE);
                        indicatorPrice.setImageResource(R.drawable.ic_instantpayment_arrowdown);

                    } else {
                        indicatorPrice.setImageResource(R.drawable.ic_instantpayment_arrowup);
                        llPriceBreakupInside.setVisibility(View.VISIBLE);
                    }
                }
            });
            llShipping = itemView.findViewById(R.id.ll_shipping_discount);
            llTotalOrderValue = itemView.findViewById(R.id.ll_total_order_value);
            llTotalDiscount = itemView.findViewById(R.id.ll_total_discount);
            llShippingCharges = itemView.findViewById(R.id.ll_shipping_charges);
            tvTotalShipping = (TextView) itemView.findViewById(R.id.tv_total_shipping_value);
            tvShipping = (TextView) itemView.findViewById(R.id.tv_shipping_discount);
            tvTotalDiscount = (TextView) itemView.findViewById(R.id.tv_total_discount);
            tvTotalOrder = (TextView) itemView.findViewById(R.id.tv_total_order);
            tvGrandTotal = (TextView) itemView.findViewById(R.id.tv_grand_total);
        }
    }


    ///////////////////////////////////////////HANDLE VARIANT

    private void handleVariantInfo(final CartItemViewHolder view, final int position, final CartProductBean cartProduct) {
        // Variant products get per-variant sub-rows and lose the shared quantity control. Other
        // products get the shared control back and have their variant views hidden. The
        // bulk-discount hint is also set here.
        ArrayList<CartProductVariantBean> cartProductVariantList = cartProduct.cartProductVariantList;
        if ((Utils.objectValidator(cartProductVariantList) || Utils.objectValidator(cartProduct.cartProductVariantBean))) {
            // Starts a product-info request on every bind of a variant product. The response
            // decides whether the add-variant button is shown and supplies data to
            // showVariantOptions.
            loadProductInfo(view, cartProduct);
            view.llVariantInfo.setVisibility(View.VISIBLE);

            view.tvAddVariant.setTag(cartProduct);
            view.tvAddVariant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Product info arrives asynchronously from loadProductInfo; until it is stored
                    // on the bean, this tap only shows a toast.
                    if (Utils.objectValidator(cartProduct.productInfoBean)) {
                        showVariantOptions(cartProduct.productInfoBean, cartProduct.margin);
                    } else {
                        Toast.makeText(activity, "Product information not found, try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            view.rlQuantity.setVisibility(View.GONE);
            // Sub-rows are rebuilt from scratch on every bind, so a recycled holder never keeps
            // another product's variant rows.
            view.llVariantInfo.removeAllViews();
            // Row count is the list size when a variant list exists, otherwise 1 for a single bean
            // with valid variantDetails, otherwise 0.
            int size = 0;
            if (Utils.objectValidator(cartProductVariantList))
                size = cartProductVariantList.size();
            else if (Utils.objectValidator(cartProduct.cartProductVariantBean.variantDetails)) {
                size = 1;
            }

            CartProductVariantBean cartProductVariant;
            for (int i = 0; i < size; i++) {
                cartProductVariant = null;
                if (Utils.objectValidator(cartProductVariantList))
                    cartProductVariant = cartProductVariantList.get(i);
                else if (Utils.objectValidator(cartProduct.cartProductVariantBean.variantDetails)) {
                    cartProductVariant = cartProduct.cartProductVariantBean;
                }

                // Inflated without a parent and added to llVariantInfo further down, after its
                // listeners and text are set.
                View v = activity.getLayoutInflater().inflate(R.layout.bulk_variant_info, null);

                // Without bulk-discount info, the per-variant remove icon and its divider views
                // are hidden.
                if (!Utils.objectValidator(cartProduct.bulkdiscount_info)) {
                    ((ImageView) v.findViewById(R.id.img_cart_variant_cross)).setVisibility(View.GONE);
                    v.findViewById(R.id.lower_view).setVisibility(View.GONE);
                    v.findViewById(R.id.upper_view).setVisibility(View.GONE);

                }

                final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
                final TextView tvMinus = (TextView) v.findViewById(R.id.tv_minus);
                TextView tvPlus = (TextView) v.findViewById(R.id.tv_plus);
                final CustomEditText cartItemQty = (CustomEditText) v.findViewById(R.id.tv_quantity);

                // The variant bean is stored on the field's tag and read back by the focus
                // listener.
                cartItemQty.setTag(cartProductVariant);
                cartItemQty.setText(cartProductVariant.quantity);

                cartItemQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        if (i == EditorInfo.IME_ACTION_DONE) {
                            cartItemQty.clearFocus();
                            Utils.hideSoftKeyboard(activity);
                            return true;

                        }

                        return false;
                    }
                });

                cartItemQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        // Applies the same checks as the product-level quantity field, but against
                        // the variant's amount and the cart's maxPurchaseQty. The step comes from
                        // the parent product, and the request targets the variant's itemId and
                        // selectedOptionsIdJson.
                        if (!hasFocus) {
                            try {

                                String quantity = ((EditText) v).getText().toString();
                                CartProductVariantBean cartProductVariant = (CartProductVariantBean) v.getTag();
                                if (Utils.objectValidator(quantity) && Utils.parseInt(quantity) != 0) {
                                    int newQuantity = Integer.valueOf(quantity);
                                    if (Utils.parseInt(cartProductVariant.quantity) != newQuantity) {
                                        if (newQuantity > Utils.parseInt(cartProductVariant.amount)) {
                                            ((EditText) v).setText("" + cartProductVariant.quantity);
                                            Toast.makeText(activity, "Only " + cartProductVariant.amount + " quantity left in stock.", Toast.LENGTH_LONG).show();

                                        } else if (mCart != null && newQuantity > mCart.maxPurchaseQty) {
                                            ((EditText) v).setText("" + cartProductVariant.quantity);
                                            Toast.makeText(activity, "Maximum " + mCart.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();

                                        } else {
                                            CartProductBean product = new CartProductBean();
                                            product.quantity = Utils.roundOffQty(newQuantity, Integer.valueOf(cartProduct.qty_step));
                                            product.product_id = cartProduct.product_id;
                                            product.item_id = cartProductVariant.itemId;
                                            product.selectedOptionsId = cartProductVariant.variantDetails.selectedOptionsIdJson;

                                            cartItemQty.setVisibility(View.INVISIBLE);
                                            progressBar.setVisibility(View.VISIBLE);
                                            tvMinus.setEnabled(false);
                                            tvPlus.setEnabled(false);
                                            cartProductVariant.isQtyUpdating = true;

                                            CartUtils.addToCart(activity, getCartListener, product, mCart, false, -1, false, 1, "", "", 0);

                                        }
                                    }
                                } else {
                                    ((EditText) v).setText("" + cartProductVariant.quantity);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

                tvPlus.setTag(cartProductVariant);
                tvPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Variant plus uses the parent product's step. For example, variant
                        // quantity 3, step 1, maxPurchaseQty 10 and amount 3 give 4, which exceeds
                        // 3, so the parent bean's quantity is set to 3 and the stock toast is
                        // shown.
                        CartProductVariantBean cartProductVariant = (CartProductVariantBean) v.getTag();
                        if (cartProductVariant != null) {
                            int quantity = Utils.parseInt(cartProductVariant.quantity);
                            int amount = Utils.parseInt(cartProductVariant.amount);

                            quantity = quantity + Integer.valueOf(cartProduct.qty_step);

                            if (quantity % Integer.valueOf(cartProduct.qty_step) != 0) {
                                // keep the current quantity when the step would break the multiple
                                quantity = Utils.parseInt(cartProductVariant.quantity);
                            }

                            if (quantity > mCart.maxPurchaseQty) {
                                quantity = mCart.maxPurchaseQty;
                                // On a limit, the parent product's quantity is set to the capped
                                // value, not the variant's quantity.
                                cartProduct.quantity = quantity;
                                Toast.makeText(activity, "Maximum " + mCart.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();

                            } else {
                                if (quantity > amount) {
                                    quantity = amount;
                                    cartProduct.quantity = quantity;
                                    Toast.makeText(activity, "Only " + cartProductVariant.amount + " quantity left in stock.", Toast.LENGTH_LONG).show();
                                } else {

                                    // Writes the parent product's quantity while the spinner
                                    // covers the field.
                                    cartItemQty.setText("" + cartProduct.quantity);
                                    cartItemQty.setVisibility(View.INVISIBLE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    tvMinus.setEnabled(false);
                                    tvPlus.setEnabled(false);

                                    CartProductBean product = new CartProductBean();
                                    product.quantity = quantity;
                                    product.product_id = cartProduct.product_id;
                                    product.item_id = cartProductVariant.itemId;
                                    cartProductVariant.isQtyUpdating = true;
                                    product.selectedOptionsId = cartProductVariant.variantDetails.selectedOptionsIdJson;
                                    // Variant updates pass position 0 instead of a row index.
                                    CartUtils.addToCart(activity, getCartListener, product, mCart, false, 0, false, 1, "", "", 0);

                                }
                            }
                        }
                    }
                });

                tvMinus.setTag(cartProductVariant);
                tvMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CartProductVariantBean cartProductVariant = (CartProductVariantBean) v.getTag();
                        if (cartProductVariant != null) {
                            // Variant minus applies the plus-button limit checks to the decreased
                            // value. The cap and stock branches are taken only when the current
                            // value already exceeds them.
                            int quantity = Utils.parseInt(cartProductVariant.quantity);
                            int amount = Utils.parseInt(cartProductVariant.amount);

                            quantity = quantity - Integer.valueOf(cartProduct.qty_step);

                            if (quantity % Integer.valueOf(cartProduct.qty_step) != 0) {
                                // keep the current quantity when the step would break the multiple
                                quantity = Utils.parseInt(cartProductVariant.quantity);
                            }

                            if (quantity > mCart.maxPurchaseQty) {
                                quantity = mCart.maxPurchaseQty;
                                cartProduct.quantity = quantity;
                                Toast.makeText(activity, "Maximum " + mCart.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();

                            } else {
                                if (quantity > amount) {
                                    quantity = amount;
                                    cartProduct.quantity = quantity;
                                    Toast.makeText(activity, "Only " + cartProduct.amount + " quantity left in stock.", Toast.LENGTH_LONG).show();
                                } else {

                                    cartItemQty.setText("" + cartProduct.quantity);
                                    cartItemQty.setVisibility(View.INVISIBLE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    tvMinus.setEnabled(false);
                                    tvPlus.setEnabled(false);

                                    CartProductBean product = new CartProductBean();
                                    product.quantity = quantity;
                                    product.product_id = cartProduct.product_id;
                                    product.item_id = cartProductVariant.itemId;
                                    cartProductVariant.isQtyUpdating = true;
                                    product.selectedOptionsId = cartProductVariant.variantDetails.selectedOptionsIdJson;
                                    CartUtils.addToCart(activity, getCartListener, product, mCart, false, 0, false, 1, "", "", 0);

                                }

                            }
                        }
                    }
                });


                ImageView crossIcon = (ImageView) v.findViewById(R.id.img_cart_variant_cross);
                // Tagged with the variant's itemId so the handler targets only that variant.
                crossIcon.setTag(cartProductVariant.itemId);


                crossIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            // Copies the parent product with the copy constructor and swaps in the
                            // variant's itemId, so the dialog receives a single entry for this
                            // variant.
                            final CartProductBean cp = new CartProductBean(cartProduct);
                            String id = (String) v.getTag();
                            final ArrayList<CartProductBean> products = new ArrayList<>();

                            cp.item_id = id;
                            products.add(cp);
                            // Passed to the dialog as true when the parent product is at its
                            // min_qty.
                            boolean isLastItem = cartProduct.quantity == cartProduct.min_qty;

                            // Needs a non-null address. Any exception here is caught and printed,
                            // and no dialog opens.
                            mCart.userProfileId = address.id;
                            mCart.pincode = address.zipcode;
                            CartUtils.showRemoveDialog(activity, mCart, products, "", isLastItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });


                String name = "";

                // Builds one line per selected option: the key, a colon, and the value in bold,
                // with lines separated by HTML breaks. tvVariant is set inside the loop, so after
                // the loop it shows the last variant's options. For example, Color Red and Size M
                // give two lines.
                Iterator<Map.Entry<String, String>> entries = cartProductVariant.variantDetails.getSelected_options().entrySet().iterator();
                int entryIndex = 0;
                while (entries.hasNext()) {
                    try {
                        Map.Entry<String, String> entry = entries.next();
                        if (entryIndex == 0) {
                            name = entry.getKey() + ": " + "<b>" + entry.getValue() + "</b>";
                        } else
                            name += "<br>" + entry.getKey() + ": " + "<b>" + entry.getValue() + "</b>";
                        entryIndex++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (Utils.objectValidator(name)) {
                    view.tvVariant.setVisibility(View.VISIBLE);
                    view.tvVariant.setText(Html.fromHtml(name));
                } else
                    view.tvVariant.setVisibility(View.GONE);

                // Added only after its listeners and state are set.
                view.llVariantInfo.addView(v);


                // Restores the per-variant pending-request look after the row is bound again.
                if (cartProductVariant.isQtyUpdating) {
                    cartItemQty.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    tvPlus.setEnabled(false);
                    tvMinus.setEnabled(false);


                } else {
                    cartItemQty.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    tvPlus.setEnabled(true);
                    tvMinus.setEnabled(true);
                }

                // Minus is disabled and faded when this variant has quantity 1, or when the whole
                // product is at or below min_qty.
                if (Utils.parseInt(cartProductVariant.quantity) == 1 || cartProduct.quantity <= cartProduct.min_qty) {
                    tvMinus.setEnabled(false);
                    tvMinus.setAlpha(0.2f);

                } else {
                    tvMinus.setEnabled(true);
                    tvMinus.setAlpha(1f);

                }
            }

            String bulkMsg = getBulkDiscountMsg(cartProduct);
            if (Utils.objectValidator(bulkMsg)) {
                view.tvBulkDiscountMsg.setVisibility(View.VISIBLE);
                view.tvBulkDiscountMsg.setText(bulkMsg);

            } else {
                view.tvBulkDiscountMsg.setVisibility(View.GONE);
            }

        } else {
            // Non-variant products use the shared quantity control and hide all variant views and
            // the bulk hint.
            view.rlQuantity.setVisibility(View.VISIBLE);
            view.tvAddVariant.setVisibility(View.GONE);
            view.llVariantInfo.setVisibility(View.GONE);
            view.tvVariant.setVisibility(View.GONE);
            view.tvBulkDiscountMsg.setVisibility(View.GONE);
        }


    }

    /**
     * Returns a hint for the first price tier whose lowerLimit is above the current quantity and
     * whose price is lower than the tier before it. Returns null when there is no bulk info or no
     * tier qualifies. For example, tiers at price 200 and then at lowerLimit 10 with price 180,
     * and quantity 6: percent = (200 - 180) * 100 / 200 = 10, giving "If you buy 10 quantity you
     * will get discount of 10%".
     */
    private String getBulkDiscountMsg(CartProductBean cartProduct) {

        BulkDiscountBean bulkdiscount_info = cartProduct.bulkdiscount_info;

        if (bulkdiscount_info != null) {
            List<PriceInfoBean> price_info = bulkdiscount_info.price_info;

            for (int i = 0; i < price_info.size(); i++) {
                try {
                    PriceInfoBean priceInfoBean = price_info.get(i);

                    // A first tier that has not been reached has no earlier tier to compare with,
                    // so it gives no message and the loop moves on.
                    if (cartProduct.quantity < Utils.parseInt(priceInfoBean.lowerLimit)) {

                        PriceInfoBean previousPrice = price_info.get(i - 1);

                        int bulkPrice = Utils.parseInt(priceInfoBean.price);
                        int previousBulkPrice = Utils.parseInt(previousPrice.price);

                        // Integer division truncates: from 199 to 180 gives 1900 / 199 = 9. A
                        // percentage of 0 or less skips the tier.
                        int percent = ((previousBulkPrice - bulkPrice) * 100) / previousBulkPrice;
                        if (percent > 0)
                            return "If you buy " + priceInfoBean.lowerLimit + " quantity you will get discount of " + percent + "%";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return null;
    }

    /**
     * Shows or hides the error, info, warning and notice lines from the product's message bean.
     * With no bean, all four are hidden, so recycled rows drop old messages.
     */
    private void setMessages(CartProductBean cartProduct, CartItemViewHolder view) {

        CartProductMessageBean msg = cartProduct.cartProductMessageBean;
        if (Utils.objectValidator(msg)) {
            if (Utils.objectValidator(msg.getErrors())) {

                view.cartItemError.setVisibility(View.VISIBLE);

                // In quick-pay mode, an unserviceable product's error is replaced by the
                // this_product_will_move_to string, and the product is collapsed with its variant
                // info hidden.
                if (isQuickPay && cartProduct.isServiceable == 0) {
                    cartProduct.isCollapsed = true;
                    view.rlVariantInfo.setVisibility(View.GONE);
                    view.cartItemError.setText(activity.getString(R.string.this_product_will_move_to));
                } else {
                    view.cartItemError.setText(msg.getErrors());
                }

            } else {
                view.cartItemError.setVisibility(View.GONE);
            }


            if (Utils.objectValidator(msg.info)) {
                view.cartItemInfo.setVisibility(View.VISIBLE);
                view.cartItemInfo.setText(msg.info);
            } else {
                view.cartItemInfo.setVisibility(View.GONE);
            }

            if (Utils.objectValidator(msg.warnings)) {
                view.cartItemWarning.setVisibility(View.VISIBLE);
                view.cartItemWarning.setText(msg.warnings);
            } else {
                view.cartItemWarning.setVisibility(View.GONE);
            }


            if (Utils.objectValidator(msg.notice)) {
                view.cartItemNotice.setVisibility(View.VISIBLE);
                view.cartItemNotice.setText(msg.notice);
            } else {
                view.cartItemNotice.setVisibility(View.GONE);
            }


        } else {
            view.cartItemError.setVisibility(View.GONE);
            view.cartItemInfo.setVisibility(View.GONE);
            view.cartItemWarning.setVisibility(View.GONE);
            view.cartItemNotice.setVisibility(View.GONE);
        }
    }


    /**
     * Without a connection it shows a toast and returns, leaving add-variant visibility as bound.
     * Otherwise it fetches the product by id and stores the result on the bean, where the
     * add-variant tap reads it.
     */
    private void loadProductInfo(final CartItemViewHolder itemHolder, final CartProductBean cartProduct) {
        if (!Utils.checkInternetConnection(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }

        ProductDetailUtils.getInstance(activity).getProductInfo(cartProduct.product_id, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                try {
                    ProductInfoBean productInfoBean = (ProductInfoBean) response;
                    cartProduct.productInfoBean = productInfoBean;

                    if (Utils.objectValidator(productInfoBean)) {
                        // Counts variant combinations as the product of the variant counts of each
                        // option; factorial(r) / factorial(r - 1) equals r. For example, 3 colours
                        // and 4 sizes give 1 x 3 x 4 = 12. A failing option is skipped and leaves
                        // the count unchanged.
                        int size = 1;
                        try {
                            List<ProductOptions> productOptions = cartProduct.productInfoBean.productOptions;

                            for (int i = 0; i < productOptions.size(); i++) {
                                try {
                                    ArrayList<Variant> variants = cartProduct.productInfoBean.productOptions.get(i).variants;
                                    int length = cartProduct.productInfoBean.productOptions.get(i).variants.size() - 1;//(n-1)

                                    int r = variants.size();// n

                                    int nCr = factorial(r) / factorial(length);
                                    size = size * nCr;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // With bulk info and a variant list whose count differs from the number of
                        // combinations, a synthetic Quantity option is appended for the variant
                        // dialog. It has five values that step by qtyStep; for example, step 2
                        // gives 1, 3, 5, 7, 9. Otherwise the add-variant button is hidden.
                        if (Utils.objectValidator(cartProduct.bulkdiscount_info)) {
                            try {


                                if (Utils.objectValidator(cartProduct.cartProductVariantList) && size != cartProduct.variantSize) {
                                    ProductOptions o = new ProductOptions();
                                    o.optionId = "Quantity";
                                    o.optionName = "Quantity";
                                    o.optionText = "Quantity";
                                    ArrayList<Variant> variants = new ArrayList<>();
                                    int j = 1;
                                    while (variants.size() < 5) {
                                        Variant v = new Variant();
                                        v.variantId = "Quantity";
                                        v.variantName = "" + j;
                                        // This second assignment replaces the "Quantity" id, so
                                        // each value's id equals its name.
                                        v.variantId = "" + j;
                                        variants.add(v);
                                        j += Utils.parseInt(productInfoBean.qtyStep);
                                    }

                                    o.variants = variants;

                                    productInfoBean.productOptions.add(o);

                                } else
                                    itemHolder.tvAddVariant.setVisibility(View.GONE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (!Utils.objectValidator(SharedPrefUtils.getBoolean(activity, "is_show_add_variant", false)) || cartProduct.variantSize == size) {
                            itemHolder.tvAddVariant.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError errorString) {
                // On failure it shows a server-error toast and logs the product id to Crashlytics.
                Toast.makeText(activity, activity.getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();
                Crashlytics.log("Error in Loading Product Id" + cartProduct.product_id);
            }
        });
    }

    /**
     * Opens the variant picker at the first option, with every option id preset to an empty string
     * in product order, because LinkedHashMap keeps insertion order. The cart and the given margin
     * are passed to VariantDialogUtils.
     */
    private void showVariantOptions(ProductInfoBean p, int margin) {
        try {
            LinkedHashMap<String, String> selectedOptions = new LinkedHashMap<>();
            ArrayList<ProductOptions> options = (ArrayList<ProductOptions>) p.productOptions;

            for (int i = 0; i < options.size(); i++) {
                selectedOptions.put(options.get(i).optionId, "");
            }


            VariantDialogUtils variantDialogUtils = new VariantDialogUtils(activity, p, selectedOptions, new GetCartListener() {
                @Override
                public void onGetCartResponse(CartBean cart, int membershipAmount, boolean walletBalanceInclude, boolean isQuickPay) {
                    // A successful response gets the current address id and zipcode before
                    // setCart, so later remove dialogs and the header use it. All rows are then
                    // bound again. Errors are ignored.
                    if (cart != null) {
                        if (address != null) {
                            cart.userProfileId = address.id;
                            cart.pincode = address.zipcode;
                        }
                        setCart(cart, address);
                        notifyDataSetChanged();


                    }
                }

                @Override
                public void onGetCartError(int errorStatusCode) {
                }
            }, mCart, margin);

            ProductOptions po = options.get(0);
            // The first option is shown as a colour palette when its showColorPallet is 1.
            boolean isShowColorPallet = options.get(0).showColorPallet == 1;
            variantDialogUtils.showOption(po.variants, po.optionName, po.optionId, isShowColorPallet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Recursive n!, used only as a ratio in loadProductInfo. The result fits in an int only up to
     * n = 12.
     */
    private int factorial(int n) {
        return (n == 0) ? 1 : n * factorial(n - 1);
    }

    /**
     * Footer row holder showing the cart totals. Tapping the coupon title opens the coupon screen.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView cartGrandTotal;
        TextView tvTotalShipping;
        View llTotalDiscount, llShippingCharges;
        LinearLayout llTotalCodFee;
        TextView tvTotalCodFee, tvTotalDiscount;
        View llTotalOrderValue;
        TextView tvTotalOrder, tvTotalMargin, tvCouponTitle;
        View llGrandTotal;

        FooterViewHolder(View v) {
            super(v);
            cartGrandTotal = (TextView) v.findViewById(R.id.tv_grand_total);
            tvTotalShipping = (TextView) v.findViewById(R.id.tv_total_shipping);

            llTotalOrderValue = v.findViewById(R.id.ll_total_order_value);
            llTotalDiscount = v.findViewById(R.id.ll_total_discount);
            llShippingCharges = v.findViewById(R.id.ll_shipping_charges);
            llTotalCodFee = (LinearLayout) v.findViewById(R.id.ll_total_cod);
            tvTotalCodFee = (TextView) v.findViewById(R.id.tv_total_cod_fee);
            tvTotalDiscount = (TextView) v.findViewById(R.id.tv_total_discount);
            tvTotalOrder = (TextView) v.findViewById(R.id.tv_total_order);
            tvTotalMargin = (TextView) v.findViewById(R.id.tv_total_margin);
            tvCouponTitle = (TextView) v.findViewById(R.id.tv_coupon_title);
            llGrandTotal = v.findViewById(R.id.ll_grand_total);

            // The coupon screen hands the cart back to CartFragment under REQUEST_CODE_COUPON.
            tvCouponTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Extras differ from those of the address screens: here the cart travels under
                    // cart_bean rather than extra_cart, next to extra_address.
                    Intent intent = new Intent(activity, CouponActivity.class);
                    intent.putExtra("cart_bean", mCart);
                    intent.putExtra("extra_address", address);
                    activity.startActivityForResult(intent, CartFragment.REQUEST_CODE_COUPON);
                }
            });
        }

    }

}
