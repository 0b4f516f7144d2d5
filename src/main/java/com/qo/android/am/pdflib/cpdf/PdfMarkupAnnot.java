/*
 * Adds an interior colour (/IC), an author (/T) and, for subtypes 3, 5 and 6, a renderer to the
 * base annotation; both constructors choose the renderer last. When saved, writeDictEntries adds
 * /C, /IC, /CA, /T and an /AP reference. writeSubObject produces the objects behind the allocated
 * references: id 0 is the compressed form XObject, built from createAppearanceStream and
 * getResourceList, and later ids are the dirty embedded fonts of a text box. getNumAppearanceRefs
 * links the two: with no renderer, no appearance reference is asked for and no /AP is written.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.pdf.PDFString;
import com.qo.android.am.pdflib.pdf.XRef;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A markup annotation: it has an author, an interior colour and, for the kinds the viewer draws
 * (text boxes, squares and circles), a renderer that lays it out and writes its appearance
 * stream.
 */
public class PdfMarkupAnnot extends PdfAnnot
{
    protected PdfColor interiorColor;
    private String title;

    protected PdfMarkupAnnot(int subtype, PDFDict dict, PDFRef ref, int pageRotate, int pageNum,
            PdfAnnotList annotList)
    {
        super(subtype, dict, ref, pageRotate, pageNum, annotList);
        // Both fields are read from the dictionary before createRenderer runs, so they are already
        // set when the renderer is built from this object.
        interiorColor = parseColor(dict.lookup("/IC"));
        Object o = dict.lookup("/T");
        // /T is kept only when it is a string; any other type leaves title null, and then no /T is
        // written back.
        if (o instanceof PDFString)
            title = PdfUtils.decodeText(((PDFString) o).getString());
        createRenderer();
    }

    protected PdfMarkupAnnot(int subtype, String contents, Vector rects, int pageRotate, int pageNum, String date,
            int intent, float borderWidth, PdfAnnotList annotList)
    {
        super(subtype, contents, rects, pageRotate, pageNum, date, intent, borderWidth, annotList);
        createRenderer();
    }

    private void createRenderer()
    {
        // Other subtypes get no renderer here.
        if (subtype == 3)
            renderer = new TextBoxRenderer(this);
        else if (subtype == 5 || subtype == 6)
            renderer = new DrawingRenderer(this);
    }

    @Override
    public boolean isMarkup()
    {
        return true;
    }

    /**
     * The interior colour, invalid when there is none.
     */
    public PdfColor getFillColor()
    {
        // A missing interior colour comes back as PdfColor(0) rather than null, so callers can
        // test isValid without a null check.
        return interiorColor == null ? new PdfColor(0) : interiorColor;
    }

    public void setFillColor(int argb)
    {
        interiorColor = new PdfColor(argb);
        // The render objects are rebuilt before the annotation is marked dirty, so the screen
        // shows the new colour and the next save rewrites the annotation.
        createRenderObjs();
        setDirty(true);
    }

    /**
     * The content stream of the appearance; empty for the kinds without a renderer.
     */
    protected String createAppearanceStream()
    {
        return "";
    }

    protected String getResourceList()
    {
        StringBuffer b = new StringBuffer("/ProcSet[/PDF]");
        // Opacity is a percentage. Below 100, an ExtGState named R0 carries it as both stroke (CA)
        // and fill (ca) alpha; intToNumberStr with 2 and 100 turns the percentage into a fraction.
        if (opacity != 100)
        {
            String ca = PdfUtils.intToNumberStr(opacity, 2, 100);
            b.append("/ExtGState<</R0<</Type/ExtGState/CA ").append(ca).append("/ca ").append(ca).append(">>>>");
        }
        return b.toString();
    }

    @Override
    public int getNumAppearanceRefs()
    {
        return renderer != null ? 1 : 0;
    }

    /**
     * Id 0 is the appearance stream; ids from 1 are the font objects of getFontRefs, in order.
     */
    @Override
    public byte[] writeSubObject(int id) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(buf);
        if (id == 0)
        {
            // setAppearanceRefs must have been called first; this reference names the stream
            // object being written and keys its encryption.
            PDFRef ref = getAppearanceRefs()[0];
            // The stream is compressed before it is encrypted, and /Length gives the size of the
            // final bytes, so a reader decrypts first and then applies /FlateDecode.
            byte[] data = PdfUtils.deflate(createAppearanceStream().getBytes("ISO-8859-1"));
            XRef xref = ectx.getXRef();
            if (xref.isEncrypted())
                data = xref.encryptData(data, ref.getNum(), ref.getGen());
            StringBuffer bbox = new StringBuffer();
            // The form's bounding box is the annotation's user rectangle.
            writeRect(bbox, "/BBox", userRect);
            os.writeBytes(ref.getNum() + " " + ref.getGen() + " obj\n<</Type/XObject/Subtype/Form/FormType 1" + bbox
                    + "/Resources<<" + getResourceList() + ">>/Filter/FlateDecode/Length " + data.length
                    + ">>\nstream\n");
            os.write(data);
            os.writeBytes("\nendstream\nendobj\n");
        }
        else if (this instanceof PdfTextBoxAnnot)
        {
            // Ids past 0 count through the references of the fonts in turn, counting only dirty
            // fonts with source 2. For example, with such fonts holding 2 and 3 references, id 4
            // gives n = 3; the first font is passed (n becomes 1), and the second writes its
            // reference 1.
            int n = id - 1;
            for (Object f : ((PdfTextBoxAnnot) this).getFonts())
            {
                BaseFont font = (BaseFont) f;
                if (font.getSource() != 2 || !font.isDirty())
                    continue;
                if (n < font.getNumRefs())
                {
                    font.renderToStream(n, os);
                    break;
                }
                n -= font.getNumRefs();
            }
        }
        // An id that matches no font, or any id above 0 on a non-text-box annotation, yields an
        // empty array.
        os.flush();
        return buf.toByteArray();
    }

    @Override
    protected void writeDictEntries(DataOutputStream os) throws IOException
    {
        super.writeDictEntries(os);
        // Each optional entry is written only when it is set and valid; full opacity writes no
        // /CA.
        if (color != null && color.isValid())
            os.writeBytes("/C" + color.toPDFString());
        if (interiorColor != null && interiorColor.isValid())
            os.writeBytes("/IC" + interiorColor.toPDFString());
        if (opacity != 100)
            os.writeBytes("/CA " + PdfUtils.intToNumberStr(opacity, 2, 100));
        if (title != null)
        {
            os.writeBytes("/T");
            ectx.writePdfString(title, os);
        }
        // The appearance references must already be allocated; without a renderer the count is 0
        // and /AP is left out.
        if (getAppearanceRefs() != null && getNumAppearanceRefs() > 0)
            os.writeBytes("/AP<</N " + getAppearanceRefs()[0] + ">>");
    }
}
