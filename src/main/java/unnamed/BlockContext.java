package unnamed;

import org.apache.poi.xwpf.model.ElementRegistry;

/**
 * What holds blocks: it gives the registry in which the blocks get their ids and counts how deep
 * in tables its content stands.
 */
public interface BlockContext {

    ElementRegistry getElementRegistry();

    void adjustTableDepth(boolean in);
}
