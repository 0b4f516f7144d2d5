package unnamed;

import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.Entry;

import java.io.FileNotFoundException;

/**
 * A directory of an OLE2 file (Apache POI's DirectoryNode) whose getEntry throws
 * FileNotFoundException for a name it does not hold (POI's own throws IllegalArgumentException in
 * the directory of a .ppt file).
 */
public class DocumentDirectory {
    private final DirectoryNode node;

    public DocumentDirectory(DirectoryNode node) {
        this.node = node;
    }

    public DocumentDirectory getRoot() {
        return new DocumentDirectory(node.getFileSystem().getRoot());
    }

    public Entry getEntry(String name) throws FileNotFoundException {
        if (!node.hasEntry(name)) {
            throw new FileNotFoundException(name);
        }
        return node.getEntry(name);
    }
}
