package unnamed;

/** Applies a number format picked for the selected cells. */
public interface FormulaListener {

    void applyNumberFormat(String format);
}
