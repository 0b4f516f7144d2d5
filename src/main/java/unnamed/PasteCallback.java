package unnamed;

import android.os.Message;

import com.qo.android.clipboard.Clipboard;

/**
 * Hears the end of a paste: a move that went through empties the clipboard, and the file list is
 * refreshed (message 46).
 */
public class PasteCallback {

    private final Clipboard clipboard;
    private final PasteTask task;

    public PasteCallback(Clipboard clipboard, PasteTask task) {
        this.clipboard = clipboard;
        this.task = task;
    }

    public void onFinished() {
        if (clipboard.operation == 2 && !task.failed && !task.isCancelled()) {
            clipboard.clearFiles();
        }
        Message message = new Message();
        message.what = 46;
        clipboard.handler.sendMessage(message);
    }
}
