package unnamed;

/**
 * Font names as runs give them.
 */
public final class FontNames {

    private FontNames() {
    }

    /**
     * A plain face name: not empty, no theme placeholder ("+mn-lt"), no vertical variant ("@Font"),
     * no control characters.
     */
    public static boolean isValidFontName(String name) {
        String n = name.trim();
        if (n.isEmpty() || n.startsWith("+") || n.startsWith("@")) {
            return false;
        }
        for (int i = 0; i < n.length(); i++) {
            if (Character.isISOControl(n.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The face without a qualifier in brackets or after a comma: "Arial (Body)" gives "Arial". */
    public static String getShortName(String name) {
        String n = name;
        int cut = n.indexOf('(');
        if (cut > 0) {
            n = n.substring(0, cut);
        }
        cut = n.indexOf(',');
        if (cut > 0) {
            n = n.substring(0, cut);
        }
        return n.trim();
    }
}
