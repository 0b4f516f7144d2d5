package unnamed;

import android.content.Context;
import android.net.Uri;

import com.lormelio.mx.MxApplication;
import com.lormelio.mx.engine.MxFile;
import com.lormelio.mx.engine.RecentFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * The file manager's side of the app's recent files (MxApplication.getRecentFiles): documents
 * picked in the file manager are added by path, and the special folder of recent documents lists
 * the local ones.
 */
public class RecentFilesManager {

    private static final RecentFilesManager INSTANCE = new RecentFilesManager();

    private RecentFiles recentFiles;

    public static RecentFilesManager getInstance() {
        return INSTANCE;
    }

    public void load(Context context) {
        recentFiles = ((MxApplication) context.getApplicationContext()).getRecentFiles();
    }

    /** Files deleted or changed meanwhile are dropped or brought up to date. */
    public void save(Context context) {
        load(context);
        recentFiles.updateLocalFiles();
    }

    public void addFile(String path, Context context) {
        load(context);
        File file = new File(path);
        recentFiles.add(new MxFile(Uri.fromFile(file), file.getName(), new Date(file.lastModified()), file.length(), false));
    }

    /** The paths of the recent local files, newest first. */
    public ArrayList<String> getPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        if (recentFiles != null) {
            for (MxFile file : recentFiles.get()) {
                if ("file".equals(file.getUri().getScheme())) {
                    paths.add(file.getUri().getPath());
                }
            }
        }
        return paths;
    }
}
