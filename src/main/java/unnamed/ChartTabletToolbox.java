package unnamed;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.Quicksheet;
import com.qo.android.quicksheet.chart.dialog.ChartDetailsControl;
import com.qo.android.quicksheet.chart.dialog.ChartPickerTabletView;
import com.qo.android.quicksheet.chart.dialog.ChartTabletContentClickListener;

/**
 * The chart picker of large screens, under the menu: a button for each chart group, and the
 * picker showing the group's types; a type picked closes it and opens the chart pages for it.
 * Back closes it.
 */
public class ChartTabletToolbox implements BackListener {

    public final Dialog dialog;
    public final ChartPickerTabletView picker;
    private final Quicksheet quicksheet;

    public ChartTabletToolbox(Quicksheet quicksheet) {
        this.quicksheet = quicksheet;
        dialog = new Dialog(quicksheet);
        dialog.setTitle(ResourceHelper.getStringId("qs_menu_insert_chart"));
        LinearLayout content = new LinearLayout(quicksheet);
        content.setOrientation(LinearLayout.VERTICAL);
        // taps between the controls are taken here, not by the sheet under the window
        content.setOnClickListener(new ChartTabletContentClickListener(this));
        LinearLayout groups = new LinearLayout(quicksheet);
        ChartSource source = new ChartSource(ChartCatalog.DEFAULT_CHART, quicksheet.getDocument().selection);
        picker = new ChartPickerTabletView(quicksheet, source);
        for (ChartGroup group : ChartCatalog.getInstance(quicksheet).groups) {
            Button button = new Button(quicksheet);
            button.setText(ResourceHelper.getStringId(group.titleKey));
            button.setOnClickListener(v -> picker.selectChart(group.id));
            groups.addView(button);
        }
        content.addView(groups);
        content.addView(picker);
        picker.setListener(this);
        dialog.setContentView(content);
    }

    /** Shows the picker; a type picked in it opens the chart pages. */
    public void show() {
        picker.setChartSource(new ChartSource(ChartCatalog.DEFAULT_CHART, quicksheet.getDocument().selection));
        ChartDetailsControl.setChartPickListener(this::openChart);
        dialog.show();
    }

    /** Opens the chart pages for a type picked in the picker (a pick elsewhere, picker closed, is not this one's). */
    public void openChart(int chartId) {
        if (!dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
        quicksheet.startChart(chartId);
    }

    @Override
    public void onBack() {
        dialog.dismiss();
    }
}
