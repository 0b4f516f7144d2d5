/*
 * Tests the font toolbox tabs that the "menu_quickword_font" menu item opens, with "world"
 * (offsets 6 to 11 of block 0) selected. Each control on a tab changes the character properties of
 * runs in the WordDocument. world() reads the run that starts at offset 6, and hello() reads the
 * first run, so a change that spread past the selection would show there. Face, size, colour and
 * highlight are picked in AlertDialogs, which ShadowDialog reports as the latest dialog. So each
 * pick helper acts on whichever dialog opened last.
 */
package com.qo.android.quickword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickword.ui.GEDQWFontFormatTab;
import com.qo.android.quickword.ui.QWBaseFontFormatTab;

import unnamed.ElementPath;
import unnamed.FontProperties;
import unnamed.WordDocument;

/**
 * The font toolbox's tabs change the characters selected.
 */
@RunWith(RobolectricTestRunner.class)
public class FontTabTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Quickword q;
    private WordDocument d;
    /**
     * Found by searching the toolbox's view tree after the menu click, so it is set only once open
     * has run.
     */
    private QWBaseFontFormatTab tab;

    @Before
    public void open() throws Exception {
        q = QuickwordOpenTest.open(Docs.docx(folder.getRoot(), "f.docx", Docs.BODY), QuickwordOpenTest.DOCX);
        d = q.getAdapter().getDocumentObject();
        // The selection is made before the menu opens, so the tab starts from the selected text.
        q.getEditorController().getSelection().selectRange(new ElementPath(0, 6), new ElementPath(0, 11));
        shadowOf(q).clickMenuItem(ResourceHelper.getMenuItemId("menu_quickword_font"));
        tab = (QWBaseFontFormatTab) find(q.getToolboxContainer(), QWBaseFontFormatTab.class);
    }

    /**
     * Searches depth first with children in index order and returns the first match. It returns
     * null when nothing in the subtree is an instance of type.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The properties of the selected word "world". */
    private XCharacterProperties world() {
        // Adds up run text lengths until a run starts at offset 6. Runs "Hello " (6 characters)
        // then "world" give at == 6 on the second run. The styling splits runs at the selection
        // edges, which is what makes such a run exist; if none starts there the test fails.
        int at = 0;
        for (Object o : ((XParagraph) d.getBlock(0)).getRuns()) {
            XCharacterRun run = (XCharacterRun) o;
            if (at == 6) {
                assertEquals("world", run.getText());
                return run.getProps();
            }
            at += run.getText().length();
        }
        throw new AssertionError("no run starts the word");
    }

    private XCharacterProperties hello() {
        // The first run starts the paragraph outside the selection, so its properties show whether
        // a change reached too far.
        return ((XCharacterRun) ((XParagraph) d.getBlock(0)).getRuns().get(0)).getProps();
    }

    private void pickFromList(int item) {
        // Needs the list dialog opened by the click just before, since it takes the newest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    private void pickSwatch(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        GridView grid = (GridView) find(dialog.getWindow().getDecorView(), GridView.class);
        // The grid item is clicked without a view. Idling the main looper then runs the tasks the
        // click queued before the model is read.
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBoxesStyleTheSelection() {
        // The bold box starts checked, and a click on it later removes bold from "world" while
        // "Hello" stays bold.
        assertTrue(tab.boldCheckBox.isChecked());
        tab.italicCheckBox.performClick();
        assertTrue(world().isItalic());
        assertFalse(hello().isItalic());
        tab.underlineCheckBox.performClick();
        tab.strikethroughCheckBox.performClick();
        assertEquals("single", world().getUnderline());
        assertTrue(world().isStrike());
        tab.boldCheckBox.performClick();
        assertFalse(world().isBold());
        assertTrue(hello().isBold());
        // Superscript and subscript exclude each other. Checking subscript clears the superscript
        // box and flag, and checking superscript again clears subscript.
        tab.superscriptCheckBox.performClick();
        assertEquals("superscript", world().getVertAlign());
        tab.subscriptCheckBox.performClick();
        assertFalse(tab.superscriptCheckBox.isChecked());
        assertFalse(tab.fontProperties.isSuperscript());
        assertEquals("subscript", world().getVertAlign());
        tab.superscriptCheckBox.performClick();
        assertTrue(tab.fontProperties.isSuperscript());
        assertFalse(tab.fontProperties.isSubscript());
        // A second click on superscript removes vertical alignment entirely, leaving null. The one
        // undo then brings superscript back.
        tab.superscriptCheckBox.performClick();
        assertNull(world().getVertAlign());
        q.getEditorController().undo();
        assertEquals("superscript", world().getVertAlign());
    }

    @Test
    public void faceAndSizeComeFromTheirLists() {
        tab.findViewById(ResourceHelper.getViewId("button_font_face")).performClick();
        ListView faces = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // No face is marked checked in the list before a pick.
        assertEquals(ListView.INVALID_POSITION, faces.getCheckedItemPosition());
        pickFromList(0);
        assertEquals("Arial", world().getStringFontName());
        assertEquals("Georgia", hello().getStringFontName());
        // Setting 13 on the tab's properties before opening the size list makes "13", item 5, the
        // checked row. Picking item 6 then stores a size of 28 in the run.
        tab.fontProperties.setPointSize(13);
        tab.findViewById(ResourceHelper.getViewId("button_font_size")).performClick();
        ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("13", sizes.getAdapter().getItem(5));
        assertEquals(5, sizes.getCheckedItemPosition());
        pickFromList(6);
        assertEquals(28, world().getSize());
    }

    @Test
    public void colourAndHighlightComeFromThePicker() {
        tab.fontColorButton.performClick();
        AlertDialog palette = (AlertDialog) ShadowDialog.getLatestDialog();
        // The font colour palette shows its neutral button, and the highlight palette below hides
        // it.
        assertEquals(View.VISIBLE, palette.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // Swatch 14 stores "FF0000" in the run. The button shows it as the opaque colour
        // 0xFFFF0000.
        pickSwatch(14);
        assertEquals("FF0000", world().getColor());
        assertEquals(0xFFFF0000, tab.fontColorButton.getColor());
        tab.highlightColorButton.performClick();
        assertEquals(View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        pickSwatch(6);
        assertEquals("yellow", world().getHighlight());
        // The no-highlight button clears the run's highlight, sets the button colour to 0 and sets
        // the tab's highlight to NO_HIGHLIGHT_COLOR.
        tab.findViewById(ResourceHelper.getViewId("button_no_highlight")).performClick();
        assertNull(world().getHighlight());
        assertEquals(0, tab.highlightColorButton.getColor());
        assertEquals(FontProperties.NO_HIGHLIGHT_COLOR, tab.fontProperties.getHighlightColor());
    }

    @Test
    public void theShortTabPicksFaceSizeAndColour() {
        // The short tab lives in the same toolbox. It is handed the properties of a new selection,
        // offsets 2 to 7 of block 2, directly.
        GEDQWFontFormatTab ged = (GEDQWFontFormatTab) find(q.getToolboxContainer(), GEDQWFontFormatTab.class);
        q.getEditorController().getSelection().selectRange(new ElementPath(2, 2), new ElementPath(2, 7));
        ged.setFontProperties(q.getEditorController().fontPropertiesAtSelection());
        ged.findViewById(ResourceHelper.getViewId("button_font_face")).performClick();
        ListView faces = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the short tab's face list is UNKNOWN_FONT_FACE, and it is the checked row for
        // this selection.
        assertEquals(FontProperties.UNKNOWN_FONT_FACE, faces.getAdapter().getItem(0));
        assertEquals(0, faces.getCheckedItemPosition());
        pickFromList(2);
        ged.findViewById(ResourceHelper.getViewId("button_font_size")).performClick();
        pickFromList(4);
        ged.colorPreview.performClick();
        // Clicking the preview makes it the current preview, which the following swatch pick
        // updates.
        assertEquals(ged.colorPreview, ged.currentColorPreview);
        pickSwatch(1);
        // Run 2 of block 2 is " link", and it received the face, size and colour picked above.
        XCharacterRun link = (XCharacterRun) ((XParagraph) d.getBlock(2)).getRuns().get(2);
        assertEquals(" link", link.getText());
        assertEquals("Calibri", link.getProps().getStringFontName());
        assertEquals(24, link.getProps().getSize());
        assertEquals("0000FF", link.getProps().getColor());
        assertEquals(0xFF0000FF, ged.colorPreview.getColor());
    }
}
