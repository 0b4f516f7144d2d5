/*
 * Builds the shape tab from a layout, wires its two buttons to listeners that receive this tab,
 * and registers the view with the drag toolbox, keeping the returned id. setShape refreshes the
 * buttons from a ShapeHolder. A colour that is picked arrives in onColorChanged, which shows it
 * and passes it on to fillControl.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.dragtoolbox.ui.BaseDragToolbox;
import com.qo.android.quickcommon.ui.QOCenterFilledButtonView;
import com.qo.android.quickpoint.smtoolbox.ShapeFillColorClickListener;
import com.qo.android.quickpoint.smtoolbox.ShapeNoFillClickListener;

/**
 * The shape tab of the presentation editor's drag toolbox: the fill colour of the selected shape
 * (shapeModel), and "no fill". Changes go to fillControl.
 */
public class ShapeFormatTab implements ColorChangeListener {

    public int shapeTabId;
    public View view;
    public Object shapeModel;
    public ColorPicker colorPicker;
    public QOCenterFilledButtonView colorView;
    public View noFillButton;
    /**
     * Not assigned here; it must be set before a colour is picked, because onColorChanged calls
     * it.
     */
    public FillControl fillControl;

    public ShapeFormatTab(Activity activity, BaseDragToolbox dragToolbox) {
        view = LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId("qp_tab_shape_format"), null);
        colorView = (QOCenterFilledButtonView) view.findViewById(ResourceHelper.getViewId("qp_shape_fill_color"));
        noFillButton = view.findViewById(ResourceHelper.getViewId("qp_shape_no_fill"));
        colorView.setOnClickListener(new ShapeFillColorClickListener(this));
        noFillButton.setOnClickListener(new ShapeNoFillClickListener(this));
        colorPicker = new ColorPicker(activity);
        // Starts with both buttons disabled until a shape is selected.
        setShape(null);
        shapeTabId = dragToolbox.addContent(view);
    }

    /** Shows the fill of the selected shape; with none selected the buttons are disabled. */
    public void setShape(ShapeHolder shape) {
        shapeModel = shape;
        colorView.setEnabled(shape != null);
        noFillButton.setEnabled(shape != null);
        if (shape != null) {
            Integer color = shape.getFill().color;
            // A shape with no fill colour shows a fixed fallback value instead.
            colorView.setColor(color != null ? color : 0x00BFBFBF);
        }
    }

    @Override
    public void onColorChanged(int red, int green, int blue) {
        // Packs 0-255 components into RGB: red 0x12, green 0x34 and blue 0x56 give 0x123456.
        int color = (red << 16) | (green << 8) | blue;
        colorView.setColor(color);
        fillControl.setFillColor(color);
    }
}
