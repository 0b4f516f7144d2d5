package unnamed;

import android.widget.Button;
import android.widget.LinearLayout;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.dragtoolbox.ui.BaseDragToolbox;
import com.qo.android.quicksheet.Quicksheet;
import com.qo.android.quicksheet.chart.ChartTypeClickListener;

/**
 * The chart drawer of phones: a sliding panel with a tab for each chart group and a button for
 * each chart type; a type tapped closes the drawer and opens the chart pages for it.
 */
public class ChartToolbox {

    public final BaseDragToolbox drawer;
    private final Quicksheet quicksheet;

    public ChartToolbox(Quicksheet quicksheet) {
        this.quicksheet = quicksheet;
        drawer = (BaseDragToolbox) quicksheet.findViewById(ResourceHelper.getViewId("chart_drawer"));
        drawer.setAutoClose(false);
        for (ChartGroup group : ChartCatalog.getInstance(quicksheet).groups) {
            LinearLayout row = new LinearLayout(quicksheet);
            for (ChartType type : group.types) {
                Button button = new Button(quicksheet);
                button.setText(ResourceHelper.getStringId(type.titleKey));
                button.setTag(type.id);
                button.setOnClickListener(new ChartTypeClickListener(this, type));
                row.addView(button);
            }
            drawer.addTab(quicksheet.getString(ResourceHelper.getStringId(group.titleKey)), row);
        }
        // closed by its handle, the drawer goes away
        drawer.addOnDragToolboxCloseListener(drawer::hide);
    }

    /** Shows the drawer open. */
    public void show() {
        drawer.show();
        drawer.open();
    }

    public boolean isShown() {
        return drawer.getVisibility() == android.view.View.VISIBLE;
    }

    /** Opens the chart pages for a chart type. */
    public void openChart(int chartId) {
        drawer.hide();
        quicksheet.startChart(chartId);
    }
}
