package unnamed;

import java.util.List;

/**
 * A paragraph: its runs of text.
 */
public interface TextElement extends DocumentNode {

    List getRuns();
}
