package unnamed;

/**
 * Stops a document's loading once it was aborted.
 */
public class LoadAbortedException extends RuntimeException {

    public LoadAbortedException() {
        super("loading aborted");
    }
}
