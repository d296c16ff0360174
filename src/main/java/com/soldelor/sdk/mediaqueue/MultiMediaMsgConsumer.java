/*
 * Worker thread that takes MediaData items from a shared BlockingQueue one at a time. For each
 * item it uploads the item's files, together with its message serialized to JSON by Gson, to the
 * item's URL. The outcome is reported by broadcasting an Intent that carries the message's cmi as
 * msgId and a status: 1 when the server code is "200" and 2 for every other outcome. The loop runs
 * until an exception escapes it; the item being handled is then put back on the queue and the
 * thread ends.
 */
package com.soldelor.sdk.mediaqueue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.gson.Gson;
import com.soldelor.android.Constants;
import com.soldelor.android.HTTPHandler;
import com.soldelor.sdk.pojo.MediaData;
import com.soldelor.sdk.pojo.MyMessage;

import java.util.concurrent.BlockingQueue;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiMediaMsgConsumer extends Thread
{
    private BlockingQueue<MediaData> queue;
    Context ctxt;
    HttpPost post;
    String TAG = "MultiMediaMsgConsumer";
    public static final String ACTION_PROGRESS = "UPLOAD_IMAGE_MESSAGE_PROGRESS";
    public static final String ACTION_RESP = "UPLOAD_IMAGE_MESSAGE_PROCESSED";
    public static final String ACTION_FAILED = "UPLOAD_IMAGE_MESSAGE_FAILED";
    private TaskStackBuilder stackBuilder;

    public MultiMediaMsgConsumer(BlockingQueue<MediaData> queue, Context ctxt)
    {
      this.queue = queue;
      this.ctxt = ctxt;
    }

    public void stopRequest()
    {
        if(post != null)
            post.abort();
    }


    @Override
    public void run() {
        Log.d(getClass().getName(), "thread calling!!!!!"+queue.size());
        MediaData data = null;
        try {
            // take blocks while the queue is empty; data is cleared after each send so that the
            // catch below re-queues only an item whose send did not finish.
            while (true) {
                data = queue.take();
                if (data == null) return;
                Log.d(TAG, "mediaData uri to upload=====  "+ data.getUri());
                sendMedia(data);
                data = null;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            // This also covers an interrupted take; the in-flight item goes back on the queue, but
            // the loop is not restarted, so this thread stops consuming.
            if (data != null) queue.add(data);
        }

    }



    /**
     * Synchronized on this consumer, so direct calls to sendMedia from several threads upload one
     * item at a time.
     */
    public synchronized void sendMedia(MediaData data) {
        String url = data.getUrl();
        Intent intent = null;
        MyMessage myMessage = null;
        try {

            myMessage = data.getMessage();
            String messageJson = new Gson().toJson( myMessage, MyMessage.class);
            if(Constants.DEBUG_VERSION)Log.d(TAG, "messageJson--------- " + messageJson);
            String response = null;
            // A single intent is reused for every broadcast below, and putExtra with the same keys
            // overwrites earlier values.
            intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            try {

                response =  HTTPHandler.UploadMultipleFile(data.getUris(),messageJson, url);
                if(Constants.DEBUG_VERSION)Log.d(TAG, "response--------- " + response);

            }catch(Exception e){

                // An upload failure is reported at once as status 2 through an ordered broadcast;
                // response stays null and the parsing step below still runs.
                intent.putExtra("msgId", myMessage.getCmi());
                intent.putExtra("status", 2);
                ctxt.sendOrderedBroadcast(intent,null);

            }

            try {

                JSONObject obj = null;
                String code = null;
                try
                {
                    // The reply is expected to be JSON with a string field "code"; if parsing
                    // throws JSONException, code stays null and the final else branch reports
                    // status 2.
                    obj = new JSONObject(response);
                    code = obj.getString("code");

                }catch(JSONException e)
                {
                    e.printStackTrace();
                }

                // Example: a reply of {"code":"200"} gives status 1 through a normal broadcast,
                // while {"code":"202"} or {"code":"500"} gives status 2 through an ordered
                // broadcast.
                if(code != null && code.equals("200")){
                    intent.putExtra("msgId", myMessage.getCmi());
                    intent.putExtra("status", 1);
                    ctxt.sendBroadcast(intent);

                }else if("202".equals(code)){
                    intent.putExtra("msgId", myMessage.getCmi());
                    intent.putExtra("status", 2);
                    ctxt.sendOrderedBroadcast(intent,null);
                }else{
                    Log.d(getClass().getName(), "unable to upload file!!!!!");
                    intent.putExtra("msgId", myMessage.getCmi());
                    intent.putExtra("status", 2);
                    ctxt.sendOrderedBroadcast(intent,null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, " file sent!");

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure outside the inner handlers is also reported as status 2 for the
            // message's cmi.
            intent.putExtra("msgId", myMessage.getCmi());
            intent.putExtra("status", 2);
            ctxt.sendOrderedBroadcast(intent,null);

        }
    }
}
