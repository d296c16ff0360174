/*
 * Shows one chat conversation, keyed by cId, between the user and a business, and lets the user
 * send text, a product card or a picture into it through the chat SDK. onCreateView reads the
 * launch arguments, builds the conversation key if none was given, loads the stored representative
 * and message history, and registers for six SDK callback ids. didReceivedNotification then
 * updates the list, header and compose bar as those callbacks arrive, and onDetach removes the
 * same six ids. The inner MessageAdapter picks a row layout from each message's type and sender,
 * and ChatListRowHolderEx binds text, product-card or photo content and wires the cart, wishlist
 * and product-detail taps. Product cards carry a '::'-separated description whose parts feed the
 * merchant header, the cart request and the variant lookup in GetVariantsNetworkResponse, and
 * fields such as merchantInfo, merchantLocation, userName and customProgressDialog are shared
 * between the fragment and its inner classes.
 */
package com.veldania.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.soldelor.android.CallBackCenter;
import com.soldelor.android.CompressPostedImage;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.android.Utilities;
import com.soldelor.sdk.db.ChatDbConnector;
import com.soldelor.sdk.pojo.ConversationItem;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.Media;
import com.soldelor.sdk.pojo.Product;
import com.soldelor.sdk.pojo.Representative;
import com.soldelor.sdk.pojo.SdkUser;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.ProductBean;
import com.veldania.bean.PushBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.eventbus.EventManager;
import com.veldania.fragments.MerchantDetailsFragment;
import com.veldania.fragments.WebViewFragment;
import com.veldania.listener.AddToCartInterface;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.PermissionCheckListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.ShowAddToCartPopUp;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself both as a callback observer and as the cart listener, so SDK events and cart
 * results come back into this same fragment instance.
 */
public class ChatListFragment extends Fragment implements CallBackCenter.CallBackCenterDelegate, GetCartListener {

    ListView chatList;
    LinearLayout inputBar;
    EditText messsageEditText;

    CharSequence[] items;

    ImageButton sendButton;
    Activity activity;

    ActionBar actionBar;

    /**
     * Starts as an empty list behind the first adapter; once a stored history or a 50005 reload
     * swaps in a new adapter, this list is no longer the one on screen.
     */
    private List<ConversationItem> conversationStreams;
    MessageAdapter mListAdapter;

    /**
     * dailog covers the representative lookup started in onCreateView and is closed by every SDK
     * callback; customProgressDialog covers the merchant-detail, cart and wishlist requests and is
     * reassigned by each of them.
     */
    CustomProgressDialog dailog;
    private CustomProgressDialog customProgressDialog;

    /**
     * Routing type: "1" sends to preAdminId and any other value to endUserId; it falls back to "1"
     * when neither the arguments nor the stored representative set it.
     */
    String sType;
    String endUserId;
    String fileId;

    private String filePath;

    /**
     * Request codes handed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int TAKE_PICTURE_CAMERA = 1566;
    public static final int REQUEST_CODE_ATTACH_IMAGE = 1567;
    /**
     * Set just before the camera is launched and read back when its result returns; it keeps its
     * previous value when no output file could be made.
     */
    String currentPicturePath;

    ChatDbConnector dbConnector;

    SQLiteDatabase db = null;
    String receiverId;
    String preAdminId;
    String bizOwnerId;
    String bizPic;
    String userName;
    String cId;
    String bId;

    /**
     * Written by MessageAdapter.updateDelivery, which copies currentPosition into it on each
     * matching message.
     */
    int pos = 0;

    String productId;
    /**
     * mInfo "1" locks the compose bar when the screen is built; after that, each 50004 item
     * decides the bar from its own minfo value instead.
     */
    String mInfo;

    String endUserName;

    String bName = "";
    /**
     * True while the product card from the arguments still has to be posted; it is cleared by the
     * first text send or by the 50007 handler when it queues the delayed sends.
     */
    boolean pdNeedToSend = true;

    /**
     * Product JSON from the arguments; it is both parsed into pd and sent verbatim as a "2-6"
     * message, and it is set to null after the direct send in onCreateView so the 50007 handler
     * will not send it again.
     */
    String product_info;

    ProductInfoBean productInfoBean;

    RelativeLayout chat_compose_panel;

    private ImageLoader imgLoader;

    /**
     * Non-null only while selection mode is active; row taps then toggle selection, and tapping a
     * product card's name or image ends the mode.
     */
    ActionMode mActionMode = null;
    MenuItem mSelectionMenuItem;

    int currentPosition;
    ImageLoader volleyimgloader;


    /**
     * Merchant JSON taken from the fourth '::' part of a product description; filled at creation
     * or later by row binding, and read when the merchant name in the header is tapped.
     */
    JSONObject merchantInfo = null;
    JSONObject vendor_info = null;
    JSONObject detail_rating = null;
    JSONObject state = null;
    String merchantLocation = "";

