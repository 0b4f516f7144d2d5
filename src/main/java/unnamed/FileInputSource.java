/*
 * An InputSource backed by a file. Each openStream call opens a new FileInputStream, which the
 * caller must close.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class FileInputSource implements InputSource
{
    private final File file;

    public FileInputSource(final File file)
    {
        this.file = file;
    }

    public final InputStream openStream() throws FileNotFoundException
    {
        return new FileInputStream(file);
    }
}
