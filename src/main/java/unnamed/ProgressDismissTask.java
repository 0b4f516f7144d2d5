/*
 * Dismisses the progress dialog of a word or sheet search bar when a Timer runs it. Each
 * constructor stores a supplier that reads the bar's field at run time, so a dialog set after
 * scheduling is still found.
 */
package unnamed;

import android.app.ProgressDialog;

import com.qo.android.quicksheet.search.QSHTCSearchBar;
import com.qo.android.quickword.search.QWHTCSearchBar;

import java.util.TimerTask;
import java.util.function.Supplier;

/**
 * Closes a search bar's "searching" progress dialog once the search has had its time.
 */
public class ProgressDismissTask extends TimerTask {

    private final Supplier<ProgressDialog> dialog;

    public ProgressDismissTask(QWHTCSearchBar bar) {
        dialog = () -> bar.progressDialog;
    }

    public ProgressDismissTask(QSHTCSearchBar bar) {
        dialog = () -> bar.progressDialog;
    }

    @Override
    public void run() {
        ProgressDialog progress = dialog.get();
        // If the bar has no dialog then, the run does nothing.
        if (progress != null) {
            progress.dismiss();
        }
    }
}
