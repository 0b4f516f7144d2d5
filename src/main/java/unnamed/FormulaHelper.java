package unnamed;

import android.content.Context;

import java.util.Locale;

/** Tells formulas from other cell text, and finds the function name being typed. */
public class FormulaHelper {

    public FormulaHelper(Context context) {
    }

    /** A formula starts with '=' and has something after it. */
    public boolean isFormula(String text) {
        return text != null && text.length() > 1 && text.charAt(0) == '=';
    }

    /** The name of a known function at the end of a text ("=A1+SUM" gives "SUM"); "" when none. */
    public static String getFunctionName(String text) {
        int end = text.length();
        int start = end;
        while (start > 0 && (Character.isLetterOrDigit(text.charAt(start - 1)) || text.charAt(start - 1) == '.')) {
            start--;
        }
        String name = text.substring(start, end);
        return FormulaEngine.FUNCTIONS.contains(name.toUpperCase(Locale.ROOT)) ? name : "";
    }
}
