/*
 * Holds a chart's text font as plain fields and builds a new XPOIFont from them on each getFont
 * call, so it can stand wherever a CellFormat's font is read.
 */
package unnamed;

import org.apache.poi.xssf.usermodel.XPOIColor;
import org.apache.poi.xssf.usermodel.XPOIFont;

/** A font to apply to a chart's text. */
public class ChartFont extends CellFormat {

    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strike;
    public float size;
    public String fontName;
    private ArgbColor color;

    public void setColor(ArgbColor color) {
        this.color = color;
    }

    @Override
    public XPOIFont getFont() {
        XPOIFont f = new XPOIFont();
        f.bold = bold;
        f.italic = italic;
        // XPOIFont stores underline as a number: 1 when underlined, 0 when not.
        f.underline = underline ? 1 : 0;
        f.strike = strike;
        f.size = size;
        f.name = fontName;
        // Without a colour, the built font's colour stays unset.
        if (color != null) {
            f.color = new XPOIColor(color.toArgb());
        }
        return f;
    }
}
