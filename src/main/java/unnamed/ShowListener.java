package unnamed;

/** Told when the inline editor view is shown. */
public interface ShowListener {

    void onShow();
}
