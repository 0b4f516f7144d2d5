package unnamed;

/**
 * The position of one cell: zero-based row and column on a sheet. A value: kept in sets and maps.
 */
public class CellPosition {

    public final int row;
    public final int column;
    public final int sheetId;

    public CellPosition(int row, int column, int sheetId) {
        this.row = row;
        this.column = column;
        this.sheetId = sheetId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellPosition)) {
            return false;
        }
        CellPosition p = (CellPosition) o;
        return p.row == row && p.column == column && p.sheetId == sheetId;
    }

    @Override
    public int hashCode() {
        return (sheetId * 31 + row) * 1031 + column;
    }

    @Override
    public String toString() {
        return CellReferenceParser.toReference(row, column);
    }
}
