package com.lormelio.mx.engine;

import android.net.Uri;

public class UriComparator {

    /**
     * Two uris name the same file when their texts are equal; two nulls are equal.
     */
    public static boolean equals(Uri a, Uri b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.equals(b);
    }
}
