/*
 * Holds one process-wide pair of clipboard flags and a list of weakly held selection overlays,
 * which setClipboardEnabled refreshes after changing the flags.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The editor's settings: whether copying and pasting are allowed; the overlays redrawn when they change. */
public final class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();
    /**
     * Weak references keep registered overlays from being held alive by this singleton; cleared
     * ones are pruned in both setClipboardEnabled and register.
     */
    private final List<WeakReference<SelectionOverlayControl>> overlays = new ArrayList<>();
    private boolean copyEnabled = true;
    private boolean pasteEnabled = true;

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public boolean isCopyEnabled() {
        return copyEnabled;
    }

    public boolean isPasteEnabled() {
        return pasteEnabled;
    }

    public void setClipboardEnabled(boolean copy, boolean paste) {
        copyEnabled = copy;
        pasteEnabled = paste;
        // Overlays are refreshed only after both flags are set, so each sees the new pair
        // together.
        Iterator<WeakReference<SelectionOverlayControl>> it = overlays.iterator();
        while (it.hasNext()) {
            SelectionOverlayControl overlay = it.next().get();
            if (overlay == null) {
                it.remove();
            } else {
                overlay.refresh();
            }
        }
    }

    public void register(SelectionOverlayControl overlay) {
        Iterator<WeakReference<SelectionOverlayControl>> it = overlays.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        // There is no duplicate check: an overlay registered twice is refreshed twice.
        overlays.add(new WeakReference<>(overlay));
    }
}
