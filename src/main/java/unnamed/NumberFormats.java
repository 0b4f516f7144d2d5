/*
 * Keeps two process-wide maps: the fixed built-in codes and the workbook's custom codes, which
 * stay until clear is called. getCode looks an id up in the custom map first, then in the
 * built-ins; idOf goes from code to id and adds any code it has not seen.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The number formats of the open workbook: the built-in codes by id, and the workbook's own codes
 * (ids from 164), which are written to styles.xml.
 */
public final class NumberFormats {

    private static final Map<Integer, String> BUILT_IN = new HashMap<>();
    /**
     * Shared static state, and getFormats hands out this map itself, not a copy.
     */
    private static final HashMap<Integer, String> custom = new HashMap<>();

    static {
        // Array position is the id, so these become ids 0 to 22; the puts that follow add the ids
        // outside that run.
        String[] codes = {"General", "0", "0.00", "#,##0", "#,##0.00", "\"$\"#,##0_);(\"$\"#,##0)",
                "\"$\"#,##0_);[Red](\"$\"#,##0)", "\"$\"#,##0.00_);(\"$\"#,##0.00)",
                "\"$\"#,##0.00_);[Red](\"$\"#,##0.00)", "0%", "0.00%", "0.00E+00", "# ?/?", "# ??/??", "m/d/yyyy",
                "d-mmm-yy", "d-mmm", "mmm-yy", "h:mm AM/PM", "h:mm:ss AM/PM", "h:mm", "h:mm:ss", "m/d/yyyy h:mm"};
        for (int i = 0; i < codes.length; i++) {
            BUILT_IN.put(i, codes[i]);
        }
        BUILT_IN.put(37, "#,##0_);(#,##0)");
        BUILT_IN.put(38, "#,##0_);[Red](#,##0)");
        BUILT_IN.put(39, "#,##0.00_);(#,##0.00)");
        BUILT_IN.put(40, "#,##0.00_);[Red](#,##0.00)");
        BUILT_IN.put(45, "mm:ss");
        BUILT_IN.put(46, "[h]:mm:ss");
        BUILT_IN.put(47, "mm:ss.0");
        BUILT_IN.put(48, "##0.0E+0");
        BUILT_IN.put(49, "@");
    }

    public static int getCount() {
        return custom.size();
    }

    public static HashMap<Integer, String> getFormats() {
        return custom;
    }

    public static String getCode(int id) {
        String code = custom.get(id);
        if (code == null) {
            code = BUILT_IN.get(id);
        }
        // An id found in neither map reads as "General".
        return code != null ? code : "General";
    }

    /** The id of a code: a built-in id, or a workbook id, added when the code is new. */
    public static int idOf(String code) {
        for (Map.Entry<Integer, String> e : BUILT_IN.entrySet()) {
            if (e.getValue().equals(code)) {
                return e.getKey();
            }
        }
        // A built-in match is returned before the custom codes are searched. Example: with custom
        // ids 164 and 165 a new code gets 166, and with none it gets 164.
        int next = 164;
        for (Map.Entry<Integer, String> e : custom.entrySet()) {
            if (e.getValue().equals(code)) {
                return e.getKey();
            }
            next = Math.max(next, e.getKey() + 1);
        }
        custom.put(next, code);
        return next;
    }

    /**
     * Empties only the custom map, so new ids start again at 164; the built-ins stay.
     */
    public static void clear() {
        custom.clear();
    }
}
