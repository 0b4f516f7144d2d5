/*
 * Opens the chart of a chosen chart type from the chart toolbox.
 */
package com.qo.android.quicksheet.chart;

import android.view.View;

import unnamed.ChartToolbox;
import unnamed.ChartType;

public class ChartTypeClickListener implements View.OnClickListener
{
    private ChartToolbox control;
    private ChartType item;

    public ChartTypeClickListener(final ChartToolbox control, final ChartType item) {
        this.control = control;
        this.item = item;
    }

    @Override
    public void onClick(final View view) {
		// The drawer is closed without animation before the chart opens.
		this.control.drawer.closeWithoutAnimation();
		this.control.openChart(this.item.id);
	}
}
