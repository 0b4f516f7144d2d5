package unnamed;

/**
 * Told of each block the loader appends to the document.
 */
public interface DocumentObserver {

    void onElementAdded(int index);
}
