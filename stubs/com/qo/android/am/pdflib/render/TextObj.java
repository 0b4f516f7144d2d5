// Stand-in for the PDF renderer's text run (the renderer is outside code): the chars of one line,
// each with its pen position in device units (x, baseline y), its font and colour, and its bounds.
package com.qo.android.am.pdflib.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class TextObj extends RenderObj
{
    public int color = 0xFF000000;
    public XYRect userBBox;
    public XYRect clipBox;
    public int[] xyUserPts = new int[0];
    public char[] text = new char[0];
    public FontObj fontObj;

    public TextObj(XYRect bbox, FontObj fontObj)
    {
        userBBox = new XYRect(bbox);
        this.fontObj = fontObj;
    }

    /**
     * Appends the char uni (drawn with code c of the font) at pen position x, baseline y.
     */
    public void addChar(char uni, char code, int x, int y)
    {
        int n = text.length;
        text = java.util.Arrays.copyOf(text, n + 1);
        xyUserPts = java.util.Arrays.copyOf(xyUserPts, 2 * n + 2);
        text[n] = uni;
        xyUserPts[2 * n] = x;
        xyUserPts[2 * n + 1] = y;
    }

    /**
     * Ends the run at endX; the bounds keep at least their first height.
     */
    public void finish(int endX, int endY)
    {
        userBBox.width = Math.max(0, endX - userBBox.x);
        userBBox.height = Math.max(userBBox.height, endY - userBBox.y);
    }

    public int getUserPtsSize()
    {
        return xyUserPts.length;
    }

    public int[] getXYUserPts()
    {
        return xyUserPts;
    }

    public char[] getStringBuffer()
    {
        return text;
    }

    public void setUserClipBox(XYRect clip)
    {
        clipBox = clip == null ? null : new XYRect(clip);
    }

    public int getColor()
    {
        return color;
    }

    @Override
    public void draw(Canvas canvas, Matrix devToScreen)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor((color & 0xFFFFFF) | (alpha(color) << 24));
        paint.setTextSize(devToScreen.mapRadius(fontObj == null ? 40 : fontObj.fontSize));
        boolean dingbats = fontObj != null && fontObj.gfxFont != null
                && "ZapfDingbats".equals(fontObj.gfxFont.getName());
        float[] pt = new float[2];
        for (int i = 0; i < text.length; i++)
        {
            // the marks of check boxes and radio buttons, drawn with the symbols they stand for
            int mark = dingbats ? "4l8nuH".indexOf(text[i]) : -1;
            String c = mark >= 0 ? "\u2714\u25CF\u2716\u25A0\u25C6\u2605".substring(mark, mark + 1) : String.valueOf(text[i]);
            pt[0] = xyUserPts[2 * i];
            pt[1] = xyUserPts[2 * i + 1];
            devToScreen.mapPoints(pt);
            canvas.drawText(c, pt[0], pt[1], paint);
        }
    }
}
