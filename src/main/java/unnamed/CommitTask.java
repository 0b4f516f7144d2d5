package unnamed;

import com.qo.android.quicksheet.QSBarControl;

/**
 * Commits an edited text to its cell when it differs from what the cell holds, and shows it in
 * the formula bar. The text and the cell are taken when the task is made, so later edits of
 * another cell do not change what it commits.
 */
public class CommitTask implements Runnable {

    private final QSBarControl bar;
    private final String text;
    private final int row;
    private final int column;

    public CommitTask(QSBarControl bar) {
        this.bar = bar;
        this.text = bar.editor.getEditedText();
        this.row = bar.editor.startRow;
        this.column = bar.editor.startColumn;
    }

    @Override
    public void run() {
        if (!text.equals(bar.getText()) && bar.cellGridControl.getActiveRow() == row
                && bar.cellGridControl.getActiveColumn() == column) {
            bar.setText(text);
        }
        if (!text.equals(bar.cellGridControl.getSheetModel().getCellText(row, column))) {
            bar.editor.pendingText = text;
            bar.editor.startRow = row;
            bar.editor.startColumn = column;
            bar.commitEdit();
        }
    }
}
