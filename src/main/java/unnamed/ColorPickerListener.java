package unnamed;

import com.qo.android.quickpoint.dialogs.QPFormatFontDlg;

/**
 * Takes the colour picked for the font format dialog: it becomes the dialog's colour.
 */
public class ColorPickerListener implements ColorSelectionListener {
    private final QPFormatFontDlg.ColorButtonClickListener owner;

    public ColorPickerListener(QPFormatFontDlg.ColorButtonClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onColorSelected(int color) {
        owner.colorHolder.color = color & 0xFFFFFF;
        owner.colorButton.setColor(color);
    }
}
