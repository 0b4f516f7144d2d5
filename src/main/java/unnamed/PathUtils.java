package unnamed;

import java.io.File;

import com.qo.android.quickword.PageControl;

/**
 * Turns the file manager's paths into entries. A path that runs through a zip archive names an
 * entry inside that archive. For the word editor: the table a document path runs through, and the
 * document position at a point of the page.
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

    /**
     * The innermost table the path stands in (the block one level above the last), or, for a path
     * of depth 1, the table at its index; null where there is none.
     */
    public static TableElement findTable(ElementPath path, WordDocument document) {
        if (path == null || document == null || path.getIndex(0) >= document.getBlockCount()) {
            return null;
        }
        Object node = document.getChild(path.getIndex(0));
        for (int level = 0; level < path.getDepth() - 2 && node instanceof TableElement; level++) {
            TableElement table = (TableElement) node;
            node = table.getCell(path.getRow(level), path.getColumn(level)).getChild(path.getIndex(level + 1));
        }
        return node instanceof TableElement ? (TableElement) node : null;
    }

    /** The position at the point (x, y) of the page view, or null. */
    public static ElementPath findPathAt(float x, float y, PageControl pageControl) {
        return pageControl.getLayout().pathAt(x + pageControl.getScrollX(), y + pageControl.getScrollY());
    }
}
