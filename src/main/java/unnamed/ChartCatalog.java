/*
 * Builds a fixed catalog of four chart groups holding seven types, lazily and once, and finds a
 * group or a type by id with a linear scan.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The charts the editor makes: column, bar, line, area and pie, plain or stacked. */
public class ChartCatalog {

    /**
     * Type ids 1 to 7 are distinct across all groups, so a lookup by type id has at most one
     * match.
     */
    public static final int COLUMN = 1, COLUMN_STACKED = 2, BAR = 3, BAR_STACKED = 4, LINE = 5, AREA = 6, PIE = 7;
    public static final int DEFAULT_CHART = COLUMN;
    private static ChartCatalog instance;
    public final List<ChartGroup> groups = new ArrayList<>();

    private ChartCatalog() {
        // Each group's types record its id (1 to 4), and labels pair with types by position, so
        // both arrays must have the same length.
        group(1, "chart_group_column", new int[] {COLUMN, COLUMN_STACKED}, new String[] {"chart_column", "chart_column_stacked"});
        group(2, "chart_group_bar", new int[] {BAR, BAR_STACKED}, new String[] {"chart_bar", "chart_bar_stacked"});
        group(3, "chart_group_line", new int[] {LINE, AREA}, new String[] {"chart_line", "chart_area"});
        group(4, "chart_group_pie", new int[] {PIE}, new String[] {"chart_pie"});
    }

    private void group(int id, String title, int[] types, String[] labels) {
        ChartGroup g = new ChartGroup(id, title);
        for (int i = 0; i < types.length; i++) {
            g.types.add(new ChartType(types[i], id, labels[i]));
        }
        groups.add(g);
    }

    /**
     * Synchronized, so that concurrent first calls share a single catalog instead of each building
     * one.
     */
    public static synchronized ChartCatalog getInstance(Context context) {
        if (instance == null) {
            instance = new ChartCatalog();
        }
        return instance;
    }

    /** A group by id; null when there is none. */
    public ChartGroup getGroup(int id) {
        // Group ids are also distinct, so the first match is the only one.
        for (ChartGroup g : groups) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    /** A chart type by id; null when there is none. */
    public ChartType getChartType(int id) {
        for (ChartGroup g : groups) {
            for (ChartType t : g.types) {
                if (t.id == id) {
                    return t;
                }
            }
        }
        return null;
    }
}
