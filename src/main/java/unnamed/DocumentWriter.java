package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a document in one file format.
 */
public interface DocumentWriter {

    void write(WordDocument document, OutputStream out) throws IOException;
}
