package unnamed;

import android.content.Context;
import android.graphics.Color;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.ColorPickerDlg;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour picker of a toolbox: shows the colour picker dialog preset to the selected colour and
 * tells its listeners the colour picked.
 */
public class ColorPicker implements ColorSelectionListener {

    private final Context context;
    private final List<ColorChangeListener> listeners = new ArrayList<>();
    private ColorPickerMode mode = ColorPickerMode.PALETTE_MODE;
    private int selectedColor;

    public ColorPicker(Context context) {
        this.context = context;
    }

    public void addColorChangeListener(ColorChangeListener listener) {
        listeners.add(listener);
    }

    public void removeAllColorChangeListeners() {
        listeners.clear();
    }

    public void setColorPickerMode(ColorPickerMode mode) {
        this.mode = mode;
    }

    /** Presets the colour without telling the listeners. */
    public void setColorPickerSelectedColorNoNotify(int color) {
        selectedColor = color;
    }

    public void showColorPicker() {
        new ColorPickerDlg(context, this, selectedColor, context.getString(ResourceHelper.getStringId("pick_color"))).show();
    }

    @Override
    public void onColorSelected(int color) {
        selectedColor = color;
        for (ColorChangeListener listener : new ArrayList<>(listeners)) {
            listener.onColorChanged(Color.red(color), Color.green(color), Color.blue(color));
        }
    }
}
