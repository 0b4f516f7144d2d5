/*
 * Ignores the url argument and builds the link text from the matcher through
 * LinkPatterns.transformUrl.
 */
package unnamed;

import android.text.util.Linkify;

import java.util.regex.Matcher;

final class UrlTransform implements Linkify.TransformFilter {


    UrlTransform() {
    }

    public final String transformUrl (Matcher match, String url) {
        return LinkPatterns.transformUrl(match);
    }

}
