package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.QSSheetGridControl;
import com.qo.android.quicksheet.actions.ActionsFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces text in the active sheet's cell inputs (constants and formulas), letter case aside:
 * once (the found cell, then on to the next match) or everywhere as one undoable step. The new
 * texts are worked out on a worker thread; the cells change on the main thread.
 */
public class ReplaceController {

    /** Told when a replace starts and when it is done. */
    public interface ReplaceListener {
        void onReplaceStarted(ReplaceController controller);

        void onReplaceDone(int count);
    }

    /** The cell replacing starts from: the active cell. */
    public final class Cursor {
        public int getRow() {
            return sheet.document.getActiveRow();
        }

        public int getColumn() {
            return sheet.document.getActiveColumn();
        }
    }

    public String searchText;
    public String replaceText;
    public final Cursor cursor = new Cursor();
    public ReplaceListener listener;
    /** The find marks, cleared before a replace everywhere. */
    public final Set<MatchHighlighter> highlights;

    private final QSSheetGridControl sheet;
    private final Handler main = new Handler(Looper.getMainLooper());
    private CellPosition found;

    public ReplaceController(QSSheetGridControl sheet, FindController find) {
        this.sheet = sheet;
        this.highlights = find.highlights;
    }

    /** Finds the first cell at or after (row, column) whose input holds the pattern (wrapping round). */
    public boolean find(Pattern pattern, int row, int column) {
        found = null;
        List<CellValue> after = new ArrayList<>();
        List<CellValue> before = new ArrayList<>();
        for (SheetRow r : new ArrayList<>(sheet.document.getActiveSheet().rows.values())) {
            for (CellValue cell : FindController.sorted(r)) {
                boolean isAfter = cell.getRow() > row || cell.getRow() == row && cell.getColumn() >= column;
                (isAfter ? after : before).add(cell);
            }
        }
        after.addAll(before);
        for (CellValue cell : after) {
            if (cell.getInput() != null && pattern.matcher(cell.getInput()).find()) {
                found = new CellPosition(cell.getRow(), cell.getColumn(), sheet.document.getSheetId());
                return true;
            }
        }
        return false;
    }

    public void onNotFound() {
        sheet.quicksheet.setStatusText(sheet.quicksheet.getString(ResourceHelper.getStringId("qs_find_not_found")));
    }

    private Pattern pattern(String regex) {
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private String replaced(String input, Pattern pattern) {
        return pattern.matcher(input).replaceAll(Matcher.quoteReplacement(replaceText));
    }

    /** Replaces in the found cell, then goes on to the next cell that holds the text. */
    public void replaceOnce(String regex) {
        CellPosition cell = found;
        if (cell == null) {
            return;
        }
        Pattern pattern = pattern(regex);
        CellValue value = sheet.document.getActiveSheet().getCell(cell.row, cell.column);
        String input = value != null ? value.getInput() : null;
        if (input == null) {
            return;
        }
        String text = replaced(input, pattern);
        main.post(() -> {
            ActionsFactory.getInstance().performAction(ActionsFactory.getInstance().createCellContentChangeAction(
                    cell, input, text, cell.sheetId, false));
            sheet.refreshGrid();
            int next = cell.column + 1;
            if (find(pattern, cell.row, next)) {
                sheet.moveCursorTo(found.row, found.column);
            } else {
                sheet.moveCursorTo(cell.row, cell.column);
            }
            done(1);
        });
    }

    /** Replaces in every cell that holds the text, as one step to undo. */
    public void replaceAll(String regex) {
        Pattern pattern = pattern(regex);
        int sheetId = sheet.document.getSheetId();
        TreeMap<Long, String[]> changes = new TreeMap<>();
        for (SheetRow r : new ArrayList<>(sheet.document.getActiveSheet().rows.values())) {
            for (CellValue cell : FindController.sorted(r)) {
                String input = cell.getInput();
                if (input != null && pattern.matcher(input).find()) {
                    changes.put(((long) cell.getRow() << 32) | cell.getColumn(), new String[] {input, replaced(input, pattern)});
                }
            }
        }
        main.post(() -> {
            if (changes.isEmpty()) {
                onNotFound();
                done(0);
                return;
            }
            List<SheetEditAction> actions = new ArrayList<>();
            for (java.util.Map.Entry<Long, String[]> e : changes.entrySet()) {
                CellPosition p = new CellPosition((int) (e.getKey() >> 32), (int) (long) e.getKey(), sheetId);
                actions.add(ActionsFactory.getInstance().createCellContentChangeAction(p, e.getValue()[0],
                        e.getValue()[1], sheetId, false));
            }
            ActionsFactory.getInstance().performAction(ActionsFactory.getInstance().createComplexAction(actions));
            sheet.refreshGrid();
            done(changes.size());
        });
    }

    private void done(int count) {
        if (count > 0) {
            sheet.quicksheet.setStatusText(sheet.quicksheet.getString(ResourceHelper.getStringId("qs_replaced"), count));
        }
        if (listener != null) {
            listener.onReplaceDone(count);
        }
    }
}
