package unnamed;

/** The font attribute a font tab request changes. */
public enum FontFormatType {
    BOLD, ITALIC, UNDERLINE, STRIKE, FONTCOLOR, FONTFACE, FONTSIZE
}
