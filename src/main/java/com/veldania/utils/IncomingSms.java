/*
 * Receiver that reads the PDUs of an incoming SMS and keeps the sender and body of the last PDU.
 * When the sender ends with "SHOPCL" and the body starts with "Your One Time Password", it takes
 * the sixth word without its last character. The whole path runs in one try block, and failures go
 * to Logger.e.
 */
package com.veldania.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

/**
 * class used to read incoming sms in device
 */
public class IncomingSms extends BroadcastReceiver {

    final SmsManager sms = SmsManager.getDefault();
    /**
     * Both fields live on the receiver. userMsg is reset on each receive, but userphoneno keeps
     * the previous sender until a PDU overwrites it.
     */
    private String userphoneno = "";
    private String userMsg = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                userMsg = "";
                // Each pass overwrites the sender and body, so a multipart message keeps only its
                // final part.
                for (int i = 0; i < pdusObj.length; i++) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                    userphoneno = phoneNumber;
                    userMsg = currentMessage.getDisplayMessageBody();
                }
                // Takes the last six characters of the trimmed sender; a sender shorter than six
                // characters throws and lands in the catch.
                String phnNo = userphoneno.trim()
                        .substring(userphoneno.trim().length() - 6, userphoneno.trim().length());
                if (userMsg.equalsIgnoreCase("") == false && phnNo.equalsIgnoreCase("SHOPCL")) {
                    if (userMsg.trim().startsWith("Your One Time Password")) {
                        // Example: "Your One Time Password is 123456." splits into six words, word
                        // 5 is "123456.", and dropping the last character gives "123456".
                        String values = userMsg.trim().split(" ")[5].
                                substring(0, userMsg.trim().split(" ")[5].length()-1);
                        if (values != null && !values.equalsIgnoreCase("")) {

                        }
                    }
                }
            } catch (Exception e) {
                Logger.e("SmsReceiver", "Exception smsReceiver" + e);
            }
        }
    }
}
