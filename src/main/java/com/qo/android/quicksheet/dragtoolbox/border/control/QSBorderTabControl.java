/*
 * Connects the borders tab view to the sheet's actions. A tapped border button's kind, together
 * with the colour button's current colour, becomes a borders action run through ActionsFactory.
 * The colour button opens the toolbox's colour picker, and a chosen colour comes back through
 * onColorChanged to repaint the button. The button's colour is the only colour state kept, and
 * reset sets it back to black.
 */
package com.qo.android.quicksheet.dragtoolbox.border.control;

import android.graphics.Color;

import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quicksheet.actions.ActionsFactory;
import com.qo.android.quicksheet.dragtoolbox.border.ui.QSBorderTabView;

import unnamed.ColorChangeListener;
import unnamed.SheetDocument;
import unnamed.Toolbox;

/** The borders tab: draws the tapped borders around or inside the selection in the chosen colour. */
public class QSBorderTabControl implements ColorChangeListener, QSBorderTabView.BorderListener {

    public final QSBorderTabView tabView;
    private final Toolbox toolbox;

    public QSBorderTabControl(OfficeActivity activity, SheetDocument document, Toolbox toolbox, String layoutName) {
        this.toolbox = toolbox;
        tabView = new QSBorderTabView(activity, layoutName, this);
    }

    /** Back to black lines. */
    public void reset() {
        tabView.colorButton.setColor(0xFF000000);
    }

    @Override
    public void onColorChanged(int red, int green, int blue) {
        // Color.rgb gives an opaque colour: (255, 0, 0) becomes 0xFFFF0000, the value later passed
        // with each border action.
        tabView.colorButton.setColor(Color.rgb(red, green, blue));
    }

    @Override
    public void onBorderRequested(int kind) {
        ActionsFactory.getInstance().performAction(
                ActionsFactory.getInstance().createBordersAction(kind, tabView.colorButton.getColor()));
    }

    @Override
    public void onBorderColorRequested() {
        // The picker is set to the colour in use before it opens.
        toolbox.getColorPicker().setColorPickerSelectedColorNoNotify(tabView.colorButton.getColor());
        toolbox.getColorPicker().showColorPicker();
    }
}
