package unnamed;

import com.qo.android.filesystem.StorageHelper;

import java.io.File;

/**
 * An entry inside a zip archive, named by the archive's path followed by the entry's path.
 */
public class ArchiveFileEntry extends FileEntry {

    private final String archivePath;
    private final String entryName;
    private final boolean directory;
    private final long size;
    private final long time;

    public ArchiveFileEntry(String archivePath, String entryName, boolean directory, long size, long time) {
        super(archivePath + "/" + entryName);
        this.archivePath = archivePath;
        this.entryName = entryName;
        this.directory = directory;
        this.size = size;
        this.time = time;
        type = directory ? ZipUtils.TYPE_FOLDER : ZipUtils.getFileType(FileUtils.getExtension(entryName));
    }

    public String getArchivePath() {
        return archivePath;
    }

    public String getEntryName() {
        return entryName;
    }

    /**
     * The copy of this entry in the cache's zip folder, or "" when it has not been extracted yet.
     */
    public String getExtractedPath() {
        File extracted = getExtractedFile();
        return extracted.exists() ? extracted.getAbsolutePath() : "";
    }

    public File getExtractedFile() {
        return new File(new File(StorageHelper.getCacheDir(), "zip"), getName());
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public boolean isFile() {
        return !directory;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public long length() {
        return size;
    }

    @Override
    public long lastModified() {
        return time;
    }
}
