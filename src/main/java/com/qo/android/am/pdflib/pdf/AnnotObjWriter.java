/*
 * writeToPDF drives the save. It reads the original bytes into memory, walks each page's
 * annotation objects and then the form fields and XFA data, and collects every new or changed
 * object in an in-memory buffer through put, which records each object's byte offset by number.
 * New objects take numbers counting up from the cross-reference's object count. Once all objects
 * are buffered, writeXRef appends a cross-reference section and a trailer built from those
 * offsets. Only then is the output file written, so a save with no changes leaves it untouched.
 */
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.cpdf.PdfAnnot;
import com.qo.android.am.pdflib.cpdf.PdfAnnotList;
import com.qo.android.am.pdflib.cpdf.PdfField;
import com.qo.android.am.pdflib.cpdf.PdfForm;
import com.qo.android.am.pdflib.cpdf.PdfWidgetAnnot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Saves the changed annotations, form fields and form of a document as an incremental update:
 * the file as it was, then the new and changed objects, a cross-reference section for them and a
 * trailer that points back to the previous one.
 */
public class AnnotObjWriter
{
    /**
     * Hands out the object numbers of new objects.
     */
    public interface AllocRefCallback
    {
        PDFRef allocRef();
    }

    private final PDFDoc doc;
    private final PdfAnnotList annots;
    private final PdfForm form;
    /**
     * Maps each object number to its absolute offset in the output. The map is sorted so that
     * writeXRef can group consecutive numbers, and a number put twice keeps only its last offset.
     */
    private final Map<Integer, Integer> offsets = new TreeMap<Integer, Integer>();
    private final ByteArrayOutputStream update = new ByteArrayOutputStream();
    /**
     * The length of the original file; offsets in the update start after it.
     */
    private int start;
    private int nextNum;

    public AnnotObjWriter(PDFDoc doc, CpdfRender pdfRender, PdfAnnotList annots, PdfForm form)
    {
        this.doc = doc;
        this.annots = annots;
        this.form = form;
    }

    private PDFRef allocRef()
    {
        return new PDFRef(nextNum++, 0);
    }

    private PDFRef[] allocRefs(int n)
    {
        PDFRef[] refs = new PDFRef[n];
        for (int i = 0; i < n; i++)
            refs[i] = allocRef();
        return refs;
    }

    /**
     * Adds one object ("num gen obj ... endobj") to the update.
     */
    private void put(byte[] obj) throws IOException
    {
        if (obj == null || obj.length == 0)
            return;
        // The object number is the text before the first space in the first 24 bytes, so each
        // object must begin with num gen obj; leading whitespace is trimmed away.
        String head = new String(obj, 0, Math.min(obj.length, 24), StandardCharsets.ISO_8859_1).trim();
        // The offset is taken before the object is written, so it points at the object's first
        // byte.
        offsets.put(Integer.parseInt(head.substring(0, head.indexOf(' '))), start + update.size());
        update.write(obj);
    }

    /**
     * True when the field or a parent it takes its value from has a changed value.
     */
    private static boolean fieldChanged(PdfAnnot annot)
    {
        if (!(annot instanceof PdfWidgetAnnot))
            return false;
        // Walks up the parent chain, since a widget's value can live on an ancestor field.
        for (PdfField f = ((PdfWidgetAnnot) annot).getField(); f != null; f = f.getParent())
            if (f.isDirty())
                return true;
        return false;
    }

