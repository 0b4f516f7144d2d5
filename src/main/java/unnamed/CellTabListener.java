/*
 * Receives the cell tab's requests, one method per action; the hide and resize methods carry a
 * value.
 */
package unnamed;

/** The cell tab's requests. */
public interface CellTabListener {

    void showNumberFormat();

    void hideRows(int mode);

    void hideColumns(int mode);

    void autofit();

    void mergeCells();

    void resizeRows(double height);

    void resizeColumns(double width);
}
