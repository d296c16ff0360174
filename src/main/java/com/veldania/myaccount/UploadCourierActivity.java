/*
 * Records courier dispatch details for a product return. On create it shows the order and return
 * ids from the intent and fetches the carrier list into a spinner, whose first entry is always a
 * placeholder. The user picks one image through UploadingHelper, which is previewed after
 * onActivityResult. Submit validates carrier, tracking number and image, uploads the image, then
 * posts the first uploaded path with the form data to "Returndispatch". Success opens the return
 * details and closes this screen; failure shows a dialog. carrierId links the spinner to
 * validation and the request, and one progress dialog is shared by the carrier fetch and the
 * submit.
 */
package com.veldania.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.network.UploadingHelper;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadCourierActivity extends VeldaniaBaseActivity {

    /**
     * These extras are shown and passed straight on to ReturnDetailActivity by openReturnDetails.
     */
    private String orderId;
    private String returnId;
    private String imagePath;
    private String items;
    private EditText etTrackingId;
    private TextInputLayout tilTrackingId;
    private TextView tvChooseFile;
    private Spinner spinner;
    private TextView tvRemove;
    private ImageView ivSelectedImage;
    /**
     * An empty id means no real carrier is selected; validateForm rejects that.
     */
    private String carrierId = "";
    private CustomProgressDialog customProgressDialog;
    private UploadingHelper uploadingHelper;
    private ArrayAdapter<CarrierBean> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        CommonUtils.changeStatusBarColor(UploadCourierActivity.this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_courier);

        setToolBar("Upload Courier Details");

        orderId = getIntent().getStringExtra("order_id");
        returnId = getIntent().getStringExtra("return_id");
        imagePath = getIntent().getStringExtra("imagePath");
        items = getIntent().getStringExtra("items");
        TextView tvOrderId = (TextView) findViewById(R.id.tv_orderId);
        TextView tvReturnId = (TextView) findViewById(R.id.tv_returnId);

        etTrackingId = (EditText) findViewById(R.id.et_trackingId);
        tilTrackingId = (TextInputLayout) findViewById(R.id.til_trackingId);
        tvRemove = (TextView) findViewById(R.id.tv_remove);
        ivSelectedImage = (ImageView) findViewById(R.id.iv_selectedImage);

        // One dialog instance is shown and dismissed by both the carrier fetch and the submit
        // flow.
        customProgressDialog = new CustomProgressDialog(UploadCourierActivity.this);

        etTrackingId.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any keystroke hides the "enter tracking number" error that validateForm may have
                // set.
                tilTrackingId.setErrorEnabled(false);
                tilTrackingId.setError("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvOrderId.setText(orderId);
        tvReturnId.setText(returnId);

        uploadingHelper = new UploadingHelper(UploadCourierActivity.this);

        tvOrderId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, or with no order id, the tap does nothing.
                if (Utils.checkInternetConnection(UploadCourierActivity.this)) {

                    if (orderId != null) {
                        Intent orderDetails = new Intent(UploadCourierActivity.this, OrderDetailsActivity.class);
                        orderDetails.putExtra("orderId", orderId);
                        startActivity(orderDetails);
                    }
                }
            }
        });

        tvReturnId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReturnDetails(false);
            }
        });


        spinner = (Spinner) findViewById(R.id.select_carrier);

        // Placeholder so the spinner has an item before the fetch returns; its empty id keeps
        // validation failing until a real carrier is chosen.
        CarrierBean defaultCarrier = new CarrierBean();
        defaultCarrier.id = "";
        defaultCarrier.name = "Select Courier";

        List<CarrierBean> bean = new ArrayList<>();
        bean.add(defaultCarrier);

        adapter = new ArrayAdapter<>(UploadCourierActivity.this, R.layout.spinner, bean);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View linearLayout, int i, long l) {
                // Index 0 is always the placeholder, both here and after the fetch inserts it at
                // position 0, so choosing it resets carrierId to "".
                if (i != 0) {
                    CarrierBean selectedBean = adapter.getItem(i);
                    if (selectedBean != null) {
                        // Reads from the adapter field, which fetchCourierData replaces, so the
                        // lookup uses the current list.
                        carrierId = selectedBean.id;
                    }
                } else {
                    carrierId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        tvChooseFile = (TextView) findViewById(R.id.tv_chooseFile);

        tvChooseFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadingHelper.openImageSelectActivity(false);
            }

        });


        TextView tvSubmit = (TextView) findViewById(R.id.tv_submit);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateForm()) {
                    return;
                }

                // Queues and uploads the chosen images, then shows the dialog and clears paths
                // from any earlier attempt. The completion callback is set last.
                uploadingHelper.addImagesToQueue();
                uploadingHelper.uploadImages();
                customProgressDialog.show();
                uploadingHelper.getUploadedImagesPath().clear();
                uploadingHelper.setOnAllImagesUploaded(new UploadingHelper.OnAllImagesUploaded() {
                    @Override
                    public void onImagesUploaded(List<String> imagePaths) {
                        //take 0 path for single image upload
                        if (Utils.objectValidator(imagePaths)) {
                            // Only the first uploaded path is used; an invalid or empty path list
                            // dismisses the dialog and asks for an image instead.
                            sendRequest(imagePaths.get(0));
                        } else {
                            customProgressDialog.dismiss();
                            Toast.makeText(UploadCourierActivity.this, "Please select a image", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the picked and the uploaded image lists and restores the choose-file
                // button, so the next submit needs a new pick.
                if (!uploadingHelper.getImages().isEmpty()) {
                    uploadingHelper.getImages().clear();
                    uploadingHelper.getUploadedImagesPath().clear();
                    tvChooseFile.setVisibility(View.VISIBLE);
                    tvRemove.setVisibility(View.GONE);
                    ivSelectedImage.setVisibility(View.GONE);
                }
            }
        });

        fetchCourierData();
    }

    /**
     * Forwards the return id, image path and items to the return details screen. Passing true also
     * closes this screen, which happens after a successful submit.
     */
    private void openReturnDetails(boolean finish) {
        Intent intent = new Intent(UploadCourierActivity.this, ReturnDetailActivity.class);
        intent.putExtra("return_id", returnId);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("items", items);
        startActivity(intent);

        if (finish)
            finish();
    }

    /**
     * Checks carrier, then tracking number, then image, and reports only the first failure. The
     * tracking number is compared untrimmed with "", so text made only of spaces passes.
     */
    private boolean validateForm() {
        if ("".equalsIgnoreCase(carrierId)) {
            Toast.makeText(UploadCourierActivity.this, "Please select a carrier", Toast.LENGTH_SHORT).show();
            return false;
        } else if (etTrackingId.getText() != null && "".equalsIgnoreCase(etTrackingId.getText().toString())) {
            tilTrackingId.setErrorEnabled(true);
            tilTrackingId.setError("Please enter your tracking number");
            return false;
        } else if (uploadingHelper.getImages().isEmpty()) {
            Toast.makeText(UploadCourierActivity.this, "Please select a image", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void sendRequest(String photoCdnUrl) {

        // A missing user id is sent as "".
        String userId = SharedPrefUtils.getString(UploadCourierActivity.this, "user_id", "");

        JSONObject body = new JSONObject();
        try {
            body.put("return_id", returnId);
            body.put("carrier_id", carrierId);
            // This fixed text is sent with every submit, whatever carrier is chosen.
            body.put("other_carrier", "not in the list");
            body.put("tracking_no", etTrackingId.getText().toString());
            body.put("cdn_path", photoCdnUrl);
            body.put("user_id", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkRequest<JSONObject> request = new NetworkRequest<>(UploadCourierActivity.this, new NetworkRequest.ResponseListener<JSONObject>() {
            @Override
            public JSONObject parseData(String dataString) throws JSONException {
                return new JSONObject(dataString);
            }

            @Override
            public void onResponse(JSONObject data) {

                // A missing status defaults to 0, so only an explicit 1 counts as success.
                int status = JsonUtils.getInt("status", data, 0);
                if (status == 1) {
                    Toast.makeText(UploadCourierActivity.this, "Courier Details Added", Toast.LENGTH_SHORT).show();
                    openReturnDetails(true);
                } else {
                    // The error text comes from data.message; when data or message is absent, the
                    // generic text is shown instead.
                    data = JsonUtils.getJsonObject("data", data, new JSONObject());
                    String message = JsonUtils.getString("message", data, "");
                    if (!message.equalsIgnoreCase("")) {
                        showUnableDialog(message);
                    } else {
                        showUnableDialog("Something went wrong. Please try again.");
                    }
                }
                // Runs on both branches; after success, openReturnDetails(true) has already
                // started the next screen and called finish().
                customProgressDialog.dismiss();
            }

            @Override
            public void onError(VolleyError volleyError) {
                Logger.log(volleyError);
                customProgressDialog.dismiss();
                showUnableDialog("Something went wrong. Please try again.");
            }
        });

        // Posts the JSON body as a SOA request to the OAuth host plus "Returndispatch".
        request.setSoaRequest(true);
        request.setBody(body.toString());
        request.setRequestMethod(Request.Method.POST);
        request.execute(new SOAUrlBuilder().getHostNameOAuth() + "Returndispatch");

    }

    /**
     * Shows an error dialog. A non-empty message gets its first letter capitalised and a period
     * appended when it has none: "invalid tracking id" becomes "Invalid tracking id.". A message
     * with a period anywhere is left unchanged at the end. An empty message leaves the layout's
     * own text in place.
     */
    private void showUnableDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadCourierActivity.this);
        View v = LayoutInflater.from(UploadCourierActivity.this)
                .inflate(R.layout.dialog_edit_order, null, false);
        TextView tvUnableTo = (TextView) v.findViewById(R.id.tv_unableTo);
        tvUnableTo.setText("Error in adding Courier details");
        builder.setView(v);

        if (!"".equalsIgnoreCase(message)) {
            message = message.substring(0, 1).toUpperCase() + message.substring(1);
            if (!message.contains(".")) {
                message = message + ".";
            }

            TextView messageTv = (TextView) v.findViewById(R.id.tv_unableToInfo);
            messageTv.setText(message);
        }

        final AlertDialog dialog = builder.show();
        // The OK button is looked up on the dialog after show(), once the inflated view is
        // attached to it.
        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads carriers from "carrier?display=all" with the progress dialog showing. It parses the
     * "data" array (empty if absent) into beans, puts the placeholder first and swaps in a new
     * adapter. On error, only the placeholder remains, so validateForm keeps blocking submit.
     */
    private void fetchCourierData() {
        customProgressDialog.show();
        NetworkRequest<List<CarrierBean>> request = new NetworkRequest<>(UploadCourierActivity.this,
                new NetworkRequest.ResponseListener<List<CarrierBean>>() {
                    @Override
                    public List<CarrierBean> parseData(String dataString) throws JSONException {
                        JSONObject json = new JSONObject(dataString);

                        JSONArray carriers = JsonUtils.getJsonArray("data", json, new JSONArray());
                        List<CarrierBean> carrierList = new ArrayList<>();

                        for (int i = 0; i < carriers.length(); i++) {
                            // Missing carrier_id or carrier_name keys become "", so an entry
                            // without an id cannot pass validation.
                            JSONObject carrier = JsonUtils.getJsonObject(i, carriers);
                            carrierList.add(new CarrierBean(carrier));
                        }

                        return carrierList;
                    }

                    @Override
                    public void onResponse(List<CarrierBean> data) {


                        CarrierBean defaultCarrier = new CarrierBean();
                        defaultCarrier.id = "";
                        defaultCarrier.name = "Select Courier";

                        data.add(0, defaultCarrier);

                        // The field is replaced rather than updated, and the selection listener
                        // reads this field, so it sees the fetched list.
                        adapter = new ArrayAdapter<>(UploadCourierActivity.this, R.layout.spinner, data);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        customProgressDialog.dismiss();
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        Logger.log(volleyError);
                        customProgressDialog.dismiss();
                    }
                });

        request.setSoaRequest(true);
        request.execute(new SOAUrlBuilder().getHostNameOAuth() + "carrier" + "?display=all");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful picks reach the helper; a cancelled pick leaves the current selection
        // and preview unchanged.
        if (resultCode == RESULT_OK) {
            uploadingHelper.onActivityResult(requestCode, resultCode, data);
            setImageOnView();
        }
    }

    /**
     * Previews the first picked image's icon, and swaps the choose-file button for the remove
     * button. It does nothing when no image is held.
     */
    private void setImageOnView() {
        if (uploadingHelper.getImages().isEmpty()) {
            return;
        }
        UploadingHelper.ImageData imageData = uploadingHelper.getImages().get(0);
        ivSelectedImage.setImageBitmap(imageData.icon);
        ivSelectedImage.setVisibility(View.VISIBLE);
        tvChooseFile.setVisibility(View.GONE);
        tvRemove.setVisibility(View.VISIBLE);
    }

    /**
     * Spinner entry for a carrier. toString returns the name, which ArrayAdapter uses as the row
     * text.
     */
    private class CarrierBean {
        public String id;
        public String name;

        CarrierBean() {
        }

        CarrierBean(JSONObject json) {
            id = JsonUtils.getString("carrier_id", json, "");
            name = JsonUtils.getString("carrier_name", json, "");
        }

        @Override
        public String toString() {
            return name;
        }

    }
}