    /**
     * Writes the document with the changes to out, which may be the document's own file. Returns
     * the number of objects written.
     */
    public int writeToPDF(File out) throws IOException
    {
        // The whole original is read into memory before out is opened, so out may be the same
        // file, which opening it truncates.
        byte[] orig = Files.readAllBytes(doc.getFile().toPath());
        XRef xref = doc.getXRef();
        // New objects are numbered from here, and nextNum also feeds the trailer's /Size.
        nextNum = xref.getNumObjects();
        start = orig.length;
        // The newline keeps the first new object from running onto the last line of the original.
        if (orig.length > 0 && orig[orig.length - 1] != '\n')
            update.write('\n');
        Catalog catalog = doc.getCatalog();
        // Pages are numbered from 1, and a page with no annotation objects is skipped.
        for (int p = 1; p <= catalog.getNumPages(); p++)
        {
            if (annots == null || !annots.hasAnnotObjs(p))
                continue;
            Page page = catalog.getPage(p);
            PDFArray old = page.getAnnots() instanceof PDFArray ? (PDFArray) page.getAnnots() : null;
            List<Object> pageAnnots = new ArrayList<Object>();
            // The existing /Annots entries are copied, so the page keeps the annotations that are
            // not touched here.
            for (int i = 0; old != null && i < old.getLength(); i++)
                pageAnnots.add(old.getNF(i));
            boolean pageChanged = false;
            Vector v = annots.getAnnotObjs(p, false);
            for (Object o : v)
            {
                PdfAnnot a = (PdfAnnot) o;
                if (a.isDeleted())
                {
                    // Only annotations already in the file are removed from the array; a new one
                    // that was deleted is simply never written. pageChanged turns true only when
                    // the reference was found and removed.
                    pageChanged |= !a.isNew() && pageAnnots.remove(a.getRef());
                    continue;
                }
                // Existing annotations are not written again when neither they nor their fields
                // have changed.
                if (!a.isNew() && !a.isDirty() && !fieldChanged(a))
                    continue;
                if (a.isNew())
                {
                    // A new annotation gets its number before writePDF, so its object header and
                    // the page's array use the same reference.
                    a.setRef(allocRef(), xref);
                    pageAnnots.add(a.getRef());
                    pageChanged = true;
                }
                // Appearance and font references are allocated before writePDF, which can refer to
                // them (PdfMarkupAnnot writes /AP from them). They must also precede
                // writeSubObject, whose ids 0 to n + f - 1 cover them in that order.
                int n = a.getNumAppearanceRefs();
                if (n > 0)
                    a.setAppearanceRefs(allocRefs(n));
                int f = a.getNumFontRefs();
                if (f > 0)
                    a.setFontRefs(allocRefs(f));
                put(a.writePDF());
                for (int i = 0; i < n + f; i++)
                    put(a.writeSubObject(i));
                // Null entries in the modified list are skipped.
                PDFRef[] modified = a.getModifiedRefs();
                for (int i = 0; modified != null && i < modified.length; i++)
                    if (modified[i] != null)
                        put(a.writeModifiedObject(i));
            }
            // The page object is rewritten with the new /Annots only when the array changed and
            // the page has a reference to write it under.
            if (pageChanged && page.getRef() != null)
            {
                PDFArray array = new PDFArray(xref);
                for (Object r : pageAnnots)
                    array.add(r);
                put(writeObject(page.getRef(), page.getDict(), "/Annots", array));
            }
        }
        if (form != null)
            writeForm(catalog);
        // With nothing to write, the file is not opened and 0 is returned.
        if (offsets.isEmpty())
            return 0;
        writeXRef(xref);
        OutputStream os = new FileOutputStream(out);
        try
        {
            os.write(orig);
            update.writeTo(os);
        }
        finally
        {
            os.close();
        }
        // This counts distinct object numbers, not calls to put.
        return offsets.size();
    }

