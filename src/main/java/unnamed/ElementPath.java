package unnamed;

import java.util.Arrays;

/**
 * Where a position stands in the document: for each level a block index, and for each level but
 * the last the row and column of the cell of the table at that index; then a character offset in
 * the last block. A path of depth 1 points into the body.
 */
public class ElementPath {

    private final int[] indexes;
    private final int[] rows;
    private final int[] columns;
    private final int offset;

    public ElementPath(int index, int offset) {
        this(new int[] {index}, new int[0], new int[0], offset);
    }

    /** The same place with another offset. */
    public ElementPath(ElementPath path, int offset) {
        this(path.indexes, path.rows, path.columns, offset);
    }

    private ElementPath(int[] indexes, int[] rows, int[] columns, int offset) {
        this.indexes = indexes;
        this.rows = rows;
        this.columns = columns;
        this.offset = offset;
    }

    /** A path into the cell (row, column) of the table this path's last index names. */
    public ElementPath inCell(int row, int column, int index, int offset) {
        int depth = indexes.length;
        int[] idx = Arrays.copyOf(indexes, depth + 1);
        idx[depth] = index;
        int[] r = Arrays.copyOf(rows, depth);
        r[depth - 1] = row;
        int[] c = Arrays.copyOf(columns, depth);
        c[depth - 1] = column;
        return new ElementPath(idx, r, c, offset);
    }

    /** The path of the block that holds this one: the table, for a path into a cell. */
    public ElementPath up() {
        int depth = indexes.length - 1;
        return new ElementPath(Arrays.copyOf(indexes, depth), Arrays.copyOf(rows, depth - 1),
                Arrays.copyOf(columns, depth - 1), 0);
    }

    /** The same container, at another index. */
    public ElementPath atIndex(int index, int offset) {
        int[] idx = indexes.clone();
        idx[idx.length - 1] = index;
        return new ElementPath(idx, rows, columns, offset);
    }

    public int getIndex(int level) {
        return indexes[level];
    }

    public int getRow(int level) {
        return rows[level];
    }

    public int getColumn(int level) {
        return columns[level];
    }

    public int getDepth() {
        return indexes.length;
    }

    public boolean isNested() {
        return indexes.length > 1;
    }

    public int getLastIndex() {
        return indexes[indexes.length - 1];
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ElementPath)) {
            return false;
        }
        ElementPath p = (ElementPath) o;
        return offset == p.offset && Arrays.equals(indexes, p.indexes) && Arrays.equals(rows, p.rows)
                && Arrays.equals(columns, p.columns);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(indexes) * 31 + offset;
    }

    @Override
    public String toString() {
        return Arrays.toString(indexes) + Arrays.toString(rows) + Arrays.toString(columns) + "@" + offset;
    }
}
