/*
 * A format that carries its own editable font object rather than a font id.
 */
package unnamed;

import org.apache.poi.xssf.usermodel.XPOIColor;
import org.apache.poi.xssf.usermodel.XPOIFont;

/** A font to apply to cells, edited by the font tab. */
public class CellFont extends CellFormat {

    public final XPOIFont font;

    public CellFont(XPOIFont base) {
        // getFont returns this object, not the font found by fontId, so the setters below change
        // what this format reports.
        font = base.copy();
    }

    @Override
    public XPOIFont getFont() {
        return font;
    }

    public void setBoldWeight(short weight) {
        // Weights of 700 and above count as bold; anything lower clears bold.
        font.bold = weight >= 700;
    }

    public void setItalic(boolean italic) {
        font.italic = italic;
    }

    public void setUnderline(byte underline) {
        font.underline = underline;
    }

    public void setStrikeout(boolean strike) {
        font.strike = strike;
    }

    public void setFontHeight(short points) {
        font.size = points;
    }

    public void setFontName(String name) {
        font.name = name;
    }

    public void setColorIndex(short index) {
        // The old colour is replaced with a new one that holds only an indexed colour.
        XPOIColor color = new XPOIColor();
        color.indexed = index;
        font.color = color;
    }
}
