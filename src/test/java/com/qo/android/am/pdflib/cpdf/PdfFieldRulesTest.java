/*
 * Checks PDF form field rules on a form fixture built by PdfFixtures and opened from a temporary
 * folder. It covers when setting a value counts as a change, which required fields count as
 * unfilled, how fields take the form's default appearance, and how appearance strings with unusual
 * numbers parse.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.PDFDoc;
import com.qo.android.quickcommon.PdfFixtures;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PdfFieldRulesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call writes the fixture anew and opens a fresh form, so tests share no field state.
     */
    private PdfForm form() throws Exception
    {
        PDFDoc doc = new PDFDoc(PdfFixtures.write(tmp.getRoot(), "f.pdf", PdfFixtures.build(PdfFixtures.FORM)));
        return PdfForm.createInstance(doc.getCatalog().getAcroForm());
    }

    /**
     * Walks every field depth-first and returns the first one with this partial name, or null if
     * none has it.
     */
    private static PdfField field(PdfForm form, String name)
    {
        for (Object o : form.depthIterator(null))
            if (name.equals(((PdfField) o).getPartialName()))
                return (PdfField) o;
        return null;
    }

    @Test
    public void valuesAreChangedOnlyWhenTheyDiffer() throws Exception
    {
        PdfForm form = form();
        PdfField name = field(form, "name");
        name.setStringValue("Ann");
        assertTrue("a first value is a change", name.isDirty());
        // Clears the dirty flag on the value, so the next set shows whether it changed anything.
        name.getValue().setDirty(false);
        name.setStringValue("Ann");
        assertFalse("the same text again is no change", name.isDirty());
        name.setStringValue("Bob");
        assertTrue(name.isDirty());

        PdfField agree = field(form, "agree");
        // The checkbox is clean as loaded, and setting /Off leaves it clean, so /Off is its loaded
        // state.
        assertFalse(agree.isDirty());
        agree.setNameValue("/Off");
        assertFalse("the same state again is no change", agree.isDirty());
        agree.setNameValue("/Yes");
        assertTrue(agree.isDirty());
    }

    @Test
    public void requiredUnfilledFieldsAreTheEmptyRequiredOnes() throws Exception
    {
        PdfForm form = form();
        StringBuilder names = new StringBuilder();
        for (Object o : form.requiredUnfilledFields())
            names.append(((PdfField) o).getPartialName());
        // In the fixture, "name" is the only field that is both required and unfilled.
        assertEquals("name", names.toString());
        field(form, "name").setStringValue("");
        // An empty string still counts as unfilled.
        assertTrue(form.requiredUnfilledFields().iterator().hasNext());
        field(form, "name").setStringValue("Ann");
        assertFalse(form.requiredUnfilledFields().iterator().hasNext());
    }

    @Test
    public void fieldsTakeTheFormDefaultAppearance() throws Exception
    {
        DefaultAppearance da = field(form(), "name").getDefaultAppearance();
        assertEquals("Helv", da.getFontName());
        // The field reports the form's default font and size.
        assertEquals(10f, da.getFontSize(), 0);
    }

    @Test
    public void appearanceNumbersMayStartWithPointOrMinus() throws Exception
    {
        DefaultAppearance da = new DefaultAppearance();
        // ".5" starts with a point and "-2" with a minus, and both must still parse as numbers.
        da.parse("/Cour 9 Tf .5 g -2 TL");
        assertEquals("Cour", da.getFontName());
        // The test expects the .5 gray operand to come back as an opaque colour with 0x7F in each
        // channel, and the -2 leading as -200.
        assertEquals(0xFF7F7F7F, da.getTextColor().intValue());
        assertEquals(-200, da.getLeading().intValue());
    }
}
