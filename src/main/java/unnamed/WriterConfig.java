package unnamed;

import java.util.zip.Deflater;

/**
 * The writers' settings: how hard a package's parts are compressed.
 */
public class WriterConfig {

    public int compressionLevel = Deflater.DEFAULT_COMPRESSION;
}
