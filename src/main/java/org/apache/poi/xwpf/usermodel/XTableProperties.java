/*
 * Holds a table's properties: style id, band sizes, indent, look flags, caption, description,
 * alignment, preferred width, direction, layout mode, six borders, four default cell margins and
 * floating-position values. Both constructors set the same defaults, and parseChildren then
 * overwrites fields from the parsed child elements, matched by qualified name in the
 * WordprocessingML main namespace. Borders share one array indexed top 0, bottom 1, left 2, right
 * 3, inside horizontal 4 and inside vertical 5. Margins share another, indexed top 0, bottom 1,
 * left 2 and right 3. The named getters and setters read and write these slots directly. clone
 * gives a copy with its own width, border and margin objects.
 */
package org.apache.poi.xwpf.usermodel;

import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

import unnamed.QName;

public class XTableProperties extends XPOIStubObject
{
  private String styleId;
  /**
   * The band sizes stay -1 until a tblStyleRowBandSize or tblStyleColBandSize child or a setter
   * supplies a value.
   */
  private int tblStyleRowBandSize;
  private int tblStyleColBandSize;
  /**
   * Null until a tblInd child is parsed or setIndent is called.
   */
  private Integer tableIndent;
  private String tableIndentType;
  /**
   * Flag bits read from tblLook as hexadecimal; 0 until parsed, and resetLook replaces the whole
   * value at once.
   */
  private int tableLook;
  private String tableCaption;
  private String tableDescription;
  private String tableAlignment;
  private TypedWidth typedWidth;
  private boolean leftToRight;
  private boolean autoFit;
  /**
   * Fixed index order: top, bottom, left, right, inside horizontal, inside vertical; a slot stays
   * null until parsed or set.
   */
  private BorderProperties[] tblBorders;
  /**
   * Fixed index order: top, bottom, left, right.
   */
  private TypedWidth[] cellMargins;

  public XTableProperties()
  {
    super();
    tableLook = 0x0000;
    tblStyleRowBandSize = -1;
    tblStyleColBandSize = -1;
    typedWidth = new TypedWidth();
    leftToRight = true;
    autoFit = true;
    // The arrays are sized here so the index-based accessors work before any parsing.
    tblBorders = new BorderProperties[6];
    cellMargins = new TypedWidth[4];
  }

  public XTableProperties(XmlPullParser parser)
  {
    // Sets the same defaults as the no-argument constructor; parsed values replace them later in
    // parseChildren.
    super(parser);
    tableLook = 0x0000;
    tblStyleRowBandSize = -1;
    tblStyleColBandSize = -1;
    typedWidth = new TypedWidth();
    leftToRight = true;
    autoFit = true;
    tblBorders = new BorderProperties[6];
    cellMargins = new TypedWidth[4];
  }

  public final int getRowBandSize()
  {
    return tblStyleRowBandSize;
  }

  public final Integer getWidthValue()
  {
    // Reads through typedWidth, so if setTypedWidth stored null, this and getWidthUnit throw
    // NullPointerException.
    return typedWidth.getWidth();
  }

  public final String getWidthUnit()
  {
    return typedWidth.getWidthType();
  }

  public final BorderProperties getTopBorder()
  {
    return tblBorders[0];
  }

  public final TypedWidth getTypedWidth()
  {
    return typedWidth;
  }

