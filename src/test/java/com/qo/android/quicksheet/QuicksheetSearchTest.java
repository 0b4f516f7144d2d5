/*
 * Tests for find and replace: a small workbook with "apple" spread over several cells is searched
 * through the plain search bar, the history search bar and the replace bar. Each step is checked
 * by the document selection, the status text and the find controller's highlight list. Searches
 * complete asynchronously, so every action is followed by settle(), which sleeps and drains the
 * main looper. The history variant is chosen by a static device flag that its test sets and
 * restores.
 */
package com.qo.android.quicksheet;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.search.QSHTCSearchBar;
import com.qo.android.quicksheet.search.QSSearchBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unnamed.CellRange;
import unnamed.DeviceFlags;
import unnamed.QSReplaceBar;
import unnamed.SheetDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetSearchTest {

    /**
     * Builds an inline-string cell for the given reference, so each text value sits in the sheet
     * markup without a shared-strings part.
     */
    private static String text(String ref, String value) {
        return "<c r=\"" + ref + "\" t=\"inlineStr\"><is><t>" + value + "</t></is></c>";
    }

    /**
     * The book holds A1 "apple pie", numeric B1 12, B2 "Apple", C3 "banana" and A4 "pineapple". A
     * case-insensitive "apple" therefore matches A1, B2 and A4, visited in row order as (0,0),
     * (1,1), (3,0). The empty third argument passes no extra sheet markup.
     */
    private static File book(String name) throws Exception {
        return SheetFiles.xlsx(name, "<row r=\"1\">" + text("A1", "apple pie") + "<c r=\"B1\"><v>12</v></c></row>"
                + "<row r=\"2\">" + text("B2", "Apple") + "</row><row r=\"3\">" + text("C3", "banana") + "</row>"
                + "<row r=\"4\">" + text("A4", "pineapple") + "</row>", "");
    }

    /** Lets the search threads run and their results land. */
    private static void settle() throws InterruptedException {
        // Six rounds of a 40 ms sleep followed by a looper drain, about 240 ms in all, give the
        // background search time to post its result and let that result be applied.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(40);
            SheetFiles.idle();
        }
    }

    /**
     * A one-cell range at the given row and column, matching the form the selection takes after a
     * find.
     */
    private static CellRange at(int row, int column) {
        return new CellRange(row, column, row, column, 0);
    }

    private static String status(Quicksheet qs) {
        // Reads the activity's status line, where the find reports "Match i of n", "Not found" or
        // the replace count.
        return ((TextView) qs.findViewById(ResourceHelper.getViewId("status_text"))).getText().toString();
    }

    private static void enter(View view) {
        // A key down followed by its key up, so listeners that act on either half of Enter see a
        // full press.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchBarFindsNextAndPreviousCells() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(book("find.xlsx"), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        SheetFiles.key(qs, KeyEvent.KEYCODE_F, KeyEvent.META_CTRL_ON);
        QSSearchBar bar = qs.getSearchBar();
        assertNotNull(bar);
        // Ctrl+F without the device flag must give the plain bar, not the history bar.
        assertFalse(bar instanceof QSHTCSearchBar);
        assertTrue(bar.isShowing());
        // Upper-case query against mixed-case cells: finding A1, B2 and A4 shows matching ignores
        // case.
        bar.txtField.setText("APPLE");
        enter(bar.txtField);
        settle();
        assertEquals(at(0, 0), doc.selection);
        assertEquals("Match 1 of 3", status(qs));
        assertEquals(3, qs.getSheetController().findController.highlights.size());
        bar.nextBtn.performClick();
        settle();
        assertEquals(at(1, 1), doc.selection);
        bar.nextBtn.performClick();
        settle();
        assertEquals(at(3, 0), doc.selection);
        bar.nextBtn.performClick();
        settle();
        // A third Next from A4 wraps back to the first match A1, and Previous from there wraps
        // back to A4.
        assertEquals(at(0, 0), doc.selection);
        bar.prevBtn.performClick();
        settle();
        assertEquals(at(3, 0), doc.selection);

        bar.txtField.setText("cherry");
        enter(bar.txtField);
        settle();
        assertEquals("Not found", status(qs));
        // A query with no match reports "Not found" and leaves the selection on the last found
        // cell.
        assertEquals(at(3, 0), doc.selection);
        bar.dismiss();
        SheetFiles.idle();
        // Dismissing the bar removes all match highlights.
        assertEquals(0, qs.getSheetController().findController.highlights.size());
    }

    @Test
    public void searchBarWithHistoryKeepsAndFiltersTheSearches() throws Exception {
        // The static flag makes the find menu create the history search bar. The finally block
        // resets it, because a static value left true would change which bar every later test
        // gets.
        DeviceFlags.hasHTCSearchBar = true;
        try {
            Quicksheet qs = SheetFiles.openLaidOut(book("history.xlsx"), SheetFiles.XLSX);
            SheetFiles.menu(qs, "menu_quicksheet_find");
            QSHTCSearchBar bar = (QSHTCSearchBar) qs.getSearchBar();
            bar.txtField.setText("banana");
            enter(bar.txtField);
            settle();
            assertEquals(at(2, 2), qs.getDocument().selection);
            // the bar spans the screen, so that its field shows the text whole
            assertEquals(qs.getWindow().getDecorView().getWidth(), bar.getWindow().getDecorView().getWidth());
            bar.txtField.setText("pie");
            bar.searchBtn.performClick();
            settle();
            // From C3 the only "pie" match is A1, so the search wraps to the top.
            assertEquals(at(0, 0), qs.getDocument().selection);
            bar.dismiss();
            SheetFiles.idle();

            SheetFiles.menu(qs, "menu_quicksheet_find");
            bar = (QSHTCSearchBar) qs.getSearchBar();
            ListView history = (ListView) bar.findViewById(ResourceHelper.getViewId("dlg_search_list_view"));
            // After reopening, the history holds both earlier queries, oldest first: "banana" was
            // searched before "pie".
            assertEquals(2, history.getAdapter().getCount());
            assertEquals("banana", history.getAdapter().getItem(0));
            bar.txtField.setText("ba");
            // Typing "ba" filters the list down to the one entry containing it. The filter is
            // applied asynchronously, hence the settle before the count check.
            settle();
            assertEquals(1, history.getAdapter().getCount());
            assertEquals(View.VISIBLE, history.getVisibility());
            // a history entry tapped goes into the field
            View row = history.getAdapter().getView(0, null, history);
            history.performItemClick(row, 0, 0);
            assertEquals("banana", bar.txtField.getText().toString());
            enter(bar.txtField);
            settle();
            assertEquals(at(2, 2), qs.getDocument().selection);
        } finally {
            DeviceFlags.hasHTCSearchBar = false;
        }
    }

    /**
     * The replace bar's Find stays disabled until the search field has text. Replace acts on the
     * active match and then moves to the next one; Replace All changes every remaining match as
     * one undo step and clears the highlights. The bar's close button deactivates it and removes
     * the marks.
     */
    @Test
    public void replaceBarFindsReplacesOnceAndAllWithUndo() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(book("replace.xlsx"), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        SheetFiles.menu(qs, "menu_quicksheet_replace");
        QSReplaceBar bar = qs.getFindReplaceControl();
        assertTrue(bar.isActive());
        // on a phone the fields keep room for a word beside their buttons
        assertTrue(bar.searchField.getWidth() * 3 > bar.panel.getWidth());
        assertTrue(bar.replaceField.getWidth() * 3 > bar.panel.getWidth());
        assertFalse(bar.findButton.isEnabled());
        bar.searchField.setText("apple");
        assertTrue(bar.findButton.isEnabled());
        bar.findButton.performClick();
        settle();
        assertEquals(at(0, 0), doc.selection);
        assertEquals(3, qs.getSheetController().findController.highlights.size());
        bar.panel.findViewById(ResourceHelper.getViewId("qs_replace_next")).performClick();
        settle();
        assertEquals(at(1, 1), doc.selection);

        // replace once: the found cell (the active one), then on to the next
        bar.replaceField.setText("pear");
        bar.replaceButton.performClick();
        settle();
        // B2's whole text "Apple" is the match, so it becomes just "pear". A1 is untouched because
        // only the active match is replaced.
        assertEquals("pear", doc.getCellText(1, 1));
        assertEquals("apple pie", doc.getCellText(0, 0));
        assertEquals(at(3, 0), doc.selection);
        assertEquals("Replaced in 1 cells", status(qs));

        // replace all: one step to undo
        bar.panel.findViewById(ResourceHelper.getViewId("qs_replace_replace_all")).performClick();
        settle();
        // Replace All hits the two matches left: A1 "apple pie" becomes "pear pie" and A4
        // "pineapple" becomes "pinepear".
        assertEquals("pear pie", doc.getCellText(0, 0));
        assertEquals("pinepear", doc.getCellText(3, 0));
        assertEquals("Replaced in 2 cells", status(qs));
        qs.handleExtendedOptionsItemSelected(ResourceHelper.getMenuItemId("menu_quicksheet_undo"));
        assertEquals("apple pie", doc.getCellText(0, 0));
        assertEquals("pineapple", doc.getCellText(3, 0));
        // A single undo reverts both Replace All changes, while B2's earlier single replace
        // remains.
        assertEquals("pear", doc.getCellText(1, 1));
        // replace all right after a find: its marks go too
        bar.findButton.performClick();
        settle();
        // After the undo only A1 and A4 still contain "apple", so the new find marks two cells.
        assertEquals(2, qs.getSheetController().findController.highlights.size());
        bar.panel.findViewById(ResourceHelper.getViewId("qs_replace_replace_all")).performClick();
        settle();
        assertEquals("pinepear", doc.getCellText(3, 0));
        assertEquals(0, qs.getSheetController().findController.highlights.size());

        // Enter in the find field finds
        doc.setSelection(at(5, 5));
        bar.searchField.setText("banana");
        enter(bar.searchField);
        settle();
        assertEquals(at(2, 2), doc.selection);
        bar.searchField.setText("kiwi");
        bar.replaceButton.performClick();
        settle();
        assertEquals("Not found", status(qs));
        bar.panel.findViewById(ResourceHelper.getViewId("qs_replace_close")).performClick();
        assertFalse(bar.isActive());
        assertEquals(0, qs.getSheetController().findController.highlights.size());
    }
}
