package com.qo.android.am.pdflib.cpdf;

import android.graphics.Path;

import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.RenderObj;
import com.qo.android.am.pdflib.render.TextObj;
import com.qo.android.am.pdflib.render.XYPoint;
import com.qo.android.am.pdflib.render.XYRect;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 *   This class renders the text of a list box or combo box annotation
 *       for CPDFLib.
 */

class ChoiceRenderer extends TextRenderer
{

    /**
     *  Creates a new renderer for the specified widget annot.
     */

    ChoiceRenderer(PdfWidgetAnnot widget)
    {
        super(widget);
        // Align 0 leaves list text without the centering that buttons use.
        align = 0;
    }


    /**
     *  Appends drawing operations to the stream to fill highlighting
     *      under the specified text object with the selection color
     *      if this is a text field.  Does nothing if this not a text
     *      field or the text object item is not selected.
     */

    private void appendHighlightStream(
            TextObj textObj,         //  the TextObj being checked for highlighting
            TextObj priorObj,        //  the prior TextObj being displayed
            TextObj nextObj,         //  the next TextObj being displayed
            DataOutputStream stream)     //  the PDF stream being generated
            throws IOException
    {
        // Writes an "re" rectangle followed by "f", so the fill color must already be set;
        // renderHighlightsStream writes it before the first call.
        CpdfRender pdfRender = widget.annotList.getPdfRender();
        XYRect innerRect = getTextRect();

        //  Adjust the bottom boundary of the highlight rectangle
        //      so that it is half-way between this line and the next line.
        int newY = textObj.userBBox.y + textObj.userBBox.height;

        if (nextObj != null)
        {
            // The bottom edge is the midpoint between this line's bottom and the next line's top,
            // so bottom 50 and next top 54 give 52; it is then clamped to the inner rect.
            newY = (newY + nextObj.userBBox.y) / 2;
        }

        newY = Math.min(newY, innerRect.y + innerRect.height - 1);

        // Horizontally the highlight extends one border width past the text rect on each side.
        XYPoint newPoint = pdfRender.cvtDevToScaledUser(innerRect.x - widget.getBorderWidth(),
                newY, widget.getPageNum());

        //  Adjust the top boundary of the highlight rectangle.
        newY = textObj.userBBox.y - (getLineSpacing() - getFontHeight());

        if (priorObj != null)
        {
            // With a prior line, the top is the midpoint with that line's bottom, and it is then
            // clamped to the inner rect's top.
            newY = ((newY + priorObj.userBBox.y + priorObj.userBBox.height - 1) / 2);
        }

        newY = Math.max(newY, innerRect.y);

        XYPoint highPoint = pdfRender.cvtDevToScaledUser(innerRect.x + innerRect.width -
                1 + widget.getBorderWidth(), newY, widget.getPageNum());
        XYRect userRect = widget.getUserRect();

        // The re operands are x, y, width and height relative to the user rect; for rotated
        // widgets the axes are swapped so the rectangle lands on the same rows.
        if (widget.rotate == 90)
        {
            //  user x and dev y have same sense, and user x origin is dev y origin + height
            stream.writeBytes(PdfUtils.intToNumberStr(newPoint.y - userRect.y, 4, 100));
            stream.write(' ');
            stream.writeBytes(PdfUtils.intToNumberStr(userRect.x + userRect.width - newPoint.x, 4, 100));
            stream.write(' ');
            // Width and height are inclusive spans, hence the + 1.
            stream.writeBytes(PdfUtils.intToNumberStr(highPoint.y - newPoint.y + 1, 4, 100));
            stream.write(' ');
            stream.writeBytes(PdfUtils.intToNumberStr(newPoint.x - highPoint.x + 1, 4, 100));
        }
        else if ((widget.rotate == -90) || (widget.rotate == 270))
        {
            //  user x and dev y have same sense, and user y origin is dev x origin + width
            stream.writeBytes(PdfUtils.intToNumberStr(
                    userRect.y + userRect.height - newPoint.y, 4, 100));
            stream.write(' ');
            stream.writeBytes(PdfUtils.intToNumberStr(newPoint.x - userRect.x, 4, 100));
            stream.write(' ');
            stream.writeBytes(PdfUtils.intToNumberStr(highPoint.y - newPoint.y + 1, 4, 100));
            stream.write(' ');
            stream.writeBytes(PdfUtils.intToNumberStr(newPoint.x - highPoint.x + 1, 4, 100));
        }
        else
        {
            stream.writeBytes(PdfUtils.intToNumberStr(newPoint.x - userRect.x, 4, 100));
            stream.write(' ');
            stream.writeBytes(PdfUtils.intToNumberStr(newPoint.y - userRect.y, 4, 100));
            stream.write(' ');
            stream.writeBytes(PdfUtils.intToNumberStr(highPoint.x - newPoint.x + 1, 4, 100));
            stream.write(' ');
            stream.writeBytes(PdfUtils.intToNumberStr(highPoint.y - newPoint.y + 1, 4, 100));
        }

        // Only the path is painted here; the fill color comes from the caller.
        stream.writeBytes(" re\n");
        stream.writeBytes("f\n");
    }


