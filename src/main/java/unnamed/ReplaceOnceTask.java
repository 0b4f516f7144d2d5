package unnamed;

/** The replace bar's Replace, on its own thread. */
public class ReplaceOnceTask implements Runnable {

    private final ReplaceController controller;
    private final String regex;

    public ReplaceOnceTask(ReplaceController controller, String regex) {
        this.controller = controller;
        this.regex = regex;
    }

    @Override
    public void run() {
        controller.replaceOnce(regex);
    }
}
