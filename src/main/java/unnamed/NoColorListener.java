package unnamed;

/**
 * A colour listener told apart when "no colour" is picked (a picker sends colour 0 for it); other
 * listeners are given black then.
 */
public interface NoColorListener extends ColorChangeListener {
    void onNoColor();
}