    /**
     *  Given a TextObj which may be rendered to a list or combo box,
     *      check if it has a value that matches an item which has been
     *      selected.  Values are typically of the format
     *          "Text (value)"         //  the item text may contain spaces or parens
     *      For proper text rendering, the list or combo box does not render
     *      all the text that would have been automatically rendered as a form
     *      field, but rather strips the text following the first space character.
     *      Therefore an item is considered to be selected if it starts with
     *      one of the specified item values.
     */

    private boolean isSelectedItem(
            TextObj textObj,    //  the TextObj to check
            String[] values)    //  the field values to check for
    {
        boolean isSelected = false;
        // Prefix match against each value, where the first hit wins and an empty values array
        // selects nothing. A value that is a prefix of another item's text selects that item too.
        String lineStr = new String(textObj.text);

        for (int inx = 0; inx < values.length; inx++)
        {
            if (lineStr.startsWith(values[inx]))
            {
                isSelected = true;
                break;
            }
        }

        return isSelected;
    }


    /**
     *  Render the highlight objects for a specified row of text.  The
     *      object is rendered with the default highlight color for text box /
     *      text field objects.
     *  Note: Since this method is used for rendering objects, it should not
     *      modify any state.
     */

    private PathObj renderHighlightObjects(
            TextObj textObj,      //  the TextObj to check
            TextObj priorObj,     //  the prior TextObj being displayed
            TextObj nextObj)      //  the next TextObj being displayed
    {
        PathObj pathObj;
        Path path;
        XYRect clipRect;
        int left, top, right, bottom;
        XYRect innerRect = getTextRect();

        //  Get the bounding box of this TextObj.
        XYRect textRect = textObj.userBBox;

        //  Determine the rectangle to highlight.
        left = innerRect.x - widget.getBorderWidth();
        // The rectangle spans the text rect widened by one border width on each side, in the same
        // coordinates as the text bounding boxes.
        right = innerRect.x + innerRect.width - 1 + widget.getBorderWidth();

        //  Adjust the top boundary of the highlight rectangle
        //      so that it is half-way between this line and the prior line.
        top = textRect.y - (getLineSpacing() - getFontHeight());

        if (priorObj != null)
        {
            // Midpoint between the prior line's last row and this line's top, rounding up.
            // Example: prior y 30 and height 10 with this y 44 give (39 + 45) / 2 = 42.
            top = (priorObj.userBBox.y + priorObj.userBBox.height - 1 + textRect.y + 1) / 2;
        }

        top = Math.max(top, innerRect.y);

        //  Adjust the bottom boundary of the highlight rectangle.
        bottom = textRect.y + textRect.height;

        if (nextObj != null)
        {
            // Example: this line's bottom 54 and the next top 58 give (54 + 58 + 1) / 2 = 56.
            bottom = (bottom + nextObj.userBBox.y + 1) / 2;
        }

        bottom = Math.min(bottom, innerRect.y + innerRect.height - 1);

        //  Create the PathObj for this line.
        path = new Path();
        path.moveTo(left, top);
        path.lineTo(left, bottom);
        path.lineTo(right, bottom);
        path.lineTo(right, top);
        path.lineTo(left, top);
        path.close();
        clipRect = PdfUtils.createClipBox(left, top, right, bottom, 0.0f);
        // 0xFF3399FF is the same blue as the "0.2 0.6 1 rg" written by the stream path, so both
        // outputs highlight alike.
        pathObj = new PathObj(clipRect, 0xFF3399FF, 0.0f, path,
                1, 4, null, null, null);

        //  Set the PathObj to be non-opaque if needed.  The blend mode should always be normal.
        if (widget.getOpacity() != 100)
        {
            // Opacity is a percentage, so 50 becomes a fill opacity of 0.5. At 100 the object
            // keeps its defaults.
            pathObj.setFillOpacity(widget.getOpacity() / 100.0);
            pathObj.setBlendMode(0);
        }

        return pathObj;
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
     *  Returns the text padding applied to the horizontal sides of the rectangle
     *      when determining the text rectangle.  The correct padding depends on the
     *      type of border that is applied to the annot.
     */

    protected int getHorzTextPad()
    {
        // Border styles 4 and 3 take three border widths of horizontal padding and the others take
        // two, so a width of 2 gives 6 or 4.
        return ((widget.getBorderStyle() == 4) ||
                (widget.getBorderStyle() == 3)) ?
                widget.getBorderWidth() * 3 :
                widget.getBorderWidth() * 2;
    }


    /**
     *  Obtains the leading factor to use when padding the line spacing.
     */

    protected float getLeading()
    {
        return 1.156f;
    }


    /**
     *  Returns the text line spacing in points or user units.
     */

    public int getLineSpacing()
    {
        // The result is truncated to int: a 12-point font gives 13.872, so 13.
        return (int) (font.getFontObj().fontSize * getLeading());
    }


    /**
     *  Returns the text padding applied to the vertical sides of the rectangle
     *      when determining the text rectangle.  The correct padding depends on the
     *      type of border that is applied to the annot.
     */

    protected int getVertTextPad()
    {
        // Vertical padding is two border widths for styles 4 and 3, and one otherwise.
        return ((widget.getBorderStyle() == 4) ||
                (widget.getBorderStyle() == 3)) ?
                widget.getBorderWidth() * 2 :
                widget.getBorderWidth();
    }


    /**
     *  Appends the drawing operations used to render any highlights for list
     *      box or combo box.
     */

    protected void renderHighlightsStream(DataOutputStream stream)
            throws IOException
    {
        // Drop-down fields draw no list highlights; a null values array also means nothing is
        // written.
        if (!widget.getField().hasDropDown())
        {
            String[] values = PdfUtils.getFieldValues(widget.getField());

            if (values != null)
            {
                boolean setOp = true;    //  set fill operator on each text line
                Vector renderedObjs = widget.getRenderObjs();
                XYRect innerRect = getTextRect();
                int minY = innerRect.y;
                int maxY = innerRect.y + innerRect.height - 1;
                TextObj textObj = null, priorObj = null, nextObj = null;

                // Each line is tested one step late, when the following TextObj is reached, so the
                // next line is known for the midpoint. Non-text objects are skipped without
                // breaking the prior and next chain.
                for (Enumeration elements = renderedObjs.elements(); elements.hasMoreElements();)
                {
                    RenderObj renderObj = (RenderObj) elements.nextElement();

                    if (renderObj instanceof TextObj)
                    {
                        nextObj = (TextObj) renderObj;

                        //  For each text line, check if this line has been highlighted.
                        if ((textObj != null) && (textObj.userBBox.y < maxY) &&
                                (textObj.userBBox.y + textObj.userBBox.height > minY) &&
                                (isSelectedItem(textObj, values)))
                        {
                            // A line is highlighted only when it overlaps the text rect
                            // vertically.
                            if (setOp)
                            {
                                //  Set the line highlight color for the first highlighted
                                //      text item that appears.  All highlights have the same color.
                                stream.writeBytes("0.2 0.6 1 rg\n");
                                // The fill color is written once, before the first highlight;
                                // later rectangles reuse it.
                                setOp = false;
                            }

                            //  Append drawing operations to fill the rect for the
                            //      current item with the default highlight color.
                            appendHighlightStream(textObj, priorObj, nextObj, stream);
                        }

                        priorObj = textObj;
                        textObj = nextObj;
                    }
                }

                //  After all text has been rendered, check if the final
                //      line needs to be highlighted.
                if ((textObj != null) && (isSelectedItem(textObj, values)))
                {
                    // The last line has no following line, so it is finished here with a null next
                    // object.
                    if ((textObj.userBBox.y < maxY) &&
                            (textObj.userBBox.y + textObj.userBBox.height > minY))
                    {
                        if (setOp)
                        {
                            //  Set the line highlight color for the first highlighted
                            //      text item that appears.  All highlights have the same color.
                            stream.writeBytes("0.2 0.6 1 rg\n");
                        }

                        //  Append drawing operations to fill the rect for the
                        //      current item with the default highlight color.
                        appendHighlightStream(textObj, priorObj, null, stream);
                    }
                }
            }
        }
    }


    /**
     *  Appends drawing operations to the stream to set the text fill color
     *      for the specified text object to the specified color, but using
     *      white as the fill color if the text item is selected.
     *
     *  @returns the new text color used for the next TextObj
     */

    protected int renderTextColor(
            TextObj textObj,     //  the TextObj to check
            int prevColor,   //  the color of the prior text (used for filling color)
            DataOutputStream stream)
            throws IOException
    {
        // For drop-down fields or null values nothing is written and prevColor is returned
        // unchanged.
        if (!widget.getField().hasDropDown())
        {
            String[] values = PdfUtils.getFieldValues(widget.getField());

            if (values != null)
            {
                int textColor = widget.getTextColor().intValue();

                if (isSelectedItem(textObj, values))
                {
                    //  For fill color from this point on:
                    //      - Set white as text color if this is a selected item;
                    //      - Set normal text color otherwise.
                    if (prevColor != 0xFFFFFFFF)
                    {
                        // An operator is written only when the color changes, so runs of selected
                        // or unselected lines share one operator. The returned value is the color
                        // in effect for the next call.
                        stream.writeBytes("1 g\n");
                        prevColor = 0xFFFFFFFF;
                    }
                }
                else if (prevColor != textColor)
                {
                    stream.writeBytes(PdfUtils.renderColorOp(new PdfColor(textColor), false));
                    stream.write('\n');
                    prevColor = textColor;
                }
            }
        }

        return prevColor;
    }


    /**
     *  Renders the annotation to an array of display objects.  This
     *      method should be overridden by the subclass to render the
     *      proper appearance for this kind of annot.
     */

    public Vector renderToObjects(XYRect origRect, int useIndex,
                                         boolean stateChange)
    {
        // Highlights are added after the base text objects exist, because their boxes give the
        // rows to highlight.
        Vector renderedObjs = super.renderToObjects(origRect, useIndex, stateChange);

        if (!widget.getField().hasDropDown())
        {
            String[] values = PdfUtils.getFieldValues(widget.getField());

            if (values != null)
            {
                //  query the lineYs here
                int[] lineYs = new int[renderedObjs.size()];
                // These span from the top of the first selected line to the bottom of the last
                // one; a firstLineY of 0 counts as not found yet.
                int firstLineY = 0;
                int lastLineBottom = 0;
                int inx = 0;

                for (Enumeration elements = renderedObjs.elements(); elements.hasMoreElements();)
                {
                    RenderObj obj = (RenderObj) elements.nextElement();

                    if (obj instanceof TextObj)
                    {
                        TextObj textObj = (TextObj) obj;
                        // lineYs is indexed by position in the vector, which also counts non-text
                        // objects.
                        lineYs[inx] = textObj.userBBox.y;

                        String lineStr = new String(textObj.text);

                        for (int i = 0; i < values.length; i++)
                        {
                            if (lineStr.startsWith(values[i]))
                            {
                                if (firstLineY == 0)
                                {
                                    firstLineY = textObj.userBBox.y;
                                }

                                lastLineBottom = textObj.userBBox.y + textObj.userBBox.height;
                                break;
                            }
                        }
                    }

                    inx++;
                }

                XYRect innerRect = getTextRect();
                int maxY = innerRect.y + innerRect.height;
                int scrollY = 0;

                // Scrolling happens only when the last selected line ends below the text rect.
                if (lastLineBottom > maxY)
                {
                    // If the selected span is taller than the box, the first selected line goes to
                    // the top.
                    if (lastLineBottom - firstLineY > innerRect.height)
                    {
                        //  just scoot the first line to the top
                        scrollY = innerRect.y - firstLineY;
                    }
                    else
                    {
                        //  find whatever line of text will place the last line in view
                        for (int i = 0; i < inx; i++)
                        {
                            // Otherwise the first line whose top plus the box height reaches the
                            // last selected bottom becomes the top row. Example: box y 10 and
                            // height 50, selected bottom 90, lines at 34 and 46: 34 + 50 = 84
                            // falls short, 46 + 50 = 96 fits, so scrollY = 10 - 46 = -36.
                            if (lineYs[i] + innerRect.height >= lastLineBottom)
                            {
                                scrollY = innerRect.y - lineYs[i];
                                break;
                            }
                        }
                    }
                }

                TextObj textObj = null, priorObj = null;
                int vecInx = 0;    //  vector index of textObj

                for (inx = 0; inx < renderedObjs.size(); inx++)
                {
                    RenderObj obj = (RenderObj) renderedObjs.elementAt(inx);

                    if (obj instanceof TextObj)
                    {
                        TextObj newObj = (TextObj) obj;

                        // Each line is shifted when it becomes newObj, so it is already scrolled
                        // before it is tested as textObj.
                        if (scrollY != 0)
                        {
                            // The shift moves the bounding box and every odd entry of xyUserPts,
                            // which holds the y coordinates.
                            newObj.userBBox.y += scrollY;
                            int maxInx = newObj.getUserPtsSize();

                            for (int i = 1; i < maxInx; i += 2)
                            {
                                newObj.xyUserPts[i] += scrollY;
                            }
                        }

                        // This uses the same one-line lag as the stream path: textObj is tested
                        // once its successor is known.
                        if ((textObj != null) && (textObj.userBBox.y < maxY) &&
                                (textObj.userBBox.y + textObj.userBBox.height > innerRect.y))
                        {
                            String lineStr = new String(textObj.text);

                            for (int i = 0; i < values.length; i++)
                            {
                                //  here we'll render the highlight box
                                if (lineStr.startsWith(values[i]))
                                {
                                    // Selected text is forced to white so it stands out on the
                                    // blue.
                                    textObj.color = 0xFFFFFFFF;    //  explicitly set to white
                                    // Inserting at vecInx puts the highlight before its text so it
                                    // is drawn underneath.
                                    renderedObjs.insertElementAt(renderHighlightObjects(textObj, priorObj,
                                            newObj), vecInx);
                                    // The insertion pushed newObj one slot further, so inx is
                                    // bumped to keep pointing at it.
                                    inx++;
                                    break;
                                }
                            }
                        }

                        priorObj = textObj;
                        textObj = newObj;
                        // vecInx tracks newObj's current index for the next insertion.
                        vecInx = inx;
                    }
                }

                // The final line has no successor and is handled here with a null next object.
                if ((textObj != null) && (textObj.userBBox.y < maxY) &&
                        (textObj.userBBox.y + textObj.userBBox.height > innerRect.y))
                {
                    String lineStr = new String(textObj.text);

                    for (inx = 0; inx < values.length; inx++)
                    {
                        //  handle the last line specially
                        if (lineStr.startsWith(values[inx]))
                        {
                            textObj.color = 0xFFFFFFFF;    //  explicitly set to white
                            renderedObjs.insertElementAt(renderHighlightObjects(textObj, priorObj,
                                    null), vecInx);
                            break;
                        }
                    }
                }
            }
        }

        return renderedObjs;
    }


}  //  end of class ChoiceRenderer
