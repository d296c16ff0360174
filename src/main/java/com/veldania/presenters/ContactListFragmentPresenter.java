/*
 * Presenter for the refer-and-earn contact list, working through a Views interface that the
 * fragment implements. On start it checks the contacts permission and, if granted, copies phone
 * contacts into the local table on a background task the first time. It then has the view load and
 * show them. The sync button requests the permission, and the SMS button gathers selected contacts
 * into a JSON body and posts it to the invite endpoint. clearAllRefrences nulls the view, and
 * every later callback checks for that.
 */
package com.veldania.presenters;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.bean.myaccount.UserContactBean;
import com.veldania.contracters.ContactListFragmentContracter;
import com.veldania.db.ExecutionQueryUserContacts;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.UserContactsSynServerJsonParser;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Drives the contact list of refer and earn: reads the phone's contacts into the local contact
 * table once the user allows it, lists them (all selected), and sends an SMS invite to the
 * selected ones.
 */
public class ContactListFragmentPresenter implements ContactListFragmentContracter.Presenter {

    /**
     * Request code of the contacts permission asked from the sync button.
     */
    public static final int REQUEST_READ_CONTACTS = 131;

    /**
     * Set to null by clearAllRefrences. Async callbacks check it, because the fragment may be gone
     * when they run.
     */
    private ContactListFragmentContracter.Views view;

    public ContactListFragmentPresenter(ContactListFragmentContracter.Views view) {
        this.view = view;
    }

    @Override
    public void initViews(View rootView) {
        // Order matters: views must be bound and defaults set before the permission check, which
        // may start loading the list.
        view.initViews(rootView);
        view.setDefaultValues();
        view.checkForSyncPermission();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the select-all checkbox is handled; other checkboxes are ignored.
        if (view != null && buttonView.getId() == R.id.cb_select_all) {
            view.selectAllContacts(isChecked);
        }
    }

    /**
     * Fills the contact table from the phone's contacts when it is empty, off the main thread,
     * then shows the list.
     */
    @Override
    public void initUserContactHelper() {
        if (view == null || view.getContextValue() == null) {
            return;
        }
        // The application context is captured so the background task does not keep the activity
        // alive.
        final Context context = view.getContextValue().getApplicationContext();
        view.showProgressDialog();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ExecutionQueryUserContacts query = new ExecutionQueryUserContacts(context);
                try {
                    // The phone is read only while the table is empty; once it holds any row,
                    // later phone changes are not copied.
                    if (query.countNoOfRowInDb() == 0) {
                        readPhoneContacts(context, query);
                    }
                } catch (Exception e) {
                    Logger.log(e);
                } finally {
                    // The database is closed even when reading or inserting fails.
                    query.closeDatabase();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The view may have been cleared while the task ran, in which case the result is
                // dropped.
                if (view != null) {
                    view.getUserContactList();
                    view.displayUserContactList();
                }
            }
        }.execute();
    }

    private void readPhoneContacts(Context context, ExecutionQueryUserContacts query) {
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 is the name and 1 is the number.
                String name = cursor.getString(0);
                String phone = cursor.getString(1);
                if (phone != null) {
                    // Keeps only digits and '+'. Example: "+1 (555) 010-9999" is stored as
                    // "+15550109999". Rows with no number are skipped.
                    query.insertReport(name, phone.replaceAll("[^0-9+]", ""), "", "0");
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<UserContactBean> getUserContactList() {
        // Opens and closes the database on every call and returns every stored row.
        ExecutionQueryUserContacts query = new ExecutionQueryUserContacts(view.getContextValue());
        try {
            return query.getAllContactsRecord();
        } finally {
            query.closeDatabase();
        }
    }

    /**
     * The user id and the name and number of every selected contact.
     */
    @Override
    public JSONObject createRequestForSmsInvite(List<UserContactBean> list) {
        JSONObject request = new JSONObject();
        try {
            request.put("user_id", SharedPrefUtils.getString(view.getContextValue(), "user_id", ""));
            JSONArray contacts = new JSONArray();
            if (list != null) {
                for (UserContactBean bean : list) {
                    // Unselected contacts are left out, so the array can end up empty.
                    if (bean.isSelected) {
                        JSONObject contact = new JSONObject();
                        contact.put("name", bean.name);
                        contact.put("phone", bean.phoneNo);
                        contacts.put(contact);
                    }
                }
            }
            request.put("contacts", contacts);
        } catch (Exception e) {
            // On a JSON error the partly built object is still returned, possibly without
            // "contacts", which the sender treats as nothing selected.
            Logger.log(e);
        }
        return request;
    }

    /**
     * Sends the SMS invite for the selected contacts.
     */
    @Override
    public void syncSelectedContactForInvite() {
        if (view == null) {
            return;
        }
        final Context context = view.getContextValue();
        // The body is built through the view, which supplies its current list to
        // createRequestForSmsInvite.
        JSONObject request = view.createRequestForSmsInvite();
        // A missing or empty contacts array shows a prompt and sends nothing.
        if (request == null || request.optJSONArray("contacts") == null || request.optJSONArray("contacts").length() == 0) {
            Toast.makeText(context, "Please select a contact to invite", Toast.LENGTH_SHORT).show();
            return;
        }
        view.showProgressDialog();
        NetworkRequest<String> networkRequest = new NetworkRequest<>(context, String.class,
                new NetworkRequest.ResponseListener<String>() {
                    @Override
                    public String parseData(String response) {
                        return UserContactsSynServerJsonParser.getINSTANCE().getSynAllContactParserResponse(response);
                    }

                    @Override
                    public void onResponse(String status) {
                        if (view != null) {
                            view.dismissProgressDialog();
                        }
                        // Only the status "success" counts as sent; any other parsed status shows
                        // the server error.
                        Toast.makeText(context, "success".equals(status) ? "Invite sent to your friends"
                                : context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (view != null) {
                            view.dismissProgressDialog();
                        }
                        Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                });
        networkRequest.setRequestMethod(Request.Method.POST);
        networkRequest.setSoaRequest(true);
        networkRequest.setSecureRequest(true);
        networkRequest.setBody(request.toString());
        // POST to the secure SOA host's SMS invite endpoint, with the JSON built above as the
        // body.
        networkRequest.execute(Constants.SoaHostNameSecure + "v1/user/referral/smsinvite");
    }

    @Override
    public void clearAllRefrences() {
        view = null;
    }

    /**
     * Lists the contacts when reading them is allowed; otherwise shows the sync view, whose
     * button asks for the permission.
     */
    @Override
    public void checkForSyncPermission() {
        if (view == null) {
            return;
        }
        Context context = view.getContextValue();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            view.initUserContactHelper();
        } else {
            view.displayUserContactList();
        }
    }

    @Override
    public void onClick(View v) {
        if (view == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_syncnow:
                Context context = view.getContextValue();
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    view.initUserContactHelper();
                } else if (context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
                }
                break;
            case R.id.btn_refer_now_via_sms:
                // Sending goes through the view, which calls back into
                // syncSelectedContactForInvite.
                view.syncSelectedContactForInvite();
                break;
            default:
                break;
        }
    }
}
