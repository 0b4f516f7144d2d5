package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A slide master with the layouts that new slides can take from it.
 */
public class SlideTheme {
    public String name;
    public List<SlideEntry> entries = new ArrayList<>();

    public SlideTheme(String name) {
        this.name = name;
    }
}
