/*
 * Draws the wide "No Color" entry of a ColorPickerDialog. It keeps ColorButton's selection
 * handling with the color TRANSPARENT, but draws a grey outline, a centred white label and, at the
 * right, a white rounded icon crossed by a red diagonal. It is as wide as eight swatches.
 */
package com.qo.android.am.pdflib.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

class NoColorButton extends ColorButton {
	/**
	 * Holds the same dialog as the superclass's owner field, which this field hides.
	 */
	final ColorPickerDialog owner;

	NoColorButton(final ColorPickerDialog owner, Context context) {
		super(owner, context, Color.TRANSPARENT);
		this.owner = owner;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		rect.inset(6, 6);

		// Shows as selected when the dialog's selectedColor equals TRANSPARENT.
		if (color == owner.selectedColor) {
			p.setColor(0xffff9900);
			p.setStrokeWidth(8);
			p.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(rect, 5, 5, p);
		}

		p.setColor(Color.LTGRAY);
		p.setStrokeWidth(2);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(rect, 5, 5, p);

		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.FILL);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(owner.colorSize / 2);
		// ascent is negative, so this is the glyph height above the baseline minus the descent.
		// Moving the baseline down by half of it centres the label vertically.
		float height = -p.ascent() - p.descent();
		float xPos = rect.centerX();
		float yPos = rect.centerY() + Math.round(height / 2) + 1;
		canvas.drawText("No Color", xPos, yPos, p);

		float iconSize = owner.colorSize;
		// The icon is one colorSize wide, right-aligned 6 pixels from the edge. The inset of 6 and
		// 12 makes it shorter than the outline.
		float right = getWidth() - 6;
		float left = right - iconSize;

		RectF iconRect = new RectF(left, 0, right, getHeight());
		iconRect.inset(6, 12);
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(iconRect, 5, 5, p);
		p.setColor(Color.RED);
		p.setStrokeWidth(3);
		p.setStyle(Paint.Style.STROKE);
		// The 1.5 offset is half the 3-pixel stroke, keeping the line inside the icon from
		// bottom-left to top-right.
		canvas.drawLine(iconRect.left + 1.5f, iconRect.bottom - 1.5f, iconRect.right - 1.5f, iconRect.top + 1.5f, p);

		// The style is still STROKE from the red line, so this draws only an outline.
		if (hasFocus()) {
			p.setColor(0xffffcc00);
			p.setStrokeWidth(2);
			canvas.drawRoundRect(rect, 5, 5, p);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: colorSize 40 gives 320 × 52 pixels.
		setMeasuredDimension(8 * owner.colorSize, owner.colorSize + 12);
	}
}
