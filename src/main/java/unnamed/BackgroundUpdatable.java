package unnamed;

/**
 * A popup that its root view can close (Menu key) and whose drawn background follows its layout.
 */
public interface BackgroundUpdatable {

    void dismiss();

    /** The popup's content was laid out again: the background is redrawn to its new size. */
    void updateBackground();

    /** The popup was hidden by its owner: it closes, and with it whatever it belongs to. */
    void onHidden();
}
