package com.qo.android.quicksheet.dragtoolbox.control;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.ui.QOAdjustmentWidget;

import unnamed.CellTabListener;
import unnamed.HeightAdjustmentListener;
import unnamed.TabViewListener;
import unnamed.WidthAdjustmentListener;

/**
 * Cell tab view.
 */
public class QSCellTabView extends FrameLayout {
    public Button numberFormatButton;
    public Button hideRowsButton;
    public Button hideColumnsButton;
    public QOAdjustmentWidget heightWidget;
    public QOAdjustmentWidget widthWidget;
    public Button autofitButton;
    public CellTabListener tabControl;
    private String layoutName;
    /**
     * These are passed unchanged to hideRows and hideColumns as the hide mode. 13 and 17 are the
     * values the control acts on.
     */
    public int rowHideMode = 13;
    public int columnHideMode = 13;
    private Button mergeButton;
    /**
     * This is set by QSCellTabControl. Recreated views are reported to it.
     */
    TabViewListener listener;

    public QSCellTabView(Context context, String layoutName) {
	super(context);
	this.layoutName = layoutName;
	initViews();
    }

    public QSCellTabView(Context context, AttributeSet attrs, String layoutName) {
	super(context, attrs);
	this.layoutName = layoutName;
	initViews();
    }

    /**
     * Performs initialization
     */
    private void initViews() {
	// Every button field is reassigned here. References taken before a configuration change point
	// to views that are no longer attached.
	LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId(layoutName), this);

	// Get number format button
	numberFormatButton = (Button) findViewById(ResourceHelper.getViewId("button_number_format"));
	numberFormatButton.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View view) {
		// Unlike the other buttons, this does not check tabControl for null, so tabControl must be
		// set before the button can be clicked.
		tabControl.showNumberFormat();
	    }
	});

	// Get hide rows button and set event listener on it
	hideRowsButton = (Button) findViewById(ResourceHelper.getViewId("button_hide_rows"));
	hideRowsButton.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View view) {
		if (tabControl != null) {
		    tabControl.hideRows(rowHideMode);
		}
	    }
	});

	// Get hide columns button and set event listener on it
	hideColumnsButton = (Button) findViewById(ResourceHelper.getViewId("button_hide_columns"));
	hideColumnsButton.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View view) {
		if (tabControl != null) {
		    tabControl.hideColumns(columnHideMode);
		}
	    }
	});

        // Get height adjustment button and set event listener on it
        heightWidget = (QOAdjustmentWidget) findViewById(ResourceHelper
        	.getViewId("button_cell_height"));
        heightWidget.setLabel(ResourceHelper.getStringId("height"));
        // Both widgets accept 0 to 65535 in steps of 1.
        heightWidget.setRange(0.0, 65535.0, 1.0);
        heightWidget.setAdjustmentListener(new HeightAdjustmentListener(this));

        // Get width adjustment button and set event listener on it
        widthWidget = (QOAdjustmentWidget) findViewById(ResourceHelper
        	.getViewId("button_cell_width"));
        widthWidget.setLabel(ResourceHelper.getStringId("width"));
        widthWidget.setRange(0.0, 65535.0, 1.0);
        widthWidget.setAdjustmentListener(new WidthAdjustmentListener(this));

        // Get autofit button and set event listener on it
        autofitButton = (Button) findViewById(ResourceHelper
        	.getViewId("button_autofit"));
        autofitButton.setOnClickListener(new OnClickListener() {
    	@Override
    	public void onClick(View view) {
    	    if (tabControl != null) {

    		tabControl.autofit();
    	    }
    	}
        });
        
        mergeButton = (Button) findViewById(ResourceHelper.getViewId("button_merge_cells"));
        mergeButton.setOnClickListener(new OnClickListener()
        	{
        	@Override
        	public void onClick(View v)
        		{
        		// This click also needs tabControl to be set.
        		tabControl.mergeCells();
        		}
        	});
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);

	// clear
	removeAllViews();

	// recreate all views(as they depend on resources which are now different depending on
	// device)
	initViews();

	// refresh parent tab(will populate newly created tab)
	if (listener != null) {
	    listener.onViewsRecreated();
	}
    }
    
    public final void setMergeButton(String text, boolean enabled)
	{
	mergeButton.setText(text);
	mergeButton.setEnabled(enabled);
	}

	public final void setMergeIcon(Drawable drawable)
		{
		// A null drawable leaves the current icon in place.
		if (drawable != null)
			{
			mergeButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
		}

    /**
     * Sets the value of Height Widget when selection changes
     * 
     * @param value
     *            the value to be set
     */
    public final void setHeightValue(double value) {
	heightWidget.setValue(value);
    }

    /**
     * Sets the value of Width Widget when selection changes
     * 
     * @param value
     *            the value to be set
     */
    public final void setWidthValue(double value) {
	widthWidget.setValue(value);
    }

    /**
     * Sets the autofit state of the width widget
     * 
     * @param hasObjects
     *            true to enable autofit, false to disable it
     */
    public final void setWidthAutofitEnabled(boolean hasObjects) {
	widthWidget.setAutofitEnabled(hasObjects);
    }

    /**
     * Sets the autofit state of the height widget
     * 
     * @param hasObjects
     *            true to enable autofit, false to disable it
     */
    public final void setHeightAutofitEnabled(boolean hasObjects) {
	heightWidget.setAutofitEnabled(hasObjects);
    }
}
