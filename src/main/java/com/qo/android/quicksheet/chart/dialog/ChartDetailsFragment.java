/*
 * Builds the chart details page as a support-library fragment: when its view is created it asks
 * ChartDetailsControl for a control bound to the stored chart group and source, then selects the
 * stored chart id. Values come only from the three-argument constructor; the empty constructor
 * leaves them null and zero.
 */
package com.qo.android.quicksheet.chart.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ChartGroup;
import unnamed.ChartSource;

public class ChartDetailsFragment extends Fragment
{
    private int chartId;
    private ChartGroup detailsModel;
    private ChartSource chartSource;

    /** For the framework, which makes the page again when the activity is; ChartActivity replaces it. */
    public ChartDetailsFragment() {
    }

    /**
     * Stores the group shown, the chart id to select and the data source, for use in onCreateView.
     */
    public ChartDetailsFragment(final ChartGroup detailsModel, final int chartId, final ChartSource chartSource) {
        this.detailsModel = detailsModel;
        this.chartId = chartId;
        this.chartSource = chartSource;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
        final ChartDetailsControl view = ChartDetailsControl.create(this.getActivity().getApplicationContext(), this.detailsModel, this.chartSource);
		// Static call made after create, so the chosen id is applied once the control exists
		// rather than to the returned instance.
		ChartDetailsControl.selectChart(this.chartId);
		return view;
	}
    
    @Override
    public final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
	}
}
