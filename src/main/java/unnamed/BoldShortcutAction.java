package unnamed;

/** Ctrl+B: bold on or off for the selected cells. */
public class BoldShortcutAction implements Runnable {

    private final ActionDispatcher dispatcher;

    public BoldShortcutAction(ActionDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.host.getToolbox().applyBold();
    }
}
