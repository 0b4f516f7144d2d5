package unnamed;

/**
 * The main part of a document, which its footnotes, headers and footers belong to.
 */
public interface DocumentPart extends BlockContext {
}
