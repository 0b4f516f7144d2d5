package unnamed;

/** Cells as a format owner: the font of the active cell, and the palette index of a colour. */
public interface ExtendedFormatOwner extends FormatOwner {

    CellFont getCellFont();

    short toColorIndex(int argb);
}
