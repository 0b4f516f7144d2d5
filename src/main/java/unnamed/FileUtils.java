package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Paths, names and sorting for the file manager. The virtual root "" lists the storage folder and
 * the special folder of recent documents; "/sdcard" stands for the storage folder.
 */
public class FileUtils {

    public static final String RECENT_FOLDER = "/Recent";
    private static final String SDCARD = "/sdcard";

    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_DATE = 1;
    public static final int SORT_BY_SIZE = 2;
    public static final int SORT_BY_TYPE = 3;

    private static String storageRoot;

    public static void init(Context context) {
        storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getStorageRoot() {
        return storageRoot != null ? storageRoot : Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isStorageRoot(String path) {
        return getStorageRoot().equals(path);
    }

    public static boolean isSpecialFolder(String path) {
        return RECENT_FOLDER.equals(path);
    }

    public static String normalizePath(String path) {
        String normalized = path.replaceAll("/+", "/");
        return normalized.length() > 1 && normalized.endsWith("/")
                ? normalized.substring(0, normalized.length() - 1) : normalized;
    }

    /** The folder on disk that a path names: "/sdcard" is the storage folder. */
    public static String resolvePath(String path) {
        if (path.equals(SDCARD) || path.startsWith(SDCARD + "/")) {
            return getStorageRoot() + path.substring(SDCARD.length());
        }
        return path;
    }

    public static String normalizeName(String name) {
        return Normalizer.normalize(name, Normalizer.Form.NFC);
    }

    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** A file is locked when it exists and this app may not read it. */
    public static boolean isLocked(Context context, String path) {
        File file = new File(path);
        return file.exists() && !file.canRead();
    }

    /**
     * Sorts a folder's files in place: folders first, then by the mode (SORT_BY_*), each group
     * ascending or descending. The virtual root and the special folders keep their own order.
     */
    public static void sortFiles(final int mode, File[] files, final boolean ascending, FileEntry dir) {
        if (dir == null || dir.getPath().length() == 0 || isSpecialFolder(dir.getPath())) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                int order;
                switch (mode) {
                    case SORT_BY_DATE:
                        order = Long.compare(a.lastModified(), b.lastModified());
                        break;
                    case SORT_BY_SIZE:
                        order = Long.compare(a.length(), b.length());
                        break;
                    case SORT_BY_TYPE:
                        order = getExtension(a.getName()).compareTo(getExtension(b.getName()));
                        break;
                    default:
                        order = 0;
                }
                if (order == 0) {
                    order = a.getName().compareToIgnoreCase(b.getName());
                }
                return ascending ? order : -order;
            }
        });
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    /** Copies a file, or a folder with all it holds. */
    public static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.mkdirs() && !target.isDirectory()) {
                throw new IOException("Can't create " + target);
            }
            for (File child : source.listFiles()) {
                copy(child, new File(target, child.getName()));
            }
            return;
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        target.setLastModified(source.lastModified());
    }

    /** Deletes a file, or a folder with all it holds; false when something stays. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
