package org.apache.poi.xssf.usermodel;

/** One fill of the workbook's fill table: a pattern fill or a gradient fill. */
public class XPOIFill {

    public XPOIPatternFill patternFill;
    public XPOIGradientFill gradientFill;

    public XPOIPatternFill getPatternFill() {
        return patternFill;
    }

    public XPOIGradientFill getGradientFill() {
        return gradientFill;
    }

    /** A solid fill of this colour. */
    public static XPOIFill solid(int argb) {
        XPOIFill fill = new XPOIFill();
        fill.patternFill = new XPOIPatternFill();
        fill.patternFill.patternType = "solid";
        fill.patternFill.fgColor = new XPOIColor(argb);
        return fill;
    }

    /** The ARGB of a solid fill, 0 for any other. */
    public int getSolidColor() {
        return patternFill != null && "solid".equals(patternFill.patternType) && patternFill.fgColor != null
                ? patternFill.fgColor.toArgb() : 0;
    }
}
