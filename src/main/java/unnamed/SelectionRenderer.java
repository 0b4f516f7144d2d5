package unnamed;

/** Told when a drawing drag starts and ends, to keep the selection out of the way. */
public interface SelectionRenderer {

    void beginDrag();

    void endDrag();
}
