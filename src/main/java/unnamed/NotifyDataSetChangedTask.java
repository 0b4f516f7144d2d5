package unnamed;

import com.qo.android.filesystem.FileObjectAdapter;

/**
 * Shows the adapter's new contents: its observer methods are no-ops, so the list hears of a change
 * only by being handed the adapter again.
 */
public class NotifyDataSetChangedTask implements Runnable {

    private final FileObjectAdapter adapter;

    public NotifyDataSetChangedTask(FileObjectAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        adapter.fileManager.fileListView.setAdapter(adapter);
    }
}
