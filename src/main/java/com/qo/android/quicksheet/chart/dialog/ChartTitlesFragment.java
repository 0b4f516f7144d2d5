/*
 * Builds the chart titles page as a support-library fragment, choosing between a
 * ChartTitlesControl focused on one title and the general one for the chart. A title index of -1
 * means no particular title. After the focused control is built the index is reset, so any later
 * view created by the same fragment uses the general control.
 */
package com.qo.android.quicksheet.chart.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ChartSource;

public class ChartTitlesFragment extends Fragment
{
    private ChartSource chartSource;
    private int chartId;
    private int titleIndex;

    /** For the framework, which makes the page again when the activity is; ChartActivity replaces it. */
    public ChartTitlesFragment() {
    }

    /**
     * The -1 written to chartId is overwritten at once by the argument.
     */
    public ChartTitlesFragment(final ChartSource chartSource, final int chartId, final int titleIndex) {
        this.chartId = -1;
        this.chartSource = chartSource;
        this.chartId = chartId;
        this.titleIndex = titleIndex;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
        ChartTitlesControl control;
        if (this.titleIndex != -1) {
            control = ChartTitlesControl.createForTitle(this.getActivity().getApplicationContext(), this.chartId, this.titleIndex, this.chartSource);
            // Used once: with titleIndex 2 the first view edits title 2, and a view rebuilt later
            // shows the general control.
            this.titleIndex = -1;
        }
		else {
            control = ChartTitlesControl.create(this.getActivity().getApplicationContext(), this.chartId, this.chartSource);
        }
		return control;
	}
}
