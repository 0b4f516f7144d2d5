package unnamed;

import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quicksheet.actions.ActionsFactory;
import com.qo.android.quicksheet.dragtoolbox.control.QOAlignTabView;

/**
 * The alignment tab: the alignment and text wrapping of the selected cells, shown from the active
 * cell and applied as one undoable action per change. The alignment widget's codes run down its
 * columns (left 1-3, centre 4-6, right 7-9, each top, middle, bottom); 10, 13 and 12 justify at
 * the top, middle and bottom.
 */
public class ShapeTabControl implements AlignSettingsListener, TabViewListener {

    public final QOAlignTabView alignTabView;
    private final SheetDocument document;
    private boolean refreshing;

    public ShapeTabControl(OfficeActivity activity, SheetDocument document, String layout) {
        this.document = document;
        alignTabView = new QOAlignTabView(activity, layout);
        alignTabView.alignListener = this;
        alignTabView.listener = this;
    }

    /** Shows the active cell's alignment and wrapping. */
    public void refresh() {
        CellFormat format = document.getCellStyle().getCellFormat();
        alignTabView.post(() -> {
            refreshing = true;
            int horizontal = format.hasHorizontalAlignment() ? format.getHorizontalAlignment() : 0;
            int vertical = format.getVerticalAlignment() > 2 ? 2 : format.getVerticalAlignment();
            int align = horizontal == 5 ? new int[] {10, 13, 12}[vertical]
                    : (horizontal == 2 ? 1 : horizontal == 3 ? 2 : 0) * 3 + vertical + 1;
            alignTabView.alignModel.align = align;
            alignTabView.alignWidget.setAlign(align);
            alignTabView.wrapButton.setChecked(format.isWrapText());
            refreshing = false;
        });
    }

    @Override
    public void onAlignSettingsChanged(AlignSettings settings) {
        if (refreshing) {
            return;
        }
        int code = settings.align;
        int horizontal = code >= 10 ? 5 : (code - 1) / 3 + 1;
        int vertical = code == 10 ? 0 : code == 13 ? 1 : code == 12 ? 2 : (code - 1) % 3;
        ActionsFactory.getInstance().performAction(ActionsFactory.getInstance().createAlignmentAction(
                horizontal, vertical, alignTabView.selectedFlag));
    }

    @Override
    public void onViewsRecreated() {
        refresh();
    }
}
