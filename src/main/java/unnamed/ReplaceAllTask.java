package unnamed;

/** The replace bar's Replace all, on its own thread. */
public class ReplaceAllTask implements Runnable {

    private final ReplaceController controller;
    private final String regex;

    public ReplaceAllTask(ReplaceController controller, String regex) {
        this.controller = controller;
        this.regex = regex;
    }

    @Override
    public void run() {
        controller.replaceAll(regex);
    }
}
