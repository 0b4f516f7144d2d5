package unnamed;

import java.io.File;
import java.util.ArrayList;

/**
 * The file types (extensions) the file manager lists; null lists every file.
 */
public class FileFilterHolder {

    public ArrayList<String> filters;

    /** Folders and archives are always listed, since they may hold files of the types. */
    public boolean accepts(File file) {
        return filters == null || file.isDirectory() || ZipUtils.isZipType(ZipUtils.getFileType(file))
                || filters.contains(FileUtils.getExtension(file.getName()));
    }
}
