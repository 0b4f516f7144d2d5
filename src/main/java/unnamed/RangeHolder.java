/*
 * Gives the drawings list of whichever sheet is active, looked up afresh on each getRanges call.
 */
package unnamed;

import java.util.List;

/** The drawings of the active sheet. */
public class RangeHolder {

    private final SheetDocument document;

    RangeHolder(SheetDocument document) {
        this.document = document;
    }

    public List<CellRef> getRanges() {
        return document.getActiveSheet().drawings;
    }
}
