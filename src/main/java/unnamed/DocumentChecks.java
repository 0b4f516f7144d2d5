package unnamed;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.qo.android.quicksheet.QSCellGridControl;

import java.io.File;

/**
 * Checks on a document before it is changed: whether it can be written at all, and, for the
 * formula bar, the text being edited and the cell it belongs to (the active cell when it was set).
 */
public class DocumentChecks
{
    public int startRow;
    public int startColumn;
    public String pendingText = "";
    private QSCellGridControl grid;

    public DocumentChecks(QSCellGridControl grid, SheetDocument document)
    {
        this.grid = grid;
    }

    /**
     * A file that cannot be written, or a content Uri whose provider refuses to open it for
     * writing.
     */
    public static boolean isReadOnly(Uri uri)
    {
        if ("file".equals(uri.getScheme()))
            return !new File(uri.getPath()).canWrite();
        try
        {
            ParcelFileDescriptor fd = UriHelper.getContext().getContentResolver().openFileDescriptor(uri, "wa");
            if (fd == null)
                return true;
            fd.close();
            return false;
        }
        catch (Exception e)
        {
            return true;
        }
    }

    public void setEditedText(String text)
    {
        pendingText = text != null ? text : "";
        startRow = grid.getActiveRow();
        startColumn = grid.getActiveColumn();
    }

    public String getEditedText()
    {
        return pendingText;
    }
}
