package unnamed;

import android.content.Context;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filesystem.StorageHelper;

/**
 * Sets up what the app's background work rests on (resource lookup, storage, paths), for an
 * activity that may run before any screen of the app: prefix names the storage's files, null for
 * the app's own ("qo").
 */
public class AppInitializer {

    public static void initialize(Context context, String prefix) {
        Context app = context.getApplicationContext();
        ResourceHelper.init(app);
        StorageHelper.init(app, prefix == null ? "qo" : prefix);
        FileUtils.init(app);
    }
}
