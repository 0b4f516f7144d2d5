package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.qo.android.quickcommon.popuptoolbox.QPScrollPopupToolbox;

import java.io.File;
import java.util.Locale;

/**
 * Right-to-left helpers for paths shown as titles; as an instance, the presentation toolbox's
 * listener to the undo history: when an undo or redo finishes, the toolbox refreshes Undo and Redo.
 */
public class ToolboxEventListenerImpl implements ToolboxEventListener {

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

    private QPScrollPopupToolbox toolbox;

    public ToolboxEventListenerImpl(QPScrollPopupToolbox toolbox) {
        this.toolbox = toolbox;
    }

    @Override
    public void onUndoActionStarted(UndoAction action) {
    }

    @Override
    public void onUndoActionFinished(UndoAction action) {
        toolbox.handler.sendEmptyMessage(0);
    }
}
