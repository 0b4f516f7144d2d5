/*
 * Builds a dialog whose content is a TableLayout of colour buttons, with selectedColor starting at
 * the colour passed in. The buttons get this dialog, and onColorSelected reports whatever
 * selectedColor then holds to the optional listener and dismisses.
 */
package com.qo.android.am.pdflib.app;

import android.app.Dialog;
import android.content.Context;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * A table of colour swatches, optionally with "No Color"; a tap on one picks it and closes the
 * dialog.
 */
public class ColorPickerDialog extends Dialog
{
    /**
     * Told the colour picked (Color.TRANSPARENT for "No Color").
     */
    public interface OnColorPickedListener
    {
        void onColorPicked(int color);
    }

    /**
     * Sixteen swatches, laid out eight per row.
     */
    private static final int[] COLORS = { 0xFF000000, 0xFF808080, 0xFFC0C0C0, 0xFFFFFFFF, 0xFFFF0000, 0xFFFF8000,
            0xFFFFFF00, 0xFF80FF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0080FF, 0xFF0000FF, 0xFF8000FF, 0xFFFF00FF,
            0xFF800000, 0xFF008000 };

    int selectedColor;
    int colorSize;
    TableLayout tableLayout;
    private final OnColorPickedListener listener;

    public ColorPickerDialog(Context context, int color, boolean allowNoColor, OnColorPickedListener listener)
    {
        super(context);
        this.selectedColor = color;
        this.listener = listener;
        colorSize = Utils.calcScaledPixelSize(context, 36);
        tableLayout = new TableLayout(context);
        TableRow row = null;
        for (int i = 0; i < COLORS.length; i++)
        {
            // A new row starts at indexes 0 and 8, so the sixteen colours fill two rows; row is
            // set on the first pass before any button is added.
            if (i % 8 == 0)
            {
                row = new TableRow(context);
                tableLayout.addView(row);
            }
            row.addView(new ColorButton(this, context, COLORS[i]));
        }
        if (allowNoColor)
        {
            // The no-colour button gets a row of its own below the swatches.
            row = new TableRow(context);
            row.addView(new NoColorButton(this, context));
            tableLayout.addView(row);
        }
        setContentView(tableLayout);
    }

    void onColorSelected()
    {
        if (listener != null)
            listener.onColorPicked(selectedColor);
        // The dialog closes even when there is no listener.
        dismiss();
    }
}
