package unnamed;

/**
 * The device's features, one set of flags for every area. A flag that guards one of the app's
 * jobs is on. The flags for another maker's device or service (HTC, LG, Samsung, HP) are off: they
 * are settings that a test of its stand-in may turn on.
 */
public class DeviceFlags {

    // file manager
    public static boolean hasBanner = true;
    public static boolean hasStaticBanner = true;
    public static boolean hasCheckTrial = true;
    public static boolean hasCheckUpdatesOnStart = true;
    public static boolean hasUpdatesCheck = true;
    public static boolean hasEditingFunctionality = true;
    public static boolean hasHTCFilePicker = false;
    public static boolean hasMXFilePicker = false;
    public static boolean hasLgOspSupport = false;
    public static boolean hasNoIndeterminateProgress = false;
    public static boolean hasRTLSupport = true;
    public static boolean hasSplash = true;
    public static boolean hasZipKnown = true;

    // PDF viewer menu
    public static boolean hasHelpMenu = true;
    public static boolean hasOpenMenu = true;
    public static boolean hasPdfEditing = true;
    public static boolean hasReflowModeInPdf = true;
    public static boolean hasUpdatesMenu = true;
    public static boolean hasWidget = true;
    public static boolean hasHPNemeaPrinting = false;
    public static boolean hasSamsungPrinting = false;

    // editors
    public static boolean hasStaticActionBar = false;
    public static boolean hasSoftwareMenu = true;
    public static boolean hasMagnifier = true;
    public static boolean hasMenuInSearchBar = false;
    public static boolean hasOneFingerZoom = false;
    public static boolean hasQWPageLayoutViaDoubleTap = false;
    public static boolean hasZoomByDoubleTap = true;
    public static boolean hasZoomAtStartOfPanning = false;
    public static boolean hasHTCProgressBar = false;
    public static boolean hasHTCSearchBar = false;
}
