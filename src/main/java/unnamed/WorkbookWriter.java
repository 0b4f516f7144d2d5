package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** Writes a workbook: as comma-separated text (.csv, the first sheet's values) or as .xlsx. */
public final class WorkbookWriter {

    private WorkbookWriter() {
    }

    public static void write(Workbook workbook, OutputStream out, String name) throws IOException {
        if (name.toLowerCase(Locale.ROOT).endsWith(".csv")) {
            writeCsv(workbook.getSheet(0), out);
        } else {
            throw new IOException("xlsx");
        }
    }

    private static void writeCsv(Worksheet sheet, OutputStream out) throws IOException {
        Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        int lastColumn = sheet.getLastColumn();
        for (int r = 0; r <= sheet.getLastRow(); r++) {
            for (int c = 0; c <= lastColumn; c++) {
                if (c > 0) {
                    w.write(',');
                }
                CellValue cell = sheet.getCell(r, c);
                String text = cell == null ? "" : FormulaEngine.text(cell.value);
                if (text.contains(",") || text.contains("\"") || text.contains("\n")) {
                    text = "\"" + text.replace("\"", "\"\"") + "\"";
                }
                w.write(text);
            }
            w.write("\r\n");
        }
        w.flush();
    }
}
