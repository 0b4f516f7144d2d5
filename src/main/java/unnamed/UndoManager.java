package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The undo history of the open document: the editor adds each action it has done; undo takes back
 * the last one, redo makes the last one taken back again. A new action drops what could be redone.
 */
public class UndoManager {

    private static final UndoManager instance = new UndoManager();

    private final Deque<UndoAction> undoActions = new ArrayDeque<>();
    private final Deque<UndoAction> redoActions = new ArrayDeque<>();
    private final Set<UndoActionListener> actionListeners = new LinkedHashSet<>();
    private final Set<UndoRedoAvailabilityListener> availabilityListeners = new LinkedHashSet<>();

    public static UndoManager getInstance() {
        return instance;
    }

    public synchronized boolean canUndo() {
        return !undoActions.isEmpty();
    }

    public synchronized boolean canRedo() {
        return !redoActions.isEmpty();
    }

    /** Listens to undo and redo runs; a listener added again is told once. */
    public synchronized void addUndoActionListener(UndoActionListener listener) {
        actionListeners.add(listener);
    }

    public synchronized void removeUndoActionListener(UndoActionListener listener) {
        actionListeners.remove(listener);
    }

    public synchronized void addUndoRedoAvailabilityListener(UndoRedoAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    public synchronized void removeUndoRedoAvailabilityListener(UndoRedoAvailabilityListener listener) {
        availabilityListeners.remove(listener);
    }

    /** Starts the history of a newly opened document: no actions and no listeners. */
    public synchronized void clear() {
        undoActions.clear();
        redoActions.clear();
        actionListeners.clear();
        availabilityListeners.clear();
    }

    /** Adds an action the editor has just done. */
    public void add(UndoAction action) {
        synchronized (this) {
            undoActions.push(action);
            redoActions.clear();
        }
        notifyAvailability();
    }

    public void undo() {
        run(undoActions, redoActions, true);
    }

    public void redo() {
        run(redoActions, undoActions, false);
    }

    private void run(Deque<UndoAction> from, Deque<UndoAction> to, boolean undo) {
        UndoAction action;
        UndoActionListener[] listeners;
        synchronized (this) {
            if (from.isEmpty()) {
                return;
            }
            action = from.pop();
            listeners = actionListeners.toArray(new UndoActionListener[0]);
        }
        for (UndoActionListener listener : listeners) {
            listener.onUndoActionStarted(action);
        }
        if (undo) {
            action.undo();
        } else {
            action.redo();
        }
        synchronized (this) {
            to.push(action);
        }
        for (UndoActionListener listener : listeners) {
            listener.onUndoActionFinished(action);
        }
        notifyAvailability();
    }

    private void notifyAvailability() {
        boolean canUndo;
        boolean canRedo;
        UndoRedoAvailabilityListener[] listeners;
        synchronized (this) {
            canUndo = canUndo();
            canRedo = canRedo();
            listeners = availabilityListeners.toArray(new UndoRedoAvailabilityListener[0]);
        }
        for (UndoRedoAvailabilityListener listener : listeners) {
            listener.onUndoAvailable(canUndo);
            listener.onRedoAvailable(canRedo);
        }
    }
}
