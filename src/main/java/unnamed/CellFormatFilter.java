package unnamed;

/** Tells whether a cell format has some font attribute. */
public interface CellFormatFilter {

    boolean matches(CellFormat format);
}
