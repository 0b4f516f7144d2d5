package unnamed;

/** Ctrl+U: underline on or off for the selected cells. */
public class UnderlineShortcutAction implements Runnable {

    private final ActionDispatcher dispatcher;

    public UnderlineShortcutAction(ActionDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.host.getToolbox().applyUnderline();
    }
}
