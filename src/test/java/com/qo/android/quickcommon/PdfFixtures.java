package com.qo.android.quickcommon;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qo.android.am.pdflib.app.RenderView;
import com.qo.android.am.pdflib.render.XYRect;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * Small PDF files for the viewer's tests, and the host's part of opening and touching them.
 */
public class PdfFixtures
{
    /**
     * A one-page form: text field "name" (required), check box "agree", list "color", radio group
     * "size" (kids A, B), a free-text box, a square and a sticky note, and page text.
     */
    public static final String[] FORM = {
            "<</Type/Catalog/Pages 2 0 R/AcroForm 4 0 R>>",
            "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]/Contents 5 0 R"
                    + "/Annots[6 0 R 7 0 R 8 0 R 9 0 R 10 0 R 11 0 R 16 0 R 17 0 R]>>",
            "<</Fields[6 0 R 7 0 R 8 0 R 12 0 R]/DA(/Helv 10 Tf 0 g)/DR<</Font<</Helv 13 0 R/ZaDb 14 0 R>>>>>>",
            "stream:BT /F1 12 Tf 10 180 Td (Hello form, hello page) Tj ET",
            "<</Type/Annot/Subtype/Widget/FT/Tx/T(name)/Ff 2/Rect[10 140 110 160]/P 3 0 R/MK<</BC[0 0 0]>>>>",
            "<</Type/Annot/Subtype/Widget/FT/Btn/T(agree)/Rect[10 110 25 125]/V/Off/AS/Off"
                    + "/AP<</N<</Yes 15 0 R/Off 15 0 R>>>>/MK<</BC[0 0 0]>>>>",
            "<</Type/Annot/Subtype/Widget/FT/Ch/T(color)/Rect[10 60 110 100]/Opt[(Red)(Green)(Blue)]>>",
            "<</Type/Annot/Subtype/FreeText/Rect[120 150 190 190]/Contents(Note text)/DA(/Helv 12 Tf 0 0 1 rg)>>",
            "<</Type/Annot/Subtype/Square/Rect[120 60 180 120]/C[1 0 0]/BS<</W 2>>>>",
            "<</Type/Annot/Subtype/Widget/Parent 12 0 R/Rect[10 30 25 45]/AS/Off/AP<</N<</A 15 0 R/Off 15 0 R>>>>>>",
            "<</FT/Btn/Ff 49152/T(size)/Kids[11 0 R 16 0 R]/V/Off>>",
            "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
            "<</Type/Font/Subtype/Type1/BaseFont/ZapfDingbats>>",
            "stream:",
            "<</Type/Annot/Subtype/Widget/Parent 12 0 R/Rect[40 30 55 45]/AS/Off/AP<</N<</B 15 0 R/Off 15 0 R>>>>>>",
            "<</Type/Annot/Subtype/Text/Rect[150 10 170 28]/Contents(Sticky)/C[1 1 0]>>" };

    /**
     * A one-page document with a square, a text box, a sticky note and a line.
     */
    public static final String[] ANNOTS = {
            "<</Type/Catalog/Pages 2 0 R>>",
            "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]/Annots[4 0 R 5 0 R 6 0 R 7 0 R]>>",
            "<</Type/Annot/Subtype/Square/Rect[20 120 80 180]/C[1 0 0]>>",
            "<</Type/Annot/Subtype/FreeText/Rect[100 120 190 180]/Contents(Hello)/DA(/Helv 12 Tf 0 g)>>",
            "<</Type/Annot/Subtype/Text/Rect[20 20 40 38]/Contents(Sticky)/C[1 1 0]>>",
            "<</Type/Annot/Subtype/Line/Rect[100 30 180 90]/L[100 30 180 90]/C[0 0 1]>>" };

    /**
     * A PDF with a classic cross-reference table; object n+1 is objects[n]. "stream:" objects are
     * streams with the text after the colon; a last "trailer:" entry adds to the trailer.
     */
    public static byte[] build(String... objects)
    {
        String trailer = "";
        if (objects[objects.length - 1].startsWith("trailer:"))
        {
            trailer = objects[objects.length - 1].substring(8);
            objects = java.util.Arrays.copyOf(objects, objects.length - 1);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] offsets = new int[objects.length];
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++)
        {
            offsets[i] = out.size();
            String o = objects[i];
            if (o.startsWith("stream:"))
                o = "<</Length " + (o.length() - 7) + ">>stream\n" + o.substring(7) + "\nendstream";
            write(out, (i + 1) + " 0 obj\n" + o + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder b = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f\r\n");
        for (int off : offsets)
            b.append(String.format("%010d 00000 n\r\n", off));
        b.append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R").append(trailer)
                .append(">>\nstartxref\n").append(xref)
                .append("\n%%EOF\n");
        write(out, b.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s)
    {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1), 0, s.length());
    }

    public static File write(File dir, String name, byte[] pdf) throws IOException
    {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(pdf);
        out.close();
        return f;
    }

    /**
     * The viewer opened on the file by the VIEW intent the dispatcher sends.
     */
    public static PdfActivity open(File pdf)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), PdfActivity.MIME_TYPE);
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A press at a device point of page 1, moved in steps to another, and let go.
     */
    public static void drag(RenderView rv, int x0, int y0, int x1, int y1)
    {
        android.graphics.Point a = rv.getScreenPoint(1, x0, y0), b = rv.getScreenPoint(1, x1, y1);
        touch(rv, MotionEvent.ACTION_DOWN, a.x, a.y);
        for (int i = 1; i <= 4; i++)
            touch(rv, MotionEvent.ACTION_MOVE, a.x + (b.x - a.x) * i / 4f, a.y + (b.y - a.y) * i / 4f);
        touch(rv, MotionEvent.ACTION_UP, b.x, b.y);
    }

    /**
     * A tap on the middle of a device rectangle of page 1.
     */
    public static void tap(RenderView rv, XYRect devRect)
    {
        android.graphics.Rect r = rv.getScreenRect(1, devRect);
        touch(rv, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY());
        touch(rv, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY());
    }

    public static void touch(View v, int action, float x, float y)
    {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first view of a class in a dialog or view tree.
     */
    public static <T extends View> T find(Object root, Class<T> cls)
    {
        View v = root instanceof Dialog ? ((Dialog) root).getWindow().getDecorView() : (View) root;
        if (cls.isInstance(v))
            return cls.cast(v);
        if (v instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null)
                    return t;
            }
        }
        return null;
    }
}
