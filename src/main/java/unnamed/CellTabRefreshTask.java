/*
 * Wraps CellTabHelper.refresh in a Runnable, so refilling the cell tab can be posted as a task.
 */
package unnamed;

/** Fills the cell tab again. */
public class CellTabRefreshTask implements Runnable {

    private final CellTabHelper helper;

    public CellTabRefreshTask(CellTabHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.refresh();
    }
}
