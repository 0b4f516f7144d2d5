package com.lormelio.mx.engine;

import android.net.Uri;

/**
 * Names the folder of a search's results: search://results/?q=query. It is a view of what the
 * other file systems found, so it is never searched itself.
 */
public class SearchResultFileSystem {

    private static final String SCHEME = "search";

    public static Uri getFolderUri(String query) {
        return new Uri.Builder().scheme(SCHEME).authority("results").path("/").appendQueryParameter("q", query).build();
    }

    public static boolean isSearchResultsFolder(Uri uri) {
        return uri != null && SCHEME.equals(uri.getScheme());
    }
}
