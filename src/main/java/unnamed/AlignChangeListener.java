package unnamed;

/** Told of an alignment picked in the alignment widget. */
public interface AlignChangeListener {

    void onNewAlign(int align);
}
