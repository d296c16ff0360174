/*
 * Fetches sales booster data for the current user and renders it as a card in a home list row.
 * getSaleBooster posts a JSON body to Constants.ApiUrl.SALES_BOOSTER with
 * NetworkResponseForSaleBooster as the response listener, which parses the reply and reports to
 * the caller's listener with status 0 for a bean and 1 for a null bean or a network error.
 * displaySaleBoosterBlock takes a bean and shows a single or double card, whose buttons open the
 * cart or wishlist fragment and send a tracking action. One shared instance comes from
 * getInstance.
 */
package com.veldania.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.NewHomeAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.fragments.CartFragment;
import com.veldania.fragments.WishlistFragment;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.SalesBoosterParser;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class SalesBoosterUnits {
    private static SalesBoosterUnits salesBoosterUnits = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * class holds no other state.
     */
    public static SalesBoosterUnits getInstance() {
        if(salesBoosterUnits == null) {
            salesBoosterUnits = new SalesBoosterUnits();
            return salesBoosterUnits;
        }
        else {
            return salesBoosterUnits;
        }
    }

    public void getSaleBooster(Context context, String productId, NetworkRequestListener<SalesBoosterBean> salesBoosterBeanNetworkRequestListener) {
        // Any exception while filling the body is logged, and the request still goes out with the
        // fields put so far.
        JSONObject object = new JSONObject();
        try {
            object.put("platform", "A");
            String fid = SharedPrefUtils.getString(context,"omniture_visiter_marketing_id", "");
            // visitor_id, session_id and product_id are added only when Utils.objectValidator
            // accepts the value.
            if(Utils.objectValidator(fid)) {
                object.put("visitor_id",fid);
            }
            object.put("return_all",1);
            String user_id = SharedPrefUtils.getString(context,"user_id",null);
            // user_id is put even when the preference is missing; JSONObject.put with a null value
            // removes the key, so a missing preference leaves the field out of the body.
            object.put("user_id",user_id);
            String session_id = Utils.getSessionId(context);
            if(Utils.objectValidator(session_id)) {
                object.put("session_id",session_id);
            }
            if(Utils.objectValidator(productId)) {
                object.put("product_id",productId);
            }

        }
        catch (Exception e) {
            Logger.log(e);
        }

        NetworkResponseForSaleBooster networkResponseForSaleBooster = new NetworkResponseForSaleBooster(salesBoosterBeanNetworkRequestListener);
        NetworkRequest networkRequest = new NetworkRequest<>(context, String.class, networkResponseForSaleBooster);
        networkRequest.setRequestMethod(Request.Method.POST);
        networkRequest.setBody(object.toString());
        // Sends the JSON text as a POST body; the caller learns the outcome only through its
        // listener.
        networkRequest.execute(Constants.ApiUrl.SALES_BOOSTER);

    }

    /**
     * Adapts NetworkRequest callbacks to the caller's NetworkRequestListener, folding every
     * failure into a null bean with status 1.
     */
    class NetworkResponseForSaleBooster implements NetworkRequest.ResponseListener<SalesBoosterBean> {
        private NetworkRequestListener<SalesBoosterBean> requestListener;
        public NetworkResponseForSaleBooster(NetworkRequestListener<SalesBoosterBean> responseListener) {
            this.requestListener = responseListener;
        }

        @Override
        public SalesBoosterBean parseData(String data) {
            // Turns the raw response text into a SalesBoosterBean; a null result ends up as status
            // 1 in onResponse.
            SalesBoosterBean saleBoosterBean = new SalesBoosterParser().parse(data);
            return saleBoosterBean;
        }

        @Override
        public void onResponse(SalesBoosterBean salesBoosterBean) {
            // Example: a parsed bean reaches the caller as (bean, 0), while a null bean reaches it
            // as (null, 1), the same as a network error.
            if(salesBoosterBean != null) {
                requestListener.onResponse(salesBoosterBean,0);
            }
            else {
                requestListener.onResponse(null,1);
            }
        }

        @Override
        public void onError(VolleyError error) {
            requestListener.onResponse(null,1);
        }
    }

    /**
     * salesBoosterBean must not be null, since its lists are read directly; only the first entry
     * of each list supplies the discount shown.
     */
    public void displaySaleBoosterBlock(Context context,SalesBoosterBean salesBoosterBean, NewHomeAdapter.CustomViewHolder customViewHolder, LayoutInflater layoutInflater) {
        // Inflated with no parent, so the card joins llMainDefault only in the branches that call
        // addView.
        View cardView= layoutInflater.inflate(R.layout.layout_sales_booster_view, null);
        View slbc = cardView.findViewById(R.id.ll_sales_booster_single);
        View cb = cardView.findViewById(R.id.rl_sales_booster_cart);
        View wb = cardView.findViewById(R.id.rl_sales_booster_wishlist);
        View slbc_double = cardView.findViewById(R.id.ll_sales_booster_double);
        View cb_double = cardView.findViewById(R.id.rl_sales_booster_cart_double);
        View wb_double = cardView.findViewById(R.id.rl_sales_booster_wishlist_double);

        // Clearing the row first keeps a re-bound holder from stacking old cards; in the last
        // branch the row stays empty.
        customViewHolder.llMainDefault.removeAllViews();
        // Both lists have items, so the double layout shows both discounts. Example: a first cart
        // item with percentageDiscountByMerchant 30 and a first wishlist item with 15 give "Upto
        // 30%" and "Upto 15%".
        if((salesBoosterBean.cart != null && !salesBoosterBean.cart.isEmpty()) && (salesBoosterBean.wishlist != null && !salesBoosterBean.wishlist.isEmpty())) {
            slbc.setVisibility(View.GONE);
            slbc_double.setVisibility(View.VISIBLE);
            cb.setVisibility(View.GONE);
            wb.setVisibility(View.GONE);

            TextView tv_cb = ((TextView)slbc_double.findViewById(R.id.tv_upto_cart));
            TextView tv_wb = ((TextView)slbc_double.findViewById(R.id.tv_upto_wishlist));

            tv_cb.setText("Upto "+salesBoosterBean.cart.get(0).percentageDiscountByMerchant+"%");
            tv_wb.setText("Upto "+salesBoosterBean.wishlist.get(0).percentageDiscountByMerchant+"%");

            customViewHolder.llMainDefault.addView(cardView);

        }
        else if((salesBoosterBean.cart != null && !salesBoosterBean.cart.isEmpty())) {
            // Only the cart list has items, so the single layout shows just the cart button.
            slbc.setVisibility(View.VISIBLE);
            slbc_double.setVisibility(View.GONE);
            cb.setVisibility(View.VISIBLE);
            wb.setVisibility(View.GONE);

            TextView tv_cb = ((TextView)slbc.findViewById(R.id.tv_upto_cart));

            tv_cb.setText("Upto "+salesBoosterBean.cart.get(0).percentageDiscountByMerchant+"%");
            customViewHolder.llMainDefault.addView(cardView);

        }
        else if((salesBoosterBean.wishlist != null && salesBoosterBean.wishlist.size()>0)) {
            // Only the wishlist has items, so the single layout shows just the wishlist button.
            slbc.setVisibility(View.VISIBLE);
            slbc_double.setVisibility(View.GONE);
            cb.setVisibility(View.GONE);
            wb.setVisibility(View.VISIBLE);

            TextView tv_wb = ((TextView)slbc.findViewById(R.id.tv_upto_wishlist));

            tv_wb.setText("Upto "+salesBoosterBean.wishlist.get(0).percentageDiscountByMerchant+"%");
            customViewHolder.llMainDefault.addView(cardView);

        }
        else {
            // Neither list has items: every section is hidden and no card is added.
            slbc.setVisibility(View.GONE);
            slbc_double.setVisibility(View.GONE);
            cb.setVisibility(View.GONE);
            wb.setVisibility(View.GONE);

        }

        // Listeners go on all four buttons in every case, including hidden ones and a card that
        // was not added; one handler type routes clicks by view id.
        wb.setOnClickListener(new SaleBoosterClickListener(context));
        cb.setOnClickListener(new SaleBoosterClickListener(context));
        cb_double.setOnClickListener(new SaleBoosterClickListener(context));
        wb_double.setOnClickListener(new SaleBoosterClickListener(context));



    }
    /**
     * Method to track a click on a sales booster unit
     * @param context current context of activity
     */
    private void trackClickEvent(Context context,String evarAction) {
        // Sends one fixed action name with myapp.reco set to the caller's tag, "cart:SB" or
        // "wishlist:SB"; errors are only logged.
        try {
            Map<String, Object> contextObject=new Hashtable<String, Object>();
            contextObject.put("myapp.reco",evarAction);
            OmnitureTrackingHelper.trackAction(context,"Product detail share tapped",contextObject);
        }
        catch (Exception e){
            Logger.log(e);
        }
    }
    /**
     * Holds the context passed to displaySaleBoosterBlock, which must be a VeldaniaBaseActivity
     * because onClick casts it to add fragments.
     */
    class SaleBoosterClickListener implements View.OnClickListener {
        private Context context;
        public SaleBoosterClickListener(Context context) {

            this.context = context;
        }

        @Override
        public void onClick(View view) {
            // Single and double buttons share a branch; the fragment is added before tracking
            // runs, and tracking catches its own errors.
            switch (view.getId()) {
                case R.id.rl_sales_booster_cart_double:
                case R.id.rl_sales_booster_cart:
                    ((VeldaniaBaseActivity)context).addFragment(new CartFragment(), "cart");
                    trackClickEvent(context,"cart:SB");
                    break;

                case R.id.rl_sales_booster_wishlist_double:
                case R.id.rl_sales_booster_wishlist:
                    ((VeldaniaBaseActivity)context).addFragment(new WishlistFragment(), "favourite_items");
                    trackClickEvent(context,"wishlist:SB");
                    break;
            }

        }
    }
}
