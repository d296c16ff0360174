/*
 * Dialog that lists the cart items passed in its arguments and offers to move them to the wishlist
 * or remove them from the cart. onCreateDialog reads the items, the cart bean and an optional
 * title, fills the list, and wires both actions, each of which dismisses the dialog at once. A
 * move builds one WishlistBean per item and registers this dialog as the listener, so the items
 * leave the cart only when the wishlist add reports success. All four wishlist callbacks close the
 * progress dialog.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.adapter.MoveToWishlistAdapter;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.listener.GetWishlistListener;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MoveToWishlistDialog extends DialogFragment implements GetWishlistListener {

    private RecyclerView mRecyclerView;
    private CustomProgressDialog customProgressDialog;
    /**
     * Activity captured in onAttach. The cart and wishlist calls use it, including the callbacks
     * that run after the dialog is dismissed.
     */
    private Activity activity;
    private List<CartProductBean> cartProductList;
    private CartBean cartBean;
    private TextView tv_Title;
    private TextView tv_Product_Remove_Msg;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog;
        // API 21 and later get the custom alert theme; older versions use the default builder.
        if (Build.VERSION.SDK_INT >= 21) {
            alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        } else {
            alertDialog = new AlertDialog.Builder(getActivity());
        }

        Bundle bundle = getArguments();
        // Without arguments, the dialog dismisses itself and returns null instead of building a
        // dialog.
        if (bundle == null) {
            dismiss();
            return null;
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_movetowishlist, null);
        alertDialog.setView(view);

        cartProductList = bundle.getParcelableArrayList("outofstock_items");
        cartBean = bundle.getParcelable("extra_cart");
        String title = bundle.getString("title");

        tv_Title = (TextView) view.findViewById(R.id.txt_dialogtitle);

        // The title row is hidden when the title fails Utils.objectValidator; otherwise it shows
        // the text.
        if (!Utils.objectValidator(title)){
            tv_Title.setVisibility(View.GONE);
        }else {
            tv_Title.setVisibility(View.VISIBLE);
            tv_Title.setText(title);
        }

        view.findViewById(R.id.img_close_dailog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        boolean ProductRemoveMsg = bundle.getBoolean("isproduct_remove_msg");
        tv_Product_Remove_Msg = (TextView) view.findViewById(R.id.tv_product_remove_msg);


        // When the flag is set, the first item's min_qty fills the warning; for example, min_qty 5
        // gives "Min Quantity for this product is 5. …". An empty or null list is caught and
        // printed, which leaves the message view unchanged.
        if (ProductRemoveMsg) {
            CartProductBean bean = null;
            try {
                bean = cartProductList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(bean != null ){
                tv_Product_Remove_Msg.setVisibility(View.VISIBLE);
                String sometext = "Min Quantity for this product is "+ bean.min_qty+". If you remove this variant, Product will remove from cart." ;
                tv_Product_Remove_Msg.setText(sometext);
            }

        }else {
            tv_Product_Remove_Msg.setVisibility(View.GONE);
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        MoveToWishlistAdapter adapter = new MoveToWishlistAdapter(getActivity(), cartProductList);
        mRecyclerView.setAdapter(adapter);


        // The dialog is created before the click handlers are set so that they can close it
        // directly.
        final Dialog dialog = alertDialog.create();

        view.findViewById(R.id.tv_move_to_wishlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes right away; the cart removal for moved items happens later in
                // onAddToWishlistResponse.
                moveToWishlist(activity, cartProductList);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.tv_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A direct removal passes true as the last argument, whereas removal after a
                // wishlist move passes false.
                CartUtils.removeFromCart(activity, cartProductList, cartBean, true);
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Shows a progress dialog, copies only product_id and item_id of each cart item into a
     * WishlistBean, and sends the list with request type -1 and source "Cart", with this dialog as
     * the listener.
     */
    private void moveToWishlist(Context context, List<CartProductBean> cartProductList) {
        customProgressDialog = CustomProgressDialog.show(context, "", "");

        List<WishlistBean> wishlistBeanList = new ArrayList<>();
        for (CartProductBean bean : cartProductList) {
            WishlistBean wishlistBean = new WishlistBean();
            wishlistBean.product_id = bean.product_id;
            wishlistBean.item_id = bean.item_id;
            wishlistBeanList.add(wishlistBean);
        }
        CartUtils.addToWishList(context, wishlistBeanList, this, -1, "Cart");
    }

    @Override
    public void onGetWishlistResponse(Wishlist response, int reqType) {
        CustomProgressDialog.dismiss(customProgressDialog);
    }

    @Override
    public void onAddToWishlistResponse(boolean iSuccessful, int reqType) {
        // Only a successful add removes the items from the cart; the progress dialog closes either
        // way.
        if(iSuccessful)
            // Remove product from cart
            CartUtils.removeFromCart(activity, cartProductList, cartBean, false);
        CustomProgressDialog.dismiss(customProgressDialog);
    }

    @Override
    public void onRemoveToWishlistResponse(boolean iSuccessful, int reqType) {

        CustomProgressDialog.dismiss(customProgressDialog);
    }

    @Override
    public void onWishlistError(int reqType) {
        CustomProgressDialog.dismiss(customProgressDialog);
    }

}
