/*
 * Wraps an InputPopup prefilled with the active cell's reference, whose confirm and cancel
 * listeners call back into this object. goToCell parses the typed text, switches sheet when one is
 * named, then moves the sheet controller's cursor.
 */
package unnamed;

import android.app.Dialog;
import android.widget.EditText;

import com.qo.android.quicksheet.Quicksheet;
import com.qo.android.quicksheet.dialogs.GoToCellConfirmListener;
import com.qo.android.quicksheet.dialogs.GoToCellCancelListener;

/**
 * The go-to-cell dialog: a cell reference such as "C12" (or "Sheet2!C12", or a range, whose first
 * cell is taken) moves the cursor there.
 */
public class GoToCellPopup {

    public final EditText cellInput;
    public final Dialog dialog;
    private final InputPopup popup;

    public GoToCellPopup(Quicksheet quicksheet) {
        SheetDocument document = quicksheet.getDocument();
        popup = new InputPopup(quicksheet, InputPopup.text(quicksheet, "qs_menu_go_to_cell"),
                InputPopup.text(quicksheet, "qs_go_to_cell_label"),
                CellReferenceParser.toReference(document.getActiveRow(), document.getActiveColumn()));
        cellInput = popup.input;
        dialog = popup.dialog;
        popup.wire(new GoToCellConfirmListener(this), new GoToCellCancelListener(this));
    }

    public void show() {
        popup.show();
    }

    /** Moves to the typed reference and closes; a text that is no reference keeps the dialog open. */
    public void goToCell() {
        Quicksheet quicksheet = popup.quicksheet;
        // Dropping '$' lets absolute references work: "$C$12" becomes "C12".
        String text = cellInput.getText().toString().trim().replace("$", "");
        // The last '!' splits sheet from cell and surrounding quotes go, so "'My Sheet'!B3" names
        // sheet "My Sheet"; an unknown name shows an error and keeps the dialog open.
        int bang = text.lastIndexOf('!');
        int sheet = -1;
        if (bang > 0) {
            String name = text.substring(0, bang).replaceAll("^'|'$", "");
            Workbook workbook = quicksheet.getDocument().getWorkbook();
            // No break: if two names differ only in case, the last matching index is used.
            for (int i = 0; i < workbook.getSheetCount(); i++) {
                if (workbook.getSheetName(i).equalsIgnoreCase(name)) {
                    sheet = i;
                }
            }
            if (sheet < 0) {
                cellInput.setError(InputPopup.text(quicksheet, "qs_go_to_cell_invalid"));
                return;
            }
            text = text.substring(bang + 1);
        }
        int colon = text.indexOf(':');
        // Only the first cell of a range counts: "A1:C5" becomes "A1".
        String reference = colon > 0 ? text.substring(0, colon) : text;
        int row = CellReferenceParser.getRow(reference);
        int column = CellReferenceParser.getColumn(reference);
        // The bounds treat the parsed row and column as 1-based, so the largest accepted is each
        // maximum index plus one.
        if (row < 1 || column < 1 || row > CellRange.MAX_ROW_INDEX + 1 || column > CellRange.MAX_COLUMN_INDEX + 1) {
            cellInput.setError(InputPopup.text(quicksheet, "qs_go_to_cell_invalid"));
            return;
        }
        KeyboardHelper.hideKeyboard(cellInput);
        dialog.dismiss();
        // The sheet is switched before the cursor moves, since the reference left here has no
        // sheet part.
        if (sheet >= 0) {
            quicksheet.showSheet(sheet);
        }
        quicksheet.getSheetController().moveCursorToReference(reference);
    }
}
