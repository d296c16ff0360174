/*
 * Shows the details of one product return. It reads the return id, image path and item text from
 * the launching intent, then sends two requests: one for the return details and one for the
 * comment thread. The details response is parsed by parseData into a ReturnDetailBean, which is
 * kept in a field. onResponse then renders it into the product list adapter and the summary,
 * refund and image views. Comments are parsed into MessageBean objects and rebuilt as chat bubbles
 * on every fetch. Adding a comment posts a form, and on success the thread is fetched again.
 */
package com.veldania.myaccount;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.veldania.R;
import com.veldania.activities.FullScreenImageActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.myaccount.OrderItemsAdapter;
import com.veldania.bean.myaccount.ReturnDetailBean;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for the details request, while the comment requests use their own
 * listeners.
 */
public class ReturnDetailActivity extends VeldaniaBaseActivity implements NetworkRequest.ResponseListener<ReturnDetailBean> {
    /**
     * The intent can overwrite this default with null when the extra is absent, so it is checked
     * for both null and blank before use.
     */
    private String returnId = "";
    /**
     * Handed unchanged to the product list adapter.
     */
    private String imagePath = "";
    private ProgressBar progressBar;
    private OrderItemsAdapter orderItemsAdapter;
    /**
     * Filled as a side effect of parseData. addComment reads the ticket id and customer names from
     * it.
     */
    private ReturnDetailBean returnDetailBean;
    /**
     * Created at the end of onCreate, after the first fetchComments call, which is why every use
     * except in addComment checks it for null first.
     */
    private CustomProgressDialog customProgressDialog;

