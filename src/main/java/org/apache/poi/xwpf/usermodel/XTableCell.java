/*
 * Models a table cell as an ordered list of block ids plus the cell's TableCellProperties.
 * getBlock turns each id into a block through the inherited blockRegistry. Insert, replace and
 * remove keep each block's previousBlock pointing at the block just before it in the list, and the
 * DocumentNode child methods route to these. For a parser-built cell, parseChildren fills the id
 * list and properties from the parsed children. The cell getters and setters read or write through
 * props, and copy duplicates the id list and deep-copies props.
 */
package org.apache.poi.xwpf.usermodel;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xwpf.model.XBlockCollection;
import org.apache.poi.xwpf.model.XPOIBlock;
import org.xmlpull.v1.XmlPullParser;

import unnamed.BlockContext;
import unnamed.ColorUtils;
import unnamed.DocumentNode;
import unnamed.PartContext;
import unnamed.TableCell;

public class XTableCell extends XBlockCollection implements TableCell
{
  /**
   * The public extracted* fields are not read or written here; the shallow clone in copy leaves a
   * copy sharing them with its source.
   */
  public BorderProperties[] extractedBorderProperties;
  public Shading extractedCellShading;
  public XCharacterProperties extractedCharacterProperties;
  public TypedWidth[] extractedMargins;
  private TableCellProperties props;

  public XTableCell(BlockContext context)
  {
    super(context);
    props = new TableCellProperties();
  }

  public XTableCell(BlockContext context, TableCellProperties props)
  {
    super(context);
    this.props = props;
  }

  /**
   * Inserts the block id at the given position and keeps the previous-block
   * links of the block and its successor in sync.
   */
  public final int insertBlock(int idxInBlock, XPOIBlock block)
  {
    // An index equal to the size is allowed and appends; replaceBlock instead needs an existing
    // slot.
    if (idxInBlock < 0 || idxInBlock > blockIds.size())
    {
      throw new IllegalArgumentException("idxInBlock is out of bounds. idxInBlock: " + idxInBlock + ", blockIds.size: " + blockIds.size());
    }

    // An id of -1 marks a block without an id, so it gets one before the id is stored in the list.
    if (block.getId() == -1)
      block.assignId();

    blockIds.add(idxInBlock, block.getId());

    // With ids [7, 9], inserting block 12 at index 1 gives [7, 12, 9]: block 12 links back to 7,
    // and below, 9 is relinked to 12.
    if (idxInBlock > 0)
      block.previousBlock = getBlock(idxInBlock - 1);
    else
      block.previousBlock = null;

    // Only a block that now follows the new one needs relinking; when appending there is none.
    if (idxInBlock < blockIds.size() - 1)
      getBlock(idxInBlock + 1).previousBlock = block;

    return block.getId();
  }

  @Override
  public final DocumentNode getChild(int index)
  {
    return getBlock(index);
  }

  @Override
  public final void setChild(int index, DocumentNode node)
  {
    // Inserts rather than overwrites, so the child count grows by one; node must be an XPOIBlock
    // or the cast throws ClassCastException.
    insertBlock(index, (XPOIBlock) node);
  }

  @Override
  public final int replaceChild(int index, DocumentNode node)
  {
    return replaceBlock(index, (XPOIBlock) node);
  }

  @Override
  public final void removeChild(int index)
  {
    removeBlock(index);
  }

  public final String getVMerge()
  {
    // props is null for a parser-built cell with no TableCellProperties child, so these guarded
    // getters fall back to defaults: null here, VALIGN_TOP for valign, -1 for grid span and 1 for
    // width.
    String v = null;
    if (props != null)
      v = props.getVMerge();
    return v;
  }

  /**
   * Returns the top border, the same slot as getBorderTop; props must be non-null here, as for
   * every border and shading accessor.
   */
  public final BorderProperties getBorders()
  {
    return props.getTopBorder();
  }

  public final Shading getShading()
  {
    return props.getShading();
  }

  public final void setVMerge(String id)
  {
    if (props != null)
      props.setVMerge(id);
  }

  public final void setBorders(BorderProperties borders)
  {
    // Writes the top border, the same slot as setBorderTop.
    props.setTopBorder(borders);
  }

  public final void setCellProperties(TableCellProperties props)
  {
    this.props = props;
  }

  public final int replaceBlock(int idxInBlock, XPOIBlock block)
  {
    // Unlike insertBlock, the index must name an existing slot, and the list size does not change.
    if (idxInBlock < 0 || idxInBlock >= blockIds.size())
    {
      throw new IllegalArgumentException("idxInBlock is out of bounds. idxInBlock: " + idxInBlock + ", blockIds.size: " + blockIds.size());
    }

    if (block.getId() == -1)
      block.assignId();

    // Only the id at this slot changes; the block that was there is not touched, so its own
    // previousBlock link stays as it was.
    blockIds.set(idxInBlock, block.getId());

    if (idxInBlock > 0)
      block.previousBlock = getBlock(idxInBlock - 1);
    else
      block.previousBlock = null;

    if (idxInBlock < blockIds.size() - 1)
      getBlock(idxInBlock + 1).previousBlock = block;

    return block.getId();
  }

