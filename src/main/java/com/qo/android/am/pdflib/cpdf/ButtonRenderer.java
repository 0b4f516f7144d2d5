package com.qo.android.am.pdflib.cpdf;

import android.graphics.Path;
import android.graphics.RectF;

import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.TextObj;
import com.qo.android.am.pdflib.render.XYRect;

import java.util.Vector;

/**
 *   This class renders the text or check mark of a push button or check box annotation
 *       for CPDFLib.
 */

class ButtonRenderer extends TextRenderer
{

    /**
     *  Creates a new renderer for the specified widget annot.
     */

    ButtonRenderer(PdfWidgetAnnot widget)
    {
        super(widget);
        // Caption glyphs are centered on both axes; adjustVertAlignment below replaces the
        // vertical part.
        align = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL;
    }


    /**
     *  Determines if this annotation is a check box which uses the cross-mark type glyph.
     */

    private boolean isCrossMark()
    {
        // The caption must equal the literal string "8" and FLAG_PUSHBUTTON must be clear; a null
        // caption is never a cross mark.
        return ((widget.caption != null) && (widget.caption.equals("8")) &&
                (widget.field.flagIsClear(PdfField.FLAG_PUSHBUTTON)));
    }


    /**
     *  Determines if this annotation is a round radio button.
     */

    private boolean isRoundRadioButton()
    {
        // FLAG_RADIOBUTTON set plus either no caption or the caption "l" selects the drawn circle
        // instead of glyph text.
        return ((widget.field.flagIsSet(PdfField.FLAG_RADIOBUTTON)) &&
                ((widget.caption == null) || (widget.caption.equals("l"))));
    }


    /**
     *  Override vertical alignment code to provide super-custom vertical alignment.
     */
    protected void adjustVertAlignment(Vector textObjects, XYRect applyRect, float fontSize)
    {
        // Only the first text object and its first glyph are measured; the glyph is placed so its
        // full height sits centered in applyRect. Example: glyph height 10, applyRect y 5 and
        // height 30 give newY = 10 + 10 + 5 = 25.
        TextObj textObj = (TextObj) textObjects.elementAt(0);
        XYRect gr = font.getGlyphRect(textObj.text[0]);
        int newY = gr.height + ((applyRect.height - gr.height) / 2) + applyRect.y;
        int dy = newY - textObj.xyUserPts[1];
        textObj.xyUserPts[1] = newY;
        // Shifting the character objects by the same dy keeps them aligned with the moved
        // baseline.
        translateCharObjs(0, dy);
    }


    /**
     *  Calculates the font size to use for auto-sizing.
     */

    protected float calcAutoFontSize()
    {
        XYRect userRect = widget.getUserRect();

        //  allow more room for Viewer glyphs in push button and radio button fields
        int numFactor = (widget.getBorderStyle() == 1) ? 4 : 6;
        // The user rect height is divided by 100 before the border allowance is subtracted.
        // Example: height 2000 and border width 1 give 20 - 4 = 16 with border style 1, or 20 - 6
        // = 14 otherwise.
        float fontSize = (float) userRect.height / 100.0f -
                numFactor * widget.getUserBorderWidth();

        //  The minimum font size is 4 user units.
        if (fontSize < 4.0f)
        {
            fontSize = 4.0f;
        }

        return fontSize;
    }


    /**
     *  Internal method for creating a new font for this renderer.
     */

    PdfFont createFont(String name, float fontSize, int color)
    {
        // The name and color arguments are ignored: button glyphs always use ZapfDingbats in
        // opaque black.
        return super.createFont("ZapfDingbats", fontSize, 0xFF000000);
    }


    /**
     *  Returns the device rectangle to use when rendering the specified
     *      character of the text to display.
     */

    public XYRect getCharObjRect(int index)
    {
        // Every character shares the whole widget device rectangle.
        return widget.getDevRect();
    }


    /**
     *  Appends drawing operations to the stream to simulate 3D beveled
     *      and inset borders.  Overrides the super class implementation
     *      to provide inset and bevel rendering for round radio button
     *      fields.
     */

    protected void renderBorderStyle(XYRect usePos, XYRect origLoc,
                                            Vector renderedObjs)
    {
        // Round radio buttons get two colored half-circle arcs, and only for border styles 4 and
        // 3; other styles add nothing here. Non-round buttons use the inherited border.
        if (isRoundRadioButton())
        {
            int borderStyle = widget.getBorderStyle();

            if ((borderStyle == 4) ||
                    (borderStyle == 3))
            {
                float lineWidth = widget.getBorderWidth();
                float rightF = origLoc.x + origLoc.width - 1, bottomF = origLoc.y + origLoc.height - 1;
                float cx = (rightF + origLoc.x) / 2, cy = (bottomF + origLoc.y) / 2;

                //  compensate for rounding error as we go from border to draw positions
                float radius = Math.min(origLoc.width, origLoc.height) / 2.0f - (lineWidth * 3.0f) / 2.0f;
                // The radius pulls in by 1.5 line widths: a 20 by 24 rect with line width 2 gives
                // 10 - 3 = 7.
                RectF circleRect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

                int upperColor, lowerColor;

                if (borderStyle == 4)
                {
                    //  make inset borders about half as dark as outset borders
                    upperColor = 0xFF808080;
                    lowerColor = 0xFFC8C8C8;
                }
                else
                {
                    upperColor = 0xFFFFFFFF;
                    lowerColor = 0xFFBFBFBF;
                }

                Path path = new Path();
                // The two 180-degree arcs start at 135 and 315 degrees, so together they close the
                // circle, with upperColor on the half starting at 135.
                path.addArc(circleRect, 135, 180);
                renderedObjs.addElement(new PathObj(usePos, upperColor, lineWidth,
                        path, 2, 1, null, null, null));

                path = new Path();
                path.addArc(circleRect, 315, 180);
                renderedObjs.addElement(new PathObj(usePos, lowerColor, lineWidth,
                        path, 2, 1, null, null, null));
            }
        }
        else
        {
            super.renderBorderStyle(usePos, origLoc, renderedObjs);
        }
    }


