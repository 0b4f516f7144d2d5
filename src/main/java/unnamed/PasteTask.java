/*
 * run drops missing files from the clipboard, snapshots its list and handles each file in turn
 * until all are done, the task is cancelled or a file fails. A failure sets failed, sends one
 * error and skips the remaining files. PasteCallback reads failed and isCancelled afterwards to
 * decide whether a move empties the clipboard.
 */
package unnamed;

import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.Clipboard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Copies the clipboard's files into a folder, or moves them there when the clipboard holds a cut
 * (operation 2). A name already taken in the folder gets a number. Progress goes to the
 * clipboard's progress dialog, a failure to its handler.
 */
public class PasteTask implements Runnable {

    private final Clipboard clipboard;
    private final File targetDir;
    /**
     * Volatile so that a cancel from another thread is seen by the loop, which checks it once per
     * file and not during a copy.
     */
    private volatile boolean cancelled;
    public boolean failed;

    public PasteTask(Clipboard clipboard, File targetDir) {
        this.clipboard = clipboard;
        this.targetDir = targetDir;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private File freeTarget(String name) {
        File target = new File(targetDir, name);
        int dot = name.lastIndexOf('.');
        // Example: when "a.txt" is taken the target becomes "a (1).txt", then "a (2).txt"; the dot
        // must come after the first character, so ".profile" becomes ".profile (1)".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; target.exists(); i++) {
            target = new File(targetDir, base + " (" + i + ")" + extension);
        }
        return target;
    }

    @Override
    public void run() {
        clipboard.removeMissingFiles();
        ArrayList files = new ArrayList(clipboard.files);
        boolean move = clipboard.operation == 2;
        for (int i = 0; i < files.size() && !cancelled; i++) {
            File source = (File) files.get(i);
            try {
                // The trailing slash keeps "/a/bc" from counting as inside "/a/b"; a folder pasted
                // into itself or into one of its subfolders fails before that folder is copied.
                if (source.isDirectory() && (targetDir.getCanonicalPath() + "/").startsWith(source.getCanonicalPath() + "/")) {
                    failed = true;
                    clipboard.sendError(ResourceHelper.getStringId("paste_into_itself"), -1);
                    return;
                }
                File target = freeTarget(source.getName());
                // A move tries a rename first; when the rename fails it copies and then deletes
                // the source, and a failed delete counts as a paste failure.
                if (!move || !source.renameTo(target)) {
                    FileUtils.copy(source, target);
                    if (move && !FileUtils.delete(source)) {
                        throw new IOException("Can't delete " + source);
                    }
                }
            } catch (IOException e) {
                com.qo.logger.Log.error(e);
                failed = true;
                clipboard.sendError(ResourceHelper.getStringId("paste_failed"), -1);
                return;
            }
            if (clipboard.callback != null) {
                // Reported after each file: i + 1 files done out of the snapshot's size.
                clipboard.callback.onProgress(i + 1, files.size());
            }
        }
    }
}
