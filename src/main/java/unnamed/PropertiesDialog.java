/*
 * Builds, once in the constructor, an alert listing the document's properties as "label: value"
 * lines, then shows it on demand. Name, folder and modified date come from file and are left out
 * when file is null.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import com.qo.android.base.ResourceHelper;

import java.io.File;
import java.util.Date;

/**
 * The document's properties: name, folder, size, type, date, author and title.
 */
public class PropertiesDialog
{
    private final AlertDialog.Builder builder;

    public PropertiesDialog(Context context, File file, DocumentInfo info, int size, String mimeType)
    {
        StringBuilder b = new StringBuilder();
        if (file != null)
        {
            line(context, b, "cer_prop_name", file.getName());
            line(context, b, "cer_prop_folder", file.getParent());
            line(context, b, "cer_prop_modified", DateFormat.getDateFormat(context).format(new Date(file.lastModified())));
        }
        // Formatter turns the byte count into a short readable size in the locale's units.
        line(context, b, "cer_prop_size", Formatter.formatFileSize(context, size));
        line(context, b, "cer_prop_type", mimeType);
        // info must not be null, though its author and title may be.
        line(context, b, "cer_prop_author", info.author);
        line(context, b, "cer_prop_title", info.title);
        builder = new AlertDialog.Builder(context).setTitle(ResourceHelper.getStringId("cer_properties"))
                .setMessage(b.toString()).setPositiveButton(ResourceHelper.getStringId("cer_misc_ok"), null);
    }

    private static void line(Context context, StringBuilder b, String label, String value)
    {
        // A null or empty value drops the whole line, so a missing property leaves no bare label.
        if (value != null && value.length() > 0)
            b.append(context.getString(ResourceHelper.getStringId(label))).append(": ").append(value).append('\n');
    }

    /**
     * Each call shows a new dialog built from the same builder.
     */
    public void show()
    {
        builder.show();
    }
}
