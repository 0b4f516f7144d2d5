package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.QSSheetGridControl;
import com.qo.android.quicksheet.Quicksheet;

import java.util.ArrayList;
import java.util.List;

/** The menu a long press on a cell opens: cut, copy, paste, clear and format the selected cells. */
public class ContextMenuDialog {

    private static final String[] ITEMS = {"menu_quicksheet_cut", "menu_quicksheet_copy", "menu_quicksheet_paste",
            "menu_quicksheet_clear", "menu_quicksheet_number_format"};
    private static final String[] LABELS = {"qs_menu_cut", "qs_menu_copy", "qs_menu_paste", "qs_menu_clear", "qs_menu_number_format"};

    public final Dialog dialog;

    public ContextMenuDialog(Quicksheet quicksheet, SheetDocument document, QSSheetGridControl sheet) {
        List<Integer> items = getMenuItems(document);
        CharSequence[] labels = new CharSequence[items.size()];
        int[] ids = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            labels[i] = quicksheet.getString(ResourceHelper.getStringId(LABELS[items.get(i)]));
            ids[i] = ResourceHelper.getMenuItemId(ITEMS[items.get(i)]);
        }
        dialog = new AlertDialog.Builder(quicksheet).setTitle(document.selection.toString())
                .setItems(labels, (d, which) -> quicksheet.handleExtendedOptionsItemSelected(ids[which])).create();
    }

    /** The items for the selection: all of them, paste only when the clipboard holds cells. */
    public static List<Integer> getMenuItems(SheetDocument document) {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < ITEMS.length; i++) {
            if (i != 2 || ClipboardActions.hasContent()) {
                items.add(i);
            }
        }
        return items;
    }

    /** Whether the menu has something to offer: not on a read-only sheet. */
    public static boolean shouldShow(QSSheetGridControl sheet, List<Integer> items) {
        return !sheet.readOnly && !items.isEmpty();
    }
}
