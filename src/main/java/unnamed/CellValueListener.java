package unnamed;

/** Takes the value committed from the formula bar for a cell. */
public interface CellValueListener {

    void setCellValue(int row, int column, String value);
}
