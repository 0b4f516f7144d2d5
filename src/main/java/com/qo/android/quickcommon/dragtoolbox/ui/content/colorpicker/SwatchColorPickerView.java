/*
 * A grid view of colour swatches; setColors sets the column count and a new PaletteAdapter over
 * the given colours, replacing any earlier adapter.
 */
package com.qo.android.quickcommon.dragtoolbox.ui.content.colorpicker;

import android.content.Context;
import android.widget.GridView;

import com.qo.android.dialogs.PaletteAdapter;

/**
 * A grid of colour swatches.
 */
public class SwatchColorPickerView extends GridView {

    /** Seven hues in five shades, and greys: a row of seven a shade. */
    public static final int[] DEFAULT_EXTENDED_SWATCH_COLORS = {
            0xFF000000, 0xFF404040, 0xFF808080, 0xFFA0A0A0, 0xFFC0C0C0, 0xFFE0E0E0, 0xFFFFFFFF,
            0xFF800000, 0xFF804000, 0xFF808000, 0xFF008000, 0xFF008080, 0xFF000080, 0xFF800080,
            0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF,
            0xFFFF8080, 0xFFFFC080, 0xFFFFFF80, 0xFF80FF80, 0xFF80FFFF, 0xFF8080FF, 0xFFFF80FF,
            0xFFFFC0C0, 0xFFFFE0C0, 0xFFFFFFC0, 0xFFC0FFC0, 0xFFC0FFFF, 0xFFC0C0FF, 0xFFFFC0FF};

    public SwatchColorPickerView(Context context) {
        super(context);
    }

    /**
     * Columns should divide the colour count to fill every row: the default table of 35 with 7
     * columns gives 5 full rows.
     */
    public void setColors(int[] colors, int columns) {
        setNumColumns(columns);
        setAdapter(new PaletteAdapter(getContext(), colors));
    }
}
