package unnamed;

/**
 * A block of the document: a paragraph or a table.
 */
public interface DocumentNode {

    int getId();
}
