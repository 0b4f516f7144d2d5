package unnamed;

import com.qo.android.quicksheet.QSSheetGridControl;

/** After a recalculation, shows the active cell's new text in the formula bar and redraws. */
public class EditorResetTask implements Runnable {

    private final QSSheetGridControl sheet;

    public EditorResetTask(QSSheetGridControl sheet) {
        this.sheet = sheet;
    }

    @Override
    public void run() {
        if (!sheet.inlineControl.inlineEditor.isShown() && sheet.cellGrid.formulaBar != null
                && !sheet.cellGrid.formulaBar.isFocused()) {
            sheet.cellGrid.formulaBar.setText(sheet.cellGrid.getCellText());
        }
        sheet.sheetView.invalidate();
    }
}
