package unnamed;

/**
 * A presentation file whose records contradict each other (like Apache POI's
 * CorruptPowerPointFileException, which is final).
 */
public class BadDocumentException extends RuntimeException {
    public BadDocumentException(String message) {
        super(message);
    }
}
