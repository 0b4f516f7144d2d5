package unnamed;

/** Applies a number format picked for the selected cells. */
public interface NumberFormatListener {

    void applyNumberFormat(String format);
}
