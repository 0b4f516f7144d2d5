/*
 * Text markup annotations (highlight, underline, squiggly, strike-out) cover one or more
 * rectangles read from /QuadPoints. createRenderObjs draws one rectangle at a time: highlight
 * fills it with curved ends, and the other types draw a horizontal line near its bottom.
 * writeSubtypeEntries adds the shared markup entries and writes the rectangles back as QuadPoints.
 */
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.render.GeneralPath;
import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.RenderObj;
import com.qo.android.am.pdflib.render.XYRect;

import java.util.Vector;

/**
 * TextMarkupAnnotObj is a base class for classes that derive from TextMarkupAnnotObj
 * (Highlight, Underline, StrikeOut, Squiggly) annotations.
 */
class TextMarkupAnnotObj extends MarkupAnnotObj {
	public Vector rects;

	protected TextMarkupAnnotObj(int typeXX, String nameXX, String labelXX, Vector rectsXX, int pageNumXX,
			String authorXX, int opacXX) {
		super(typeXX, nameXX, labelXX, rectsXX, pageNumXX, authorXX, opacXX);
		// The caller's Vector is stored directly and is also what getRects returns.
		rects = rectsXX;
	}

	protected TextMarkupAnnotObj(PDFDict annotDict, PDFRef annotRef, int pageNumX) {
		super(annotDict, annotRef, pageNumX);
		rects = parseQuadPoints(annotDict);
	}

	public RenderObj[] createRenderObjs(XYRect rect) {
		int rectX = rect.x;
		int rectY = rect.y;
		int rectX2 = rect.x + rect.width - 1;
		int rectY2 = rect.y + rect.height - 1;
		GeneralPath gp = new GeneralPath();
		XYRect newRect = rect;

		// Render the annotation
		if (type == HIGHLIGHT) {
			// Highlight the full area of the rectangle
			int xOffset = rect.height / 4;
			int yOffset = rect.height / 4;
			// Both offsets are a quarter of the height, so the bounds grow on every side: a 100x20
			// rect at (10,50) gives an offset of 5 and newRect (5,45,110,30).
			newRect = new XYRect(rect.x - xOffset, rect.y - yOffset, (rect.width + 2 * xOffset), (rect.height + 2 * yOffset));
			gp.setType(1);
			gp.moveTo(rectX, rectY);
			gp.lineTo(rectX2, rectY);
			// The right and left ends are Bezier bulges reaching xOffset beyond the rect, with
			// control points pulled yOffset inward from the top and bottom.
			gp.curveTo(rectX2 + xOffset, rectY + yOffset, rectX2 + xOffset, rectY2 - yOffset, rectX2, rectY2);
			gp.lineTo(rectX, rectY2);
			gp.curveTo(rectX - xOffset, rectY2 - yOffset, rectX - xOffset, rectY + yOffset, rectX, rectY);
		} else { // strike out, underline or squiggly
			int lineWidth;
			if (type == STRIKEOUT) {
				// Strike-out sits 43% of the height above the bottom edge, and underline and
				// squiggly 13%: height 20 gives y = rectY2 - 8 or rectY2 - 2. This value is an
				// offset, not the stroke width.
				lineWidth = rect.height * 43 / 100;
			} else {
				lineWidth = rect.height * 13 / 100;
			}
			gp.setType(2);
			gp.moveTo(rectX, rectY2 - lineWidth);
			gp.lineTo(rectX2, rectY2 - lineWidth);
		}
		gp.closePath();
		float lineWidth = (borderWidth / 100);
		gp.finalize(lineWidth);
		PathObj[] pathObjs = new PathObj[1];
		pathObjs[0] = new PathObj(newRect, color.intValue(), lineWidth, gp.path, gp.getType(), gp.getNumSegments(), null, null, null);
		// Blend mode 1 is kept only at the default opacity; otherwise blend mode 0 is used
		// together with the fill opacity taken from the percent.
		pathObjs[0].setBlendMode(1);
		if (opacity != DEFAULT_OPACITY) {
			pathObjs[0].setFillOpacity(((double) opacity) / 100.0);
			pathObjs[0].setBlendMode(0);
		}
		return pathObjs;
	}

	public Vector getRects() {
		return rects;
	}

	public String getSubtype() {
		String s = null;
		switch (type) {
		case HIGHLIGHT:
			s = "Highlight";
			break;
		case UNDERLINE:
			s = "Underline";
			break;
		case SQUIGGLY:
			s = "Squiggly";
			break;
		case STRIKEOUT:
			s = "StrikeOut";
			break;
		default:
			s = super.getSubtype();
			break;
		}
		return s;
	}

	public boolean isSupported() {
		return true;
	}

	/**
	 * Writes eight numbers per rectangle in the order upper-left, upper-right, lower-left,
	 * lower-right, where upper is y + height, and passes each through intToPdfFloat with divisor
	 * 100. A rect at x 1000, y 2000 with width 500 and height 300 yields 1000 2300 1500 2300 1000
	 * 2000 1500 2000 before conversion. Nothing is written when rects is null.
	 */
	protected void writePageRect(StringBuffer buf, String name) {
		if (rects != null) {
			buf.append(name);
			buf.append('[');
			int size = rects.size();
			int minX = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxY = Integer.MIN_VALUE;
			for (int i = 0; i < size; i++) {
				XYRect pageRect = (XYRect) rects.elementAt(i);
				if (i > 0) {
					buf.append(' ');
				}

				// QuadPoints: upper left, upper right, lower left, lower right
				buf.append(intToPdfFloat(pageRect.x, 100));
				buf.append(' ');
				buf.append(intToPdfFloat(pageRect.y + pageRect.height, 100));
				buf.append(' ');
				buf.append(intToPdfFloat(pageRect.x + pageRect.width, 100));
				buf.append(' ');
				buf.append(intToPdfFloat(pageRect.y + pageRect.height, 100));
				buf.append(' ');
				buf.append(intToPdfFloat(pageRect.x, 100));
				buf.append(' ');
				buf.append(intToPdfFloat(pageRect.y, 100));
				buf.append(' ');
				buf.append(intToPdfFloat(pageRect.x + pageRect.width, 100));
				buf.append(' ');
				buf.append(intToPdfFloat(pageRect.y, 100));

				// Keep track of the min/max extent of the page rect for all rects
				minX = Math.min(minX, pageRect.x);
				maxX = Math.max(maxX, pageRect.x + pageRect.width);
				minY = Math.min(minY, pageRect.y);
				maxY = Math.max(maxY, pageRect.y + pageRect.height);
			}
			buf.append(']');
		}
	}

	protected void writeSubtypeEntries(StringBuffer buf) {
		writeMarkupEntries(buf);
		writePageRect(buf, "/QuadPoints");
	}
}
