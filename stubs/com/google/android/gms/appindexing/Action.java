/*
 * Stand-in for Google App Indexing's Action (play-services-appindexing), which no registry here
 * serves: a user action on a page of the app, to be recorded in the search index.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final String type;
    private final String title;
    private final Uri webUrl;
    private final Uri appUri;

    private Action(String type, String title, Uri webUrl, Uri appUri) {
        this.type = type;
        this.title = title;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    /** An action on the page at the app URI. */
    public static Action newAction(String type, String title, Uri appUri) {
        return new Action(type, title, null, appUri);
    }

    /** An action on the page that has the web URL on the web and the app URI in the app. */
    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(type, title, webUrl, appUri);
    }

    @Override
    public String toString() {
        return "Action{" + type + ", " + title + ", " + webUrl + ", " + appUri + "}";
    }
}
