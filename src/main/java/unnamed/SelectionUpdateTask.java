package unnamed;

import com.qo.android.quicksheet.QSInlineControl;
import com.qo.android.quicksheet.QSSheetGridControl;

/**
 * After the selection moved: for the inline editor, binds it to the new cell; for the sheet,
 * places the selection's handles and brings the active cell into view.
 */
public class SelectionUpdateTask implements Runnable {

    private final QSInlineControl inline;
    private final QSSheetGridControl sheet;

    public SelectionUpdateTask(QSInlineControl inline) {
        this.inline = inline;
        this.sheet = null;
    }

    public SelectionUpdateTask(QSSheetGridControl sheet) {
        this.inline = null;
        this.sheet = sheet;
    }

    @Override
    public void run() {
        if (inline != null) {
            inline.inlineEditor.setCell(inline.getCell());
            return;
        }
        sheet.activeSelection.refreshSelection();
        sheet.cellGrid.scrollTo(sheet.cellGrid.getActiveRow(), sheet.cellGrid.getActiveColumn());
        sheet.cellGrid.updateFormulaBar();
        sheet.refreshGrid();
    }
}
