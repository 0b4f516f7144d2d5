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

    public static PdfWidgetAnnot widget(RenderView rv, String fieldName, int nth)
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

    /**
     * Menu "Save", answering "Save" when required fields are listed.
     */
    static void save(PdfActivity activity)
    {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(com.qo.android.base.ResourceHelper.getMenuItemId("pdf_menu_save"));
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing())
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
        com.qo.android.am.pdflib.pdf.PDFDict ap = (com.qo.android.am.pdflib.pdf.PDFDict)
                ((com.qo.android.am.pdflib.pdf.PDFDict) again.getDocument().getXRef().fetch(6, 0)).lookup("/AP");
        String stream = new String(((com.qo.android.am.pdflib.pdf.PDFStream) ap.lookup("/N")).readAll(), "ISO-8859-1");
        assertTrue(stream, stream.contains("/Helv 10 Tf") && stream.contains("(Alice Smith) Tj"));
    }

    @Test
    public void tickCheckBoxAndChooseRadioButton() throws Exception
    {
        PdfActivity activity = openForm();
        RenderView rv = activity.getRenderView();
        PdfWidgetAnnot agree = widget(rv, "agree", 0);
        PdfFixtures.tap(rv, agree.getDevRect());
        assertEquals("/Yes", agree.getField().getValue().getName().getName());
        assertEquals("4|", shownText(agree));
        PdfFixtures.tap(rv, agree.getDevRect());
        assertEquals("/Off", agree.getField().getValue().getName().getName());
        PdfFixtures.tap(rv, agree.getDevRect());

        PdfWidgetAnnot sizeB = widget(rv, "size", 1);
        PdfFixtures.tap(rv, sizeB.getDevRect());
        assertEquals("/B", sizeB.getField().getValue().getName().getName());
        assertEquals(1, sizeB.getRenderObjs().size());
        assertEquals(0, widget(rv, "size", 0).getRenderObjs().size());

        save(activity);
        String saved = new String(java.nio.file.Files.readAllBytes(new File(tmp.getRoot(), "form.pdf").toPath()),
                "ISO-8859-1");
        assertTrue(saved, saved.contains("/AS /Yes"));
        assertTrue(saved, saved.contains("/AS /B"));
        RenderView again = PdfFixtures.open(new File(tmp.getRoot(), "form.pdf")).getRenderView();
        assertEquals("/Yes", widget(again, "agree", 0).getField().getValue().getName().getName());
        assertEquals("/B", widget(again, "size", 0).getField().getValue().getName().getName());
    }

    @Test
    public void savingKeepsActionsOfFieldsWithoutAFormatAction() throws Exception
    {
        String[] objs = PdfFixtures.FORM.clone();
        objs[5] = objs[5].replace("/MK", "/AA<</K<</S/JavaScript/JS(keyed)>>>>/MK");
        objs[11] = objs[11].replace("/V/Off", "/V/Off/AA<</C<</S/JavaScript/JS(calc)>>>>");
        File f = PdfFixtures.write(tmp.getRoot(), "aa.pdf", PdfFixtures.build(objs));
        PdfActivity activity = PdfFixtures.open(f);
        RenderView rv = activity.getRenderView();
        type(rv, widget(rv, "name", 0), "Ann");
        PdfFixtures.tap(rv, widget(rv, "size", 1).getDevRect());
        save(activity);

        com.qo.android.am.pdflib.pdf.XRef xref = new com.qo.android.am.pdflib.pdf.PDFDoc(f).getXRef();
        com.qo.android.am.pdflib.pdf.PDFDict name = (com.qo.android.am.pdflib.pdf.PDFDict) xref.fetch(6, 0);
        assertEquals("Ann", ((com.qo.android.am.pdflib.pdf.PDFString) name.lookup("/V")).getString());
        assertNotNull(((com.qo.android.am.pdflib.pdf.PDFDict) name.lookup("/AA")).lookup("/K"));
        com.qo.android.am.pdflib.pdf.PDFDict size = (com.qo.android.am.pdflib.pdf.PDFDict) xref.fetch(12, 0);
        assertEquals("/B", size.lookup("/V"));
        assertNotNull(((com.qo.android.am.pdflib.pdf.PDFDict) size.lookup("/AA")).lookup("/C"));
    }

    @Test
    public void chooseFromList() throws Exception
    {
        PdfActivity activity = openForm();
        RenderView rv = activity.getRenderView();
        PdfWidgetAnnot color = widget(rv, "color", 0);
        PdfFixtures.tap(rv, color.getDevRect());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.ListView list = PdfFixtures.find(dialog, android.widget.ListView.class);
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("[Green]", java.util.Arrays.toString(color.getField().getValue().getArray()));
        assertEquals("Red |Green |Blue|", shownText(color));

        save(activity);
        RenderView again = PdfFixtures.open(new File(tmp.getRoot(), "form.pdf")).getRenderView();
        assertEquals("[Green]", java.util.Arrays.toString(widget(again, "color", 0).getField().getValue().getArray()));
    }

    @Test
    public void requiredFieldsLeftEmptyAreListedBeforeSaving() throws Exception
    {
        PdfActivity activity = openForm();
        shadowOf(activity).clickMenuItem(com.qo.android.base.ResourceHelper.getMenuItemId("pdf_menu_save"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("name", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    static PdfAnnot annotOfType(RenderView rv, int type)
    {
        for (Object o : rv.getAnnotList().getAnnotObjs(1, false))
            if (((PdfAnnot) o).getType() == type)
                return (PdfAnnot) o;
        return null;
    }

    static String savedText(File f) throws Exception
    {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "ISO-8859-1");
    }

    @Test
    public void editFreeTextBoxWithLatinAndJapaneseText() throws Exception
    {
        PdfActivity activity = openForm();
        RenderView rv = activity.getRenderView();
        com.qo.android.am.pdflib.cpdf.PdfTextBoxAnnot box = (com.qo.android.am.pdflib.cpdf.PdfTextBoxAnnot) annotOfType(rv, 7);
        assertEquals("Note text|", shownText(box));
        int caret = box.replaceChars(5, 0, "\u65e5\u672c ");
        assertEquals(15, caret);
        assertEquals("Note \u65e5\u672c text", box.getContents());
        assertEquals("Note \u65e5\u672c text", shownText(box).replace("|", ""));
        assertEquals(2, box.getFonts().size());

        save(activity);
        File f = new File(tmp.getRoot(), "form.pdf");
        String saved = savedText(f);
        assertTrue(saved, saved.contains("/Subtype /Type0"));
        assertTrue(saved, saved.contains("/DA(0 0 1 rg /Helv 12 Tf)"));
        assertTrue(saved, saved.contains("/Font<</Helv "));
        RenderView again = PdfFixtures.open(f).getRenderView();
        assertEquals("Note \u65e5\u672c text", annotOfType(again, 7).getContents());
    }

    @Test
    public void restyleSquareAndSave() throws Exception
    {
        PdfActivity activity = openForm();
        RenderView rv = activity.getRenderView();
        com.qo.android.am.pdflib.cpdf.PdfDrawingAnnot square = (com.qo.android.am.pdflib.cpdf.PdfDrawingAnnot) annotOfType(rv, 12);
        assertEquals(1, square.getRenderObjs().size());
        square.setBorderWidth(4);
        square.setFillColor(0xFF00FF00);
        assertEquals(2, square.getRenderObjs().size());
        assertEquals(0xFF00FF00, ((com.qo.android.am.pdflib.render.PathObj) square.getRenderObjs().get(0)).color);

        save(activity);
        File f = new File(tmp.getRoot(), "form.pdf");
        String saved = savedText(f);
        assertTrue(saved, saved.contains("/Rect[118.0 58.0 182.0 122.0]"));
        assertTrue(saved, saved.contains("/BS<</W 4>>/RD[2 2 2 2]"));
        PdfAnnot reread = annotOfType(PdfFixtures.open(f).getRenderView(), 12);
        assertEquals(4, reread.getUserBorderWidth(), 0);
        assertEquals(0xFF00FF00, reread.getFillColor().intValue());
    }

    /**
     * Types the password into the viewer's password dialog and clicks OK.
     */
    static void enterPassword(String password)
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        PdfFixtures.find(dialog, EditText.class).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File encrypted(File dir) throws Exception
    {
        File f = new File(dir, "secret.pdf");
        java.nio.file.Files.copy(PdfFormTest.class.getResourceAsStream("/pdf/encrypted.pdf"), f.toPath());
        return f;
    }

    @Test
    public void saveEncryptedFormWritesEncryptedStrings() throws Exception
    {
        File f = encrypted(tmp.getRoot());
        PdfActivity activity = PdfFixtures.open(f);
        enterPassword("user");
        RenderView rv = activity.getRenderView();
        assertEquals("Secret page|", shownText(rv.getRenderState().pdfRender.getPageObjs(1)));
        PdfWidgetAnnot code = widget(rv, "code", 0);
        assertEquals("old", code.getField().getValue().getString());
        code.getField().setStringValue("Zebra42");
        code.setDirty(true);
        save(activity);
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("Zebra42", widget(rv, "code", 0).getField().getValue().getString());
        assertFalse(savedText(f).contains("Zebra42"));

        RenderView again = PdfFixtures.open(f).getRenderView();
        enterPassword("owner");
        assertEquals("Zebra42", widget(again, "code", 0).getField().getValue().getString());
    }

    @Test
    public void ownerPasswordOpensFortyBitEncryptedForm() throws Exception
    {
        File f = new File(tmp.getRoot(), "secret40.pdf");
        java.nio.file.Files.copy(PdfFormTest.class.getResourceAsStream("/pdf/encrypted40.pdf"), f.toPath());
        RenderView rv = PdfFixtures.open(f).getRenderView();
        enterPassword("owner");
        assertEquals("old", widget(rv, "code", 0).getField().getValue().getString());
    }


    @Test
    public void encryptedTextEncryptsTheBytesItsEncodedStringStandsFor() throws Exception
    {
        com.qo.android.am.pdflib.pdf.XRef xref = new com.qo.android.am.pdflib.pdf.PDFDoc(encrypted(tmp.getRoot())).getXRef();
        assertTrue(xref.setPassword("user"));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        com.qo.android.am.pdflib.cpdf.PdfUtils.writeEncodedText("\u65e5(", null, xref, 5, 0, new java.io.DataOutputStream(out));
        com.qo.android.am.pdflib.cpdf.PdfUtils.writeEncodedText("Caf\u00e9 (1)", null, xref, 5, 0, new java.io.DataOutputStream(out));
        assertEquals("(" + new String(xref.encodeText("e\u00e5\u0000(", 5, 0), "ISO-8859-1") + ")("
                + new String(xref.encodeText("Caf\u00e9 (1)", 5, 0), "ISO-8859-1") + ")", out.toString("ISO-8859-1"));
    }
    static String shownText(java.util.List objs)
    {
        StringBuilder b = new StringBuilder();
        for (Object o : objs)
            if (o instanceof com.qo.android.am.pdflib.render.TextObj)
                b.append(((com.qo.android.am.pdflib.render.TextObj) o).text).append('|');
        return b.toString();
    }

    @Test
    public void saveUpdatesXfaDatasets() throws Exception
    {
        String[] objs = {
                "<</Type/Catalog/Pages 2 0 R/AcroForm 4 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]/Annots[6 0 R 7 0 R]>>",
                "<</Fields[5 0 R]/DA(/Helv 10 Tf 0 g)/XFA[(preamble)8 0 R(datasets)9 0 R(postamble)10 0 R]>>",
                "<</T(form1)/Kids[6 0 R 7 0 R]>>",
                "<</Type/Annot/Subtype/Widget/FT/Tx/Parent 5 0 R/T(a)/V(one)/Rect[10 140 110 160]>>",
                "<</Type/Annot/Subtype/Widget/FT/Tx/Parent 5 0 R/T(b)/Rect[10 100 110 120]>>",
                "stream:<xdp:xdp xmlns:xdp=\"http://ns.adobe.com/xdp/\">",
                "stream:<xfa:datasets xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\"><xfa:data>"
                        + "<form1><a>one</a><b/></form1></xfa:data></xfa:datasets>",
                "stream:</xdp:xdp>" };
        File f = PdfFixtures.write(tmp.getRoot(), "xfa.pdf", PdfFixtures.build(objs));
        PdfActivity activity = PdfFixtures.open(f);
        RenderView rv = activity.getRenderView();
        assertTrue(rv.getForm().hasXfa());
        assertFalse(rv.getForm().omitXfa());
        PdfWidgetAnnot b = widget(rv, "b", 0);
        PdfFixtures.tap(rv, b.getDevRect());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        PdfFixtures.find(dialog, EditText.class).setText("two");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(activity);

        com.qo.android.am.pdflib.pdf.PDFDoc doc = new com.qo.android.am.pdflib.pdf.PDFDoc(f);
        com.qo.android.am.pdflib.pdf.PDFStream datasets =
                (com.qo.android.am.pdflib.pdf.PDFStream) doc.getXRef().fetch(9, 0);
        String xml = new String(datasets.readAll(), "UTF-8");
        assertTrue(xml, xml.contains("<b>two</b>"));
        assertTrue(xml, xml.contains("<a>one</a>"));
        assertEquals("two", widget(PdfFixtures.open(f).getRenderView(), "b", 0).getField().getValue().getString());
    }

    @Test
    public void openXfaFormWhoseOnlyFieldIsAPushButton() throws Exception
    {
        String[] objs = {
                "<</Type/Catalog/Pages 2 0 R/AcroForm 4 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]/Annots[5 0 R]>>",
                "<</Fields[5 0 R]/DA(/Helv 10 Tf 0 g)/XFA[(preamble)6 0 R(datasets)7 0 R(postamble)8 0 R]>>",
                "<</Type/Annot/Subtype/Widget/FT/Btn/Ff 65536/T(go)/Rect[10 140 110 160]>>",
                "stream:<xdp:xdp xmlns:xdp=\"http://ns.adobe.com/xdp/\">",
                "stream:<xfa:datasets xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\"><xfa:data>"
                        + "<form1/></xfa:data></xfa:datasets>",
                "stream:</xdp:xdp>" };
        RenderView rv = PdfFixtures.open(PdfFixtures.write(tmp.getRoot(), "button.pdf", PdfFixtures.build(objs)))
                .getRenderView();
        assertNotNull(rv.getForm());
        assertTrue(rv.getForm().hasXfa());
        assertTrue(widget(rv, "go", 0).getField().isPushButton());
    }

    @Test
    public void openFieldWhoseFormatScriptIsAStream() throws Exception
    {
        String[] objs = PdfFixtures.FORM.clone();
        objs[5] = "<</Type/Annot/Subtype/Widget/FT/Tx/T(name)/V(12)/Rect[10 140 110 160]"
                + "/AA<</F<</S/JavaScript/JS 15 0 R>>>>>>";
        objs[14] = "stream:AFNumber_Format(2, 0, 0, 0, \"\", true);";
        RenderView rv = PdfFixtures.open(PdfFixtures.write(tmp.getRoot(), "js.pdf", PdfFixtures.build(objs)))
                .getRenderView();
        assertNotNull(rv.getForm());
        assertEquals("12", widget(rv, "name", 0).getField().getValue().getString());
    }

    @Test
    public void typeIntoFieldWhoseAppearanceHasNoResources() throws Exception
    {
        String[] objs = PdfFixtures.FORM.clone();
        objs[5] = "<</Type/Annot/Subtype/Widget/FT/Tx/T(name)/V(old)/Rect[10 140 110 160]/AP<</N 15 0 R>>>>";
        File f = PdfFixtures.write(tmp.getRoot(), "ap.pdf", PdfFixtures.build(objs));
        PdfActivity activity = PdfFixtures.open(f);
        PdfWidgetAnnot name = widget(activity.getRenderView(), "name", 0);
        name.getField().setStringValue("new");
        name.createRenderObjs();
        name.setDirty(true);
        save(activity);
        com.qo.android.am.pdflib.pdf.PDFDoc doc = new com.qo.android.am.pdflib.pdf.PDFDoc(f);
        com.qo.android.am.pdflib.pdf.PDFStream ap = (com.qo.android.am.pdflib.pdf.PDFStream) doc.getXRef().fetch(15, 0);
        assertTrue(new String(ap.readAll(), "ISO-8859-1").contains("(new) Tj"));
        assertNotNull(((com.qo.android.am.pdflib.pdf.PDFDict) ap.getDict().lookup("/Resources")).lookup("/Font"));
    }

    private static void type(RenderView rv, PdfWidgetAnnot w, String text)
    {
        PdfFixtures.tap(rv, w.getDevRect());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        PdfFixtures.find(dialog, EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void combFieldsPutOneCharPerCellAndMultilineFieldsWrap() throws Exception
    {
        String[] objs = PdfFixtures.FORM.clone();
        // "name" becomes a comb of 5 cells, "color" a multi-line text field
        objs[5] = "<</Type/Annot/Subtype/Widget/FT/Tx/T(name)/Ff 16777216/MaxLen 5/Rect[10 140 110 160]/MK<</BC[0 0 0]>>>>";
        objs[7] = "<</Type/Annot/Subtype/Widget/FT/Tx/T(color)/Ff 4096/Rect[10 60 60 100]>>";
        PdfActivity activity = PdfFixtures.open(PdfFixtures.write(tmp.getRoot(), "comb.pdf", PdfFixtures.build(objs)));
        RenderView rv = activity.getRenderView();
        PdfWidgetAnnot comb = widget(rv, "name", 0);
        type(rv, comb, "12345");
        int[] pts = ((com.qo.android.am.pdflib.render.TextObj) comb.getRenderObjs().lastElement()).getXYUserPts();
        int cell = comb.getDevRect().width / 5;
        for (int i = 1; i < 5; i++)
            assertEquals(cell, pts[2 * i] - pts[2 * i - 2], 1);

        PdfWidgetAnnot multi = widget(rv, "color", 0);
        type(rv, multi, "one two three four");
        String shown = shownText(multi);
        assertTrue(shown, shown.split("\\|").length > 1);
        assertEquals("one two three four", shown.replace("|", ""));
    }

    @Test
    public void centredMultilineFieldCentresEveryWrappedLine() throws Exception
    {
        String[] objs = PdfFixtures.FORM.clone();
        objs[7] = "<</Type/Annot/Subtype/Widget/FT/Tx/T(color)/Ff 4096/Q 1/Rect[10 60 60 100]>>";
        RenderView rv = PdfFixtures.open(PdfFixtures.write(tmp.getRoot(), "q.pdf", PdfFixtures.build(objs))).getRenderView();
        PdfWidgetAnnot multi = widget(rv, "color", 0);
        type(rv, multi, "one two three four");
        assertEquals("one two |three |four|", shownText(multi));
        // the middle of each line (fixed-width glyphs) is the middle of the last one
        List<Integer> middles = new ArrayList<Integer>();
        for (Object o : multi.getRenderObjs())
        {
            if (!(o instanceof com.qo.android.am.pdflib.render.TextObj))
                continue;
            int[] pts = ((com.qo.android.am.pdflib.render.TextObj) o).getXYUserPts();
            int n = ((com.qo.android.am.pdflib.render.TextObj) o).getUserPtsSize() / 2;
            middles.add(pts[0] + (pts[2] - pts[0]) * n / 2);
        }
        assertEquals(3, middles.size());
        assertEquals(middles.get(2), middles.get(0), 1f);
        assertEquals(middles.get(2), middles.get(1), 1f);
    }
}
