/*
 * Value object for an indirect reference. equals and hashCode use both the number and the
 * generation, so equal references match as map keys and in sets such as Catalog's page-tree visit
 * set.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * An indirect reference, written "num gen R".
 */
public class PDFRef
{
    private final int num;
    private final int gen;

    public PDFRef(int num, int gen)
    {
        this.num = num;
        this.gen = gen;
    }

    public int getNum()
    {
        return num;
    }

    public int getGen()
    {
        return gen;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof PDFRef && ((PDFRef) o).num == num && ((PDFRef) o).gen == gen;
    }

    @Override
    public int hashCode()
    {
        return num * 31 + gen;
    }

    @Override
    public String toString()
    {
        return num + " " + gen + " R";
    }
}
