package unnamed;

/**
 * Text for logs: control characters are shown as \\uXXXX escapes.
 */
public final class TextUtil {

    private TextUtil() {
    }

    public static CharSequence toText(CharSequence text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb;
    }
}
