package unnamed;

/** The replace bar's Find, on the search thread. */
public class FindTask implements Runnable {

    private final FindController controller;
    private final String regex;

    public FindTask(FindController controller, String regex) {
        this.controller = controller;
        this.regex = regex;
    }

    @Override
    public void run() {
        controller.find(regex);
    }
}