    private void writeForm(Catalog catalog) throws IOException
    {
        List<PdfField> changed = new ArrayList<PdfField>();
        // Every dirty field is collected for the XFA data, but merged fields are not written as
        // objects of their own here.
        for (Object o : form.depthIterator(null))
        {
            PdfField f = (PdfField) o;
            if (!f.isDirty())
                continue;
            changed.add(f);
            if (!f.isMerged())
                put(f.write());
        }
        // XFA data is updated only when some field changed and the form has XFA that is not to be
        // omitted.
        if (changed.isEmpty() || !form.hasXfa() || form.omitXfa())
            return;
        // A one-element array lets the callback record whether a new number was allocated for the
        // datasets object.
        final boolean[] fresh = new boolean[1];
        PDFRef datasets = form.getXfaObjRef(new AllocRefCallback()
        {
            public PDFRef allocRef()
            {
                fresh[0] = true;
                return AnnotObjWriter.this.allocRef();
            }
        });
        put(form.writeXfaObj(datasets, changed));
        // The form dictionary, or the catalog when the form is not indirect, is rewritten when the
        // form asks for it, or when the datasets got a fresh number and the XFA entry is not
        // indirect.
        if (form.needsRewrite() || (fresh[0] && !form.isXfaIndirect()))
            put(form.isIndirect() ? form.writeFormDictionary() : form.writeDocCatalog(catalog.getRef()));
    }

    /**
     * An object of the file again, with one entry replaced; strings keep their encryption.
     */
    private byte[] writeObject(PDFRef ref, PDFDict dict, String key, Object value)
    {
        // Entries are copied into a new dictionary, so the replacement does not alter the
        // dictionary read from the file.
        PDFDict copy = new PDFDict(dict.getXRef());
        for (Object k : dict.keySet())
            copy.put((String) k, dict.get((String) k));
        copy.put(key, value);
        XRef xref = dict.getXRef();
        StringBuilder b = new StringBuilder(ref.getNum() + " " + ref.getGen() + " obj\n<<");
        for (Object k : copy.keySet())
        {
            Object v = copy.get((String) k);
            // Each key is followed by its value with spaces between; strings are encrypted again
            // with this object's number and generation.
            b.append(k).append(' ').append(encrypted(v, xref, ref)).append(' ');
        }
        return b.append(">>\nendobj\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String encrypted(Object v, XRef xref, PDFRef ref)
    {
        // Only strings in an encrypted file take this path; every other value goes through
        // PDFDict.toPdf.
        if (v instanceof PDFString && xref.isEncrypted())
        {
            try
            {
                return "(" + new String(xref.encodeText(((PDFString) v).getString(), ref.getNum(), ref.getGen()),
                        StandardCharsets.ISO_8859_1) + ")";
            }
            catch (IOException e)
            {
                return v.toString();
            }
        }
        return PDFDict.toPdf(v);
    }

    private void writeXRef(XRef xref) throws IOException
    {
        // The section starts where the update currently ends, which is the offset that startxref
        // must give.
        int xrefPos = start + update.size();
        StringBuilder b = new StringBuilder("xref\n");
        List<Integer> nums = new ArrayList<Integer>(offsets.keySet());
        // Consecutive numbers form one subsection: for 5, 6, 7 and 12 this writes 5 3 with three
        // entries, then 12 1 with one.
        for (int i = 0; i < nums.size();)
        {
            int j = i;
            while (j + 1 < nums.size() && nums.get(j + 1) == nums.get(j) + 1)
                j++;
            b.append(nums.get(i)).append(' ').append(j - i + 1).append('\n');
            for (int k = i; k <= j; k++)
                b.append(String.format("%010d 00000 n\r\n", offsets.get(nums.get(k))));
            i = j + 1;
        }
        PDFDict trailer = xref.getTrailerDict();
        b.append("trailer\n<<");
        for (Object k : trailer.keySet())
        {
            // /Size and /Prev are written fresh below, and every other trailer entry is carried
            // over as it was.
            if (!k.equals("/Size") && !k.equals("/Prev"))
                b.append(k).append(' ').append(PDFDict.toPdf(trailer.get((String) k))).append(' ');
        }
        // /Size covers both the old objects and any new numbers, and /Prev links back to the
        // previous cross-reference section so that readers still find the unchanged objects.
        b.append("/Size ").append(Math.max(nextNum, xref.getNumObjects()));
        b.append("/Prev ").append(xref.getLastXRefOffset()).append(">>\nstartxref\n").append(xrefPos).append("\n%%EOF\n");
        update.write(b.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
