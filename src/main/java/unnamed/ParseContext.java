package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A part while it is read: its relationships (id to target) as well.
 */
public class ParseContext extends PartContext {

    public final Map<String, String> relations = new HashMap<>();

    public ParseContext(String partName, WordDocument document) {
        super(partName, document);
    }
}
