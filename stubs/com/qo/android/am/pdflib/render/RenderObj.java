// Stand-in for the PDF renderer's display-list object (the renderer is outside code): a group
// number that ties it to an annotation, and the fill opacity and blend mode it is drawn with.
package com.qo.android.am.pdflib.render;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class RenderObj
{
    protected int groupNum;
    protected double fillOpacity = 1;
    protected int blendMode;

    public int getGroupNum()
    {
        return groupNum;
    }

    public void setGroupNum(int groupNum)
    {
        this.groupNum = groupNum;
    }

    public void setFillOpacity(double opacity)
    {
        fillOpacity = opacity;
    }

    public void setBlendMode(int mode)
    {
        blendMode = mode;
    }

    protected int alpha(int argb)
    {
        return (int) (((argb >>> 24) & 0xFF) * fillOpacity);
    }

    /**
     * Draws the object; devToScreen maps device units (300 dpi, y down) of its page to the view.
     */
    public abstract void draw(Canvas canvas, Matrix devToScreen);
}
