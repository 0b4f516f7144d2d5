package unnamed;

/** Ctrl+I: italic on or off for the selected cells. */
public class FilterAction implements Runnable {

    private final ActionDispatcher dispatcher;

    public FilterAction(ActionDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.host.getToolbox().applyItalic();
    }
}
