/*
 * Holds an annotation color as three 0–255 components, built from PDF 0–1 values or a packed
 * 0xRRGGBB int, and writes it back as a PDF /C array through the owning AnnotObj's intToPdfFloat.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * RGB color of an annotation, kept as 0-255 components.
 */
class AnnotObjColor
{
    final AnnotObj owner;
    private int red;
    private int green;
    private int blue;

    /**
     * Scales 0–1 components and truncates, so 0.5 becomes 127.
     */
    AnnotObjColor(AnnotObj owner, double r, double g, double b) 
    {
        this.owner = owner;
        this.red = (int)(255.0 * r);
        this.green = (int)(255.0 * g);
        this.blue = (int)(255.0 * b);
    }

    AnnotObjColor(AnnotObj owner, int color) 
    {
        this.owner = owner;
        this.red = color >> 16 & 0xff;
        this.green = color >> 8 & 0xff;
        this.blue = color & 0xff;
    }

    int intValue() 
    {
        return this.red << 16 | this.green << 8 | this.blue;
    }

    @Override
    public String toString()
    {
        // Dividing by 255 makes full intensity print as 1.0 through intToPdfFloat's
        // equal-arguments case.
        return new StringBuffer().append('[')
                .append(owner.intToPdfFloat(this.red, 255)).append(' ')
                .append(owner.intToPdfFloat(this.green, 255)).append(' ')
                .append(owner.intToPdfFloat(this.blue, 255)).append(']').toString();
    }
}