    /**
     * Inflates the delete menu and keeps its selection item so the row-tap handler can show the
     * selected count; ending the mode clears mActionMode and every selected row.
     */
    ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            mSelectionMenuItem = menu.findItem(R.id.menu_item_selection);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first so that later row taps stop toggling selection.
            mActionMode = null;
            mListAdapter.setSelectedIds();
        }
    };


    /**
     * The stored activity is the Context used later by callbacks, dialogs and runOnUiThread.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both loader fields hold the same singleton's ImageLoader; row binding loads product and
        // photo images through volleyimgloader.
        volleyimgloader = VolleySingleton.getInstance(getActivity()).getImageLoader();
        imgLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
    }

    /**
     * Product parsed from the product_info argument; it stays null when no such argument was
     * passed.
     */
    Product pd;

    /**
     * Root view of this fragment; row holders reach the merchant-location header through this
     * field rather than through their own row view.
     */
    View convertView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.chat_conversation, container, false);
        // Pan mode shifts the window instead of resizing it when the keyboard opens, so the
        // compose bar stays in view.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        sendButton = (ImageButton) convertView.findViewById(R.id.sendButton);
        convertView.findViewById(R.id.ll_arrow_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });

        ImageView iv_photo_image = (ImageView) convertView.findViewById(R.id.iv_image_upload);
        iv_photo_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat_attachment));
        iv_photo_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VeldaniaBaseActivity) getActivity()).checkPermissions(new PermissionCheckListener() {
                    @Override
                    public void onPermissionGranted(boolean isPermissionGranted) {
                        // The permission request code 103 is passed through unchanged; the picture
                        // picker opens only when the check reports the permission granted.
                        if (isPermissionGranted) {
                            showPicUploadOptions();
                        }
                    }
                }, false, 103);
            }
        });
        ((ImageView) convertView.findViewById(R.id.iv_help)).setImageDrawable(getResources().getDrawable(R.drawable.question));
        convertView.findViewById(R.id.ll_help_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpScreen(getActivity(), ChatListFragment.this);
            }
        });
        // Starts disabled; it is enabled further down only when the message box already holds
        // non-blank text.
        sendButton.setEnabled(false);
        chat_compose_panel = (RelativeLayout) convertView.findViewById(R.id.chat_compose_panel);
        messsageEditText = (EditText) convertView.findViewById(R.id.messageInput);
        inputBar = (LinearLayout) convertView.findViewById(R.id.inputBar);
        dbConnector = new ChatDbConnector(activity);

        // Registers for six callback ids; didReceivedNotification handles each one, and onDetach
        // removes exactly these six.
        CallBackCenter.getInstance().addObserver(ChatListFragment.this, 50007);
        CallBackCenter.getInstance().addObserver(ChatListFragment.this, 50006);
        CallBackCenter.getInstance().addObserver(ChatListFragment.this, 50004);
        CallBackCenter.getInstance().addObserver(ChatListFragment.this, 50005);
        CallBackCenter.getInstance().addObserver(ChatListFragment.this, 50010);
        CallBackCenter.getInstance().addObserver(ChatListFragment.this, 50011);


        if (getArguments() != null) {
            bId = getArguments().getString("bId");
            bName = getArguments().getString("bName", "");
            fileId = getArguments().getString("fileId");
            cId = getArguments().getString("cId");
            sType = getArguments().getString("sType");
            product_info = getArguments().getString("product_info");

            // A missing or null product_info yields a null pd, so the description split below is
            // skipped and merchantInfo stays null.
            pd = GsonContextLoader.getGsonContext().fromJson(product_info, Product.class);
            try {
                if (pd != null) {
                    // description format: location::hasVariants::cartJson::merchantJson
                    String merchantDiscription[] = pd.getProduct_description().split("::");
                    // Example: "L::true::{c}::{m}" splits into four parts, part 3 parses as the
                    // merchant JSON and part 0 becomes the location; fewer than four parts throws
                    // before the location is set, so it stays "" and the catch below swallows the
                    // error.
                    merchantInfo = new JSONObject(merchantDiscription[3]);
                    merchantLocation = merchantDiscription[0];

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Only a non-empty business name gets the header text and the tap that loads merchant
        // details; with the default "" the header stays as inflated.
        if (!bName.equalsIgnoreCase("")) {
            ((TextView)convertView.findViewById(R.id.textView_merchantname)).setText(bName);
            ((TextView)convertView.findViewById(R.id.textView_merchantname)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                        try {
                            // Each lookup has its own try, so a missing vendor_info does not stop
                            // detail_rating from being read; when merchantInfo is null both calls
                            // throw and both fields keep their previous values.
                            vendor_info = merchantInfo.getJSONObject("vendor_info");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            detail_rating = merchantInfo.getJSONObject("detail_rating");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // These zero defaults go to the merchant screen whenever the rating data
                        // is absent or fails to parse.
                        float ratingValue = 0;
                        int positiveRating = 0;
                        int totalRatingValue = 0;


                        try {
                            if (merchantInfo != null) {
                                ratingValue = Utils.parseFloat(merchantInfo.getString("rating"));
                            }
                            if (detail_rating != null) {
                                positiveRating = detail_rating.getInt("positive");
                                totalRatingValue = detail_rating.getInt("count");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // An empty company id is still sent, which requests the merchant-details
                        // URL with nothing appended.
                        String companyId = "";
                        if (vendor_info != null && vendor_info.has("company_id")) {
                            try {
                                companyId = vendor_info.getString("company_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Non-cancelable so the user waits for the result; MerchantDetailTask
                        // closes it on both response and error.
                        customProgressDialog = new CustomProgressDialog(getActivity());
                        customProgressDialog.show();
                        customProgressDialog.setCancelable(false);
                        MerchantDetailTask obj = new MerchantDetailTask(companyId, ratingValue, positiveRating, totalRatingValue);
                        NetworkRequest<String> networkRequest = new NetworkRequest<>(getActivity(), String.class, obj);
                        networkRequest.setRequestMethod(Request.Method.GET);
                        networkRequest.execute(Constants.merchentDetails + companyId);

                }
            });
        }


        try {
            if (merchantLocation != null && !merchantLocation.equalsIgnoreCase(""))
                ((TextView)convertView.findViewById(R.id.textView_merchantlocation)).setText(merchantLocation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // With no conversation key in the arguments one is built as bId_partner: when the SDK user
        // equals bizOwnerId the partner is endUserId, otherwise it is the SDK user, so bId "b7"
        // and user "u3" give "b7_u3".
        if (cId == null) {
            if ((SoldeLorSDK.getUserId()).equals(bizOwnerId))
                cId = bId + "_" + endUserId;
            else
                cId = bId + "_" + SoldeLorSDK.getUserId();
        }


        // A stored representative for this key supplies the display name, routing type, receiver
        // ids, last product id and the left-conversation flag; without one preAdminId stays null
        // and a lookup is started further down.
        Representative repObj = SoldeLorSDK.getInstance(getActivity()).getAdminId(cId);
        if (repObj != null) {
            userName = repObj.getfName();

            sType = repObj.getsType();
            preAdminId = repObj.getUserId();
            endUserId = repObj.getEndUserId();

            productId = repObj.getProductId();
            mInfo = repObj.getMinfo();
        }

        // The left-conversation flag decides the bar's locked or open state before anything else
        // touches it.
        if ("1".equals(mInfo))
            disableMessageBar();
        else
            enableMessageBar();


        sendButton.setEnabled(messsageEditText.getText().toString().trim().length() == 0 ? false : true);

        // Default routing when neither the arguments nor the representative supplied a type.
        if (sType == null)
            sType = "1";

        // The product card only needs sending when it differs from the product last recorded on
        // the representative; pd id "p9" with stored "p9" gives false, and a missing stored id
        // gives true.
        if (pd != null) {
            if (productId != null) {
                pdNeedToSend = !pd.getProduct_id().equals(productId);
            } else
                pdNeedToSend = true;
        }
        // Type "1" shows the business name with the user as subtitle, other types only the user;
        // setChatTitle may overwrite both later.
        if ("1".equals(sType)) {
            actionBar.setTitle(bName);
            actionBar.setSubtitle(userName);
        } else {
            actionBar.setTitle(userName);
        }


        // Falls back to the user_name argument when the representative gave no usable name; this
        // line needs getArguments() to be non-null.
        if (userName == null || userName.trim().length() <= 0) {
            userName = getArguments().getString("user_name");
            actionBar.setTitle(userName);
        }


        Utilities.saveDatabase();

        // Applies the locked or open state again, with an orange hint and larger text when the
        // consumer has left.
        if ("1".equals(mInfo)) {
            sendButton.setEnabled(false);
            messsageEditText.setEnabled(false);
            messsageEditText.setHint("Consumer left the conversation");
            chat_compose_panel.setEnabled(false);
            final int color = getResources().getColor(R.color.orange);
            messsageEditText.setHintTextColor(color);
            messsageEditText.setTextSize(18);
        } else {
            sendButton.setEnabled(true);
            messsageEditText.setEnabled(true);
            chat_compose_panel.setEnabled(true);
        }

        // Recomputed after the block above, so the button ends up enabled only when the box holds
        // non-blank text, whatever that block set.
        sendButton.setEnabled(messsageEditText.getText().toString().trim().length() == 0 ? false : true);

        // No representative known yet: a blocking dialog is shown and the SDK is asked to find
        // one; the next SDK callback of any id closes the dialog.
        if (preAdminId == null) {
            dailog = CustomProgressDialog.show(activity, "", "");
            SoldeLorSDK.getInstance(getActivity()).findRepresentative(bId, "1", null, cId, sType);
        }


        // Initial receiver only; the send handler works it out again on every tap because
        // preAdminId can arrive later through 50007.
        if ("1".equals(sType)) {
            receiverId = preAdminId;
        } else {
            receiverId = endUserId;
        }


        chatList = (ListView) convertView.findViewById(R.id.conversationList);
        // Taps only matter in selection mode; outside it, rows handle their own clicks.
        chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mActionMode != null) {
                    mListAdapter.toggleSelection(position);
                    mSelectionMenuItem.setTitle(mListAdapter.getSelectedCount() + " items selected");
                }
            }

        });

        dbConnector = new ChatDbConnector(activity);
        // setCounter is keyed by the conversation id, so cId must be final by this point.
        dbConnector.setCounter(cId);

        // Returning true consumes the touch after focusing and raising the keyboard, so the
        // EditText's own touch handling does not run.
        messsageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                messsageEditText.requestFocus();
                messsageEditText.setFocusableInTouchMode(true);
                Utils.showSoftKeyboard(getActivity(), messsageEditText);
                return true;
            }
        });

        messsageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Collapsing blank lines and spaces never changes whether the trimmed text is
                // empty, so only non-blank input enables sending; "  \n  " trims to "" and
                // disables the button.
                String newOrderUserComment = s.toString().trim().replaceAll("\n\n+", "\n\n").replaceAll(" +", " ");
                sendButton.setEnabled((newOrderUserComment.length() == 0) ? false : true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Fetched once per send; it is null when the SDK lookup throws.
                String contextId = getContextId();


                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(messsageEditText, InputMethodManager.SHOW_IMPLICIT);
                String message = messsageEditText.getText().toString().trim();
                // Blank text after trimming sends nothing and leaves the box as it is.
                if (message != null && message.length() > 0) {
                    if ("1".equals(sType)) {
                        receiverId = preAdminId;
                    } else {
                        receiverId = endUserId;
                    }

                    // Text goes out as message type "2-1" together with the context id; the box is
                    // cleared only after the SDK call returns.
                    SoldeLorSDK.getInstance(getActivity()).sendMessage(cId, message,
                            receiverId, bId, sType, bName, userName, "2-1", contextId);
                    // Any sent text counts as moving past the product card, so a later 50007 will
                    // not queue it.
                    pdNeedToSend = false;
                    messsageEditText.setText("");
                }
            }
        });
        // Empty placeholder so the list has an adapter while the representative lookup is pending;
        // 50004 and 50011 items are appended through it.
        conversationStreams = new ArrayList<ConversationItem>();

        mListAdapter = new MessageAdapter(activity, R.layout.chat_outgoing_text_layout, conversationStreams);
        chatList.setAdapter(mListAdapter);

        // History, tracking, title and the product card are handled here only when the
        // representative was already known; otherwise the 50007 handler sets the title and queues
        // the card.
        if (preAdminId != null) {
            List<ConversationItem> streamMessages = SoldeLorSDK.getInstance(getActivity()).getStreamMessagesDB(cId);
            if (streamMessages != null && streamMessages.size() > 0) {
                // Replaces the placeholder adapter; an empty or null history keeps the placeholder
                // in place.
                mListAdapter = new MessageAdapter(activity, R.layout.chat_outgoing_text_layout, streamMessages);
                chatList.setAdapter(mListAdapter);
            }

            try {
                Hashtable<String, Object> contextData = new Hashtable<String, Object>();
                contextData.put("pageName.page", "Chat Screen");
                contextData.put("chat", 1);
                OmnitureTrackingHelper.trackState(activity, "Chat Screen", contextData);

            } catch (Exception exp) {
                exp.printStackTrace();
            }


            setChatTitle();

            String existingPId = SoldeLorSDK.getInstance(activity).getRecentPId(cId);

            // Sends the product card only when its id differs, ignoring case, from the most recent
            // product id stored for this conversation, then nulls product_info so the delayed
            // 50007 send finds nothing to post.
            if (product_info != null && product_info.length() > 0 && !(pd.getProduct_id().equalsIgnoreCase(existingPId))) {
                SoldeLorSDK.getInstance(getActivity()).sendMessage(cId, product_info, preAdminId, bId, sType, bName, userName, "2-6", null);
                product_info = null;
            }


        }

        // Publishes the SDK's total count and a conversation-count event once the screen is built.
        int count = SoldeLorSDK.getInstance(getActivity()).getTotalCount();
        EventManager.getInstance().fireEvent("show_chat_count", count);
        EventManager.getInstance().fireEvent("conversationcount", null);
        return convertView;
    }

    /**
     * Opens the help page unless the given fragment is a WebViewFragment already showing it; a
     * null fragment does nothing. From this chat screen the else branch runs and the page is added
     * with tag "category", while another WebViewFragment on a different URL adds it with tag
     * "chat".
     */
    public static void showHelpScreen(Activity activity, Fragment mBaseFragment) {
        if(!Utils.objectValidator(mBaseFragment)){
            return;
        }
        if (Utils.objectValidator(mBaseFragment) && mBaseFragment instanceof WebViewFragment) {
            if (!"https://cdn.store.example/images/banners/icon/how-does-chat-work.html".equals(((WebViewFragment) mBaseFragment).getUrl())) {
                WebViewFragment mWebViewFragment = new WebViewFragment();
                Bundle b = new Bundle();
                PushBean bean = new PushBean();
                bean.setObjectType("W");
                bean.setObjectId("https://cdn.store.example/images/banners/icon/how-does-chat-work.html");
                b.putParcelable("push_data", bean);
                mWebViewFragment.setArguments(b);
                ((HomeActivity) activity).addFragment(mWebViewFragment, "chat");
            }
        } else {
            WebViewFragment mWebViewFragment = new WebViewFragment();
            Bundle b = new Bundle();
            PushBean bean = new PushBean();
            bean.setObjectType("W");
            bean.setObjectId("https://cdn.store.example/images/banners/icon/how-does-chat-work.html");
            b.putParcelable("push_data", bean);
            mWebViewFragment.setArguments(b);
            ((HomeActivity) activity).addFragment(mWebViewFragment, "category");

        }
    }

    /**
     * Removes the same six ids added in onCreateView so the SDK stops calling into a detached
     * fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        CallBackCenter.getInstance().removeObserver(ChatListFragment.this, 50007);
        CallBackCenter.getInstance().removeObserver(ChatListFragment.this, 50006);
        CallBackCenter.getInstance().removeObserver(ChatListFragment.this, 50004);
        CallBackCenter.getInstance().removeObserver(ChatListFragment.this, 50005);
        CallBackCenter.getInstance().removeObserver(ChatListFragment.this, 50010);
        CallBackCenter.getInstance().removeObserver(ChatListFragment.this, 50011);
    }


    /**
     * Cart outcomes only close the progress dialog opened by the add-to-cart or variant flow.
     */
    @Override
    public void onGetCartResponse(CartBean returnData, int i, boolean splitCart, boolean validateOfferFailed) {
        CustomProgressDialog.dismiss(customProgressDialog);
    }

    @Override
    public void onGetCartError(int message) {
        CustomProgressDialog.dismiss(customProgressDialog);
    }


    /**
     * Every item, home included, is reported as consumed after the superclass has seen it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
        }


        return true;
    }

    /**
     * Public counterpart of disableMessageBar with a caller-chosen hint, orange hint colour and
     * larger text; it does not touch inputBar or focusability.
     */
    public void disableMessagingBar(String message) {
        sendButton.setEnabled(false);
        messsageEditText.setEnabled(false);
        messsageEditText.setHint(message);
        chat_compose_panel.setEnabled(false);
        final int color = getResources().getColor(R.color.orange);
        messsageEditText.setHintTextColor(color);
        messsageEditText.setTextSize(18);
    }

    /**
     * Every callback first closes the representative-lookup dialog; the view work for each id is
     * then posted through runOnUiThread so it runs on the main thread.
     */
    @Override
    public void didReceivedNotification(int id, final Object... args) {

        CustomProgressDialog.dismiss(dailog);
        if (id == 50007) {
            // args[0] is the representative user and args[1] a status string; preAdminId is set
            // before posting so sends made from now on use it.
            final SdkUser user = (SdkUser) args[0];
            preAdminId = user.getUserId();

            final String status = (String) args[1];


            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        userName = user.getfName();
                        setChatTitle();
                        // Only status "1" releases pending messages; "0", "2" and "3" show a long
                        // toast (duration 1 is Toast.LENGTH_LONG) and other values do nothing
                        // further.
                        if ("1".equals(status)) {
                            if (pdNeedToSend) {
                                // The product card is posted after 1000 ms and the user_msg
                                // argument after 2000 ms, so they reach the conversation in that
                                // order.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (product_info != null && product_info.length() > 0)
                                            SoldeLorSDK.getInstance(getActivity()).sendMessage(cId, product_info, preAdminId, bId, sType, bName, userName, "2-6", null);

                                    }
                                }, 1000);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This sends whatever "user_msg" holds in the arguments,
                                        // read when the 2000 ms delay fires; a chat opened
                                        // without one sends only the product card.
                                        if (getArguments().getString("user_msg") != null)
                                            SoldeLorSDK.getInstance(getActivity()).sendMessage(cId, getArguments().getString("user_msg"), preAdminId, bId, sType, bName, userName, "2-1", null);

                                    }
                                }, 2000);


                                // Cleared at once, before the delayed sends fire, so a repeated
                                // 50007 does not queue them again.
                                pdNeedToSend = false;
                            }

                        } else if ("0".equals(status)) {

                            Toast toast = Toast.makeText(activity, "This business is de-activated", 1);
                            toast.show();

                        } else if ("2".equals(status)) {

                            Toast toast = Toast.makeText(activity, "This business is deleted", 1);
                            toast.show();

                        } else if ("3".equals(status)) {
                            Toast toast = Toast.makeText(activity, "Sorry we are close today.", 1);
                            toast.show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else if (id == 50006) {
            // Failure is reported only as a toast; the lookup dialog was already closed above.
            try {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast toast = Toast.makeText(activity, "Something went wrong!!!", 1);
                            toast.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == 50004) {
            // Only items for this conversation are shown; the header name and the bar's locked
            // state follow the newest such item.
            final ConversationItem item = (ConversationItem) args[0];
            if (cId.equals(item.getcId())) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            if (item != null) {
                                userName = item.getUserName();
                                setChatTitle();
                            }

                            // Appends through the adapter, which also grows the list that getView
                            // and updateDelivery read.
                            mListAdapter.add(item);
                            mListAdapter.notifyDataSetChanged();


                            // Each item's own minfo decides the bar, so a later item without "1"
                            // opens it again.
                            if ("1".equals(item.getMinfo()))
                                disableMessageBar();
                            else
                                enableMessageBar();

                            sendButton.setEnabled(messsageEditText.getText().toString().trim().length() == 0 ? false : true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });
            }

        } else if (id == 50005) {


            // Reloads the whole conversation from storage and swaps in a new adapter; an empty or
            // null result keeps the current list.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        List<ConversationItem> streamMessages = SoldeLorSDK.getInstance(getActivity()).getStreamMessagesDB(cId);
                        if (streamMessages != null && streamMessages.size() > 0) {
                            mListAdapter = new MessageAdapter(activity, R.layout.chat_outgoing_text_layout, streamMessages);
                            chatList.setAdapter(mListAdapter);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } else if (id == 50010) {


            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {


                        // args[0] carries the message id and its new delivery status.
                        ConversationItem i = (ConversationItem) args[0];


                        String msgId = i.getMsgId();
                        int status = i.getStatus();

                        // keep the list scrolled where it was while the delivery state refreshes
                        int index = chatList.getLastVisiblePosition();
                        // Example: last visible index 12, last child top 340 and top padding 8
                        // give offset 332, so after the refresh row 12 is placed 332 px from the
                        // top again.
                        View v = chatList.getChildAt(chatList.getChildCount() - 1);
                        int top = (v == null) ? 0 : v.getTop();

                        int offset = 0;
                        offset = top - chatList.getPaddingTop();

                        // Status is updated and redrawn first, then the saved position is restored
                        // so the list does not jump.
                        mListAdapter.updateDelivery(msgId, status);
                        chatList.setSelectionFromTop(index, offset);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (id == 50011) {

            // Same filter as 50004 but it only appends; the header and compose bar stay as they
            // are.
            final ConversationItem item = (ConversationItem) args[0];
            if (cId.equals(item.getcId())) {


                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            mListAdapter.add(item);
                            mListAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });
            }

        }
    }


    /**
     * Opens input again and restores the neutral grey hint.
     */
    private void enableMessageBar() {

        sendButton.setEnabled(true);
        messsageEditText.setFocusable(true);
        messsageEditText.setEnabled(true);
        inputBar.setEnabled(true);
        messsageEditText.setHint("type message");
        messsageEditText.setHintTextColor(Color.parseColor("#909090"));

    }


    /**
     * Locks input with a red hint; focusability is turned off too, so the box cannot take focus
     * from touch or keys.
     */
    private void disableMessageBar() {

        inputBar.setEnabled(false);
        messsageEditText.setFocusable(false);
        messsageEditText.setEnabled(false);
        sendButton.setEnabled(false);
        messsageEditText.setHintTextColor(Color.parseColor("#F53E29"));
        messsageEditText.setHint("user has left the conversation");


    }


    /**
     * Entry 0 of pic_options launches the camera and entry 1 the gallery; any other entry does
     * nothing.
     */
    private void showPicUploadOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);

        builder.setItems(R.array.pic_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {// handle camera click event

                    try {


                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // When a file can be made, the camera writes there and its path is kept
                        // for onActivityResult; without one the intent carries no output location.
                        File file = Utilities.generatePicturePath();

                        if (file != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            currentPicturePath = file.getAbsolutePath();
                        }

                        // Started on the hosting activity, so the result is delivered to the
                        // activity's onActivityResult.
                        getActivity().startActivityForResult(intent, TAKE_PICTURE_CAMERA);
                    } catch (Exception e) {
                        Logger.e(getClass().getName(), e.getMessage());
                    }
                } else if (which == 1) { // gallery click event

                    PackageManager packageManager = getActivity().getPackageManager();
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Checks that some app can handle the pick intent before starting it; when
                    // none is found a toast is shown instead.
                    List list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.size() > 0) {

                        getActivity().startActivityForResult(intent, REQUEST_CODE_ATTACH_IMAGE);
                    } else {


                        Toast toast = Toast.makeText(getActivity(), "This intent is unavailable!", 1);
                        toast.show();
                    }

                }
            }
        });
        builder.setInverseBackgroundForced(true);

        builder.create();
        builder.show();
    }

    /**
     * Handles both picture request codes; results are only acted on for RESULT_OK, and unknown
     * request codes are logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture or pick triggers a back press before the RESULT_OK check below.
        if(resultCode == Activity.RESULT_CANCELED){
          getActivity().onBackPressed();
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE_CAMERA: {

                    // Compresses the captured file, adds the compressed copy to the gallery and
                    // uploads that path.
                    if (currentPicturePath != null) {
                        Uri selectedImage = Uri.fromFile(new File(currentPicturePath));
                        filePath = new CompressPostedImage(getActivity()).compressImage(selectedImage.toString());

                        Utilities.addMediaToGallery(filePath);
                        uploadPic();
                    }

                    break;
                }
                case REQUEST_CODE_ATTACH_IMAGE: {

                    // Gallery picks are confirmed first: "Yes" resolves the returned content URI
                    // to a file path and uploads it, "No" only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Share Image");
                    builder.setMessage("Are you sure you want to share this image");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (data != null) {
                                Uri currFile = data.getData();
                                if (null != currFile) {
                                    filePath = Utilities.getPathFromPhoto(currFile);
                                    uploadPic();
                                }
                            }
                            dialog.dismiss();
                            return;
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create();
                    builder.show();
                    break;
                }


                default:
                    Logger.e("activityResult", "bail due to unknown requestCode=" + requestCode);
            }
        } else
            return;


    }

    /**
     * Sends one file with the current box text as its caption; the two lists are index-aligned,
     * one caption per path, and the box is not cleared here.
     */
    private void uploadPic() {
        ArrayList<String> filePaths = new ArrayList<String>();
        ArrayList<String> captions = new ArrayList<String>();
        filePaths.add(filePath);
        captions.add(messsageEditText.getText().toString());
        SoldeLorSDK.getInstance(getActivity()).sendMedia(cId, preAdminId, bId, sType, bName, userName, filePaths, captions);


    }

    /**
     * Holds one row's views and the message bound to it; MessageAdapter builds one for each
     * freshly inflated row and calls update once on it.
     */
    public class ChatListRowHolderEx {
        public TextView timeTextView;
        public TextView messageTextView;
        public View contactView;
        public TextView nameTextView;
        public TextView phoneTextView;
        public ImageView addContactButton;
        public ImageView checkImage;
        public ImageView halfCheckImage;
        public TextView pic_count;


        TextView productName;
        ImageView productImg;
        RatingBar ratingBar;
        TextView originalPrice;
        TextView disPrice;
        public ImageView addToFav;
        ImageView addTocart;

        private ImageView photoImage;
        private ConversationItem message;
        private ImageView sent_icon;
        private ImageView waiting_icon;
        private ImageView delivered_icon;
        TextView duration_txt;


        private String product_id;


        /**
         * Looks up every view any of the row layouts might have; ids absent from the inflated
         * layout leave their field null, and update checks several of these before use.
         */
        public ChatListRowHolderEx(View v, String msgType, ConversationItem message) {

            this.message = message;
            timeTextView = (TextView) v.findViewById(R.id.chat_time_text);
            sent_icon = (ImageView) v.findViewById(R.id.sent_icon);
            waiting_icon = (ImageView) v.findViewById(R.id.waiting_icon);
            delivered_icon = (ImageView) v.findViewById(R.id.delivered_icon);
            messageTextView = (TextView) v.findViewById(R.id.message_text);
            productImg = (ImageView) v.findViewById(R.id.productImg);
            productName = (TextView) v.findViewById(R.id.productName);
            ratingBar = (RatingBar) v.findViewById(R.id.stars);
            originalPrice = (TextView) v.findViewById(R.id.originalPrice);
            disPrice = (TextView) v.findViewById(R.id.disPrice);
            addTocart = (ImageView) v.findViewById(R.id.addTocart);
            addToFav = (ImageView) v.findViewById(R.id.favourite_chat);
            photoImage = (ImageView) v.findViewById(R.id.chat_photo_image);
            pic_count = (TextView) v.findViewById(R.id.pic_count);

        }


        /**
         * Splits the bound message's product description on '::'; it throws when the message has
         * no product or description, and its caller catches that.
         */
        private String[] merchantDiscription() {
            Product pd = message.getPd();
            String merchantDescription[] = pd.getProduct_description().split("::");
            return merchantDescription;
        }

        /**
         * Binds the row in this order: merchant header fill-in, type-specific content, cart and
         * wishlist taps, timestamp, then delivery icons.
         */
        public void update(View convertView) {

            String msgType = message.getMsgType();


            try {

                // Reads the header on the fragment's root view, not on this row; while it is still
                // empty, the bound message's description supplies the location and merchant JSON.
                TextView textPlExtra = (TextView)ChatListFragment.this.convertView.findViewById(R.id.textView_merchantlocation);
                String textXtra = textPlExtra.getText().toString().trim();
                if (textXtra.length() <= 0) {
                    String merchantDiscription[] = merchantDiscription();
                    merchantLocation = merchantDiscription[0];

                    merchantInfo = new JSONObject(merchantDiscription[3].trim());
                    ((TextView)ChatListFragment.this.convertView.findViewById(R.id.textView_merchantlocation)).setText(merchantLocation);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Text rows: the body is shown only when the inflated text view already holds
            // non-blank text and the message body is non-null; otherwise the text view is hidden.
            if ((msgType != null && msgType.equals("2-1"))) {


                if (messageTextView != null && !messageTextView.getText().toString().trim().equalsIgnoreCase("")) {
                    if (message.getMessage() != null) {
                        messageTextView.setText(message.getMessage());
                        Utils.setFont(getActivity(), messageTextView, 2);
                        messageTextView.setVisibility(View.VISIBLE);
                    } else {
                        messageTextView.setVisibility(View.GONE);
                    }
                } else {
                    messageTextView.setVisibility(View.GONE);
                }


            } else if ((msgType != null && msgType.equals("2-6"))) {
                // Product-card rows need productImg from the card layout; layouts without it bind
                // no product content.
                if (productImg != null) {
                    final Product pd = message.getPd();


                    try {

                        // merchantInfo is parsed here only while nothing has set it yet, from the
                        // same fourth description part.
                        if (merchantInfo == null) {
                            String merchantDiscription[] = pd.getProduct_description().split("::");
                            merchantInfo = new JSONObject(merchantDiscription[3].trim());
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (pd != null) {

                        productName.setText(pd.getProduct_name());
                        Utils.setFont(getActivity(), productName, 1);
                        product_id = pd.getProduct_id();

                        // Local class so the name and the image share one tap action: open the
                        // product detail for product_id and end selection mode.
                        class OnClickCustom implements View.OnClickListener {
                            @Override
                            public void onClick(View v) {
                                Utils.openProductDetail(getActivity(), product_id, pd.getProduct_name(), "", "ChatList");
                                if (mActionMode != null) {
                                    mActionMode.finish();
                                    mActionMode = null;
                                }
                            }
                        }

                        productName.setOnClickListener(new OnClickCustom());
                        productImg.setOnClickListener(new OnClickCustom());

                        String imageUrl = Utilities.decodeUrl(pd.getProduct_image());
                        volleyimgloader.get(imageUrl, ImageLoader.getImageListener(productImg,
                                R.drawable.default_image, R.drawable.default_image));

                        // The fragment-wide routing type decides this, not the message: type "0"
                        // hides add-to-cart, every other type shows it.
                        if ("0".equals(sType))
                            addTocart.setVisibility(View.GONE);
                        else
                            addTocart.setVisibility(View.VISIBLE);

                        if (pd.getRating() != null) {
                            // A rating that is not a number shows no stars.
                            ratingBar.setRating(Utils.parseFloat(pd.getRating()));

                        }
                        // Example: price "499" shows "(Rs.499)" struck through; a null or empty
                        // price hides the view.
                        if (pd.getProduct_price() != null && pd.getProduct_price().length() > 0) {
                            String price = "(Rs." + pd.getProduct_price() + ")";
                            originalPrice.setText(price);
                            Utils.setFont(getActivity(), originalPrice, 2);
                        } else {
                            originalPrice.setVisibility(View.GONE);
                        }
                        if (pd.getProduct_discounted_price() != null) {
                            disPrice.setText("Rs." + pd.getProduct_discounted_price());
                            Utils.setFont(getActivity(), disPrice, 2);
                        } else {
                            disPrice.setVisibility(View.GONE);
                        }

                        // The strike-through flag is applied even when the price view was hidden
                        // above.
                        originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    }
                }

            } else if (msgType != null && "2-2".equals(msgType)) {


                // Photo rows use only the first media entry for the image and caption; further
                // entries only change the picture count.
                String imgUrl = null;
                if (message.getMel() != null && message.getMel().size() > 0) {
                    Media media = message.getMel().get(0);
                    if (media != null) {
                        Logger.d(getClass().getName(), "media url============  " + media.getmBUrl() + media.getmUrl());

                        // The network URL is the base string followed directly by the path string.
                        imgUrl = media.getmBUrl() + media.getmUrl();
                    }


                    // A local path takes precedence: an existing file is decoded through ChatCache
                    // at 200x200, a missing file shows the launcher icon, and only without a local
                    // path is the network URL loaded.
                    if (media.getlPath() != null) {
                        File imgFile = new File(media.getlPath());

                        if (imgFile.exists()) {
                            Logger.d(getClass().getName(), "local path==========   " + media.getlPath());

                            photoImage.setImageBitmap(ChatCache.getInstance().getBitmapFromPath("file://"+media.getlPath(),200,200));

                        } else {
                            photoImage.setImageResource(R.drawable.ic_launcher);
                        }
                    } else {
                        volleyimgloader.get(Utilities.decodeUrl(imgUrl), ImageLoader.getImageListener(photoImage,
                                R.drawable.default_image, R.drawable.default_image));
                    }

                    if (messageTextView != null) {
                        if (message.getMel().get(0).getCaption() != null) {
                            messageTextView.setText(message.getMel().get(0).getCaption());
                            messageTextView.setVisibility(View.VISIBLE);
                        } else {
                            messageTextView.setVisibility(View.GONE);
                        }

                    }
                    if (pic_count != null) {
                        if (message.getMel().size() > 1) {
                            pic_count.setVisibility(View.VISIBLE);
                            // Example: three media entries show "3 Pictures"; a single entry hides
                            // the count.
                            pic_count.setText(message.getMel().size() + " Pictures");
                        } else
                            pic_count.setVisibility(View.GONE);

                    }
                    if (photoImage != null) {
                        photoImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The whole message travels to FullViewScreen as an extra, so that
                                // screen reads its media from it.
                                Intent in = new Intent(activity, FullViewScreen.class);

                                in.putExtra("message", message);
                                startActivity(in);

                            }
                        });


                    }
                }

            }


            // Every row whose layout has the cart button gets this handler, whatever its message
            // type.
            if (addTocart != null) {
                addTocart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // Non-cancelable; it is closed by onGetCartResponse or onGetCartError,
                            // or by the catch at the end of this handler.
                            customProgressDialog = CustomProgressDialog.show(activity, "", "");
                            try {
                                customProgressDialog.setCancelable(false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Product pd = message.getPd();
                            final ProductBean bean = new ProductBean();
                            String product_description = pd.getProduct_description();
                            String description = null;
                            boolean hasVariantOptions = false;
                            // With description "L::true::{cart}::{m}", part 1 parses to true and
                            // part 2 is the cart JSON; an empty description leaves description
                            // null, the parse below throws, and cart_product stays null.
                            if (product_description != null && product_description.length() >= 1) {
                                String productDesc[] = product_description.split("::");
                                hasVariantOptions = Boolean.parseBoolean(productDesc[1]);
                                description = productDesc[2];
                            }
                            JSONObject jsonObject = null, cart_product = null;
                            try {
                                jsonObject = new JSONObject(description);
                                jsonObject = jsonObject.getJSONObject("cart_products");
                                // cart_products is keyed by product id, and its value is a JSON
                                // string that is parsed again here.
                                cart_product = new JSONObject(jsonObject.getString(pd.getProduct_id().trim()));

                                Logger.d("Test1234", "jsonObject1 = " + jsonObject.toString());

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                // Each bean field comes from the cart entry; an empty name or
                                // image is filled from the product itself further down.
                                bean.setList_price(JsonUtils.getString("listPrice", cart_product));
                                bean.setPrice(JsonUtils.getString("price", cart_product));
                                bean.setTimestamp(JsonUtils.getString("timestamp", cart_product));
                                bean.setFree_shipping(JsonUtils.getString("freeShipping", cart_product));
                                bean.setWebsite_link(JsonUtils.getString("websiteLink", cart_product));
                                bean.setAmount(JsonUtils.getString("availableQty", cart_product));

                                if (!Utils.objectValidator(bean.getProduct())) {
                                    try {
                                        bean.setProduct(pd.getProduct_name());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                bean.setShort_description(JsonUtils.getString("fullDescription", cart_product));
                                JSONArray jArr = JsonUtils.getJsonArray("imageUrls", cart_product);
                                try {
                                    // Only the first image URL is used; when it cannot be read,
                                    // the product's own image is used instead.
                                    bean.setImage_url(jArr.get(0).toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (!Utils.objectValidator(bean.getImage_url())) {
                                    try {

                                        bean.setImage_url(pd.getProduct_image());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                                bean.setSocial_share_msg(JsonUtils.getString("socialShareMsg", cart_product));

                                try {
                                    bean.setCoupon_code(JsonUtils.getString("coupon_code", cart_product));
                                    bean.setCoupon_code(JsonUtils.getString("coupon_on_cod", cart_product));
                                    bean.setCoupon_once_per_user(JsonUtils.getString("coupon_once_per_user", cart_product));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                bean.setThird_price(JsonUtils.getString("thirdPrice", cart_product));

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Uses the product_id set in update(), which is assigned only while
                            // binding a product-card row.
                            bean.setProduct_id(product_id);
                            // Products with variants fetch their options first and show a chooser;
                            // the rest go straight into the cart with quantity 1 and an empty
                            // options object.
                            if (hasVariantOptions) {
                                GetVariantsNetworkResponse obj = new GetVariantsNetworkResponse(bean, (GetCartListener) ChatListFragment.this);
                                NetworkRequest<String> networkRequest = new NetworkRequest<>(activity, String.class, obj);
                                networkRequest.setRequestMethod(Request.Method.GET);
                                networkRequest.execute(Constants.variants_api + bean.getProduct_id());
                            } else {
                                CartProductBean productBean = new CartProductBean();
                                productBean.product_id = bean.getProduct_id();
                                productBean.quantity = 1;
                                productBean.selectedOptionsId = new JSONObject();
                                CartUtils.addToCart(activity, ((GetCartListener) ChatListFragment.this), productBean, null, true, -1, false, 0, "", "", 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CustomProgressDialog.dismiss(customProgressDialog);
                        }

                    }
                });
            }

            try {

                if (addToFav != null) {

                    // Whether product_id is in the shared wishlist id list decides both the icon
                    // and whether a tap removes or adds.
                    if (Constants.wishlistIdList != null && Constants.wishlistIdList.contains(product_id)) {
                        addToFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_wishlist_selected));

                    } else {
                        addToFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_wishlist_unselected));
                    }
                    addToFav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                // Cancelable, unlike the cart dialog; each wishlist callback
                                // closes it.
                                customProgressDialog = CustomProgressDialog.show(activity, "", "");
                                try {
                                    customProgressDialog.setCancelable(true);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                final Product pd = message.getPd();
                                JSONObject jsonObject = null;

                                // A row without a product description throws here and the outer
                                // catch ends the tap.
                                String productDesc[] = pd.getProduct_description().split("::");

                                // Puts the shared merchantLocation back into the fragment header
                                // when it is non-empty.
                                TextView txt = (TextView)ChatListFragment.this.convertView.findViewById(R.id.textView_merchantlocation);
                                if (null != merchantLocation && !merchantLocation.equalsIgnoreCase(""))
                                txt.setText(merchantLocation);

                                boolean hasVariantOptions = Boolean.parseBoolean(productDesc[1]);
                                String description = productDesc[2];
                                JSONObject cart_product = null;
                                try {
                                    jsonObject = new JSONObject(description);
                                    jsonObject = jsonObject.getJSONObject("cart_products");
                                    // The cart entry is read here as a JSON object, whereas the
                                    // cart handler reads it as a string and parses it again.
                                    cart_product = jsonObject.getJSONObject(pd.getProduct_id());


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // The add call takes a list; it holds only this product, with an
                                // empty item id.
                                List<WishlistBean> favouriteItems = new ArrayList<WishlistBean>();
                                WishlistBean wishlistBean;
                                wishlistBean = new WishlistBean();
                                wishlistBean.product_id = product_id;
                                wishlistBean.item_id = "";

                                favouriteItems.add(wishlistBean);

                                if (Constants.wishlistIdList != null && Constants.wishlistIdList.contains(product_id)) {

                                    CartUtils.removeToWishList(activity, wishlistBean, new GetWishlistListener() {
                                        @Override
                                        public void onAddToWishlistResponse(boolean noDataFound, int message) {


                                        }

                                        @Override
                                        public void onRemoveToWishlistResponse(boolean returnData, int message) {
                                            try {
                                                // A true result shows the unselected icon; false
                                                // keeps the selected one.
                                                if (returnData) {
                                                    addToFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_wishlist_unselected));

                                                } else {
                                                    addToFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_wishlist_selected));

                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            CustomProgressDialog.dismiss(customProgressDialog);
                                        }

                                        @Override
                                        public void onGetWishlistResponse(Wishlist returnData, int message) {
                                            CustomProgressDialog.dismiss(customProgressDialog);

                                        }

                                        @Override
                                        public void onWishlistError(int message) {
                                            CustomProgressDialog.dismiss(customProgressDialog);
                                        }
                                    }, -1);

                                    // The tracking event is sent as soon as the request is made,
                                    // without waiting for its result.
                                    GoogleTracker.trackEvents("Saved Product", "removed",
                                            cart_product.getString("product") + " - "
                                                    + cart_product.getString("product_id"),
                                            activity);

                                } else {


                                    CartUtils.addToWishList(activity, favouriteItems, new GetWishlistListener() {
                                        @Override
                                        public void onGetWishlistResponse(Wishlist returnData, int message) {

                                        }

                                        @Override
                                        public void onAddToWishlistResponse(boolean noDataFound, int message) {
                                            try {
                                                // A true flag shows the selected icon; false shows
                                                // the plain wishlist icon.
                                                if (noDataFound) {
                                                    addToFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_wishlist_selected));

                                                } else {
                                                    addToFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_wishlist));

                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            CustomProgressDialog.dismiss(customProgressDialog);
                                        }

                                        @Override
                                        public void onRemoveToWishlistResponse(boolean noDataFound, int message) {

                                        }

                                        @Override
                                        public void onWishlistError(int message) {
                                            CustomProgressDialog.dismiss(customProgressDialog);
                                        }
                                    }, -1, "ChatList");

                                    GoogleTracker.trackEvents("Saved Product", "added",
                                            cart_product.getString("product") + " - "
                                                    + cart_product.getString("product_id"),
                                            activity);
                                    Map<String, Object> eventMap = new HashMap<String, Object>();
                                    eventMap.put("action_type", "add_to_favorites");
                                    eventMap.put("action_value", cart_product.getString("product_id"));
                                    // list_price has to parse as a double; if it fails, the outer
                                    // catch skips the remaining trackers.
                                    eventMap.put("price", Double.parseDouble(cart_product.getString("list_price")));

                                    AdWordsRemarketingTracker
                                            .getAdWordsRemarketingTracker(activity)
                                            .reportWithConversionId(eventMap);
                                    AppsFlyerTracker.trackEvent(getActivity(), "Product favourited", cart_product.getString("product_id"));
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }

            if (timeTextView != null) {
                // The stored timestamp is treated as GMT and shown in the device's default zone.
                String timeStamp = Utilities.convertTime1(String.valueOf(message.gettStamp()), TimeZone.getTimeZone("GMT"), TimeZone.getDefault());
                timeTextView.setText(timeStamp);
                Utils.setFont(getActivity(), timeTextView, 2);

            }

            int status = message.getStatus();

            // 2 = delivered, 1 = sent, 0 = waiting
            if (delivered_icon != null && sent_icon != null && waiting_icon != null) {
                if (status == 2) {

                    delivered_icon.setVisibility(View.VISIBLE);
                    sent_icon.setVisibility(View.GONE);
                    waiting_icon.setVisibility(View.GONE);
                } else if (status == 1) {
                    delivered_icon.setVisibility(View.GONE);
                    sent_icon.setVisibility(View.VISIBLE);
                    waiting_icon.setVisibility(View.GONE);

                } else if (status == 0) {
                    delivered_icon.setVisibility(View.GONE);
                    sent_icon.setVisibility(View.GONE);
                    waiting_icon.setVisibility(View.VISIBLE);
                } else {
                    // Any status outside 0 to 2 hides all three icons.
                    delivered_icon.setVisibility(View.GONE);
                    sent_icon.setVisibility(View.GONE);
                    waiting_icon.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * Handles the variants request for one product: parseData fills the bean's options and, for an
     * object response, shows the option chooser, while the cart listener is told the request ended
     * in either case.
     */
    class GetVariantsNetworkResponse implements NetworkRequest.ResponseListener<String> {

        private ProductBean productBean;
        private GetCartListener getCartListener;

        public GetVariantsNetworkResponse(ProductBean productBean, GetCartListener getCartListener) {
            this.productBean = productBean;
            this.getCartListener = getCartListener;
        }

        @Override
        public String parseData(String response) {

            // A null body gives "fail" without any parsing.
            if (null != response)
                return parseNetworkResponseData(response, productBean);

            return "fail";

        }

        @Override
        public void onResponse(String parsedResponse) {
            if (getCartListener != null) {
                getCartListener.onGetCartError(0);
            }
        }

        @Override
        public void onError(VolleyError error) {
            if (getCartListener != null) {
                getCartListener.onGetCartError(0);
            }

            if (Utils.checkInternetConnection(getActivity())) {
                Toast.makeText(getActivity(), getString(com.veldania.R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(com.veldania.R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Returns "success" only for a success status with an array or object response; a
         * JSONException gives "fail", and any other exception keeps the value reached so far.
         */
        private String parseNetworkResponseData(String response, final ProductBean productBean) {


            String parsedResponse = "fail";

            try {
                JSONObject jsonResponse = new JSONObject(response);
                String status = JsonUtils.getString("status", jsonResponse);
                if (null != status && status.equalsIgnoreCase("success")) {


                    final Object resp = jsonResponse.get("response");

                    if (null != resp) {
                        // Array form: each entry may give an option_id and value, plus a variants
                        // object whose entry under that value supplies the option and variant
                        // names; no chooser is shown for this form.
                        if (resp instanceof JSONArray) {

                            JSONArray jResponse = (JSONArray) resp;

                            for (int i = 0; i < jResponse.length(); i++) {

                                JSONObject jsonParam = jResponse.getJSONObject(i);

                                if (null != jsonParam && jsonParam.has("option_id") && jsonParam.has("value")) {
                                    productBean.setProduct_options(jsonParam.getString("option_id"), jsonParam.getString("value"));
                                }

                                // JSONObject.get throws when "variants" is absent, which leaves
                                // the loop through the JSONException catch and yields "fail".
                                if (jsonParam.get("variants") instanceof JSONObject) {
                                    try {
                                        JSONObject jsonVariants = jsonParam.getJSONObject("variants").getJSONObject(jsonParam.getString("value"));
                                        productBean.setProduct_options_Name(jsonParam.getString("option_name"), jsonVariants.getString("variant_name"));
                                    } catch (Exception ex) {
                                        Logger.log(ex);
                                    }
                                }

                            }

                            parsedResponse = "success";

                        } else if (resp instanceof JSONObject) {

                            JSONObject jResponse = (JSONObject) resp;

                            // Object form: every key is an option id, and its value is stored as a
                            // string; object values also supply option and variant names when they
                            // carry variants.
                            Iterator iterator = jResponse.keys();

                            while (iterator.hasNext()) {
                                String optionId = (String) iterator.next();
                                productBean.setProduct_options(optionId, jResponse.getString(optionId));

                                if (jResponse.get(optionId) instanceof JSONObject) {
                                    JSONObject jsonParam = jResponse.getJSONObject(optionId);

                                    if (jsonParam.has("variants")) {
                                        if (jsonParam.get("variants") instanceof JSONObject) {
                                            try {
                                                JSONObject jsonVariants = jsonParam.getJSONObject("variants").getJSONObject(jsonParam.getString("value"));
                                                productBean.setProduct_options_Name(jsonParam.getString("option_name"), jsonVariants.getString("variant_name"));
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                                }
                            }

                            // The chooser is posted to the UI thread and receives the raw response
                            // object.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    new ShowAddToCartPopUp(activity, productBean, new AddToCartInterface() {
                                        @Override
                                        public void addProduct(JSONObject selectedOptionsId) {

                                            // Opens the progress dialog again only when one exists
                                            // and has been closed, as onResponse does; a null
                                            // field means no dialog is shown.
                                            if (customProgressDialog != null && !customProgressDialog.isShowing()) {
                                                customProgressDialog = CustomProgressDialog.show(activity, "", "");
                                                customProgressDialog.setCancelable(false);
                                            }

                                            CartProductBean productBean1 = new CartProductBean();
                                            productBean1.product_id = productBean.getProduct_id();
                                            productBean1.quantity = 1;
                                            productBean1.selectedOptionsId = selectedOptionsId;
                                            // Same cart call as the no-variant path, but carrying
                                            // the options picked in the popup.
                                            CartUtils.addToCart(activity, ((GetCartListener) ChatListFragment.this), productBean1, null, true, -1, false, 0, "", "", 0);
                                        }
                                    }).showPopUp((JSONObject) resp);
                                }
                            });
                            parsedResponse = "success";
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.log(e);
                parsedResponse = "fail";
            } catch (Exception ex) {
                Logger.log(ex);
            }

            return parsedResponse;
        }
    }

    /**
     * Returns the SDK's context id for this conversation, or null when the lookup throws.
     */
    public String getContextId() {
        String contextId = null;

        try {
            contextId = SoldeLorSDK.getInstance(getActivity()).getContextId(cId);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return contextId;
    }


    /**
     * Posts to the UI thread, so SDK callbacks can call it; without a business name it changes
     * nothing, and without a user name the subtitle is cleared.
     */
    public void setChatTitle() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bName != null && bName.length() > 0) {
                        Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), "Chat with " + bName);

                        if (userName != null && userName.length() > 0) {
                            try {
                                // Example: userName "Kim" gives "Kim on chat", with the first
                                // three characters in dark grey and all eleven at 0.8 size.
                                SpannableString s = new SpannableString(userName + " on chat");
                                s.setSpan(new ForegroundColorSpan(Color.parseColor("#353535")), 0, userName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                s.setSpan(new RelativeSizeSpan((float) 0.8), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(s);
                            } catch (Exception ex) {
                                Logger.log(ex);
                            }
                        } else
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
                    }

                } catch (Exception ex) {
                    Logger.log(ex);
                }

            }
        });

    }


    /**
     * Carries the rating values read from merchantInfo at tap time, so the merchant screen gets
     * them alongside the fetched details.
     */
    class MerchantDetailTask implements NetworkRequest.ResponseListener<String> {
        private String companyId;
        private float merchantRating;
        private int positiveRating;
        private int totalRatingValue;


        public MerchantDetailTask(String companyId, float merchantRating, int positiveRating, int totalRatingValue) {

            this.companyId = companyId;
            this.merchantRating = merchantRating;
            this.positiveRating = positiveRating;
            this.totalRatingValue = totalRatingValue;
        }

        @Override
        public String parseData(String response) {
            // Passes the body through unchanged; parsing happens in onResponse.
            return response;
        }

        @Override
        public void onResponse(String parsedResponse) {

            // Closes the dialog first, so it ends even when parsing fails.
            CustomProgressDialog.dismiss(customProgressDialog);
            String status = "";
            if (null != parsedResponse) {
                try {
                    JSONObject jresponse = new JSONObject(parsedResponse);
                    status = JsonUtils.getString("status", jresponse);
                    // Only a success status with a response object opens the merchant screen; any
                    // other body ends without visible change.
                    if (status != null && status.equalsIgnoreCase("success")) {

                        JSONObject responseObj = JsonUtils.getJsonObject("response", jresponse);


                        if (responseObj != null) {
                            MerchantDetailsFragment detailFragment = new MerchantDetailsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putFloat("merchant_rating_value", merchantRating);
                            bundle.putInt("positive_rating_value", positiveRating);
                            bundle.putInt("total_rating_value", totalRatingValue);
                            bundle.putString("company_id", companyId);
                            bundle.putString("data", responseObj.toString());
                            detailFragment.setArguments(bundle);

                            ((VeldaniaBaseActivity) activity).addFragment(detailFragment, "default");
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }


            }
        }

        @Override
        public void onError(VolleyError error) {


            CustomProgressDialog.dismiss(customProgressDialog);

            if (Utils.checkInternetConnection(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * ArrayAdapter keeps the given list, so add() grows the same list that this class reads
     * through its list field.
     */
    public class MessageAdapter extends ArrayAdapter<ConversationItem> {
        Context context;
        /**
         * msgids follows the selected positions as message ids, in the order they were selected.
         */
        ArrayList<String> msgids;
        String emaiid_user;
        String msg;
        private SparseBooleanArray mSelectedItemsIds;

        private List<ConversationItem> list;


        public MessageAdapter(Context context, int resource, List<ConversationItem> objects) {
            super(context, resource, objects);

            this.context = context;
            mSelectedItemsIds = new SparseBooleanArray();
            msgids = new ArrayList<String>();
            this.list = objects;
        }

        /**
         * Sets the new status on every item whose id matches and redraws after each match; a null
         * msgId throws, which the calling handler catches.
         */
        public void updateDelivery(String msgId, int status) {

            for (int i = 0; i < list.size(); i++) {
                ConversationItem item = list.get(i);

                if (msgId.equals(item.getMsgId())) {
                    item.setStatus(status);
                    pos = currentPosition;
                    notifyDataSetChanged();
                }
            }


        }

        /**
         * Known types always get a freshly inflated view, ignoring the recycled one, so each such
         * row gets a new holder and update() runs on every call; an unknown type returns the
         * recycled view as it is, or null after a Crashlytics log.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ConversationItem currentMessage = list.get(position);
            String msgType = currentMessage.getMsgType();

            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Outgoing or incoming is decided by comparing the sender id with the SDK user id,
            // ignoring case; "2-1-b" shares the text layouts.
            if ("2-1".equals(msgType) || "2-1-b".equals(msgType)) {

                if (SoldeLorSDK.getUserId().equalsIgnoreCase(currentMessage.getSrcId())) {
                    convertView = vi.inflate(R.layout.chat_outgoing_text_layout, null);
                } else {
                    convertView = vi.inflate(R.layout.chat_incoming_text_layout, null);
                }
            } else if ("2-6".equals(msgType)) {
                if (SoldeLorSDK.getUserId().equalsIgnoreCase(currentMessage.getSrcId())) {
                    convertView = vi.inflate(R.layout.business_context_outgoing, null);

                } else {
                    convertView = vi.inflate(R.layout.business_context_incoming, null);

                }
            } else if ("2-2".equals(msgType)) {
                if (SoldeLorSDK.getUserId().equalsIgnoreCase(currentMessage.getSrcId())) {
                    convertView = vi.inflate(R.layout.chat_outgoing_photo_layout, null);

                } else {
                    convertView = vi.inflate(R.layout.chat_incoming_photo_layout, null);

                }
            }

            ChatListRowHolderEx rowHolder = null;
            if (convertView != null) {
                rowHolder = (ChatListRowHolderEx) convertView.getTag();

                // A tag is only found on a recycled view passed through for an unknown type, and
                // that view is returned without rebinding.
                if (rowHolder == null) {

                    rowHolder = new ChatListRowHolderEx(convertView, currentMessage.getMsgType(), currentMessage);
                    convertView.setTag(rowHolder);
                    rowHolder.update(convertView);
                }
            } else {
                Crashlytics.log("convertView is null in ChatListFragment");
            }


            return convertView;
        }

        /**
         * Counts the positions currently stored as selected.
         */
        public int getSelectedCount() {
            return mSelectedItemsIds.size();
        }


        public SparseBooleanArray getSelectedIds() {
            return mSelectedItemsIds;
        }

        /**
         * Clears both the selected positions and their ids, then redraws; called when selection
         * mode ends.
         */
        public void setSelectedIds() {
            mSelectedItemsIds.clear();
            msgids.clear();
            notifyDataSetChanged();
        }

        /**
         * Example: toggling position 4 twice first adds it and its message id, then removes both.
         */
        public void toggleSelection(int position) {
            selectView(position, !mSelectedItemsIds.get(position));
        }

        /**
         * Resets the positions only; the ids collected in msgids are left as they are.
         */
        public void removeSelection() {
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        public ArrayList<String> getMessageIds() {
            return msgids;
        }

        /**
         * Positions and ids are changed together; deselecting removes the first matching id from
         * msgids.
         */
        public void selectView(int position, boolean value) {
            if (value) {
                mSelectedItemsIds.put(position, value);
                msgids.add(list.get(position).getMsgId());
            } else {
                mSelectedItemsIds.delete(position);
                msgids.remove(list.get(position).getMsgId());
            }
            notifyDataSetChanged();
        }

    }
}
