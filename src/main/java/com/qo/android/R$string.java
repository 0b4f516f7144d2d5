package com.qo.android;

import com.qo.android.am3.R;

/**
 * The strings that code under com.qo.android reads as R$string, pointing at the app's generated R
 * (package com.qo.android.am3).
 */
public class R$string {
    public static final int text_search_status_not_supported = R.string.text_search_status_not_supported;
    public static final int error_could_not_connect = R.string.error_could_not_connect;
    public static final int text_search_status_no_matches = R.string.text_search_status_no_matches;
    public static final int text_search_status_done = R.string.text_search_status_done;
    public static final int text_search_status_searching = R.string.text_search_status_searching;
    public static final int text_search_status_in_progress = R.string.text_search_status_in_progress;
}
