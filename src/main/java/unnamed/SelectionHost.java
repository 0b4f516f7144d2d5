package unnamed;

/**
 * The owner of a pick list: told the row picked.
 */
public interface SelectionHost {

    void onItemSelected(int position);

    /** The list asks to be closed. */
    default void onDismissRequest() {
    }
}
