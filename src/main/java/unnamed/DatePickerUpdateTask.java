package unnamed;

import android.app.DatePickerDialog;

/** Sets the shown date picker to a date once it is on screen. */
public class DatePickerUpdateTask implements Runnable {

    private final DatePickerDialog dialog;
    private final int year;
    private final int month;
    private final int day;

    public DatePickerUpdateTask(PickerHelper helper, DatePickerDialog dialog, int year, int month, int day) {
        this.dialog = dialog;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void run() {
        dialog.updateDate(year, month, day);
    }
}
