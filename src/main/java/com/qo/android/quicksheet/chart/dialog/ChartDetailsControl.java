package com.qo.android.quicksheet.chart.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;

import java.lang.ref.WeakReference;

import unnamed.AfterTextChanged;
import unnamed.ChartGroup;
import unnamed.ChartSource;
import unnamed.ChartType;

/**
 * The details page of a chart: the types of its group to choose from, and the cells its data
 * comes from. The control shown last is the one the static calls act on.
 */
public class ChartDetailsControl extends LinearLayout {

    /** Told when a type is picked in the control (the tablet picker opens the chart then). */
    public interface ChartPickListener {
        void onChartPicked(int chartId);
    }

    private static WeakReference<ChartDetailsControl> current = new WeakReference<>(null);
    private static ChartPickListener pickListener;

    private ChartSource source;
    private final RadioGroup types;
    private final EditText range;

    private ChartDetailsControl(Context context, ChartGroup group, ChartSource source) {
        super(context);
        this.source = source;
        setOrientation(VERTICAL);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(ResourceHelper.getStringId(group.titleKey));
        addView(title);
        types = new RadioGroup(context);
        for (ChartType type : group.types) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setTag(type.id);
            button.setText(ResourceHelper.getStringId(type.titleKey));
            button.setOnClickListener(v -> pick(type.id));
            types.addView(button);
        }
        addView(types);
        TextView rangeLabel = new TextView(context);
        rangeLabel.setText(ResourceHelper.getStringId("qs_chart_data_range"));
        addView(rangeLabel);
        range = new EditText(context);
        range.setId(ResourceHelper.getViewId("qs_chart_range"));
        range.setSingleLine(true);
        range.setText(source != null ? source.getRangeText() : "");
        range.addTextChangedListener((AfterTextChanged) text -> {
            if (this.source != null && !this.source.setRangeText(text.toString())) {
                range.setError(getContext().getString(ResourceHelper.getStringId("qs_go_to_cell_invalid")));
            }
        });
        addView(range);
        if (source != null) {
            check(source.chartType);
        }
    }

    /** A details control for a group's charts; it becomes the current one. */
    public static ChartDetailsControl create(Context context, ChartGroup group, ChartSource source) {
        ChartDetailsControl control = new ChartDetailsControl(context, group, source);
        current = new WeakReference<>(control);
        return control;
    }

    /** Picks a chart type in the current control: its button is checked and the chart takes it. */
    public static void selectChart(int chartId) {
        ChartDetailsControl current = ChartDetailsControl.current.get();
        if (current != null && current.check(chartId) && current.source != null) {
            current.source.chartType = chartId;
        }
    }

    /** Shows a chart type as chosen in the current control (-1: none). */
    public static void setChartId(int chartId) {
        ChartDetailsControl current = ChartDetailsControl.current.get();
        if (current != null) {
            current.check(chartId);
        }
    }

    public static void setChartSource(ChartSource source) {
        ChartDetailsControl current = ChartDetailsControl.current.get();
        if (current != null) {
            current.source = source;
            current.range.setText(source != null ? source.getRangeText() : "");
        }
    }

    public static void setChartPickListener(ChartPickListener listener) {
        pickListener = listener;
    }

    private void pick(int chartId) {
        check(chartId);
        if (source != null) {
            source.chartType = chartId;
        }
        if (pickListener != null) {
            pickListener.onChartPicked(chartId);
        }
    }

    /** Checks the button of a type of this group; false when the group has no such type. */
    private boolean check(int chartId) {
        for (int i = 0; i < types.getChildCount(); i++) {
            View button = types.getChildAt(i);
            if (Integer.valueOf(chartId).equals(button.getTag())) {
                types.check(button.getId());
                return true;
            }
        }
        types.clearCheck();
        return false;
    }

    /** The type checked, -1 for none. */
    public int getCheckedChart() {
        View button = types.findViewById(types.getCheckedRadioButtonId());
        return button != null ? (Integer) button.getTag() : -1;
    }

    /** The buttons of the types, in the group's order. */
    public RadioButton getTypeButton(int index) {
        return (RadioButton) types.getChildAt(index);
    }
}
