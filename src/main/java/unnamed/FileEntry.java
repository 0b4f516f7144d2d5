package unnamed;

import java.io.File;

/**
 * A file as the file manager lists it, with its type (ZipUtils.TYPE_*). The entries of the virtual
 * root (the storage folder and the special folders) have type ZipUtils.TYPE_ROOT: they count as
 * folders and their parent is "/", which the file manager shows as the virtual root.
 */
public class FileEntry extends File {

    public int type;

    public FileEntry(String path) {
        super(path);
        type = FileUtils.isSpecialFolder(path) || FileUtils.isStorageRoot(path) ? ZipUtils.TYPE_ROOT
                : ZipUtils.getFileType(this);
    }

    @Override
    public boolean isDirectory() {
        return type == ZipUtils.TYPE_ROOT || super.isDirectory();
    }

    @Override
    public String getParent() {
        return type == ZipUtils.TYPE_ROOT ? "/" : super.getParent();
    }
}
