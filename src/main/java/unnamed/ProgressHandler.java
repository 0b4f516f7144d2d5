package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filemanager.LormelioFileManager;

/**
 * The file manager's messages, on the UI thread:
 * 0 a special folder was entered (it offers no selection toolbar);
 * 31 scroll to row arg1;
 * 44 error dialog, title arg1, text obj (a String) or arg2 (a string id), then the list reloads;
 * 45 selection state arg1 (1: rows are checked, the toolbar shows; 0: it hides);
 * 46 refresh: the selection is cleared and the folder reloaded.
 */
public class ProgressHandler extends Handler {

    private final LormelioFileManager manager;

    public ProgressHandler(LormelioFileManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    private View toolbar() {
        return manager.findViewById(ResourceHelper.getViewId("file_list_toolbar"));
    }

    private void reload() {
        manager.clipboard.clearSelection();
        manager.fileAdapter.loadDirectory(null, false, false);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                toolbar().setVisibility(View.GONE);
                break;
            case 31:
                manager.scrollToPosition(message.arg1);
                break;
            case 44:
                DialogBuilder dialog = DialogBuilder.with(manager).setTitle(message.arg1);
                if (message.obj instanceof String) {
                    dialog.setMessage((String) message.obj);
                } else {
                    dialog.setMessage(message.arg2);
                }
                dialog.setPositiveButton(android.R.string.ok, null).build().show();
                reload();
                break;
            case 45:
                toolbar().setVisibility(message.arg1 == 1 ? View.VISIBLE : View.GONE);
                if (message.arg1 == 1) {
                    LormelioFileManager.scrollToLastSelected(manager);
                }
                break;
            case 46:
                reload();
                break;
        }
    }
}
