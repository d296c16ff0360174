/*
 * Reduces server replies for contact sync and SMS invites to "success" or "failed", depending on
 * whether the numeric "status" field equals 200. The invite parser also shows the server's message
 * as a long toast on the UI thread. It takes the context from the views contract and casts it to
 * Activity to do so. Exceptions are logged rather than thrown.
 */
package com.veldania.parser;

import android.app.Activity;
import android.widget.Toast;

import com.veldania.contracters.ContactListFragmentContracter;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import org.json.JSONObject;

/**
 * Parser Class
 * syn contacts to server parser
 */
public class UserContactsSynServerJsonParser {

    /**
     * Created lazily on the first call to getINSTANCE; the parser has no other state.
     */
    private static UserContactsSynServerJsonParser INSTANCE;

    public static UserContactsSynServerJsonParser getINSTANCE(){
        if(INSTANCE==null){
            synchronized (UserContactsSynServerJsonParser.class){
                INSTANCE = new UserContactsSynServerJsonParser();
            }
        }
        return INSTANCE;
    }

    /**
     * Method to parse syn all contact
     * @param response
     * @return sync success or not
     */
    public String getSynAllContactParserResponse(String response){
        // "failed" is returned for a null or invalid response, a missing status, a status other
        // than 200, or a parse error.
        String status="failed";
        if(Utils.objectValidator(response)){
            try{
                JSONObject jsonObject  = new JSONObject(response);
                if(jsonObject.has("status")){
                    // Only exactly 200 maps to success; for example, 201 gives "failed".
                    status =JsonUtils.getInt("status",jsonObject)==200?"success":"failed";
                }
            }catch (Exception e){
                Logger.log(e);
            }
        }
        return status;
    }

    /**
     * Method to parse responce for sms invite
     * @param response
     * @return status
     */
    public String getSynSMSInviteParserResponse(final ContactListFragmentContracter.Views contracterViews, String response){
        // Same default and status rule as the sync parser.
        String status="failed";
        if(Utils.objectValidator(response)){
            try{
                JSONObject jsonObject  = new JSONObject(response);
                if(jsonObject.has("status")){
                    status =JsonUtils.getInt("status",jsonObject)==200?"success":"failed";
                    if(status.equals("success")){
                        // Runs only once status is already "success"; a missing response or
                        // message leaves it as success and shows no toast.
                        JSONObject jsonResponce =JsonUtils.getJsonObject("response",jsonObject);
                        if(Utils.objectValidator(jsonResponce)){
                            String mes = JsonUtils.getString("message",jsonResponce);
                            if(Utils.objectValidator(mes)){
                                ((Activity)contracterViews.getContextValue()).runOnUiThread(new Runnable() {
                                    // runOnUiThread makes the toast run on the Activity's UI
                                    // thread, whatever thread the parse runs on.
                                    public void run() {
                                        Toast.makeText(contracterViews.getContextValue(),mes, Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                        }
                        status="success";
                    }
                }
            }catch (Exception e){
                // If the context cast or toast setup throws after the status was set to success,
                // the exception is logged and "success" is still returned.
                Logger.log(e);
            }
        }
        return status;
    }
}
