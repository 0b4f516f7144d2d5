package com.qo.android.quicksheet.chart.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.qo.android.base.ResourceHelper;

import unnamed.ChartCatalog;
import unnamed.ChartSource;

/**
 * The pages of the chart being made (ChartSource.getPending()): the details page (type and data
 * range) and the titles page, as fragments of the support library. Insert gives RESULT_OK, and
 * the editor makes the chart; Cancel gives RESULT_CANCELED.
 */
public class ChartActivity extends FragmentActivity {

    private ChartSource source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = ChartSource.getPending();
        if (source == null) {
            finish();
            return;
        }
        setTitle(ResourceHelper.getStringId("qs_menu_insert_chart"));
        setContentView(ResourceHelper.getLayoutId("qs_chart_pages"));
        findViewById(ResourceHelper.getViewId("qs_chart_tab_details")).setOnClickListener(v -> showDetails());
        findViewById(ResourceHelper.getViewId("qs_chart_tab_titles")).setOnClickListener(v -> showTitles(-1));
        findViewById(ResourceHelper.getViewId("qs_chart_ok")).setOnClickListener(v -> close(RESULT_OK));
        findViewById(ResourceHelper.getViewId("qs_chart_cancel")).setOnClickListener(v -> close(RESULT_CANCELED));
        showDetails();
    }

    /** The details page of the chart's type group. */
    public void showDetails() {
        ChartCatalog catalog = ChartCatalog.getInstance(this);
        show(new ChartDetailsFragment(catalog.getGroup(catalog.getChartType(source.chartType).groupId), source.chartType,
                source));
    }

    /** The titles page; titleIndex: the title to edit first (ChartTitlesControl), -1 for none. */
    public void showTitles(int titleIndex) {
        show(new ChartTitlesFragment(source, source.chartType, titleIndex));
    }

    private void show(Fragment page) {
        getSupportFragmentManager().beginTransaction().replace(ResourceHelper.getViewId("qs_chart_page"), page)
                .commitNow();
    }

    private void close(int result) {
        setResult(result);
        finish();
    }
}
