package unnamed;

import com.qo.android.quicksheet.QSSheetGridControl;
import com.qo.android.quicksheet.Quicksheet;

/** The floating toolbar's buttons: cut, copy and paste, laid out in up to columns per row. */
public class ToolbarProvider {

    public static final String[] LABELS = {"qs_menu_cut", "qs_menu_copy", "qs_menu_paste"};
    public int columns = 3;
    final QSSheetGridControl sheet;
    final SheetDocument document;
    final Quicksheet quicksheet;

    public ToolbarProvider(QSSheetGridControl sheet, SheetDocument document, Quicksheet quicksheet) {
        this.sheet = sheet;
        this.document = document;
        this.quicksheet = quicksheet;
    }

    /** The string resource names of the buttons' labels. */
    public String[] getButtonLabels() {
        return LABELS;
    }
}
