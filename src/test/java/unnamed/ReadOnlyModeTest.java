/*
 * Checks the "read-only" intent extra across the editors. A presentation, a Word document and a
 * PDF form opened read-only must refuse slide inserts, typing, replace-all, form filling and
 * notes. A read-only PDF must keep refusing after an editable PDF is opened and closed around it,
 * and a later plain launch of OfficeActivity must leave the mode editable. Activities are driven
 * through Robolectric controllers, and the main looper is idled so that work they posted while
 * starting runs before the assertions.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.qo.android.am.pdflib.render.XYRect;
import com.qo.android.base.ResourceHelper;
import com.qo.android.lormelio.LormelioDispatcher;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quickcommon.PdfActivity;
import com.qo.android.quickcommon.PdfFixtures;
import com.qo.android.quickcommon.PdfFormTest;
import com.qo.android.quickpoint.Quickpoint;
import com.qo.android.quickpoint.QuickpointTest;
import com.qo.android.quickword.Docs;
import com.qo.android.quickword.QuickwordOpenTest;
import com.qo.android.quickword.Quickword;

import org.apache.poi.xwpf.usermodel.XParagraph;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadOnlyModeTest {

    /**
     * Runs the activity only through onCreate, with no start or resume.
     */
    private static void open(Intent intent) {
        Robolectric.buildActivity(OfficeActivity.class, intent).create();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The editor opened on the file by its VIEW intent with "read-only" true. */
    private static <T extends Activity> T openReadOnly(Class<T> editor, File file, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime).putExtra("read-only", true);
        // setup() drives the activity through create, start and resume and makes it visible; the
        // looper idle that follows runs the messages posted on the way.
        T activity = Robolectric.buildActivity(editor, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void editorsOpenedReadOnlyRefuseEdits() throws Exception {
        // The QuickpointTest instance serves only to write a .pptx into this test's temporary
        // folder.
        QuickpointTest deck = new QuickpointTest();
        deck.folder = tmp;
        Quickpoint point = openReadOnly(Quickpoint.class, deck.pptx(1), QuickpointTest.PPTX);
        // Robolectric's clickMenuItem reports whether the click was handled, so false means the
        // insert-slide item did nothing.
        assertFalse(shadowOf(point).clickMenuItem(ResourceHelper.getMenuItemId("qp_menu_insert_slide")));

        Quickword word = openReadOnly(Quickword.class, Docs.docx(tmp.getRoot(), "a.docx", Docs.BODY), QuickwordOpenTest.DOCX);
        // Places a collapsed selection at offset 5 of paragraph 0, right after "Hello", where the
        // comma would go.
        word.getEditorController().getSelection().selectRange(new ElementPath(0, 5), new ElementPath(0, 5));
        word.getEditorController().insertText(",");
        word.getSearchController().replaceAll("world", "there");
        // Neither the comma nor the replace-all may have reached the first paragraph.
        assertEquals("Hello world", ((XParagraph) word.getAdapter().getDocumentObject().getBlock(0)).getText());

        PdfActivity pdf = openReadOnly(PdfActivity.class,
                PdfFixtures.write(tmp.getRoot(), "form.pdf", PdfFixtures.build(PdfFixtures.FORM)), PdfActivity.MIME_TYPE);
        PdfFixtures.tap(pdf.getRenderView(), PdfFormTest.widget(pdf.getRenderView(), "name", 0).getDevRect());
        // Counts page 1's annotations before the note attempt, so an added note would show up as a
        // changed count.
        int annots = pdf.getRenderView().getAnnotList().getAnnotObjs(1, true).size();
        shadowOf(pdf).clickMenuItem(ResourceHelper.getMenuItemId("pdf_menu_add_note"));
        PdfFixtures.tap(pdf.getRenderView(), new XYRect(300, 600, 0, 0));
        assertEquals(annots, pdf.getRenderView().getAnnotList().getAnnotObjs(1, true).size());
        // neither the slide inserter nor the form field's text prompt showed
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The PDF viewer the dispatcher starts for a VIEW of the file, resumed. */
    private static ActivityController<PdfActivity> dispatch(File pdf, boolean readOnly) {
        // The VIEW is sent to LormelioDispatcher, and the PdfActivity is built from the intent the
        // dispatcher starts, so the extra must pass through the dispatcher.
        Intent view = new Intent(Intent.ACTION_VIEW).setClassName(RuntimeEnvironment.getApplication(), LormelioDispatcher.class.getName())
                .setDataAndType(Uri.fromFile(pdf), PdfActivity.MIME_TYPE).putExtra("read-only", readOnly);
        Intent editor = shadowOf(Robolectric.buildActivity(LormelioDispatcher.class, view).setup().get()).getNextStartedActivity();
        ActivityController<PdfActivity> controller = Robolectric.buildActivity(PdfActivity.class, editor).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void aDocumentOpenedReadOnlyStaysSoAfterAnEditableOneCloses() throws Exception {
        byte[] form = PdfFixtures.build(PdfFixtures.FORM);
        // Document a runs read-only and is stopped. The editable b is then opened and paused, a is
        // brought back, and only then is b stopped and destroyed, so b's whole life falls inside
        // a's.
        ActivityController<PdfActivity> a = dispatch(PdfFixtures.write(tmp.getRoot(), "a.pdf", form), true);
        a.pause().stop();
        ActivityController<PdfActivity> b = dispatch(PdfFixtures.write(tmp.getRoot(), "b.pdf", form), false);
        b.pause();
        a.restart().resume();
        b.stop().destroy();

        PdfActivity pdf = a.get();
        int annots = pdf.getRenderView().getAnnotList().getAnnotObjs(1, true).size();
        shadowOf(pdf).clickMenuItem(ResourceHelper.getMenuItemId("pdf_menu_add_note"));
        PdfFixtures.tap(pdf.getRenderView(), new XYRect(300, 600, 0, 0));
        assertEquals(annots, pdf.getRenderView().getAnnotList().getAnnotObjs(1, true).size());
    }

    @Test
    public void editorOpenedPlainlyIsEditable() {
        // A read-only launch followed by a plain one is expected to leave the mode editable, so
        // the later launch decides.
        open(new Intent().putExtra("read-only", true));
        open(new Intent());
        assertFalse(ReadOnlyMode.isReadOnly());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void largeScreenPassesTheDensityCheck() {
        assertTrue(ReadOnlyMode.isHighDensityScreen(RuntimeEnvironment.getApplication().getResources()));
    }
}
