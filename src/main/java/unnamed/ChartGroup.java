package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A group of chart types (column, bar, line, pie, ...) and its title's string resource name. */
public class ChartGroup {

    public final int id;
    public final String titleKey;
    public final List<ChartType> types = new ArrayList<>();

    public ChartGroup(int id, String titleKey) {
        this.id = id;
        this.titleKey = titleKey;
    }
}
