package unnamed;

/**
 * What the editors and the grid need of one cell: the text to edit, the text shown, its format,
 * its range (the merged range when merged) and its size on screen.
 */
public class CellData {

    /** The text to edit: "=" and the formula, or the constant as typed; "" for an empty cell. */
    public String text;
    public CellFormat format;
    public CellRange range;
    private final CellValue value;
    private final SheetDocument document;

    CellData(SheetDocument document, CellValue value, CellRange range, int styleIndex) {
        this.document = document;
        this.value = value;
        this.range = range;
        this.text = value != null ? value.getInput() : "";
        this.format = new CellStyle(styleIndex).getCellFormat();
    }

    public static CellFormatter getDefaultFormatter() {
        return CellFormatter.getDefault();
    }

    public String getRawValue() {
        return text;
    }

    public String getText() {
        return text;
    }

    /** The text the cell shows. */
    public String getDisplayText() {
        return value != null ? value.getDisplayText() : "";
    }

    /** The stored cell, null for an empty cell. */
    public CellValue getCellValue() {
        return value;
    }

    public CellNote getCellNote() {
        return new CellNote(this);
    }

    public CellStyle getStyle() {
        return new CellStyle(value != null ? value.style : document.getStyleIndex(range.top, range.left));
    }

    public int getCellType() {
        return value != null ? value.type : CellValue.BLANK;
    }

    float getZoomScale() {
        return document.zoom.getScale();
    }

    /** Width on screen in pixels, less the grid line. */
    public int getWidth() {
        return document.getColumnOffset(range.right + 1) - document.getColumnOffset(range.left) - 1;
    }

    public int getHeight() {
        return document.getRowOffset(range.bottom + 1) - document.getRowOffset(range.top) - 1;
    }
}
