package unnamed;

/** A chart type: its id and the id of its group. */
public class ChartType {

    public final int id;
    public final int groupId;
    /** The string resource name of its label. */
    public final String titleKey;

    public ChartType(int id, int groupId, String titleKey) {
        this.id = id;
        this.groupId = groupId;
        this.titleKey = titleKey;
    }
}
