package com.qo.android.quickcommon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A number with a label and buttons that step it down and up within a range; the listener hears
 * each new value.
 */
public class QOAdjustmentWidget extends LinearLayout {

    public interface AdjustmentListener {
        void onValueChanged(QOAdjustmentWidget widget, double value);
    }

    private final TextView label;
    private final TextView valueView;
    private double min;
    private double max = Double.MAX_VALUE;
    private double step = 1;
    private double value;
    private AdjustmentListener listener;

    public QOAdjustmentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        valueView = new TextView(context);
        Button down = new Button(context);
        down.setText("-");
        Button up = new Button(context);
        up.setText("+");
        addView(label);
        addView(down);
        addView(valueView);
        addView(up);
        down.setOnClickListener(v -> adjust(-step));
        up.setOnClickListener(v -> adjust(step));
        showValue();
    }

    public QOAdjustmentWidget(Context context) {
        this(context, null);
    }

    public void setLabel(int stringId) {
        label.setText(stringId);
    }

    public void setRange(double min, double max, double step) {
        this.min = min;
        this.max = max;
        this.step = step;
        setValue(Math.max(min, Math.min(max, value)));
    }

    public void setAdjustmentListener(AdjustmentListener listener) {
        this.listener = listener;
    }

    public double getValue() {
        return value;
    }

    /** Shows the value without telling the listener. */
    public void setValue(double value) {
        this.value = value;
        showValue();
    }

    private void adjust(double by) {
        setValue(Math.max(min, Math.min(max, Math.round((value + by) / step) * step)));
        if (listener != null) {
            listener.onValueChanged(this, value);
        }
    }

    private void showValue() {
        valueView.setText(step < 1 ? String.format(Locale.ROOT, "%.1f", value) : String.valueOf((long) value));
    }
}
