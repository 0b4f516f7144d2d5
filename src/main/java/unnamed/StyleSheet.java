package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The document's styles: each style's name by its id.
 */
public class StyleSheet {

    public final Map<String, String> names = new LinkedHashMap<>();

    public String getName(String styleId) {
        return names.get(styleId);
    }
}
