/*
 * Keeps one copied block of cells in static fields, shared by every instance, so a later paste can
 * tell its own copy from other clipboard text. copy() reads the active sheet into a grid of cell
 * copies plus a tab-separated text and puts that text on the system clipboard. cut() copies, then
 * records the source sheet and the copied area. paste() uses the kept grid while the clipboard
 * text matches it, otherwise parses the text. It then runs one complex action that first empties a
 * pending cut source and then writes the cells at the target.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.qo.android.quicksheet.actions.ActionsFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Cut, copy and paste of cell ranges. The cells go to the system clipboard as tab-separated text;
 * the editor also keeps them whole (formulas and styles) and pastes them so while the clipboard
 * still holds that text. A cut range is emptied when it is pasted.
 */
public class ClipboardActions {

    private static Context context;
    private static String copiedText;
    private static CellValue[][] copiedCells;
    private static CellRange cutRange;
    private static Worksheet cutSheet;

    public ClipboardActions(Context context) {
        // The application context is kept so the static methods can reach the clipboard; until an
        // instance is made, hasContent() returns false.
        ClipboardActions.context = context.getApplicationContext();
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** Copies a range (cut to the laid-out cells). */
    public static void copy(SheetDocument document, CellRange range) {
        // The range is clamped to the sheet's rows and columns, e.g. rows 0..999 on a 20-row sheet
        // copy rows 0..19.
        int bottom = Math.min(range.bottom, document.getRowCount() - 1);
        int right = Math.min(range.right, document.getColumnCount() - 1);
        // A range wholly past the last row or column becomes empty: bottom = top - 1 gives a grid
        // of zero rows and an empty text.
        if (bottom < range.top || right < range.left) {
            bottom = range.top - 1;
            right = range.left - 1;
        }
        Worksheet sheet = document.getActiveSheet();
        CellValue[][] cells = new CellValue[bottom - range.top + 1][right - range.left + 1];
        StringBuilder text = new StringBuilder();
        for (int r = range.top; r <= bottom; r++) {
            for (int c = range.left; c <= right; c++) {
                CellValue cell = sheet.getCell(r, c);
                cells[r - range.top][c - range.left] = cell != null ? cell.copy() : null;
                // Tabs go only between columns and newlines only between rows, so a 2x2 block
                // reads "a\tb\nc\td" with no trailing separator.
                text.append(cell != null ? cell.getDisplayText() : "").append(c < right ? "\t" : "");
            }
            text.append(r < bottom ? "\n" : "");
        }
        copiedCells = cells;
        copiedText = text.toString();
        // A plain copy drops any earlier cut, so pasting it leaves the old source alone.
        cutRange = null;
        clipboard().setPrimaryClip(ClipData.newPlainText("cells", copiedText));
    }

    public void cut(SheetDocument document, CellRange range) {
        copy(document, range);
        // Nothing was copied, so no source is marked for emptying.
        if (copiedCells.length == 0) {
            return;
        }
        cutSheet = document.getActiveSheet();
        cutRange = new CellRange(range.top, range.left, range.top + copiedCells.length - 1,
                range.left + copiedCells[0].length - 1, range.sheetIndex);
    }

    /** Whether there is something to paste. */
    public static boolean hasContent() {
        return context != null && clipboard().hasPrimaryClip() && clipboard().getPrimaryClip().getItemCount() > 0;
    }

    /** Pastes at a range's first cell, as one action. */
    public void paste(CellRange target) {
        if (!hasContent()) {
            return;
        }
        CharSequence clip = clipboard().getPrimaryClip().getItemAt(0).coerceToText(context);
        String text = clip != null ? clip.toString() : "";
        // The kept grid is used only when the clipboard still holds exactly the text this class
        // put there; anything else is read as typed input.
        CellValue[][] cells = text.equals(copiedText) ? copiedCells : parse(text);
        if (cells.length == 0) {
            return;
        }
        ActionsFactory factory = ActionsFactory.getInstance();
        SheetDocument document = factory.getDocument();
        Worksheet sheet = document.getActiveSheet();
        CellRange area = new CellRange(target.top, target.left, target.top + cells.length - 1,
                target.left + cells[0].length - 1, document.getSheetId());
        List<SheetEditAction> actions = new ArrayList<>();
        CellRange source = cutRange;
        Worksheet sourceSheet = cutSheet;
        // The source is emptied only if the clipboard still holds the cut text. This action is
        // added before the write, so a target that overlaps the source keeps the pasted cells.
        if (source != null && text.equals(copiedText)) {
            actions.add(new SheetEditAction(sourceSheet, source, false, () -> {
                for (int r = source.top; r <= source.bottom; r++) {
                    for (int c = source.left; c <= source.right; c++) {
                        sourceSheet.putCell(r, c, null);
                    }
                }
            }));
            // Cleared so a second paste of the same cut does not empty the source again.
            cutRange = null;
        }
        actions.add(new SheetEditAction(sheet, area, false, () -> {
            for (int r = 0; r < cells.length; r++) {
                for (int c = 0; c < cells[r].length; c++) {
                    sheet.putCell(area.top + r, area.left + c, cells[r][c]);
                }
            }
        }));
        factory.performAction(factory.createComplexAction(actions));
    }

    /** Cells from tab-separated text, each taken as typed. */
    private static CellValue[][] parse(String text) {
        if (text.isEmpty()) {
            return new CellValue[0][];
        }
        // The -1 limit keeps trailing empty fields, so "1\t\t2\n3" gives 2 rows and 3 columns.
        String[] lines = text.split("\r?\n", -1);
        int columns = 0;
        for (String line : lines) {
            columns = Math.max(columns, line.split("\t", -1).length);
        }
        CellValue[][] cells = new CellValue[lines.length][columns];
        for (int r = 0; r < lines.length; r++) {
            String[] parts = lines[r].split("\t", -1);
            for (int c = 0; c < parts.length; c++) {
                // Empty fields stay null, as do the missing columns of short lines.
                if (!parts[c].isEmpty()) {
                    cells[r][c] = new CellValue(r, c);
                    cells[r][c].setInput(parts[c]);
                }
            }
        }
        return cells;
    }
}
