package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a paste on a worker thread behind a progress dialog. Cancelling the dialog stops the paste
 * after the file in hand; the progress listener hears the end on the UI thread.
 */
public class ClipboardCallback {

    private final ProgressDialog dialog;
    private final PasteTask task;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PasteCallback listener;

    public ClipboardCallback(Context context, String message, final PasteTask task, boolean indeterminate, boolean cancelable) {
        this.task = task;
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                task.cancel();
            }
        });
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setProgressListener(PasteCallback listener) {
        this.listener = listener;
    }

    public void start() {
        dialog.show();
        new Thread(new Runnable() {
            public void run() {
                task.run();
                handler.post(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }
                });
            }
        }, "PasteTask").start();
    }

    /** Called from the paste's thread after each file. */
    public void onProgress(final int done, final int total) {
        handler.post(new Runnable() {
            public void run() {
                dialog.setMax(total);
                dialog.setProgress(done);
            }
        });
    }

    /** The paste ended early: the dialog goes. */
    public void onCleared() {
        handler.post(new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        });
    }
}
