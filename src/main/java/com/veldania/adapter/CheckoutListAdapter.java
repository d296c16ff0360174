/*
 * Binds the cart's products to a two-level list for checkout: each product is a group row, and
 * each group has exactly one child row with the price breakdown and quantity controls. Both levels
 * read the same list, taken from the cart bean given to the constructor or to setArray. Quantity
 * changes from the plus, minus and edit controls build a small CartProductBean and send it through
 * CartUtils.addToCart with this adapter as the listener. The result comes back through
 * onGetCartResponse or onGetCartError and is forwarded to the hosting CheckoutActivity. Removals
 * go through CartUtils.showRemoveDialog instead of addToCart.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.CheckoutActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.CartProductMessageBean;
import com.veldania.bean.cart.CartProductVariantBean;
import com.veldania.bean.cart.PriceInfoBean;
import com.veldania.bean.profile.Address;
import com.veldania.listener.GetCartListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;
import com.veldania.view.CustomEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements GetCartListener so that cart updates started from rows in this list report back here
 * before reaching the activity.
 */
public class CheckoutListAdapter extends BaseExpandableListAdapter implements GetCartListener {

    /**
     * Group list, shared by every row and click handler; it stays null until a non-null cart bean
     * is supplied.
     */
    private List<CartProductBean> array;
    private LayoutInflater inflater = null;
    /**
     * Kept as an Activity, not a plain Context, because variant rows inflate through
     * getLayoutInflater and cart callbacks are forwarded only when it is a CheckoutActivity.
     */
    private Activity context;
    private boolean isGuestLogin;
    private Address address;
    /**
     * Holds the limits and credit state every quantity change reads: maxPurchaseQty caps
     * increases, and cbUsed may be filled in from the address before each request.
     */
    private CartBean cartBean;
    /**
     * When true, quantity updates no longer copy the address's cluesBucks into cartBean.cbUsed.
     */
    private boolean isCbRemovedManually = false;
    /**
     * Shared Volley image loader, used for product thumbnails in group rows.
     */
    private ImageLoader imageLoader;
    /**
     * In quick pay mode the quantity box and variant quantity controls are hidden, and the remove
     * link is made invisible while still taking up its space.
     */
    private boolean isQuickPay = false;//boolean for quickPay layout


