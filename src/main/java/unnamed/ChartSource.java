package unnamed;

/**
 * The chart being made: its type, the cells its data comes from and its titles. The chart pages
 * edit it; the editor makes the chart from it. The one being made is kept here between the editor
 * and the chart pages' activity.
 */
public class ChartSource {

    private static ChartSource pending;

    public int chartType = ChartCatalog.DEFAULT_CHART;
    public CellRange dataRange;
    public String title;
    public String categoryTitle;
    public String valueTitle;

    public ChartSource(int chartType, CellRange dataRange) {
        this.chartType = chartType;
        this.dataRange = dataRange;
    }

    public static synchronized void setPending(ChartSource source) {
        pending = source;
    }

    public static synchronized ChartSource getPending() {
        return pending;
    }

    /** The data range as a reference, e.g. "A1:B5". */
    public String getRangeText() {
        return dataRange == null ? "" : dataRange.toString();
    }

    /** Takes a typed reference ("A1:B5", "$A$1:$B$5"); false when it is none. */
    public boolean setRangeText(String text) {
        String[] ends = text.trim().replace("$", "").split(":");
        if (ends.length == 0 || ends.length > 2) {
            return false;
        }
        int r1 = CellReferenceParser.getRow(ends[0]);
        int c1 = CellReferenceParser.getColumn(ends[0]);
        int r2 = ends.length == 2 ? CellReferenceParser.getRow(ends[1]) : r1;
        int c2 = ends.length == 2 ? CellReferenceParser.getColumn(ends[1]) : c1;
        if (r1 < 1 || c1 < 1 || r2 < 1 || c2 < 1) {
            return false;
        }
        int sheet = dataRange != null ? dataRange.sheetIndex : 0;
        dataRange = new CellRange(Math.min(r1, r2) - 1, Math.min(c1, c2) - 1, Math.max(r1, r2) - 1, Math.max(c1, c2) - 1,
                sheet);
        return true;
    }
}
