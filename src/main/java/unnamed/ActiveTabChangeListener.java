package unnamed;

/** Told by a shown toolbox when its active tab changes, or its content changed. */
public interface ActiveTabChangeListener {

    void refreshIfShown();

    void refreshIfShownAfterChange();
}
