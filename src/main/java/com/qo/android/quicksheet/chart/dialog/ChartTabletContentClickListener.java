/*
 * Click listener that keeps a tablet chart toolbox, while its onClick uses neither the view nor
 * the toolbox.
 */
package com.qo.android.quicksheet.chart.dialog;

import android.view.View;

import unnamed.ChartTabletToolbox;

public class ChartTabletContentClickListener implements View.OnClickListener
{
    private ChartTabletToolbox control;

    public ChartTabletContentClickListener(final ChartTabletToolbox control) {
        super();
        this.control = control;
    }
    
    @Override
    public void onClick(final View view) {
    }
}
