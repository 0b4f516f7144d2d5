/*
 * Paints one slide of a PresentationModel into a rectangle of a canvas and finds the shape under a
 * point. draw fits the slide's point size into target, fills it white, and passes each anchored
 * shape to drawShape, which fills and outlines it and hands text to drawText. draw and findShapeAt
 * lock the model, the same monitor its synchronized edits take. One Paint serves every step, so
 * each step sets the style and colour it needs.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.apache.poi.sl.usermodel.PaintStyle;
import org.apache.poi.sl.usermodel.Shape;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.sl.usermodel.SimpleShape;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.sl.usermodel.TextRun;
import org.apache.poi.sl.usermodel.TextShape;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A slide of the presentation. Stand-in for the slide renderer: draw paints the slide white and
 * each shape simply (its fill and outline as a rectangle or an ellipse, its text as plain lines).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class PresentationSlide {

    private final PresentationModel model;
    final Slide slide;

    PresentationSlide(PresentationModel model, Slide slide) {
        this.model = model;
        this.slide = slide;
    }

    /**
     * Draws the slide scaled into target. The shape held by selected (a {@link ShapeHolder}), if
     * any, gets a frame; outline draws a grey border round the slide; the last argument is not used
     * by this stand-in.
     */
    public void draw(Canvas canvas, Rect target, Object selected, boolean outline, Object unused) {
        RectF size = model.getSlideSize();
        // Uniform scale by the tighter axis: a 720x540 slide in a 360x360 target gives min(0.5,
        // 0.667) = 0.5, drawn from target's top-left corner.
        float scale = Math.min(target.width() / size.width(), target.height() / size.height());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        // The white fill covers all of target, including any strip the scaled slide leaves unused.
        canvas.drawRect(target, paint);
        // Holding the model's lock keeps an insert or copy on another thread from changing the
        // shape list mid-walk.
        synchronized (model) {
            for (Object obj : slide.getShapes()) {
                Shape shape = (Shape) obj;
                Rectangle2D anchor = shape.getAnchor();
                // A shape with no anchor has no place on the slide, so it is neither drawn nor
                // framed.
                if (anchor == null) {
                    continue;
                }
                // Maps the anchor from slide points to pixels: at scale 0.5 an anchor from x 100
                // to 300 in a target at left 20 spans 70 to 170.
                RectF box = new RectF(target.left + (float) anchor.getMinX() * scale, target.top + (float) anchor.getMinY() * scale,
                        target.left + (float) anchor.getMaxX() * scale, target.top + (float) anchor.getMaxY() * scale);
                drawShape(canvas, shape, box, scale, paint);
                // The frame is drawn only when the holder's shape is this very object, compared by
                // reference.
                if (selected instanceof ShapeHolder && ((ShapeHolder) selected).shape == shape) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2);
                    paint.setColor(0xFF1E90FF);
                    canvas.drawRect(box, paint);
                }
            }
        }
        // The border is drawn last so it lies over any shape that reaches target's edge.
        if (outline) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(0xFFC0C0C0);
            canvas.drawRect(target, paint);
        }
    }

    private static void drawShape(Canvas canvas, Shape shape, RectF box, float scale, Paint paint) {
        if (shape instanceof SimpleShape) {
            SimpleShape simple = (SimpleShape) shape;
            // Only the ellipse preset is drawn as an oval; every other type, null included, falls
            // back to a rectangle.
            boolean oval = simple.getShapeType() == ShapeType.ELLIPSE;
            Color fill = simple.getFillColor();
            if (fill != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill.getRGB());
                if (oval) {
                    canvas.drawOval(box, paint);
                } else {
                    canvas.drawRect(box, paint);
                }
            }
            // A text shape with no fill gets no outline, so plain text has no frame; any other
            // simple shape is outlined even when hollow.
            if (!(shape instanceof TextShape) || fill != null) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                paint.setColor(0xFF404040);
                if (oval) {
                    canvas.drawOval(box, paint);
                } else {
                    canvas.drawRect(box, paint);
                }
            }
        }
        if (shape instanceof TextShape) {
            drawText(canvas, (TextShape) shape, box, scale, paint);
        }
    }

    private static void drawText(Canvas canvas, TextShape shape, RectF box, float scale, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        // drawText takes a baseline, so each paragraph first moves y down by its own text size.
        float y = box.top;
        // The clip keeps text inside the shape's box; restore lifts it for the shapes after.
        canvas.save();
        canvas.clipRect(box);
        for (Object obj : shape.getTextParagraphs()) {
            TextParagraph paragraph = (TextParagraph) obj;
            List runs = paragraph.getTextRuns();
            StringBuilder line = new StringBuilder();
            TextRun first = null;
            for (Object run : runs) {
                // The first run's size, style and colour stand for the whole paragraph.
                first = first == null ? (TextRun) run : first;
                line.append(((TextRun) run).getRawText());
            }
            Double points = first != null ? first.getFontSize() : null;
            // Size in points times scale, 18 points if unknown, never below 1 pixel: a 24-point
            // run at scale 0.5 draws at 12 pixels.
            paint.setTextSize(Math.max(1f, (points != null ? points.floatValue() : 18f) * scale));
            paint.setFakeBoldText(first != null && first.isBold());
            // A negative skew slants glyphs to the right as a fake italic.
            paint.setTextSkewX(first != null && first.isItalic() ? -0.25f : 0f);
            paint.setUnderlineText(first != null && first.isUnderlined());
            paint.setColor(first != null ? colorOf(first.getFontColor()) : 0xFF000000);
            y += paint.getTextSize();
            // Each paragraph is one line; text past the box's right edge is cut off by the clip.
            canvas.drawText(line.toString(), box.left + 2, y, paint);
        }
        canvas.restore();
        // The Paint goes on to later shapes and the selection frame, so these text-only flags are
        // cleared.
        paint.setFakeBoldText(false);
        paint.setTextSkewX(0f);
        paint.setUnderlineText(false);
    }

    // Only a solid paint with a colour gives its ARGB value; any other style, null or an unset
    // colour gives black.
    static int colorOf(PaintStyle style) {
        if (style instanceof PaintStyle.SolidPaint) {
            Color color = ((PaintStyle.SolidPaint) style).getSolidColor().getColor();
            if (color != null) {
                return color.getRGB();
            }
        }
        return 0xFF000000;
    }

    /**
     * The topmost shape at (x, y) in slide points, or null.
     */
    public ShapeHolder findShapeAt(double x, double y) {
        synchronized (model) {
            List shapes = slide.getShapes();
            // Walks from the end of the list, which is drawn last and lies on top, so the first
            // hit is the topmost shape.
            for (int i = shapes.size() - 1; i >= 0; i--) {
                Shape shape = (Shape) shapes.get(i);
                Rectangle2D anchor = shape.getAnchor();
                // Groups and other non-simple shapes cannot be hit; the test uses the anchor
                // rectangle, so an ellipse's empty corners count too.
                if (shape instanceof SimpleShape && anchor != null && anchor.contains(x, y)) {
                    return new ShapeHolder(model, (SimpleShape) shape);
                }
            }
        }
        return null;
    }
}
