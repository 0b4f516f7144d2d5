/*
 * Draws a fixed 200 by 200 color wheel: a hue ring painted with a sweep gradient around a center
 * disc filled with the current color. Pressing or dragging on the ring sets the disc color by
 * blending the two COLORS entries on either side of the touch angle. A press that starts and ends
 * inside the disc reports the color to the listener, or 0 when the no-color check box is checked.
 * savedColor holds the last picked color so that unchecking the box can restore it. setCheckBox
 * and setColorListener must be called before touches arrive, because onTouchEvent uses both.
 */
package com.qo.android.quicksheet.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import android.widget.CompoundButton;
import unnamed.ColorSelectionListener;

public class QSColorPickerView extends View {
	/**
	 * Nine gradient stops give eight equal arc segments, and touch picking uses the same table to
	 * blend colors.
	 */
	private static final int[] COLORS = { -65536, -65281, -16776961, -16711681, -16711936, -256, -65536, -16777216, -1 };
	private CheckBox checkBox;
	private ColorSelectionListener colorListener;
	Paint colorPaint;
	/**
	 * True only while a press that began inside the center disc is still down.
	 */
	private boolean dragging;
	/**
	 * Tracks whether that press is currently inside the disc; this sets the highlight alpha to 255
	 * or 128.
	 */
	private boolean centerPressed;
	int savedColor = -16777216;
	private Paint ringPaint;

	public QSColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The gradient is centered at the origin because onDraw moves the origin to the view
		// center before drawing.
		SweepGradient sweepGradient = new SweepGradient(0.0F, 0.0F, COLORS, null);
		this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.ringPaint.setShader(sweepGradient);
		this.ringPaint.setStyle(Paint.Style.STROKE);
		this.ringPaint.setStrokeWidth(32.0F);
		this.colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.colorPaint.setStrokeWidth(5.0F);
	}

	private static int interpolate(int from, int to, float fraction) {
		// Rounds the scaled difference; for example, 255 to 0 at 0.5 gives 255 + round(-127.5) =
		// 128.
		return from + Math.round(fraction * (to - from));
	}

	public final void setCurrentColor(int color) {
		this.colorPaint.setColor(color);
	}

	public final void setCheckBox(CheckBox checkBox, boolean checked) {
		this.checkBox = checkBox;
		this.checkBox.setChecked(checked);
		this.checkBox.setOnCheckedChangeListener(new NoColorCheckListener(this));
	}

	public final void setColorListener(ColorSelectionListener listener) {
		this.colorListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is 100 - 16 = 84, so the 32-pixel stroke reaches exactly the 100-pixel edge
		// of the view.
		float radius = 100.0F - 0.5F * this.ringPaint.getStrokeWidth();
		canvas.translate(100.0F, 100.0F);
		canvas.drawOval(new RectF(-radius, -radius, radius, radius), this.ringPaint);
		canvas.drawCircle(0.0F, 0.0F, 32.0F, this.colorPaint);
		if (this.dragging) {
			// setAlpha changes the paint's color, so the color is saved here and put back after
			// the highlight is drawn.
			int color = this.colorPaint.getColor();
			this.colorPaint.setStyle(Paint.Style.STROKE);
			if (this.centerPressed)
				this.colorPaint.setAlpha(255);
			else
				this.colorPaint.setAlpha(128);
			// The highlight ring has a radius of 32 + 5 = 37, just outside the disc.
			canvas.drawCircle(0.0F, 0.0F, 32.0F + this.colorPaint.getStrokeWidth(), this.colorPaint);
			this.colorPaint.setStyle(Paint.Style.FILL);
			this.colorPaint.setColor(color);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs; all drawing and touch math assume a center at (100, 100).
		setMeasuredDimension(200, 200);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - 100.0F;
		float dy = event.getY() - 100.0F;
		boolean inCenter = false;
		// A touch within 32 pixels of the center counts as the disc, the same radius the disc is
		// drawn with.
		if (Math.sqrt(dx * dx + dy * dy) <= 32.0D)
			inCenter = true;
		else
			inCenter = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.dragging = inCenter;
			if (inCenter) {
				this.centerPressed = true;
				invalidate();
				break;
			}
			// A press outside the center picks a color from the ring right away.
		case MotionEvent.ACTION_MOVE:
			if (this.dragging) {
				// Redraws only when the finger crosses the disc edge.
				if (this.centerPressed != inCenter) {
					this.centerPressed = inCenter;
					invalidate();
				}
			} else {
				// atan2 divided by 2π gives a fraction of a full turn in (-0.5, 0.5]; negative
				// values are wrapped into [0, 1).
				float turn = (float) Math.atan2(dy, dx) / 6.283185F;
				if (turn < 0.0F)
					turn += 1.0F;

				int colors[] = COLORS;
				int color = 0;
				if (turn <= 0.0F)
					color = colors[0];
				else if (turn >= 1.0F)
					color = colors[colors.length - 1];
				else {
					// Nine colors give eight segments; at 0.3, position = 2.4, so colors 2 and 3 blend
					// 40% toward 3, e.g. a channel going from 0 to 255 becomes 102.
					float position = turn * (colors.length - 1);
					int index = (int) position;
					float fraction = position - index;
					int startColor = colors[index];
					int endColor = colors[(index + 1)];
					int alpha = interpolate(Color.alpha(startColor), Color.alpha(endColor), fraction);
					int red = interpolate(Color.red(startColor), Color.red(endColor), fraction);
					int green = interpolate(Color.green(startColor), Color.green(endColor), fraction);
					color = Color.argb(alpha, red, green, interpolate(Color.blue(startColor), Color.blue(endColor), fraction));
				}
				this.colorPaint.setColor(color);
				// savedColor must be updated before unchecking, because unchecking fires the
				// listener, which restores savedColor.
				this.savedColor = this.colorPaint.getColor();
				this.checkBox.setChecked(false);
				invalidate();
			}

			break;
		case MotionEvent.ACTION_UP:
			if (this.dragging) {
				if (inCenter) {
					int selectedColor = 0;
					// A checked no-color box reports 0 instead of the disc color.
					if (this.checkBox.isChecked())
						selectedColor = 0;
					else
						selectedColor = this.colorPaint.getColor();
					this.colorListener.onColorSelected(selectedColor);
				}
				// Releasing ends the press wherever it happens, but only a release inside the disc
				// reports a color.
				this.dragging = false;
				invalidate();
			}
			break;
		}
		// Every event is consumed, so this view also receives the moves and the release that
		// follow a press.
		return true;
	}

	static class NoColorCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
		private QSColorPickerView colorPicker;

		NoColorCheckListener(QSColorPickerView colorPicker) {
			this.colorPicker = colorPicker;
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (isChecked) {
				// Keeps the current color so that unchecking can bring it back, then clears the
				// disc to 0.
				this.colorPicker.savedColor = this.colorPicker.colorPaint.getColor();
				this.colorPicker.colorPaint.setColor(0);
				this.colorPicker.invalidate();
			} else {
				this.colorPicker.colorPaint.setColor(this.colorPicker.savedColor);
				this.colorPicker.invalidate();
			}
		}
	}
}
