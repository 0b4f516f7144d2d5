package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.QSSheetGridControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Finds text in the active sheet: the cells whose shown text or input (constant or formula) holds
 * the pattern, letter case aside, in row order. The search runs on the caller's (worker) thread;
 * the cursor moves to a match, and the matches are marked, on the main thread.
 */
public class FindController {

    /** Whether a search is under way (a second one is not started meanwhile). */
    public volatile boolean isSearching;
    /** The marked matches of the last search. */
    public final Set<MatchHighlighter> highlights = Collections.synchronizedSet(new LinkedHashSet<MatchHighlighter>());

    private final QSSheetGridControl sheet;
    private final Handler main = new Handler(Looper.getMainLooper());
    private List<CellPosition> matches = new ArrayList<>();
    private String lastRegex;
    private int lastSheet = -1;

    public FindController(QSSheetGridControl sheet) {
        this.sheet = sheet;
    }

    /** A search bar's search: a new text finds anew; the same text moves to the next (or previous) match. */
    public void search(String text, boolean forward) {
        String regex = PatternUtils.toRegex(text);
        if (regex.equals(lastRegex) && lastSheet == sheet.document.getSheetId() && !matches.isEmpty()) {
            main.post(() -> move(forward));
        } else {
            find(regex, forward);
        }
    }

    /** Finds the cells matching regex and goes to the first at or after the active cell. */
    public void find(String regex) {
        find(regex, true);
    }

    private void find(String regex, boolean forward) {
        isSearching = true;
        try {
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            List<CellPosition> found = matches(sheet.document, pattern);
            main.post(() -> {
                lastRegex = regex;
                lastSheet = sheet.document.getSheetId();
                matches = found;
                mark();
                if (found.isEmpty()) {
                    onNotFound();
                } else {
                    goTo(forward ? firstFrom(true) : firstFrom(false));
                }
            });
        } finally {
            isSearching = false;
        }
    }

    /** The cells of the active sheet matching, in row order. */
    static List<CellPosition> matches(SheetDocument document, Pattern pattern) {
        List<CellPosition> found = new ArrayList<>();
        Worksheet ws = document.getActiveSheet();
        // copies: the main thread may edit the sheet meanwhile
        for (SheetRow row : new ArrayList<>(ws.rows.values())) {
            for (CellValue cell : sorted(row)) {
                if (matches(cell, pattern)) {
                    found.add(new CellPosition(cell.getRow(), cell.getColumn(), document.getSheetId()));
                }
            }
        }
        return found;
    }

    /** A row's cells, left to right. */
    static List<CellValue> sorted(SheetRow row) {
        List<CellValue> cells = new ArrayList<>();
        for (CellValue cell : new ArrayList<>(row.getCells())) {
            if (cell != null) {
                cells.add(cell);
            }
        }
        cells.sort((a, b) -> Integer.compare(a.getColumn(), b.getColumn()));
        return cells;
    }

    static boolean matches(CellValue cell, Pattern pattern) {
        String shown = cell.getDisplayText();
        String input = cell.getInput();
        return shown != null && pattern.matcher(shown).find() || input != null && pattern.matcher(input).find();
    }

    /** Goes to the next match after the active cell (the first again after the last). */
    public void findNext() {
        main.post(() -> move(true));
    }

    private void move(boolean forward) {
        if (matches.isEmpty()) {
            onNotFound();
            return;
        }
        goTo(forward ? after() : before());
    }

    /** The first match at (or after) the active cell; with forward false, the last at or before it. */
    private int firstFrom(boolean forward) {
        int row = sheet.document.getActiveRow();
        int column = sheet.document.getActiveColumn();
        if (forward) {
            for (int i = 0; i < matches.size(); i++) {
                if (compare(matches.get(i), row, column) >= 0) {
                    return i;
                }
            }
            return 0;
        }
        for (int i = matches.size() - 1; i >= 0; i--) {
            if (compare(matches.get(i), row, column) <= 0) {
                return i;
            }
        }
        return matches.size() - 1;
    }

    private int after() {
        int row = sheet.document.getActiveRow();
        int column = sheet.document.getActiveColumn();
        for (int i = 0; i < matches.size(); i++) {
            if (compare(matches.get(i), row, column) > 0) {
                return i;
            }
        }
        return 0;
    }

    private int before() {
        int row = sheet.document.getActiveRow();
        int column = sheet.document.getActiveColumn();
        for (int i = matches.size() - 1; i >= 0; i--) {
            if (compare(matches.get(i), row, column) < 0) {
                return i;
            }
        }
        return matches.size() - 1;
    }

    private static int compare(CellPosition p, int row, int column) {
        return p.row != row ? Integer.compare(p.row, row) : Integer.compare(p.column, column);
    }

    private void goTo(int index) {
        CellPosition p = matches.get(index);
        sheet.moveCursorTo(p.row, p.column);
        sheet.quicksheet.setStatusText(sheet.quicksheet.getString(ResourceHelper.getStringId("qs_find_match"),
                index + 1, matches.size()));
    }

    /** Marks the matches on the sheet (the earlier marks go). */
    private void mark() {
        synchronized (highlights) {
            highlights.clear();
            for (CellPosition p : matches) {
                highlights.add(new MatchHighlighter(p, highlights, this::redraw));
            }
        }
        redraw();
    }

    private void redraw() {
        if (sheet.sheetView != null) {
            sheet.sheetView.postInvalidate();
        }
    }

    /** Takes the marks off and forgets the last search. */
    public void clear() {
        synchronized (highlights) {
            highlights.clear();
        }
        matches = new ArrayList<>();
        lastRegex = null;
        redraw();
    }

    public void onNotFound() {
        sheet.quicksheet.setStatusText(sheet.quicksheet.getString(ResourceHelper.getStringId("qs_find_not_found")));
    }

    public List<CellPosition> getMatches() {
        return matches;
    }

    Handler getHandler() {
        return main;
    }
}
