package unnamed;

import org.apache.poi.xssf.usermodel.XPOICellFormatsContainer;
import org.apache.poi.xssf.usermodel.XPOIFont;

import java.util.function.Consumer;

/**
 * The style of a cell: a position in the workbook's cell format table, and what it resolves to.
 */
public class CellStyle {

    public final int index;

    public CellStyle(int index) {
        this.index = index;
    }

    public CellFormat getCellFormat() {
        return XPOICellFormatsContainer.get(index);
    }

    /** The number format code, e.g. "0.00" or "General". */
    public String getFormat() {
        return NumberFormats.getCode(getCellFormat().numberFormatId);
    }

    public XPOIFont getFont() {
        return getCellFormat().getFont();
    }

    /** The solid fill colour as ARGB, 0 for none. */
    public int getFillColor() {
        int fillId = getCellFormat().fillId;
        return fillId > 0 && fillId < FillsContainer.getFills().size()
                ? FillsContainer.getFills().get(fillId).getSolidColor() : 0;
    }

    /**
     * The index of the format that differs from this one as the editor says: each call returns
     * the table position of the changed copy, added when new.
     */
    public static int derive(int index, Consumer<CellFormat> edit) {
        CellFormat format = XPOICellFormatsContainer.get(index).copy();
        edit.accept(format);
        return XPOICellFormatsContainer.indexOf(format);
    }
}
