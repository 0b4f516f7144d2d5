/*
 * Builds an input dialog prefilled with the sheet's current name and wires its confirm and cancel
 * listeners to this popup. The static accessors let those listeners reach the field, the dialog
 * and the old name. renameSheet checks a proposed name before asking Quicksheet to rename the
 * sheet at the stored index.
 */
package unnamed;

import android.app.Dialog;
import android.widget.EditText;

import com.qo.android.quicksheet.Quicksheet;
import com.qo.android.quicksheet.dialogs.RenameSheetConfirmListener;
import com.qo.android.quicksheet.dialogs.RenameSheetCancelListener;

/** The rename-sheet dialog of the active sheet. */
public class RenameSheetPopup {

    private final InputPopup popup;
    private final String sheetName;
    private final int sheetIndex;

    public RenameSheetPopup(Quicksheet quicksheet, int sheetIndex) {
        this.sheetIndex = sheetIndex;
        // The old name is read once here, so the prefill and getSheetName both show the name as it
        // was when the popup was made.
        sheetName = quicksheet.getDocument().getWorkbook().getSheetName(sheetIndex);
        popup = new InputPopup(quicksheet, InputPopup.text(quicksheet, "qs_menu_rename_sheet"),
                InputPopup.text(quicksheet, "qs_rename_sheet_label"), sheetName);
        popup.wire(new RenameSheetConfirmListener(this), new RenameSheetCancelListener(this));
    }

    public void show() {
        popup.show();
    }

    public static EditText getNameField(RenameSheetPopup popup) {
        return popup.popup.input;
    }

    public static String getSheetName(RenameSheetPopup popup) {
        return popup.sheetName;
    }

    public static Dialog getDialog(RenameSheetPopup popup) {
        return popup.popup.dialog;
    }

    /**
     * Renames the sheet when the name is one a workbook takes: 1 to 31 characters, none of
     * []:*?/\ and no other sheet of that name (letter case aside); otherwise says why not.
     */
    public static void renameSheet(RenameSheetPopup popup, String name) {
        Quicksheet quicksheet = popup.popup.quicksheet;
        Workbook workbook = quicksheet.getDocument().getWorkbook();
        // The checks run on the trimmed name, and the trimmed name is what gets stored, so "  Data
        // " becomes "Data".
        String trimmed = name.trim();
        boolean valid = !trimmed.isEmpty() && trimmed.length() <= 31 && !trimmed.matches(".*[\\[\\]:*?/\\\\].*")
                && !trimmed.startsWith("'") && !trimmed.endsWith("'");
        for (int i = 0; i < workbook.getSheetCount() && valid; i++) {
            // The sheet being renamed is skipped, so changing only the letter case, such as
            // "sales" to "Sales", passes. The loop stops at the first clash.
            valid = i == popup.sheetIndex || !workbook.getSheetName(i).equalsIgnoreCase(trimmed);
        }
        if (!valid) {
            quicksheet.setStatusText(InputPopup.text(quicksheet, "qs_rename_sheet_invalid"));
            return;
        }
        quicksheet.renameSheet(popup.sheetIndex, trimmed);
    }
}
