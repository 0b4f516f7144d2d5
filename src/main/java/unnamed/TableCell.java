package unnamed;

/**
 * A container of blocks addressed by index: a table cell or the document's body.
 */
public interface TableCell {

    DocumentNode getChild(int index);

    /** Inserts the node at the index. */
    void setChild(int index, DocumentNode node);

    /** Replaces the node at the index and gives the new node's id. */
    int replaceChild(int index, DocumentNode node);

    void removeChild(int index);
}
