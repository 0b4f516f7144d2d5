package com.qo.android.quicksheet;

import android.view.KeyEvent;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import unnamed.CellRange;
import unnamed.SheetDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A binary workbook (.xls) opens into the editor and is saved back as .xls with the edits. */
@RunWith(RobolectricTestRunner.class)
public class QuicksheetXlsTest {

    static final String XLS = "application/vnd.ms-excel";

    @Test
    public void opensEditsAndSavesAnXlsWorkbook() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.xls");
        try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            HSSFSheet data = book.createSheet("Data");
            HSSFCellStyle bold = book.createCellStyle();
            HSSFFont font = book.createFont();
            font.setBold(true);
            bold.setFont(font);
            bold.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
            bold.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            HSSFRow row = data.createRow(0);
            row.createCell(0).setCellValue(5);
            row.getCell(0).setCellStyle(bold);
            row.createCell(1).setCellFormula("A1*2");
            data.createRow(1).createCell(0).setCellValue("hello");
            data.addMergedRegion(new CellRangeAddress(2, 2, 0, 1));
            book.createSheet("Other").createRow(0).createCell(0).setCellFormula("Data!A1+1");
            book.write(out);
        }
        Quicksheet qs = SheetFiles.openLaidOut(file, XLS);
        SheetDocument doc = qs.getDocument();
        assertEquals("Other", doc.getWorkbook().getSheetName(1));
        assertEquals("=A1*2", doc.getCellText(0, 1));
        assertEquals("10", doc.getCellData(0, 1).getDisplayText());
        assertEquals("hello", doc.getCellText(1, 0));
        assertTrue(doc.getCellData(0, 0).getStyle().getFont().bold);
        assertEquals(0xFFFFFF00, doc.getCellData(0, 0).getStyle().getFillColor());
        assertEquals(new CellRange(2, 0, 2, 1, 0).toString(), doc.getActiveSheet().merges.get(0).toString());

        qs.getSheetController().cellGrid.setCellValue(0, 0, "7");
        qs.getSheetController().cellGrid.setCellValue(3, 0, "=SUM(A1:B1)");
        SheetFiles.key(qs, KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON);

        try (HSSFWorkbook saved = new HSSFWorkbook(new FileInputStream(file))) {
            assertEquals("SUM(A1:B1)", saved.getSheet("Data").getRow(3).getCell(0).getCellFormula());
            assertEquals(21, saved.getSheet("Data").getRow(3).getCell(0).getNumericCellValue(), 0);
        }
        SheetDocument again = SheetFiles.openLaidOut(file, XLS).getDocument();
        assertEquals("7", again.getCellText(0, 0));
        assertTrue(again.getCellData(0, 0).getStyle().getFont().bold);
        assertEquals("=Data!A1+1", again.getWorkbook().getSheet(1).getCell(0, 0).getInput());
        assertEquals("8", again.getWorkbook().getSheet(1).getCell(0, 0).getDisplayText());
        assertEquals("=SUM(A1:B1)", again.getCellText(3, 0));
        assertEquals(1, again.getActiveSheet().merges.size());
    }
}
