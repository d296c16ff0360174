/*
 * Thin facade over a ChatDbHelper. Each public method forwards its arguments straight to the
 * helper and returns its result unchanged. The methods cover messages, media, recent
 * conversations, counters, admin assignment and raw database handles. No validation happens here,
 * so nulls, empty results and failures behave exactly as they do in the helper. The helper
 * reference is static and is set only in the constructor, so a connector must be constructed
 * before any of its methods is used.
 */
package com.soldelor.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldelor.sdk.pojo.Chat;
import com.soldelor.sdk.pojo.Media;
import com.soldelor.sdk.pojo.MediaData;
import com.soldelor.sdk.pojo.MyMessage;
import com.soldelor.sdk.pojo.Representative;

import java.util.List;
import java.util.Queue;

public class ChatDbConnector {

    /**
     * Static, so every connector instance shares one reference; each construction replaces it with
     * whatever getInstance returns for the application context.
     */
    private static ChatDbHelper dbHelper;

    public ChatDbConnector(Context context)
    {
        // Passes the application context rather than the caller's, so the helper does not keep a
        // short-lived context such as an Activity alive.
        dbHelper = ChatDbHelper.getInstance(context.getApplicationContext());
    }

    public SQLiteDatabase getReadableDatabase()
    {
        return dbHelper.getReadableDatabase();
    }



    public void deleteMediaUsingCid(String cid) {
        dbHelper.deleteMediaUsingCid(cid);
    }

    public void updateRecentMessageTable(String last_msg, String idp) {
        dbHelper.updateRecentMessageTable(last_msg, idp);
    }

    public SQLiteDatabase getWritableDatabase()
    {
       return dbHelper.getWritableDatabase();
    }

    public Queue<MyMessage> getUnsentMessages() {
        return dbHelper.getUnsentMessages();
    }

    public Queue<MediaData> getUnsentMediaMessages() {
        return dbHelper.getUnsentMediaMessages();
    }

    public String getContextId(String msgId) {
        return dbHelper.getLastContextId(msgId);
    }

    public String getRecentProductId(String idp) {
        return dbHelper.getRecentPId(idp);
    }

    /**
     * One of two addMedia overloads: this one takes a whole Chat, while the one at the end takes
     * the chat id, media and message separately.
     */
    public void addMedia(Chat chat) {
        dbHelper.addMedia(chat);
    }


    /**
     * Because the helper is shared, tables dropped here are gone for every connector instance.
     */
    public void dropAllTables() {
        dbHelper.dropAllTables();
    }

    /**
     * The returned Cursor comes straight from the helper; the caller is responsible for closing
     * it.
     */
    public Cursor getRecentConversation1() {
        return dbHelper.getRecentConversation1();
    }

    public void addRecentConversation(Chat chat, String cmi) {
        dbHelper.addRecentConversation(chat, cmi);
    }


    public void deleteMessages(String stream_id) {
        dbHelper.deleteMessages(stream_id);
    }

    public int getCounter(String idp) {
        return dbHelper.getCounter(idp);
    }


    public void deleteRecentConversation(String idp) {
        dbHelper.deleteRecentConversation(idp);
    }

    public void setCounter(String idp) {
        dbHelper.setCounter(idp);
    }

    public String getLastMsgId() {
        return dbHelper.getLastMsgId();
    }

    public Representative getAdminId(String idp) {
        return dbHelper.getAdminId(idp);
    }

    public void setAdminId(String adminId, String adminName, String idp) {
        dbHelper.setAdminId(adminId, adminName, idp);
    }

    /**
     * Always passes 0 as the helper's second argument, so callers of this class cannot choose that
     * value.
     */
    public Cursor getStreamsMessageCursor(String stream) {
        return dbHelper.getStreamsMessageCursor(stream, 0);
    }



    public int getTotalChatCount() {
      return  dbHelper.getTotalChatCount();
    }

    public Cursor getNotification(String msgId) {
       return dbHelper.getNotification(msgId);
    }

    public List<Media> getMedia(String stream_id) {
        return dbHelper.getMedia(stream_id);
    }

    public List<Media> getMediaUsingLocalMsgId(String localMsgId) {
        return dbHelper.getMediaUsingLocalMsgId(localMsgId);
    }


    public void addMedia(String chatId, MediaData mediaData, MyMessage myMessage) {
        dbHelper.addMedia(chatId, mediaData, myMessage);
    }
}
