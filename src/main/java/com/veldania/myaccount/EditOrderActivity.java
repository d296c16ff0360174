/*
 * Lets a user change the shipping address and product options of one order, then posts the changes
 * to the edit-order endpoint. On create it reads the order id and two origin flags from the
 * intent, wires the product list to an EditOrderAdapter, and fetches the order's details, which
 * fill the adapter and the address view. The edit link opens the address form for a result, and
 * the address it returns becomes selectedAddress. The update button compares the chosen address
 * and the adapter's selected variants against the fetched details, builds a JSON body and posts
 * it. Status 200 opens OrderUpdatedActivity and finishes; any other status shows a dialog whose
 * text is looked up by that status.
 */
package com.veldania.myaccount;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.AddAddressActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.myaccount.EditOrderAdapter;
import com.veldania.bean.myaccount.OrderDetailBean;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.eventbus.EventManager;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditOrderActivity extends VeldaniaBaseActivity {
    private EditOrderAdapter editOrderItemsAdapter;
    private String orderId;
    /**
     * Order as parsed from the server; its address and product items are the baseline that
     * updateOrder compares against and builds the request from. It stays null until
     * fetchOrderDetails gets a non-null parsed response.
     */
    private OrderDetailBean orderDetailBean;
    private TextView tvAddress;
    /**
     * Address returned by the address form; null until one comes back. If it still fails
     * Utils.objectValidator, updateOrder replaces it with orderDetailBean.sAddress.
     */
    private OrderDetailBean.SAddress selectedAddress;
    /**
     * Passed to startActivityForResult so that onActivityResult only takes results from the
     * address form.
     */
    private static final int REQUEST_CODE = 111;
    private CustomProgressDialog customProgressDialog;
    /**
     * Maps the server's status field to dialog text. Key 0 is the fallback for any status not in
     * the map, and also for a missing status, which JsonUtils reads as 0.
     */
    private HashMap<Integer, String> errorMsgs;
    /**
     * Both origin flags are read from the launching intent and handed on unchanged to
     * OrderUpdatedActivity.
     */
    private boolean isFromMyOrders;
    private boolean isFromOrderDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order);
        setToolBar("Modify Order");
        // The id is shown in the subtitle, sent in the update body and appended to the details
        // query. Both boolean extras default to false when absent.
        orderId = getIntent().getStringExtra("order_id");
        isFromMyOrders = getIntent().getBooleanExtra("from_order_list", false);
        isFromOrderDetails = getIntent().getBooleanExtra("from_order_details", false);
        setActionBarSubtitle("Order Id: " + orderId);
        getToolbar().setSubtitleTextColor(Color.parseColor("#222222"));
        getToolbar().setSubtitleTextAppearance(this, R.style.SubtitleStyle);
        RecyclerView rvProductList = (RecyclerView) findViewById(R.id.rv_productList);
        // The adapter starts with an empty list and is refilled by fetchOrderDetails; updateOrder
        // later reads its list back to find the selected variants.
        editOrderItemsAdapter = new EditOrderAdapter(new ArrayList<OrderProductBean>());
        rvProductList.setAdapter(editOrderItemsAdapter);
        rvProductList.setLayoutManager(new LinearLayoutManager(this));
        fetchOrderDetails();
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOrder(editOrderItemsAdapter.getProductBeanList());
            }
        });
        findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditAddressActivity();
            }
        });
        tvAddress = (TextView) findViewById(R.id.tv_address);
        customProgressDialog = new CustomProgressDialog(this);
        errorMsgs = new HashMap<>();
        // Codes not listed here fall through to this entry in onResponse, so for example a status
        // of 404 shows this text.
        errorMsgs.put(0, "Sorry we are unable to update your order.");
        errorMsgs.put(5003, "The request to modify your order can not be processed as it is already in transit.");
        errorMsgs.put(5014, "Due to some error, we couldn't process your request.\u00A0Please try again after some time.");
        errorMsgs.put(5128, "The request to modify your order can not be processed as it is already in transit.");
        errorMsgs.put(5127, "Please enter 10 digit mobile number.");
        errorMsgs.put(5129, "This address is not serviceable. Please enter a different address.");
        errorMsgs.put(5125, "This order can not be modified because shipping amount has been changed.");
        errorMsgs.put(3107, "This option is unavailable on this product. Please select a different option.");
        errorMsgs.put(5126, "Cash On Delivery is not available on the phone number provided. Please try another number.");
    }

    /**
     * Starts the address form prefilled with the last address picked here, or the order's original
     * shipping address if none was picked. The order id and the edit-order flag go along with it,
     * and the result comes back to onActivityResult under REQUEST_CODE.
     */
    private void openEditAddressActivity() {
        final Intent intent = new Intent(this, AddAddressActivity.class);
        if (selectedAddress != null) {
            intent.putExtra("address", selectedAddress);
        } else {
            intent.putExtra("address", orderDetailBean.sAddress);
        }
        intent.putExtra("orderId", orderId);
        intent.putExtra("extra_is_from_edit_order", true);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled form returns another result code, and other requests
        // from this activity carry other request codes. The new address is kept for updateOrder
        // and shown at once.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            selectedAddress = data.getParcelableExtra("extra_address");
            tvAddress.setText(selectedAddress.toString());
        }
    }

    /**
     * Shows the failure dialog with the message tidied up: the first letter is upper-cased, and a
     * full stop is appended when the text has no '.' anywhere, so "order locked" becomes "Order
     * locked.". An empty message leaves the layout's own text in place.
     */
    private void showUnableDialog(String udateline) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View v = LayoutInflater.from(this).inflate(R.layout.dialog_edit_order, null, false);
        builder.setView(v);
        final TextView tvUnabletoInfo = (TextView) v.findViewById(R.id.tv_unableToInfo);
        if (!"".equalsIgnoreCase(udateline)) {
            udateline = udateline.substring(0, 1).toUpperCase() + udateline.substring(1);
            if (!udateline.contains("."))
                udateline = udateline + ".";
            tvUnabletoInfo.setText(udateline);
        }
        final AlertDialog dialog = builder.show();
        // tv_ok is looked up through the shown dialog, and tapping it only dismisses the dialog.
        final TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the edited order only when something differs from the fetched details.
     * isAllDataUnchanged is set true when the picked address passes Utils.objectValidator and is
     * not equal to the original, or when any list item has a non-empty selectedVariants map. If
     * the flag stays false, a toast asks for changes and no request is made.
     */
    private void updateOrder(List<OrderProductBean> orderProductBeanList) {
        boolean isAllDataUnchanged = false;
        if (Utils.objectValidator(selectedAddress)) {
            if (!selectedAddress.equals(orderDetailBean.sAddress)) {
                isAllDataUnchanged = true;
            }
        } else {
            // With no picked address the original is used, so the body always carries a full
            // shipping address.
            selectedAddress = orderDetailBean.sAddress;
        }
        if (Utils.objectValidator(orderProductBeanList)) {
            for (int i = 0; i < orderProductBeanList.size(); i++) {
                if (Utils.objectValidator(orderProductBeanList.get(i).selectedVariants)) {
                    if (orderProductBeanList.get(i).selectedVariants.size() > 0)
                        isAllDataUnchanged = true;
                }
            }
        }
        if (!isAllDataUnchanged) {
            Toast.makeText(this, "Please make some changes..!!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The body holds platform "A", the order id, the user id from shared preferences (empty
        // when absent), user_info with eight shipping fields, and product_info.
        JSONObject orderUpdateRequest = new JSONObject();
        final String userId = SharedPrefUtils.getString(this, "user_id", "");
        try {
            orderUpdateRequest.put("platform", "A");
            orderUpdateRequest.put("order_id", orderId);
            orderUpdateRequest.put("user_id", userId);
            JSONObject address = new JSONObject();
            address.put("s_phone", selectedAddress.sPhone);
            address.put("s_firstname", selectedAddress.sAddFName);
            address.put("s_lastname", selectedAddress.sAddLName);
            address.put("s_address", selectedAddress.sAddress1);
            address.put("s_address_2", selectedAddress.sAddress2);
            address.put("s_zipcode", selectedAddress.zipCode);
            address.put("s_city", selectedAddress.sCity);
            address.put("s_state", selectedAddress.sState);
            orderUpdateRequest.put("user_info", address);
            JSONArray productJSONArray = new JSONArray();
            // Only items with hasVariant are sent. Each fetched item is paired with the adapter
            // entry at the same index, so the two lists must line up. For each option, the
            // selected variant replaces the original when selectedVariants has that option's key.
            // For example, options {size: M, colour: red} with selectedVariants {size: L} sends
            // size with L's variant id and colour with red's. product_options is keyed by the
            // variant's optionId, not by the map key.
            for (int i=0;i<orderDetailBean.productItems.size();i++) {
                JSONObject product = new JSONObject();
                if(orderDetailBean.productItems.get(i).hasVariant) {
                    product.put("product_id", orderDetailBean.productItems.get(i).productId);
                    product.put("item_id", orderDetailBean.productItems.get(i).itemId);
                    JSONObject productOptions = new JSONObject();
                    if (orderProductBeanList.get(i).selectedVariants == null) {
                        for (Map.Entry<String, OrderProductBean.ProductVariant> entry : orderProductBeanList.get(i).options.entrySet()) {
                            final OrderProductBean.ProductVariant variant = entry.getValue();
                            productOptions.put(variant.optionId, variant.variantId);
                        }
                    } else {
                        for (Map.Entry<String, OrderProductBean.ProductVariant> entry : orderProductBeanList.get(i).options.entrySet()) {
                            final String optionId = entry.getKey();
                            if (orderProductBeanList.get(i).selectedVariants.containsKey(optionId)) {
                                //Variant has been changed
                                final OrderProductBean.ProductVariant variant = orderProductBeanList.get(i).selectedVariants.get(optionId);
                                productOptions.put(variant.optionId, variant.variantId);
                            } else {
                                final OrderProductBean.ProductVariant variant = entry.getValue();
                                productOptions.put(variant.optionId, variant.variantId);
                            }
                        }
                    }
                    product.put("product_options", productOptions);
                    productJSONArray.put(product);
                }
            }

            orderUpdateRequest.put("product_info", productJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final NetworkRequest<JSONObject> request = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<JSONObject>() {
            @Override
            public JSONObject parseData(String data) throws JSONException {
                return new JSONObject(data);
            }

            @Override
            public void onResponse(JSONObject data) {
                customProgressDialog.dismiss();
                final int response = JsonUtils.getInt("status", data, 0);
                // Only 200 counts as success. It opens the confirmation screen, which also
                // finishes this activity.
                if (response == 200) {
                    //render success page
                    openOrderUpdatedActivity();
                } else {
                    if (errorMsgs.containsKey(response)) {
                        EditOrderActivity.this.showUnableDialog(errorMsgs.get(response));
                    } else {
                        EditOrderActivity.this.showUnableDialog(errorMsgs.get(0));
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                Logger.log(volleyError);
                // Network errors dismiss the progress dialog and show a toast, leaving the form as
                // it is so the user can tap update again.
                customProgressDialog.dismiss();
                Toast.makeText(EditOrderActivity.this, "Something went wrong...!!", Toast.LENGTH_LONG).show();
            }
        });
        // The progress dialog is shown before the request runs and is dismissed in both onResponse
        // and onError.
        customProgressDialog.show();
        request.setRequestMethod(Request.Method.POST);
        request.setBody(orderUpdateRequest.toString());
        request.execute(Constants.ApiUrl.EDIT_ORDER);
    }
    

    /**
     * Loads the order and its shipments by appending the email, user id and order id to
     * Constants.billingAdd. order_info and shipments default to empty objects when missing; a
     * JSONException while parsing is logged and yields null.
     */
    private void fetchOrderDetails() {
        final NetworkRequest<OrderDetailBean> request = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<OrderDetailBean>() {
            @Override
            public OrderDetailBean parseData(String data) throws JSONException {
                try {
                    final JSONObject rootJson = new JSONObject(data);
                    final JSONObject ordersJson = JsonUtils.getJsonObject("order_info", rootJson, new JSONObject());
                    final JSONObject shipmentJson = JsonUtils.getJsonObject("shipments", rootJson, new JSONObject());
                    OrderDetailBean orderDetailBean = new OrderDetailBean();
                    orderDetailBean.parseJSONData(ordersJson, shipmentJson);
                    return orderDetailBean;
                } catch (JSONException e) {
                    Logger.log(e);
                }
                return null;
            }

            @Override
            public void onResponse(OrderDetailBean data) {
                // A null result from a parse failure returns here, leaving the loading bar visible
                // and orderDetailBean unset.
                if (data == null) return;
                findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                findViewById(R.id.pb_loading).setVisibility(View.GONE);
                // From here on, updateOrder and openEditAddressActivity can read the fetched
                // address and items.
                orderDetailBean = data;
                editOrderItemsAdapter.setProductBeanList(orderDetailBean.productItems);
                tvAddress.setText(orderDetailBean.sAddress.toString());
            }

            @Override
            public void onError(VolleyError volleyError) {
                Logger.log(volleyError);
                Toast.makeText(EditOrderActivity.this, "Something went wrong...!!", Toast.LENGTH_LONG).show();
            }
        });
        request.setSecureRequest(true);
        String emailId = SharedPrefUtils.getString(this, "email", "");
        String userId = SharedPrefUtils.getString(this, "user_id", "");
        request.execute(Constants.billingAdd + "&email_id=" + emailId + "&user_id=" + userId + "&order_id=" + orderId);

    }

    /**
     * Opens the confirmation screen with orderDetailBean.edd under "date", the order id and both
     * origin flags. It then fires "return_filed" with an empty payload and finishes, so Back from
     * the confirmation screen does not return to this form.
     */
    private void openOrderUpdatedActivity() {
        final Intent intent = new Intent(this, OrderUpdatedActivity.class);
        intent.putExtra("date", orderDetailBean.edd);
        intent.putExtra("order_id", orderDetailBean.orderId);
        intent.putExtra("from_order_list", isFromMyOrders);
        intent.putExtra("from_order_details", isFromOrderDetails);
        startActivity(intent);
        EventManager.getInstance().fireEvent("return_filed", "");
        finish();
    }
}
