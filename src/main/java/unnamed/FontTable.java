/*
 * Keeps FontEntry objects in insertion order. getFontNames copies each entry's name attribute into
 * a new list in that same order, keeping duplicates.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts the document names (word/fontTable.xml).
 */
public class FontTable {

    public final List<FontEntry> entries = new ArrayList<>();

    public List getFontNames() {
        List<String> names = new ArrayList<>();
        for (FontEntry e : entries) {
            names.add(e.getFontName());
        }
        return names;
    }

    public void addFont(FontEntry entry) {
        entries.add(entry);
    }
}
