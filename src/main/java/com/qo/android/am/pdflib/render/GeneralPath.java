/*
 * Wraps an Android Path and, while points are added, counts segments, remembers the current
 * subpath's first and last points, and tracks whether the float line segments so far can still
 * form an axis-aligned rectangle. Callers build the shape with moveTo, lineTo, curveTo and
 * closePath, then call finalize with the stroke width to fill the box that getBBox returns.
 * setType picks the fill rule from bits of the type value.
 */
package com.qo.android.am.pdflib.render;

import android.graphics.Path;
import android.graphics.RectF;

public class GeneralPath
{
   private int    type         = 0;
   /**
    * Starts true and only ever turns false; the float lineTo overload and closePath do the
    * checking.
    */
   private boolean bIsRect     = true;
   private boolean    closed   = true;
   private float  lastX       = 0;
   private float  lastY       = 0;
   private float  firstX      = 0;
   private float  firstY      = 0;
   private int    numSegments;
   /**
    * Set false after a float segment that changes x and true after one that keeps x, so it records
    * which way the previous segment ran.
    */
   private boolean bLastLineHor = false;
   private XYRect  bbox;

   public Path  path;

   public GeneralPath()
   {
      path = new Path();
      bbox = new XYRect();
   }

   public GeneralPath(int x, int y, int w, int h, float lineWidth)
   {
      path = new Path();
      path.addRect(x, y, x + w, y + h, Path.Direction.CW);
      numSegments += 4;
      bbox = new XYRect();
   }

   public void closePath()
   {
      // A rectangle needs at least three line segments before the close; for example moveTo and
      // two lineTo calls give 2, so the shape is no longer a rectangle.
      if (this.numSegments < 3)
         this.bIsRect = false;
      path.close();
      // The close returns the pen to the subpath start, so the next lineTo is checked from there.
      lastX = firstX;
      lastY = firstY;
   }

   public void curveTo(float x1, float y1, float x2, float y2)
   {
      path.quadTo(x1, y1, x2, y2);
      numSegments += 2;
      lastX = x2;
      lastY = y2;
      bIsRect = false;
   }

   public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3)
   {
      path.cubicTo(x1, y1, x2, y2, x3, y3);
      numSegments += 3;
      bIsRect = false;
   }

   public void curveTo(int x1, int y1, int x2, int y2)
   {
      path.quadTo(x1, y1, x2, y2);
      numSegments += 2;
      bIsRect = false;
   }

   public void curveTo(int x1, int y1, int x2, int y2, int x3, int y3)
   {
      path.cubicTo(x1, y1, x2, y2, x3, y3);
      numSegments += 3;
      bIsRect = false;
   }

   /**
    * Bounds come from the path's control points, widened by half the line width (at least 0.5) on
    * each side, then truncated to ints. Example: bounds 10.7, 20.2, 30.9, 40.5 with lineW 0.6 give
    * thickness 0.5, so 10.2, 19.7, 31.4, 41.0, and then x 10, y 19, width 31 - 10 = 21, height 41
    * - 19 = 22.
    */
   public void finalize(float lineW)
   {
      RectF rf = new RectF();

      path.computeBounds(rf, false);

      float thickness = lineW / 2;
      if (thickness < 0.5)
         thickness = 0.5f;

      rf.inset(-thickness, -thickness);
      bbox.x = (int) rf.left;
      bbox.y = (int) rf.top;
      bbox.width = (int) rf.right - bbox.x;
      bbox.height = (int) rf.bottom - bbox.y;
   }

   public XYRect getBBox()
   {
      return bbox;
   }

   public int getNumSegments()
   {
      return numSegments;
   }

   public int getType()
   {
      return type;
   }

   public boolean isClosed()
   {
      return closed;
   }

   public boolean isRect()
   {
      return bIsRect;
   }

   /**
    * A segment that changes both x and y ends the rectangle. A segment that changes only x is
    * accepted only after one that kept x, and the reverse. The fourth segment (numSegments 3) must
    * end at the subpath's first point. Trace: moveTo(0,0), then (10,0), (10,5), (0,5), (0,0)
    * passes every check and leaves numSegments at 4.
    */
   public void lineTo(float x, float y)
   {
      path.lineTo(x, y);
      if (x != lastX)
      {
         if (y != lastY)
            bIsRect = false;
         else
         {
            if ((numSegments > 0) && ((bLastLineHor == false) || ((numSegments == 3) && ((x != firstX) || (y != firstY)))))
               bIsRect = false;
            bLastLineHor = false;
         }
      }
      else
      {
         if (x != lastX)
            bIsRect = false;
         else
         {
            if ((numSegments > 0) && ((bLastLineHor == true) || ((numSegments == 3) && ((x != firstX) || (y != firstY)))))
               bIsRect = false;
            bLastLineHor = true;
         }
      }
      lastX = x;
      lastY = y;
      numSegments += 1;
   }

   public void lineTo(int x, int y)
   {
      path.lineTo(x, y);

      numSegments += 1;
   }

   public void moveTo(float x, float y)
   {
      path.moveTo(x, y);
      // Both the last and the first point are reset, because lineTo measures against the last
      // point and the fourth-segment check compares against the first.
      lastX = x;
      firstX = x;
      lastY = y;
      firstY = y;
   }

   public void moveTo(int x, int y)
   {
      path.moveTo(x, y);
   }

   /**
    * The fill rule changes only when bit 1 is set: bit 4 then selects even-odd, otherwise winding.
    * With bit 1 clear, the path keeps its current fill rule.
    */
   public void setType(int type)
   {
      this.type = type;
      if ((this.type & 1) != 0)
      {
         if ((this.type & 4) != 0)
            path.setFillType(Path.FillType.EVEN_ODD);
         else
            path.setFillType(Path.FillType.WINDING);
      }
   }

}
