package unnamed;

import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quicksheet.actions.ActionsFactory;
import com.qo.android.quicksheet.dragtoolbox.control.QOAlignTabView;

/**
 * The alignment tab: the horizontal alignment and text wrapping of the selected cells, shown from
 * the active cell and applied as one undoable action per change.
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
            int align = format.hasHorizontalAlignment() && format.getHorizontalAlignment() != 0
                    ? format.getHorizontalAlignment() : 1;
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
        ActionsFactory.getInstance().performAction(
                ActionsFactory.getInstance().createAlignmentAction(settings.align, alignTabView.selectedFlag));
    }

    @Override
    public void onViewsRecreated() {
        refresh();
    }
}
