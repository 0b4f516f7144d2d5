package com.qo.android.quickcommon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.qo.android.am.pdflib.app.RenderView;
import com.qo.android.am.pdflib.cpdf.PdfAnnot;
import com.qo.android.am.pdflib.cpdf.PdfField;
import com.qo.android.am.pdflib.cpdf.PdfWidgetAnnot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfFormTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PdfActivity openForm() throws Exception
    {
        File f = PdfFixtures.write(tmp.getRoot(), "form.pdf", PdfFixtures.build(PdfFixtures.FORM));
        return PdfFixtures.open(f);
    }

    @Test
    public void openShowsPagesFieldsAndLinkedAnnotations() throws Exception
    {
        PdfActivity activity = openForm();
        RenderView rv = activity.getRenderView();
        assertFalse(activity.isFinishing());
        assertEquals("form.pdf", activity.getTitle().toString());
        assertEquals(1, rv.getNumPages());
        assertFalse(rv.getRenderState().pdfRender.getPageObjs(1).isEmpty());
        List<String> names = new ArrayList<String>();
        for (Object o : rv.getForm().depthIterator(null))
            names.add(((PdfField) o).fullyQualifiedName());
        assertEquals("[name, agree, color, size]", names.toString());
        Vector annots = rv.getAnnotList().getAnnotObjs(1, true);
        assertEquals(8, annots.size());
        for (Object o : annots)
        {
            PdfAnnot a = (PdfAnnot) o;
            if (a instanceof PdfWidgetAnnot)
                assertNotNull(((PdfWidgetAnnot) a).getField());
            assertTrue(a.getType() + " drawn", a.getType() == 21 || !a.getRenderObjs().isEmpty());
        }
        PdfWidgetAnnot radioB = (PdfWidgetAnnot) annots.get(6);
        assertEquals("size", radioB.getField().getPartialName());
        assertTrue(radioB.getField().isRadioButton());
    }

    static PdfWidgetAnnot widget(RenderView rv, String fieldName, int nth)
    {
        for (Object o : rv.getAnnotList().getAnnotObjs(1, false))
            if (o instanceof PdfWidgetAnnot && fieldName.equals(((PdfWidgetAnnot) o).getField().getPartialName())
                    && nth-- == 0)
                return (PdfWidgetAnnot) o;
        return null;
    }

    static String shownText(PdfAnnot annot)
    {
        StringBuilder b = new StringBuilder();
        for (Object o : annot.getRenderObjs())
            if (o instanceof com.qo.android.am.pdflib.render.TextObj)
                b.append(((com.qo.android.am.pdflib.render.TextObj) o).text).append('|');
        return b.toString();
    }

    static void save(PdfActivity activity)
    {
        shadowOf(activity).clickMenuItem(com.qo.android.base.ResourceHelper.getMenuItemId("pdf_menu_save"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typeIntoTextFieldThenSaveAndReopen() throws Exception
    {
        PdfActivity activity = openForm();
        RenderView rv = activity.getRenderView();
        PdfWidgetAnnot name = widget(rv, "name", 0);
        PdfFixtures.tap(rv, name.getDevRect());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        PdfFixtures.find(dialog, EditText.class).setText("Alice Smith");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alice Smith", name.getField().getValue().getString());
        assertEquals("Alice Smith|", shownText(name));

        save(activity);
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        RenderView again = PdfFixtures.open(new File(tmp.getRoot(), "form.pdf")).getRenderView();
        PdfWidgetAnnot reread = widget(again, "name", 0);
        assertEquals("Alice Smith", reread.getField().getValue().getString());
        java.nio.file.Files.copy(new File(tmp.getRoot(), "form.pdf").toPath(), new File("/tmp/saved.pdf").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
