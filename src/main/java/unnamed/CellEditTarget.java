/*
 * Splices the range the user picks into the formula bar's text. It keeps the span of its last
 * insertion and the text it produced. While the bar still holds exactly that text, the next pick
 * overwrites the span. Once the text changes, the next pick is inserted at the cursor.
 */
package unnamed;

import com.qo.android.quicksheet.QSBarControl;
import com.qo.android.quicksheet.QSSheetGridControl;

/**
 * Puts the range picked while a formula is edited into the formula at the cursor; a range picked
 * right after replaces the one put before.
 */
public class CellEditTarget implements SelectionListener {

    private final QSSheetGridControl sheet;
    private int insertStart = -1;
    private int insertEnd = -1;
    private String lastText;

    public CellEditTarget(QSSheetGridControl sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onSelectionChanged(CellRange range) {
        QSBarControl bar = sheet.cellGrid.formulaBar;
        String text = bar.getText();
        String reference = range.toString();
        int start;
        int end;
        // Only an untouched result may be overwritten. Any typing makes the text differ from
        // lastText, so the new reference is added instead.
        if (text.equals(lastText) && insertStart >= 0) {
            start = insertStart;
            end = insertEnd;
        } else {
            // The cursor is clamped into the text. A cursor at 0 counts as the end, so the
            // reference is appended.
            start = Math.max(0, Math.min(bar.getSelectionStart(), text.length()));
            if (start == 0) {
                start = text.length();
            }
            end = start;
        }
        String newText = text.substring(0, start) + reference + text.substring(end);
        insertStart = start;
        // Example: "=SUM(" with the cursor at 5 and a 2-character reference gives span 5..7. The
        // next 5-character pick replaces 5..7, giving span 5..10, and the cursor goes to 10.
        insertEnd = start + reference.length();
        lastText = newText;
        bar.setText(newText);
        bar.getBarView().setSelection(insertEnd);
    }
}
