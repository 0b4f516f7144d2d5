package unnamed;

/**
 * The formatted face of a cell: the text its value shows under a formatter, and its format as a
 * format owner sees it.
 */
public class CellNote {

    private final CellData cell;

    CellNote(CellData cell) {
        this.cell = cell;
    }

    public CharSequence format(CellFormatter formatter) {
        CellValue v = cell.getCellValue();
        return v == null ? "" : formatter.format(v.value, v.getStyle().getFormat());
    }

    public CellFormat getFormat(FormatOwner owner) {
        return cell.getStyle().getCellFormat();
    }
}
