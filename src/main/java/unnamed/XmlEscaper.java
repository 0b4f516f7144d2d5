/*
 * Replaces the four XML-special characters with entities and drops control characters that XML 1.0
 * cannot hold.
 */
package unnamed;

/** Escapes text for XML attribute values and content. */
public final class XmlEscaper {

    private XmlEscaper() {
    }

    public static String escape(String text) {
        // Null gives an empty string rather than failing.
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    // Characters below 0x20 other than tab, line feed and carriage return are left
                    // out, because XML 1.0 does not allow them.
                    if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
                        break;
                    }
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
