/*
 * Keeps one table of extensions, MIME types and file type codes, and answers both lookup
 * directions through find. It also reads zip archives for browsing. list groups the entries under
 * a folder path into their direct children, getEntry finds one entry by listing its parent folder,
 * and extract copies one entry to a file. Each archive operation opens and closes its own ZipFile.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File types by extension and MIME type, and the zip archives the file manager browses.
 */
public class ZipUtils {

    /**
     * Codes 1 to 4 are the document types checked by isDocumentType; 5 is zip, and the folder and
     * root codes lie well outside that range.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_WORD = 1;
    public static final int TYPE_SHEET = 2;
    public static final int TYPE_POINT = 3;
    public static final int TYPE_PDF = 4;
    public static final int TYPE_ZIP = 5;
    public static final int TYPE_FOLDER = 1000;
    public static final int TYPE_ROOT = 1001;

    /** Extension, MIME type and file type of each kind of file the app knows. */
    private static final Object[][] TYPES = {
        { "doc", "application/msword", TYPE_WORD },
        { "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", TYPE_WORD },
        { "dot", "application/msword", TYPE_WORD },
        { "dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template", TYPE_WORD },
        { "txt", "text/plain", TYPE_WORD },
        { "xls", "application/vnd.ms-excel", TYPE_SHEET },
        { "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", TYPE_SHEET },
        { "xlt", "application/vnd.ms-excel", TYPE_SHEET },
        { "xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template", TYPE_SHEET },
        { "csv", "text/csv", TYPE_SHEET },
        { "ppt", "application/vnd.ms-powerpoint", TYPE_POINT },
        { "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", TYPE_POINT },
        { "pps", "application/vnd.ms-powerpoint", TYPE_POINT },
        { "ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow", TYPE_POINT },
        { "pot", "application/vnd.ms-powerpoint", TYPE_POINT },
        { "potx", "application/vnd.openxmlformats-officedocument.presentationml.template", TYPE_POINT },
        { "pdf", "application/pdf", TYPE_PDF },
        { "zip", "application/zip", TYPE_ZIP },
    };

    /**
     * A linear, exact and case-sensitive match on one column of TYPES, where the first matching
     * row wins. For "application/msword", shared by doc and dot, that row is the doc one; null
     * when nothing matches.
     */
    private static Object[] find(int column, String value) {
        for (Object[] row : TYPES) {
            if (row[column].equals(value)) {
                return row;
            }
        }
        return null;
    }

    public static int getFileType(String extension) {
        // The extension is lower-cased first, so "XLSX" gives TYPE_SHEET.
        Object[] row = find(0, extension.toLowerCase());
        return row == null ? TYPE_UNKNOWN : (Integer) row[2];
    }

    public static int getFileType(File file) {
        return file.isDirectory() ? TYPE_FOLDER : getFileType(FileUtils.getExtension(file.getName()));
    }

    public static int getFileTypeForMime(String mime) {
        // A null MIME type gives TYPE_UNKNOWN. Matching is exact, so a type carrying parameters,
        // such as "text/plain; charset=utf-8", matches nothing.
        Object[] row = mime == null ? null : find(1, mime);
        return row == null ? TYPE_UNKNOWN : (Integer) row[2];
    }

    /** The extensions of one file type, in the table's order. */
    public static ArrayList<String> getExtensions(int type) {
        ArrayList<String> extensions = new ArrayList<String>();
        for (Object[] row : TYPES) {
            if (row[2].equals(type)) {
                extensions.add((String) row[0]);
            }
        }
        return extensions;
    }

    public static boolean isZipType(int type) {
        return type == TYPE_ZIP;
    }

    public static boolean isDocumentType(int type) {
        // Covers word, sheet, point and pdf, but not zip, folder or root.
        return type >= TYPE_WORD && type <= TYPE_PDF;
    }

    public static String getMimeType(String path) {
        // The extension is matched as FileUtils.getExtension returns it, with no lower-casing
        // here; an unknown one gives the generic binary type.
        Object[] row = find(0, FileUtils.getExtension(path));
        return row == null ? "application/octet-stream" : (String) row[1];
    }

    public static boolean isUnsupported(String extension) {
        return getFileType(extension) == TYPE_UNKNOWN;
    }

    /**
     * The entries directly inside folder prefix of the archive ("" for its top), folders first
     * made up from the entry paths when the archive holds no entry for them.
     */
    public static ArrayList<ArchiveFileEntry> list(File archive, String prefix) throws IOException {
        LinkedHashMap<String, ArchiveFileEntry> children = new LinkedHashMap<String, ArchiveFileEntry>();
        // The prefix has no trailing slash; "" lists the top of the archive.
        String start = prefix.length() == 0 ? "" : prefix + "/";
        ZipFile zip = new ZipFile(archive);
        try {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                String name = entry.getName();
                // Skips entries outside the folder, and the folder's own entry such as "a/".
                if (!name.startsWith(start) || name.length() == start.length()) {
                    continue;
                }
                int slash = name.indexOf('/', start.length());
                // A child's name is its full path up to the next slash. Example: prefix "a" and
                // entry "a/b/c.txt" give "a/b", marked as a folder.
                String childName = slash < 0 ? name : name.substring(0, slash);
                // Only the first entry seen for a child is kept, so a folder built from a file
                // path takes that file's size and time; LinkedHashMap keeps first-seen order.
                if (!children.containsKey(childName)) {
                    children.put(childName, new ArchiveFileEntry(archive.getPath(), childName, slash >= 0,
                            entry.getSize(), entry.getTime()));
                }
            }
        } finally {
            zip.close();
        }
        return new ArrayList<ArchiveFileEntry>(children.values());
    }

    /** The entry of the archive at path name, or null when there is none. */
    public static ArchiveFileEntry getEntry(File archive, String name) {
        int slash = name.lastIndexOf('/');
        try {
            // The parent folder is listed and the full path is compared with each child's name.
            // Example: "a/b.txt" lists "a" and matches the child "a/b.txt".
            for (ArchiveFileEntry entry : list(archive, slash < 0 ? "" : name.substring(0, slash))) {
                if (entry.getEntryName().equals(name)) {
                    return entry;
                }
            }
        } catch (IOException e) {
            // A failure to read the archive is logged, and the method then returns null as if the
            // entry were missing.
            com.qo.logger.Log.error(e);
        }
        return null;
    }

    public static void extract(ArchiveFileEntry entry, File target) throws IOException {
        // Any missing folders above the target are created before the file is written.
        target.getParentFile().mkdirs();
        ZipFile zip = new ZipFile(entry.getArchivePath());
        try {
            InputStream in = zip.getInputStream(zip.getEntry(entry.getEntryName()));
            OutputStream out = new FileOutputStream(target);
            try {
                FileUtils.copy(in, out);
            } finally {
                // The output is closed before the input; the archive itself is closed by the outer
                // finally, even when copying fails.
                out.close();
                in.close();
            }
        } finally {
            zip.close();
        }
    }
}
