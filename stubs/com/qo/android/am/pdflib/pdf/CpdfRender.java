// Stand-in for the PDF page renderer (a whole rendering engine, outside code). It keeps what the
// viewer and the annotation code need: the pages and their sizes, the transform between device
// space (300 dpi, y down from the page top) and user space (1/100 point, y up), a font cache, and a
// plain display list of each page's content: text runs in fixed-width metrics and filled or
// stroked paths, with colours and the text matrix followed; no images, shadings or clipping.
// Text search runs over the text of that display list.
package com.qo.android.am.pdflib.pdf;

import android.graphics.Path;

import com.qo.android.am.pdflib.blocker.PageRect;
import com.qo.android.am.pdflib.render.FontObj;
import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.TextObj;
import com.qo.android.am.pdflib.render.XYPoint;
import com.qo.android.am.pdflib.render.XYRect;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class CpdfRender
{
    private static final float DEV_PER_PT = 300f / 72f;

    private final PDFDoc doc;
    private final RenderOutputDev outputDev = new RenderOutputDev();
    private final Map<Object, FontObj> fontCache = new HashMap<Object, FontObj>();
    private final Map<Integer, Vector> pageObjs = new HashMap<Integer, Vector>();

    public CpdfRender(PDFDoc doc)
    {
        this.doc = doc;
    }

    public PDFDoc getDoc()
    {
        return doc;
    }

    public int getNumPages()
    {
        return doc.getNumPages();
    }

    public Page getPage(int pageNum)
    {
        return doc.getCatalog().getPage(pageNum);
    }

    public RenderOutputDev getRenderOutputDev()
    {
        return outputDev;
    }

    public FontObj fontObjCacheGet(int key)
    {
        return fontCache.get(key);
    }

    public FontObj fontObjCacheGet(String key)
    {
        return fontCache.get(key);
    }

    public void fontObjCachePut(int key, FontObj font)
    {
        fontCache.put(key, font);
    }

    /**
     * The page's size in device units, at (0, 0).
     */
    public XYRect getDevRect(int pageNum)
    {
        float[] box = getPage(pageNum).getMediaBox();
        return new XYRect(0, 0, Math.round((box[2] - box[0]) * DEV_PER_PT), Math.round((box[3] - box[1]) * DEV_PER_PT));
    }

    public XYPoint cvtDevToScaledUser(int devX, int devY, int pageNum)
    {
        float[] box = getPage(pageNum).getMediaBox();
        return new XYPoint(Math.round(box[0] * 100 + devX * 24), Math.round(box[3] * 100 - devY * 24));
    }

    public XYPoint cvtUserToDev(int userX, int userY, int pageNum)
    {
        float[] box = getPage(pageNum).getMediaBox();
        return new XYPoint(Math.round((userX - box[0] * 100) / 24f), Math.round((box[3] * 100 - userY) / 24f));
    }

    /**
     * The page's display list (TextObj and PathObj in device units), made once.
     */
    public Vector getPageObjs(int pageNum)
    {
        Vector v = pageObjs.get(pageNum);
        if (v == null)
        {
            v = new Interpreter(pageNum).run(getPage(pageNum).getContents());
            pageObjs.put(pageNum, v);
        }
        return v;
    }

    /**
     * The hits of text on a page, each a PageRect with one rectangle per text run it covers.
     */
    public Vector makeSearchRects(String text, boolean matchCase, boolean matchWord, boolean readMode, int pageNum)
    {
        Vector hits = new Vector();
        if (text == null || text.length() == 0)
            return hits;
        StringBuilder all = new StringBuilder();
        List<TextObj> owners = new ArrayList<TextObj>();
        List<Integer> index = new ArrayList<Integer>();
        for (Object o : getPageObjs(pageNum))
        {
            if (!(o instanceof TextObj))
                continue;
            TextObj t = (TextObj) o;
            for (int i = 0; i < t.text.length; i++)
            {
                all.append(t.text[i]);
                owners.add(t);
                index.add(i);
            }
            all.append('\n');
            owners.add(null);
            index.add(-1);
        }
        String hay = matchCase ? all.toString() : all.toString().toLowerCase(Locale.ROOT);
        String needle = matchCase ? text : text.toLowerCase(Locale.ROOT);
        for (int at = hay.indexOf(needle); at >= 0; at = hay.indexOf(needle, at + 1))
        {
            int end = at + needle.length();
            if (matchWord && ((at > 0 && Character.isLetterOrDigit(hay.charAt(at - 1)))
                    || (end < hay.length() && Character.isLetterOrDigit(hay.charAt(end)))))
                continue;
            Vector<XYRect> rects = new Vector<XYRect>();
            XYRect cur = null;
            TextObj curObj = null;
            for (int k = at; k < end; k++)
            {
                TextObj t = owners.get(k);
                if (t == null)
                    continue;
                int i = index.get(k);
                int x = t.xyUserPts[2 * i];
                int w = Math.round(t.fontObj.fontSize * 0.5f);
                if (t != curObj)
                {
                    cur = new XYRect(x, t.userBBox.y, w, t.userBBox.height);
                    rects.add(cur);
                    curObj = t;
                }
                else
                    cur.width = x + w - cur.x;
            }
            hits.addElement(new PageRect(rects, pageNum));
        }
        return hits;
    }

    /**
     * Reads a content stream into display objects.
     */
    private class Interpreter
    {
        private final int pageNum;
        private final float[] box;
        private final Vector out = new Vector();
        private final List<Object> operands = new ArrayList<Object>();
        private final List<float[]> stack = new ArrayList<float[]>();
        private float[] ctm = { 1, 0, 0, 1, 0, 0 };
        private float[] tm = { 1, 0, 0, 1, 0, 0 }, tlm = tm.clone();
        private float fontSize = 12, leading, lineWidth = 1;
        private int fill = 0xFF000000, stroke = 0xFF000000;
        private Path path = new Path();
        private Lexer lexer;

        Interpreter(int pageNum)
        {
            this.pageNum = pageNum;
            box = getPage(pageNum).getMediaBox();
        }

        Vector run(byte[] content)
        {
            lexer = new Lexer(content, 0);
            for (Object t = lexer.next(); t != null; t = lexer.next())
            {
                if (t instanceof String && !((String) t).startsWith("/") && "[]<<>>{}".indexOf((String) t) < 0)
                {
                    try
                    {
                        op((String) t);
                    }
                    catch (RuntimeException e)
                    {
                        // an operator with wrong operands is skipped
                    }
                    operands.clear();
                }
                else
                    operands.add(t);
            }
            return out;
        }

        private float num(int i)
        {
            return ((Number) operands.get(i)).floatValue();
        }

        private float[] mul(float[] a, float[] b)
        {
            return new float[] { a[0] * b[0] + a[1] * b[2], a[0] * b[1] + a[1] * b[3], a[2] * b[0] + a[3] * b[2],
                    a[2] * b[1] + a[3] * b[3], a[4] * b[0] + a[5] * b[2] + b[4], a[4] * b[1] + a[5] * b[3] + b[5] };
        }

        private float devX(float[] m, float x, float y)
        {
            return (m[0] * x + m[2] * y + m[4] - box[0]) * DEV_PER_PT;
        }

        private float devY(float[] m, float x, float y)
        {
            return (box[3] - (m[1] * x + m[3] * y + m[5])) * DEV_PER_PT;
        }

        private int gray(float g)
        {
            return rgb(g, g, g);
        }

        private int rgb(float r, float g, float b)
        {
            return 0xFF000000 | (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
        }

        private void op(String op)
        {
            switch (op)
            {
            // In PDF, q saves the whole graphics state and Q restores it; this stub saves and
            // restores only the CTM, so a colour or line width set inside a q/Q pair stays in
            // force after Q.
            case "q": stack.add(ctm.clone()); break;
            case "Q": if (!stack.isEmpty()) ctm = stack.remove(stack.size() - 1); break;
            case "cm": ctm = mul(new float[] { num(0), num(1), num(2), num(3), num(4), num(5) }, ctm); break;
            case "w": lineWidth = num(0); break;
            case "g": fill = gray(num(0)); break;
            case "G": stroke = gray(num(0)); break;
            case "rg": fill = rgb(num(0), num(1), num(2)); break;
            case "RG": stroke = rgb(num(0), num(1), num(2)); break;
            case "m": path.moveTo(devX(ctm, num(0), num(1)), devY(ctm, num(0), num(1))); break;
            case "l": path.lineTo(devX(ctm, num(0), num(1)), devY(ctm, num(0), num(1))); break;
            case "c":
                path.cubicTo(devX(ctm, num(0), num(1)), devY(ctm, num(0), num(1)), devX(ctm, num(2), num(3)),
                        devY(ctm, num(2), num(3)), devX(ctm, num(4), num(5)), devY(ctm, num(4), num(5)));
                break;
            case "h": path.close(); break;
            case "re":
                float x = num(0), y = num(1), w = num(2), h = num(3);
                path.moveTo(devX(ctm, x, y), devY(ctm, x, y));
                path.lineTo(devX(ctm, x + w, y), devY(ctm, x + w, y));
                path.lineTo(devX(ctm, x + w, y + h), devY(ctm, x + w, y + h));
                path.lineTo(devX(ctm, x, y + h), devY(ctm, x, y + h));
                path.close();
                break;
            case "f": case "F": case "f*": paint(fill, 1); break;
            // In PDF, s closes the path before stroking, and b/b* close it before filling and
            // stroking; here nothing closes it, so an open subpath is drawn open.
            case "S": case "s": paint(stroke, 2); break;
            case "B": case "B*": case "b": case "b*": paint(fill, 1); paint(stroke, 2); break;
            case "n": path = new Path(); break;
            case "BT": tm = new float[] { 1, 0, 0, 1, 0, 0 }; tlm = tm.clone(); break;
            case "Tf": fontSize = num(1); break;
            case "TL": leading = num(0); break;
            case "Td": tlm = mul(new float[] { 1, 0, 0, 1, num(0), num(1) }, tlm); tm = tlm.clone(); break;
            case "TD": leading = -num(1); op("Td"); break;
            case "Tm": tlm = new float[] { num(0), num(1), num(2), num(3), num(4), num(5) }; tm = tlm.clone(); break;
            case "T*": nextLine(); break;
            case "Tj": show(operands.get(0)); break;
            case "'": nextLine(); show(operands.get(0)); break;
            // In PDF, the " operator also sets word and character spacing from its first two
            // operands; here those are dropped and only the string is shown.
            case "\"": nextLine(); show(operands.get(2)); break;
            case "TJ":
                for (Object o : operands)
                    if (o instanceof PDFString)
                        show(o);
                    else if (o instanceof Number)
                        tm = mul(new float[] { 1, 0, 0, 1, -((Number) o).floatValue() / 1000 * fontSize, 0 }, tm);
                break;
            case "BI":
                int end = new String(lexer.data, StandardCharsets.ISO_8859_1).indexOf("EI", lexer.pos);
                lexer.pos = end < 0 ? lexer.data.length : end + 2;
                break;
            // Tc, Tw, Tz and Ts, like Tf's font name, are ignored, so every glyph advances a fixed
            // fontSize * 0.5 (6 units at size 12), whereas PDF would use the font's widths and the
            // spacing settings.
            default:
            }
        }

        private void nextLine()
        {
            tlm = mul(new float[] { 1, 0, 0, 1, 0, -leading }, tlm);
            tm = tlm.clone();
        }

        private void paint(int color, int kind)
        {
            if (!path.isEmpty())
                out.addElement(new PathObj(null, color, lineWidth * DEV_PER_PT, path, kind, 0, null, null, null));
            path = new Path();
        }

        private void show(Object s)
        {
            String text = ((PDFString) s).getString();
            float[] m = mul(tm, ctm);
            int size = Math.max(1, Math.round(fontSize * Math.abs(m[3] != 0 ? m[3] : m[1]) * DEV_PER_PT));
            FontObj font = fontCache.get("content" + size);
            if (font == null)
            {
                font = new FontObj(size, fill, true, false, 0, 0, 100, 0, 0, 100, 0, null, size);
                fontCache.put("content" + size, font);
            }
            int top = Math.round(devY(m, 0, 0)) - Math.round(size * 0.718f);
            TextObj t = new TextObj(new XYRect(Math.round(devX(m, 0, 0)), top, 0, size), font);
            t.color = fill;
            for (int i = 0; i < text.length(); i++)
            {
                float[] g = mul(new float[] { 1, 0, 0, 1, i * fontSize * 0.5f, 0 }, m);
                char c = PDFDocEncoding.enc[text.charAt(i) & 0xFF];
                t.addChar(c, text.charAt(i), Math.round(devX(g, 0, 0)), Math.round(devY(g, 0, 0)));
            }
            tm = mul(new float[] { 1, 0, 0, 1, text.length() * fontSize * 0.5f, 0 }, tm);
            float[] e = mul(tm, ctm);
            t.finish(Math.round(devX(e, 0, 0)), top + size);
            out.addElement(t);
        }
    }
}
