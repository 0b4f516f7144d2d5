/*
 * Collects colour listeners and mode listeners and remembers the last colour picked.
 * showColorPicker() shows a swatch grid when colours were set; otherwise it goes straight to the
 * colour dialog. The swatch grid and the colour dialog both pass their result to onColorSelected,
 * which stores it and forwards it to every colour listener. The custom-view and enable flags only
 * matter when the swatch dialog is built.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.ColorPickerDlg;
import com.qo.android.quickcommon.dragtoolbox.ui.content.colorpicker.SwatchColorPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour picker of a toolbox: shows the colour picker dialog preset to the selected colour and
 * tells its listeners the colour picked. Given colours, it shows them as swatches first, with the
 * colour dialog behind a "custom" button where the custom view is shown and enabled.
 */
public class ColorPicker implements ColorSelectionListener {

    private final Context context;
    private final List<ColorChangeListener> listeners = new ArrayList<>();
    private final List<ColorPickerModeListener> modeListeners = new ArrayList<>();
    /**
     * Starts in palette mode. setColorPickerMode notifies the mode listeners only when the value
     * actually changes.
     */
    private ColorPickerMode mode = ColorPickerMode.PALETTE_MODE;
    private int selectedColor;
    private int[] colors;
    private int columns;
    private boolean customShown;
    private boolean customEnabled;
    private AlertDialog paletteDialog;

    public ColorPicker(Context context) {
        this.context = context;
    }

    public void addColorChangeListener(ColorChangeListener listener) {
        listeners.add(listener);
    }

    public void removeColorChangeListener(ColorChangeListener listener) {
        listeners.remove(listener);
    }

    /** Told when the mode changes (a tab keeps the mode of each of its colour buttons). */
    public void addColorPickerModeChangeListener(ColorPickerModeListener listener) {
        modeListeners.add(listener);
    }

    public void removeAllColorChangeListeners() {
        listeners.clear();
    }

    public void setColorPickerMode(ColorPickerMode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            // A copy of the list is walked, so a listener may add or remove listeners while being
            // told.
            for (ColorPickerModeListener listener : new ArrayList<>(modeListeners)) {
                listener.onColorPickerModeChanged(mode);
            }
        }
    }

    /** Presets the colour without telling the listeners. */
    public void setColorPickerSelectedColorNoNotify(int color) {
        // Only the preset of the next colour dialog changes; no listener hears of it.
        selectedColor = color;
    }

    public void setColors(int[] colors, int columns) {
        this.colors = colors;
        this.columns = columns;
    }

    public void showCustomView() {
        customShown = true;
    }

    public void hideCustomView() {
        customShown = false;
    }

    public void enableCustomColorPicker() {
        customEnabled = true;
    }

    public void disableCustomColorPicker() {
        customEnabled = false;
    }

    public AlertDialog getPaletteDialog() {
        return paletteDialog;
    }

    public void showColorPicker() {
        // With no colours set, there is no swatch grid to show, so the colour dialog opens
        // directly.
        if (colors == null) {
            showCustomColorPicker();
            return;
        }
        SwatchColorPickerView grid = new SwatchColorPickerView(context);
        grid.setColors(colors, columns);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // The swatch dialog closes before the listeners run, so a listener that opens another
            // dialog does not stack it on this one.
            paletteDialog.dismiss();
            onColorSelected(colors[position]);
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(ResourceHelper.getStringId("pick_color")).setView(grid);
        // The custom button is added only when both flags are on; either flag alone leaves the
        // swatch grid as the only choice.
        if (customShown && customEnabled) {
            builder.setNeutralButton(ResourceHelper.getStringId("custom_color"), (d, which) -> showCustomColorPicker());
        }
        paletteDialog = builder.show();
    }

    private void showCustomColorPicker() {
        // This picker is the dialog's listener, so a colour picked there comes back through
        // onColorSelected.
        new ColorPickerDlg(context, this, selectedColor, context.getString(ResourceHelper.getStringId("pick_color"))).show();
    }

    @Override
    public void onColorSelected(int color) {
        // Stored first, so the next colour dialog opens on the colour just picked.
        selectedColor = color;
        for (ColorChangeListener listener : new ArrayList<>(listeners)) {
            // A 0 reaches a NoColorListener as onNoColor; other listeners get its components, 0,
            // 0, 0. For 0xFF3366 every listener gets 255, 51, 102.
            if (color == 0 && listener instanceof NoColorListener) {
                ((NoColorListener) listener).onNoColor();
            } else {
                listener.onColorChanged(Color.red(color), Color.green(color), Color.blue(color));
            }
        }
    }
}
