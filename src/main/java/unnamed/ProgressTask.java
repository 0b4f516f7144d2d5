package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog shown while a thread does the work; the thread's runnable dismisses it.
 */
public class ProgressTask extends ProgressDialog {

    private final Thread thread;

    public ProgressTask(Context context, String title, Thread thread, boolean indeterminate, boolean cancelable) {
        super(context);
        this.thread = thread;
        if (title != null) {
            setTitle(title);
        }
        setIndeterminate(indeterminate);
        setCancelable(cancelable);
    }

    /** Shows the dialog. */
    public void prepare() {
        setProgressStyle(STYLE_SPINNER);
        show();
    }

    /** Starts the work. */
    public void start() {
        thread.start();
    }
}
