package unnamed;

import org.apache.poi.sl.usermodel.MasterSheet;

/**
 * A layout of a theme (a slide master): a new slide can be made from it.
 */
public class SlideEntry {
    final MasterSheet<?, ?> sheet;
    private final String name;
    private final Object[] shapes;

    public SlideEntry(MasterSheet<?, ?> sheet, String name, Object[] shapes) {
        this.sheet = sheet;
        this.name = name;
        this.shapes = shapes;
    }

    /** The layout's shapes, each a {@link SlideShape}. */
    public Object[] getShapes() {
        return shapes;
    }

    public String getName() {
        return name;
    }
}
