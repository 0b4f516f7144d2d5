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
	 * The gradient is swept around the center of the view, and the same array drives the touch
	 * lookup below.
	 */
	private static final int[] COLORS = { -65536, -65281, -16776961, -16711681, -16711936, -256, -65536, -16777216, -1 };
	private CheckBox checkBox;
	private ColorSelectionListener colorListener;
	Paint colorPaint;
	private boolean dragging;
	private boolean centerPressed;
	int savedColor = -16777216;
	private Paint ringPaint;

	public QSColorPickerView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		SweepGradient localSweepGradient = new SweepGradient(0.0F, 0.0F, COLORS, null);
		this.ringPaint = new Paint(1);
		this.ringPaint.setShader(localSweepGradient);
		this.ringPaint.setStyle(Paint.Style.STROKE);
		this.ringPaint.setStrokeWidth(32.0F);
		this.colorPaint = new Paint(1);
		this.colorPaint.setStrokeWidth(5.0F);
	}

	private static int interpolate(int paramInt1, int paramInt2, float paramFloat) {
		return paramInt1 + Math.round(paramFloat * (paramInt2 - paramInt1));
	}

	public final void setCurrentColor(int paramInt) {
		this.colorPaint.setColor(paramInt);
	}

	public final void setCheckBox(CheckBox paramCheckBox, boolean paramBoolean) {
		this.checkBox = paramCheckBox;
		// The box is set before the listener is attached, so the initial state does not overwrite
		// savedColor.
		this.checkBox.setChecked(paramBoolean);
		this.checkBox.setOnCheckedChangeListener(new NoColorCheckListener(this));
	}

	public final void setColorListener(ColorSelectionListener paramColorSelectionListener) {
		this.colorListener = paramColorSelectionListener;
	}

	@Override
	protected void onDraw(Canvas paramCanvas) {
		// With a 200 px view and a 32 px stroke the ring radius is 100 - 16 = 84, so its outer
		// edge touches the view bounds.
		float f = 100.0F - 0.5F * this.ringPaint.getStrokeWidth();
		paramCanvas.translate(100.0F, 100.0F);
		paramCanvas.drawOval(new RectF(-f, -f, f, f), this.ringPaint);
		paramCanvas.drawCircle(0.0F, 0.0F, 32.0F, this.colorPaint);
		if (this.dragging) {
			// setAlpha changes the paint color, so the color is kept and restored after drawing
			// the halo.
			int i = this.colorPaint.getColor();
			this.colorPaint.setStyle(Paint.Style.STROKE);
			if (this.centerPressed)
				this.colorPaint.setAlpha(255);
			else
				this.colorPaint.setAlpha(128);
			paramCanvas.drawCircle(0.0F, 0.0F, 32.0F + this.colorPaint.getStrokeWidth(), this.colorPaint);
			this.colorPaint.setStyle(Paint.Style.FILL);
			this.colorPaint.setColor(i);
		}
	}

	@Override
	protected void onMeasure(int paramInt1, int paramInt2) {
		setMeasuredDimension(200, 200);
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		float f1 = paramMotionEvent.getX() - 100.0F;
		float f2 = paramMotionEvent.getY() - 100.0F;
		boolean bool = false;
		if (Math.sqrt(f1 * f1 + f2 * f2) <= 32.0D)
			bool = true;
		else
			bool = false;
		switch (paramMotionEvent.getAction()) {
		case 0:
			// Only a press that starts in the center begins a drag; later moves then update only
			// the halo.
			this.dragging = bool;
			if (bool) {
				this.centerPressed = true;
				invalidate();
				break;
			}
			// A press outside the center picks a color from the ring right away.
		case 2:
			if (this.dragging) {
				if (this.centerPressed != bool) {
					this.centerPressed = bool;
					invalidate();
				}
			} else {
				// atan2 gives -pi..pi, so this yields -0.5..0.5, and adding 1 to negatives maps
				// the angle into 0..1.
				float f4 = (float) Math.atan2(f2, f1) / 6.283185F;
				if (f4 < 0.0F)
					f4 += 1.0F;

				Paint localQSColorPickerView = this.colorPaint;
				int colors[] = COLORS;
				int i = 0;
				if (f4 <= 0.0F)
					i = colors[0];
				else if (f4 >= 1.0F)
					i = colors[colors.length - 1];
				else {
					// Nine colors give eight segments; at 0.3, f5 = 2.4, so colors 2 and 3 blend
					// 40% toward 3, e.g. a channel going from 0 to 255 becomes 102.
					float f5 = f4 * (colors.length - 1);
					int j = (int) f5;
					float f6 = f5 - j;
					int k = colors[j];
					int l = colors[(j + 1)];
					int i1 = interpolate(Color.alpha(k), Color.alpha(l), f6);
					int i2 = interpolate(Color.red(k), Color.red(l), f6);
					int i3 = interpolate(Color.green(k), Color.green(l), f6);
					i = Color.argb(i1, i2, i3, interpolate(Color.blue(k), Color.blue(l), f6));
				}
				localQSColorPickerView.setColor(i);
				// savedColor must be set before unchecking, because the check listener restores
				// savedColor when the box turns off.
				this.savedColor = this.colorPaint.getColor();
				this.checkBox.setChecked(false);
				invalidate();
			}

			break;
		case 1:
			if (this.dragging) {
				// A color is chosen only when a drag that began in the center also ends there; a
				// checked box sends 0.
				if (bool) {
					int j = 0;
					if (this.checkBox.isChecked())
						j = 0;
					else
						j = this.colorPaint.getColor();
					this.colorListener.onColorSelected(j);
				}
				this.dragging = false;
				invalidate();
			}
			break;
		}
		return true;
	}

	static class NoColorCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
		private QSColorPickerView colorPicker;

		NoColorCheckListener(QSColorPickerView colorPicker) {
			this.colorPicker = colorPicker;
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Checking stores the current color and shows 0; unchecking brings the stored color back.
			if (isChecked) {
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
