package com.veldania.analytics.appIndex;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * This class provide utility to perform app indexing related operations for Google search.
 */

@SuppressWarnings("ALL")
public class VeldaniaAppIndexing {
    private GoogleApiClient mClient;
    private Context context;

    /**
     * Holds the single instance; it is created lazily by get() with no synchronization, so
     * concurrent first calls from different threads could each build one.
     */
    static VeldaniaAppIndexing veldaniaAppIndexing;

    /**
     * Singleton Class
     * Default constructor made private.
     */
    private VeldaniaAppIndexing(Context context) {
        this.context = context;
        // The client is built once here and only registered for the app index API; each indexing
        // call connects it again rather than keeping a connection state.
        mClient = new GoogleApiClient.Builder(context).addApi(AppIndex.APP_INDEX_API).build();
    }

    /**
     * Get singleton instance of app indexing class
     */
    public static VeldaniaAppIndexing get(Context context) {
        // Only the first caller's context is kept, so later calls with a different context reuse
        // the client bound to that first one.
        if (veldaniaAppIndexing == null) {
            veldaniaAppIndexing = new VeldaniaAppIndexing(context);
        }
        return veldaniaAppIndexing;
    }

    /**
     * Method used to start indexing corresponding to url passed. This method adds index to
     * http://schema.org/ViewAction.
     *
     * @param title title is name of the index
     * @param url   url/deeplink/google search link to be indexed
     */
    public void indexData(final String title, final String url) {
        try {
            // The app URI is the base, then the caller's path, then the tracking query, e.g. path
            // "offers.html" gives the base URI followed by "offers.html?utm_source=appIndexing".
            Uri appMappedWebUri = Uri.parse(VeldaniaAppIndexingConstants.APP_BASE_URI + url +
                    VeldaniaAppIndexingConstants.APPLINK_SOURCE);
            final Uri mobileMappedUri = Uri.parse(url + VeldaniaAppIndexingConstants.APPLINK_SOURCE);

            // connect() is asynchronous and is called on every indexing request; start() is issued
            // right after without waiting for the connection result.
            mClient.connect();
            // Recording the indexing in action with:
            // Index type "http://schema.org/ViewAction".
            // Index title. Name of the index to be shown in google search.
            // App uri to redirect to the app once the index in google search is clicked.
            Action viewAction = Action.newAction("http://schema.org/ViewAction", title,
                    appMappedWebUri);

            AppIndex.AppIndexApi.start(mClient, viewAction).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            // The result is read and discarded, so a failed indexing call has no
                            // visible effect.
                            status.isSuccess();
                        }
                    });

            // Any failure while parsing or starting, including a null url or title, is swallowed
            // by the catch below.
            printLogs(title, appMappedWebUri, Uri.parse("appindexing added"));
        } catch (Exception e) {
            //ignore exception
        }
    }

    /**
     * Start app Indexing using mobile web uri and app uri.
     *
     * @param data   title of the index
     * @param params path to be indexed
     */
    public void start(String data, String params) {
        // Unlike indexData, this builds both a mobile web URI and an app URI from the same path,
        // and exceptions are not caught here.
        Uri appMappedWebUri = Uri.parse(VeldaniaAppIndexingConstants.APP_BASE_URI + params + VeldaniaAppIndexingConstants.APPLINK_SOURCE);
        Uri mobileMappedUri = Uri.parse(VeldaniaAppIndexingConstants.MOBILE_BASE_URL + params + VeldaniaAppIndexingConstants.APPLINK_SOURCE);
        mClient.connect();
        // The mobile web URI is passed as the web URL and the app URI as the app link of the same
        // view action.
        Action viewAction = Action.newAction(Action.TYPE_VIEW, data, mobileMappedUri, appMappedWebUri);
        AppIndex.AppIndexApi.start(mClient, viewAction);
        // Recording the indexing start in action.
        printLogs(data, mobileMappedUri, appMappedWebUri);
    }

    /**
     * remove already added url from indexing
     *
     * @param title title is name of the index
     * @param url   url/deeplink/google search link to be indexed
     */
    public void removeIndex(String title, String url) {
        try {
            // The URI must be built exactly as in indexData, otherwise end() targets a different
            // action than the one started.
            Uri appUri = Uri.parse(VeldaniaAppIndexingConstants.APP_BASE_URI + url + VeldaniaAppIndexingConstants.APPLINK_SOURCE);
            mClient.connect();
            Action viewaction = Action.newAction("http://schema.org/ViewAction", title, appUri);
            AppIndex.AppIndexApi.end(mClient, viewaction).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            status.isSuccess();
                        }
                    });
            printLogs(title, appUri, Uri.parse("appindexing removed"));
        } catch (Exception e) {
            //ignore exception
        }
    }


    /**
     * close the appindex google api connection.
     */
    @SuppressWarnings("unused")
    public void disconnectClient() {
        // After disconnecting, a later indexing call reconnects through connect(), since every
        // method calls it first.
        mClient.disconnect();
    }

    @SuppressWarnings("EmptyMethod")
    void printLogs(String title, Uri removeItem, Uri addedItem) {
        //Empty method for logs
    }
}