    /**
     *  Renders this annot to PDF stream text.  This method should be
     *      overridden by the subclass to render the proper appearance
     *      for the this kind of annot.
     */

    public byte[] renderToStream(XYRect rect)
    {
        return null;
    }


    /**
     *  Renders the annotation to an array of display objects.  This method should
     *      be overridden by the subclass to render the proper appearance for this
     *      kind of annot.  Optionally, the view help clip rect may be required
     *      for efficiency purposes.
     */

    public Vector renderToObjects(XYRect origRect, int useIndex,
                                         boolean stateChange)
    {
        int style;
        float radius;
        float lineWidth = widget.getBorderWidth();
        float halfWidth = lineWidth / 2.0f;
        float rightF = origRect.x + origRect.width - 1, bottomF = origRect.y + origRect.height - 1;
        float cx = (origRect.x + rightF) / 2, cy = (origRect.y + bottomF) / 2;

        XYRect clipRect = PdfUtils.createClipBox(origRect.x, origRect.y, rightF,
                bottomF, halfWidth);

        Vector renderedObjs;

        if (isRoundRadioButton())
        {
            renderedObjs = new Vector();

            //  compensate for rounding error as we go from border to draw positions
            radius = Math.min(origRect.width, origRect.height) / 2.0f - halfWidth;

            // A color whose int value is 0 skips its layer. Fill goes first, the outline over it,
            // then the border arcs, and the dot last so nothing covers it.
            PdfColor fillColor = widget.getFillColor();
            PdfColor lineColor = widget.getForeColor();

            //  first, render the filled button
            if (fillColor.intValue() != 0)
            {
                // The radius is half the smaller side less half the line width, so the stroke
                // stays inside the rect: 20 by 20 with line width 2 gives 9.
                Path path = new Path();
                path.addCircle(cx, cy, radius, Path.Direction.CW);
                path.close();
                renderedObjs.addElement(new PathObj(clipRect, fillColor.intValue(),
                        0.0f, path, 1, 1, null, null, null));
            }

            //  next, render the button outline
            if (lineColor.intValue() != 0)
            {
                Path path = new Path();
                path.addCircle(cx, cy, radius, Path.Direction.CW);
                path.close();

                renderedObjs.addElement(new PathObj(clipRect, lineColor.intValue(),
                        lineWidth, path, 2, 1,
                        null, null, null));
            }

            renderBorderStyle(clipRect, origRect, renderedObjs);

            //  last, paint the dot if this radio button happens to be selected
            PdfField.FieldValue onValue = widget.field.getValue();

            // The dot shows only when the field value is a name equal to this widget's on state; a
            // null value leaves the button unselected.
            if ((onValue != null) && (onValue.isName()) &&
                    (onValue.getName().equals(widget.onState.getName())))
            {
                // The dot is half the button radius, so 9 becomes 4.5.
                radius /= 2;

                Path path = new Path();
                path.addCircle(cx, cy, radius, Path.Direction.CW);
                path.close();

                renderedObjs.addElement(new PathObj(clipRect, 0xFF000000, 0,
                        path, 1, 1, null, null, null));
            }
        }
        else if (isCrossMark())
        {
            // Text rendering draws the caption only; the cross is added on top when the field is
            // in the on state.
            renderedObjs = super.renderToObjects(origRect, useIndex, stateChange);

            //  usual text rendering only handles button caption but not handling
            //      ON or OFF state......So generate cross symbol in case ON state
            PdfField.FieldValue onValue = widget.field.getValue();

            if ((onValue != null) && (onValue.isName()) &&
                    (onValue.getName().equals(widget.onState.getName())))
            {
                style = widget.getBorderStyle();

                if ((style == 4) || (style == 3))
                {
                    // Doubling the line width for border styles 4 and 3 pulls the cross further in
                    // from the edge.
                    lineWidth += lineWidth;
                }

                // Each side is truncated to int before halving. Example: 20 by 20 with line width
                // 1 gives (int) 11.75 = 11, so the radius is 5.5.
                radius = Math.min((int) (origRect.width - 2.0f * lineWidth - 6.25f),
                        (int) (origRect.height - lineWidth * 2.0f - 6.25f)) / 2.0f;

                Path path = new Path();
                path.moveTo(cx - radius, cy - radius);
                path.lineTo(cx + radius, cy + radius);
                path.moveTo(cx - radius, cy + radius);
                path.lineTo(cx + radius, cy - radius);

                // The cross is two diagonals in the text color with a fixed stroke width that does
                // not depend on the border width.
                renderedObjs.addElement(new PathObj(clipRect, widget.getTextColor().intValue(),
                        4.1666665f, path, 2,
                        2, null, null, null));
            }
        }
        else
        {
            renderedObjs = super.renderToObjects(origRect, useIndex, stateChange);
        }

        return renderedObjs;
    }

}  //  end of class ButtonRenderer
