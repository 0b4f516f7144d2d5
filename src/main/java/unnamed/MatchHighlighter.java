package unnamed;

import java.util.Set;

/** A found cell, shown marked on the sheet until cleared. */
public class MatchHighlighter {

    public final CellPosition position;
    private final Set<MatchHighlighter> owner;
    private final Runnable redraw;

    MatchHighlighter(CellPosition position, Set<MatchHighlighter> owner, Runnable redraw) {
        this.position = position;
        this.owner = owner;
        this.redraw = redraw;
    }

    /** Takes the mark off the sheet. */
    public void clear() {
        synchronized (owner) {
            owner.remove(this);
        }
        redraw.run();
    }
}
