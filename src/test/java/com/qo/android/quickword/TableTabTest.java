/*
 * Tests the table toolbox of the Quickword activity on a .docx whose block 1 starts as a table of
 * two rows, each with two cells. Before each test, open() puts the cursor in cell (0, 0) and
 * toggles the toolbox on through the Table menu item. It also keeps the toolbox container's first
 * child in toolbox, where click() and tap() act. table() and cells() read the live model on every
 * call, so they see edits and replaced blocks. Some tests reopen a document and replace q, d and
 * toolbox themselves.
 */
package com.qo.android.quickword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.apache.poi.xwpf.usermodel.XParagraph;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.qo.android.base.ResourceHelper;
import com.qo.android.lormelio.LormelioDispatcher;
import com.qo.android.quickcommon.ui.QOAdjustmentWidget;
import com.qo.android.quickword.ui.GEDQWInsertTableTab;
import com.qo.android.quickword.ui.GEDQWTableLayoutTab;
import com.qo.android.quickword.ui.GEDQWTableStylesTab;

import unnamed.ElementPath;
import unnamed.TableElement;
import unnamed.WordDocument;

/**
 * The table toolbox: its toggle, the layout tab's buttons and sizes, the insert-table tab and the
 * styles tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TableTabTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Quickword q;
    private WordDocument d;
    private View toolbox;

    @Before
    public void open() throws Exception {
        q = QuickwordOpenTest.open(Docs.docx(folder.getRoot(), "t.docx", Docs.BODY), QuickwordOpenTest.DOCX);
        d = q.getAdapter().getDocumentObject();
        cursor(0, 0);
        shadowOf(q).clickMenuItem(ResourceHelper.getMenuItemId("menu_quickword_table"));
        toolbox = ((ViewGroup) q.getToolboxContainer()).getChildAt(0);
    }

    /**
     * Uses the same path as start and end, leaving a bare cursor in the given row and column of
     * the table in block 1.
     */
    private void cursor(int row, int column) {
        ElementPath at = new ElementPath(1, 0).inCell(row, column, 0, 0);
        q.getEditorController().getSelection().selectRange(at, at);
    }

    private void click(String id) {
        toolbox.findViewById(ResourceHelper.getViewId(id)).performClick();
    }

    /** Taps the middle of the view through the window. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and go through the decor view, so the window's own touch
        // routing picks the target, unlike performClick. The looper is then drained so posted
        // click handling runs.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            q.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Climbs the parent chain and reports whether any ancestor has the given type, stopping with
     * false at the first parent that is not a View.
     */
    private static boolean inside(View view, Class<?> type) {
        for (Object p = view.getParent(); p != null; p = ((View) p).getParent()) {
            if (type.isInstance(p)) {
                return true;
            }
            if (!(p instanceof View)) {
                return false;
            }
        }
        return false;
    }

    private TableElement table() {
        return (TableElement) d.getBlock(1);
    }

    private int cells(int row) {
        return table().getRows().get(row).getCells().size();
    }

    @Test
    public void theMenuShowsAndHidesTheToolbox() {
        assertEquals(View.VISIBLE, toolbox.getVisibility());
        shadowOf(q).clickMenuItem(ResourceHelper.getMenuItemId("menu_quickword_table"));
        assertEquals(View.GONE, toolbox.getVisibility());
        shadowOf(q).clickMenuItem(ResourceHelper.getMenuItemId("menu_quickword_table"));
        assertEquals(View.VISIBLE, toolbox.getVisibility());
    }

    /**
     * Row below from (0, 0) adds an empty row 1, and row above pushes A1 down to row 1. Column
     * right from (1, 1) keeps the cursor in that cell and widens both row 1 and the grid to three.
     */
    @Test
    public void theLayoutTabInsertsAndDeletesRowsColumnsAndCells() {
        assertTrue(inside(toolbox.findViewById(ResourceHelper.getViewId("button_merge_cells")), GEDQWTableLayoutTab.class));
        click("button_insert_row_below");
        assertEquals(3, table().getRowCount());
        assertEquals("", ((XParagraph) table().getCell(1, 0).getBlock(0)).getText());
        cursor(0, 0);
        click("button_insert_row_above");
        assertEquals(4, table().getRowCount());
        assertEquals("A1", ((XParagraph) table().getCell(1, 0).getBlock(0)).getText());
        cursor(1, 1);
        click("button_insert_column_right");
        assertEquals(3, cells(1));
        assertEquals(new ElementPath(1, 0).inCell(1, 1, 0, 0), q.getEditorController().getSelection().getStart());
        assertEquals(3, table().getGrid().size());
        cursor(1, 0);
        click("button_insert_column_left");
        assertEquals(4, cells(1));
        cursor(1, 0);
        click("button_delete_column");
        assertEquals(3, cells(1));
        cursor(1, 0);
        click("button_delete_row");
        assertEquals(3, table().getRowCount());
        cursor(0, 0);
        // Delete cell left leaves row 0 with two cells. Delete cell up then shifts column 0
        // upward: A2 moves from row 2 to row 1, and row 2 ends with an empty cell.
        click("button_delete_cell_left");
        assertEquals(2, cells(0));
        cursor(0, 0);
        click("button_delete_cell_up");
        assertEquals("A2", ((XParagraph) table().getCell(1, 0).getBlock(0)).getText());
        assertEquals("", ((XParagraph) table().getCell(2, 0).getBlock(0)).getText());
    }

    @Test
    public void theLayoutTabMergesCellsSetsSizesAndDeletesTheTable() {
        // A third column is added first so that the selection from (0, 0) to (0, 2) spans three
        // cells. The layout tab is opened by tapping the button with its label before merge is
        // tapped.
        click("button_insert_column_right");
        q.getEditorController().getSelection().selectRange(new ElementPath(1, 0).inCell(0, 0, 0, 0), new ElementPath(1, 0).inCell(0, 2, 0, 0));
        tap(com.qo.android.quickpoint.QuickpointTest.findButton(toolbox, q.getString(ResourceHelper.getStringId("qw_tab_table_layout"))));
        tap(toolbox.findViewById(ResourceHelper.getViewId("button_merge_cells")));
        assertEquals(1, cells(0));
        assertEquals(3, table().getCell(0, 0).getGridSpan());
        // Merging keeps the merged cells' paragraphs in order inside one cell: A1, the new empty
        // one, then B1.
        for (int b = 0; b < 3; b++) {
            assertEquals(new String[] {"A1", "", "B1"}[b], ((XParagraph) table().getCell(0, 0).getBlock(b)).getText());
        }
        cursor(0, 0);
        // Clicked twice, hiding and reshowing the toolbox with the cursor now in the merged cell
        // before the size controls are used.
        shadowOf(q).clickMenuItem(ResourceHelper.getMenuItemId("menu_quickword_table"));
        shadowOf(q).clickMenuItem(ResourceHelper.getMenuItemId("menu_quickword_table"));
        QOAdjustmentWidget width = (QOAdjustmentWidget) toolbox.findViewById(ResourceHelper.getViewId("cell_width"));
        ((ViewGroup) width).getChildAt(3).performClick();
        // Clicking child 3 of the width widget changes both the grid column and the cell width.
        // The same click on the height widget sets the row height with height rule 1.
        assertEquals(2057, (int) table().getGrid().get(0));
        assertEquals(2057, table().getCell(0, 0).getWidth());
        QOAdjustmentWidget height = (QOAdjustmentWidget) toolbox.findViewById(ResourceHelper.getViewId("cell_height"));
        ((ViewGroup) height).getChildAt(3).performClick();
        assertEquals(457, table().getRows().get(0).getRowHeight());
        assertEquals(1, table().getRows().get(0).getHeightRule());
        // Kept so the test can check that undo restores this very table object.
        TableElement before = table();
        click("button_delete_table");
        // Deleting the table leaves two blocks, with a paragraph now at index 1.
        assertEquals(2, d.getBlockCount());
        assertTrue(d.getBlock(1) instanceof XParagraph);
        q.getEditorController().undo();
        assertSame(before, d.getBlock(1));
    }

    @Test
    public void outsideATableTheLayoutTabChangesNothing() throws Exception {
        // Opens u.docx as another app would: a VIEW intent to the dispatcher, whose next started
        // activity builds a fresh Quickword.
        Intent view = new Intent(Intent.ACTION_VIEW).setClassName(q, LormelioDispatcher.class.getName())
                .setDataAndType(Uri.fromFile(Docs.docx(folder.getRoot(), "u.docx", Docs.BODY)), QuickwordOpenTest.DOCX);
        LormelioDispatcher dispatcher = Robolectric.buildActivity(LormelioDispatcher.class, view).setup().get();
        q = Robolectric.buildActivity(Quickword.class, shadowOf(dispatcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        d = q.getAdapter().getDocumentObject();
        TableElement before = table();
        // With the cursor in block 0, outside the table, the test uses every listed layout button
        // and both size controls. The table must remain the same object with two rows and two
        // cells in row 0, and the cursor must not move.
        ElementPath out = new ElementPath(0, 0);
        q.getEditorController().getSelection().selectRange(out, out);
        shadowOf(q).clickMenuItem(ResourceHelper.getMenuItemId("menu_quickword_table"));
        toolbox = ((ViewGroup) q.getToolboxContainer()).getChildAt(0);
        assertEquals(View.VISIBLE, toolbox.getVisibility());
        for (String id : new String[] {"button_insert_row_above", "button_insert_row_below", "button_insert_column_left",
                "button_insert_column_right", "button_delete_row", "button_delete_column", "button_delete_cell_left",
                "button_delete_cell_up", "button_merge_cells"}) {
            click(id);
        }
        ((ViewGroup) toolbox.findViewById(ResourceHelper.getViewId("cell_width"))).getChildAt(3).performClick();
        ((ViewGroup) toolbox.findViewById(ResourceHelper.getViewId("cell_height"))).getChildAt(3).performClick();
        assertSame(before, table());
        assertEquals(2, table().getRowCount());
        assertEquals(2, cells(0));
        assertEquals(out, q.getEditorController().getSelection().getStart());
    }

    @Test
    public void mergeBeforeAnyTapChangesNothing() throws Exception {
        // A freshly opened document with no cursor placed in the table; tapping merge right after
        // showing the layout tab must leave the table object untouched.
        q = QuickwordOpenTest.open(Docs.docx(folder.getRoot(), "m.docx", Docs.BODY), QuickwordOpenTest.DOCX);
        d = q.getAdapter().getDocumentObject();
        TableElement before = table();
        shadowOf(q).clickMenuItem(ResourceHelper.getMenuItemId("menu_quickword_table"));
        toolbox = ((ViewGroup) q.getToolboxContainer()).getChildAt(0);
        tap(com.qo.android.quickpoint.QuickpointTest.findButton(toolbox, q.getString(ResourceHelper.getStringId("qw_tab_table_layout"))));
        tap(toolbox.findViewById(ResourceHelper.getViewId("button_merge_cells")));
        assertSame(before, table());
    }

    @Test
    public void theInsertTabInsertsATableOfTheSizePicked() {
        View grid = toolbox.findViewById(ResourceHelper.getViewId("insert_table_grid"));
        assertTrue(inside(grid, GEDQWInsertTableTab.class));
        GEDQWInsertTableTab insert = (GEDQWInsertTableTab) grid.getParent().getParent();
        assertSame(insert.insertTableGrid, grid);
        // Offset 3 of block 0; the new table becomes block 1, and the block count goes from three
        // to four, so the paragraph is not split.
        ElementPath at = new ElementPath(0, 3);
        q.getEditorController().getSelection().selectRange(at, at);
        long now = SystemClock.uptimeMillis();
        // Cell size is the grid's shorter side divided by 8, at least 1. A lone ACTION_UP at 3.5
        // and 2.5 cells lands inside the fourth column and third row, which picks a table of 3
        // rows by 4 columns.
        float cell = Math.max(1, Math.min(insert.insertTableGrid.getWidth(), insert.insertTableGrid.getHeight()) / 8f);
        insert.insertTableGrid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cell * 3.5f, cell * 2.5f, 0));
        assertEquals(4, d.getBlockCount());
        TableElement added = (TableElement) d.getBlock(1);
        assertEquals(3, added.getRowCount());
        assertEquals(4, added.getRows().get(0).getCells().size());
        assertEquals(3.0, insert.rowsEditField.getValue(), 0);
        assertEquals(4.0, insert.columnsEditField.getValue(), 0);
        assertEquals(new ElementPath(1, 0).inCell(0, 0, 0, 0), q.getEditorController().getSelection().getStart());
    }

    @Test
    public void theStylesTabStylesTheTableAtTheCursor() {
        // A style button styles the table holding the cursor. Once the cursor is outside the
        // table, another style button changes nothing, and refreshing the toolbox hides it along
        // with its popup.
        View styles = toolbox.findViewById(ResourceHelper.getViewId("btn_style_2_3"));
        assertTrue(inside(styles, GEDQWTableStylesTab.class));
        styles.performClick();
        assertEquals("LightList-Accent2", table().getProperties().getStyleId());
        ElementPath out = new ElementPath(0, 0);
        q.getEditorController().getSelection().selectRange(out, out);
        toolbox.findViewById(ResourceHelper.getViewId("btn_style_6_1")).performClick();
        assertEquals("LightList-Accent2", table().getProperties().getStyleId());
        q.refreshToolbox();
        assertEquals(View.GONE, toolbox.getVisibility());
        assertFalse(q.getPopupManager().isShowing());
    }
}
