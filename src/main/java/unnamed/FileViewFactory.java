package unnamed;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.Clipboard;

import java.io.File;
import java.util.Date;

/**
 * Makes the file list's rows: icon by type, name, size and date, and a check box for the
 * selection (its id is the row's position and the clipboard hears its clicks). With no file, the
 * one row of an empty folder.
 */
public class FileViewFactory {

    private static java.text.DateFormat dateFormat;

    /** Forgets what was set up for the last configuration (the date format). */
    public static void reset() {
        dateFormat = null;
    }

    private static String getIconName(FileEntry file) {
        if (file.type == ZipUtils.TYPE_ROOT) {
            return FileUtils.isSpecialFolder(file.getPath()) ? "recent" : "storage";
        }
        switch (file.type) {
            case ZipUtils.TYPE_FOLDER: return "folder";
            case ZipUtils.TYPE_WORD: return "doc";
            case ZipUtils.TYPE_SHEET: return "xls";
            case ZipUtils.TYPE_POINT: return "ppt";
            case ZipUtils.TYPE_PDF: return "pdf";
            case ZipUtils.TYPE_ZIP: return "zip";
            default: return "file";
        }
    }

    private static String getLabel(Context context, FileEntry file) {
        if (file.type != ZipUtils.TYPE_ROOT) {
            return file.getName();
        }
        return context.getString(ResourceHelper.getStringId(FileUtils.isSpecialFolder(file.getPath())
                ? "recent_folder_name" : "storage_name"));
    }

    public static View createView(Context context, View convertView, File file, Clipboard clipboard, int position) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("file_row"), null);
            // The check box's id becomes the row's position, so the row keeps it by its tag.
            row.setTag(row.findViewById(ResourceHelper.getViewId("file_check")));
        }
        ImageView icon = (ImageView) row.findViewById(ResourceHelper.getViewId("file_icon"));
        TextView name = (TextView) row.findViewById(ResourceHelper.getViewId("file_name"));
        TextView details = (TextView) row.findViewById(ResourceHelper.getViewId("file_details"));
        CheckBox check = (CheckBox) row.getTag();
        if (file == null) {
            icon.setVisibility(View.GONE);
            check.setVisibility(View.GONE);
            name.setText(ResourceHelper.getStringId("empty_folder"));
            details.setText("");
            return row;
        }
        FileEntry entry = (FileEntry) file;
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(ResourceHelper.getDrawableId(getIconName(entry)));
        name.setText(getLabel(context, entry));
        if (entry.isDirectory()) {
            details.setText("");
        } else {
            if (dateFormat == null) {
                dateFormat = android.text.format.DateFormat.getDateFormat(context);
            }
            details.setText(Formatter.formatFileSize(context, entry.length()) + "  "
                    + dateFormat.format(new Date(entry.lastModified())));
        }
        boolean checkable = entry.type != ZipUtils.TYPE_ROOT && !(entry instanceof ArchiveFileEntry);
        check.setVisibility(checkable ? View.VISIBLE : View.GONE);
        check.setId(position);
        check.setChecked(clipboard.checkedIds.get(position));
        check.setOnClickListener(clipboard);
        return row;
    }
}
