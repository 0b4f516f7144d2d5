package unnamed;

/** Fills the font tab from the selection, off the UI thread. */
public class IniterRunnable implements Runnable {

    private final QSFontFormatTabViewIniter initer;

    public IniterRunnable(QSFontFormatTabViewIniter initer) {
        this.initer = initer;
    }

    @Override
    public void run() {
        initer.init();
    }
}
