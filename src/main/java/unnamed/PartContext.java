package unnamed;

/**
 * A part of the document's package (e.g. word/document.xml) and the document it is read into.
 */
public class PartContext {

    public final String partName;
    public final WordDocument document;

    public PartContext(String partName, WordDocument document) {
        this.partName = partName;
        this.document = document;
    }
}
