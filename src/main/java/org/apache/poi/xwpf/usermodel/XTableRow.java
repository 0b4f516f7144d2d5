/*
 * Represents a table row as a list of XTableCell objects plus a TableRowProperties. A parser-built
 * row starts with no cells and default properties. parseChildren then adds each cell child in
 * document order and takes the last TableRowProperties child as the row's properties. copy
 * produces a row whose cells and properties are copies rather than shared objects.
 */
package org.apache.poi.xwpf.usermodel;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.commonxml.model.XPOICachedObject;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

import unnamed.PartContext;

public class XTableRow extends XPOICachedObject
{
  /**
   * A raw list meant for XTableCell objects; copy casts each entry, so an entry of another type
   * makes it throw ClassCastException.
   */
  private ArrayList cells;
  private TableRowProperties props;

  public XTableRow(PartContext partContext)
  {
    super(partContext);
    cells = new ArrayList();
    props = new TableRowProperties();
    if (props == null)
      props = new TableRowProperties();
  }

  public XTableRow(PartContext partContext, TableRowProperties p)
  {
    super(partContext);
    cells = new ArrayList();
    props = p;
  }

  public final int getRowHeight()
  {
    return props.getHeight();
  }

  /**
   * Returns the live list, so callers adding or removing cells change this row.
   */
  public final ArrayList getCells()
  {
    return cells;
  }

  public final void setRowHeight(int rowheight)
  {
    props.setHeight(rowheight);
  }

  public final TableRowProperties getRowProperties()
  {
    return props;
  }

  public final void setRowProperties(TableRowProperties props)
  {
    this.props = props;
  }

  public final void addCell(XTableCell cell)
  {
    cells.add(cell);
  }

  public final int getHeightRule()
  {
    // -1 stands for no properties; getRowHeight and the setters assume props is non-null.
    int returnVal = -1;
    if (props != null)
      returnVal = props.getHeightRule();
    return returnVal;
  }

  public final void setHeightRule(int heightRule)
  {
    props.setHeightRule(heightRule);
  }

  @Override
  public Object clone()
  {
    return copy();
  }

  public XTableRow(XmlPullParser parser, PartContext partContext)
  {
    super(parser, partContext);
    cells = new ArrayList();
    props = new TableRowProperties();
  }

  public final XTableRow copy()
  {
    XTableRow copy = null;
    try
    {
      // Each cell is copied with XTableCell.copy, so the two rows share no cell objects. A null
      // props makes props.copy throw NullPointerException, which this catch does not handle, and
      // on CloneNotSupportedException the method returns null.
      copy = (XTableRow) super.clone();
      copy.cells = new ArrayList();
      for (int i = 0; i < cells.size(); i++)
      {
        copy.cells.add(((XTableCell) cells.get(i)).copy());
      }
      copy.props = props.copy();
    }
    catch (CloneNotSupportedException e)
    {
      e.printStackTrace();
    }
    return copy;
  }

  @Override
  public final void parseChildren()
  {
    // Superclass parsing must run first to fill children; finishParsing runs only after the cells
    // and properties have been taken.
    super.parseChildren();
    if (children != null)
    {
      for (XPOIStubObject o : (List<XPOIStubObject>) children)
      {
        if (o instanceof XTableCell)
          cells.add((XTableCell) o);
        else if (o instanceof TableRowProperties)
          props = (TableRowProperties) o;
      }
    }
    finishParsing();
  }
}
