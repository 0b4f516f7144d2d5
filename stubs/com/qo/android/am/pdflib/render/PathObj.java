// Stand-in for the PDF renderer's vector object (the renderer is outside code): an Android Path in
// device units, filled (kind 1) or stroked (kind 2) in one ARGB colour.
package com.qo.android.am.pdflib.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class PathObj extends RenderObj
{
    public int color;
    public int pathFlags;
    public XYRect bbox;
    public float lineWidth;
    public Path path;
    public int kind;
    public int numSegments;

    public PathObj(XYRect bbox, int color, float lineWidth, Path path, int kind, int numSegments, Object a, Object b,
            Object c)
    {
        this.bbox = bbox;
        this.color = color;
        this.lineWidth = lineWidth;
        this.path = path;
        this.kind = kind;
        this.numSegments = numSegments;
    }

    @Override
    public void draw(Canvas canvas, Matrix devToScreen)
    {
        Path p = new Path(path);
        p.transform(devToScreen);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor((color & 0xFFFFFF) | (alpha(color) << 24));
        paint.setStyle(kind == 2 ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(devToScreen.mapRadius(Math.max(lineWidth, 1)));
        canvas.drawPath(p, paint);
    }
}
