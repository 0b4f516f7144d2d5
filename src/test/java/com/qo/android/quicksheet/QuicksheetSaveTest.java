/*
 * Round-trip tests for saving: a workbook built from inline sheet and style markup is opened,
 * edited through the controller and keyboard, then saved, saved as CSV and printed. Each result is
 * read back and checked against the edits. Files that are reopened go through
 * SheetFiles.openLaidOut again, so the later asserts see what was written to disk rather than the
 * live document. The POI workbook API writes one source file and reads one saved file, so document
 * properties are checked independently of the app's own reader.
 */
package com.qo.android.quicksheet;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.qo.android.print.SheetPrinter;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import unnamed.CellRange;
import unnamed.SheetDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetSaveTest {

    /**
     * Style part with two fonts: plain Calibri 11, and bold red Arial 14.5. The second xf pairs
     * number format 4 with that bold font. A cell with s="1" therefore shows 1234.5 as "1,234.50"
     * in bold 14.5, which the reopen asserts below check; there is a single cellStyles entry.
     */
    private static final String STYLES = "<fonts count=\"2\"><font><sz val=\"11\"/><name val=\"Calibri\"/></font>"
            + "<font><b/><sz val=\"14.5\"/><color rgb=\"FFFF0000\"/><name val=\"Arial\"/></font></fonts>"
            + "<fills count=\"2\"><fill><patternFill patternType=\"none\"/></fill><fill><patternFill patternType=\"gray125\"/>"
            + "</fill></fills><borders count=\"1\"><border/></borders><cellXfs count=\"2\"><xf numFmtId=\"0\" fontId=\"0\" "
            + "fillId=\"0\" borderId=\"0\"/><xf numFmtId=\"4\" fontId=\"1\" fillId=\"0\" borderId=\"0\" applyFont=\"1\"/>"
            + "</cellXfs><cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles>";

    @Test
    public void saveAndSaveAsWriteWhatOpensAgainAndPrintReachesThePrinter() throws Exception {
        // A1 uses style 1, B1 holds the formula A1*2 with cached value 2469, and A2 is an inline
        // string whose escaped ampersand reads as "a & b".
        File file = SheetFiles.xlsxWithStyles("book.xlsx", "<row r=\"1\"><c r=\"A1\" s=\"1\"><v>1234.5</v></c>"
                + "<c r=\"B1\"><f>A1*2</f><v>2469</v></c></row><row r=\"2\"><c r=\"A2\" t=\"inlineStr\"><is><t>a &amp; b</t>"
                + "</is></c></row>", STYLES);
        Quicksheet qs = SheetFiles.openLaidOut(file, SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        // Selection and cursor are moved away from the edited cell so the Ctrl+S below saves with
        // a selection and cursor position unrelated to the changed cells.
        doc.setSelection(new CellRange(2, 0, 3, 1, 0));
        // Row 2, column 0 is A3; =SUM(A1:B1) gives 1234.5 + 2469 = 3703.5, the value checked in
        // both the reopened xlsx and the CSV copy.
        qs.getSheetController().cellGrid.setCellValue(2, 0, "=SUM(A1:B1)");
        qs.getSheetController().moveCursorTo(4, 4);
        // Ctrl+S saves to the opened file. Everything set up to here is what the reopened xlsx
        // must contain.
        SheetFiles.key(qs, KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON);

        // D1 is set after the plain save, so it reaches only the printout and the CSV written by
        // Save As.
        qs.getSheetController().cellGrid.setCellValue(0, 3, "copy");
        // Ctrl+Shift+S opens the Save As dialog. Its name field is found by walking the dialog's
        // view tree, and the positive button confirms the new name.
        SheetFiles.key(qs, KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON);
        AlertDialog saveAs = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = findEditText(saveAs.getWindow().getDecorView());
        name.setText("copy.csv");
        saveAs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The save runs through posted work, so the main looper is drained before the file on disk
        // is checked.
        SheetFiles.idle();

        SheetFiles.key(qs, KeyEvent.KEYCODE_P, KeyEvent.META_CTRL_ON);
        List<SheetPrinter.Job> jobs = SheetPrinter.getJobs();
        // Only the most recent print job matters, since earlier tests may have left jobs in the
        // list.
        SheetPrinter.Job job = jobs.get(jobs.size() - 1);
        // Each printed line joins the row's four used columns with tabs. Row 0 shows A1's
        // formatted "1,234.50", B1's 2469, an empty C1 and D1's "copy". Row 1 has only A2 and
        // three empty fields.
        assertEquals("1,234.50\t2469\t\tcopy", job.lines.get(0));
        assertEquals("a & b\t\t\t", job.lines.get(1));

        // the editor's actions go to the last opened workbook, so the reopened files are read last
        SheetDocument again = SheetFiles.openLaidOut(file, SheetFiles.XLSX).getDocument();
        assertEquals("1,234.50", again.getCellData(0, 0).getDisplayText());
        assertTrue(again.getCellData(0, 0).getStyle().getFont().bold);
        assertEquals(14.5, again.getCellData(0, 0).getStyle().getFont().size, 0.01);
        assertEquals("=A1*2", again.getCellText(0, 1));
        assertEquals("a & b", again.getCellText(1, 0));
        // A3 has no cached value in the source file, so "3703.5" here shows the formula's result
        // was written by the save.
        assertEquals("3703.5", again.getCellData(2, 0).getDisplayText());
        // The source had a single cellStyles element. Exactly one CELL_STYLES object in the
        // round-trip store after save and reopen means it was neither lost nor written twice.
        assertEquals(1, again.getWorkbook().getRoundtripStore().getObjects(unnamed.PartType.CELL_STYLES, null).size());

        // Save As writes next to the original file, in the same directory.
        File copy = new File(file.getParentFile(), "copy.csv");
        assertTrue(copy.exists());
        SheetDocument csv = SheetFiles.openLaidOut(copy, "text/csv").getDocument();
        assertEquals("copy", csv.getCellText(0, 3));
        assertEquals("3703.5", csv.getCellText(2, 0));
    }

    @Test
    public void picturesAndMergesComeBackFromTheSavedFile() throws Exception {
        // A workbook with one picture anchored by the helper's numbers. The test then changes the
        // anchor row and adds a merge directly on the sheet model, bypassing the editor.
        File file = SheetFiles.xlsxWithPicture("saved-pic.xlsx", 1, 1, 3, 5);
        Quicksheet qs = SheetFiles.openLaidOut(file, SheetFiles.XLSX);
        qs.getDocument().getActiveSheet().merges.add(new CellRange(6, 0, 6, 2, 0));
        qs.getDocument().getActiveSheet().drawings.get(0).startRow = 2;
        // save returns true on success; the reopened document must carry one drawing at the new
        // start row, its decoded image, and the merge exactly equal to the one added.
        assertTrue(qs.save(file));
        SheetDocument again = SheetFiles.openLaidOut(file, SheetFiles.XLSX).getDocument();
        assertEquals(1, again.getActiveSheet().drawings.size());
        assertEquals(2, again.getActiveSheet().drawings.get(0).startRow);
        assertNotNull(again.getActiveSheet().drawings.get(0).image);
        assertEquals(new CellRange(6, 0, 6, 2, 0), again.getActiveSheet().merges.get(0));
    }

    @Test
    public void aFontNameWithMarkupIsSavedAsText() throws Exception {
        // The bold font's name is given in the markup with escaped ampersand and angle brackets,
        // so it parses to "Fish & <Chips>". Saving must escape it again, or the reopened file
        // would not parse to the same name.
        File file = SheetFiles.xlsxWithStyles("font-name.xlsx", "<row r=\"1\"><c r=\"A1\" s=\"1\"><v>1</v></c></row>",
                STYLES.replace("Arial", "Fish &amp; &lt;Chips&gt;"));
        assertTrue(SheetFiles.openLaidOut(file, SheetFiles.XLSX).save(file));
        SheetDocument again = SheetFiles.openLaidOut(file, SheetFiles.XLSX).getDocument();
        assertEquals("Fish & <Chips>", again.getCellData(0, 0).getStyle().getFont().name);
    }

    @Test
    public void documentPropertiesAreKept() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "props.xlsx");
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            book.createSheet("Data").createRow(0).createCell(0).setCellValue(1);
            book.getProperties().getCoreProperties().setTitle("Budget");
            book.getProperties().getCoreProperties().setCreator("Ann");
            book.getProperties().getExtendedProperties().getUnderlyingProperties().setCompany("Acme");
            book.write(out);
        }
        Quicksheet qs = SheetFiles.openLaidOut(file, SheetFiles.XLSX);
        qs.getSheetController().cellGrid.setCellValue(0, 0, "2");
        assertTrue(qs.save(file));
        try (XSSFWorkbook saved = new XSSFWorkbook(file)) {
            assertEquals("Budget", saved.getProperties().getCoreProperties().getTitle());
            assertEquals("Ann", saved.getProperties().getCoreProperties().getCreator());
            assertEquals("Acme", saved.getProperties().getExtendedProperties().getUnderlyingProperties().getCompany());
            // A1 was entered as the text "2", but POI reads it back as a numeric cell, so the
            // saved cell is stored as a number.
            assertEquals(2, saved.getSheet("Data").getRow(0).getCell(0).getNumericCellValue(), 0);
        }
    }

    /**
     * Depth-first search that returns the first EditText in pre-order under the given view, or
     * null when the tree holds none.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText found = findEditText(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