    /**
     * Starts as the intent's item text. onResponse replaces it with the quantity of the first
     * returned product.
     */
    private String items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_return_details);
        setToolBar("Return Details");

        // getStringExtra yields null for any extra the intent lacks.
        if (getIntent() != null) {
            returnId = getIntent().getStringExtra("return_id");
            imagePath = getIntent().getStringExtra("imagePath");
            items = getIntent().getStringExtra("items");
        }

        // A missing or whitespace-only id shows a message and hides the spinner without asking for
        // details. The setup below still runs in both cases.
        if (returnId == null || returnId.trim().equalsIgnoreCase("")) {
            TextView textView = findViewById(R.id.tv_msg);
            textView.setVisibility(View.VISIBLE);
            textView.setText("Invalid Return Id");
            findViewById(R.id.pb_loading).setVisibility(View.GONE);
        } else {
            fetchReturnDetails();
        }

        RecyclerView rv_product_list = findViewById(R.id.rv_product_list);
        progressBar = findViewById(R.id.pb_loading);
        rv_product_list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and gets its products once the details response arrives.
        orderItemsAdapter = new OrderItemsAdapter(new ArrayList<>());
        orderItemsAdapter.setImagePath(imagePath);
        orderItemsAdapter.setReturnDetail(true);
        orderItemsAdapter.setItems(items);
        rv_product_list.setAdapter(orderItemsAdapter);

        // The comment thread is requested whether or not the id passed the check above.
        fetchComments();
        customProgressDialog = new CustomProgressDialog(ReturnDetailActivity.this);
    }

    /**
     * Volley's ImageLoader can call onResponse first with isImmediate true and a null bitmap when
     * the image is not cached, then again with the loaded bitmap. A null bitmap simply leaves the
     * view blank until then.
     */
    private void loadImage(final ImageView imageView, String url) {
        VolleySingleton.getInstance(this).getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                imageView.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(error);
            }
        });
    }
    /**
     * The URL is the detail endpoint followed by the return id, the stored user id (empty if none
     * is saved) and a random integer. The random value gives each request a distinct URL, so a
     * URL-keyed cache cannot return an earlier reply.
     */
    private void fetchReturnDetails(){
        NetworkRequest networkRequest = new NetworkRequest(this, this);
        networkRequest.setSecureRequest(true);
        String user_id = SharedPrefUtils.getString(this, "user_id", "");
        networkRequest.execute(Constants.refund_detail + returnId + "&user_id=" + user_id + "&rand=" + new Random().nextInt());
    }
    /**
     * Besides returning the bean, this stores it in returnDetailBean. Malformed JSON is logged and
     * yields null, which onResponse ignores.
     */
    @Override
    public ReturnDetailBean parseData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            returnDetailBean = new ReturnDetailBean();
            returnDetailBean.parseReturnFromData(jsonObject);
            return returnDetailBean;
        } catch (JSONException e) {
            Logger.log(e);
        }
        return null;
    }

    /**
     * Rebuilds the whole thread on every call, so repeated fetches never duplicate bubbles. Type
     * "R" uses the left-hand item_comment layout with the incoming bubble. Any other type uses
     * item_comment_right, but only "M" gets the outgoing bubble background.
     */
    private void setCommentData(List<MessageBean> messageBeans) {
        LinearLayout ll_comments = findViewById(R.id.ll_comments);
        ll_comments.removeAllViews();
        for (int i = 0; i < messageBeans.size(); i++) {
            RelativeLayout layout;
            if (messageBeans.get(i).type.equalsIgnoreCase("R")) {
                layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_comment, ll_comments, false);
            } else {
                layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_comment_right, ll_comments, false);
            }
            // Each bubble is 66% of the screen width. Multiplying before dividing keeps integer
            // precision, for example 1080 * 66 / 100 = 712.
            layout.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels * 66 / 100;

            TextView tv_comment = layout.findViewById(R.id.tv_comment);
            // A body containing "<" is rendered as HTML. Any other body is shown as plain text.
            if (messageBeans.get(i).body.contains("<")) {
                tv_comment.setText(Html.fromHtml(messageBeans.get(i).body));
            } else {
                tv_comment.setText(messageBeans.get(i).body);
            }
            LinearLayout ll_content = layout.findViewById(R.id.ll_content);
            TextView tv_time = layout.findViewById(R.id.tv_time);
            tv_time.setText(messageBeans.get(i).ago);
            if (messageBeans.get(i).type.equalsIgnoreCase("R")) {
                ll_content.setBackgroundResource(R.drawable.bubble_incoming_return);
            } else if (messageBeans.get(i).type.equalsIgnoreCase("M")) {
                ll_content.setBackgroundResource(R.drawable.bubble_outgoing_return);
            }
            ll_comments.addView(layout);
        }
    }

    /**
     * Runs only after a successful details response, so every view it fills belongs to a loaded
     * return.
     */
    private void setData(ReturnDetailBean returnDetailBean) {
        findViewById(R.id.ll_content).setVisibility(View.VISIBLE);

        TextView tv_number = findViewById(R.id.tv_number);
        TextView tv_refundMode = findViewById(R.id.tv_refundMode);
        TextView tv_reason = findViewById(R.id.tv_reason);
        TextView tv_askedFor = findViewById(R.id.tv_askedFor);
        TextView tvCreatedDate = findViewById(R.id.tv_created_date);
        TextView tv_status = findViewById(R.id.tv_return_status);
        TextView tv_addComment = findViewById(R.id.tv_addComment);
        TextView tv_ship = findViewById(R.id.tv_ship);

        // The number shown is the id from the intent, not a value from the response.
        tv_number.setText(returnId);
        tv_refundMode.setText(returnDetailBean.mode);
        tvCreatedDate.setText(returnDetailBean.returnCreatedOn);
        tv_reason.setText(returnDetailBean.returnReason.property);
        tv_askedFor.setText(returnDetailBean.actionItem.property);
        // Status text is upper-cased in the default locale. The badge colours below are fixed and
        // do not vary with the status.
        tv_status.setText(returnDetailBean.statusDesc.toUpperCase());
        tv_ship.setText(returnDetailBean.returnShipped);

        // The cast requires the status view's background to be a GradientDrawable.
        GradientDrawable background = (GradientDrawable) tv_status.getBackground();
        tv_status.setTextColor(Color.parseColor("#565656"));
        background.setStroke(1, Color.parseColor("#dedede"));
        background.setColor(Color.parseColor("#f9fbe7"));

        LinearLayout ll_refundInfo = findViewById(R.id.ll_refundInfo);
        // An empty refund list hides the whole refund card. Otherwise only the first refund entry
        // is shown, however many there are.
        if (returnDetailBean.refundInfoList.isEmpty()) {
            findViewById(R.id.cv_refundDetails).setVisibility(View.GONE);
        } else {
            View refundLayout = LayoutInflater.from(this).inflate(R.layout.item_refund_detail, ll_refundInfo, false);
            ((TextView) refundLayout.findViewById(R.id.tv_refundVal)).setText(getString(R.string.Rs) + " " + returnDetailBean.refundInfoList.get(0).totalRefund);
            ((TextView) refundLayout.findViewById(R.id.tv_refundId)).setText(returnDetailBean.refundInfoList.get(0).refundId);
            ((TextView) refundLayout.findViewById(R.id.tv_refundStatus)).setText(returnDetailBean.refundInfoList.get(0).refundStatus);
            ((TextView) refundLayout.findViewById(R.id.tv_expectedDate)).setText(returnDetailBean.refundInfoList.get(0).refundProcessingDate);
            ll_refundInfo.addView(refundLayout);
        }

        // The comment button is wired only here, after details have loaded, so addComment always
        // finds returnDetailBean set.
        tv_addComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });

        LinearLayout ll_uploadedImages = findViewById(R.id.ll_uploadedImages);
        LinearLayout ll_productImages = findViewById(R.id.ll_productImages);
        TextView tv_txt_productImages = findViewById(R.id.tv_txt_productImages);
        // Each uploaded image becomes a 50dp square thumbnail. The tag holds its URL for the click
        // handler.
        if (!returnDetailBean.imageUrls.isEmpty()) {
            for (int i = 0; i < returnDetailBean.imageUrls.size(); i++) {
                final ImageView imageView = new ImageView(this);
                imageView.setPadding(5, 5, 5, 5);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(Utils.getPixelsFromDP(this, 50), Utils.getPixelsFromDP(this, 50)));
                loadImage(imageView, returnDetailBean.imageUrls.get(i).url);
                imageView.setTag(returnDetailBean.imageUrls.get(i).url);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each listener reads the URL of its own thumbnail. The viewer gets a
                        // one-element array at position 0, so only the tapped image is shown.
                        String url = (String) imageView.getTag();
                        if (Utils.objectValidator(url)) {
                            Intent intent = new Intent(ReturnDetailActivity.this, FullScreenImageActivity.class);
                            intent.putExtra("mPosition", 0);
                            intent.putExtra("mImageArray", new String[]{url});
                            startActivity(intent);
                        }
                    }
                });
                ll_productImages.addView(imageView);
            }
            ll_uploadedImages.setVisibility(View.VISIBLE);
        } else {
            tv_txt_productImages.setVisibility(View.GONE);
            ll_productImages.setVisibility(View.GONE);
            ll_uploadedImages.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a JSON object whose "response" array holds one comment per element. A missing array
     * makes parseData throw JSONException. The dialog is dismissed on both the success and error
     * paths.
     */
    private void fetchComments() {
        if (customProgressDialog != null) {
            customProgressDialog.show();
        }
        NetworkRequest networkRequest = new NetworkRequest(ReturnDetailActivity.this, new NetworkRequest.ResponseListener<List<MessageBean>>() {
            @Override
            public List<MessageBean> parseData(String data) throws JSONException {
                List<MessageBean> list = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(data);
                JSONArray responseArray = jsonObject.getJSONArray("response");
                for (int i = 0; i < responseArray.length(); i++) {
                    list.add(new MessageBean(JsonUtils.getJsonObject(i, responseArray)));
                }
                return list;
            }

            @Override
            public void onResponse(List<MessageBean> response) {
                if (customProgressDialog != null) {
                    customProgressDialog.dismiss();
                }
                setCommentData(response);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.log(error);
                if (customProgressDialog != null) {
                    customProgressDialog.dismiss();
                }
            }
        });
        networkRequest.setRequestMethod(Request.Method.GET);
        // A random integer is appended as in fetchReturnDetails, so each fetch has its own URL.
        networkRequest.execute(Constants.ApiUrl.RETURN_COMMENTS + returnId + "&and=1&rand=" + new Random().nextInt());
    }

    /**
     * A comment that is empty after trimming only shows a prompt. Otherwise the untrimmed text is
     * posted as a URL-encoded form together with the ticket id, stored email and the customer's
     * names from the loaded order.
     */
    private void addComment() {
        final HashMap<String, String> params = new HashMap<>();
        String email = SharedPrefUtils.getString(this, "email", "");
        final EditText et_comment = findViewById(R.id.et_comment);

        if (et_comment.getText().toString().trim().length() > 0) {
            params.put("ticket_id", returnDetailBean.ticketId);
            params.put("comment", et_comment.getText().toString());
            params.put("email_id", email);
            params.put("firstname", returnDetailBean.orderDetailItem.firstName);
            params.put("lastname", returnDetailBean.orderDetailItem.lastName);
            params.put("key", "YOUR_API_KEY");
            // The input is cleared before the request is sent, so the typed text is not kept if
            // the post fails.
            et_comment.setText("");

            final HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            // On success the dialog stays up until fetchComments shows it again and its callback
            // dismisses it. The failure paths dismiss it here directly.
            customProgressDialog.show();
            StringRequest request = new StringRequest(Constants.ApiUrl.ADD_COMMENT, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a "status" of "success" (any case) counts as added. Any other
                        // value, missing JSON or a missing field ends in the failure toast.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            fetchComments();
                            et_comment.setText("");
                            Toast.makeText(ReturnDetailActivity.this, "Comment Added", Toast.LENGTH_SHORT).show();
                        } else {
                            CustomProgressDialog.dismiss(customProgressDialog);
                            Toast.makeText(ReturnDetailActivity.this, "Unable to add comment", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                        CustomProgressDialog.dismiss(customProgressDialog);
                        Toast.makeText(ReturnDetailActivity.this, "Unable to add comment", Toast.LENGTH_SHORT).show();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.log(error);
                    if (customProgressDialog != null) {
                        customProgressDialog.dismiss();
                    }
                    Toast.makeText(ReturnDetailActivity.this, "Unable to add comment", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    if (params != null) {
                        // only the parameter names are logged, the values hold the key and personal data
                        Logger.d("Request Body: " + params.keySet().toString());
                    }
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headers;
                }

                @Override
                public int getMethod() {
                    return Method.POST;
                }
            };
            // 30,000 ms timeout with zero retries, so a timed-out post is not sent again and
            // cannot add the comment twice.
            request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 0));
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } else {
            Toast.makeText(ReturnDetailActivity.this, "Please add a comment", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * A null from parseData is ignored, leaving the spinner as it is.
     */
    @Override
    public void onResponse(ReturnDetailBean response) {
        if(response == null){
            return;
        }
        progressBar.setVisibility(View.GONE);
        try {
            // Any exception while filling the views, such as an empty returnProductList at get(0),
            // is caught and turned into the on-screen message.
            orderItemsAdapter.setProductBeanList(response.orderDetailItem.productItems);
            orderItemsAdapter.notifyDataSetChanged();
            orderItemsAdapter.setItems(""+response.returnProductList.get(0).quantity);
            setData(response);
        }catch (Exception e){
            e.printStackTrace();
            TextView title = findViewById(R.id.tv_msg);
            if(title != null){
                title.setVisibility(View.VISIBLE);
                title.setText("Some thing went wrong.\n");
            }
        }

    }

    /**
     * Hides the spinner and shows a connection message when the details request fails.
     */
    @Override
    public void onError(VolleyError error) {
        Logger.log(error);
        progressBar.setVisibility(View.GONE);
        TextView title = findViewById(R.id.tv_msg);
        if(title != null){
            title.setVisibility(View.VISIBLE);
            title.setText("Some thing went wrong.\nPlease check your internet connection.");
        }
    }

    /**
     * One entry of the comment thread. JsonUtils supplies "" for absent keys, and "ago" stays null
     * when the timestamp cannot be parsed.
     */
    private class MessageBean {
        String body, type, createdAt;
        String poster;
        String ago;

        MessageBean(JSONObject jsonObject) {
            this.body = JsonUtils.getString("body", jsonObject, "");
            this.type = JsonUtils.getString("type", jsonObject, "");
            this.createdAt = JsonUtils.getString("created", jsonObject, "");
            this.poster = JsonUtils.getString("poster", jsonObject, "");
            // The "HH" pattern reads the hour on a 24-hour clock, matching the timestamp format.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // The timestamp is read in the device's default time zone and compared with the device
            // clock.
            Date date = null;
            try {
                date = sdf.parse(createdAt);
                long million = date.getTime();
                long currentMillis = System.currentTimeMillis();

                // Example: a difference of 150,000 ms gives 150 secs and 2 mins, so "2 mins ago".
                // A difference of 90,000,000 ms gives 25 hrs and 1 day, so "1 day ago".
                long difference = currentMillis - million;

                long mills = difference;
                long secs = mills / 1000;
                long mins = secs / 60;
                long hrs = mins / 60;
                long day = hrs / 24;

                // Zero or negative differences, such as a timestamp ahead of the device clock,
                // read as "few secs ago".
                if(mills < 1){
                    this.ago = "few secs ago";
                }else if(secs < 60){
                    this.ago = secs+ (secs > 1 ? " secs ago" : " sec ago");
                }else if(mins < 60){
                    this.ago = mins+ (mins > 1 ? " mins ago" : " min ago");
                }else if(hrs < 24){
                    this.ago = hrs+ (hrs > 1 ? " hours ago" : " hour ago");
                }else {
                    this.ago = day + (day == 1 ? " day ago" : " days ago");
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


}
