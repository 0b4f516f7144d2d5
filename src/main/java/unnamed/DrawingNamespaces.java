package unnamed;

/** The drawing elements whose relationship attributes are written with the r prefix. */
public final class DrawingNamespaces {

    /** A picture's image reference (r:embed). */
    public static final QName EMBED = QName.of("http://schemas.openxmlformats.org/drawingml/2006/main", "blip");
    /** A diagram's part references (r:dm, r:lo, r:qs, r:cs). */
    public static final QName DIAGRAM = QName.of("http://schemas.openxmlformats.org/drawingml/2006/diagram", "relIds");

    private DrawingNamespaces() {
    }
}
