package unnamed;

import android.content.Context;
import android.view.View;

import com.qo.android.quickcommon.ui.ButtonsFloatingToolbar;
import com.qo.android.quicksheet.QSSheetGridControl;
import com.qo.android.quicksheet.copypaste.CutClickListener;
import com.qo.android.quicksheet.copypaste.CopyClickListener;
import com.qo.android.quicksheet.copypaste.PasteClickListener;

/**
 * The floating cut, copy and paste toolbar over a selected range: shown when a range is selected,
 * hidden for a single cell, while the sheet moves and after cut or paste.
 */
public class SelectionToolbarControl implements ActionListener {

    public final View view;
    private final ButtonsFloatingToolbar toolbar;
    private final QSSheetGridControl sheet;

    public SelectionToolbarControl(Context context, ButtonsFloatingToolbar toolbar, SheetDocument document,
            QSSheetGridControl sheet) {
        this.toolbar = toolbar;
        this.view = toolbar;
        this.sheet = sheet;
        toolbar.getButton(0).setOnClickListener(new CutClickListener(this, context, document, toolbar));
        toolbar.getButton(1).setOnClickListener(new CopyClickListener(this, context, document));
        toolbar.getButton(2).setOnClickListener(new PasteClickListener(this, context, document, toolbar));
    }

    public static void dismiss(SelectionToolbarControl control) {
        control.hide(false);
    }

    /** Hides the toolbar; deferred: only while the sheet moves. */
    public void hide(boolean deferred) {
        toolbar.hide();
    }

    public void show() {
        if (!sheet.readOnly) {
            toolbar.show();
        }
    }

    @Override
    public void onSelectionChanged(CellRange range) {
        if (range.isSingleCell()) {
            hide(false);
        } else {
            show();
        }
    }

    @Override
    public void onSelectionModeChanged(int mode) {
    }
}