    /**
     * The array field is set only when cartBean is non-null; otherwise getGroupCount reports zero
     * groups.
     */
    public CheckoutListAdapter(Activity context, CartBean cartBean, Address address, boolean isGuestLogin, boolean isQuickPay) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cartBean = cartBean;
        this.address = address;
        this.isGuestLogin = isGuestLogin;
        this.isQuickPay = isQuickPay;
        if (cartBean != null) {
            this.array = cartBean.cartProductList;
        }
        this.imageLoader = VolleySingleton.getInstance(context).getImageLoader();
    }

    /**
     * Toggles whether cluesBucks are applied automatically on the next quantity change; it has no
     * effect on rows already shown.
     */
    public void setRemoveCbClick(boolean isCbRemovedManually) {
        this.isCbRemovedManually = isCbRemovedManually;
    }

    /**
     * Swaps in a new cart and activity and hides the soft keyboard. It does not notify the list
     * itself, so the caller has to refresh the views. A null cartBean replaces the cart but leaves
     * the previous product list in place.
     */
    public void setArray(Activity context, CartBean cartBean) {
        this.cartBean = cartBean;
        this.context = context;
        if (cartBean != null) {
            this.array = cartBean.cartProductList;
        }
        Utils.hideSoftKeyboard(context);
    }

    /**
     * Each group has one child, so the child is the group's own product bean whatever
     * childPosition is.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return array.get(groupPosition);
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Fixed at one: the single child row carries every detail for its product.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }


    /**
     * Builds or recycles the single detail row for a group. The order matters: visibility defaults
     * first, then variant rows, then listeners and tags, then the price breakdown, and last the
     * reset of the control state. Because views are recycled, every listener and tag is set again
     * on each call so that it points at the current group.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // Looked up by position, so array must hold at least groupPosition + 1 entries.
        final CartProductBean cartProductBean = array.get(groupPosition);

        ChildViewHolder holder;
        // View holder pattern: child views are found once per inflated row and reused through the
        // tag on later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_checkout_child, null);

            holder = new ChildViewHolder();

            holder.tv1 = (TextView) convertView.findViewById(R.id.tv_1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv_2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv_3);
            holder.tv4 = (TextView) convertView.findViewById(R.id.tv_4);
            holder.tv5 = (TextView) convertView.findViewById(R.id.tv_5);
            holder.tv6 = (TextView) convertView.findViewById(R.id.tv_6);

            holder.tv8 = (TextView) convertView.findViewById(R.id.tv_8);
            holder.ll4 = convertView.findViewById(R.id.ll_4);
            holder.tvTotal = (TextView) convertView.findViewById(R.id.tv_total);
            holder.etQuantity = (EditText) convertView.findViewById(R.id.et_quantity);
            holder.tvRemove = (TextView) convertView.findViewById(R.id.tv_remove);
            holder.tvPlus = (TextView) convertView.findViewById(R.id.tv_plus);
            holder.pb = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            holder.tvMinus = (TextView) convertView.findViewById(R.id.tv_minus);
            holder.llVariantInfo = (LinearLayout) convertView.findViewById(R.id.ll_variant_info);
            holder.tvBulkDiscountMsg = (TextView) convertView.findViewById(R.id.tv_bulk_discount_msg);
            holder.rlQuantity = (RelativeLayout) convertView.findViewById(R.id.rl_quantity);
            holder.llLike = convertView.findViewById(R.id.ll_like);
            holder.tvLikeTitle = (TextView) convertView.findViewById(R.id.tv_like_title);
            holder.tvLikeDiscount = (TextView) convertView.findViewById(R.id.tv_like_discount);

            convertView.setTag(holder);

        } else {

            holder = (ChildViewHolder) convertView.getTag();
        }
        // Hidden by default; handleVariantInfo shows it again only when a bulk discount message
        // exists.
        holder.tvBulkDiscountMsg.setVisibility(View.GONE);

        // Sets the default control visibility; handleVariantInfo may still hide the quantity box
        // for products that have variants.
        if (isQuickPay) {
            holder.rlQuantity.setVisibility(View.GONE);
            holder.tvRemove.setVisibility(View.INVISIBLE);
        } else {
            holder.rlQuantity.setVisibility(View.VISIBLE);
            holder.tvRemove.setVisibility(View.VISIBLE);
        }

        holder.llLike.setVisibility(View.GONE);

        // Any exception while building variant rows is swallowed, so the row still renders its
        // price breakdown, with whatever variant rows were added before the failure.
        try {
            handleVariantInfo(holder, cartProductBean);
        } catch (Exception e) {
        }

        // Final copy of the holder so the anonymous listeners below can toggle the spinner and
        // buttons of this row.
        final ChildViewHolder viewHolder = holder;

        // Increments by qty_step, then caps at cartBean.maxPurchaseQty and then at stock (amount).
        // A capped value is written straight onto the list bean with a toast and no request. Only
        // an in-range value is sent to the server.
        holder.tvPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (array != null) {
                    // Reads the position from the view's tag, which is set further down on each
                    // bind, so a recycled button acts on its current group.
                    CartProductBean updatedBean = array.get((int) view.getTag());

                    int quantity = updatedBean.quantity;
                    int amount = updatedBean.amount;

                    //round off requirement
                    int steppedQuantity = quantity + Integer.valueOf(updatedBean.qty_step).intValue();
                    // The step is applied only when the result lands on a multiple of qty_step.
                    // Example: quantity 4, step 2 gives 6, and 6 % 2 == 0, so 6 is used. Quantity
                    // 5, step 2 gives 7, which is not a multiple, so quantity stays 5.
                    if (steppedQuantity % Integer.valueOf(updatedBean.qty_step).intValue() == 0) {
                        quantity = steppedQuantity;
                    }
                    // With a null cartBean nothing happens, since both the caps and the request
                    // need it.
                    if(cartBean != null){
                        if (quantity > cartBean.maxPurchaseQty) {
                            quantity = cartBean.maxPurchaseQty;
                            updatedBean.quantity = quantity;
                            Toast.makeText(context, "Maximum " + cartBean.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                        } else if (quantity > amount) {
                            quantity = amount;
                            updatedBean.quantity = quantity;

                            Toast.makeText(context, "Only " + updatedBean.quantity + " quantity left in stock.", Toast.LENGTH_LONG).show();
                        } else {

                            // Swaps the quantity box for a spinner and disables both buttons until
                            // the list is bound again; the reset at the end of getChildView
                            // restores them.
                            viewHolder.etQuantity.setText(updatedBean.quantity + "");
                            viewHolder.etQuantity.setVisibility(View.INVISIBLE);
                            viewHolder.pb.setVisibility(View.VISIBLE);
                            viewHolder.tvPlus.setEnabled(false);
                            viewHolder.tvMinus.setEnabled(false);


                            // Sends only the fields addToCart needs to identify the line and set
                            // its new quantity, not the full displayed bean.
                            CartProductBean bean = new CartProductBean();
                            bean.quantity = quantity;
                            bean.product_id = updatedBean.product_id;
                            bean.item_id = updatedBean.item_id;
                            bean.selectedOptionsId = updatedBean.selectedOptionsId;
                            // Applies the address's cluesBucks to the cart only when none are in
                            // use, the user is signed in and the user has not removed them by
                            // hand. A null address throws here and is caught, which leaves cbUsed
                            // at 0.
                            if (cartBean.cbUsed == 0 && !isGuestLogin && !isCbRemovedManually) {
                                try {
                                    if (Utils.parseInt(address.cluesBucks) > 0) {
                                        cartBean.cbUsed = Utils.parseInt(address.cluesBucks);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            CartUtils.addToCart(context, CheckoutListAdapter.this, bean, cartBean, false, groupPosition, false, 1, "", "", 0);
                        }
                    }
                }
            }
        });

        // Decrements by qty_step under the same multiple-of-step rule as plus. Reaching zero opens
        // the remove dialog instead of sending a quantity of 0.
        holder.tvMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (array != null) {
                    CartProductBean updatedBean = array.get((int) view.getTag());

                    int quantity = updatedBean.quantity;
                    //round-off requirement
                    int steppedQuantity = quantity - Integer.valueOf(updatedBean.qty_step).intValue();
                    // Example: quantity 6, step 2 gives 4, which is used. Quantity 5, step 2 gives
                    // 3, not a multiple of 2, so 5 is kept and sent again unchanged.
                    if (steppedQuantity % Integer.valueOf(updatedBean.qty_step).intValue() == 0) {
                        quantity = steppedQuantity;
                    }

                    // A zero quantity becomes a removal: a one-item list is passed to the dialog,
                    // with a null cart argument in this path.
                    if (quantity == 0) {

                        ArrayList<CartProductBean> array = new ArrayList<>();
                        array.add(updatedBean);
                        CartUtils.showRemoveDialog(context, null, array, "", false);

                    } else {
                        viewHolder.etQuantity.setText(quantity + "");
                        viewHolder.etQuantity.setVisibility(View.INVISIBLE);
                        viewHolder.pb.setVisibility(View.VISIBLE);
                        viewHolder.tvPlus.setEnabled(false);
                        viewHolder.tvMinus.setEnabled(false);


                        CartProductBean bean = new CartProductBean();
                        bean.quantity = quantity;
                        bean.product_id = updatedBean.product_id;
                        bean.item_id = updatedBean.item_id;
                        bean.selectedOptionsId = updatedBean.selectedOptionsId;
                        if (cartBean.cbUsed == 0 && !isGuestLogin && !isCbRemovedManually) {
                            try {
                                if (Utils.parseInt(address.cluesBucks) > 0) {
                                    cartBean.cbUsed = Utils.parseInt(address.cluesBucks);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        CartUtils.addToCart(context, CheckoutListAdapter.this, bean, cartBean, false, groupPosition, false, 1, "", "", 0);
                    }
                }
            }
        });

        // Tags are refreshed on every bind because the click handlers read the group position from
        // them at click time.
        holder.tvPlus.setTag(groupPosition);
        holder.tvMinus.setTag(groupPosition);
        holder.tvRemove.setTag(groupPosition);

        // Opens the remove dialog with one copy of the product per variant, each carrying that
        // variant's item id and selected options, so every variant line is removed together. A
        // product with no variants is passed as a single copy.
        holder.tvRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                CartProductBean cartProductBean = array.get(((int) view.getTag()));
                ArrayList<CartProductBean> array = new ArrayList<>();

                // Stops quietly when the bean at this position does not pass
                // Utils.objectValidator.
                if (!Utils.objectValidator(cartProductBean)) {
                    return;
                }

                ArrayList<CartProductVariantBean> cartProductVariantList = cartProductBean.cartProductVariantList;

                if (Utils.objectValidator(cartProductVariantList) || Utils.objectValidator(cartProductBean.cartProductVariantBean)) {


                    int loopCount;

                    // Loops over every variant in the list, or treats the single variant bean as a
                    // list of one.
                    if (Utils.objectValidator(cartProductVariantList)) {
                        loopCount = cartProductVariantList.size();
                    } else {
                        loopCount = 1;
                    }

                    for (int loop = 0; loop < loopCount; loop++) {
                        try {
                            CartProductVariantBean variantBean = null;

                            // Works on a copy so that overriding item_id and selectedOptions
                            // leaves the bean shown in the list unchanged.
                            CartProductBean updatedCartProductBean = new CartProductBean(cartProductBean);

                            if (Utils.objectValidator(cartProductVariantList)) {
                                variantBean = cartProductVariantList.get(loop);
                            } else if (Utils.objectValidator(cartProductBean.cartProductVariantBean.variantDetails)) {
                                // A single variant bean whose variantDetails fail validation
                                // leaves variantBean null; reading itemId then throws, the catch
                                // below absorbs it, and nothing is added for that entry.
                                variantBean = cartProductBean.cartProductVariantBean;
                            }
                            updatedCartProductBean.item_id = variantBean.itemId;
                            try {
                                updatedCartProductBean.selectedOptions = variantBean.variantDetails.getSelectedOptions();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            array.add(updatedCartProductBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    CartProductBean copiedCartProductBean = new CartProductBean(cartProductBean);
                    copiedCartProductBean.item_id = cartProductBean.item_id;
                    array.add(copiedCartProductBean);
                }

                // Unlike the minus-to-zero path, this passes the current cartBean to the dialog.
                CartUtils.showRemoveDialog(context, cartBean, array, "", false);
            }

        });


        // A quantity of 1 shows only the label; larger quantities show the unit price and
        // multiplier, for example "Price: " + rupee symbol + "250 x 3".
        if (cartProductBean.quantity == 1) {
            holder.tv1.setText("Price:");
        } else {
            holder.tv1.setText("Price: " + context.getString(R.string.rupee_symbol) + cartProductBean.sellingPrice +
                    " x " + cartProductBean.quantity);
        }

        // Line total before discounts. Example: sellingPrice 250 and quantity 3 give 750.
        int amount = cartProductBean.sellingPrice * cartProductBean.quantity;


        holder.tv2.setText(context.getString(R.string.rupee_symbol) + amount);


        // Discount rows appear only for a non-zero productPrePriceTotalDiscount, shown as a
        // negative amount.
        if (cartProductBean.productPrePriceTotalDiscount == 0)
        {
            holder.tv3.setVisibility(View.GONE);
            holder.tv4.setVisibility(View.GONE);
        } else {
            holder.tv3.setText("Discount:");
            holder.tv3.setVisibility(View.VISIBLE);
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv4.setText("- " + context.getString(R.string.rupee_symbol) + cartProductBean.productPrePriceTotalDiscount);
        }

        // Shipping is charged per unit. Example: shippingAmount 40 and quantity 3 give 120. A zero
        // result shows "Free" instead of an amount.
        int shippingAmount = cartProductBean.shippingAmount * cartProductBean.quantity;
        if (shippingAmount == 0) {
            holder.tv5.setText("Shipping Fee:");
            holder.tv6.setText("Free");
        } else {
            if (cartProductBean.quantity == 1) {
                holder.tv5.setText("Shipping Fee:");
                holder.tv6.setText(context.getString(R.string.rupee_symbol) + shippingAmount);
            } else {
                holder.tv5.setText("Shipping Fee: " + context.getString(R.string.rupee_symbol) + cartProductBean.shippingAmount + " x " +
                        cartProductBean.quantity);
                holder.tv6.setText(context.getString(R.string.rupee_symbol) + shippingAmount);
            }
        }


        // The text is always set, but the whole row is hidden below when shippingDiscount is zero.
        holder.tv8.setText("- " + context.getString(R.string.rupee_symbol) + cartProductBean.shippingDiscount);

        if (cartProductBean.shippingDiscount == 0) {
            holder.ll4.setVisibility(View.GONE);

        } else {
            holder.ll4.setVisibility(View.VISIBLE);

        }


        // Example: 750 - 50 + 120 - 20 = 800. The group row computes the same total when
        // collapsed, so the two must stay in step.
        int total = (amount - cartProductBean.productPrePriceTotalDiscount) + shippingAmount - cartProductBean.shippingDiscount;
        holder.tvTotal.setText(context.getString(R.string.rupee_symbol) + total);

        holder.etQuantity.setText(cartProductBean.quantity + "");
        holder.etQuantity.setTag(groupPosition);
        // A typed quantity is committed only when the box loses focus. Empty or zero input reverts
        // to the stored quantity. Values above stock or above maxPurchaseQty revert with a toast.
        // Anything else is rounded to qty_step and sent.
        holder.etQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {

                if (!hasFocus) {
                    try {
                        String qty = ((EditText) view).getText().toString();
                        // The position comes from the tag set just above, not from the captured
                        // groupPosition, so it follows the row's current binding.
                        int groupPostion = (Integer) view.getTag();
                        if (!Utils.objectValidator(qty) || (Utils.parseInt(qty) == 0)) {
                            ((EditText) view).setText(array.get(groupPostion).quantity + "");
                        } else {
                            int quant = Utils.parseInt(qty);
                            // An unchanged quantity sends nothing, so simply tabbing through the
                            // field makes no network call.
                            if (array.get(groupPostion).quantity != quant) {
                                if (quant > array.get(groupPostion).amount) {
                                    ((EditText) view).setText(array.get(groupPostion).quantity + "");
                                    Toast.makeText(context, "Only " + array.get(groupPostion).amount + " quantity left in stock.", Toast.LENGTH_LONG).show();
                                } else if (cartBean != null && quant > cartBean.maxPurchaseQty) {
                                    ((EditText) view).setText(array.get(groupPostion).quantity + "");
                                    Toast.makeText(context, "Maximum " + cartBean.maxPurchaseQty + " quantity can be added to cart.", Toast.LENGTH_LONG).show();
                                } else {

                                    CartProductBean bean = new CartProductBean();
                                    // The typed value is rounded against qty_step by
                                    // Utils.roundOffQty before sending; the stock and maximum
                                    // checks above ran on the unrounded number.
                                    bean.quantity = Utils.roundOffQty(quant, Integer.valueOf(array.get(groupPostion).qty_step));
                                    bean.product_id = array.get(groupPostion).product_id;
                                    bean.item_id = array.get(groupPostion).item_id;
                                    bean.selectedOptionsId = array.get(groupPostion).selectedOptionsId;

                                    viewHolder.etQuantity.setVisibility(View.INVISIBLE);
                                    viewHolder.pb.setVisibility(View.VISIBLE);
                                    viewHolder.tvPlus.setEnabled(false);
                                    viewHolder.tvMinus.setEnabled(false);

                                    if (cartBean.cbUsed == 0 && !isGuestLogin && !isCbRemovedManually) {
                                        try {
                                            if (Utils.parseInt(address.cluesBucks) > 0) {
                                                cartBean.cbUsed = Utils.parseInt(address.cluesBucks);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Passes the group position so the update can be tied to this
                                    // row; variant updates elsewhere pass -1 or 0 instead.
                                    CartUtils.addToCart(context, CheckoutListAdapter.this, bean, cartBean, false, groupPostion, false, 1, "", "", 0);
                                }

                            }
                        }

                    } catch (Exception e) {
                        // Any parse or lookup failure leaves the typed text in place and sends
                        // nothing.
                        e.printStackTrace();
                    }
                }

            }
        });

        // Clears the disabled and spinner state that a click left on this recycled view, since a
        // fresh bind reflects the latest cart data.
        holder.tvPlus.setEnabled(true);
        holder.tvMinus.setEnabled(true);
        // Minus is disabled and dimmed at or below min_qty, which keeps the plain minus path from
        // going under the minimum.
        if (cartProductBean.quantity <= cartProductBean.min_qty) {
            holder.tvMinus.setEnabled(false);
            holder.tvMinus.setAlpha(0.2f);
        } else {
            holder.tvMinus.setEnabled(true);
            holder.tvMinus.setAlpha(1f);
        }
        holder.etQuantity.setVisibility(View.VISIBLE);
        holder.pb.setVisibility(View.GONE);
        return convertView;
    }


    /**
     * The isItemOutStock value passed in is not forwarded; the activity always receives false for it.
     */
    @Override
    public void onGetCartResponse(CartBean cartBean, int errorCode, boolean isCalledFromFetchLocalCart, boolean isItemOutStock) {
        if (context instanceof CheckoutActivity) {
            ((CheckoutActivity) context).onGetCartResponse(cartBean, errorCode, isCalledFromFetchLocalCart, false);
        }
    }

    @Override
    public void onGetCartError(int errorCode) {
        if (context instanceof CheckoutActivity) {
            ((CheckoutActivity) context).onGetCartResponse(null, errorCode, false, false);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Ids are plain positions, which are not stable across changes to the cart list.
     */
    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return array.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Null-safe, unlike the other lookups, so the list can be shown before any cart has been
        // loaded.
        return array == null ? 0 : array.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds the product header: thumbnail, capitalized name, collapsed total, error or
     * serviceability message, and the seller discount strip when expanded. Everything is skipped
     * when the bean at this position is null.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_checkout_parent, null);
            holder = new ParentViewHolder();

            holder.ivProduct = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvProduct = (TextView) convertView.findViewById(R.id.tv_product);
            holder.tvError = (TextView) convertView.findViewById(R.id.tv_error);
            holder.indicator = convertView.findViewById(R.id.iv_indicator);
            holder.llSellerDiscount = convertView.findViewById(R.id.ll_seller_discount);
            holder.tvSellerDiscountValidTill = (TextView) convertView.findViewById(R.id.tv_valid_till);
            holder.tvSellerDiscount = (TextView) convertView.findViewById(R.id.tv_seller_discount);


            convertView.setTag(holder);

        } else {
            holder = (ParentViewHolder) convertView.getTag();
        }

        CartProductBean bean = array.get(groupPosition);

        if (bean != null) {
            // For a non-serviceable product the expand indicator is hidden and the row is made
            // clickable, so the row's own click handling takes the tap instead of the list.
            if (bean.isServiceable == 0) {

                holder.indicator.setVisibility(View.INVISIBLE);
                convertView.setClickable(true);
            } else {
                holder.indicator.setVisibility(View.VISIBLE);
                convertView.setClickable(false);
            }

            // The total appears only on a collapsed, serviceable row, using the same formula as
            // the child row; an expanded row shows its breakdown in the child, so the price is
            // cleared there.
            if (!isExpanded && bean.isServiceable != 0) {
                int shippingAmount = bean.shippingAmount * bean.quantity;
                int amount = (bean.sellingPrice * bean.quantity) - bean.productPrePriceTotalDiscount;
                int total = (amount + shippingAmount) - bean.shippingDiscount;
                holder.tvPrice.setText(context.getString(R.string.rupee_symbol) + total);
                holder.tvError.setVisibility(View.GONE);
            } else {

                holder.tvPrice.setText("");
                holder.tvError.setVisibility(View.VISIBLE);
            }

            // The first row has no divider above it.
            if (groupPosition == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            try {
                // Loads only the first icon, with default_image as both placeholder and error
                // image. Failures are logged, not shown.
                if (bean.iconImageList != null) {
                    if (bean.iconImageList.size() > 0) {
                        imageLoader.get(bean.iconImageList.get(0).iconImagePath,
                                ImageLoader.getImageListener(holder.ivProduct, R.drawable.default_image, R.drawable.default_image));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A serviceable product shows the server's error text if there is any; a
            // non-serviceable one always shows the wishlist notice.
            if (bean.isServiceable != 0) {
                CartProductMessageBean cartProductMessageBean = bean.cartProductMessageBean;

                if (cartProductMessageBean != null && cartProductMessageBean.getErrors() != null) {
                    holder.tvError.setText(bean.cartProductMessageBean.getErrors());
                } else {
                    holder.tvError.setText("");
                }

                holder.tvProduct.setText(WordUtils.capitalize(bean.name.toLowerCase()));

            } else {
                holder.tvProduct.setText(WordUtils.capitalize(bean.name.toLowerCase()));
                holder.tvError.setText("This product will move to wishlist because the pincode is not serviceable.");
            }
            // This decides the final visibility of the error line, overriding the choice made
            // above: the line is hidden whenever bulk discount info is present.
            if (Utils.objectValidator(bean.bulkdiscount_info)) {
                holder.tvError.setVisibility(View.GONE);
            } else {
                holder.tvError.setVisibility(View.VISIBLE);
            }

            // The seller discount strip shows only on expanded rows with a positive amount; the
            // expiry line is blank when no valid-till value exists.
            if (isExpanded && bean.sellerDiscountAmount > 0) {
                holder.llSellerDiscount.setVisibility(View.VISIBLE);
                holder.tvSellerDiscount.setText("Extra Discount " + context.getString(R.string.rupee_symbol) + bean.sellerDiscountAmount);
                if (Utils.objectValidator(bean.sellerDiscountValidTill)) {
                    holder.tvSellerDiscountValidTill.setText("Expires on " + bean.sellerDiscountValidTill);
                } else {
                    holder.tvSellerDiscountValidTill.setText("");
                }
            } else {
                holder.llSellerDiscount.setVisibility(View.GONE);
            }

        }
        return convertView;
    }


    /**
     * Replaces the plain quantity box with one row per variant, each with its own quantity box,
     * plus, minus and remove cross, then shows a bulk discount hint if one applies. Without
     * variants it restores the plain quantity box, following quick pay mode. It is called from
     * getChildView inside a try that swallows every exception.
     */
    private void handleVariantInfo(ChildViewHolder holder, final CartProductBean cartProductBean) {


        ArrayList<CartProductVariantBean> cartProductVariantList = cartProductBean.cartProductVariantList;

        if (Utils.objectValidator(cartProductVariantList) || Utils.objectValidator(cartProductBean.cartProductVariantBean)) {

            holder.llVariantInfo.setVisibility(View.VISIBLE);
            holder.rlQuantity.setVisibility(View.GONE);
            // Clears the rows added on an earlier bind, since the container is reused when views
            // are recycled.
            holder.llVariantInfo.removeAllViews();

            int loopCnt = 0;

            // A variant list gives one row per entry; a single variant bean gives one row only
            // when its variantDetails are valid, otherwise no rows are built.
            if (Utils.objectValidator(cartProductVariantList)) {
                loopCnt = cartProductVariantList.size();
            } else if (Utils.objectValidator(cartProductBean.cartProductVariantBean.variantDetails)) {
                loopCnt = 1;
            }

            for (int loop = 0; loop < loopCnt; loop++) {


                CartProductVariantBean variantBean = null;

                if (Utils.objectValidator(cartProductVariantList)) {

                    variantBean = cartProductVariantList.get(loop);

                } else if (Utils.objectValidator(cartProductBean.cartProductVariantBean.variantDetails)) {

                    variantBean = cartProductBean.cartProductVariantBean;

                }

                View view = context.getLayoutInflater().inflate(R.layout.bulk_variant_info, null);

                // Without bulk discount info the cross and the separator views above and below are
                // hidden.
                if (!Utils.objectValidator(cartProductBean.bulkdiscount_info)) {
                    ((ImageView) view.findViewById(R.id.img_cart_variant_cross)).setVisibility(View.GONE);
                    view.findViewById(R.id.lower_view).setVisibility(View.GONE);
                    view.findViewById(R.id.upper_view).setVisibility(View.GONE);
                }

                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
                final CustomEditText cartItemQty = (CustomEditText) view.findViewById(R.id.tv_quantity);
                final TextView tv_minus = (TextView) view.findViewById(R.id.tv_minus);
                final TextView tv_plus = (TextView) view.findViewById(R.id.tv_plus);
                View ll_quantity = view.findViewById(R.id.ll_quantity);
                if(isQuickPay) {
                    ll_quantity.setVisibility(View.INVISIBLE);
                } else {
                    ll_quantity.setVisibility(View.VISIBLE);
                }
                // The variant quantity is held as a string here, unlike the product-level int
                // quantity.
                cartItemQty.setText(variantBean.quantity);

                // The variant bean is stored on the box so the focus listener can read the
                // quantity and item id of the row it belongs to.
                cartItemQty.setTag(variantBean);

                cartItemQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // Clearing focus on Done fires the focus listener below, which is where
                        // the edited quantity is submitted.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            cartItemQty.clearFocus();
                            Utils.hideSoftKeyboard(context);
                            return true;
                        }

                        return false;
                    }
                });

                // Same rules as the product-level box: empty or zero reverts, and over stock or
                // over maxPurchaseQty reverts with a toast. Otherwise the value is rounded to the
                // product's qty_step and sent for this variant's item id.
                View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(final View view, boolean hasFocus) {

                        if (!hasFocus) {


                            try {
                                String qty = ((EditText) view).getText().toString();
                                final CartProductVariantBean bean = (CartProductVariantBean) view.getTag();


                                if (!Utils.objectValidator(qty) || (Utils.parseInt(qty) == 0)) {
                                    ((EditText) view).setText(bean.quantity + "");
                                } else {
                                    int quant = Integer.valueOf(qty);
                                    if (Utils.parseInt(bean.quantity) != quant) {
                                        if (quant > Utils.parseInt(bean.amount)) {
                                            ((EditText) view).setText(bean.quantity + "");
                                            Toast.makeText(context, "Only " + bean.amount + " quantity left in stock.", Toast.LENGTH_LONG).show();
                                        } else if (cartBean != null && quant > cartBean.maxPurchaseQty) {
                                            ((EditText) view).setText(bean.quantity + "");
                                            Toast.makeText(context, "Maximum " + cartBean.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                                        } else {

                                            CartProductBean updatedBean = new CartProductBean();
                                            updatedBean.quantity = Utils.roundOffQty(quant, Integer.valueOf(cartProductBean.qty_step));
                                            updatedBean.product_id = cartProductBean.product_id;
                                            updatedBean.item_id = bean.itemId;
                                            updatedBean.selectedOptionsId = bean.variantDetails.selectedOptionsIdJson;

                                            cartItemQty.setVisibility(View.INVISIBLE);
                                            progressBar.setVisibility(View.VISIBLE);
                                            tv_minus.setEnabled(false);
                                            tv_plus.setEnabled(false);

                                            // Flags the variant as updating so that any rebind
                                            // before the response keeps showing the spinner; see
                                            // the isQtyUpdating check near the end of this loop.
                                            bean.isQtyUpdating = true;

                                            if (cartBean.cbUsed == 0 && !isGuestLogin && !isCbRemovedManually) {
                                                try {
                                                    if (Utils.parseInt(address.cluesBucks) > 0) {
                                                        cartBean.cbUsed = Utils.parseInt(address.cluesBucks);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            CartUtils.addToCart(context, CheckoutListAdapter.this, updatedBean, cartBean, false, -1, false, 1, "", "", 0);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }

                    }
                };

                cartItemQty.setOnFocusChangeListener(focusChangeListener);


                tv_plus.setTag(variantBean);

                // Steps the variant quantity by the product's qty_step under the multiple-of-step
                // rule. It caps at maxPurchaseQty and then at the variant's stock, writing a
                // capped value onto the product bean. An in-range value is sent with position 0.
                tv_plus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        final CartProductVariantBean bean = (CartProductVariantBean) view.getTag();

                        if (bean == null) {
                            return;
                        }

                        int quantity = Utils.parseInt(bean.quantity);
                        int amount = Utils.parseInt(bean.amount);

                        //round-off
                        int steppedQuantity = quantity + Integer.valueOf(cartProductBean.qty_step).intValue();
                        if (steppedQuantity % Integer.valueOf(cartProductBean.qty_step).intValue() == 0) {
                            quantity = steppedQuantity;
                        }

                        // Example: maxPurchaseQty 10, variant quantity 10 and step 1 give 11,
                        // which becomes 10 with a toast and no request.
                        if (quantity > cartBean.maxPurchaseQty) {
                            quantity = cartBean.maxPurchaseQty;
                            cartProductBean.quantity = quantity;
                            Toast.makeText(context, "Maximum " + cartBean.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                        } else if (quantity > amount) {
                            quantity = amount;
                            cartProductBean.quantity = quantity;

                            Toast.makeText(context, "Only " + cartProductBean.amount + " quantity left in stock.", Toast.LENGTH_LONG).show();
                        } else {
                            cartItemQty.setText(cartProductBean.quantity + "");
                            cartItemQty.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            tv_minus.setEnabled(false);
                            tv_plus.setEnabled(false);


                            CartProductBean bean1 = new CartProductBean();
                            bean1.quantity = quantity;
                            bean1.product_id = cartProductBean.product_id;
                            bean1.item_id = bean.itemId;
                            // Marked before the request so that a rebind keeps this variant row in
                            // its updating state.
                            bean.isQtyUpdating = true;
                            bean1.selectedOptionsId = bean.variantDetails.selectedOptionsIdJson;
                            if (cartBean.cbUsed == 0 && !isGuestLogin && !isCbRemovedManually) {
                                try {
                                    if (Utils.parseInt(address.cluesBucks) > 0) {
                                        cartBean.cbUsed = Utils.parseInt(address.cluesBucks);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            CartUtils.addToCart(context, CheckoutListAdapter.this, bean1, cartBean, false, 0, false, 1, "", "", 0);
                        }

                    }
                });

                tv_minus.setTag(variantBean);

                // Mirrors the plus handler with the step subtracted: the same multiple-of-step
                // rule, the same caps and the same request with position 0.
                tv_minus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        final CartProductVariantBean bean = (CartProductVariantBean) view.getTag();

                        if (bean == null) {
                            return;
                        }

                        int quantity = Utils.parseInt(bean.quantity);
                        int amount = Utils.parseInt(bean.amount);

                        int steppedQuantity = quantity - Integer.valueOf(cartProductBean.qty_step).intValue();
                        if (steppedQuantity % Integer.valueOf(cartProductBean.qty_step).intValue() == 0) {
                            quantity = steppedQuantity;
                        }

                        if (quantity > cartBean.maxPurchaseQty) {
                            quantity = cartBean.maxPurchaseQty;
                            cartProductBean.quantity = quantity;
                            Toast.makeText(context, "Maximum " + cartBean.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                        } else if (quantity > amount) {
                            quantity = amount;
                            cartProductBean.quantity = quantity;

                            Toast.makeText(context, "Only " + cartProductBean.amount + " quantity left in stock.", Toast.LENGTH_LONG).show();

                        } else {

                            cartItemQty.setText(cartProductBean.quantity + "");
                            cartItemQty.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            tv_minus.setEnabled(false);
                            tv_plus.setEnabled(false);


                            CartProductBean bean1 = new CartProductBean();
                            bean1.quantity = quantity;
                            bean1.product_id = cartProductBean.product_id;
                            bean1.item_id = bean.itemId;
                            bean.isQtyUpdating = true;
                            bean1.selectedOptionsId = bean.variantDetails.selectedOptionsIdJson;

                            if (cartBean.cbUsed == 0 && !isGuestLogin && !isCbRemovedManually) {
                                try {
                                    if (Utils.parseInt(address.cluesBucks) > 0) {
                                        cartBean.cbUsed = Utils.parseInt(address.cluesBucks);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            CartUtils.addToCart(context, CheckoutListAdapter.this, bean1, cartBean, false, 0, false, 1, "", "", 0);
                        }

                    }
                });

                // Removes a single variant: the product bean is copied with this variant's item
                // id, which is taken from the cross's tag.
                ImageView imgCartVariantCross = (ImageView) view.findViewById(R.id.img_cart_variant_cross);

                imgCartVariantCross.setTag(variantBean.itemId);

                imgCartVariantCross.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        try {
                            CartProductBean updatedCartProductBean = new CartProductBean(cartProductBean);
                            String itemId = (String) v.getTag();
                            ArrayList<CartProductBean> array = new ArrayList<>();
                            updatedCartProductBean.item_id = itemId;

                            // Tells the remove dialog whether the product as a whole is exactly at
                            // its minimum quantity.
                            boolean isItemQtyMin = false;
                            if(cartProductBean.quantity == cartProductBean.min_qty){
                                isItemQtyMin = true;
                            }

                            array.add(updatedCartProductBean);
                            CartUtils.showRemoveDialog(context, null, array, "", isItemQtyMin);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });


                Map<String, String> hashMap = variantBean.variantDetails.getSelected_options();

                for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                }


                holder.llVariantInfo.addView(view);

                // Restores the in-flight state after a rebind, so a variant with a pending update
                // keeps its spinner and disabled buttons.
                if (variantBean.isQtyUpdating) {
                    cartItemQty.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    tv_plus.setEnabled(false);
                    tv_minus.setEnabled(false);
                } else {
                    cartItemQty.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    tv_plus.setEnabled(true);
                    tv_minus.setEnabled(true);
                }

                // Minus is disabled only when both the variant's quantity and the product's total
                // quantity are at or below min_qty.
                if (Utils.parseInt(variantBean.quantity) <= cartProductBean.min_qty && cartProductBean.quantity <= cartProductBean.min_qty) {
                    tv_minus.setEnabled(false);
                    tv_minus.setAlpha(0.2f);
                } else {
                    tv_minus.setEnabled(true);
                    tv_minus.setAlpha(1f);
                }


            }

            // Runs only on the variant path, so products without variants never show a bulk
            // discount hint.
            String msg = getBulkDiscountMsg(cartProductBean);

            if (Utils.objectValidator(msg)) {
                holder.tvBulkDiscountMsg.setVisibility(View.VISIBLE);
                holder.tvBulkDiscountMsg.setText(msg);
            } else {
                holder.tvBulkDiscountMsg.setVisibility(View.GONE);
            }

        } else {

            if (isQuickPay) {
                holder.rlQuantity.setVisibility(View.GONE);
            } else {
                holder.rlQuantity.setVisibility(View.VISIBLE);
            }
            holder.llVariantInfo.setVisibility(View.GONE);
            holder.tvBulkDiscountMsg.setVisibility(View.GONE);

        }


    }

    /**
     * Finds the first price tier whose lowerLimit is above the current quantity and reports its
     * saving as a percentage of the tier before it. It expects bulkdiscount_info to be non-null.
     * Returns null when no tier gives a positive discount.
     */
    private String getBulkDiscountMsg(CartProductBean cartProductBean) {

        List<PriceInfoBean> priceInfoBeanList = cartProductBean.bulkdiscount_info.price_info;

        for (int loop = 0; loop < priceInfoBeanList.size(); loop++) {

            try {
                PriceInfoBean bean = priceInfoBeanList.get(loop);


                // Tiers are scanned in list order, so they are expected to be sorted by rising
                // lowerLimit.
                if (cartProductBean.quantity < Utils.parseInt(bean.lowerLimit)) {

                    int prevPrice = 0;

                    // A matching first tier has no earlier tier; the lookup throws, the catch
                    // below logs it, and the scan moves on to the next tier.
                    PriceInfoBean prevPriceInfoBean = priceInfoBeanList.get(loop - 1);

                    prevPrice = Utils.parseInt(prevPriceInfoBean.price);

                    // Integer percentage, truncated. Example: earlier tier price 200, this tier
                    // 180, giving (20 * 100) / 200 = 10. With quantity 6 and lowerLimit 10 the
                    // message offers 10%. An earlier price of 0 throws and that tier is skipped.
                    int discount = ((prevPrice - Utils.parseInt(bean.price)) * 100) / prevPrice;


                    // A zero or negative saving does not end the scan; later tiers are still
                    // checked.
                    if (discount > 0) {
                        return "If you buy " + bean.lowerLimit + " quantity you will get discount of " + discount + "%";
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * Cached child views of a group row, stored in the row's tag.
     */
    static class ParentViewHolder {
        ImageView ivProduct;
        TextView tvPrice;
        TextView tvError;
        View indicator;

        TextView tvProduct;
        View divider;


        TextView tvSellerDiscount;
        TextView tvSellerDiscountValidTill;
        View llSellerDiscount;
    }


    /**
     * Cached child views of the detail row; the numbered text views hold, in order, the price,
     * discount and shipping labels and amounts, with tv8 and ll4 for the shipping discount.
     */
    static class ChildViewHolder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        TextView tv8;
        View ll4;

        TextView tvTotal;

        EditText etQuantity;
        TextView tvPlus;
        TextView tvMinus;
        TextView tvRemove;
        LinearLayout llVariantInfo;
        ProgressBar pb;
        TextView tvBulkDiscountMsg;
        RelativeLayout rlQuantity;
        View llLike;
        TextView tvLikeTitle;
        TextView tvLikeDiscount;

    }
}
