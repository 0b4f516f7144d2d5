package com.lormelio.mx.engine;

import android.net.Uri;

import java.util.List;

import unnamed.FileUtils;
import unnamed.ZipUtils;

/**
 * Zip archives are browsed as folders: the entries of /a/b.zip are named /a/b.zip/entry, so an
 * archive's uri is a path whose last segment is a .zip file, and an entry's has such a segment
 * before its last.
 */
public class ArchiveUtils {

    public static boolean isArchive(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return !segments.isEmpty() && isZipName(segments.get(segments.size() - 1));
    }

    public static boolean isArchiveEntry(Uri uri) {
        return getArchiveSegment(uri) < uri.getPathSegments().size() - 1;
    }

    /** The path of the archive that holds the uri, or null when none does. */
    public static String getArchivePath(Uri uri) {
        int index = getArchiveSegment(uri);
        List<String> segments = uri.getPathSegments();
        if (index == segments.size()) {
            return null;
        }
        return "/" + join(segments.subList(0, index + 1));
    }

    /** The entry's path inside its archive ("" for the archive itself). */
    public static String getEntryPath(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int index = getArchiveSegment(uri);
        return index >= segments.size() - 1 ? "" : join(segments.subList(index + 1, segments.size()));
    }

    private static int getArchiveSegment(Uri uri) {
        List<String> segments = uri.getPathSegments();
        for (int i = 0; i < segments.size(); i++) {
            if (isZipName(segments.get(i))) {
                return i;
            }
        }
        return segments.size();
    }

    private static boolean isZipName(String name) {
        return ZipUtils.isZipType(ZipUtils.getFileType(FileUtils.getExtension(name)));
    }

    private static String join(List<String> segments) {
        StringBuilder path = new StringBuilder();
        for (String segment : segments) {
            path.append(path.length() > 0 ? "/" : "").append(segment);
        }
        return path.toString();
    }
}
