package unnamed;

/** Told when the inline editor is shown or hidden. */
public interface VisibilityListener {

    void onVisibilityChanged();
}
