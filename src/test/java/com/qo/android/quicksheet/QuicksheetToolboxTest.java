/*
 * Tests for the cell format toolbox on phone and tablet layouts: the format menu opens it, tab
 * buttons change the selected cells' fonts, fills, borders, alignment, merges, row and column
 * sizes and hidden state, and undo reverts each change. Most tabs refresh on a background thread
 * and post their update, so settle() follows tab switches and selection changes. openToolbox()
 * drives the phone toolbox to a named tab and keeps it open. Results are read back from the
 * document's cell styles and the border and fill containers, and the themed workbook checks that
 * explicit black colours are not replaced by theme-coloured entries.
 */
package com.qo.android.quicksheet;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.ColorPickerDlg;
import com.qo.android.quickcommon.dragtoolbox.ui.BaseDragToolbox;
import com.qo.android.quickcommon.tablettoolbox.BaseFormatTabletToolbox;
import com.qo.android.quicksheet.dragtoolbox.control.QSCellTabView;
import com.qo.android.quicksheet.dragtoolbox.control.QSDragToolboxControl;
import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;
import com.qo.android.quicksheet.tablettoolbox.control.QSTabletToolboxControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.CellFormat;
import unnamed.CellRange;
import unnamed.SheetDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetToolboxTest {

    private static File book() throws Exception {
        // A grid of numbers, six rows by four columns by the helper's arguments, so ranges such as
        // B2:C3 hold values.
        return SheetFiles.numbers("toolbox.xlsx", 6, 4);
    }

    /** Lets the tab's fill thread run and its posted work land. */
    private static void settle() throws InterruptedException {
        // Five rounds of a 40 ms sleep and a looper drain give a tab's fill thread time to finish
        // and its posted update time to run.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(40);
            SheetFiles.idle();
        }
    }

    private static View view(View root, String id) {
        // Fails with the id as message when the view is absent, so a missing layout part names
        // itself.
        View view = root.findViewById(ResourceHelper.getViewId(id));
        assertNotNull(id, view);
        return view;
    }

    private static CellFormat format(SheetDocument doc, int row, int column) {
        return doc.getCellData(row, column).getStyle().getCellFormat();
    }

    private static org.apache.poi.xssf.usermodel.XPOICellBorders border(SheetDocument doc, int row, int column) {
        // Resolves the cell's border through its format's borderId in the shared borders
        // container. The sides read back here are null where no border is drawn.
        return org.apache.poi.xssf.usermodel.XPOIBordersContainer.get(format(doc, row, column).borderId);
    }

    private static void undo(Quicksheet qs) {
        qs.handleExtendedOptionsItemSelected(ResourceHelper.getMenuItemId("menu_quicksheet_undo"));
    }

    /**
     * Opens the phone toolbox from the format menu and switches to a tab named by its place in the
     * font, align, border, cell order. A name outside that list gives index -1.
     */
    private static BaseDragToolbox openToolbox(Quicksheet qs, String tab) throws InterruptedException {
        SheetFiles.menu(qs, "menu_quicksheet_menu_format");
        QSDragToolboxControl control = (QSDragToolboxControl) qs.getCellToolbox();
        assertTrue(control.isOpen());
        BaseDragToolbox toolbox = control.dragToolbox;
        // Auto-close is turned off so the toolbox stays open while the test clicks through the
        // tab.
        toolbox.setAutoClose(false);
        String[] tabs = {"tab_font", "tab_align", "tab_border", "tab_cell"};
        toolbox.selectTab(java.util.Arrays.asList(tabs).indexOf(tab));
        settle();
        return toolbox;
    }

    @Test
    public void phoneToolboxSlidesOpenWithFourTabsAndFollowsTheSelection() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(book(), SheetFiles.XLSX);
        assertTrue(qs.getCellToolbox() instanceof QSDragToolboxControl);
        QSDragToolboxControl control = (QSDragToolboxControl) qs.getCellToolbox();
        // The drag toolbox view is visible even while closed; isOpen reports whether it has been
        // slid open.
        assertEquals(View.VISIBLE, control.dragToolbox.getVisibility());
        assertFalse(control.isOpen());
        SheetFiles.menu(qs, "menu_quicksheet_menu_format");
        assertTrue(control.isOpen());
        assertEquals(0, control.dragToolbox.getActiveTabIndex());
        SheetDocument doc = qs.getDocument();
        // The bold style goes onto B3 directly in the model. Selecting B3 afterwards makes the
        // font tab refresh from that cell.
        doc.getActiveSheet().getOrCreateCell(2, 1).style = boldStyle();
        doc.setSelection(new CellRange(2, 1, 2, 1, 0));
        settle();
        QSFontFormatTabView font = control.getFontTab().view;
        assertTrue(font.boldButton.isChecked());
        // Checked and unchecked toggles must differ in background colour; fill() reads it from the
        // current state's drawable.
        assertNotEquals(fill(font.italicButton), fill(font.boldButton));
        control.dragToolbox.selectTab(3);
        settle();
        assertEquals(3, control.dragToolbox.getActiveTabIndex());
        View merge = view(control.dragToolbox, "button_merge_cells");
        // A single cell cannot be merged, so the merge button is disabled until the selection
        // covers more than one cell.
        assertFalse(merge.isEnabled());
        // Shift+arrow grows and shrinks the selection, and the tab follows each step
        SheetFiles.key(qs, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_SHIFT_ON);
        settle();
        assertTrue(merge.isEnabled());
        SheetFiles.key(qs, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_SHIFT_ON);
        settle();
        assertFalse(merge.isEnabled());
        SheetFiles.menu(qs, "menu_quicksheet_menu_format");
        assertFalse(control.isOpen());
        // a range selected while the toolbox is closed shows when it opens again
        doc.setSelection(new CellRange(0, 0, 1, 1, 0));
        SheetFiles.menu(qs, "menu_quicksheet_menu_format");
        settle();
        assertTrue(merge.isEnabled());
    }

    private static int top(View view) {
        // The view's top edge in window coordinates, used to compare the sheet, the editor and the
        // toolbox on one axis.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void phoneToolboxLiesOverTheSheetWhichKeepsItsTapsEditorAndSelectionAboveIt() throws Exception {
        // Row 7 is given a custom height of 60, making it a tall row to scroll to.
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.xlsx("tall.xlsx",
                "<row r=\"7\" ht=\"60\" customHeight=\"1\"><c r=\"A7\"><v>7</v></c></row>", ""), SheetFiles.XLSX);
        View sheet = qs.getSheetController().sheetView;
        int height = sheet.getHeight();
        BaseDragToolbox toolbox = openToolbox(qs, "tab_font");
        // The sheet keeps its height while the toolbox is open, so the toolbox overlays the sheet
        // instead of shrinking it.
        assertEquals(height, sheet.getHeight());
        // a tall cell reached by keys scrolls into the part above the open toolbox (its lower grid line may touch it)
        for (int i = 0; i < 6; i++) {
            SheetFiles.key(qs, KeyEvent.KEYCODE_DPAD_DOWN, 0);
        }
        // The cell's bottom in window coordinates is the sheet's top plus the column header height
        // plus the cell rect's bottom. It must be no lower than the toolbox top, with one pixel
        // allowed for the grid line.
        assertTrue(top(sheet) + qs.getSheetController().columnHeader.getHeight()
                + qs.getSheetController().cellGrid.getCellRect(6, 0, true).bottom <= top(toolbox) + 1);
        for (int i = 0; i < 6; i++) {
            SheetFiles.key(qs, KeyEvent.KEYCODE_DPAD_UP, 0);
        }
        // fx -> SUM -> OK on D1 opens its editor at D1, and a tap on B1 above the toolbox goes into the formula
        float[] d1 = SheetFiles.cellCenter(qs, 0, 3);
        SheetFiles.tapInWindow(qs, d1[0], d1[1]);
        QuicksheetFormulaTest.pickSum(qs);
        View editor = qs.getSheetController().getInlineControl().inlineEditor;
        // The inline editor's vertical centre must lie within 5 pixels of D1's centre, with the
        // cell centre offset by the sheet's top.
        assertTrue(Math.abs(top(editor) + editor.getHeight() / 2 - SheetFiles.cellCenter(qs, 0, 3)[1] - top(sheet)) < 5);
        float[] b1 = SheetFiles.cellCenter(qs, 0, 1);
        SheetFiles.tapInWindow(qs, b1[0], b1[1]);
        // The tap on B1 inserts its reference into the open SUM formula rather than moving the
        // selection.
        assertEquals("=SUM(B1", qs.getFormulaBar().getText().toString());
    }

    /** The colour a toggle shows in its state. */
    private static int fill(View toggle) {
        // Reads the colour of the GradientDrawable for the toggle's current drawable state, so
        // checked and unchecked toggles can be compared.
        return ((GradientDrawable) toggle.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private static int boldStyle() {
        // Derives a style from style 0 whose font id is that of a bold Calibri 11 font in the
        // fonts container.
        return unnamed.CellStyle.derive(0, f -> f.fontId = org.apache.poi.xssf.usermodel.XPOIFontsContainer.indexOf(
                boldFont()));
    }

    private static org.apache.poi.xssf.usermodel.XPOIFont boldFont() {
        org.apache.poi.xssf.usermodel.XPOIFont font = new org.apache.poi.xssf.usermodel.XPOIFont();
        font.bold = true;
        font.size = 11;
        font.name = "Calibri";
        return font;
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletToolboxShowsFromTheFormatMenuWithTheSameTabs() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(book(), SheetFiles.XLSX);
        assertTrue(qs.getCellToolbox() instanceof QSTabletToolboxControl);
        QSTabletToolboxControl control = (QSTabletToolboxControl) qs.getCellToolbox();
        BaseFormatTabletToolbox toolbox = (BaseFormatTabletToolbox) qs.findViewById(
                ResourceHelper.getViewId("tablet_toolbox"));
        assertFalse(control.isOpen());
        SheetFiles.menu(qs, "menu_quicksheet_menu_format");
        assertTrue(control.isOpen());
        assertEquals(View.VISIBLE, toolbox.getVisibility());
        qs.getDocument().setSelection(new CellRange(0, 0, 1, 1, 0));
        // Tab 2 is the border tab; with A1:B2 selected, border_all gives B2 a bottom edge.
        toolbox.selectTab(2);
        settle();
        view(toolbox, "border_all").performClick();
        assertNotNull(border(qs.getDocument(), 1, 1).bottom);
        toolbox.selectTab(0);
        settle();
        view(toolbox, "button_font_bold").performClick();
        assertTrue(qs.getDocument().getCellData(0, 0).getStyle().getFont().bold);
        // On a tablet the phone's drag toolbox is not shown alongside the tablet one.
        assertFalse(qs.findViewById(ResourceHelper.getViewId("drag_toolbox_base_id")).isShown());
        toolbox.selectTab(3);
        // The cell tab is chosen first and the selection is narrowed to one cell afterwards, so
        // the tab must follow the change and disable merge.
        qs.getDocument().setSelection(new CellRange(0, 0, 0, 0, 0));
        settle();
        View merge = view(toolbox, "button_merge_cells");
        assertFalse(merge.isEnabled());
        SheetFiles.menu(qs, "menu_quicksheet_menu_format");
        assertFalse(control.isOpen());
        qs.getDocument().setSelection(new CellRange(0, 0, 1, 1, 0));
        SheetFiles.menu(qs, "menu_quicksheet_menu_format");
        settle();
        assertTrue(merge.isEnabled());
    }

    @Test
    public void fontTabAppliesItsButtonsListsAndColoursToTheSelection() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(book(), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        doc.setSelection(new CellRange(0, 0, 1, 1, 0));
        BaseDragToolbox toolbox = openToolbox(qs, "tab_font");
        // the colour buttons' labels, and the separators and no-fill part the tab lays out
        assertEquals("Font colour", ((TextView) view(toolbox, "text_font_color")).getText().toString());
        assertEquals("Fill colour", ((TextView) view(toolbox, "label_font_highlight")).getText().toString());
        for (String part : new String[] {"text_font_color", "label_font_highlight", "font_no_fill_top_separator_view",
            "font_no_fill_layout", "font_settings_right_separator_view"}) {
            assertTrue(part, view(toolbox, part).isShown());
        }
        // Each style toggle is clicked once on A1:B2. B2 ends bold, italic, single-underlined and
        // struck through, and A3 outside the selection stays plain.
        for (String button : new String[] {"button_font_bold", "button_font_italic", "button_font_underline",
            "button_font_striketrough"}) {
            view(toolbox, button).performClick();
        }
        org.apache.poi.xssf.usermodel.XPOIFont font = doc.getCellData(1, 1).getStyle().getFont();
        assertTrue(font.bold);
        assertTrue(font.italic);
        assertEquals(1, font.underline);
        assertTrue(font.strike);
        assertFalse(doc.getCellData(2, 0).getStyle().getFont().bold);

        view(toolbox, "button_font_name").performClick();
        AlertDialog names = (AlertDialog) ShadowDialog.getLatestDialog();
        // The fifth entry of the font name dialog is the one the assertion below expects, Times
        // New Roman.
        Shadows.shadowOf(names).clickOnItem(4);
        SheetFiles.idle();
        assertEquals("Times New Roman", doc.getCellData(0, 0).getStyle().getFont().name);
        view(toolbox, "button_font_size").performClick();
        // The sixth size entry gives size 14, and B1 keeps the bold set a few steps earlier.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5);
        SheetFiles.idle();
        assertEquals(14, doc.getCellData(0, 1).getStyle().getFont().size, 0.01);
        assertTrue(doc.getCellData(0, 1).getStyle().getFont().bold);

        // font colour and fill through the toolbox's colour picker
        view(toolbox, "button_font_color").performClick();
        // The colour is delivered straight to the tab's picker listener, bypassing the dialog's
        // touch handling.
        qs.getCellToolbox().getFontTab().view.colorPicker.onColorSelected(0xFF0000FF);
        assertEquals(0xFF0000FF, doc.getCellData(1, 0).getStyle().getFont().color.toArgb());
        view(toolbox, "button_font_highlight").performClick();
        qs.getCellToolbox().getFontTab().view.colorPicker.onColorSelected(0xFFFFFF00);
        assertEquals(0xFFFFFF00, doc.getCellData(1, 1).getStyle().getFillColor());
        view(toolbox, "button_font_no_fill").performClick();
        // No-fill sets the fill colour to 0; a single undo restores the yellow.
        assertEquals(0, doc.getCellData(1, 1).getStyle().getFillColor());
        undo(qs);
        assertEquals(0xFFFFFF00, doc.getCellData(1, 1).getStyle().getFillColor());

        // the tab shows the state of a newly selected cell
        doc.setSelection(new CellRange(0, 0, 0, 0, 0));
        settle();
        QSFontFormatTabView tab = qs.getCellToolbox().getFontTab().view;
        assertTrue(tab.italicButton.isChecked());
        assertEquals("Times New Roman", tab.fontNameButton.getText().toString());
        assertEquals("14", tab.fontSizeButton.getText().toString());
    }

    /** Font 0, fill 0 and border 0 plain; font 1 bold, fill 1 solid and border 1 thin, in theme colour 4. */
    private static final String THEMED = "<fonts count=\"2\"><font><sz val=\"11\"/><color theme=\"1\"/><name val=\"Calibri\"/>"
            + "</font><font><b/><sz val=\"11\"/><color theme=\"4\"/><name val=\"Calibri\"/></font></fonts><fills count=\"2\"><fill>"
            + "<patternFill patternType=\"none\"/></fill><fill><patternFill patternType=\"solid\"><fgColor theme=\"4\"/>"
            + "</patternFill></fill></fills><borders count=\"2\">"
            + "<border/><border><left style=\"thin\"><color theme=\"4\"/></left><right style=\"thin\"><color theme=\"4\"/></right>"
            + "<top style=\"thin\"><color theme=\"4\"/></top><bottom style=\"thin\"><color theme=\"4\"/></bottom></border></borders>"
            + "<cellXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellXfs>";

    private static Quicksheet themed() throws Exception {
        // A1 keeps the default xf 0: plain Calibri in theme colour 1, no fill and no border.
        return SheetFiles.openLaidOut(SheetFiles.xlsxWithStyles("themed.xlsx", "<row r=\"1\"><c r=\"A1\"><v>1</v></c></row>",
                THEMED), SheetFiles.XLSX);
    }

    @Test
    public void boldKeepsTheCellsThemeColour() throws Exception {
        Quicksheet qs = themed();
        SheetFiles.key(qs, KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON);
        org.apache.poi.xssf.usermodel.XPOIFont font = qs.getDocument().getCellData(0, 0).getStyle().getFont();
        assertTrue(font.bold);
        // Making the font bold keeps its theme colour 1 rather than turning it into an explicit
        // colour.
        assertEquals(1, font.color.theme);
    }

    @Test
    public void blackBordersAreNotTakenFromAThemeColouredBorder() throws Exception {
        Quicksheet qs = themed();
        qs.getDocument().setSelection(new CellRange(0, 0, 0, 0, 0));
        view(openToolbox(qs, "tab_border"), "border_all").performClick();
        // THEMED already holds a thin border in theme colour 4. The new top edge must carry the
        // explicit black RGB, which shows that entry was not reused.
        assertEquals("FF000000", border(qs.getDocument(), 0, 0).top.color.getRgb());
    }

    @Test
    public void aBlackFillIsNotTakenFromAThemeColouredFill() throws Exception {
        Quicksheet qs = themed();
        qs.getDocument().setSelection(new CellRange(0, 0, 0, 0, 0));
        view(openToolbox(qs, "tab_font"), "button_font_highlight").performClick();
        qs.getCellToolbox().getFontTab().view.colorPicker.onColorSelected(0xFF000000);
        // THEMED already has a solid fill in theme colour 4. The fill chosen for black must store
        // black as its RGB foreground.
        assertEquals("FF000000", unnamed.FillsContainer.getFills().get(format(qs.getDocument(), 0, 0).fillId)
                .patternFill.fgColor.getRgb());
    }

    @Test
    public void alignmentTabSetsHorizontalAndVerticalAlignmentAndWrap() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(book(), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        doc.setSelection(new CellRange(0, 0, 0, 1, 0));
        BaseDragToolbox toolbox = openToolbox(qs, "tab_align");
        // The alignment widget is laid out at 90 by 90 so the fixed touch points land in known
        // places. 80,80 is near the bottom-right corner and 45,45 is the centre.
        View widget = view(toolbox, "align_tab_view");
        widget.layout(0, 0, 90, 90);
        // right column, bottom row
        long t = SystemClock.uptimeMillis();
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 80, 80, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 80, 80, 0));
        SheetFiles.idle();
        // With A1:B1 selected, the bottom-right pick sets horizontal 3 and vertical 2 on both
        // cells; B1 is checked here.
        assertEquals(3, format(doc, 0, 1).horizontal);
        assertEquals(2, format(doc, 0, 1).vertical);
        // middle column, middle row
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_DOWN, 45, 45, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 45, 45, 0));
        SheetFiles.idle();
        assertEquals(2, format(doc, 0, 0).horizontal);
        assertEquals(1, format(doc, 0, 0).vertical);
        ((CheckBox) view(toolbox, "wrap_align_tab_button")).performClick();
        SheetFiles.idle();
        assertTrue(format(doc, 0, 0).wrapText);
        undo(qs);
        assertFalse(format(doc, 0, 0).wrapText);
    }

    @Test
    public void bordersAndCellTabsChangeTheSheetAndUndo() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(book(), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        doc.setSelection(new CellRange(1, 1, 2, 2, 0));
        BaseDragToolbox toolbox = openToolbox(qs, "tab_border");
        // Outline draws only the outer edge of B2:C3. B2 gets a top but no bottom, since its
        // bottom is an inner edge, and C3 gets a bottom.
        view(toolbox, "border_outline").performClick();
        assertNotNull(border(doc, 1, 1).top);
        assertNull(border(doc, 1, 1).bottom);
        assertNotNull(border(doc, 2, 2).bottom);
        view(toolbox, "border_none").performClick();
        assertNull(border(doc, 2, 2).bottom);
        undo(qs);
        assertNotNull(border(doc, 2, 2).bottom);

        toolbox.selectTab(3);
        settle();
        View parent = view(toolbox, "button_number_format");
        // The cell tab's view is found by climbing from one of its buttons to the nearest
        // QSCellTabView ancestor.
        while (!(parent instanceof QSCellTabView)) {
            parent = (View) parent.getParent();
        }
        QSCellTabView cell = (QSCellTabView) parent;
        View mergeButton = view(toolbox, "button_merge_cells");
        // merge and unmerge
        mergeButton.performClick();
        SheetFiles.idle();
        assertEquals(1, doc.getActiveSheet().merges.size());
        // The settle lets the tab refresh to the merged state, so the second click unmerges.
        settle();
        mergeButton.performClick();
        SheetFiles.idle();
        assertEquals(0, doc.getActiveSheet().merges.size());
        // Merge and unmerge are separate undo steps: the first undo brings the merge back, the
        // second removes it.
        undo(qs);
        assertEquals(1, doc.getActiveSheet().merges.size());
        undo(qs);
        assertEquals(0, doc.getActiveSheet().merges.size());

        // row height and column width
        double height = doc.getActiveSheet().getRowHeight(1);
        int width = doc.getActiveSheet().getColumnWidth(1);
        // The plus button raises the height of both selected rows, B2:C3's rows 1 and 2, to the
        // same value.
        clickChild(cell.heightWidget, "+");
        assertTrue(doc.getActiveSheet().getRowHeight(1) > height);
        assertEquals(doc.getActiveSheet().getRowHeight(1), doc.getActiveSheet().getRowHeight(2), 0.01);
        clickChild(cell.widthWidget, "+");
        assertTrue(doc.getActiveSheet().getColumnWidth(2) > width);
        undo(qs);
        // Column 2 is compared with column 1's original width, so both start equal; one undo
        // reverts only the width step.
        assertEquals(width, doc.getActiveSheet().getColumnWidth(2));

        // hide and unhide rows and columns
        cell.hideRowsButton.performClick();
        SheetFiles.idle();
        assertTrue(doc.getActiveSheet().hiddenRows.contains(1));
        assertTrue(doc.getActiveSheet().hiddenRows.contains(2));
        undo(qs);
        assertFalse(doc.getActiveSheet().hiddenRows.contains(1));
        // After the row hide was undone, columns B:C are selected across four rows for the column
        // hide.
        doc.setSelection(new CellRange(0, 1, 3, 2, 0));
        settle();
        cell.hideColumnsButton.performClick();
        SheetFiles.idle();
        assertTrue(doc.getActiveSheet().hiddenColumns.contains(2));
        doc.setSelection(new CellRange(0, 0, 0, 3, 0));
        settle();
        // The selection now spans hidden column C, which puts the hide button in mode 17. In that
        // mode the next click unhides column C.
        assertEquals(17, cell.columnHideMode);
        cell.hideColumnsButton.performClick();
        SheetFiles.idle();
        assertFalse(doc.getActiveSheet().hiddenColumns.contains(2));

        // autofit, and the number format button opens the number format dialog
        doc.setSelection(new CellRange(0, 0, 0, 0, 0));
        qs.getSheetController().cellGrid.setCellValue(0, 0, "a long text that needs a wider column");
        settle();
        int before = doc.getActiveSheet().getColumnWidth(0);
        cell.autofitButton.performClick();
        SheetFiles.idle();
        // the width the text measures (the test's text measure is not the device's)
        org.junit.Assert.assertNotEquals(before, doc.getActiveSheet().getColumnWidth(0));
        undo(qs);
        assertEquals(before, doc.getActiveSheet().getColumnWidth(0));
        cell.numberFormatButton.performClick();
        SheetFiles.idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getViewId("qs_nf_category")));
    }

    @Test
    public void hidingRowsFromAMergedCellHidesEverySelectedRow() throws Exception {
        // The sheet merges B2:B3, and the selection B2:B5 starts inside that merge.
        File file = SheetFiles.xlsx("hidemerged.xlsx", "<row r=\"1\"><c r=\"A1\"><v>1</v></c></row>",
                "<mergeCells count=\"1\"><mergeCell ref=\"B2:B3\"/></mergeCells>");
        Quicksheet qs = SheetFiles.openLaidOut(file, SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        doc.setSelection(new CellRange(1, 1, 4, 1, 0));
        BaseDragToolbox toolbox = openToolbox(qs, "tab_cell");
        View parent = view(toolbox, "button_hide_rows");
        while (!(parent instanceof QSCellTabView)) {
            parent = (View) parent.getParent();
        }
        ((QSCellTabView) parent).hideRowsButton.performClick();
        SheetFiles.idle();
        // Rows 2 to 5 must all be hidden, not just the rows the merged cell spans.
        for (int row = 1; row <= 4; row++) {
            assertTrue("row " + row, doc.getActiveSheet().hiddenRows.contains(row));
        }
    }

    /**
     * Clicks the first Button child whose text equals the given text and drains the looper. It
     * throws when no child matches, so a renamed or missing button fails loudly.
     */
    private static void clickChild(LinearLayout widget, String text) {
        for (int i = 0; i < widget.getChildCount(); i++) {
            View child = widget.getChildAt(i);
            if (child instanceof android.widget.Button && text.equals(((android.widget.Button) child).getText().toString())) {
                child.performClick();
                SheetFiles.idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void colourPickerViewSendsAPickedColourOrNoneToTheTabThatOpenedIt() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(book(), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        doc.setSelection(new CellRange(0, 0, 0, 0, 0));
        BaseDragToolbox toolbox = openToolbox(qs, "tab_font");
        view(toolbox, "button_font_color").performClick();
        ColorPickerDlg picker = (ColorPickerDlg) ShadowDialog.getLatestDialog();
        View ring = picker.pickerView;
        long t = SystemClock.uptimeMillis();
        // the ring's right side is red; then a press and release in the centre picks it
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 190, 100, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 190, 100, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100, 0));
        SheetFiles.idle();
        assertFalse(picker.isShowing());
        assertEquals(0xFFFF0000, doc.getCellData(0, 0).getStyle().getFont().color.toArgb());
        // The font colour picker changes only the font colour; the fill stays 0.
        assertEquals(0, doc.getCellData(0, 0).getStyle().getFillColor());

        view(toolbox, "button_font_highlight").performClick();
        picker = (ColorPickerDlg) ShadowDialog.getLatestDialog();
        ring = picker.pickerView;
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_DOWN, 190, 100, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 190, 100, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 100, 100, 0));
        SheetFiles.idle();
        assertEquals(0xFFFF0000, doc.getCellData(0, 0).getStyle().getFillColor());

        // "no colour" ticked: the fill goes
        view(toolbox, "button_font_highlight").performClick();
        picker = (ColorPickerDlg) ShadowDialog.getLatestDialog();
        ((CheckBox) findCheckBox(picker.getWindow().getDecorView())).setChecked(true);
        ring = picker.pickerView;
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 100, 100, 0));
        SheetFiles.idle();
        assertEquals(0, doc.getCellData(0, 0).getStyle().getFillColor());
        assertEquals(0xFFFF0000, doc.getCellData(0, 0).getStyle().getFont().color.toArgb());
    }

    /**
     * Depth-first search that returns the first CheckBox in pre-order under the view, or null when
     * there is none.
     */
    private static View findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findCheckBox(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
