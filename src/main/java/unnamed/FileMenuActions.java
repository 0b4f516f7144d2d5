/*
 * Carries out the file manager's menu commands, using the manager activity as the context for
 * dialogs and intents. Dialog labels are looked up by resource name through strings. Most commands
 * show a dialog whose button or item starts the work: an intent for a new document, a sort on the
 * adapter, or deletion. Deletion then reports through the clipboard's handler. Registration and
 * the update check start an activity or a thread directly.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.qo.android.am.pdflib.app.Utils;
import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.Clipboard;
import com.qo.android.filemanager.LormelioFileManager;
import com.qo.android.filesystem.FileObjectAdapter;
import com.qo.logger.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * The file manager's menu commands: new document, sort, about, help, register, check for updates,
 * and deleting files.
 */
public class FileMenuActions {

    /**
     * This array runs parallel to NEW_DOCUMENT_TYPES: the chosen title's position picks the type,
     * so both must keep the same order and length.
     */
    private static final String[] NEW_DOCUMENT_TITLES = {
        "new_document_2007", "new_document_2003", "new_spreadsheet_2007", "new_spreadsheet_2003" };
    private static final String[] NEW_DOCUMENT_TYPES = { "docx", "doc", "xlsx", "xls" };
    /**
     * A position here is passed to adapter.sort as the mode, so the order must match
     * FileUtils.SORT_BY_* (name 0, date 1, size 2, type 3).
     */
    private static final String[] SORT_MODES = { "sort_by_name", "sort_by_date", "sort_by_size", "sort_by_type" };

    private final LormelioFileManager manager;

    public FileMenuActions(LormelioFileManager manager) {
        this.manager = manager;
    }

    /**
     * Each name is resolved to a string id and then to the activity's localized text, in the same
     * order.
     */
    private static String[] strings(Activity activity, String[] names) {
        String[] strings = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            strings[i] = activity.getString(ResourceHelper.getStringId(names[i]));
        }
        return strings;
    }

    /**
     * The chosen format goes to the app's start as a new document (extra NewDocumentType), with the
     * folder it is to be saved in.
     */
    public void showNewDocumentDialog(final Activity activity, final String dir) {
        new AlertDialog.Builder(activity).setTitle(ResourceHelper.getStringId("new_document"))
                .setItems(strings(activity, NEW_DOCUMENT_TITLES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClassName(activity.getPackageName(), "com.qo.android.lormelio.LormelioDispatcher");
                        // The data is the target folder (with "/sdcard" resolved), not a file. The
                        // MIME type comes from a made-up name, so a which of 2 gives the type of
                        // "new.xlsx".
                        intent.setDataAndType(Uri.fromFile(new File(FileUtils.resolvePath(dir))),
                                ZipUtils.getMimeType("new." + NEW_DOCUMENT_TYPES[which]));
                        intent.putExtra("com.lormelio.android.NewDocumentType", NEW_DOCUMENT_TYPES[which]);
                        activity.startActivity(intent);
                    }
                }).create().show();
    }

    public void showSortDialog(final FileObjectAdapter adapter) {
        // A one-element array lets the anonymous listeners change the mode. It starts at the
        // adapter's mode, so pressing a button without choosing a row keeps the current mode.
        final int[] mode = { adapter.sortMode };
        DialogInterface.OnClickListener order = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener, and the order is ascending only for the
                // positive button.
                adapter.sort(mode[0], which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        new AlertDialog.Builder(manager).setTitle(ResourceHelper.getStringId("sort_title"))
                .setSingleChoiceItems(strings(manager, SORT_MODES), adapter.sortMode, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mode[0] = which;
                    }
                })
                .setPositiveButton(ResourceHelper.getStringId("sort_ascending"), order)
                .setNegativeButton(ResourceHelper.getStringId("sort_descending"), order)
                .create().show();
    }

    public void showAbout() {
        DialogBuilder.with(manager).setTitle(ResourceHelper.getStringId("app_name1"))
                .setMessage(manager.getString(ResourceHelper.getStringId("about_text"), Utils.getAppVersionName(manager)))
                .setPositiveButton(android.R.string.ok, null).build().show();
    }

    public void showHelp() {
        DialogBuilder.with(manager).setTitle(ResourceHelper.getStringId("menu_help"))
                .setMessage(ResourceHelper.getStringId("help_text"))
                .setPositiveButton(android.R.string.ok, null).build().show();
    }

    /** The registration page (QO_REGISTER_URL, with the device's details) opens in the browser. */
    public void showRegistration() {
        try {
            // The device suffix is appended directly to the URL string. A bad URI or a missing
            // browser throws, which is caught and logged.
            manager.startActivity(Intent.getIntent(manager.getString(ResourceHelper.getStringId("QO_REGISTER_URL"))
                    + UrlUtils.getUrlSuffix(manager)));
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public void checkForUpdates(View view) {
        // The check runs on a new UpdateCheckThread rather than on the calling thread.
        new UpdateCheckThread(manager, true).start();
    }

    /**
     * After a confirmation the files and folders are deleted and leave the clipboard; what could not
     * be deleted is reported, and the list reloads.
     */
    public void deleteFiles(final ArrayList<FileEntry> files, final FileObjectAdapter adapter, final Clipboard clipboard) {
        new AlertDialog.Builder(manager)
                .setMessage(manager.getString(ResourceHelper.getStringId("delete_confirm"), files.size()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        boolean failed = false;
                        // The loop goes on after a failure, so every file is tried. Only the files
                        // that were deleted leave the clipboard.
                        for (FileEntry file : files) {
                            if (FileUtils.delete(file)) {
                                clipboard.removeFile(file);
                            } else {
                                failed = true;
                            }
                        }
                        // One message is sent after all the files are done: 44 with the error
                        // title and text ids if any delete failed, otherwise 46.
                        Message message = new Message();
                        if (failed) {
                            message.what = 44;
                            message.arg1 = ResourceHelper.getStringId("delete_error_title");
                            message.arg2 = ResourceHelper.getStringId("delete_failed");
                        } else {
                            message.what = 46;
                        }
                        clipboard.handler.sendMessage(message);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create().show();
    }
}
