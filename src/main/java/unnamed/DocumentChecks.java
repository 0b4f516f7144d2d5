package unnamed;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

/**
 * Checks on a document before it is changed.
 */
public class DocumentChecks
{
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
            ParcelFileDescriptor fd = UriHelper.getContext().getContentResolver().openFileDescriptor(uri, "w");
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
}
