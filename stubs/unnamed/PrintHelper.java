// Stand-in for the device maker's (Samsung) print service, which is outside code: it is there when
// the device flag for it is on, and its spool is a folder of the app's temporary storage where the
// documents to print are put.
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.qo.android.filesystem.StorageHelper;

import java.io.File;

public class PrintHelper
{
    private static Activity spoolOwner;

    public static boolean isSamsungPrintingAvailable(Context context)
    {
        return DeviceFlags.hasSamsungPrinting;
    }

    /**
     * Opens the spool for the activity: its folder exists afterwards.
     */
    public static void initSpool(Activity activity)
    {
        spoolOwner = activity;
        new File(StorageHelper.getExternalTempDir(), "spool").mkdirs();
    }

    public static Activity getSpoolOwner()
    {
        return spoolOwner;
    }
}
