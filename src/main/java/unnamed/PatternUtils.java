/*
 * Builds the regex by gathering literal characters and quoting each run with Pattern.quote when a
 * wildcard or the end of the text is reached, so regex metacharacters in the text match
 * themselves. Example: "a~*b*" becomes "\Qa*b\E.*".
 */
package unnamed;

import java.util.regex.Pattern;

/** Turns a search text into a regular expression: * any text, ? any one character, ~ escapes. */
public final class PatternUtils {

    private PatternUtils() {
    }

    public static String toRegex(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only *, ? and ~ can be escaped; a ~ before any other character, or at the very end,
            // stays a literal ~.
            if (c == '~' && i + 1 < text.length() && "*?~".indexOf(text.charAt(i + 1)) >= 0) {
                literal.append(text.charAt(++i));
            } else if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        // Empty text gives an empty regex.
        return regex.toString();
    }
}
