/*
 * Drives a customer-support form for one order: it reads the order's details from the launching
 * intent, shows them, and then asks the server for tickets already raised on that order. If open
 * tickets exist they are listed with a "Create New Ticket" button; otherwise the top-level issue
 * list is loaded into the first spinner. Choosing an issue either switches the form to adding a
 * comment on a matching open ticket, or loads the next level of issues, up to three cascading
 * spinners. Some sub-issue ids open an informational dialog first. The single submit button either
 * resets to a new ticket, posts a comment, or posts a new ticket, depending on the mode flags set
 * along the way.
 */
package com.veldania.myaccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.GoogleTracker;
import com.veldania.bean.SupportIssueBean;
import com.veldania.bean.SupportTicketsBean;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSupportActivity extends VeldaniaBaseActivity {
    /**
     * Cascading issue pickers: top level, sub level and child level. The lower two stay hidden
     * until their level has entries to show.
     */
    private Spinner spinnerSelectIssue, spinnerSubIssue, spinnerChildIssue;
    /**
     * subject, subIssues and subSubIssues hold the issue id chosen at each spinner level. They are
     * sent as subject, subissues and sub_subissues and stay empty until a real entry is picked at
     * that level.
     */
    private String orderId, orderDate, statusName, returnId, imagePath, status, subject = "", subIssues = "", subSubIssues = "",
            productId = "", name;
    private boolean isCancellable = false, isCancelDisabled = false, isOrderEditable = false, allowReturn, isFromMyOrder, isFromOrderDetails;
    private int index = 0;
    private ProgressBar progressBar;
    private EditText etMessage;
    private TextView tvWhatsWrong, tvSubmit;
    private RelativeLayout rlWhatsWrong;
    private LinearLayout commentView;
    /**
     * Order status codes that set isNotEditableAfterShipped in onCreate when they match
     * order_status_code, ignoring case.
     */
    private String[] statusModify = {"82", "105", "106", "104", "L", "87", "89", "G", "28", "88", "32", "E", "86", "27", "33", "107", "94", "A", "72"};
    private boolean isNotEditableAfterShipped = false;
    /**
     * True while the chosen top-level issue matches an open ticket, so that the submit button
     * posts a comment on that ticket instead of creating a new one.
     */
    private boolean isShowCommentView = false;
    /**
     * Ticket that comments are posted to. It is overwritten by each ticket shown, so when several
     * match it ends as the last one in the list.
     */
    private String ticketNumber = "";
    private OrderItemBean orderItemBean;
    /**
     * Null until getRaisedTickets parses a response; each parse replaces it with a new list, which
     * stays empty when the server status is not "success".
     */
    private List<SupportTicketsBean> genratedTicketList;
    /**
     * Set when showListIssue has shown existing tickets; the first tap on submit then clears it
     * and opens the new-ticket form instead of validating input.
     */
    private boolean isTicketgenrated;
    /**
     * Ticket status that excludes a ticket from comment mode; it is compared ignoring case.
     */
    private static String CLOSED = "closed";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_support);
        setToolBar("Customer Support");
        // All extras are read inside one try. If the "data" bundle is missing, getParcelable
        // throws, the rest are skipped, and the fields keep their defaults (null strings, false
        // flags, index 0).
        try {
            Bundle orderData = getIntent().getBundleExtra("data");
            orderItemBean = orderData.getParcelable("orderObj");
            orderId = orderData.getString("order_number", "");
            orderDate = orderData.getString("order_date", "");
            statusName = orderData.getString("order_status", "");
            status = orderData.getString("order_status_code", "");
            productId = orderData.getString("product_id","");
            name = orderData.getString("order_name", "");
            allowReturn = orderData.getBoolean("allow_return", false);
            index = orderData.getInt("index", 0);
            returnId = orderData.getString("return_id", "");
            imagePath = orderData.getString("imagePath", "");
            isCancellable = orderData.getBoolean("is_cancellable", false);
            isCancelDisabled = orderData.getBoolean("is_cancelDisabled", false);
            isOrderEditable = orderData.getBoolean("is_orderEditable", false);
            isFromMyOrder = getIntent().getBooleanExtra("from_order_list", false);
            isFromOrderDetails = getIntent().getBooleanExtra("from_order_details", false);
        } catch (Exception e) {
            Logger.log(e);
        }

        // The match is not case-sensitive, so "l" also matches "L". A null status matches nothing.
        for (String aStatusModify : statusModify) {
            if (aStatusModify.equalsIgnoreCase(status)) {
                isNotEditableAfterShipped = true;
            }
        }
        // Views must be bound before getRaisedTickets, because its callbacks show or hide the
        // spinners and the submit button and write into the comment area.
        displayContent();
        getRaisedTickets();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            GoogleTracker.trackScreen(this, "CustomerSupportForm");
        } catch (Exception e) {
            Logger.log(e);
        }

    }

    /**
     * Binds the views shared by the other methods and fills the order header. Submit's listener is
     * attached here, but its behaviour depends on flags set later.
     */
    public void displayContent() {
        spinnerSelectIssue = (Spinner) findViewById(R.id.select_issue);
        spinnerSubIssue = (Spinner) findViewById(R.id.sub_issue);
        spinnerChildIssue = (Spinner) findViewById(R.id.child_issue);
        etMessage = (EditText) findViewById(R.id.message);
        tvWhatsWrong = (TextView) findViewById(R.id.tv_whatsWrong);
        rlWhatsWrong = (RelativeLayout) findViewById(R.id.rl_whatsWrong);

        TextView tvOrderName = (TextView) findViewById(R.id.order_name);
        TextView tvOrderDate = (TextView) findViewById(R.id.date);
        TextView tvOrderByName = (TextView) findViewById(R.id.name);
        TextView tvOrderStatus = (TextView) findViewById(R.id.status);
        tvSubmit = (TextView) findViewById(R.id.submit);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        commentView = (LinearLayout) findViewById(R.id.layout_customer_comment);
        tvSubmit.setOnClickListener(click);

        tvOrderName.setText(orderId);
        tvOrderDate.setText(orderDate);
        tvOrderByName.setText(name);

        // Shows "NA" whenever objectValidator rejects the status name, for example when the extras
        // were never read.
        if (Utils.objectValidator(statusName)) {
            tvOrderStatus.setText(statusName);
        } else {
            tvOrderStatus.setText("NA");
        }
    }

    /**
     * Starts a return screen and passes it the order fields read in onCreate; the extra keys
     * differ from the incoming ones, for example order_number arrives and order_id goes out.
     */
    public void openActivity(Class activity) {
        Intent intent = new Intent(CustomerSupportActivity.this, activity);
        intent.putExtra("order_id", orderId);
        intent.putExtra("order_date", orderDate);
        intent.putExtra("return_id", returnId);
        intent.putExtra("order_status_name", statusName);
        intent.putExtra("productId",productId);
        intent.putExtra("imagePath", imagePath);
        startActivity(intent);
    }

    /**
     * returnFiled picks the target screen: true opens the existing return's details, false opens a
     * new return request.
     */
    private void showPopUp(String textMessage, String buttonText, final boolean returnFiled) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CustomerSupportActivity.this);
        View popupView = null;
        popupView = getLayoutInflater().inflate(R.layout.return_popup, null, false);
        TextView textView = (TextView) popupView.findViewById(R.id.textView_return_message);
        textView.setText(textMessage);
        alertDialogBuilder.setView(popupView);
        alertDialogBuilder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Connectivity is checked when the button is tapped, not when the dialog opens.
                // Without a connection only a toast is shown and the user stays on this form.
                if (Utils.checkInternetConnection(CustomerSupportActivity.this)) {
                    try {
                        if (returnFiled) {
                            openActivity(ReturnDetailActivity.class);
                        } else {
                            openActivity(ReturnRequestActivity.class);
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                } else {
                    Toast.makeText(CustomerSupportActivity.this, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                }
            }
        });

        alertDialogBuilder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Going back to position 0 selects the placeholder, and that branch of the
                        // top-spinner listener hides the sub and child spinners, so the form falls
                        // back to choosing a top-level issue.
                        spinnerSelectIssue.setSelection(0);
                        final View view = spinnerSelectIssue.getChildAt(0);
                        final long position = (spinnerSelectIssue.getAdapter()).getItemId(0);
                        spinnerSelectIssue.performItemClick(view, 0, position);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Three modes, checked in order: after existing tickets were listed, reset to a blank
     * new-ticket form; when an open ticket matches the chosen issue, post a comment; otherwise
     * validate the spinners and message and post a new ticket.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (isTicketgenrated && !isShowCommentView) {
                    // Clearing the flag makes the next tap fall through to the new-ticket
                    // validation branch.
                    isTicketgenrated = false;
                    commentView.setVisibility(View.GONE);
                    etMessage.setVisibility(View.VISIBLE);
                    etMessage.setHint("Message");
                    tvSubmit.setText("Submit");
                    tvSubmit.setVisibility(View.VISIBLE);
                    // Reloads the top-level issue list; setParentIssues then installs a fresh
                    // adapter and listener on the first spinner.
                    fetchIssues(0, "");
                } else if (isShowCommentView) {
                    if (etMessage.getText().toString().length() > 0) {
                        // The flag is cleared before the request is sent, so a later tap takes the
                        // new-ticket branch unless another issue selection sets it again.
                        isShowCommentView = false;
                        JSONObject data = new JSONObject();
                        data.put("customer_e_mail", SharedPrefUtils.getString(CustomerSupportActivity.this, "email", ""));
                        data.put("title", "Add Comment");
                        data.put("ticketNum", ticketNumber);
                        data.put("message", etMessage.getText().toString().trim());
                        data.put("ip", "10.10.10.10");
                        data.put("msg", "1");
                        submitCustomerComment(data);
                    } else {
                        Toast.makeText(CustomerSupportActivity.this, "Please add your comment.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A hidden spinner is skipped, so an issue with no sub-levels passes when only
                    // the top spinner shows a real choice.
                    if (spinnerSelectIssue.getSelectedItem().toString().trim().equalsIgnoreCase("Select Issue Type") ||
                            (spinnerSubIssue.getVisibility() == View.VISIBLE &&
                                    spinnerSubIssue.getSelectedItem().toString().trim().equalsIgnoreCase("Select Issue Type")) ||
                            (spinnerChildIssue.getVisibility() == View.VISIBLE &&
                                    spinnerChildIssue.getSelectedItem().toString().trim().equalsIgnoreCase("Select Issue Type"))) {
                        Toast.makeText(CustomerSupportActivity.this, "Please select some issue type.", Toast.LENGTH_LONG).show();
                    } else if (etMessage.getText().toString().trim().equals("")) {
                        Toast.makeText(CustomerSupportActivity.this, "Please add a message.", Toast.LENGTH_LONG).show();
                        Utils.hideSoftKeyboard(CustomerSupportActivity.this);
                    } else {
                        Utils.hideSoftKeyboard(CustomerSupportActivity.this);
                        JSONObject data = new JSONObject();
                        data.put("email", SharedPrefUtils.getString(CustomerSupportActivity.this, "email", ""));
                        data.put("orderid", orderId);
                        data.put("subject", subject);
                        data.put("subissues", subIssues);
                        data.put("sub_subissues", subSubIssues);
                        data.put("message", etMessage.getText().toString().trim());
                        data.put("image", "");
                        data.put("key", "YOUR_API_KEY");
                        submitCustomerRequest(data);
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    };

    /**
     * Puts a placeholder at index 0 of the given list, which changes the caller's list. Because
     * the adapter and the listener share that list, spinner positions line up with list indexes.
     */
    private void setParentIssues(final List<SupportIssueBean> supportIssueList) {

        SupportIssueBean defaultIssue = new SupportIssueBean();
        defaultIssue.setName("Select Issue Type");
        supportIssueList.add(0, defaultIssue);
        ArrayAdapter<SupportIssueBean> dataAdapter = new ArrayAdapter<SupportIssueBean>(this,
                R.layout.spinner, supportIssueList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSelectIssue.setAdapter(dataAdapter);
        spinnerSelectIssue.setVisibility(View.VISIBLE);

        spinnerSelectIssue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {

                // The placeholder is recognised by its displayed text, so a server issue with that
                // same name would also count as "nothing chosen".
                if (!arg0.getItemAtPosition(index).toString().equalsIgnoreCase("Select Issue Type")) {

                    SupportIssueBean issue = supportIssueList.get(index);

                    subject = issue.getIssueId();

                    // The comment area is cleared each time so ticket cards from an earlier choice
                    // or from showListIssue do not pile up.
                    commentView.setVisibility(View.GONE);
                    commentView.removeAllViews();
                    isShowCommentView = false;

                    if (Utils.objectValidator(genratedTicketList)) {
                        progressBar.setVisibility(View.VISIBLE);
                        for (int i = 0; i < genratedTicketList.size(); i++) {
                            // Every open ticket with the same issue id adds a card. The last match
                            // sets ticketNumber, and setDataToTicketView hides the progress bar
                            // shown above.
                            if (subject.equalsIgnoreCase(genratedTicketList.get(i).getIssueId()) &&
                                    !CLOSED.equalsIgnoreCase(genratedTicketList.get(i).getTicketStatus())) {
                                ticketNumber = genratedTicketList.get(i).getTicketNumber();
                                isShowCommentView = true;
                                etMessage.setHint("Content of your email to us");
                                tvSubmit.setText("Add Comments");
                                tvSubmit.setVisibility(View.VISIBLE);
                                setDataToTicketView(genratedTicketList.get(i));
                            }
                        }
                        // With no open ticket for this issue, the next level is loaded. The
                        // progress bar stays visible until fetchIssues gets a response or an
                        // error.
                        if (!isShowCommentView) {
                            fetchIssues(1, subject);
                        }
                    } else {
                        etMessage.setHint("Message");
                        tvSubmit.setText("Submit");
                        fetchIssues(1, subject);
                    }

                    boolean isReturnable = false;
                    try {
                        // Issue ids that offer a return popup are read from a JSON array kept in
                        // shared preferences. If the stored value is absent or not an array, the
                        // JSONException is logged and no popup is shown.
                        JSONArray arr = new JSONArray(SharedPrefUtils.getString(CustomerSupportActivity.this, "cs_issue_ids_for_popup", ""));
                        for (int i = 0; i < arr.length(); i++) {
                            if (subject.equalsIgnoreCase(arr.getString(i))) {
                                isReturnable = true;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        Logger.log(e);
                    }

                    try {
                        // An order that still allows a return gets the offer to request one.
                        // Otherwise, if a return id exists, the offer is to view it. An issue not
                        // in the list gets neither.
                        if (isReturnable && allowReturn) {
                            showPopUp("Your product is eligible for return. Do you want to raise a Return Request?", "Request for Return", false);
                        } else if (isReturnable && !returnId.equalsIgnoreCase("")) {
                            showPopUp("A return request is already placed for this order. Wish to view the details?", "View Details", true);
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                } else {
                    // The placeholder was chosen, so both lower levels and their background views
                    // are hidden. Their stored ids are kept.
                    spinnerSubIssue.setVisibility(View.GONE);
                    spinnerChildIssue.setVisibility(View.GONE);
                    findViewById(R.id.v_spnrBg3).setVisibility(View.GONE);
                    findViewById(R.id.v_spnrBg2).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * limit selects the level: 0 loads the top level and passes the list to setParentIssues, 1
     * loads the sub level, and any other value loads the child level. parent_id is the id of the
     * issue one level up.
     */
    private void fetchIssues(final int limit, final String parent_id) {

        progressBar.setVisibility(View.VISIBLE);
        // Submit stays disabled while the list loads, so the form cannot be posted with a
        // half-built spinner chain. Both onResponse and onError enable it again.
        tvSubmit.setEnabled(false);
        NetworkRequest r = new NetworkRequest<List<SupportIssueBean>>(
                this,
                new NetworkRequest.ResponseListener<List<SupportIssueBean>>() {
                    @Override
                    public List<SupportIssueBean> parseData(String response) throws JSONException {
                        // Each element of the "response" array must carry issue_id and name. A
                        // missing key throws JSONException out of parseData.
                        List<SupportIssueBean> supportIssueList = new ArrayList<>();
                        JSONObject res = new JSONObject(response);
                        JSONArray respArr = res.getJSONArray("response");
                        for (int i = 0; i < respArr.length(); i++) {

                            JSONObject innerObj = respArr.getJSONObject(i);
                            SupportIssueBean supportIssueBean = new SupportIssueBean();
                            supportIssueBean.setIssueId(innerObj.getString("issue_id"));
                            supportIssueBean.setName(innerObj.getString("name"));
                            supportIssueList.add(supportIssueBean);

                        }
                        return supportIssueList;
                    }

                    @Override
                    public void onResponse(List<SupportIssueBean> supportIssueList) {

                        tvSubmit.setEnabled(true);
                        if (limit == 0) {
                            setParentIssues(supportIssueList);
                        } else if (limit == 1) {
                            setSubIssues(supportIssueList);
                        } else {
                            setChildIssues(supportIssueList);
                        }

                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        Logger.log(error);
                        tvSubmit.setEnabled(true);
                        // The server answers 404 when an issue has no issues below it.
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404) {
                            if (limit == 1) {
                                setSubIssues(new ArrayList<SupportIssueBean>());
                            } else if (limit != 0) {
                                setChildIssues(new ArrayList<SupportIssueBean>());
                            }
                        }
                    }
                });

        // For example, limit 1 with parent id 12 requests the base issue URL plus "&parent_id=12",
        // and limit 2 with id 34 adds "&child_id=34". The value is appended as given, without
        // encoding.
        if (limit == 0) {
            r.execute(Constants.parent_issue);
        } else if (limit == 1) {
            r.execute(Constants.parent_issue + "&parent_id=" + parent_id);
        } else {
            r.execute(Constants.parent_issue + "&child_id=" + parent_id);
        }

    }

    /**
     * An empty list hides the sub spinner and the child spinner too, since a child level cannot
     * exist without a sub level. Otherwise the list gets the same index-0 placeholder as the top
     * level.
     */
    private void setSubIssues(final List<SupportIssueBean> supportIssueList) {

        if (supportIssueList.isEmpty()) {
            spinnerSubIssue.setVisibility(View.GONE);
            findViewById(R.id.v_spnrBg2).setVisibility(View.GONE);
            spinnerChildIssue.setVisibility(View.GONE);
            findViewById(R.id.v_spnrBg3).setVisibility(View.GONE);
            return;
        }
        spinnerSubIssue.setVisibility(View.VISIBLE);
        findViewById(R.id.v_spnrBg2).setVisibility(View.VISIBLE);

        SupportIssueBean defaultIssue = new SupportIssueBean();
        defaultIssue.setName("Select Issue Type");
        supportIssueList.add(0, defaultIssue);
        ArrayAdapter<SupportIssueBean> dataAdapter = new ArrayAdapter<SupportIssueBean>(this,
                R.layout.spinner, supportIssueList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubIssue.setAdapter(dataAdapter);

        spinnerSubIssue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {

                if (!arg0.getItemAtPosition(index).toString().equalsIgnoreCase("Select Issue Type")) {

                    SupportIssueBean subIssue = supportIssueList.get(index);
                    subIssues = subIssue.getIssueId();
                    // The informational dialog for this id is shown before the child level is
                    // requested. The request goes out whether or not a dialog appears.
                    handleBlocking(subIssues);
                    fetchIssues(2, subIssues);
                } else {
                    // Only the child level is hidden here; subIssues keeps the earlier choice.
                    spinnerChildIssue.setVisibility(View.GONE);
                    findViewById(R.id.v_spnrBg3).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * An empty list, such as the one passed after a 404, hides the child spinner and its
     * background.
     */
    private void setChildIssues(final List<SupportIssueBean> supportIssueList) {

        if (supportIssueList.isEmpty()) {
            spinnerChildIssue.setVisibility(View.GONE);
            findViewById(R.id.v_spnrBg3).setVisibility(View.GONE);
            return;
        }
        spinnerChildIssue.setVisibility(View.VISIBLE);
        findViewById(R.id.v_spnrBg3).setVisibility(View.VISIBLE);

        SupportIssueBean defaultIssue = new SupportIssueBean();
        defaultIssue.setName("Select Issue Type");
        supportIssueList.add(0, defaultIssue);
        ArrayAdapter<SupportIssueBean> dataAdapter = new ArrayAdapter<SupportIssueBean>(this,
                R.layout.spinner, supportIssueList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerChildIssue.setAdapter(dataAdapter);

        spinnerChildIssue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {

                if (!arg0.getItemAtPosition(index).toString().equalsIgnoreCase("Select Issue Type")) {

                    SupportIssueBean childIssue = supportIssueList.get(index);
                    subSubIssues = childIssue.getIssueId();
                    // The child id goes through the same id table as sub-issue ids, so either
                    // level can open a dialog.
                    handleBlocking(subSubIssues);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * The tv_modifyOrder button only closes the dialog, which keeps the form open. tv_cancel
     * closes it and also closes this screen.
     */
    public void showPaymentIssueMessage() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CustomerSupportActivity.this);
        LayoutInflater layoutInflater = LayoutInflater.from(CustomerSupportActivity.this);
        View dialogView = layoutInflater.inflate(R.layout.dialog_order_modification, null, false);
        TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView tv_modifyOrder = (TextView) dialogView.findViewById(R.id.tv_modifyOrder);
        TextView tvModifyInfo = (TextView) dialogView.findViewById(R.id.tv_modifyInfo);
        TextView tvOrderCnfmTxt = (TextView) dialogView.findViewById(R.id.tv_txtOrderConf);
        tv_modifyOrder.setVisibility(View.VISIBLE);
        tvModifyInfo.setText(getString(R.string.payment_issue_info));

        alertDialogBuilder.setView(dialogView);


        // show() returns the dialog it created, and the button listeners below need that reference
        // to dismiss it.
        final AlertDialog alertDialog = alertDialogBuilder.show();
        tv_modifyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        tvOrderCnfmTxt.setText("Payment Issue");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
    }

    public void showOrderMessage() {
        AlertDialog.Builder orderAlertDialogBuilder = new AlertDialog.Builder(CustomerSupportActivity.this);
        LayoutInflater layoutInflater1 = LayoutInflater.from(CustomerSupportActivity.this);
        View layoutView = layoutInflater1.inflate(R.layout.dialog_order_modification, null, false);
        TextView tv_cancel = (TextView) layoutView.findViewById(R.id.tv_cancel);
        TextView tv_modifyOrder = (TextView) layoutView.findViewById(R.id.tv_modifyOrder);
        TextView tvModifyInfo = (TextView) layoutView.findViewById(R.id.tv_modifyInfo);
        TextView tvOrderCnfmTxt = (TextView) layoutView.findViewById(R.id.tv_txtOrderConf);
        orderAlertDialogBuilder.setView(layoutView);

        final AlertDialog orderAlertDialog = orderAlertDialogBuilder.show();
        // isCancellable takes priority over isCancelDisabled. Only the cancellable message is
        // tappable, and the tap leads to the order's detail screen.
        if (isCancellable) {
            tvModifyInfo.setText(Html.fromHtml("Please visit <font color='#0470b8'>order detail</font> section to cancel this order. If you still want to raise an issue, please create a new ticket."));
            tvModifyInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrderDetail();
                    orderAlertDialog.dismiss();
                }
            });
        } else if (isCancelDisabled) {
            tvModifyInfo.setText(getString(R.string.order_cancel_info2));
        } else {
            return;
        }

        tv_modifyOrder.setVisibility(View.VISIBLE);
        tv_modifyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderAlertDialog.dismiss();
            }
        });

        tvOrderCnfmTxt.setText("Order Cancellation");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderAlertDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * When this form was opened from order details, closing it is enough to get back there.
     * Otherwise a new order-detail screen is started with only the order id.
     */
    public void openOrderDetail() {
        if (isFromOrderDetails) {
            finish();
        } else {
            Intent orderDetailIntent = new Intent(CustomerSupportActivity.this, OrderDetailsActivity.class);
            orderDetailIntent.putExtra("orderId", orderId);
            startActivity(orderDetailIntent);
        }
    }

    /**
     * Posts the new ticket as a JSON body to the same base URL that serves the issue lists. A
     * blocking progress dialog stays up until a response or error arrives.
     */
    public void submitCustomerRequest(final JSONObject data) {

        final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, "", "");
        progressDialog.setCancelable(false);
        NetworkRequest request = new NetworkRequest<JSONObject>(this,
                new NetworkRequest.ResponseListener<JSONObject>() {
                    @Override
                    public JSONObject parseData(String response) throws JSONException {
                        return new JSONObject(response);
                    }

                    @Override
                    public void onResponse(JSONObject responseObj) {
                        CustomProgressDialog.dismiss(progressDialog);
                        if (responseObj != null) {
                            try {
                                // A "failed" statusName shows the server's response text. Any
                                // other reply, including one with no statusName, counts as
                                // success.
                                if (responseObj.has("statusName") && responseObj.getString("statusName").equalsIgnoreCase("failed")) {
                                    String msg = responseObj.getString("response");
                                    Toast.makeText(CustomerSupportActivity.this, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    // The success text is handed to the confirmation screen as
                                    // json_data, and this form closes. If "response" is missing,
                                    // getString throws and the generic error toast is shown.
                                    String msg = responseObj.getString("response");
                                    Intent intent = new Intent(CustomerSupportActivity.this, SubmitCustomerSupportActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("json_data", msg);
                                    intent.putExtra("data", bundle);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                try {
                                    Logger.log(e);
                                    Toast.makeText(CustomerSupportActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                                } catch (Exception e1) {
                                    Logger.log(e1);
                                    Toast.makeText(CustomerSupportActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    // A network error only closes the progress dialog. The form stays filled in so
                    // the user can tap submit again.
                    @Override
                    public void onError(VolleyError error) {
                        Logger.log(error);
                        CustomProgressDialog.dismiss(progressDialog);
                    }
                });
        request.setSecureRequest(true);
        request.setSecureBody(true);
        request.setRequestMethod(Request.Method.POST);
        request.setBody(data.toString());
        request.execute(Constants.parent_issue);
    }

    /**
     * Shows nothing unless the order is editable or its status code matched statusModify. When
     * both are true, the editable message wins.
     */
    private void showOrderModificationInfo() {
        if (!isOrderEditable && !isNotEditableAfterShipped) {
            return;
        }
        AlertDialog.Builder orderAlertDialogBuilder = new AlertDialog.Builder(CustomerSupportActivity.this);
        LayoutInflater layoutInflater1 = LayoutInflater.from(CustomerSupportActivity.this);
        View layoutView = layoutInflater1.inflate(R.layout.dialog_order_modification, null, false);
        TextView tv_cancel = (TextView) layoutView.findViewById(R.id.tv_cancel);
        TextView tvModifyOrder = (TextView) layoutView.findViewById(R.id.tv_modifyOrder);
        TextView tvModifyInfo = (TextView) layoutView.findViewById(R.id.tv_modifyInfo);

        if (isOrderEditable) {
            tvModifyOrder.setVisibility(View.VISIBLE);
            tvModifyInfo.setText(Html.fromHtml("Please <font color='#0470b8'>click here</font> to modify your order. If you still want to raise an issue, please create a new ticket."));
            tvModifyInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The origin flag is passed on so the edit screen knows which screen opened
                    // this form. This form closes once the edit screen starts.
                    Intent editOrderIntent = new Intent(CustomerSupportActivity.this, EditOrderActivity.class);
                    editOrderIntent.putExtra("order_id", orderId);
                    if (isFromMyOrder) {
                        editOrderIntent.putExtra("from_order_list", true);
                    } else if (isFromOrderDetails) {
                        editOrderIntent.putExtra("from_order_details", true);
                    }
                    startActivity(editOrderIntent);
                    finish();
                }
            });
        } else if (isNotEditableAfterShipped) {
            tvModifyOrder.setVisibility(View.VISIBLE);
            tvModifyInfo.setText(getString(R.string.order_modification_info2));
        }

        orderAlertDialogBuilder.setView(layoutView);

        final AlertDialog orderAlertDialog = orderAlertDialogBuilder.show();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderAlertDialog.dismiss();
                finish();
            }
        });

        tvModifyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderAlertDialog.dismiss();
            }
        });
    }


    /**
     * Takes any issue id, from the sub level or the child level. Ids not in the table only log a
     * message, and each shown dialog's own checks can still decide not to appear.
     */
    public void handleBlocking(String subSubIssueId) {
        switch (subSubIssueId) {
            case "759":
                /**
                 * Order Cancelled
                 * */
                showOrderMessage();
                break;
            case "734":
                /**
                 * Payment issue
                 * */
                showPaymentIssueMessage();
                break;

            case "724":
                /**
                 * Order Modification Info
                 * */
                showOrderModificationInfo();
                break;

            case "708":
                /**
                 * Order not Delivered
                 * */
                showOrderNotDelivered();
                break;

            case "740":
                /**
                 * Refund Not Received to Customer Bank account
                 * */
                showRefundInfo(false);
                break;

            case "741":
                /**
                 * Refund Not Received to Clues bucks
                 * */
                showRefundInfo(true);
                break;

            default:
                Logger.e("Nothing to do here..!! I got nothing to block for the given option");
        }
    }

    /**
     * Shows the dialog only while the expected delivery date can still be met. An edd that is
     * missing or does not match the pattern (day name, day, month, year) ends in the catch and no
     * dialog.
     */
    private void showOrderNotDelivered() {
        final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);

        long maxTime = 0;
        long systemTime = 0;
        try {
            maxTime = sdf.parse(orderItemBean.edd).getTime();
            systemTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // parse returns local midnight at the start of the edd day, so the dialog stops appearing
        // from that midnight on, including during the delivery day itself.
        if (maxTime < systemTime) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_order_modification, null, false);
        final TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        final TextView tvOrderCnfmTxt = (TextView) dialogView.findViewById(R.id.tv_txtOrderConf);
        final TextView tv_modifyOrder = (TextView) dialogView.findViewById(R.id.tv_modifyOrder);
        final TextView tvModifyInfo = (TextView) dialogView.findViewById(R.id.tv_modifyInfo);

        tv_modifyOrder.setVisibility(View.VISIBLE);
        tvOrderCnfmTxt.setText("Order Not Delivered");

        // The message is built as HTML with edd inserted into it, and tapping it opens order
        // tracking.
        tvModifyInfo.setText(Html.fromHtml("Your order will be delivered by " + orderItemBean.edd + ". Click <font color='#0470b8'>here</font> to track order. Please create a ticket if you still want to raise an issue"));
        tvModifyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrackActivity(orderItemBean);
            }
        });
        dialog.setView(dialogView);
        final AlertDialog alertDialog = dialog.show();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        tv_modifyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Returns silently, with no dialog, if the expected refund date is missing, does not parse, or
     * is already past, if refundMode fails objectValidator, or if the refund mode does not match
     * isCluesbucks. A true flag needs refundMode equal to "cluesbucks" ignoring case, and a false
     * flag needs any other value.
     */
    private void showRefundInfo(boolean isCluesbucks) {
        final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
        try {
            long maxTime = sdf.parse(orderItemBean.expectedRefundDate).getTime();
            long systemTime = System.currentTimeMillis();
            if (maxTime < systemTime) {
                return;
            } else if (!Utils.objectValidator(orderItemBean.refundMode)) {
                return;
            } else if (isCluesbucks && !orderItemBean.refundMode.toLowerCase().equalsIgnoreCase("cluesbucks")) {
                return;
            } else if (!isCluesbucks && orderItemBean.refundMode.toLowerCase().equalsIgnoreCase("cluesbucks")) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_order_modification, null, false);
        final TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        final TextView tvOrderCnfmTxt = (TextView) dialogView.findViewById(R.id.tv_txtOrderConf);
        final TextView tv_modifyOrder = (TextView) dialogView.findViewById(R.id.tv_modifyOrder);
        final TextView tvModifyInfo = (TextView) dialogView.findViewById(R.id.tv_modifyInfo);

        tv_modifyOrder.setVisibility(View.VISIBLE);
        if (isCluesbucks) {
            tvOrderCnfmTxt.setText("Refund Not received in CluesBucks");
        } else {
            tvOrderCnfmTxt.setText("Refund Not received in Bank account");
        }
        if (isCluesbucks) {
            tvModifyInfo.setText("Expected date of refund in your CluesBucks is " + orderItemBean.expectedRefundDate + ". If you still want to raise an issue, please create a new ticket.");
        } else {
            tvModifyInfo.setText("Expected date of refund in your bank account is " + orderItemBean.expectedRefundDate + ". If you still want to raise an issue, please create a new ticket.");
        }
        tvModifyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrackActivity(orderItemBean);
            }
        });

        dialog.setView(dialogView);
        final AlertDialog alertDialog = dialog.show();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });

        tv_modifyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The same order bean is passed under both extra keys, and this form closes once tracking
     * starts.
     */
    private void openTrackActivity(OrderItemBean orderItemBean) {
        Intent intent = new Intent(CustomerSupportActivity.this, TrackOrderActivity.class);
        intent.putExtra("orderData", orderItemBean);
        intent.putExtra("reasonList", orderItemBean);
        startActivity(intent);
        finish();
    }


    /**
     * Lists the tickets already raised on this order with the action=listissues query. Success and
     * error both end in showListIssue, so the form is built either way.
     */
    private void getRaisedTickets() {
        NetworkRequest r = new NetworkRequest<List<SupportTicketsBean>>(
                this,
                new NetworkRequest.ResponseListener<List<SupportTicketsBean>>() {
                    @Override
                    public List<SupportTicketsBean> parseData(String response) throws JSONException {
                        // The field itself is replaced here, so showListIssue and the issue
                        // listener read whatever the latest parse produced. After an error the
                        // field keeps its previous value, null on the first load.
                        genratedTicketList = new ArrayList<>();
                        JSONObject res = new JSONObject(response);

                        // Without a "success" status the list stays empty, and showListIssue then
                        // treats the order as having no tickets. Every listed key must be present
                        // in each element, or parsing throws.
                        if (res.has("status") && res.getString("status").equalsIgnoreCase("success")) {
                            JSONArray respArr = res.getJSONArray("response");
                            for (int i = 0; i < respArr.length(); i++) {

                                JSONObject innerObj = respArr.getJSONObject(i);
                                SupportTicketsBean supportTicketsBean = new SupportTicketsBean();
                                supportTicketsBean.setOrderId(innerObj.getString("order_id"));
                                supportTicketsBean.setIssueId(innerObj.getString("issue_id"));
                                supportTicketsBean.setServiceType(innerObj.getString("service_type"));
                                supportTicketsBean.setCustomerComments(innerObj.getString("customer_comments"));
                                supportTicketsBean.setTicketNumber(innerObj.getString("ticket_number"));
                                supportTicketsBean.setTicketChannel(innerObj.getString("ticket_channel"));
                                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                                supportTicketsBean.setDate(innerObj.getString("date"));
                                supportTicketsBean.setLastModified(innerObj.getString("last_modified"));
                                supportTicketsBean.setCustomerName(innerObj.getString("customer_name"));
                                supportTicketsBean.setCustomerContact(innerObj.getString("customer_contact"));
                                supportTicketsBean.setCustomerEmail(innerObj.getString("customer_email"));
                                supportTicketsBean.setStatus(innerObj.getString("status"));
                                supportTicketsBean.setTicketStatus(innerObj.getString("ticket_status"));
                                supportTicketsBean.setUserId(innerObj.getString("user_id"));
                                supportTicketsBean.setSubIssueId(innerObj.getString("sub_issue_id"));
                                supportTicketsBean.setSubSubIssueId(innerObj.getString("sub_sub_issue_id"));
                                genratedTicketList.add(supportTicketsBean);
                            }
                        }

                        return genratedTicketList;
                    }

                    @Override
                    public void onResponse(List<SupportTicketsBean> supportIssueList) {
                        showListIssue();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        showListIssue();
                    }
                });
        r.setSecureRequest(true);
        r.setApiCacheAllowed(false);
        r.execute(Constants.parent_issue + "&order_id=" + orderId + "&action=listissues");

    }

    /**
     * Posts a comment to a separate endpoint, without the secure flags used for new tickets. Any
     * parsed reply is treated as success, whatever it contains.
     */
    private void submitCustomerComment(JSONObject data) {
        final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, "", "");
        progressDialog.setCancelable(false);
        NetworkRequest request = new NetworkRequest<JSONObject>(this,
                new NetworkRequest.ResponseListener<JSONObject>() {
                    @Override
                    public JSONObject parseData(String response) throws JSONException {
                        return new JSONObject(response);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        CustomProgressDialog.dismiss(progressDialog);
                        try {
                            // The confirmation dialog cannot be dismissed by tapping outside it,
                            // and its only button closes this screen.
                            showCommentAlert();
                        } catch (Exception e) {
                            Logger.log(e);
                            Toast.makeText(CustomerSupportActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Logger.log(error);
                        CustomProgressDialog.dismiss(progressDialog);
                    }
                });
        request.setRequestMethod(Request.Method.POST);

        request.setBody(data.toString());
        request.execute("https://support.store.example/api/http.php/addThreadOnTicket.json");

    }

    public void showCommentAlert() {
        AlertDialog.Builder orderAlertDialogBuilder = new AlertDialog.Builder(CustomerSupportActivity.this);
        LayoutInflater layoutInflater1 = LayoutInflater.from(CustomerSupportActivity.this);
        View layoutView = layoutInflater1.inflate(R.layout.dialog_order_modification, null, false);
        TextView tv_cancel = (TextView) layoutView.findViewById(R.id.tv_cancel);
        TextView tv_modifyOrder = (TextView) layoutView.findViewById(R.id.tv_modifyOrder);
        TextView tvModifyInfo = (TextView) layoutView.findViewById(R.id.tv_modifyInfo);
        TextView tvOrderCnfmTxt = (TextView) layoutView.findViewById(R.id.tv_txtOrderConf);
        tv_modifyOrder.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.VISIBLE);
        tv_cancel.setText("Ok");
        tvModifyInfo.setText("Your comment is successfully updated.");

        orderAlertDialogBuilder.setView(layoutView);

        final AlertDialog orderAlertDialog = orderAlertDialogBuilder.show();
        orderAlertDialog.setCancelable(false);
        tvOrderCnfmTxt.setText("Comment Added");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderAlertDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Appends one ticket card to the comment area and hides the sub and child spinners, because
     * while tickets are listed the form only offers a top-level choice.
     */
    private void setDataToTicketView(SupportTicketsBean supportTicketsBean) {
        progressBar.setVisibility(View.GONE);
        spinnerSubIssue.setVisibility(View.GONE);
        spinnerChildIssue.setVisibility(View.GONE);
        findViewById(R.id.v_spnrBg3).setVisibility(View.GONE);
        findViewById(R.id.v_spnrBg2).setVisibility(View.GONE);
        View customerCommentView = LayoutInflater.from(this).inflate(R.layout.customer_tickets, null, false);
        commentView.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) customerCommentView.findViewById(R.id.tv_title);
        TextView tvDateTitle = (TextView) customerCommentView.findViewById(R.id.tv_date);
        TextView tvMessage = (TextView) customerCommentView.findViewById(R.id.tv_comment_message);
        TextView tvMessages = (TextView) customerCommentView.findViewById(R.id.tv_sub_comment_message);
        TextView tvStatus = (TextView) customerCommentView.findViewById(R.id.tv_status);

        // The ticket date is expected as year-month-day and shown as day, short month, year. A
        // date that fails to parse leaves the default date text in the card.
        SimpleDateFormat sdfInp = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfOpt = new SimpleDateFormat("dd MMM yyyy");
        try {
            tvDateTitle.setText(sdfOpt.format(sdfInp.parse(supportTicketsBean.getDate())));
        } catch (Exception ignored) {
        }
        tvTitle.setText("Ticket No: " + supportTicketsBean.getTicketNumber());
        tvMessage.setText(supportTicketsBean.getServiceType());
        tvMessages.setText(supportTicketsBean.getCustomerComments());
        if (Utils.objectValidator(supportTicketsBean.getTicketStatus())) {
            tvStatus.setText("Status: " + supportTicketsBean.getTicketStatus());
        }
        commentView.addView(customerCommentView);
    }

    /**
     * Uses the list set by getRaisedTickets. With tickets, every one is shown as a card, the last
     * one's number becomes the comment target, and the message box is hidden behind a "Create New
     * Ticket" button. Without tickets, the new-ticket form opens and the top-level issues are
     * loaded.
     */
    void showListIssue() {
        if (Utils.objectValidator(genratedTicketList)) {
            for (int i = 0; i < genratedTicketList.size(); i++) {
                // Every ticket is shown here whatever its status, including closed ones; the
                // closed check applies only when a top-level issue is chosen.
                ticketNumber = genratedTicketList.get(i).getTicketNumber();
                isTicketgenrated = true;
                setDataToTicketView(genratedTicketList.get(i));
            }
            if (Utils.objectValidator(genratedTicketList) && isTicketgenrated) {
                tvSubmit.setVisibility(View.VISIBLE);
                etMessage.setVisibility(View.GONE);
                etMessage.setHint("Message");
                tvSubmit.setText("Create New Ticket");
            }
        } else {
            // This branch also runs when listing failed on the first load, because the list is
            // still null, so a user whose ticket list did not load can still file a new one.
            tvSubmit.setVisibility(View.VISIBLE);
            etMessage.setHint("Message");
            tvSubmit.setText("Submit");
            fetchIssues(0, "");
        }
    }
}
