package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.xwpf.model.XBlockCollection;
import org.apache.poi.xwpf.model.XPOIBlock;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XTableCell;
import org.apache.poi.xwpf.usermodel.XTableRow;

/**
 * Writes a document's text in UTF-8: a line a paragraph, a line a table row with its cells
 * separated by tabs.
 */
public class TextWriter implements DocumentWriter {

    @Override
    public void write(WordDocument document, OutputStream out) throws IOException {
        out.write((text(document, "\n") + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The text of the blocks, joined by the separator; pictures and shapes are left out. */
    public static String text(XBlockCollection blocks, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < blocks.getBlockCount(); i++) {
            XPOIBlock block = blocks.getBlock(i);
            sb.append(i > 0 ? separator : "");
            if (block instanceof XParagraph) {
                sb.append(((XParagraph) block).getText().replace("\u0001", ""));
            } else if (block instanceof TableElement) {
                for (XTableRow row : ((TableElement) block).getRows()) {
                    sb.append(row == ((TableElement) block).getRows().get(0) ? "" : separator);
                    for (int c = 0; c < row.getCells().size(); c++) {
                        sb.append(c > 0 ? "\t" : "").append(text((XTableCell) row.getCells().get(c), " "));
                    }
                }
            }
        }
        return sb.toString();
    }
}
