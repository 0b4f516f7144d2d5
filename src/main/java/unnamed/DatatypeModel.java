package unnamed;

/**
 * The model as the selection handles see it while they move an edge: an index that is "valid"
 * here is one the edge steps over (a hidden row or column).
 */
public interface DatatypeModel {

    boolean isColumnValid(int column);

    boolean isRowValid(int row);
}
