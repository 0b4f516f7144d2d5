package unnamed;

import android.util.Log;

import com.qo.android.quickpoint.dialogs.QPInsertSlideDlg;
import com.qo.android.quickpoint.reorder.ReorderScrollView;
import com.qo.android.quickpoint.reorder.ReorderView;

/**
 * The work of the thread "insert": inserts a slide (a duplicate of the current one, or a layout of
 * a theme) or moves the slide dragged in the sorter, then closes the progress dialog on the UI
 * thread. The model tells the editor of the change.
 */
public class InsertRunnable implements Runnable {

    private QPInsertSlideDlg.GridItemListener listener;
    private ReorderView reorderView;

    public InsertRunnable(QPInsertSlideDlg.GridItemListener listener) {
        this.listener = listener;
    }

    public InsertRunnable(ReorderView reorderView) {
        this.reorderView = reorderView;
    }

    @Override
    public void run() {
        if (listener != null) {
            try {
                int index = QPInsertSlideDlg.getInsertIndex(listener.owner);
                if (listener.themeName == null) {
                    listener.presentation.duplicateSlide(index);
                } else {
                    listener.presentation.insertSlide(index, listener.themeName, listener.slideIndex);
                }
            } catch (Exception e) {
                Log.e("InsertRunnable", "insert slide", e);
            }
            listener.app.getUiHandler().post(() -> {
                listener.progressTask.dismiss();
                QPInsertSlideDlg.setInsertInProgress(false);
            });
        } else {
            ReorderScrollView scrollView = (ReorderScrollView) reorderView.getParent();
            scrollView.scrollLocked = true;
            reorderView.reorderHost.moveSlide(reorderView.originalPosition, reorderView.draggedPosition);
            reorderView.post(() -> {
                reorderView.sortProgressDialog.dismiss();
                scrollView.scrollLocked = false;
            });
        }
    }
}
