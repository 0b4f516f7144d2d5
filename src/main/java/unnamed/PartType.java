/*
 * Holds QName constants for table and style-sheet elements, all in the SpreadsheetML main
 * namespace; the private constructor blocks instances, so only the constants are used.
 */
package unnamed;

/** The elements of SpreadsheetML parts that are kept as read and written back. */
public final class PartType {

    private static final String MAIN = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";

    public static final QName TABLE_AUTO_FILTER = QName.of(MAIN, "autoFilter");
    public static final QName TABLE_SORT_STATE = QName.of(MAIN, "sortState");
    public static final QName TABLE_COLUMNS = QName.of(MAIN, "tableColumns");
    public static final QName TABLE_STYLE_INFO = QName.of(MAIN, "tableStyleInfo");
    public static final QName CELL_STYLES = QName.of(MAIN, "cellStyles");
    public static final QName DIFFERENTIAL_FORMATS = QName.of(MAIN, "dxfs");
    public static final QName STYLE_SHEET_EXTENSIONS = QName.of(MAIN, "extLst");

    private PartType() {
    }
}
