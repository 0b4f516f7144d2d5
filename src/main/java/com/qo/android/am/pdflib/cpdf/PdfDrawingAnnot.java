package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.render.XYRect;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Represents a drawing PDF markup annotation (subtypes SQUARE, CIRCLE,
 * POLYGON or POLYLINE).
 * 
 */
public class PdfDrawingAnnot extends PdfMarkupAnnot {

    /**
     * Differences between Rect and inset Rect for the left, top,
     * right and bottom sides, in that order
     */
    private int[] rectDiffs;

    /**
     * Constructor called in the context of a constructor on an open PDF file
     */
    protected PdfDrawingAnnot(int subtype, PDFDict pdfDict, PDFRef ref, int pageRotate,
            int pageNum, PdfAnnotList pdfAnnotList) {
        super(subtype, pdfDict, ref, pageRotate, pageNum, pdfAnnotList);
        parseDrawingEntries(pdfDict);
    }

    /**
     * Constructor called in the context of drawing into an open PDF file
     */
    protected PdfDrawingAnnot(int subtype, String contentName, Vector coords,
            int pageRotate, int pageNum, String date, int intent,
            float borderWidth, PdfAnnotList pdfAnnotList) {
        super(subtype, contentName, coords, pageRotate, pageNum, date, intent, borderWidth,
                pdfAnnotList);

        // Initialize to a four-element zero array
        rectDiffs = new int[4];

        // If this is a square (5) or circle (6) annotation, set every
        // difference to half the border width
        if (this.subtype == 5 || this.subtype == 6) {
            // Border width is kept in hundredths and halved, e.g. a width of 3 gives 150 on every
            // side.
            int width = (int) ((borderWidth * 100 / 2));
            rectDiffs[0] = rectDiffs[1] = rectDiffs[2] = rectDiffs[3] = width;
        }
    }

    /** Create the content stream in PDF rendering operations */
    @Override
    protected String createAppearanceStream() {
        // The stream is built from the inset user rectangle, not the outer Rect.
        byte[] buf = renderer.renderToStream(getUserRect());
        return new String(buf);
    }

    /** Create the device-independent rendering objects from an abstract rectangle */
    @Override
    public Vector createRenderObjs(XYRect userRect, int rotate, boolean subSetRenderable) {
        return renderer.renderToObjects(userRect, rotate, subSetRenderable);
    }

    /** Get a normalized device annotation rectangle */
    @Override
    public XYRect getDevRect() {
        // The device rectangle is normalized before use.
        return makeScalarRect(super.getDevRect());
    }

    /** Get the subtype of this markup annotation */
    @Override
    protected int getSubtype(int type) {
        // This is the inverse of getType, but only for square (12) and circle (13).
        return (type == 12) ? 5 :
               (type == 13) ? 6 :
               0;
    }

    /** Get the subtype name for writePDF() */
    @Override
    protected String getSubtypeName() {
        return (subtype == 5) ? "Square" :
               (subtype == 6) ? "Circle" :
               (subtype == 7) ? "Polygon" :
               (subtype == 8) ? "PolyLine" :
               super.getSubtypeName();
    }

    /** Get the proper annotation type */
    @Override
    protected int getType(int subtype) {
        // Polygons map to 14 when intent is 7, and to 15 otherwise.
        return (subtype == 5) ? 12 :
               (subtype == 6) ? 13 :
               (subtype == 7) ? (intent == 7) ? 14 : 15 :
               (subtype == 8) ? 16 :
               0;
    }

    /** Is this a drawing annotation? */
    @Override
    public boolean isDrawing() {
        return true;
    }

    /** Is this markup annotation type supported? */
    @Override
    public boolean isSupported() {
        return (subtype == 5 || subtype == 6);
    }

    /** Parse the variable entries for this annotation type in a PDF dictionary */
    protected void parseDrawingEntries(PDFDict pdfDict) {
        // Parse any inset difference values
        rectDiffs = new int[4];

        // /RD is read only for squares and circles. If parsing throws, rectDiffs keeps its zeros
        // and the rectangle is unchanged.
        if (subtype == 5 || subtype == 6) try {
            rectDiffs = parseNumericArray(pdfDict, "/RD");

            // Left plus right shrinks the width, and top plus bottom shrinks the height. x moves
            // by the left inset and y by the bottom inset, because rectDiffs is ordered left, top,
            // right, bottom.
            int width = rectDiffs[0] + rectDiffs[2];
            int height = rectDiffs[1] + rectDiffs[3];
            userRect.x += rectDiffs[0];
            userRect.y += rectDiffs[3];
            userRect.width -= width;
            userRect.height -= height;

            // The device rectangle is recomputed from the shrunk user rectangle.
            assignDevRect(makeScalarRect(userToDevRect(userRect)));
        } catch (Exception ue) {}
    }

