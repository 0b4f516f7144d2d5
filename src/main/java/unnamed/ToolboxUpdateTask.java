package unnamed;

/**
 * Keeps a sheet toolbar's Undo and Redo in step with the undo history on its own: while the
 * toolbar's owner view is in its window, it looks at the history every few tenths of a second and,
 * when what can be undone or redone has changed, has the toolbar update on the UI thread.
 */
public class ToolboxUpdateTask implements Runnable {

    private static final long PERIOD_MS = 300;

    private final BasePopup popup;
    private final ToolboxUpdateListener toolbox;

    public <T extends BasePopup & ToolboxUpdateListener> ToolboxUpdateTask(T toolbox) {
        this.popup = toolbox;
        this.toolbox = toolbox;
    }

    @Override
    public void run() {
        Boolean canUndo = null;
        Boolean canRedo = null;
        while (popup.parentView.isAttachedToWindow()) {
            boolean undo = ActionHistory.getInstance().canUndo();
            boolean redo = ActionHistory.getInstance().canRedo();
            if (!Boolean.valueOf(undo).equals(canUndo) || !Boolean.valueOf(redo).equals(canRedo)) {
                canUndo = undo;
                canRedo = redo;
                popup.parentView.post(toolbox::onToolboxUpdate);
            }
            try {
                Thread.sleep(PERIOD_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
