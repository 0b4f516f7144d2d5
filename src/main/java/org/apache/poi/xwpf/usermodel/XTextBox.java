/*
 * Holds a text box's block content, six public text-box fields that can be exported to or loaded
 * from a TxbxStruct, and a counter tracking table nesting.
 */
package org.apache.poi.xwpf.usermodel;

import org.apache.poi.xwpf.model.XBlockCollection;

import unnamed.TextBoxContext;
import unnamed.TxbxStruct;

public class XTextBox extends XBlockCollection
{
  /**
   * A nesting counter rather than a flag: setInTable(true) twice and then setInTable(false) leaves
   * 1, so isInTable stays true.
   */
  private byte inTable;

  public XTextBox(TextBoxContext p)
  {
    super(p);
    inTable = 0;
  }

  @Override
  public final byte getInTable()
  {
    return inTable;
  }

  public final TxbxStruct toTxbxStruct()
  {
    // Copies the six fields one to one; applyTxbxStruct is the reverse, so a round trip gives back
    // the same values.
    TxbxStruct fspa = new TxbxStruct();
    fspa.cTxbx = cTxbx;
    fspa.cTxbxEdit = cTxbxEdit;
    fspa.fReusable = fReusable;
    fspa.itxbxsDest = itxbxsDest;
    fspa.shapeId = shapeId;
    fspa.txidUndo = txidUndo;
    return fspa;
  }

  public final void applyTxbxStruct(TxbxStruct s)
  {
    cTxbx = s.cTxbx;
    cTxbxEdit = s.cTxbxEdit;
    fReusable = s.fReusable;
    itxbxsDest = s.itxbxsDest;
    shapeId = s.shapeId;
    txidUndo = s.txidUndo;
  }

  @Override
  public final void setInTable(boolean inTable)
  {
    if (inTable)
      this.inTable++;
    else
      this.inTable--;
  }

  @Override
  public final boolean isInTable()
  {
    return inTable > 0;
  }

  public int cTxbx;
  public int cTxbxEdit;
  public short fReusable;
  public int itxbxsDest;
  public int shapeId;
  public int txidUndo;
}
