package unnamed;

/** A view that follows the font tab's colour buttons. */
public interface DependentView {

    void refresh();
}
