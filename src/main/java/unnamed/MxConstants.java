package unnamed;

public final class MxConstants {

    /**
     * Appended to "com.lormelio.mx" to make the authority of the app's content provider
     * (com.lormelio.mx.am3.MxContentProvider in the manifest).
     */
    public static final String CONTENT_SUFFIX = ".am3";
}
