package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The editor's settings: whether copying and pasting are allowed; the overlays redrawn when they change. */
public final class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();
    private final List<SelectionOverlayControl> overlays = new ArrayList<>();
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
        for (SelectionOverlayControl overlay : overlays) {
            overlay.refresh();
        }
    }

    public void register(SelectionOverlayControl overlay) {
        overlays.add(overlay);
    }
}
