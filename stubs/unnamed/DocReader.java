package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XTableCell;
import org.apache.poi.xwpf.usermodel.XTableRow;

/**
 * Stand-in for the binary Word 97 (.doc) reader, an engine not rebuilt here. It reads the Rich
 * Text that the DocWriter stand-in writes: paragraphs, and table rows and cells, as plain text. A
 * file in the binary format (or anything else) is refused.
 */
public final class DocReader {

    private DocReader() {
    }

    public static void read(InputStream in, WordDocument document) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String rtf = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!rtf.startsWith("{\\rtf")) {
            throw new IOException("not a document this reader knows");
        }
        StringBuilder text = new StringBuilder();
        TableElement table = null;
        XTableRow row = null;
        for (int i = rtf.indexOf("}}") + 2; i < rtf.length(); i++) {
            char c = rtf.charAt(i);
            if (c == '\\' && i + 1 < rtf.length() && "\\{}".indexOf(rtf.charAt(i + 1)) >= 0) {
                text.append(rtf.charAt(++i));
            } else if (c == '\\') {
                int end = i + 1;
                while (end < rtf.length() && (Character.isLetterOrDigit(rtf.charAt(end)) || rtf.charAt(end) == '-')) {
                    end++;
                }
                String word = rtf.substring(i + 1, end);
                i = end < rtf.length() && rtf.charAt(end) == ' ' ? end : end - 1;
                if (word.matches("u-?\\d+")) {
                    text.append((char) Integer.parseInt(word.substring(1)));
                    i++;
                } else if (word.equals("tab") || word.equals("line")) {
                    text.append(word.equals("tab") ? '\t' : '\n');
                } else if (word.equals("par")) {
                    document.appendBlock(XParagraph.of(document, text.toString()));
                    text.setLength(0);
                } else if (word.equals("trowd")) {
                    if (table == null) {
                        table = new TableElement(document);
                    }
                    row = new XTableRow(null);
                    table.getRows().add(row);
                } else if (word.equals("cell")) {
                    XTableCell cell = new XTableCell(document);
                    cell.insertBlock(0, XParagraph.of(cell, text.toString()));
                    row.addCell(cell);
                    text.setLength(0);
                } else if (word.equals("row") && !rtf.startsWith("\\trowd", i + 1) && !rtf.startsWith("\n\\trowd", i + 1)) {
                    document.appendBlock(table);
                    table = null;
                }
            } else if (c != '{' && c != '}' && c != '\n' && c != '\r') {
                text.append(c);
            }
        }
        if (text.length() > 0) {
            document.appendBlock(XParagraph.of(document, text.toString()));
        }
    }
}
