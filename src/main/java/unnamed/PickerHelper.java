package unnamed;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/** What a date or time picker opened on the sheet needs: its callbacks and the view it posts to. */
public class PickerHelper {

    public DatePickerDialog.OnDateSetListener callback;
    public TimePickerDialog.OnTimeSetListener timeCallback;
    public final View view;

    public PickerHelper(View view) {
        this.view = view;
    }

    /** A calendar on a date; on now when there is none. */
    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }
}
