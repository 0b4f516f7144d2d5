/*
 * Builds a date-time number for the active cell. The whole-number part of its numeric value stays
 * as the day, and the picked time becomes the fraction. For example, 9:30 on 45000.75 gives 45000
 * + 570/1440 ≈ 45000.3958.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.qo.android.quicksheet.QSSheetGridControl;

/** Puts the time picked for the active cell in it, keeping the cell's date. */
public class SheetTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    private final QSSheetGridControl sheet;

    public SheetTimeSetListener(QSSheetGridControl sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        CellValue value = sheet.getDocument().getCellValue();
        // A cell that is empty or not numeric counts as day 0.
        double old = value != null && value.value instanceof Double ? (Double) value.value : 0;
        double serial = Math.floor(old) + (hour * 60 + minute) / 1440d;
        sheet.cellGrid.setCellValue(sheet.cellGrid.getActiveRow(), sheet.cellGrid.getActiveColumn(),
                CellFormatter.general(serial));
    }
}
