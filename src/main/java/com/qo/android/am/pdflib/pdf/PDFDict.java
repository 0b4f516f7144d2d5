package com.qo.android.am.pdflib.pdf;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A PDF dictionary. Keys keep their leading '/' and their insertion order. Values are stored as
 * read: references stay PDFRef until lookup resolves them through the xref.
 */
public class PDFDict
{
    private final XRef xref;
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public PDFDict(XRef xref)
    {
        this.xref = xref;
    }

    public XRef getXRef()
    {
        return xref;
    }

    /**
     * The value, with a reference resolved; null when absent.
     */
    public Object lookup(String key)
    {
        Object o = map.get(key);
        if (o instanceof PDFRef && xref != null)
            o = xref.fetch((PDFRef) o);
        return o;
    }

    /**
     * The value as stored, a reference left unresolved.
     */
    public Object lookupNF(String key)
    {
        return map.get(key);
    }

    public Object get(String key)
    {
        return map.get(key);
    }

    /**
     * A null value removes the key, so that no entry holds null.
     */
    public void put(String key, Object value)
    {
        if (value == null)
            map.remove(key);
        else
            map.put(key, value);
    }

    /**
     * Stores the value the PDFObject holds now; the caller may reuse the PDFObject afterwards.
     */
    public void add(String key, PDFObject value)
    {
        put(key, value.value());
    }

    public void remove(String key)
    {
        map.remove(key);
    }

    public Set keySet()
    {
        return map.keySet();
    }

    public Collection values()
    {
        return map.values();
    }

    public int size()
    {
        return map.size();
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder("<<");
        for (Map.Entry<String, Object> e : map.entrySet())
        {
            b.append(e.getKey()).append(' ').append(toPdf(e.getValue())).append(' ');
        }
        return b.append(">>").toString();
    }

    /**
     * A value in PDF syntax. Names are Strings starting with '/', and any other String is written as
     * it is (it already holds its delimiters).
     */
    static String toPdf(Object o)
    {
        if (o == null)
            return "null";
        if (o instanceof Double || o instanceof Float)
        {
            double d = ((Number) o).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e9)
                return Long.toString((long) d);
            String s = String.format(java.util.Locale.ROOT, "%.5f", d);
            s = s.replaceAll("0+$", "");
            return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
        }
        return o.toString();
    }
}
