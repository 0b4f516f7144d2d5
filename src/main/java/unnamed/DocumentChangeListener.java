package unnamed;

/**
 * Told of each change of the document: the node before (null for a new one), where, and the node
 * after (null for a removed one).
 */
public interface DocumentChangeListener {

    void onChange(DocumentNode oldNode, ElementPath path, DocumentNode newNode);
}
