/*
 * Shows the other sellers of one product, lets the user pick one, and adds that seller's product
 * to the cart or buys it now. onCreate reads the product, prices, variant map, quantity and seller
 * list from the arguments and clears each seller's selection. setData then fills the views, and
 * the item click stores the picked productId, which both cart buttons need before actionAddToCart
 * sends a CartProductBean through CartUtils. A pincode check saves the pincode and swaps in that
 * pincode's seller list. The cart callbacks close the progress dialog and open the cart for
 * buy-now, while onResume hides the action bar and onPause restores it.
 */
package com.veldania.fragments;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.MoreSellersAdapter;
import com.veldania.bean.PDP.MoreSellersInfoBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.listener.CustomItemClickListener;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MoreSellersFragment extends Fragment implements View.OnClickListener, GetCartListener{

    private RecyclerView recyclerViewMoreSellers;
    private TextView tvProductName;
    private TextView tvPrice;
    private Button btnCheckDelivery;
    private EditText etCheckDelivery;
    private LinearLayout llHeader;
    private RelativeLayout rlHeaderTopChild;
    private ImageLoader imageLoader;
    /**
     * Seller list currently shown. It is replaced when a pincode check returns, so the item click
     * handler and the adapter keep indexing the same list.
     */
    private MoreSellersInfoBean moreSellersInfoBean;
    private MoreSellersAdapter moreSellersAdapter;
    private String productImageUrl;
    private String prodMasterId;
    private String productId;
    private String productName;
    /**
     * Read as three integers in setData (indices 0, 1 and 2), so the argument must carry at least
     * three entries.
     */
    private String[] productPrices;
    private String[] imageUrls;
    /**
     * Product id of the seller picked in the list. It is set by the item click handler and checked
     * by both cart buttons.
     */
    private String selectedProductId;
    private ImageView ivProductImage;
    private ProgressBar pbCheckDelivery;
    /**
     * Quantity from the arguments. Bundle.getInt gives 0 when the key is absent, and
     * actionAddToCart sends 0 as 1.
     */
    private int productQty;
    /**
     * Progress dialog shown while an add-to-cart request runs; both cart callbacks dismiss it.
     */
    private CustomProgressDialog mProgress;
    /**
     * Chosen variant options, copied key by key into the selectedOptionsId JSON of the cart
     * request.
     */
    private HashMap<String, String> selecetdVariant;
    private Button btnAddToCart;
    private Button btnBuyNow;
    /**
     * Set by actionBuyNow so that onGetCartResponse opens the cart; that callback clears it before
     * anything else.
     */
    private boolean isBuyNow;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (Utils.objectValidator(bundle)) {
            productImageUrl = bundle.getString("product_image_url");
            prodMasterId = bundle.getString("prod_master_id");
            productId = bundle.getString("product_id");
            productName = bundle.getString("product_name");
            productPrices = bundle.getStringArray("product_price");
            moreSellersInfoBean = bundle.getParcelable("more_sellers_bean");
            selecetdVariant = (HashMap<String, String>) bundle.getSerializable("variant_hashmap");
            productQty = bundle.getInt("amount");
        }

        // Every seller starts unselected at -1, which the item click handler reads as no choice.
        // The loop is skipped when the bean or its list is null.
        if(moreSellersInfoBean != null && moreSellersInfoBean.listSellerInfo != null){
            for (MoreSellersInfoBean.Products i : moreSellersInfoBean.listSellerInfo) {
                i.selectedSeller = -1;
            }
        }

        // Shared Volley image loader, used in setData for the product image.
        imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
        setHasOptionsMenu(true);

    }

    /**
     * Inflating view for fragment
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_more_sellers, container, false);
        // setViews must run before setData because setData writes into the views that setViews
        // binds.
        setViews(view);
        setData();
        return view;
    }

    /**
     * Sets views for fragment
     */
    private void setViews(View view) {

        ivProductImage = (ImageView) view.findViewById(R.id.iv_product_image);
        tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        recyclerViewMoreSellers = (RecyclerView) view.findViewById(R.id.recyclerview_more_sellers);
        btnCheckDelivery = (Button) view.findViewById(R.id.btn_check_delivery);
        etCheckDelivery = (EditText) view.findViewById(R.id.et_check_delivery);
        pbCheckDelivery = (ProgressBar) view.findViewById(R.id.pb_check_delivery);
        rlHeaderTopChild = (RelativeLayout) view.findViewById(R.id.rl_header_topchild);
        llHeader = (LinearLayout) view.findViewById(R.id.ll_header_main);
        btnAddToCart = (Button) view.findViewById(R.id.btn_add_to_cart);
        btnBuyNow = (Button) view.findViewById(R.id.btn_buynow);

        // Any exception from getActivity() or the fragment manager is only printed, so a tap that
        // cannot pop the back stack does nothing else.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().getSupportFragmentManager().popBackStack();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sets data in views
     */
    private void setData() {

        // The image is requested only when the URL passes Utils.objectValidator. The default
        // drawable shows while loading and also on failure.
        if(Utils.objectValidator(productImageUrl))
            imageLoader.get(productImageUrl, ImageLoader.getImageListener(ivProductImage, R.drawable.default_image, R.drawable.default_image));

        tvProductName.setText(productName);
        // The three parsed prices go to Utils.setPrice with tvPrice passed as all three target
        // views.
        Utils.setPrice(getActivity(), Utils.parseInt(productPrices[0]), Utils.parseInt(productPrices[1]), Utils.parseInt(productPrices[2]), tvPrice, tvPrice, tvPrice);
        // Masks out only the strikethrough bit and keeps the other paint flags. For example, flags
        // 0x11 become 0x01 because STRIKE_THRU_TEXT_FLAG is 0x10.
        tvPrice.setPaintFlags(tvPrice.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));

        // moreSellersInfoBean must be non-null here, since its list backs the adapter.
        moreSellersAdapter = new MoreSellersAdapter(getActivity(), moreSellersInfoBean.listSellerInfo);
        recyclerViewMoreSellers.setAdapter(moreSellersAdapter);
        recyclerViewMoreSellers.setLayoutManager(new LinearLayoutManager(getActivity()));

        moreSellersAdapter.setCustomOnClickListener(new CustomItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The clicked row's selectedSeller decides the choice as it stands when the click
                // arrives. A value of -1 clears selectedProductId, and any other value takes that
                // row's productId. notifyDataSetChanged then redraws every row.
                MoreSellersInfoBean.Products product = moreSellersInfoBean.listSellerInfo.get(pos);
                if(product.selectedSeller != -1){
                    selectedProductId = product.productId;
                } else {
                    selectedProductId = "";
                }

                moreSellersAdapter.notifyDataSetChanged();
            }
        });

        // A pincode saved by an earlier check pre-fills the field and turns the check button blue.
        String enteredPincode = SharedPrefUtils.getString(getActivity(), Constants.pincodeForZone, "");
        if(Utils.objectValidator(enteredPincode)) {
            etCheckDelivery.setText(enteredPincode);
            // The cursor goes to index length - 1, for example 5 for a six-digit pincode.
            etCheckDelivery.setSelection(enteredPincode.length() - 1);
            btnCheckDelivery.setBackgroundResource(R.drawable.bg_pdp_btn_blue);
        }

        btnCheckDelivery.setOnClickListener(this);
        btnAddToCart.setOnClickListener(this);
        btnBuyNow.setOnClickListener(this);



            // Touching the field turns the check button blue. Returning false leaves the event
            // unconsumed, so the EditText still gets its normal touch handling.
            etCheckDelivery.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        btnCheckDelivery.setBackgroundResource(R.drawable.bg_pdp_btn_blue);
                    }
                    return false;
                }
            });


    }


    /**
     * With no connection, only a toast is shown. Otherwise it builds a CartProductBean for
     * product_id with the variant JSON and the quantity, shows mProgress, and hands the bean to
     * CartUtils.addToCart with this fragment as the GetCartListener. The result comes back through
     * onGetCartResponse or onGetCartError.
     */
    private void actionAddToCart(String product_id){
        if (!Utils.checkInternetConnection(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        try {

            int productQty1 = productQty;

            JSONObject variantObj = new JSONObject();
            if(Utils.objectValidator(selecetdVariant)){

                for (Map.Entry<String, String> entry : selecetdVariant.entrySet())
                {
                    String key   = entry.getKey();
                    String value = entry.getValue();

                    // A failing put is printed and skipped, so the remaining options are still
                    // sent.
                    try {
                        variantObj.put(key, value);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

            }

            CartProductBean bean = new CartProductBean();
            bean.product_id = product_id;
            // A quantity of 0 becomes 1; any other value, for example 3, is sent as it is.
            bean.quantity = productQty1 == 0 ? 1: productQty1;
            bean.selectedOptionsId = variantObj;


            mProgress = CustomProgressDialog.show(getActivity(), "", "");
            CartUtils.addToCart(getActivity(), this, bean, null, true, -1, false, 0, "", "", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * click Listener event
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_add_to_cart){

            // Both cart buttons need a seller picked in the list first; without one, they only
            // show a toast.
            if(Utils.objectValidator(selectedProductId)){
                actionAddToCart(selectedProductId);
            } else {
                Toast.makeText(getActivity(), "Please select a seller first", Toast.LENGTH_SHORT).show();
            }

        } else if(view.getId() == R.id.btn_buynow){

            if(Utils.objectValidator(selectedProductId)){
                actionBuyNow(selectedProductId);
            } else {
                Toast.makeText(getActivity(), "Please select a seller first", Toast.LENGTH_SHORT).show();
            }

        }
        else if (view.getId() == R.id.btn_check_delivery) {
            try {
                // The input is trimmed first. Empty input gets one toast, and any length other
                // than 6 gets another, so "56001" (5 characters) is rejected.
                String pincode = etCheckDelivery.getText().toString().trim();
                if (pincode.equals("")) {
                    Toast.makeText(getActivity(), "Please enter the pincode", Toast.LENGTH_SHORT).show();
                } else if (pincode.length() != 6) {
                    Toast.makeText(getActivity(), getString(R.string.pin_code_must_be_6_digit), Toast.LENGTH_SHORT).show();
                } else {
                    // Saves the pincode, swaps the button for the progress bar and asks Utils for
                    // the pincode's zone. The editor is applied after that call, and then the
                    // seller list is reloaded for the pincode.
                    SharedPreferences sharedPreferences = SharedPrefUtils.getPref(getActivity());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(Constants.pincodeForZone, pincode);
                    btnCheckDelivery.setVisibility(View.GONE);
                    pbCheckDelivery.setVisibility(View.VISIBLE);
                    Utils.getUserZoneFromPincode(getActivity(), pincode, false, null);
                    editor.apply();
                    checkDeliveryForPincode(pincode);
                }
            } catch (Exception e) {
                // Any failure brings the check button back and hides the progress bar.
                e.printStackTrace();
                btnCheckDelivery.setVisibility(View.VISIBLE);
                pbCheckDelivery.setVisibility(View.GONE);
            }
        }
    }

    private void checkDeliveryForPincode(String pincode) {

        // A one-element array lets the anonymous listener store the result in a local that it
        // captures as final.
        final MoreSellersInfoBean[] bean = new MoreSellersInfoBean[1];
        // No request is made unless prodMasterId passes Utils.objectValidator.
        if(Utils.objectValidator(prodMasterId)) {
            ProductDetailUtils.getInstance(getActivity()).getMoreSellersInfo(prodMasterId, pincode, new VolleyListener() {
                @Override
                public void onResponse(VolleyResponse response) {
                    bean[0] = (MoreSellersInfoBean) response;

                    // Only a valid response swaps the list and restores the check button.
                    if(Utils.objectValidator(bean[0])) {
                        // Replaces the seller list in the adapter with the pincode-specific one.
                        // moreSellersInfoBean is updated too, so the click handler indexes the
                        // same list.
                        moreSellersInfoBean = bean[0];
                        moreSellersAdapter.setList(bean[0].listSellerInfo);
                        moreSellersAdapter.notifyDataSetChanged();
                        pbCheckDelivery.setVisibility(View.GONE);
                        btnCheckDelivery.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onError(VolleyError error) {
                    // On an error, the check button comes back so the user can try again.
                    pbCheckDelivery.setVisibility(View.GONE);
                    btnCheckDelivery.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * buy Now
     */

    private void actionBuyNow(String product_id){
        // Runs the normal add-to-cart path and then marks buy-now, which onGetCartResponse reads.
        actionAddToCart(product_id);
        isBuyNow = true;
    }


    @Override
    public void onGetCartResponse(CartBean cartBean, int reqType, boolean isOOS, boolean isChangeQty) {
        // Buy-now acts only once: the flag is cleared on the first cart response, and the cart
        // opens only when that response is not a quantity change.
        CustomProgressDialog.dismiss(mProgress);

        if(isBuyNow) {
            isBuyNow = false;
            if(!isChangeQty){

                CartFragment fragment = new CartFragment();

                // The action bar that this fragment hides is shown again before the cart fragment
                // is added under the tag "cart". A missing action bar is printed and skipped.
                try {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                ((VeldaniaBaseActivity)getActivity()).addFragment(fragment, "cart");
            }
        }
    }

    @Override
    public void onGetCartError(int reqType) {
        // The progress dialog closes on failure as well.
        CustomProgressDialog.dismiss(mProgress);
    }


    /**
     * Hides the action bar while this fragment is visible
     */
    public void hideActionBar() {

        // After 20 ms on the calling thread's Looper, hides the action bar only if a
        // MoreSellersFragment is still the visible fragment. A null activity or action bar is
        // printed and ignored.
        new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(Utils.getCurrentVisibleFragment(MoreSellersFragment.this.getActivity()) instanceof  MoreSellersFragment) {
                            ((AppCompatActivity) MoreSellersFragment.this.getActivity()).getSupportActionBar().hide();
                        }
                    } catch (NullPointerException e){
                        e.printStackTrace();
                }

            }

        }, 20);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same check as hideActionBar, but with a 150 ms delay after resuming.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    if (Utils.getCurrentVisibleFragment(MoreSellersFragment.this.getActivity()) instanceof MoreSellersFragment) {
                        ((AppCompatActivity) MoreSellersFragment.this.getActivity()).getSupportActionBar().hide();
                    }
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        }, 150);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shows the action bar again so that screens after this one get it back. A null activity
        // or action bar is printed and ignored.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }


}
