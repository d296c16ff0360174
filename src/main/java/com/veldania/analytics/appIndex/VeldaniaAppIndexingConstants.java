/*
 * Holds the string pieces that the app-indexing helper joins into index URIs, plus a nested set of
 * base URLs chosen by indexing type.
 */
package com.veldania.analytics.appIndex;

/**
 * Class to maintain constants related to app indexing
 */
@SuppressWarnings("ALL")
public class VeldaniaAppIndexingConstants {


    public static final String APPLINK_SOURCE = "?utm_source=appIndexing";
    public static final String MOBILE_BASE_URL = "http://m.store.example/";
    public static final String APP_BASE_URI = "android-app://com.veldania/http/m.store.example/";
    public static final String WEB_BASE_URI = "http://www.store.example/";
    public static final String URL_FACTORY_OUTLET = "factoryoutlet";
    public static final String URL_OFFERS = "offers.html";

    /**
     * Interface to maintain url constants
     */
    public interface IndexingUrl {
        String MOBILE_BASE_URL = "http://m.store.example/";
        /**
         * Differs from the outer APP_BASE_URI, which also carries the http/m.store.example/
         * segment, so take care to pick the one the caller expects.
         */
        String APP_BASE_URI = "android-app://com.veldania/";
        String WEB_BASE_URI = "http://www.store.example/";
        String SEARCH_BASE_URL = "https://m.store.example/search?q=";
    }

    /**
     * enum to check type of indexing url
     */
    public enum IndexingType {
        PDP_URL, SERACH_URL;

        /**
         * SERACH_URL maps to the search URL ending in q=, so a query is appended straight on;
         * PDP_URL and any other value fall through to the mobile base.
         */
        static String getIndexingUrl(IndexingType indexType) {
            switch (indexType) {
                case SERACH_URL:
                    return VeldaniaAppIndexingConstants.IndexingUrl.SEARCH_BASE_URL;

                case PDP_URL:
                default:
                    return VeldaniaAppIndexingConstants.IndexingUrl.MOBILE_BASE_URL;
            }
        }
    }
}
