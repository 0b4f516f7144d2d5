package unnamed;

import java.io.File;

/**
 * Turns the file manager's paths into entries. A path that runs through a zip archive names an
 * entry inside that archive.
 */
public class PathUtils {

    public static File getFile(String path) {
        File file = new File(path);
        for (File part = file.getParentFile(); part != null; part = part.getParentFile()) {
            if (part.isFile() && ZipUtils.isZipType(ZipUtils.getFileType(part))) {
                ArchiveFileEntry entry = ZipUtils.getEntry(part, path.substring(part.getPath().length() + 1));
                if (entry != null) {
                    return entry;
                }
                break;
            }
        }
        return new FileEntry(path);
    }

    public static FileEntry toFileEntry(String path) {
        return (FileEntry) getFile(path);
    }
}
