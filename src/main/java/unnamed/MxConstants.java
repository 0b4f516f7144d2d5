package unnamed;

public final class MxConstants {

    /** Ends the authorities of this flavour's content providers (com.lormelio.mx.am3...). */
    public static final String CONTENT_SUFFIX = ".am3";
}
