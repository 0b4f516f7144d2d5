/*
 * Tests editing of PDF annotations in the viewer's RenderView. It covers selecting by tap and the
 * handles drawn on the selection, and moving and resizing clamped to the page. It also covers
 * dragging a line's end, deleting a note after confirming, and in-place text box editing through a
 * hidden EditText. Non-standard fonts, odd-length contents, and colouring through the popup bar
 * and swatch picker are tested as well. PDFs are built by PdfFixtures in a temporary folder, and
 * the tests act through taps and drags. Several tests save with PdfFormTest.save and then reopen
 * the same file to check that the change was written.
 */
package com.qo.android.quickcommon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.qo.android.am.pdflib.app.RenderView;
import com.qo.android.am.pdflib.cpdf.PdfAnnot;
import com.qo.android.am.pdflib.render.XYRect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfAnnotationsTest
{
    /**
     * A fresh folder per test, deleted afterwards, so one test's saved file never reaches another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PdfActivity open() throws Exception
    {
        // Writes the shared ANNOTS document to annots.pdf and opens it; tests that save reopen
        // this same path.
        return PdfFixtures.open(PdfFixtures.write(tmp.getRoot(), "annots.pdf", PdfFixtures.build(PdfFixtures.ANNOTS)));
    }

    private static XYRect center(XYRect r)
    {
        // A zero-size rectangle at r's middle, used as a tap point. Integer division rounds down:
        // x 10 and width 5 give 12.
        return new XYRect(r.x + r.width / 2, r.y + r.height / 2, 0, 0);
    }

    @Test
    public void tapSelectsAnnotationAndDrawsFrameAndHandles() throws Exception
    {
        RenderView rv = open().getRenderView();
        PdfAnnot square = PdfFormTest.annotOfType(rv, 12);
        // A tap inside the annotation's device rectangle selects it, and the selector then holds
        // that selection.
        PdfFixtures.tap(rv, square.getDevRect());
        assertNotNull(rv.getSelector());
        assertFalse(rv.getSelector().isEmpty());
        // Draws the view into an off-screen bitmap so the handle colours can be read pixel by
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888);
        rv.draw(new Canvas(bitmap));
        XYRect r = square.getDevRect();
        // getScreenPoint maps the corner's device point to screen pixels. Each handle is sampled
        // 10 pixels left of its corner.
        android.graphics.Point del = rv.getScreenPoint(1, r.x + r.width - 1, r.y);
        // the delete handle (red) at the top right corner, the resize handle (blue) at the top left
        assertEquals(0xFFC62828, bitmap.getPixel(del.x - 10, del.y));
        android.graphics.Point resize = rv.getScreenPoint(1, r.x, r.y);
        assertEquals(0xFF1565C0, bitmap.getPixel(resize.x - 10, resize.y));

        // A tap on an empty spot clears the selection.
        PdfFixtures.tap(rv, new XYRect(300, 600, 0, 0));
        assertNull(rv.getSelector());
    }

    @Test
    public void moveAndResizeByHandlesClampedToPage() throws Exception
    {
        RenderView rv = open().getRenderView();
        PdfAnnot square = PdfFormTest.annotOfType(rv, 12);
        PdfFixtures.tap(rv, square.getDevRect());
        XYRect r = square.getDevRect();
        // the move handle at the bottom centre
        PdfFixtures.drag(rv, r.x + r.width / 2, r.y + r.height - 1, r.x + r.width / 2 + 100, r.y + r.height - 1 + 50);
        XYRect moved = square.getDevRect();
        assertEquals(r.x + 100, moved.x, 3);
        assertEquals(r.y + 50, moved.y, 3);
        assertEquals(r.width, moved.width);
        // The change marks the annotation dirty, which a save relies on.
        assertTrue(square.isDirty());
        // far past the right edge: it stops at the page's edge
        PdfFixtures.drag(rv, moved.x + moved.width / 2, moved.y + moved.height - 1, moved.x + 3000, moved.y + moved.height - 1);
        int pageWidth = rv.getRenderState().rc.getDevRect(1).width;
        assertEquals(pageWidth, square.getDevRect().x + square.getDevRect().width);
        // the bottom right handle resizes
        r = square.getDevRect();
        // Dragging the bottom-right handle 100 left and 60 down shrinks the width by 100 and grows
        // the height by 60. The x position stays put: a 200 by 80 box becomes 100 by 140.
        PdfFixtures.drag(rv, r.x + r.width - 1, r.y + r.height - 1, r.x + r.width - 1 - 100, r.y + r.height - 1 + 60);
        assertEquals(r.width - 100, square.getDevRect().width, 3);
        assertEquals(r.height + 60, square.getDevRect().height, 3);
        assertEquals(r.x, square.getDevRect().x);
    }

    @Test
    public void dragLineEndPoint() throws Exception
    {
        PdfActivity activity = open();
        RenderView rv = activity.getRenderView();
        PdfAnnot line = PdfFormTest.annotOfType(rv, 10);
        XYRect r = line.getDevRect();
        // The line's rectangle starts at its bottom-left end, so its width is positive and its
        // height negative, and y + height is its upper end.
        assertTrue("from the bottom left to the top right", r.width > 0 && r.height < 0);
        PdfFixtures.tap(rv, center(line.makeScalarRect(r)));
        // the top left handle: the line keeps its start and its direction, its upper end goes down
        PdfFixtures.drag(rv, r.x, r.y + r.height, r.x, r.y + r.height + 50);
        assertEquals(r.x, line.getDevRect().x, 3);
        assertEquals(r.y, line.getDevRect().y, 3);
        assertEquals(r.y + r.height + 50, line.getDevRect().y + line.getDevRect().height, 3);
        PdfFormTest.save(activity);
        XYRect reread = PdfFormTest.annotOfType(PdfFixtures.open(new File(tmp.getRoot(), "annots.pdf"))
                .getRenderView(), 10).getDevRect();
        // Comparing toString forms checks every coordinate after the save and reopen in one
        // assertion.
        assertEquals(line.getDevRect().toString(), reread.toString());
    }

    @Test
    public void moveStickyNoteThenDeleteItAfterConfirming() throws Exception
    {
        PdfActivity activity = open();
        RenderView rv = activity.getRenderView();
        PdfAnnot note = PdfFormTest.annotOfType(rv, 1);
        XYRect r = note.getDevRect();
        PdfFixtures.tap(rv, r);
        // The note is selected, then moved 200 right by its bottom-centre handle, keeping its
        // width.
        PdfFixtures.drag(rv, r.x + r.width / 2, r.y + r.height - 1, r.x + r.width / 2 + 200, r.y + r.height - 1);
        assertEquals(r.x + 200, note.getDevRect().x, 3);
        assertEquals(r.width, note.getDevRect().width);
        r = note.getDevRect();
        // A zero-length drag on the top-right corner acts as a tap on the delete handle, which
        // asks for confirmation first.
        PdfFixtures.drag(rv, r.x + r.width - 1, r.y, r.x + r.width - 1, r.y);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this annotation?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(note.isDeleted());
        assertNull(rv.getSelector());
        // Three annotations remain on the page, both in memory and after saving and reopening.
        assertEquals(3, rv.getAnnotList().getAnnotObjs(1, true).size());

        PdfFormTest.save(activity);
        assertEquals(3, PdfFixtures.open(new File(tmp.getRoot(), "annots.pdf")).getRenderView().getAnnotList()
                .getAnnotObjs(1, true).size());
    }

    @Test
    public void editTextBoxInPlaceKeepsCaretInView() throws Exception
    {
        // One 200 by 600 page with a single FreeText box near its top, so scrolling 600 down takes
        // the box off screen.
        File f = PdfFixtures.write(tmp.getRoot(), "tall.pdf", PdfFixtures.build("<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 600]/Annots[4 0 R]>>",
                "<</Type/Annot/Subtype/FreeText/Rect[100 520 190 580]/Contents(Hello)/DA(/Helv 12 Tf 0 g)>>"));
        RenderView rv = PdfFixtures.open(f).getRenderView();
        com.qo.android.am.pdflib.cpdf.PdfTextBoxAnnot box =
                (com.qo.android.am.pdflib.cpdf.PdfTextBoxAnnot) PdfFormTest.annotOfType(rv, 7);
        // The first tap selects the box and the second starts editing it.
        PdfFixtures.tap(rv, box.getDevRect());
        PdfFixtures.tap(rv, box.getDevRect());
        assertTrue(rv.getSelector().isEditing());
        android.widget.EditText edit = null;
        // Typing goes through a sibling view of class HiddenEditText in the RenderView's parent,
        // found here by its simple class name.
        android.view.ViewGroup parent = (android.view.ViewGroup) rv.getParent();
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i).getClass().getSimpleName().equals("HiddenEditText"))
                edit = (android.widget.EditText) parent.getChildAt(i);
        assertEquals("Hello", edit.getText().toString());

        edit.setSelection(5);
        // Inserting " there" at position 5 updates the contents and the shown text, and leaves the
        // caret after it at 11, which is 5 + 6.
        edit.getText().insert(5, " there");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello there", box.getContents());
        // replace drops the | characters from shownText's output before comparing.
        assertEquals("Hello there", PdfFormTest.shownText(box).replace("|", ""));
        assertEquals(11, edit.getSelectionStart());
        // Two left-arrow keys move the caret from 11 to 9, between "the" and "re", where the next
        // insert lands.
        edit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_LEFT));
        edit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(9, edit.getSelectionStart());

        // scrolled away, the next key typed brings the caret back into view
        rv.scrollDelta(0, 600, 0);
        // After the scroll the box's bottom is above the screen's top.
        assertTrue(rv.getScreenRect(1, box.getDevRect()).bottom < 0);
        edit.getText().insert(edit.getSelectionStart(), "!");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello the!re", box.getContents());
        android.graphics.Rect caret = rv.getScreenRect(1, box.getCharRect(19));
        // The character rectangle, mapped to screen pixels, must lie between 0 and the view's
        // height once the typed key has scrolled back.
        assertTrue(caret.toString(), caret.top >= 0 && caret.bottom <= rv.getHeight());
    }

    @Test
    public void editTextBoxInAFontOutsideTheStandardOnesThenSave() throws Exception
    {
        // The DA string names Arial, not Helv. The edit goes straight through replaceChars at
        // index 5, and the save must still succeed with the "Saved." toast and write "Hello you".
        File f = PdfFixtures.write(tmp.getRoot(), "arial.pdf", PdfFixtures.build("<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]/Annots[4 0 R]>>",
                "<</Type/Annot/Subtype/FreeText/Rect[100 120 190 180]/Contents(Hello)/DA(/Arial 12 Tf 0 g)>>"));
        PdfActivity activity = PdfFixtures.open(f);
        com.qo.android.am.pdflib.cpdf.PdfTextBoxAnnot box =
                (com.qo.android.am.pdflib.cpdf.PdfTextBoxAnnot) PdfFormTest.annotOfType(activity.getRenderView(), 7);
        box.replaceChars(5, 0, " you");
        PdfFormTest.save(activity);
        assertEquals("Saved.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("Hello you", PdfFormTest.annotOfType(PdfFixtures.open(f).getRenderView(), 7).getContents());
    }

    @Test
    public void noteWithOddLengthUnicodeContentsIsShown() throws Exception
    {
        // The note's contents are a hex string of odd length. The note must still read as "Hi",
        // and the square after it must still be parsed with its one render object.
        File f = PdfFixtures.write(tmp.getRoot(), "odd.pdf", PdfFixtures.build("<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]/Annots[4 0 R 5 0 R]>>",
                "<</Type/Annot/Subtype/Text/Rect[20 20 40 38]/Contents<FEFF0048006900>/C[1 1 0]>>",
                "<</Type/Annot/Subtype/Square/Rect[20 120 80 180]/C[1 0 0]>>"));
        RenderView rv = PdfFixtures.open(f).getRenderView();
        assertEquals("Hi", PdfFormTest.annotOfType(rv, 1).getContents());
        assertEquals(1, PdfFormTest.annotOfType(rv, 12).getRenderObjs().size());
    }

    /**
     * Taps button i of the popup bar shown over the selection.
     */
    private static void tapPopupButton(int i)
    {
        // The latest popup window the app showed; it must be showing to be tapped.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        android.view.View bar = popup.getContentView();
        // x aims at the middle of button i in a row of 72-pixel buttons, 8 apart, after a 10-pixel
        // inset. So i = 1 gives 10 + 80 + 36 = 126. y is half the bar's measured height.
        float x = 10 + i * (72 + 8) + 36, y = bar.getMeasuredHeight() / 2f;
        // A down then an up at the same point reaches the bar as a tap.
        PdfFixtures.touch(bar, android.view.MotionEvent.ACTION_DOWN, x, y);
        PdfFixtures.touch(bar, android.view.MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Picks swatch i of the colour picker shown (the last one is "No Color" when it is offered).
     */
    private static void pickSwatch(int i)
    {
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        android.widget.TableLayout table = PdfFixtures.find(picker, android.widget.TableLayout.class);
        java.util.List<android.view.View> swatches = new java.util.ArrayList<android.view.View>();
        // Collects the swatches of each table row in turn, so indexes run across a row and then on
        // to the next.
        for (int r = 0; r < table.getChildCount(); r++)
        {
            android.view.ViewGroup row = (android.view.ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++)
                swatches.add(row.getChildAt(c));
        }
        // A negative i counts from the end: with 12 swatches, -1 picks index 11.
        android.view.View swatch = swatches.get(i < 0 ? swatches.size() + i : i);
        PdfFixtures.touch(swatch, android.view.MotionEvent.ACTION_DOWN, 5, 5);
        PdfFixtures.touch(swatch, android.view.MotionEvent.ACTION_UP, 5, 5);
        assertFalse(picker.isShowing());
    }

    @Test
    public void addNoteAtPointInToolColourThenRecolourIt() throws Exception
    {
        PdfActivity activity = open();
        RenderView rv = activity.getRenderView();
        // Sets the sticky-note colour preference, which the new note must take.
        com.qo.android.am.pdflib.app.Prefs.setStickyNoteColor(activity, 0xFF00FF00);
        shadowOf(activity).clickMenuItem(com.qo.android.base.ResourceHelper.getMenuItemId("pdf_menu_add_note"));
        // The menu item, found by resource name, puts the view in add-note mode, so this tap
        // places a note at (300, 600).
        PdfFixtures.tap(rv, new XYRect(300, 600, 0, 0));
        // The new note is the page's last annotation, with its top left within 3 pixels of the
        // tapped point.
        PdfAnnot note = (PdfAnnot) rv.getAnnotList().getAnnotObjs(1, true).lastElement();
        assertEquals(1, note.getType());
        assertEquals(300, note.getDevRect().x, 3);
        assertEquals(600, note.getDevRect().y, 3);
        assertEquals(0xFF00FF00, note.getForeColor().intValue());

        tapPopupButton(1);
        // Button 1 opens the picker. The swatch at index 4 recolours the note and also becomes the
        // stored sticky-note colour.
        pickSwatch(4);
        assertEquals(0xFFFF0000, note.getForeColor().intValue());
        assertEquals(0xFFFF0000, com.qo.android.am.pdflib.app.Prefs.getStickyNoteColor(activity));

        PdfFormTest.save(activity);
        RenderView again = PdfFixtures.open(new File(tmp.getRoot(), "annots.pdf")).getRenderView();
        java.util.Vector annots = again.getAnnotList().getAnnotObjs(1, true);
        // Five annotations after saving: the document's four plus the added note, which keeps its
        // new colour.
        assertEquals(5, annots.size());
        assertEquals(0xFFFF0000, ((PdfAnnot) annots.lastElement()).getForeColor().intValue());
    }

    @Test
    public void squareGetsNoColourFromThePickerAndKeepsItsSizeWhenSaved() throws Exception
    {
        PdfActivity activity = open();
        RenderView rv = activity.getRenderView();
        PdfAnnot square = PdfFormTest.annotOfType(rv, 12);
        PdfFixtures.tap(rv, square.getDevRect());
        tapPopupButton(1);
        // The last swatch is "No Color". The square's colour becomes 0, it has no render objects,
        // and the drawing-colour preference becomes 0 too.
        pickSwatch(-1);
        assertEquals(0, square.getForeColor().intValue());
        assertEquals(0, square.getRenderObjs().size());
        assertEquals(0, com.qo.android.am.pdflib.app.Prefs.getDrawingColor(activity));

        PdfFormTest.save(activity);
        // Even with no colour, the square's rectangle comes back unchanged after the save and
        // reopen.
        assertEquals(square.getDevRect().toString(), PdfFormTest.annotOfType(PdfFixtures.open(
                new File(tmp.getRoot(), "annots.pdf")).getRenderView(), 12).getDevRect().toString());
    }
}
