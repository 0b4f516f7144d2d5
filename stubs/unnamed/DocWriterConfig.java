package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in: the settings of the binary Word 97 (.doc) writer, which is not rebuilt here (see
 * DocWriter): the charset its text is written in.
 */
public class DocWriterConfig {

    public Charset charset = StandardCharsets.US_ASCII;
}
