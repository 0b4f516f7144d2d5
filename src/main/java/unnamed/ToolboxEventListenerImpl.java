package unnamed;

import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.Locale;

/**
 * Right-to-left helpers for paths shown as titles.
 */
public class ToolboxEventListenerImpl {

    private static final char LEFT_TO_RIGHT_EMBEDDING = '\u202A';
    private static final char POP_DIRECTIONAL_FORMATTING = '\u202C';

    public static boolean isRtlLocale() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Appends segments from..to of a path as one left-to-right run, so that a right-to-left title
     * keeps their order.
     */
    public static void appendRun(String[] segments, StringBuffer sb, int from, int to) {
        if (sb.length() > 0) {
            sb.append(File.separator);
        }
        sb.append(LEFT_TO_RIGHT_EMBEDDING);
        for (int i = from; i <= to; i++) {
            if (i > from) {
                sb.append(File.separator);
            }
            sb.append(segments[i]);
        }
        sb.append(POP_DIRECTIONAL_FORMATTING);
    }
}
