package unnamed;

import org.apache.poi.commonxml.model.XPOIStubObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a sheet's drawing part: each picture or chart as the anchor element it was read as, with
 * the cells and offsets it is anchored to now.
 */
public final class DrawingPartWriter extends XmlPartWriter {

    public DrawingPartWriter(WorkbookCallback workbook) {
        super(workbook);
    }

    /** Whether a sheet has drawings to write. */
    public static boolean hasDrawings(Worksheet sheet) {
        for (CellRef ref : sheet.drawings) {
            if (ref.source instanceof XPOIStubObject) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void writeTo(Object object, OutputStream out) throws IOException {
        Worksheet sheet = (Worksheet) object;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
        xml.append("<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\"")
                .append(" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"")
                .append(" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"")
                .append(" xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\">");
        for (CellRef ref : sheet.drawings) {
            if (ref.source instanceof XPOIStubObject) {
                XPOIStubObject anchor = (XPOIStubObject) ref.source;
                place(anchor, "from", ref.startColumn, ref.startOffsetX, ref.startRow, ref.startOffsetY);
                place(anchor, "to", ref.endColumn, ref.endOffsetX, ref.endRow, ref.endOffsetY);
                xml.append(writeElement(anchor, ""));
            }
        }
        xml.append("</xdr:wsDr>");
        out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Sets an anchor corner's cell and offsets (pixels at 100 %, 9525 EMU each). */
    private static void place(XPOIStubObject anchor, String corner, int column, int offsetX, int row, int offsetY) {
        for (XPOIStubObject c : WorkbookReader.children(anchor, corner)) {
            set(c, "col", column);
            set(c, "colOff", offsetX * 9525L);
            set(c, "row", row);
            set(c, "rowOff", offsetY * 9525L);
        }
    }

    private static void set(XPOIStubObject element, String child, long value) {
        for (XPOIStubObject c : WorkbookReader.children(element, child)) {
            c.setAttribute("text", String.valueOf(value));
        }
    }
}
