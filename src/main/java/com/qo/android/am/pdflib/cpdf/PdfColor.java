package com.qo.android.am.pdflib.cpdf;

/**
 * Represents a color with red, green, blue and alpha values.
 */
public class PdfColor
{
    /** Constant to return for an invalid value */
    private static final int INVALID = Integer.MAX_VALUE;

    /** Alpha value 0-255, or INVALID if the color is not valid */
    private int alpha;

    /** Blue, green and red color components */
    private int blue, green, red;

    /** Create a color upon which operations can be performed */
    PdfColor(double red, double green, double blue) {
        // Components are expected in 0.0 to 1.0 and are rounded to the nearest step, e.g. 0.5
        // gives 128. They are not clamped.
        alpha = 255;
        this.red = (int)((red * 255.0) + 0.5);
        this.green = (int)((green * 255.0) + 0.5);
        this.blue = (int)((blue * 255.0) + 0.5);
    }

    /** Create a color from a 32-bit "ARGB" integer; 0 gives an invalid color */
    PdfColor(int argbInt) {
        // Zero marks the color invalid, so an ARGB value of 0 cannot be a real color.
        if (argbInt == 0) alpha = INVALID;
        else {
            // For example, 0x80FF0000 gives alpha 128, red 255, green 0 and blue 0.
            alpha = (argbInt >> 24) & 0xFF;
            red = (argbInt >> 16) & 0xFF;
            green = (argbInt >> 8) & 0xFF;
            blue = argbInt & 0xFF;
        }
    }

    /** Return the color as a 32-bit "ARGB" integer, or 0 if invalid */
    public int intValue() {
        // An invalid color returns 0, matching the int constructor.
        return (alpha == INVALID) ? 0 : (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /** Is this color a valid grayscale? */
    boolean isGrayscale() {
        return (alpha != INVALID && red == green && green == blue);
    }

    /** Is the color valid? */
    boolean isValid() {
        return (alpha != INVALID);
    }

    /** Return the grayscale value as an integer string */
    String toGrayString() {
        // Only red is used, which is correct only when isGrayscale holds.
        return PdfUtils.intToNumberStr(red, 10, 255);
    }

    /**
     * Return a color as a hexadecimal RGB string in the
     * format "RRGGBB".  The alpha value is ignored.
     */
    String toHexString() {
        StringBuffer buf = new StringBuffer();

        // Each component is padded to two digits, e.g. red 10, green 128, blue 255 give "0A80FF".
        if (red < 0x10) buf.append('0');
        buf.append(Integer.toHexString(red).toUpperCase());
        if (green < 0x10) buf.append('0');
        buf.append(Integer.toHexString(green).toUpperCase());
        if (blue < 0x10) buf.append('0');
        buf.append(Integer.toHexString(blue).toUpperCase());
        return buf.toString();
    }

    /** Return a color as a PDF RGB array string */
    String toPDFString() {
        StringBuffer buf = new StringBuffer();
        buf.append('[');
        buf.append(PdfUtils.intToFloatStr(red, 10, 255));
        buf.append(' ');
        buf.append(PdfUtils.intToFloatStr(green, 10, 255));
        buf.append(' ');
        buf.append(PdfUtils.intToFloatStr(blue, 10, 255));
        buf.append(']');
        return buf.toString();
    }

    /** Create an RGB string representation of a color */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(20);
        buf.append(PdfUtils.intToNumberStr(red, 10, 255));
        buf.append(' ');
        buf.append(PdfUtils.intToNumberStr(green, 10, 255));
        buf.append(' ');
        buf.append(PdfUtils.intToNumberStr(blue, 10, 255));
        return buf.toString();
    }

}
