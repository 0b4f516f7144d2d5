package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.xwpf.model.XBlockCollection;
import org.apache.poi.xwpf.model.XPOIBlock;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XTableCell;
import org.apache.poi.xwpf.usermodel.XTableRow;

/**
 * Stand-in for the binary Word 97 (.doc) writer, an engine not rebuilt here. It writes the
 * document as Rich Text, which word processors open under a .doc name too: the paragraphs with
 * their bold, italic, underline and strike, and the tables' rows and cells.
 */
public class DocWriter implements DocumentWriter {

    private final DocWriterConfig config;

    public DocWriter(DocWriterConfig config, WriterConfig writerConfig) {
        this.config = config;
    }

    @Override
    public void write(WordDocument document, OutputStream out) throws IOException {
        StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Times New Roman;}}\n");
        blocks(document, rtf, false);
        out.write(rtf.append("}").toString().getBytes(config.charset));
        out.flush();
    }

    private static void blocks(XBlockCollection blocks, StringBuilder rtf, boolean inCell) {
        for (int i = 0; i < blocks.getBlockCount(); i++) {
            XPOIBlock block = blocks.getBlock(i);
            if (block instanceof XParagraph) {
                for (Object o : ((XParagraph) block).getRuns()) {
                    run((XCharacterRun) o, rtf);
                }
                rtf.append(inCell && i == blocks.getBlockCount() - 1 ? "" : "\\par\n");
            } else if (block instanceof TableElement) {
                for (XTableRow row : ((TableElement) block).getRows()) {
                    rtf.append("\\trowd");
                    for (int c = 1; c <= row.getCells().size(); c++) {
                        rtf.append("\\cellx").append(c * 2000);
                    }
                    for (Object cell : row.getCells()) {
                        rtf.append("\\intbl ");
                        blocks((XTableCell) cell, rtf, true);
                        rtf.append("\\cell ");
                    }
                    rtf.append("\\row\n");
                }
            }
        }
    }

    private static void run(XCharacterRun run, StringBuilder rtf) {
        XCharacterProperties p = run.getProps();
        boolean styled = p != null && (p.isBold() || p.isItalic() || p.getUnderline() != null || p.isStrike());
        if (styled) {
            rtf.append('{').append(p.isBold() ? "\\b" : "").append(p.isItalic() ? "\\i" : "")
                    .append(p.getUnderline() != null ? "\\ul" : "").append(p.isStrike() ? "\\strike" : "").append(' ');
        }
        for (char c : run.getText().toCharArray()) {
            if (c == '\\' || c == '{' || c == '}') {
                rtf.append('\\').append(c);
            } else if (c == '\t') {
                rtf.append("\\tab ");
            } else if (c == '\n') {
                rtf.append("\\line ");
            } else if (c > 127) {
                rtf.append("\\u").append((int) (short) c).append('?');
            } else if (c >= 32) {
                rtf.append(c);
            }
        }
        rtf.append(styled ? "}" : "");
    }
}
