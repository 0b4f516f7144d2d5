/*
 * A mutable, inclusive block of cells, indexed from zero. A range can be inverted through its
 * setters; normalized() gives an ordered copy. equals and hashCode compare the bounds and the
 * sheet, but not the two Shift-extension flags.
 */
package unnamed;

/**
 * A rectangle of cells on one sheet, zero-based and inclusive: top..bottom rows, left..right
 * columns. extendsRowEnd and extendsColumnEnd tell which end Shift+arrow moves.
 */
public class CellRange {

    /**
     * Largest zero-based indexes: 65536 rows and 256 columns.
     */
    public static final int MAX_ROW_INDEX = 65535;
    public static final int MAX_COLUMN_INDEX = 255;

    public int top;
    public int left;
    public int bottom;
    public int right;
    public int sheetIndex;
    public boolean extendsRowEnd = true;
    public boolean extendsColumnEnd = true;

    public CellRange(int top, int left, int bottom, int right, int sheetIndex) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.sheetIndex = sheetIndex;
    }

    public CellRange(CellRange other) {
        this(other.top, other.left, other.bottom, other.right, other.sheetIndex);
        // Unlike equals, the copy constructor carries over the flags.
        extendsRowEnd = other.extendsRowEnd;
        extendsColumnEnd = other.extendsColumnEnd;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public boolean isSingleCell() {
        return top == bottom && left == right;
    }

    public int rowCount() {
        // These counts assume an ordered range. With top 5 and bottom 2, the count is -2.
        return bottom - top + 1;
    }

    public int columnCount() {
        return right - left + 1;
    }

    public boolean contains(int row, int column) {
        return row >= top && row <= bottom && column >= left && column <= right;
    }

    public boolean contains(CellPosition position) {
        return contains(position.row, position.column);
    }

    public boolean containsRow(int row) {
        return row >= top && row <= bottom;
    }

    public boolean intersects(CellRange other) {
        // Edges are inclusive: 0..2 and 2..5 overlap at index 2.
        return other.top <= bottom && other.bottom >= top && other.left <= right && other.right >= left;
    }

    /** The top-left cell as a one-cell range. */
    public CellRange getFirstCell() {
        return new CellRange(top, left, top, left, sheetIndex);
    }

    public CellPosition getStart() {
        // The sheet index becomes the position's sheetId.
        return new CellPosition(top, left, sheetIndex);
    }

    /** A copy whose top is not below its bottom nor its left right of its right. */
    public CellRange normalized() {
        // Example: top 5, bottom 2, left 3, right 1 gives rows 2..5 and columns 1..3.
        return new CellRange(Math.min(top, bottom), Math.min(left, right), Math.max(top, bottom), Math.max(left, right),
                sheetIndex);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellRange)) {
            return false;
        }
        CellRange r = (CellRange) o;
        return r.top == top && r.left == left && r.bottom == bottom && r.right == right && r.sheetIndex == sheetIndex;
    }

    @Override
    public int hashCode() {
        // The sheet index is left out of the hash; ranges that are equal still get equal hashes.
        return ((top * 31 + left) * 31 + bottom) * 31 + right;
    }

    @Override
    public String toString() {
        String start = CellReferenceParser.toReference(top, left);
        // A single cell prints as one reference; any other range prints its top-left and
        // bottom-right references joined by ":".
        return isSingleCell() ? start : start + ":" + CellReferenceParser.toReference(bottom, right);
    }
}
