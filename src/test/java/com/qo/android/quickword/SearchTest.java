/*
 * Tests find and replace on a .docx built from BODY. BODY holds "cat" twice in block 0, once in
 * the table cell of block 1, not at all in block 2, and as "Cat" in block 3. open() runs before
 * each test and stores the activity and its model in q and d, which the helpers read. flags()
 * clears the static DeviceFlags switch after each test, because one test sets it and a static
 * outlives a single test.
 */
package com.qo.android.quickword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.poi.xwpf.usermodel.XParagraph;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickword.search.QWHTCSearchBar;
import com.qo.android.quickword.search.QWReplaceBar;
import com.qo.android.quickword.search.QWSearchBar;

import unnamed.DeviceFlags;
import unnamed.ElementPath;
import unnamed.TableElement;
import unnamed.WordDocument;

/**
 * Find and replace: the search bar from the Find menu, its history on the device dialog's
 * stand-in, and the replace bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static final String BODY = "<w:p><w:r><w:t>one cat, two cats</w:t></w:r></w:p>"
            + "<w:tbl><w:tr><w:tc><w:p><w:r><w:t>cat in a cell</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"
            + "<w:p><w:r><w:t>no match here</w:t></w:r></w:p><w:p><w:r><w:t>Cat</w:t></w:r></w:p>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Quickword q;
    private WordDocument d;

    @Before
    public void open() throws Exception {
        q = QuickwordOpenTest.open(Docs.docx(folder.getRoot(), "s.docx", BODY), QuickwordOpenTest.DOCX);
        d = q.getAdapter().getDocumentObject();
    }

    @After
    public void flags() {
        DeviceFlags.hasHTCSearchBar = false;
    }

    private Dialog menu(String item) {
        shadowOf(q).clickMenuItem(ResourceHelper.getMenuItemId(item));
        return ShadowDialog.getLatestDialog();
    }

    private ElementPath selected() {
        return q.getEditorController().getSelection().getStart();
    }

    private String text(int block) {
        return ((XParagraph) d.getBlock(block)).getText();
    }

    private String cell() {
        return ((XParagraph) ((TableElement) d.getBlock(1)).getCell(0, 0).getBlock(0)).getText();
    }

    /**
     * Matches come in document order: offsets 4 and 13 of block 0, then the cell. Three steps back
     * from the cell wrap to "Cat" in block 3, so search ignores case and wraps. Replace writes
     * "dog" as typed. Replace all then changes the other matches, cell included, and leaves
     * nothing to step to, which disables Replace and hides Next.
     */
    @Test
    public void theSearchBarFindsStepsAndReplaces() {
        QWSearchBar bar = (QWSearchBar) menu("menu_quickword_find");
        assertTrue(q.getSearchController().isActive());
        bar.txtField.setText("cat");
        bar.searchBtn.performClick();
        assertEquals(new ElementPath(0, 4), selected());
        assertTrue(bar.replaceBtn.isEnabled());
        bar.nextBtn.performClick();
        assertEquals(new ElementPath(0, 13), selected());
        bar.nextBtn.performClick();
        assertEquals(new ElementPath(1, 0).inCell(0, 0, 0, 0), selected());
        bar.prevBtn.performClick();
        bar.prevBtn.performClick();
        bar.prevBtn.performClick();
        assertEquals(new ElementPath(3, 0), selected());
        bar.searchReplaceBtn.performClick();
        bar.replaceField.setText("dog");
        bar.replaceBtn.performClick();
        assertEquals("Dog".toLowerCase(), text(3));
        bar.replaceAllBtn.performClick();
        assertEquals("one dog, two dogs", text(0));
        assertEquals("dog in a cell", cell());
        assertFalse(bar.replaceBtn.isEnabled());
        assertEquals(View.GONE, bar.nextBtn.getVisibility());
        // One undo restores block 0, so replace all's change to that paragraph undoes in a single
        // step.
        q.getEditorController().undo();
        assertEquals("one cat, two cats", text(0));
        // Dismissal ends the search only once the main looper has run.
        bar.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(q.getSearchController().isActive());
    }

    @Test
    public void theDpadScrollsThePageOutsideTheField() {
        QWSearchBar bar = (QWSearchBar) menu("menu_quickword_find");
        // With the field unfocused, the bar passes D-pad keys to the page; the 5000 layout height
        // leaves room to scroll down from the top.
        bar.txtField.clearFocus();
        q.getPageControl().scrollTo(0, 0);
        q.getPageControl().getLayout().height = 5000;
        assertTrue(bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertTrue(q.getPageControl().getScrollY() > 0);
    }

    @Test
    public void theHtcBarKeepsItsHistoryOnTheDeviceDialog() throws Exception {
        // Makes Find open the HTC variant of the bar; flags() resets it afterwards.
        DeviceFlags.hasHTCSearchBar = true;
        QWHTCSearchBar bar = (QWHTCSearchBar) menu("menu_quickword_find");
        bar.txtField.setText("cat");
        bar.searchBtn.performClick();
        assertEquals(new ElementPath(0, 4), selected());
        assertTrue(bar.progressDialog.isShowing());
        assertEquals("Searching for \"cat\", please wait…",
                ((TextView) bar.progressDialog.findViewById(android.R.id.message)).getText().toString());
        // A wall-clock wait is followed by draining the looper, after which the progress dialog
        // must be closed.
        Thread.sleep(1800);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.progressDialog.isShowing());
        // After two searches differing only in case, the reopened bar's history holds a single
        // entry.
        bar.txtField.setText("CAT");
        bar.searchBtn.performClick();
        bar.dismiss();

        QWHTCSearchBar again = (QWHTCSearchBar) menu("menu_quickword_find");
        ListView history = (ListView) again.findViewById(ResourceHelper.getViewId("dlg_search_list_view"));
        assertEquals(1, history.getAdapter().getCount());
        // Typing one letter, with history present, shows the history list once the looper runs.
        again.txtField.setText("c");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, history.getVisibility());
        assertSame(again.txtField, again.findViewById(ResourceHelper.getViewId("dlg_search_edit_field")));
    }

    @Test
    public void theReplaceBarFindsStepsAndReplaces() {
        QWReplaceBar bar = (QWReplaceBar) menu("menu_quickword_replace");
        bar.findField.setText("cat");
        // The IME search action on the find field starts the search.
        bar.findField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(new ElementPath(0, 4), selected());
        // Prev from the first match wraps back to "Cat" in block 3, and Next from there wraps
        // forward to offset 4.
        bar.findViewById(ResourceHelper.getViewId("replace_bar_prev")).performClick();
        assertEquals(new ElementPath(3, 0), selected());
        bar.findViewById(ResourceHelper.getViewId("replace_bar_next")).performClick();
        assertEquals(new ElementPath(0, 4), selected());
        assertFalse(bar.drawer.isOpen());
        bar.findViewById(ResourceHelper.getViewId("replace_bar_toggle")).performClick();
        assertTrue(bar.drawer.isOpen());
        bar.replaceField.setText("dog");
        // Replace changes the current match and moves on; the next match stays at offset 13
        // because "dog" is as long as "cat".
        bar.findViewById(ResourceHelper.getViewId("replace_bar_replace")).performClick();
        assertEquals("one dog, two cats", text(0));
        assertEquals(new ElementPath(0, 13), selected());
        bar.findViewById(ResourceHelper.getViewId("replace_bar_replace_all")).performClick();
        assertEquals("one dog, two dogs", text(0));
        assertEquals("dog", text(3));
        // With the find field emptied, the drawer's find followed by replace all still turns the
        // cell's "cat" into "dog".
        bar.findField.setText("");
        bar.findViewById(ResourceHelper.getViewId("replace_bar_drawer_find")).performClick();
        bar.findViewById(ResourceHelper.getViewId("replace_bar_replace_all")).performClick();
        assertEquals("dog in a cell", cell());
    }
}