  /**
   * Reads the table properties from the parsed child elements.
   */
  @Override
  public final void parseChildren()
  {
    super.parseChildren();
    // The names are rebuilt on each call and compared with equals against each child's name, so
    // QName.of and new give matching results.
    QName bidiVisualName = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "bidiVisual");
    QName tblStyleRowBandSizeName = QName.of("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tblStyleRowBandSize");
    QName tblStyleColBandSizeName = QName.of("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tblStyleColBandSize");
    QName tblIndName = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tblInd");
    QName tblpPrName = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tblpPr");
    QName tblBordersName = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tblBorders");
    QName tblCellMarName = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tblCellMar");
    QName tblStyleName = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tblStyle");
    QName tblWName = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tblW");
    QName tblLayoutName = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tblLayout");
    QName topName = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "top");
    QName bottomName = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "bottom");
    QName leftName = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "left");
    QName rightName = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "right");
    QName insideHName = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "insideH");
    QName insideVName = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "insideV");
    QName tblLookName = QName.of("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tblLook");
    QName tblCaptionName = QName.of("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tblCaption");
    QName tblDescriptionName = QName.of("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tblDescription");
    if (children != null)
    {
      for (XPOIStubObject o : (List<XPOIStubObject>) children)
      {
        // Each child has its own try, so a malformed element is printed and skipped while the
        // remaining children are still read.
        try
        {
          if (tblWName.equals(o.getName()))
          {
            String w = o.getAttribute("w");
            // Integer.decode accepts decimal and 0x- or #-prefixed hex. A missing w throws before
            // setWidthType is reached, so the width type keeps its earlier value.
            typedWidth.setWidth(Integer.decode(w));
            typedWidth.setWidthType(o.getAttribute("type"));
          }
          else if (tblLayoutName.equals(o.getName()))
          {
            String type = o.getAttribute("type");
            // Only the value fixed turns auto-fit off; any other or missing type turns it on
            // again.
            if (type != null && type.equals("fixed"))
              autoFit = false;
            else
              autoFit = true;
          }
          else if (tblStyleRowBandSizeName.equals(o.getName()))
          {
            String size = o.getAttribute("val");
            tblStyleRowBandSize = Integer.decode(size);
          }
          else if (bidiVisualName.equals(o.getName()))
          {
            // The presence of bidiVisual alone marks the table right-to-left; its attributes are
            // not read.
            leftToRight = false;
          }
          else if (tblStyleColBandSizeName.equals(o.getName()))
          {
            String size = o.getAttribute("val");
            tblStyleColBandSize = Integer.decode(size);
          }
          else if (tblIndName.equals(o.getName()))
          {
            String indwidth = o.getAttribute("w");
            // As with tblW, a bad w throws before the type is read, so the indent type keeps its
            // earlier value.
            tableIndent = Integer.decode(indwidth);
            tableIndentType = o.getAttribute("type");
          }
          else if (tblBordersName.equals(o.getName()))
          {
            if (o.getChildren() != null)
            {
              List<XPOIStubObject> borders = (List<XPOIStubObject>) o.getChildren();
              for (XPOIStubObject border : borders)
              {
                try
                {
                  // Rebuilds the array if setBorders or replaceBorders stored null.
                  if (tblBorders == null)
                    tblBorders = new BorderProperties[6];
                  // Unknown border names are ignored; a later border for the same side replaces
                  // the earlier one.
                  if (topName.equals(border.getName()))
                    tblBorders[0] = new BorderProperties(border);
                  else if (bottomName.equals(border.getName()))
                    tblBorders[1] = new BorderProperties(border);
                  else if (leftName.equals(border.getName()))
                    tblBorders[2] = new BorderProperties(border);
                  else if (rightName.equals(border.getName()))
                    tblBorders[3] = new BorderProperties(border);
                  else if (insideHName.equals(border.getName()))
                    tblBorders[4] = new BorderProperties(border);
                  else if (insideVName.equals(border.getName()))
                    tblBorders[5] = new BorderProperties(border);
                }
                catch (Exception ex)
                {
                  // Each border or margin has its own try, so one bad side does not stop the
                  // others from being read.
                  ex.printStackTrace();
                }
              }
            }
          }
          else if (tblCellMarName.equals(o.getName()))
          {
            if (o.getChildren() != null)
            {
              List<XPOIStubObject> tblMargins = (List<XPOIStubObject>) o.getChildren();
              for (XPOIStubObject margin : tblMargins)
              {
                try
                {
                  if (cellMargins == null)
                    cellMargins = new TypedWidth[4];
                  if (topName.equals(margin.getName()))
                  {
                    TypedWidth cellMargin = new TypedWidth();
                    // Margins use parseInt, which accepts decimal only, unlike the decode used for
                    // tblW and tblInd: a w of 108 gives 108, while 0x6C throws and leaves that
                    // side unchanged.
                    cellMargin.setWidth(Integer.parseInt(margin.getAttribute("w")));
                    cellMargin.setWidthType(margin.getAttribute("type"));
                    cellMargins[0] = cellMargin;
                  }
                  else if (bottomName.equals(margin.getName()))
                  {
                    TypedWidth cellMargin = new TypedWidth();
                    cellMargin.setWidth(Integer.parseInt(margin.getAttribute("w")));
                    cellMargin.setWidthType(margin.getAttribute("type"));
                    cellMargins[1] = cellMargin;
                  }
                  else if (leftName.equals(margin.getName()))
                  {
                    TypedWidth cellMargin = new TypedWidth();
                    cellMargin.setWidth(Integer.parseInt(margin.getAttribute("w")));
                    cellMargin.setWidthType(margin.getAttribute("type"));
                    cellMargins[2] = cellMargin;
                  }
                  else if (rightName.equals(margin.getName()))
                  {
                    TypedWidth cellMargin = new TypedWidth();
                    cellMargin.setWidth(Integer.parseInt(margin.getAttribute("w")));
                    cellMargin.setWidthType(margin.getAttribute("type"));
                    cellMargins[3] = cellMargin;
                  }
                }
                catch (Exception ex)
                {
                  ex.printStackTrace();
                }
              }
            }
          }
          else if (tblpPrName.equals(o.getName()))
          {
            // Each floating-position attribute overwrites its public field only when present, so
            // an absent attribute keeps any earlier value.
            String ftpLeftFromTextStr = o.getAttribute("leftFromText");
            if (ftpLeftFromTextStr != null)
              ftpLeftFromText = Integer.parseInt(ftpLeftFromTextStr);
            String ftpRightFromTextStr = o.getAttribute("rightFromText");
            if (ftpRightFromTextStr != null)
              ftpRightFromText = Integer.parseInt(ftpRightFromTextStr);
            String ftpTblpXStr = o.getAttribute("tblpX");
            if (ftpTblpXStr != null)
              ftpTblpX = Integer.parseInt(ftpTblpXStr);
            String ftpTblpYStr = o.getAttribute("tblpY");
            if (ftpTblpYStr != null)
              ftpTblpY = Integer.parseInt(ftpTblpYStr);
            String ftpVertAnchorStr = o.getAttribute("vertAnchor");
            if (ftpVertAnchorStr != null)
              ftpVertAnchor = ftpVertAnchorStr;
            String ftpHorzAnchorStr = o.getAttribute("horzAnchor");
            if (ftpHorzAnchorStr != null)
              ftpHorzAnchor = ftpHorzAnchorStr;
            String ftpTblpXSpecStr = o.getAttribute("tblpXSpec");
            if (ftpTblpXSpecStr != null)
              ftpTblpXSpec = ftpTblpXSpecStr;
          }
          else if (o.getName().equals(tblStyleName))
          {
            styleId = o.getAttribute("val");
          }
          else if (o.getName().equals(tblLookName))
          {
            // The value is read in base 16, so val 04A0 gives 0x04A0; a missing val throws and the
            // previous flags stay.
            tableLook = Integer.parseInt(o.getAttribute("val"), 16);
          }
          else if (o.getName().equals(tblCaptionName))
          {
            tableCaption = o.getAttribute("val");
          }
          else if (o.getName().equals(tblDescriptionName))
          {
            tableDescription = o.getAttribute("val");
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    // Called only after every child has been examined.
    finishParsing();
  }

  public final int getLook()
  {
    return tableLook;
  }

  public final String getDescription()
  {
    return tableDescription;
  }

  public final BorderProperties getRightBorder()
  {
    return tblBorders[3];
  }

  public final TypedWidth getRightMargin()
  {
    return cellMargins[3];
  }

  public final boolean isAutoFit()
  {
    return autoFit;
  }

  public final BorderProperties[] getBorders()
  {
    // Array clone is shallow: callers get a new array but the same BorderProperties objects.
    // Replacing a slot in the result leaves this table alone, while changing one of its elements
    // does not.
    return tblBorders.clone();
  }

  public final TypedWidth[] getCellMargins()
  {
    // Unlike getBorders, this returns the live array, so writes through it change this object.
    return cellMargins;
  }

  public final int getColBandSize()
  {
    return tblStyleColBandSize;
  }

  public final Integer getIndent()
  {
    return tableIndent;
  }

  public final String getCaption()
  {
    return tableCaption;
  }

  public final BorderProperties getLeftBorder()
  {
    return tblBorders[2];
  }

  public final TypedWidth getLeftMargin()
  {
    return cellMargins[2];
  }

  public final void resetLook()
  {
    tableLook = 0x04A0;
  }

  public final void setColBandSize(int size)
  {
    tblStyleColBandSize = size;
  }

  public final void setTopBorder(BorderProperties b)
  {
    tblBorders[0] = b;
  }

  public final void setBottomBorder(BorderProperties b)
  {
    tblBorders[1] = b;
  }

  public final void replaceBorders(BorderProperties[] b)
  {
    // Same effect as setBorders. The index getters and setters need at least six entries
    // afterwards, and a null array makes them throw NullPointerException.
    tblBorders = b;
  }

  public final void setLeftMargin(TypedWidth width)
  {
    cellMargins[2] = width;
  }

  public final void setRightMargin(TypedWidth width)
  {
    cellMargins[3] = width;
  }

  public final void setLeftToRight(boolean leftToRight)
  {
    this.leftToRight = leftToRight;
  }

  public final boolean isLeftToRight()
  {
    return leftToRight;
  }

  public final void setRowBandSize(int size)
  {
    tblStyleRowBandSize = size;
  }

  public final void setIndent(Integer indent)
  {
    tableIndent = indent;
  }

  public final void setIndentType(String indentType)
  {
    tableIndentType = indentType;
  }

  public final void setTypedWidth(TypedWidth width)
  {
    typedWidth = width;
  }

  public final void setAutoFit(boolean autoFit)
  {
    this.autoFit = autoFit;
  }

  public final void setBorders(BorderProperties[] d)
  {
    tblBorders = d;
  }

  public final void setCellMargins(TypedWidth[] cellMargins)
  {
    // The index-based margin accessors need at least four entries in the array stored here.
    this.cellMargins = cellMargins;
  }

  @Override
  public Object clone()
  {
    try
    {
      XTableProperties copy = (XTableProperties) super.clone();
      // super.clone copies fields shallowly. Strings, Integers and primitives can stay shared
      // because they cannot be changed, while the width, borders and margins are cloned so edits
      // to the copy leave the source alone.
      copy.typedWidth = typedWidth == null ? null : (TypedWidth) typedWidth.clone();

      // The copy gets new arrays of six and four slots, so a null array in the source becomes an
      // array of null entries in the copy.
      copy.tblBorders = new BorderProperties[6];
      for (int i = 0; tblBorders != null && i < tblBorders.length; i++)
      {
        if (tblBorders[i] != null)
          copy.tblBorders[i] = (BorderProperties) tblBorders[i].clone();
      }

      copy.cellMargins = new TypedWidth[4];
      for (int i = 0; cellMargins != null && i < cellMargins.length; i++)
      {
        if (cellMargins[i] != null)
          copy.cellMargins[i] = (TypedWidth) cellMargins[i].clone();
      }
      return copy;
    }
    catch (CloneNotSupportedException ex)
    {
      // The checked exception is rethrown as an unchecked IllegalStateException, so callers of
      // clone need no catch.
      throw new IllegalStateException("Wow, we don't implement Cloneable?", ex);
    }
  }

  public final String getStyleId()
  {
    return styleId;
  }

  public final BorderProperties getBottomBorder()
  {
    return tblBorders[1];
  }

  public final TypedWidth getTopMargin()
  {
    return cellMargins[0];
  }

  public final void setLeftBorder(BorderProperties b)
  {
    tblBorders[2] = b;
  }

  public final void setRightBorder(BorderProperties b)
  {
    tblBorders[3] = b;
  }

  public final void setTopMargin(TypedWidth width)
  {
    cellMargins[0] = width;
  }

  public final String getIndentType()
  {
    return tableIndentType;
  }

  public final BorderProperties getInsideHorizontalBorder()
  {
    return tblBorders[4];
  }

  public final TypedWidth getBottomMargin()
  {
    return cellMargins[1];
  }

  public final void setInsideHorizontalBorder(BorderProperties b)
  {
    tblBorders[4] = b;
  }

  public final void setBottomMargin(TypedWidth width)
  {
    cellMargins[1] = width;
  }

  public final String getAlignment()
  {
    return tableAlignment;
  }

  public final BorderProperties getInsideVerticalBorder()
  {
    return tblBorders[5];
  }

  public final void setInsideVerticalBorder(BorderProperties b)
  {
    tblBorders[5] = b;
  }

  @Override
  public final void setAlignment(String jc)
  {
    tableAlignment = jc;
  }

  @Override
  public final void setStyleId(String styleId)
  {
    this.styleId = styleId;
  }

  /**
   * Filled from tblpPr attributes in parseChildren; each stays null until its attribute is seen.
   */
  public Integer ftpLeftFromText;
  public Integer ftpRightFromText;
  public Integer ftpTblpX;
  public Integer ftpTblpY;
  public String ftpVertAnchor;
  public String ftpHorzAnchor;
  public String ftpTblpXSpec;
}
