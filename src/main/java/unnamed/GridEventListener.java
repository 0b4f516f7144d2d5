package unnamed;

/** What the cell picture cache asks of the grid. */
public interface GridEventListener {

    void sendRefreshMessage();

    void sendInvalidateMessage();

    boolean isSelectedCell(CellPosition position);
}
