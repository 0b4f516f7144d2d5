/*
 * Builds a long-press menu for one file as an AlertDialog whose labels come from ACTIONS, and
 * routes a click to run by its position. Open replays a tap on the file's row in the file
 * manager's list. Copy and cut leave only this file on the clipboard, save it and send message 46
 * to its handler. Rename asks for a new name in a second dialog. Delete hands a one-file list to
 * FileMenuActions.deleteFiles.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.widget.EditText;

import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.Clipboard;
import com.qo.android.filemanager.LormelioFileManager;
import com.qo.android.filesystem.FileObjectAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * The menu of a long-pressed file: open, copy, cut, rename, delete. An entry inside an archive
 * can only be opened.
 */
public class FileContextMenu {

    /**
     * run switches on positions in this array, and an archive entry's menu keeps only its first
     * item, so "menu_open" must stay at index 0.
     */
    private static final String[] ACTIONS = { "menu_open", "menu_copy", "menu_cut", "menu_rename", "menu_delete" };

    public final Context owner;
    public Dialog dialog;
    private final FileEntry file;
    private final FileObjectAdapter adapter;
    private final String currentPath;
    private final Clipboard clipboard;

    public FileContextMenu(FileEntry file, FileObjectAdapter adapter, String currentPath, Context owner, Clipboard clipboard) {
        this.file = file;
        this.adapter = adapter;
        this.currentPath = currentPath;
        this.owner = owner;
        this.clipboard = clipboard;
        // An ArchiveFileEntry gets count 1, so its menu lists only Open; any other entry lists all
        // five, with Rename at position 3.
        int count = file instanceof ArchiveFileEntry ? 1 : ACTIONS.length;
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = owner.getString(ResourceHelper.getStringId(ACTIONS[i]));
        }
        dialog = new AlertDialog.Builder(owner).setTitle(file.getName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // which is the item's position, which is also its ACTIONS index because
                        // the items were built in that order.
                        run(which);
                    }
                }).create();
    }

    /** The menu shows over a file manager that is still running. */
    public static boolean canShow(Context owner) {
        // Only an Activity that is not finishing passes; any other Context gives false.
        return owner instanceof Activity && !((Activity) owner).isFinishing();
    }

    private void run(int action) {
        LormelioFileManager manager = adapter.fileManager;
        switch (action) {
            case 0:
                // The same as a tap on the row: a folder or archive opens, a document is picked.
                int position = adapter.indexOfName(file.getName());
                manager.fileListView.performItemClick(null, position, position);
                break;
            case 1:
            case 2:
                // Clearing first leaves only this file on the clipboard; the action value (1 copy,
                // 2 cut) is stored with it as is.
                clipboard.clearFiles();
                clipboard.addFile(file, action);
                clipboard.saveClipboard();
                clipboard.handler.sendEmptyMessage(46);
                break;
            case 3:
                showRename();
                break;
            case 4:
                ArrayList<FileEntry> files = new ArrayList<FileEntry>();
                files.add(file);
                new FileMenuActions(manager).deleteFiles(files, adapter, clipboard);
                break;
        }
    }

    private void showRename() {
        final EditText name = new EditText(owner);
        name.setText(file.getName());
        new AlertDialog.Builder(owner).setTitle(ResourceHelper.getStringId("menu_rename")).setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // The trimmed name is placed in the current folder with "/sdcard"
                        // resolved, so "/sdcard/Docs" and " a.txt " give the storage root plus
                        // "/Docs/a.txt".
                        File target = new File(FileUtils.resolvePath(currentPath), name.getText().toString().trim());
                        // An existing target is refused before any rename is tried. On either
                        // failure, message 44 carries the title and text string ids, and the list
                        // is not reloaded.
                        if (target.exists() || !file.renameTo(target)) {
                            Message message = new Message();
                            message.what = 44;
                            message.arg1 = ResourceHelper.getStringId("menu_rename");
                            message.arg2 = ResourceHelper.getStringId("rename_failed");
                            clipboard.handler.sendMessage(message);
                            return;
                        }
                        // The old path no longer exists, so it leaves the clipboard before the
                        // adapter loads the new path.
                        clipboard.removeFile(file);
                        adapter.loadDirectory(target.getPath(), false, true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create().show();
    }
}
