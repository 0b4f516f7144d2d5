/*
 * Holds the fields of one cell format record. The has* methods tell whether an optional field was
 * given, and the is* or get* methods give its value or a default. Font questions go through
 * getFont, which looks fontId up in the shared XPOIFontsContainer, though subclasses may return
 * their own font. equals and hashCode let equal formats be matched as keys.
 */
package unnamed;

import org.apache.poi.xssf.usermodel.XPOIFont;
import org.apache.poi.xssf.usermodel.XPOIFontsContainer;

/**
 * A cell format (an xf record of styles.xml): the ids of its number format, font, fill and
 * border, its alignment and its apply flags. The font questions are answered from its font.
 * Equal formats share one entry of the workbook's format table.
 */
public class CellFormat implements Cloneable {

    public int numberFormatId;
    public int fontId;
    public int fillId;
    public int borderId;
    /**
     * Id of the parent format record.
     */
    public int xfId;
    /** Alignment codes as in styles.xml order; -1 when not given. */
    public short horizontal = -1;
    /**
     * Same rule as horizontal: -1 means not given.
     */
    public short vertical = -1;
    public boolean wrapText;
    public int indent;
    public int textRotation;
    /** Apply flags; null when not given. */
    public Boolean applyNumberFormat, applyFont, applyFill, applyBorder, applyAlignment, applyProtection;

    public int getNumberFormatId() {
        return numberFormatId;
    }

    public int getFontId() {
        return fontId;
    }

    public int getFillId() {
        return fillId;
    }

    public int getBorderId() {
        return borderId;
    }

    public int getXfId() {
        return xfId;
    }

    public boolean hasApplyNumberFormat() {
        return applyNumberFormat != null;
    }

    public boolean isApplyNumberFormat() {
        // A flag that is not given reads as false, the same as an explicit false.
        return Boolean.TRUE.equals(applyNumberFormat);
    }

    public boolean hasApplyFont() {
        return applyFont != null;
    }

    public boolean isApplyFont() {
        return Boolean.TRUE.equals(applyFont);
    }

    public boolean hasApplyFill() {
        return applyFill != null;
    }

    public boolean isApplyFill() {
        return Boolean.TRUE.equals(applyFill);
    }

    public boolean hasApplyBorder() {
        return applyBorder != null;
    }

    public boolean isApplyBorder() {
        return Boolean.TRUE.equals(applyBorder);
    }

    public boolean hasApplyAlignment() {
        return applyAlignment != null;
    }

    public boolean isApplyAlignment() {
        return Boolean.TRUE.equals(applyAlignment);
    }

    public boolean hasApplyProtection() {
        return applyProtection != null;
    }

    public boolean isApplyProtection() {
        return Boolean.TRUE.equals(applyProtection);
    }

    public short getHorizontalAlignment() {
        // A horizontal value that was not given reads as 0, which CellDataManager treats as the
        // type-based default.
        return horizontal < 0 ? 0 : horizontal;
    }

    public short getVerticalAlignment() {
        // A vertical value that was not given reads as 2, which CellDataManager draws at the
        // bottom of the cell.
        return vertical < 0 ? 2 : vertical;
    }

    public boolean hasHorizontalAlignment() {
        return horizontal >= 0;
    }

    public boolean hasVerticalAlignment() {
        return vertical >= 0;
    }

    public boolean isWrapText() {
        return wrapText;
    }

    public boolean hasIndent() {
        return indent > 0;
    }

    public int getIndent() {
        return indent;
    }

    public int getTextRotation() {
        return textRotation;
    }

    /** The font of this format. */
    public XPOIFont getFont() {
        // A fontId past the container's count gives a fresh default XPOIFont. Changing that font
        // has no effect on the format.
        return fontId < XPOIFontsContainer.getCount() ? XPOIFontsContainer.get(fontId) : new XPOIFont();
    }

    public short getBoldWeight() {
        // Bold maps only to the weights 700 and 400, so any other weight read from a file is lost.
        return (short) (getFont().bold ? 700 : 400);
    }

    public boolean isItalic() {
        return getFont().italic;
    }

    public byte getUnderlineType() {
        return (byte) getFont().underline;
    }

    public boolean isStrikeout() {
        return getFont().strike;
    }

    /**
     * Object.clone makes a field-by-field copy. For a CellFont the copy shares the same font
     * object. The catch only satisfies the checked exception, because the class is Cloneable.
     */
    public CellFormat copy() {
        try {
            return (CellFormat) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // The exact class must match, so a CellFont never equals a plain CellFormat with the same
        // fields.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        CellFormat f = (CellFormat) o;
        return f.numberFormatId == numberFormatId && f.fontId == fontId && f.fillId == fillId && f.borderId == borderId
                && f.xfId == xfId && f.horizontal == horizontal && f.vertical == vertical && f.wrapText == wrapText
                && f.indent == indent && f.textRotation == textRotation
                && java.util.Objects.equals(f.applyNumberFormat, applyNumberFormat)
                && java.util.Objects.equals(f.applyFont, applyFont) && java.util.Objects.equals(f.applyFill, applyFill)
                && java.util.Objects.equals(f.applyBorder, applyBorder)
                && java.util.Objects.equals(f.applyAlignment, applyAlignment)
                && java.util.Objects.equals(f.applyProtection, applyProtection);
    }

    @Override
    public int hashCode() {
        // Only the four ids are hashed. Formats that are equal always share these ids, so this
        // stays consistent with equals.
        return ((numberFormatId * 31 + fontId) * 31 + fillId) * 31 + borderId;
    }
}
