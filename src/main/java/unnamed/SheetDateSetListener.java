/*
 * Puts the picked date into the active cell while keeping the fractional part of its old number,
 * so any stored time of day survives.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.qo.android.quicksheet.QSSheetGridControl;

import java.time.LocalDateTime;

/** Puts the date picked for the active cell in it, keeping the cell's time of day. */
public class SheetDateSetListener implements DatePickerDialog.OnDateSetListener {

    private final QSSheetGridControl sheet;

    public SheetDateSetListener(QSSheetGridControl sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        CellValue value = sheet.getDocument().getCellValue();
        double old = value != null && value.value instanceof Double ? (Double) value.value : 0;
        // The fraction is the time of day: an old 1000.75 keeps 0.75; an empty or non-number cell
        // keeps 0.
        double time = old - Math.floor(old);
        // DatePicker months start at 0, hence month + 1.
        double date = Math.floor(CellFormatter.toSerial(LocalDateTime.of(year, month + 1, day, 0, 0)));
        sheet.cellGrid.setCellValue(sheet.cellGrid.getActiveRow(), sheet.cellGrid.getActiveColumn(),
                CellFormatter.general(date + time));
    }
}
