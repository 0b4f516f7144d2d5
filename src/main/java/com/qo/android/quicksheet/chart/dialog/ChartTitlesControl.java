/*
 * Builds a vertical form of three labelled single-line fields for the chart title, category-axis
 * title and value-axis title. Each field writes its text straight back into the given ChartSource
 * as it changes. The fields are kept in an array indexed by the three constants, so one can be
 * focused or fetched by index.
 */
package com.qo.android.quicksheet.chart.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;

import java.util.function.BiConsumer;

import unnamed.AfterTextChanged;
import unnamed.ChartSource;

/** The titles page of a chart: the chart's title and its two axes' titles. */
public class ChartTitlesControl extends LinearLayout {

    /**
     * These index the fields array and are the values createForTitle accepts as titleIndex.
     */
    public static final int CHART_TITLE = 0;
    public static final int CATEGORY_TITLE = 1;
    public static final int VALUE_TITLE = 2;

    private final EditText[] fields = new EditText[3];

    private ChartTitlesControl(Context context, ChartSource source) {
        super(context);
        setOrientation(VERTICAL);
        // The 8 dp padding is converted to pixels, e.g. density 2.0 gives 16 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // The source is read here, so it must not be null.
        fields[CHART_TITLE] = field(context, "qs_chart_title", source.title, (s, t) -> s.title = t, source);
        fields[CATEGORY_TITLE] = field(context, "qs_chart_category_title", source.categoryTitle,
                (s, t) -> s.categoryTitle = t, source);
        fields[VALUE_TITLE] = field(context, "qs_chart_value_title", source.valueTitle, (s, t) -> s.valueTitle = t, source);
    }

    /**
     * Adds a label, then its field, so children alternate in call order. The name is used both as
     * the string resource and the view id.
     */
    private EditText field(Context context, String name, String text, BiConsumer<ChartSource, String> set,
            ChartSource source) {
        TextView label = new TextView(context);
        label.setText(ResourceHelper.getStringId(name));
        addView(label);
        EditText field = new EditText(context);
        field.setId(ResourceHelper.getViewId(name));
        field.setSingleLine(true);
        field.setText(text);
        // Empty text is stored as null, so clearing a field removes that title rather than keeping
        // an empty string.
        field.addTextChangedListener((AfterTextChanged) t -> set.accept(source, t.length() == 0 ? null : t.toString()));
        addView(field);
        return field;
    }

    /** The titles of a chart. */
    public static ChartTitlesControl create(Context context, int chartId, ChartSource source) {
        return new ChartTitlesControl(context, source);
    }

    /** The titles of a chart, with one of them (CHART_TITLE, ...) in focus to be edited. */
    public static ChartTitlesControl createForTitle(Context context, int chartId, int titleIndex, ChartSource source) {
        ChartTitlesControl control = new ChartTitlesControl(context, source);
        // Any index outside 0–2, such as -1, focuses no field.
        if (titleIndex >= 0 && titleIndex < control.fields.length) {
            control.fields[titleIndex].requestFocus();
        }
        return control;
    }

    /**
     * Only the three constants are valid; other indexes throw.
     */
    public EditText getField(int index) {
        return fields[index];
    }
}
