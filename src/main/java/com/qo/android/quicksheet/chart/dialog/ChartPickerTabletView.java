/*
 * Tablet chart picker: a header with a back tab and a tab titled after the current chart group,
 * above a container that holds one ChartDetailsControl at a time. Choosing a group rebuilds the
 * control and swaps it into the container. The chart id passed to openChart is kept in a static
 * field shared by every instance and pushed into each newly built control. The back tab click and
 * the hardware back key both end in the BackListener set by setListener.
 */
package com.qo.android.quicksheet.chart.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;

import unnamed.BackListener;
import unnamed.ChartCatalog;
import unnamed.ChartGroup;
import unnamed.ChartSource;
import unnamed.ChartType;

public class ChartPickerTabletView extends LinearLayout implements View.OnClickListener
{
    private TextView activeTabName;
    private View activeTab;
    private View backTab;
    private LayoutInflater inflater;
    private LinearLayout headerHolder;
    private View headerSeparator;
    private ChartDetailsControl detailsControl;
    private ViewGroup detailsContainer;
    private BackListener listener;
    private int highlightResId;
    private ChartCatalog chartRegistry;
    /**
     * Static, so a chart opened in one picker is still passed to controls built later by any other
     * picker; -1 until openChart runs.
     */
    private static int mChartId;
    private int headerColor;
    private ChartSource chartSource;
    
    static {
        ChartPickerTabletView.mChartId = -1;
    }

    public ChartPickerTabletView(final Context context, final ChartSource chartSource) {
        super(context);
        this.chartSource = chartSource;
        LayoutInflater.from(this.getContext()).inflate(ResourceHelper.getLayoutId("chart_picker_content_tablet"), this);
        this.inflater = (LayoutInflater)this.getContext().getSystemService("layout_inflater");
        this.detailsContainer = (ViewGroup)this.findViewById(ResourceHelper.getViewId("chart_picker_content_tablet"));
        this.setBackgroundColor(0);
        this.chartRegistry = ChartCatalog.getInstance(this.getContext());
        // The first shown group is the one that chart type 1 belongs to.
        final ChartGroup model = this.chartRegistry.getGroup(this.chartRegistry.getChartType(1).groupId);
        this.detailsControl = ChartDetailsControl.create(this.getContext(), model, this.chartSource);
        // This first control is replaced by the one built in showChart at the end of the
        // constructor.
        this.detailsContainer.addView(this.detailsControl);
        this.headerHolder = (LinearLayout)this.findViewById(ResourceHelper.getViewId("header_holder"));
        this.activeTab = this.inflater.inflate(ResourceHelper.getLayoutId("ged_tablet_toolbox_tab_view"), null);
        this.activeTabName = (TextView)this.activeTab.findViewById(ResourceHelper.getViewId("tab_name"));
        // MEASURED_STATE_MASK is 0xff000000, so the active tab title is opaque black, while the
        // back label below is grey.
        this.activeTabName.setTextColor(ViewCompat.MEASURED_STATE_MASK);
        this.headerSeparator = this.findViewById(ResourceHelper.getViewId("header_separator"));
        this.backTab = this.inflater.inflate(ResourceHelper.getLayoutId("ged_tablet_toolbox_tab_view"), null);
        final TextView backLabel = (TextView)this.backTab.findViewById(ResourceHelper.getViewId("tab_name"));
        backLabel.setText(ResourceHelper.getStringId("tbl_qw_toolbox_back"));
        backLabel.setTextColor(Color.rgb(122, 122, 122));
        this.backTab.findViewById(ResourceHelper.getViewId("back_icon")).setVisibility(View.VISIBLE);
        this.backTab.setOnClickListener(this);
        this.headerHolder.addView(this.backTab);
        this.headerHolder.addView(this.activeTab);
        // Both tabs are already inside headerHolder, so their layout params exist and can be
        // copied into LinearLayout params with weights; back gets 0.2 and the active tab 0.4, so
        // the active tab takes twice the spare width.
        final ViewGroup.LayoutParams backParams = this.backTab.getLayoutParams();
        final LinearLayout.LayoutParams backLayout = new LinearLayout.LayoutParams(backParams);
        backLayout.weight = 0.2f;
        this.backTab.setLayoutParams(backLayout);
        final ViewGroup.LayoutParams activeParams = this.activeTab.getLayoutParams();
        final LinearLayout.LayoutParams activeLayout = new LinearLayout.LayoutParams(activeParams);
        activeLayout.weight = 0.4f;
        this.activeTab.setLayoutParams(activeLayout);
        this.showChart(model);
        // Focus is needed so the key listener below receives the back key.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnKeyListener(new BackKeyListener(this));
    }
    
    /**
     * Sets the tab title from the group's string key, builds a fresh control for that group, hands
     * it the shared chart id, then clears the container so exactly one control is shown.
     */
    private void showChart(final ChartGroup chart) {
		this.activeTabName.setText(ResourceHelper.getStringId(chart.titleKey));
		this.detailsControl = ChartDetailsControl.create(this.getContext(), chart, this.chartSource);
		ChartDetailsControl.setChartId(ChartPickerTabletView.mChartId);
		this.detailsContainer.removeAllViews();
        this.detailsContainer.addView(this.detailsControl);
    }
    
    public final void setTabHighlight(final int resId) {
		this.highlightResId = resId;
		this.activeTab.findViewById(ResourceHelper.getViewId("tab_highlighter")).setBackgroundResource(this.highlightResId);
	}
    
    public final void setChartSource(final ChartSource chartSource) {
		this.chartSource = chartSource;
		ChartDetailsControl.setChartSource(chartSource);
	}
    
    public final void setListener(final BackListener listener) {
		this.listener = listener;
	}

    
    public final void setHeaderColor(final int headerColor) {
		this.headerColor = headerColor;
		this.headerSeparator.setBackgroundColor(this.headerColor);
	}

    /**
     * Ids the catalog does not know give null and are ignored, leaving the current group shown.
     */
    public final void selectChart(final int id) {
		final ChartGroup chart = this.chartRegistry.getGroup(id);
		if (chart != null) {
            this.showChart(chart);
        }
	}
    
    /**
     * The id is stored before selectChart so showChart passes it on; for openChart(5) with chart
     * type 5 in group g, mChartId becomes 5, group g is shown, setChartId(5) and selectChart(5)
     * follow. An unknown id is still stored but changes nothing on screen.
     */
    public final void openChart(final int chartId) {
		ChartPickerTabletView.mChartId = chartId;
		final ChartType chartItem = this.chartRegistry.getChartType(chartId);
		if (chartItem != null) {
            this.selectChart(chartItem.groupId);
            ChartDetailsControl.selectChart(chartId);
        }
	}


    /**
     * Reached from the back tab and, with a null view, from BackKeyListener; without a listener
     * nothing happens.
     */
    @Override
    public void onClick(final View view) {
		if (this.listener != null) {
			this.listener.onBack();
		}
	}

    static class BackKeyListener implements View.OnKeyListener
    {
        private ChartPickerTabletView view;

        BackKeyListener(final ChartPickerTabletView view) {
            this.view = view;
        }

        @Override
        public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
            // Only the key release is consumed; the back key press returns false and goes on to
            // other handlers.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                this.view.onClick(null);
                return true;
            }
            return false;
        }
    }
}
