/*
 * Holds character formatting as mutable fields with plain getters and setters. The defaults are no
 * styles, no highlight, opaque black text, an unknown (empty) face and 11 points. clone copies the
 * fields shallowly, which gives an independent copy because every field is a primitive or an
 * immutable String.
 */
package unnamed;

/**
 * The font tab's view of the selection's characters: styles, face, size, colour and highlight.
 */
public class FontProperties implements Cloneable {

    /**
     * Also the default of highlightColor.
     */
    public static final int NO_HIGHLIGHT_COLOR = 0;
    /**
     * The default fontFace; the empty text stands for a face that is not known.
     */
    public static final String UNKNOWN_FONT_FACE = "";

    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strikethrough;
    private boolean superscript;
    private boolean subscript;
    private int highlightColor = NO_HIGHLIGHT_COLOR;
    /**
     * ARGB with alpha 0xFF, i.e. opaque black, unlike the 0xRRGGBB ints FontFormatTab builds.
     */
    private int fontColor = 0xFF000000;
    private String fontFace = UNKNOWN_FONT_FACE;
    /**
     * Points, kept as a float so fractional sizes such as 10.5 fit.
     */
    private float pointSize = 11;

    @Override
    public FontProperties clone() {
        try {
            return (FontProperties) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot occur because the class implements Cloneable; it is wrapped unchecked so
            // callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    public boolean isBold() { return bold; }
    public void setBold(boolean bold) { this.bold = bold; }
    public boolean isItalic() { return italic; }
    public void setItalic(boolean italic) { this.italic = italic; }
    public boolean isUnderline() { return underline; }
    public void setUnderline(boolean underline) { this.underline = underline; }
    public boolean isStrikethrough() { return strikethrough; }
    public void setStrikethrough(boolean strikethrough) { this.strikethrough = strikethrough; }
    public boolean isSuperscript() { return superscript; }
    public void setSuperscript(boolean superscript) { this.superscript = superscript; }
    public boolean isSubscript() { return subscript; }
    public void setSubscript(boolean subscript) { this.subscript = subscript; }
    public int getHighlightColor() { return highlightColor; }
    public void setHighlightColor(int highlightColor) { this.highlightColor = highlightColor; }
    public int getFontColor() { return fontColor; }
    public void setFontColor(int fontColor) { this.fontColor = fontColor; }
    public String getFontFace() { return fontFace; }
    public void setFontFace(String fontFace) { this.fontFace = fontFace; }
    public float getPointSize() { return pointSize; }
    public void setPointSize(float pointSize) { this.pointSize = pointSize; }
}
