/*
 * Covers in-cell editing on the grid. Typing on a selected cell opens the inline editor and
 * appends to the cell's text, Enter commits and moves down, and Back cancels. Taps and double taps
 * open or end editing, with time advanced by the tests. A date-formatted cell is edited through a
 * date picker. The asserts expect numbers() to fill zero-based cell (r, c) with (r+1)*100+c.
 */
package com.qo.android.quicksheet;

import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.CellRange;
import unnamed.SheetDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetEditTest {

    @Test
    public void typingOnTheGridEditsEnterCommitsBackCancels() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("edit.xlsx", 5, 3), SheetFiles.XLSX);
        QSSheetGridControl sheet = qs.getSheetController();
        SheetDocument doc = qs.getDocument();
        float[] b2 = SheetFiles.cellCenter(qs, 1, 1);
        SheetFiles.tap(qs, b2[0], b2[1]);
        // A digit typed on the selected B2 opens the inline editor and is appended to its 201
        // rather than replacing it.
        SheetFiles.key(qs, KeyEvent.KEYCODE_4, 0);
        assertTrue(sheet.inlineControl.inlineEditor.isShown());
        QSInlineView inline = sheet.inlineControl.inlineEditor;
        // Keys sent to the editor itself keep appending, and the formula bar mirrors the same
        // text.
        inline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        SheetFiles.idle();
        assertEquals("the keys go after the cell's text", "20142", inline.getText().toString());
        assertEquals("20142", qs.getFormulaBar().getText().toString());
        // Enter writes 20142 to B2, closes the editor and moves the selection one row down, to B3,
        // cell (2, 1).
        inline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SheetFiles.idle();
        assertEquals("20142", doc.getCellText(1, 1));
        assertFalse(inline.isShown());
        assertEquals(new CellRange(2, 1, 2, 1, 0), doc.selection);

        // after the edit a tap selects; the formula bar's text reaches the inline editor; Back puts the cell's text back
        SheetFiles.idleFor(2000);
        float[] c3 = SheetFiles.cellCenter(qs, 2, 2);
        SheetFiles.tap(qs, c3[0], c3[1]);
        assertEquals(new CellRange(2, 2, 2, 2, 0), doc.selection);
        // The two taps below start 120 ms apart on the already selected C3, close enough to count
        // as a double tap.
        SheetFiles.idleFor(600);
        long t = SystemClock.uptimeMillis();
        SheetFiles.touch(qs, MotionEvent.ACTION_DOWN, c3[0], c3[1], t);
        SheetFiles.touch(qs, MotionEvent.ACTION_UP, c3[0], c3[1], t + 40);
        SheetFiles.touch(qs, MotionEvent.ACTION_DOWN, c3[0], c3[1], t + 120);
        SheetFiles.touch(qs, MotionEvent.ACTION_UP, c3[0], c3[1], t + 160);
        assertTrue("a double tap opens the editor", inline.isShown());
        assertEquals("302", inline.getText().toString());
        // Text set in the formula bar reaches the open inline editor.
        qs.getFormulaBar().setText("77");
        SheetFiles.idle();
        assertEquals("77", inline.getText().toString());
        // Back while editing only cancels. C3 and the formula bar return to 302, and the activity
        // does not finish.
        qs.onBackPressed();
        SheetFiles.idle();
        assertFalse(inline.isShown());
        assertEquals("302", doc.getCellText(2, 2));
        assertEquals("302", qs.getFormulaBar().getText().toString());
        assertFalse(qs.isFinishing());
    }

    @Test
    public void aTapsPendingEditEndsWithTheEditAndATapWhileEditingSelectsTheCell() throws Exception {
        // Five rows by four columns, so D4 exists and holds 403.
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("taps.xlsx", 5, 4), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        QSInlineView inline = qs.getSheetController().inlineControl.inlineEditor;
        float[] b2 = SheetFiles.cellCenter(qs, 1, 1);
        SheetFiles.tap(qs, b2[0], b2[1]);
        SheetFiles.idleFor(600);
        // a second tap on the active cell, then an edit ended within half a second
        SheetFiles.tap(qs, b2[0], b2[1]);
        // The key opens the editor on B2 and Enter commits it, moving to B3. The real 700 ms sleep
        // outlasts the tap's pending edit, and no editor may then open on B3.
        SheetFiles.key(qs, KeyEvent.KEYCODE_4, 0);
        inline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Thread.sleep(700);
        SheetFiles.idle();
        assertFalse("the tap's editor does not open on the next cell", inline.isShown());

        // with the editor open, a tap on another cell commits the edit and selects that cell
        SheetFiles.key(qs, KeyEvent.KEYCODE_7, 0);
        SheetFiles.idleFor(600);
        float[] d4 = SheetFiles.cellCenter(qs, 3, 3);
        SheetFiles.tap(qs, d4[0], d4[1]);
        // B3 held 301, so the typed 7 makes 3017. D4 keeps its 403, becomes the selection, and the
        // editor closes.
        assertEquals("3017", doc.getCellText(2, 1));
        assertEquals("403", doc.getCellText(3, 3));
        assertEquals(new CellRange(3, 3, 3, 3, 0), doc.selection);
        assertFalse(inline.isShown());
    }

    @Test
    public void aDateCellOpensTheDatePicker() throws Exception {
        String styles = "";
        // Style 1 applies built-in format 14, a date format, to A1, whose stored serial displays
        // as 1/1/2024.
        File file = SheetFiles.xlsxWithStyles("date.xlsx", "<row r=\"1\"><c r=\"A1\" s=\"1\"><v>45292</v></c></row>",
                "<numFmts count=\"0\"/><fonts count=\"1\"><font><sz val=\"11\"/><name val=\"Calibri\"/></font></fonts>"
                + "<fills count=\"1\"><fill><patternFill patternType=\"none\"/></fill></fills>"
                + "<borders count=\"1\"><border/></borders><cellXfs count=\"2\"><xf numFmtId=\"0\" fontId=\"0\" "
                + "fillId=\"0\" borderId=\"0\"/><xf numFmtId=\"14\" fontId=\"0\" fillId=\"0\" borderId=\"0\" "
                + "applyNumberFormat=\"1\"/></cellXfs>");
        Quicksheet qs = SheetFiles.openLaidOut(file, SheetFiles.XLSX);
        assertEquals("1/1/2024", qs.getDocument().getCellData(0, 0).getDisplayText());
        // Editing a date cell shows a DatePickerDialog rather than the inline editor.
        qs.getSheetController().editActiveCell();
        SheetFiles.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertEquals(2024, picker.getDatePicker().getYear());
        picker.onClick(picker, DatePickerDialog.BUTTON_POSITIVE);
        // DatePicker months are zero-based, so month 1 is February and the cell becomes 2/29/2024.
        picker.updateDate(2024, 1, 29);
        picker.onClick(picker, DatePickerDialog.BUTTON_POSITIVE);
        SheetFiles.idle();
        assertEquals("2/29/2024", qs.getDocument().getCellData(0, 0).getDisplayText());
    }
}