  public final String getTextDirection()
  {
    // Returns props' valign value, or VALIGN_TOP when props is null; setTextDirection writes the
    // same valign field.
    String d = TableCellProperties.VALIGN_TOP;
    if (props != null)
      d = props.getValign();
    return d;
  }

  public final XPOIBlock getBlock(int idxInBlock)
  {
    // Two lookups: position to id in blockIds, then id to block in blockRegistry; an index outside
    // the list makes List.get throw IndexOutOfBoundsException.
    Integer id = (Integer) blockIds.get(idxInBlock);
    return (XPOIBlock) blockRegistry.get(id);
  }

  public final BorderProperties getBorderLeft()
  {
    return props.getLeftBorder();
  }

  public final void setTextDirection(String textdirection)
  {
    if (props != null)
      props.setValign(textdirection);
  }

  public final void setBorderLeft(BorderProperties borders)
  {
    props.setLeftBorder(borders);
  }

  public final int getGridSpan()
  {
    int s = -1;
    if (props != null)
      s = props.getGridspan();
    return s;
  }

  public final String getWidthType()
  {
    String t = null;
    if (props != null)
      t = props.getWidthType();
    return t;
  }

  public final BorderProperties getBorderRight()
  {
    return props.getRightBorder();
  }

  public final void removeBlock(int idxInBlock)
  {
    // There is no bounds check of its own, so List.remove throws for a bad index. The block that
    // moves into this slot, if any, is relinked; removing index 1 from [7, 12, 9] links 9 back to
    // 7.
    blockIds.remove(idxInBlock);
    if (idxInBlock < blockIds.size())
    {
      XPOIBlock block = getBlock(idxInBlock);
      if (idxInBlock > 0)
        block.previousBlock = getBlock(idxInBlock - 1);
      else
        block.previousBlock = null;
    }
  }

  public final void setWidthType(String type)
  {
    if (props != null)
      props.setWidthType(type);
  }

  public final void setBorderRight(BorderProperties borders)
  {
    props.setRightBorder(borders);
  }

  @Override
  public Object clone()
  {
    return copy();
  }

  public final int getWidth()
  {
    int w = 1;
    if (props != null)
      w = props.getWidth();
    return w;
  }

  public final BorderProperties getBorderTop()
  {
    return props.getTopBorder();
  }

  public final void setWidth(int width)
  {
    // No null check on props, unlike getWidth.
    props.setWidth(width);
  }

  public final void setBorderTop(BorderProperties borders)
  {
    props.setTopBorder(borders);
  }

  public final void setShadingColor(int color)
  {
    // An existing Shading is reused, so only its fill changes; storing it back matters when a new
    // Shading had to be created.
    Shading s = props.getShading();
    if (s == null)
      s = new Shading();
    s.setFill(ColorUtils.colorOf(color, false));
    props.setShading(s);
  }

  public XTableCell(XmlPullParser parser, PartContext partContext, BlockContext context)
  {
    // props is not set here and stays null unless parseChildren meets a TableCellProperties child.
    super(parser, partContext, context);
  }

  public final TableCellProperties getCellProperties()
  {
    return props;
  }

  public final XTableCell copy()
  {
    XTableCell copy = null;
    try
    {
      // super.clone is shallow, so the id list is replaced so that later inserts or removals in
      // one cell do not change the other; the ids themselves, and so the blocks they name, are
      // shared.
      copy = (XTableCell) super.clone();
      copy.blockIds = new ArrayList<>();
      for (int i = 0; i < blockIds.size(); i++)
      {
        copy.blockIds.add(blockIds.get(i));
      }
      copy.props = props == null ? null : props.deepCopy();
    }
    catch (CloneNotSupportedException e)
    {
      // On failure the trace is printed and null is returned.
      e.printStackTrace();
    }
    return copy;
  }

  @Override
  public final void parseChildren()
  {
    // The superclass must fill children first; block ids are then appended in document order, and
    // the last TableCellProperties child seen becomes props.
    super.parseChildren();
    if (children != null)
    {
      for (XPOIStubObject o : (List<XPOIStubObject>) children)
      {
        if (o instanceof XPOIBlock)
        {
          XPOIBlock b = (XPOIBlock) o;
          blockIds.add(b.getId());
        }
        else if (o instanceof TableCellProperties)
        {
          props = (TableCellProperties) o;
        }
      }
    }
    finishParsing();
  }
}