    /** Set the border width for this annotation */
    @Override
    public void setBorderWidth(float newBorderWidth) {
        // Update the userRect and rectDiffs to reflect the new
        // border width
        updateBoundingRect(borderWidth, newBorderWidth);
        // updateBoundingRect runs first, while borderWidth still holds the old value it is passed.
        borderWidth = newBorderWidth;

        // Set the rendering info again, setting the dirty flag
        createRenderObjs();
        // Render objects are rebuilt with the new width before the annotation is flagged dirty.
        setDirty(true);
    }

    /** Update an annotation's bounding rectangle in response to a change in the border width */
    @Override
    protected void updateBoundingRect(float oldBorderWidth, float newBorderWidth) {
        if (subtype == 5 || subtype == 6) {
            int width = (int) ((newBorderWidth * 100) / 2);
            rectDiffs[0] = rectDiffs[1] = rectDiffs[2] = rectDiffs[3] = width;
        } else {
            super.updateBoundingRect(oldBorderWidth, newBorderWidth);
        }
    }

    /** Write relevant PDF dictionary data into a buffer */
    @Override
    protected void writeDictEntries(DataOutputStream ds) throws IOException {
        super.writeDictEntries(ds);

        // A width of 1.0 writes no /BS entry.
        if (borderWidth != 1.0f) {
            ds.writeBytes("/BS<<");
            ds.writeBytes("/W ");
            ds.writeBytes(PdfUtils.fltToNumberStr(borderWidth, 3));
            ds.writeBytes(">>");
        }

        // Only squares/circles write out "/RD"
        if (subtype == 5 || subtype == 6) {
            // /RD is written from the stored rectDiffs, by which writeRect grows the rectangle,
            // e.g. 1.5 on each side for a difference of 150.
            ds.writeBytes("/RD[");
            ds.writeBytes(PdfUtils.intToNumberStr(rectDiffs[0], 3, 100));
            ds.write(' ');
            ds.writeBytes(PdfUtils.intToNumberStr(rectDiffs[1], 3, 100));
            ds.write(' ');
            ds.writeBytes(PdfUtils.intToNumberStr(rectDiffs[2], 3, 100));
            ds.write(' ');
            ds.writeBytes(PdfUtils.intToNumberStr(rectDiffs[3], 3, 100));
            ds.writeBytes("]");
        }
    }

    /** Write a PDF rectangle into a data stream when writing out an annotation */
    @Override
    protected void writeRect(DataOutputStream ds, String rectName, XYRect rect)
            throws IOException {
        // Create a rectangle in PDF format
        ds.writeBytes(rectName);
        ds.write('[');
        // The inset rectangle is grown back by the differences, e.g. x 1000 with a left difference
        // of 150 gives 850 before scaling by 100.
        ds.writeBytes(PdfUtils.intToFloatStr(rect.x - rectDiffs[0], 4, 100));
        ds.write(' ');
        ds.writeBytes(PdfUtils.intToFloatStr(rect.y - rectDiffs[3], 4, 100));
        ds.write(' ');
        ds.writeBytes(PdfUtils.intToFloatStr(rect.x + rect.width + rectDiffs[2], 4, 100));
        ds.write(' ');
        ds.writeBytes(PdfUtils.intToFloatStr(rect.y + rect.height + rectDiffs[1], 4, 100));
        ds.write(']');
    }

    /** Write a PDF rectangle into a StringBuffer when writing out an annotation */
    @Override
    protected void writeRect(StringBuffer buf, String rectName, XYRect rect) {
        // Create a rectangle in PDF format
        buf.append(rectName);
        buf.append('[');
        // This must produce the same output as the DataOutputStream variant, so both must be
        // changed together.
        buf.append(PdfUtils.intToFloatStr(rect.x - rectDiffs[0], 4, 100));
        buf.append(' ');
        buf.append(PdfUtils.intToFloatStr(rect.y - rectDiffs[3], 4, 100));
        buf.append(' ');
        buf.append(PdfUtils.intToFloatStr(rect.x + rect.width + rectDiffs[2], 4, 100));
        buf.append(' ');
        buf.append(PdfUtils.intToFloatStr(rect.y + rect.height + rectDiffs[1], 4, 100));
        buf.append(']');
    }

}
