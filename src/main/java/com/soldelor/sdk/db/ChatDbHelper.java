package com.soldelor.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.soldelor.android.Constants;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.pojo.Chat;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.Media;
import com.soldelor.sdk.pojo.MediaData;
import com.soldelor.sdk.pojo.MediaQueue;
import com.soldelor.sdk.pojo.MessageQueue;
import com.soldelor.sdk.pojo.MyMessage;
import com.soldelor.sdk.pojo.Product;
import com.soldelor.sdk.pojo.Representative;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class ChatDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "ChatDBHelper";
    private static ChatDbHelper instance;

    /**
     * The helper is cached once per process and built from the application context, so the cached
     * instance never holds on to the Activity or Service that first asked for it.
     */
    public static ChatDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChatDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    public ChatDbHelper(Context context) {
        // The database file is "chat_android.db" at schema version 2. Raising the version makes
        // SQLiteOpenHelper call onUpgrade on existing installs.
        super(context, "" + "chat" + "_" + "android" + ".db", null, 2);
    }

    /**
     * If any DROP throws, the later drops and the onCreate call are skipped. The exception is only
     * printed, so the caller cannot tell that the tables may be left partly missing.
     */
    public void dropAllTables() {
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE Messages;");
            db.execSQL("DROP TABLE recentChat;");
            db.execSQL("DROP TABLE media;");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Messages (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "tstamp LONG,"
                + "srcId LONG,"
                + "destId LONG," + "msg TEXT,"
                + "msgType INT,"
                + "status INT,"
                + "msgId TEXT UNIQUE,"
                + "chattingTo TEXT,"
                + "lmi TEXT UNIQUE,"
                + "bizOwnerId TEXT,"
                + "minfo TEXT,"
                + "stype TEXT,"
                + "recentpid TEXT,"
                + "cinfo TEXT" + ");");

        db.execSQL("CREATE TABLE media (mimeType TEXT,"
                + "msgId TEXT,"
                + "localMsgId TEXT,"
                + "fileExtension TEXT,"
                + "mBUrl TEXT,"
                + "fileId TEXT,"
                + "size TEXT,"
                + "localPath TEXT,"
                + "status INTEGER,"
                + "duration TEXT, cid TEXT,"
                + "caption TEXT);");

        db.execSQL("CREATE TABLE recentChat (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "cid TEXT UNIQUE NOT NULL,"
                + "lastMsgId TEXT,"
                + "lastMsg TEXT,"
                + "count integer DEFAULT -1,"
                + "endUserId TEXT,"
                + "tstamp LONG,"
                + "status  integer ,lmi TEXT ,baseUrl TEXT ,"
                + "endUserName TEXT ,"
                + "endUserPic TEXT ,"
                + "msgType TEXT,bizId TEXT,owerId TEXT,bizName TEXT,"
                + "direction TEXT,"
                + "bizPic TEXT,"
                + "adminId TEXT,"
                + "isBlocked TEXT,"
                + "productId TEXT );");

        // cid is already declared UNIQUE in recentChat. This index carries the same constraint
        // under an explicit name.
        db.execSQL("CREATE UNIQUE INDEX cid ON recentChat(cid ASC)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
        // Every old version except 2 gets the cinfo and recentpid columns added, so an install
        // created before those columns existed can run the queries that read them. No rows are
        // dropped here despite the log text. Running this against a schema that already has the
        // columns makes ALTER TABLE fail.
        if (oldVersion != 2) {
            Log.w(TAG, "Destroying old data during upgrade");
            db.execSQL("ALTER TABLE Messages ADD COLUMN cinfo TEXT;");
            db.execSQL("ALTER TABLE Messages ADD COLUMN recentpid TEXT;");
        }
    }

    /**
     * Returns recentpid from the newest message in the conversation by tstamp, or null when the
     * conversation has no messages or the query fails.
     */
    public String getRecentPId(String cId){
        String selectQuery = "select recentpid from Messages where chattingTo=? " + "order by tstamp desc limit 1";
        if (Constants.DEBUG_VERSION) Log.d(getClass().getName(), "query==========  " + selectQuery);
        String pid = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery.toString(), new String[]{String.valueOf(cId)});
            while (cursor.moveToNext()) {
                pid = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pid;
    }

    /**
     * Same lookup as getRecentPId, but for the cinfo column of the newest message.
     */
    public String getLastContextId(String cId) {
        String selectQuery = "select cinfo from Messages where chattingTo=? " + "order by tstamp desc limit 1";
        if (Constants.DEBUG_VERSION) Log.d(getClass().getName(), "query==========  " + selectQuery);
        String pid = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery.toString(), new String[]{String.valueOf(cId)});
            while (cursor.moveToNext()) {
                pid = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pid;
    }

    /**
     * Returns up to 100 conversations, newest tstamp first. The caller owns the cursor and must
     * close it. The result is null if opening the database or the query throws.
     */
    public Cursor getRecentConversation1() {

        Cursor cursor = null;
        // owerId appears twice in this projection, so column positions after index 14 are shifted
        // by one relative to a list without the repeat. Callers reading by index depend on this
        // order.
        String[] columns = new String[]{"_id", "cid", "lastMsgId", "owerId", "lastMsg", "count", "endUserId", "tstamp", "status", "lmi", "endUserPic", "baseUrl", "endUserName", "msgType", "bizId", "owerId", "bizName", "direction", "bizPic", "adminId", "isBlocked"};
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("recentChat", columns, null, null, null, null, "tstamp DESC", "100");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * max(_id) is NULL on an empty table, so the result stays 0 in that case.
     */
    public int getMaxRecentId() {
        String selectQuery = "Select max(_id) as id  from recentChat";
        int id = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                String strId = cursor.getString(cursor.getColumnIndex("id"));
                if (strId != null)
                    id = Integer.parseInt(strId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Upserts the recentChat row for chat.getcId(). The msgId argument is a status code ("-1",
     * "0", "1", "2"), not a message id. It drives both the status column and the unread counter.
     */
    public void addRecentConversation(Chat chat, String msgId) {
        GsonContextLoader.getGsonContext().toJson(chat);

        int count = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        // count(*) always yields exactly one row, so the else branch below is only reached if the
        // cursor is empty for some other reason.
        String query = "Select count (*),tstamp  from recentChat where cid = ?";

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(chat.getcId())});
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                count = c.getInt(0);
                c.getString(1);
            } else {
                count = 0;
            }
            c.close();
        }
        if (count > 0) {
            int counter = getCounter(chat.getcId());
            ContentValues values = new ContentValues();
            // The unread counter changes only for an incoming message (sender is not the current
            // user) that arrives with code "-1". When getRs() is "1", the stored counter is
            // rewritten unchanged. Otherwise it goes up by one, for example 3 becomes 4.
            if (msgId != null && "-1".equals(msgId) && !SoldeLorSDK.getUserId().equals(chat.getS().getId())) {
                if (chat.getRs() != null && "1".equals(chat.getRs())) {
                    values.put("count", counter);
                } else {
                    values.put("count", counter + 1);
                }
            }
            values.put("lmi", chat.getCmi());
            if (chat.getBiz() != null) {
                values.put("bizName", chat.getBiz().getN());
            }

            // getRs() equal to "1" takes precedence over the msgId code: status becomes -1 for
            // incoming messages and 2 for our own. Any msgId outside "-1".."2" leaves status
            // untouched on update.
            if (chat.getRs() != null && "1".equals(chat.getRs())) {
                if (!SoldeLorSDK.getUserId().equals(chat.getS().getId())) {
                    values.put("status", -1);
                } else {
                    values.put("status", 2);
                }
            } else if (msgId != null && "-1".equals(msgId)) {
                values.put("status", -1);
            } else if (msgId != null && "0".equals(msgId)) {
                values.put("status", 0);
            } else if (msgId != null && "1".equals(msgId)) {
                values.put("status", 1);
            } else if (msgId != null && "2".equals(msgId)) {
                values.put("status", 2);
            }
            values.put("isBlocked", chat.getmInfo());
            values.put("lastMsgId", chat.getId());
            values.put("lastMsg", chat.getT());
            // The "end user" is always the other party. When the current user sent the message,
            // the receiver's details are stored; otherwise the sender's are.
            if (chat.getS().getId().equalsIgnoreCase(SoldeLorSDK.getUserId())) {
                if (chat.getR().getN() != null) {
                    values.put("endUserName", chat.getR().getN());
                }
                values.put("endUserPic", chat.getR().getUimg());
                values.put("baseUrl", chat.getR().getmBUrl());
                values.put("endUserId", chat.getR().getId());
                values.put("adminId", chat.getR().getId());
            } else {
                if (chat.getS().getN() != null) {
                    values.put("endUserName", chat.getS().getN());
                }
                values.put("endUserPic", chat.getS().getUimg());
                values.put("baseUrl", chat.getS().getmBUrl());
                values.put("endUserId", chat.getS().getId());
                values.put("adminId", chat.getS().getId());
            }
            values.put("tstamp", chat.getSon());
            values.put("owerId", chat.getoId());
            if (chat.getBiz() != null) {
                values.put("bizId", chat.getBiz().getbId());
            }
            // Wire types map to stored msgType values: "2-1" to "1", "2-2" to "2", and "2-6" to
            // "3". Any other type leaves msgType as it was on update and unset on insert.
            if ("2-1".equals(chat.getTy())) {
                values.put("msgType", "1");
            } else if ("2-6".equals(chat.getTy())) {
                // For "2-6" the message text is parsed as Product JSON to pull out the product id.
                // A text that is empty or not Product JSON leaves both msgType and productId
                // unchanged on update and unset on insert.
                Product product = null;
                try {
                    product = GsonContextLoader.getGsonContext().fromJson(chat.getT(), Product.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (product != null) {
                    values.put("productId", product.getProduct_id());
                    values.put("msgType", "3");
                }
            } else if ("2-2".equals(chat.getTy())) {
                values.put("msgType", "2");
            }
            values.put("cid", chat.getcId());
            if (chat.getBiz() != null) {
                values.put("bizPic", chat.getBiz().getBimg());
            }
            db.update("recentChat", values, "cid = ?", new String[]{chat.getcId()});
        } else {
            ContentValues values = new ContentValues();
            values.put("cid", chat.getcId());
            values.put("tstamp", chat.getSon());
            values.put("lastMsg", chat.getT());
            values.put("lastMsgId", chat.getId());
            values.put("lmi", chat.getCmi());
            if (SoldeLorSDK.getUserId().equalsIgnoreCase(chat.getS().getId())) {
                values.put("endUserName", chat.getR().getN());
                values.put("endUserId", chat.getR().getId());
                values.put("endUserPic", chat.getR().getUimg());
                values.put("baseUrl", chat.getR().getmBUrl());
                values.put("adminId", chat.getR().getId());
            } else {
                values.put("endUserName", chat.getS().getN());
                values.put("endUserId", chat.getS().getId());
                values.put("endUserPic", chat.getS().getUimg());
                values.put("baseUrl", chat.getS().getmBUrl());
                values.put("adminId", chat.getS().getId());
            }

            if (chat.getBiz() != null) {
                values.put("bizName", chat.getBiz().getN());
            }
            // direction is written only when the row is created. Later updates keep the original
            // value.
            values.put("direction", chat.getsType());
            values.put("owerId", chat.getoId());
            if (chat.getBiz() != null) {
                values.put("bizId", chat.getBiz().getbId());
            }
            if ("2-1".equals(chat.getTy())) {
                values.put("msgType", "1");
            } else if ("2-6".equals(chat.getTy())) {
                Product product = null;
                try {
                    product = GsonContextLoader.getGsonContext().fromJson(chat.getT(), Product.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (product != null) {
                    values.put("productId", product.getProduct_id());
                    values.put("msgType", "3");
                }
            } else if ("2-2".equals(chat.getTy())) {
                values.put("msgType", "2");
            }
            if (chat.getBiz() != null) {
                values.put("bizPic", chat.getBiz().getBimg());
            }
            if (chat.getRs() != null && "1".equals(chat.getRs())) {
                if (!SoldeLorSDK.getUserId().equals(chat.getS().getId())) {
                    values.put("status", -1);
                } else {
                    values.put("status", 2);
                }
            } else if (msgId != null && "-1".equals(msgId)) {
                values.put("status", -1);
            } else if (msgId != null && "0".equals(msgId)) {
                values.put("status", 0);
            } else if (msgId != null && "1".equals(msgId)) {
                values.put("status", 1);
            } else if (msgId != null && "2".equals(msgId)) {
                values.put("status", 2);
            }
            // a replied chat keeps the column's default count
            if (chat.getRs() == null || !"1".equals(chat.getRs())) {
                // && binds tighter than ||. The count starts at 0 for code "1" or for our own
                // message, and at 1 for any other incoming message.
                if (msgId != null && "1".equals(msgId) || SoldeLorSDK.getUserId().equals(chat.getS().getId())) {
                    values.put("count", 0);
                } else {
                    values.put("count", 1);
                }
            }
            values.put("isBlocked", chat.getmInfo());
            db.insert("recentChat", null, values);
        }

    }

    /**
     * Marks the conversation as fully read by zeroing its unread counter. Nothing happens if no
     * row matches cId.
     */
    public void setCounter(String cId) {
        ContentValues values;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            values = new ContentValues();
            values.put("count", 0);
            db.update("recentChat", values, "cid = ?", new String[]{cId});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored unread counter, or 0 when no row exists. A NULL count makes parseInt
     * throw. That exception is caught, so 0 is returned in that case too.
     */
    public int getCounter(String cId) {
        int count = 0;
        String query = "Select count from recentChat where cid= ?";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cr = db.rawQuery(query, new String[]{cId});

            while (cr.moveToNext()) {
                String data = cr.getString(cr.getColumnIndex("count"));
                count = Integer.parseInt(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;

    }

    /**
     * Picks the server message id of the newest stored message, skipping rows whose msgId is
     * blank. Returns null when none exist.
     */
    public String getLastMsgId() {

        String selectQuery = "select msgId from  Messages  where msgId!=\"\" order by tstamp desc limit 1";

        if (Constants.DEBUG_VERSION)
            Log.d(getClass().getName(), "query==========  " + selectQuery);
        String lastMsgId = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery.toString(), null);
            while (cursor.moveToNext()) {
                lastMsgId = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastMsgId;
    }

    /**
     * Only the recentChat entry is removed. Messages and media for the conversation need
     * deleteMessages and deleteMediaUsingCid.
     */
    public void deleteRecentConversation(String cId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("recentChat", "cid = ?", new String[]{cId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteMessages(String cId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("Messages", "chattingTo = ?", new String[]{cId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When no conversation row exists yet, a minimal row holding only cid, adminId, direction and
     * an unread count of 0 is created. Later calls to addRecentConversation then take the update
     * path for it.
     */
    public void setAdminId(String cId, String adminId, String direction) {
        try {
            int count = checkExistingChat(cId);
            SQLiteDatabase db = this.getReadableDatabase();
            if (count > 0) {
                ContentValues values = new ContentValues();
                values.put("adminId", adminId);
                db.update("recentChat", values, "cid = ?", new String[]{cId});
            } else {
                ContentValues values = new ContentValues();
                values.put("adminId", adminId);
                values.put("cid", cId);
                values.put("direction", direction);
                values.put("count", 0);
                db.insert("recentChat", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of recentChat rows with this cid. Because cid is unique, the result is 0
     * or 1, or 0 on any failure.
     */
    private int checkExistingChat(String cid) {
        int count = 0;
        try {
            String countQuery = "select count(*) from recentChat where cid = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(cid)});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts conversations with at least one unread message, not the total number of unread
     * messages. For example, counters of 2, 0 and 5 give 2.
     */
    public int getTotalChatCount() {
        int count = 0;
        try {
            String countQuery = "select count(*) from recentChat where count > 0";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public Cursor getNotification(String msgId) {

        Cursor cursor = null;
        String query = "select * from notification where msgId = ?";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(query, new String[]{String.valueOf(msgId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;

    }

    /**
     * Rows are matched by lastMsgId alone, so only a conversation whose latest message is msgId
     * moves to status 2.
     */
    public void updateRecentMessageTable(String msgId, String chattingTo) {
        ContentValues values;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            values = new ContentValues();
            values.put("status", 2);
            db.update("recentChat", values, "lastMsgId = ?", new String[]{msgId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a Representative. Its fields stay unset when no row matches cid or the query
     * fails.
     */
    public Representative getAdminId(String cid) {

        Representative representative = new Representative();
        try {
            String query = "select adminId,endUserName,direction,endUserId,isBlocked,productId from recentChat where cid = ?";
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(query.toString(), new String[]{String.valueOf(cid)});
            while (cursor.moveToNext()) {
                String userId = cursor.getString(0);
                String fName = cursor.getString(1);
                String stype = cursor.getString(2);
                String endUserId = cursor.getString(3);
                String minfo = cursor.getString(4);
                String productId = cursor.getString(5);
                representative.setsType(stype);
                representative.setfName(fName);
                representative.setUserId(userId);
                representative.setEndUserId(endUserId);
                representative.setMinfo(minfo);
                representative.setProductId(productId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return representative;
    }

    /**
     * With lastId above 0, only rows inserted after that _id are returned, which lets the caller
     * fetch just the newer messages. lastId is an int concatenated into the SQL; the cid is still
     * bound. Rows are ordered by msgId as text and capped at 2000. The caller must close the
     * cursor.
     */
    public Cursor getStreamsMessageCursor(String cId, int lastId) {
        String selection;
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[]{"_id", "tstamp", "srcId", "destId", "msg", "msgType", "status", "msgId", "chattingTo", "lmi", "stype"};
        if (lastId > 0) {
            selection = "chattingTo=? " + " AND _id > " + lastId;
        } else {
            selection = "chattingTo=? ";
        }
        Cursor cursor = db.query("Messages", columns, selection, new String[]{String.valueOf(cId)}, null, null, "msgId ASC", "2000");

        return cursor;
    }

    public List<Media> getMediaUsingLocalMsgId(String localMsgId) {
        List<Media> mediaList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM media WHERE " + "localMsgId=?";
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(localMsgId)});
            if (cursor.moveToFirst()) {
                do {
                    Media media = new Media();
                    // The column indexes follow the CREATE TABLE order of media: 0 mimeType, 3
                    // fileExtension, 4 mBUrl, 5 fileId (read as mUrl), 6 size, 7 localPath, 8
                    // status, 9 duration, 11 caption. Reordering the schema breaks this.
                    media.setTy(cursor.getString(0));
                    media.setlPath(cursor.getString(7));
                    media.setmBUrl(cursor.getString(4));
                    media.setmUrl(cursor.getString(5));
                    media.setFe(cursor.getString(3));
                    media.setS(cursor.getString(6));
                    media.setStatus(cursor.getInt(8));
                    media.setD(cursor.getString(9));
                    media.setCaption(cursor.getString(11));
                    mediaList.add(media);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaList;
    }

    public List<Media> getMedia(String msgId) {
        List<Media> mediaList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM media WHERE " + "msgId=?";
        SQLiteDatabase db;
        if (Constants.DEBUG_VERSION)
            Log.d(getClass().getName(), "selectQuery==========  " + selectQuery);
        try {
            db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(msgId)});
            if (cursor.moveToFirst()) {
                do {
                    Media media = new Media();
                    // Same index mapping as getMediaUsingLocalMsgId.
                    media.setTy(cursor.getString(0));
                    media.setlPath(cursor.getString(7));
                    media.setmBUrl(cursor.getString(4));
                    media.setmUrl(cursor.getString(5));
                    media.setFe(cursor.getString(3));
                    media.setS(cursor.getString(6));
                    media.setStatus(cursor.getInt(8));
                    media.setD(cursor.getString(9));
                    media.setCaption(cursor.getString(11));
                    mediaList.add(media);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaList;
    }

    /**
     * Stores one media row per local URI for an outgoing message that has not been uploaded.
     * getCpn() must have at least as many entries as getUris(), or get(i) throws. That exception
     * ends the loop, and only the rows inserted before it remain.
     */
    public void addMedia(String cId, MediaData mediaData, MyMessage message) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            for (int i = 0; i < mediaData.getUris().size(); i++) {
                ContentValues values = new ContentValues();
                String uri = mediaData.getUris().get(i);
                String cp = mediaData.getCpn().get(i);
                File myFile = new File(uri);
                String size = null;
                if (myFile.exists()) {
                    // size stays null when the file does not exist at the given path.
                    size = String.valueOf(myFile.length());
                }
                // MediaPlayer.create returns null for files it cannot open, such as images, so
                // their duration stays 0.
                MediaPlayer mp = MediaPlayer.create(SoldeLorSDK.applicationContext,
                        Uri.fromFile(new File(uri)));
                int duration = 0;
                if (mp != null) {
                    duration = mp.getDuration();
                }
                values.put("localMsgId", message.getCmi());
                values.put("localPath", uri);
                values.put("mBUrl", "");
                values.put("fileExtension", "");
                values.put("mimeType", message.getMediaType());
                values.put("size", size);
                // Locally added media start at status 3, while media from a received chat are
                // stored with status 0.
                values.put("status", 3);
                // duration is stored in seconds
                values.put("duration", duration / 1000);
                values.put("cid", cId);
                values.put("caption", cp);
                long value = db.insert("media", null, values);
                if (Constants.DEBUG_VERSION)
                    Log.d(getClass().getName(), "rowInserted=============  " + value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns how many media rows share this local message id, or 0 on failure.
     */
    public int checkExsitingMediaData(String id) {
        int counter = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cr = db.rawQuery("select localMsgId from media where localMsgId = ?",
                    new String[]{String.valueOf(id)});
            if (cr.getCount() != 0) {
                counter = cr.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return counter;
    }

    public void addMedia(Chat chat) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Rows are inserted only when no media row exists for this local id. Otherwise the
            // existing rows from the local send are filled in with server fields.
            if (checkExsitingMediaData(chat.getCmi()) < 1) {
                for (int i = 0; i < chat.getMel().size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("mBUrl", chat.getmBUrl());
                    values.put("size", chat.getMel().get(i).getS());
                    values.put("msgId", chat.getId());
                    values.put("localMsgId", chat.getCmi());
                    values.put("fileExtension", chat.getMel().get(i).getFe());
                    values.put("fileId", chat.getMel().get(i).getmUrl());
                    values.put("cid", chat.getcId());
                    values.put("size", chat.getMel().get(i).getS());
                    values.put("mimeType", chat.getMel().get(i).getTy());
                    values.put("status", 0);
                    values.put("duration", chat.getMel().get(i).getD());
                    if (chat.getCpn() != null && chat.getCpn().size() > 0) {
                        try {
                            values.put("caption", chat.getCpn().get(i));
                        } catch (Exception e) {
                            values.put("caption", "");
                        }
                    }
                    db.insert("media", null, values);
                }
            } else {
                for (int i = 0; i < chat.getMel().size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("mBUrl", chat.getmBUrl());
                    values.put("fileExtension", chat.getMel().get(i).getFe());
                    values.put("msgId", chat.getId());
                    values.put("fileId", chat.getMel().get(i).getmUrl());
                    values.put("size", chat.getMel().get(i).getS());
                    values.put("status", 0);
                    values.put("duration", chat.getMel().get(i).getD());
                    values.put("cid", chat.getcId());
                    // Pass i updates the i-th row of this localMsgId in insertion order, which is
                    // the order the items were uploaded and come back in.
                    int affectedRow = db.update("media", values, "rowid = (select rowid from media where localMsgId = ? order by rowid limit 1 offset ?)", new String[]{chat.getCmi(), String.valueOf(i)});
                    if (Constants.DEBUG_VERSION)
                        Log.d(TAG, "row affected for media for existing--> " + affectedRow);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteMediaUsingCid(String cId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("media", "cid = ?", new String[]{cId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status '0' marks messages not yet sent. Only text ("2-1") and product ("2-6") messages are
     * queued here; media goes through getUnsentMediaMessages.
     */
    public Queue<MyMessage> getUnsentMessages() {
        MessageQueue queueObj = MessageQueue.getInstance();
        Queue<MyMessage> queue = queueObj.getQueue();
        Set<String> lmiSet = queueObj.getSet();
        Cursor cursor = null;
        String[] columns = new String[]{"_id", "tstamp", "srcId", "destId", "msg", "msgType", "status", "msgId", "chattingTo", "lmi", "stype"};
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("Messages", columns, "status='0' ", null, null, null, null);
            while (cursor.moveToNext()) {
                MyMessage myMessage = new MyMessage();
                String msg = cursor.getString(4);
                String cId = cursor.getString(8);
                String rId = cursor.getString(3);
                String msgType = cursor.getString(5);
                String cmi = cursor.getString(9);
                String stype = cursor.getString(10);
                if ("2-1".equals(msgType) || "2-6".equals(msgType)) {
                    myMessage.setMessage(msg);
                    myMessage.setcId(cId);
                    myMessage.setrId(rId);
                    myMessage.setCmi(cmi);
                    myMessage.setMsgType(msgType);
                    myMessage.setToken(SoldeLorSDK.getAuthToken());
                    myMessage.setDeviceId(SoldeLorSDK.getDeviceId());
                    myMessage.setsType(stype);
                    myMessage.setsId(SoldeLorSDK.getUserId());
                    if (msgType.equals("2-1")) {
                        myMessage.setCmType("chatp2pt");
                    } else {
                        myMessage.setCmType("chatp2ppi");
                    }
                    myMessage.setcType("chatp2p");
                    // The business id is the part of the cid before the first underscore, so
                    // "12_34" gives "12".
                    myMessage.setbId(cId.split("_")[0]);

                    // The queue and the lmi set belong to the MessageQueue singleton and outlive
                    // this call. A message whose lmi was queued once is never added again, even
                    // after it has left the queue.
                    if (!queue.contains(myMessage)) {
                        if (!lmiSet.contains(cmi)) {
                            lmiSet.add(cmi);
                            queue.add(myMessage);
                        }
                    } else {
                        if (Constants.DEBUG_VERSION)
                            Log.d(getClass().getName(), "object already exists");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return queue;
    }

    public Queue<MediaData> getUnsentMediaMessages() {
        MediaQueue queueObj = MediaQueue.getInstance();
        Queue<MediaData> queue = queueObj.getQueue();
        Set<String> lmiSet = queueObj.getSet();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Only "2-2" rows are selected, so the "2-3" check below never matches rows from this
            // query.
            Cursor cursor = db.rawQuery("select * from Messages where status='0' AND msgType='2-2'", null);
            while (cursor.moveToNext()) {
                MediaData mediaData = new MediaData();
                MyMessage myMessage = new MyMessage();

                String msg = cursor.getString(4);
                String cId = cursor.getString(8);
                String rId = cursor.getString(3);
                String msgType = cursor.getString(5);
                String cmi = cursor.getString(9);
                // Index 12 is stype in the Messages column order, because select * returns columns
                // in table order.
                String stype = cursor.getString(12);
                if ("2-2".equals(msgType) || "2-3".equals(msgType)) {
                    List<Media> mediaList = getMediaUsingLocalMsgId(cmi);
                    List<String> caption = new ArrayList<>();
                    List<String> uris = new ArrayList<>();
                    // Only the first media row of a message is attached, so a message with several
                    // stored items is re-sent with one URI and one caption.
                    if (mediaList != null && mediaList.size() > 0) {
                        Media media = mediaList.get(0);
                        caption.add(media.getCaption());
                        uris.add(media.getlPath());
                        mediaData.setCpn(caption);
                        mediaData.setUris(uris);
                    }
                    myMessage.setCpn(caption);
                    myMessage.setMessage(msg);
                    myMessage.setcId(cId);
                    myMessage.setrId(rId);
                    myMessage.setCmi(cmi);
                    myMessage.setMsgType(msgType);
                    myMessage.setToken(SoldeLorSDK.getAuthToken());
                    myMessage.setDeviceId(SoldeLorSDK.getDeviceId());
                    myMessage.setsType(stype);
                    myMessage.setsId(SoldeLorSDK.getUserId());

                    myMessage.setCmType("chatp2pm");
                    myMessage.setcType("chatp2p");
                    myMessage.setMediaType("image");
                    myMessage.setCount("1");
                    mediaData.setMessage(myMessage);
                    myMessage.setbId(cId.split("_")[0]);

                    // The same singleton queue and lmi-set rule as getUnsentMessages applies, here
                    // through MediaQueue.
                    if (!queue.contains(mediaData)) {
                        if (!lmiSet.contains(cmi)) {
                            lmiSet.add(cmi);

                            queue.add(mediaData);
                        }
                    } else {
                        if (Constants.DEBUG_VERSION)
                            Log.d(getClass().getName(), "object already exists");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return queue;
    }
}
