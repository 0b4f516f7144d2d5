package unnamed;

/** Told when the grid lays cells out and when the sheet's data changes. */
public interface CellListener {

    default void beginLayout() {
    }

    default void endLayout() {
    }

    default void onDataCleared() {
    }

    default void onDataSet() {
    }

    default void onEditorClosed() {
    }
}
