package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;

/** The undo and redo history of the open spreadsheet. */
public class ActionHistory {

    private static final ActionHistory INSTANCE = new ActionHistory();
    private static final int LIMIT = 100;
    private final Deque<SheetEditAction> undo = new ArrayDeque<>();
    private final Deque<SheetEditAction> redo = new ArrayDeque<>();

    public static ActionHistory getInstance() {
        return INSTANCE;
    }

    /** Records a done action; what could be redone is dropped. */
    public synchronized void add(SheetEditAction action) {
        undo.push(action);
        while (undo.size() > LIMIT) {
            undo.removeLast();
        }
        redo.clear();
    }

    public synchronized boolean canUndo() {
        return !undo.isEmpty();
    }

    public synchronized boolean canRedo() {
        return !redo.isEmpty();
    }

    /** Undoes the last action and returns it; null when there is none. */
    public synchronized SheetEditAction undo() {
        if (undo.isEmpty()) {
            return null;
        }
        SheetEditAction action = undo.pop();
        action.undo();
        redo.push(action);
        return action;
    }

    public synchronized SheetEditAction redo() {
        if (redo.isEmpty()) {
            return null;
        }
        SheetEditAction action = redo.pop();
        action.perform();
        undo.push(action);
        return action;
    }

    public synchronized void clear() {
        undo.clear();
        redo.clear();
    }
}
