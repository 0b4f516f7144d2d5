/*
 * Feeds a grid one square view per entry of the given colour array, the item being that colour and
 * the id its position.
 */
package com.qo.android.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import org.apache.poi.xwpf.usermodel.XCharacterProperties;

/**
 * Swatches of colours for a grid, one square each.
 */
public class PaletteAdapter extends BaseAdapter {

    /** The 16 standard colours: those a document can highlight with. */
    public static final int[] standardPalette16 = XCharacterProperties.HIGHLIGHT_COLORS;

    private final Context context;
    private final int[] colors;

    public PaletteAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused; its size, colour and description are all set again, so it
        // shows colors[position] and nothing from its last use.
        View swatch = convertView != null ? convertView : new View(context);
        // Forty density-independent pixels in pixels: at density 2.0 each square is 80 by 80, the
        // cast dropping any fraction.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
        swatch.setBackgroundColor(colors[position]);
        // The alpha byte is masked off so the text is six hex digits: 0x80FF8000 reads "#FF8000".
        swatch.setContentDescription(String.format("#%06X", colors[position] & 0xFFFFFF));
        return swatch;
    }
}
