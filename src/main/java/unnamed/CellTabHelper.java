package unnamed;

import android.content.Context;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.actions.ActionsFactory;
import com.qo.android.quicksheet.dragtoolbox.control.QSCellTabView;

/**
 * Fills the cell tab from the selection: the row height (points) and column width (characters),
 * whether autofit can work, merge or unmerge, and hide or unhide (13 hide, 17 unhide).
 */
public class CellTabHelper {

    public final View view;
    private final QSCellTabView tab;
    private final SheetDocument document;
    private final Context context;

    public CellTabHelper(Context context, QSCellTabView tab, SheetDocument document) {
        this.context = context;
        this.tab = tab;
        this.view = tab;
        this.document = document;
    }

    /** Whether a cell shows text; formulas count only when asked. */
    public boolean hasText(CellValue value, boolean formulas) {
        return value != null && value.value != null && !value.getDisplayText().isEmpty()
                && (formulas || value.formula == null);
    }

    /** Whether a range is exactly one merged range of the active sheet. */
    public static boolean isExactlyMerged(CellStyle style, CellRange range) {
        SheetDocument document = ActionsFactory.getInstance().getDocument();
        for (CellRange m : document.getActiveSheet().merges) {
            if (m.top == range.top && m.left == range.left && m.bottom == range.bottom && m.right == range.right) {
                return true;
            }
        }
        return false;
    }

    public void refresh() {
        CellRange s = document.selection;
        tab.setHeightValue(document.getRowHeight(s.top));
        tab.setWidthValue(document.getColumnWidth(s.left) / 7.0);
        boolean rowText = false;
        SheetRow row = document.getRow(s.top);
        if (row != null) {
            for (CellValue v : row.getCells()) {
                rowText |= hasText(v, false);
            }
        }
        boolean columnText = false;
        for (SheetRow r : document.getRows()) {
            columnText |= hasText(r.getCell(s.left), false);
        }
        tab.setHeightAutofitEnabled(rowText);
        tab.setWidthAutofitEnabled(columnText);
        boolean merged = document.isMergedAt(s.top, s.left);
        tab.setMergeButton(context.getString(ResourceHelper.getStringId(merged && (s.isSingleCell() || isExactlyMerged(null, s)) ? "qs_unmerge"
                : "qs_merge")),
                !s.isSingleCell() || merged);
        tab.rowHideMode = hidden(document.getActiveSheet().hiddenRows, s.top, s.bottom) ? 17 : 13;
        tab.columnHideMode = hidden(document.getActiveSheet().hiddenColumns, s.left, s.right) ? 17 : 13;
        tab.hideRowsButton.setText(ResourceHelper.getStringId(tab.rowHideMode == 17 ? "qs_unhide_rows" : "qs_hide_rows"));
        tab.hideColumnsButton.setText(ResourceHelper.getStringId(tab.columnHideMode == 17 ? "qs_unhide_columns"
                : "qs_hide_columns"));
    }

    /** Whether hidden indexes lie in first..last, or right next to it (to unhide them). */
    private static boolean hidden(java.util.TreeSet<Integer> set, int first, int last) {
        Integer next = set.ceiling(Math.max(0, first - 1));
        return next != null && next <= Math.min(last + 1, Integer.MAX_VALUE - 1);
    }
}
