/*
 * Lays out a label, a minus button, the value, a plus button and an autofit button in one row.
 * Minus and plus move the value by one step, clamped to the range, and then tell the listener;
 * setValue called from outside only updates the display and tells no one. Autofit starts disabled
 * and only passes its click to the listener.
 */
package com.qo.android.quickcommon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

/** A labelled value with minus and plus buttons stepping it in a range, and an autofit button. */
public class QOAdjustmentWidget extends LinearLayout {

    /** Told when the value is stepped, or autofit is asked for. */
    public interface AdjustmentListener {
        void onValueChanged(double value);

        default void onAutofit() {
        }
    }

    private final TextView label;
    private final TextView valueView;
    private final Button autofit;
    private double min;
    /**
     * With max at Double.MAX_VALUE and min at 0, until setRange is called the value steps freely
     * upward but never below 0.
     */
    private double max = Double.MAX_VALUE;
    private double step = 1;
    private double value;
    private AdjustmentListener listener;

    public QOAdjustmentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        label = new TextView(context);
        valueView = new TextView(context);
        Button minus = new Button(context);
        minus.setText("-");
        Button plus = new Button(context);
        plus.setText("+");
        autofit = new Button(context);
        autofit.setText("A");
        autofit.setEnabled(false);
        addView(label);
        addView(minus);
        addView(valueView);
        addView(plus);
        addView(autofit);
        minus.setOnClickListener(v -> step(-step));
        plus.setOnClickListener(v -> step(step));
        autofit.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAutofit();
            }
        });
    }

    private void step(double delta) {
        // Clamps after adding: with min 0, max 10, step 3 and value 9, plus gives min(10, 12) =
        // 10; from 1, minus gives max(0, -2) = 0.
        setValue(Math.max(min, Math.min(max, value + delta)));
        if (listener != null) {
            listener.onValueChanged(value);
        }
    }

    public void setLabel(int stringId) {
        label.setText(stringId);
    }

    public void setRange(double min, double max, double step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public void setAdjustmentListener(AdjustmentListener listener) {
        this.listener = listener;
    }

    public void setValue(double value) {
        this.value = value;
        // Pattern 0.## shows at most two decimals and drops trailing zeros: 12.5 shows as 12.5,
        // 3.0 as 3 and 1.256 as 1.26, while the stored value keeps full precision.
        valueView.setText(new DecimalFormat("0.##").format(value));
    }

    public double getValue() {
        return value;
    }

    public void setAutofitEnabled(boolean enabled) {
        autofit.setEnabled(enabled);
    }
}
