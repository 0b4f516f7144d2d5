/*
 * Something that can open a fresh InputStream on request, or fail with IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface InputSource
{
    public InputStream openStream() throws IOException;
}
