package unnamed;

/** Ctrl+I: italic on or off for the selected cells. */
public class ItalicShortcutAction implements Runnable {

    private final ActionDispatcher dispatcher;

    public ItalicShortcutAction(ActionDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.host.getToolbox().applyItalic();
    }
}
