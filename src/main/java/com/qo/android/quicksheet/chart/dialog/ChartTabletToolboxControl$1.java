package com.qo.android.quicksheet.chart.dialog;

import android.view.View;

import unnamed.ChartTabletToolbox;

public class ChartTabletToolboxControl$1 implements View.OnClickListener
{
    private ChartTabletToolbox control;

    public ChartTabletToolboxControl$1(final ChartTabletToolbox control) {
        super();
        this.control = control;
    }
    
    @Override
    public void onClick(final View view) {
    }
}
