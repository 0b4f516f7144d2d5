package unnamed;

import java.util.TimerTask;

import com.qo.android.quickword.search.QWHTCSearchBar;

/**
 * Closes a search bar's "searching" progress dialog once the search has had its time.
 */
public class ProgressDismissTask extends TimerTask {

    private final QWHTCSearchBar bar;

    public ProgressDismissTask(QWHTCSearchBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        if (bar.progressDialog != null) {
            bar.progressDialog.dismiss();
        }
    }
}
