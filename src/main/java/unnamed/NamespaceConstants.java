package unnamed;

/** The chart element of a drawing: its reference to the chart part is written as r:id. */
public final class NamespaceConstants {

    public static final QName CHART = QName.of("http://schemas.openxmlformats.org/drawingml/2006/chart", "chart");

    private NamespaceConstants() {
    }
}
