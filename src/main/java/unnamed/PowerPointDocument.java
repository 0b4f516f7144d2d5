package unnamed;

import org.apache.poi.hslf.record.CurrentUserAtom;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * The records of a .ppt file as Apache POI reads them: the "Current User" atom and the bytes of the
 * "PowerPoint Document" stream.
 */
public class PowerPointDocument {
    public CurrentUserAtom currentUserAtom;
    public byte[] stream;
    private final DirectoryNode root;

    public PowerPointDocument(POIFSFileSystem fs) throws IOException {
        root = fs.getRoot();
        currentUserAtom = new CurrentUserAtom(root);
        try (InputStream in = root.createDocumentInputStream("PowerPoint Document")) {
            stream = in.readAllBytes();
        }
    }

    public DocumentDirectory getDirectory() {
        return new DocumentDirectory(root);
    }
}
