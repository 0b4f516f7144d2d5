package unnamed;

import com.qo.android.quickpoint.dialogs.QPShapeFormatDlg;

/**
 * Takes the colour picked for the shape format dialog: it becomes the dialog's fill colour ("no
 * colour" gives no fill).
 */
public class ColorPickListener implements ColorSelectionListener {
    private final QPShapeFormatDlg.ColorButtonClickListener owner;

    public ColorPickListener(QPShapeFormatDlg.ColorButtonClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onColorSelected(int color) {
        owner.settings.color = color == 0 ? null : Integer.valueOf(color & 0xFFFFFF);
        owner.colorButton.setColor(color);
    }
}
