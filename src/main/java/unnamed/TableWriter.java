/*
 * Writes one table part: a table root element whose attributes come from the sheet's table data,
 * followed by stored round-trip fragments. The table is looked up by the name given at
 * construction. The fragments are autoFilter, sortState, tableColumns and tableStyleInfo, in that
 * order and each scoped to that table. Attribute values are written unescaped, as UTF-8.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.xssf.usermodel.XPOISheet;
import org.apache.poi.xssf.usermodel.XPOITableData;

public final class TableWriter
  extends XmlPartWriter
{
  /**
   * The key passed to getTable, fixed per writer, so one instance serves one table.
   */
  private String tableName;
  
  public TableWriter(WorkbookCallback workbook, String tableName)
  {
    super(workbook);
    this.tableName = tableName;
  }
  
  @Override
  public final void writeTo(Object object, OutputStream out)
    throws IOException
  {
    // The object must be an XPOISheet; any other type fails the cast with ClassCastException.
    writeTable((XPOISheet)object, out);
  }
  
  public final void writeTable(XPOISheet sheet, OutputStream out)
    throws IOException
  {
    // The sheet must hold a table under tableName, since the attribute writes below call methods
    // on the result.
    XPOITableData table = sheet.getTable(tableName);
    
    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>".getBytes());
    out.write("<table ".getBytes());
    out.write("xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" ".getBytes());
    out.write("id".getBytes());
    out.write("=".getBytes());
    out.write("\"".getBytes());
    out.write(table.getId().getBytes(StandardCharsets.UTF_8));
    out.write("\"".getBytes());
    // name and totalsRowShown are optional and written only when non-null. id, displayName and ref
    // are always written.
    if (table.getTableName() != null)
    {
      out.write(" ".getBytes());
      out.write("name".getBytes());
      out.write("=".getBytes());
      out.write("\"".getBytes());
      out.write(table.getTableName().getBytes(StandardCharsets.UTF_8));
      out.write("\"".getBytes());
    }
    out.write(" ".getBytes());
    out.write("displayName".getBytes());
    out.write("=".getBytes());
    out.write("\"".getBytes());
    out.write(table.getDisplayName().getBytes(StandardCharsets.UTF_8));
    out.write("\"".getBytes());
    out.write(" ".getBytes());
    out.write("ref".getBytes());
    out.write("=".getBytes());
    out.write("\"".getBytes());
    out.write(table.getRef().getBytes(StandardCharsets.UTF_8));
    out.write("\"".getBytes());
    if (table.getTotalsRowShown() != null)
    {
      out.write(" ".getBytes());
      out.write("totalsRowShown".getBytes());
      out.write("=".getBytes());
      out.write("\"".getBytes());
      out.write(table.getTotalsRowShown().getBytes(StandardCharsets.UTF_8));
      out.write("\"".getBytes());
    }
    out.write(">".getBytes());
    // The children follow the order that the table schema requires. Each one is written only if
    // the store reports it, and writeParts then looks up the fragments for this specific table.
    if (workbook.getRoundtripStore().hasTableAutoFilter()) {
      writeParts(out, PartType.TABLE_AUTO_FILTER, table);
    }
    if (workbook.getRoundtripStore().hasTableSortState()) {
      writeParts(out, PartType.TABLE_SORT_STATE, table);
    }
    if (workbook.getRoundtripStore().hasTableColumns()) {
      writeParts(out, PartType.TABLE_COLUMNS, table);
    }
    if (workbook.getRoundtripStore().hasTableStyleInfo()) {
      writeParts(out, PartType.TABLE_STYLE_INFO, table);
    }
    out.write("</".getBytes());
    out.write("table".getBytes());
    out.write(">".getBytes());
  }
}
