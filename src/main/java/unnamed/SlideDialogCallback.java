package unnamed;

/**
 * Told that the text of a shape was edited.
 */
public interface SlideDialogCallback {
    void onEditFinished();
}
