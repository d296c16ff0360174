/*
 * Static helpers the chat SDK uses around its network and picture work: network state, time text,
 * url decoding, posting a message as JSON, and finding, naming and announcing picture files. Most
 * of them read SoldeLorSDK.applicationContext and return false, null or nothing while it is still
 * null, so they can be called before the SDK is started. dispatchMessage joins GsonContextLoader
 * to HTTPHandler.postToUrl. Failures in file and provider work are printed and swallowed; only
 * dispatchMessage passes an IOException on to its caller.
 */
package com.soldelor.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.MyMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the chat SDK and its screens. They work on SoldeLorSDK.applicationContext, the
 * context the SDK was started with.
 */
public class Utilities {

    private static final String TAG = "Utilities";

    /**
     * In a debug build, copies the chat database to the app's external files directory, where it
     * can be pulled from the device and read; otherwise does nothing.
     */
    public static void saveDatabase() {
        // DEBUG_VERSION is a constant false in this build, so the copy below never runs.
        if (!Constants.DEBUG_VERSION || SoldeLorSDK.applicationContext == null) {
            return;
        }
        Context context = SoldeLorSDK.applicationContext;
        // getDatabasePath only builds the path, whether or not the file exists, so the exists
        // check is what skips a device that has no chat database.
        File database = context.getDatabasePath("chat_android.db");
        // getExternalFilesDir returns null when shared storage is not available, for example when
        // it is unmounted.
        File directory = context.getExternalFilesDir(null);
        if (!database.exists() || directory == null) {
            return;
        }
        try {
            InputStream in = new FileInputStream(database);
            // The copy overwrites any earlier copy of the same name.
            OutputStream out = new FileOutputStream(new File(directory, database.getName()));
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            Log.d(TAG, "chat database copied to " + directory);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The app's version code, or 0 when the package manager does not know it.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Shows millis since the epoch as the clock of the zone to reads them, for example
     * "14 Dec, 05:30 PM". from is the zone the server counts in; millis name the same instant in
     * every zone, so it leaves the text as it is. Returns "" for a value that is not a number.
     */
    public static String convertTime1(String time, TimeZone from, TimeZone to) {
        long millis;
        try {
            // " 42 " parses to 42. A null, an empty or a non-numeric time falls into the catch;
            // null gets there through the NullPointerException of trim.
            millis = Long.parseLong(time.trim());
        } catch (Exception e) {
            return "";
        }
        // hh is the 12-hour clock and a adds AM or PM. Locale.US keeps month names and AM/PM in
        // English on every device. Making a formatter per call also means no SimpleDateFormat,
        // which is not thread-safe, is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM, hh:mm a", Locale.US);
        format.setTimeZone(to);
        return format.format(new Date(millis));
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean checkInternetConnection() {
        if (SoldeLorSDK.applicationContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) SoldeLorSDK.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no default network. isConnected also rules
        // out a network that is still connecting.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Posts a text or product message to the chat server's message url and returns the reply.
     */
    public static String dispatchMessage(String url, MyMessage message) throws IOException {
        // The shared Gson uses default settings apart from Picture, so null fields of the message
        // are left out of the JSON.
        String json = GsonContextLoader.getGsonContext().toJson(message);
        if (Constants.DEBUG_VERSION)
            Log.d(TAG, "dispatching " + json);
        // An unreachable server or an HTTP error reaches the caller as an IOException.
        return HTTPHandler.postToUrl(url, json);
    }

    /**
     * Undoes the %-encoding of a url the chat server sends; a url that can't be decoded is
     * returned as it is.
     */
    public static String decodeUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            // For example "a%20b%2Fc" becomes "a b/c"; a '+' is also turned into a space, so "a+b"
            // becomes "a b".
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        } catch (IllegalArgumentException e) {
            return url;
        }
    }

    /**
     * A new file for a camera picture in the device's pictures directory, or null when the
     * directory can't be made.
     */
    public static File generatePicturePath() {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Chat");
        // exists is checked first because mkdirs also returns false for a directory that is
        // already there. A false from mkdirs for a missing directory means it could not be made.
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        // The millisecond part keeps two pictures taken in the same second apart. Only a File is
        // returned; nothing is written, so the file appears when the picture is saved to it.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        return new File(directory, name);
    }

    /**
     * Lets the media scanner add the picture at path to the gallery.
     */
    public static void addMediaToGallery(String path) {
        if (path == null || SoldeLorSDK.applicationContext == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path.replaceAll("^file:/+", "/"))));
        SoldeLorSDK.applicationContext.sendBroadcast(intent);
    }

    /**
     * The file path of a picture picked from the gallery, or null when its provider gives none.
     */
    public static String getPathFromPhoto(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: uri already holds the path, so no provider query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (SoldeLorSDK.applicationContext == null) {
            return null;
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = SoldeLorSDK.applicationContext.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after a failed query or column lookup.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
