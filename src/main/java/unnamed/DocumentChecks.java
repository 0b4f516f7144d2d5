package unnamed;

import com.qo.android.quicksheet.QSCellGridControl;

/** The text being edited in the formula bar, and the cell it belongs to (the active cell when it was set). */
public class DocumentChecks {

    public int startRow;
    public int startColumn;
    public String pendingText = "";
    private final QSCellGridControl grid;

    public DocumentChecks(QSCellGridControl grid, SheetDocument document) {
        this.grid = grid;
    }

    public void setEditedText(String text) {
        pendingText = text != null ? text : "";
        startRow = grid.getActiveRow();
        startColumn = grid.getActiveColumn();
    }

    public String getEditedText() {
        return pendingText;
    }
}
