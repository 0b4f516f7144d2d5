package unnamed;

import android.net.Uri;

import java.util.List;

public final class MxContentUris {

    /**
     * The base path for MX content providers.
     */
    public static final Uri baseUri = Uri.parse("content://com.lormelio.mx" + MxConstants.CONTENT_SUFFIX);

    /**
     * If the given uri points to content in the MX content space, this returns the target uri stored as its first path segment.
     */
    public static Uri getTargetUri(Uri contentUri) {
        // This is a plain string-prefix test on the full uri.
        if (contentUri.toString().startsWith(baseUri.toString()) == false) {
            throw new IllegalArgumentException("contentUri must start with " + baseUri);
        }
        List<String> segments = contentUri.getPathSegments();
        if (segments.size() == 0) {
            throw new IllegalArgumentException("contentUri must contain an non-empty path");
        }
        // getPathSegments decodes, so this restores the target uri that buildContentUri encoded.
        return Uri.parse(segments.get(0));
    }

    /**
     * Builds a content uri for the file whose targetUri is supplied as the first path segment. The second path
     * segment is simply a name.
     */
    public static Uri buildContentUri(Uri targetUri, String name, String mimeType) {
        Uri.Builder b = baseUri.buildUpon();
        // appendPath encodes the whole target uri, including its slashes, so it stays one segment.
        b.appendPath(targetUri.toString());
        b.appendPath(name);
        // The MIME type travels as the MIME-TYPE query parameter.
        b.appendQueryParameter("MIME-TYPE", mimeType);
        return b.build();
    }

}
