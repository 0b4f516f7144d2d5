package unnamed;

import com.qo.android.quicksheet.QSBarControl;

/**
 * Shows an edited text in the formula bar and, when it came from the cell editor while it was
 * open, commits it to its cell (if it differs from what the cell holds). The text, the cell and
 * whether the editor was open are taken when the task is made, so later moves do not change what
 * it commits.
 */
public class CommitTask implements Runnable {

    private final QSBarControl bar;
    private final String text;
    private final int row;
    private final int column;
    private final boolean editing;

    public CommitTask(QSBarControl bar) {
        this.bar = bar;
        this.text = bar.editor.getEditedText();
        this.row = bar.editor.startRow;
        this.column = bar.editor.startColumn;
        this.editing = bar.cellGridControl.getSheetGridControl().getInlineControl().inlineEditor.isShown();
    }

    @Override
    public void run() {
        if (!text.equals(bar.getText()) && bar.cellGridControl.getActiveRow() == row
                && bar.cellGridControl.getActiveColumn() == column) {
            bar.setText(text);
        }
        if (editing && !text.equals(bar.cellGridControl.getSheetModel().getCellText(row, column))) {
            bar.editor.pendingText = text;
            bar.editor.startRow = row;
            bar.editor.startColumn = column;
            bar.commitEdit();
        }
    }
}
