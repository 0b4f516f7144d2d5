package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.xssf.usermodel.XPOISheet;
import org.apache.poi.xssf.usermodel.XPOITableData;

/**
 * Writes the table part for one named table on a sheet.
 */
public final class TableWriter
  extends XmlPartWriter
{
  private String tableName;
  
  /**
   * Each writer serves only the one table named here. That table is looked up on every call.
   */
  public TableWriter(WorkbookCallback paramWorkbookCallback, String paramString)
  {
    super(paramWorkbookCallback);
    tableName = paramString;
  }
  
  @Override
  public final void writeTo(Object paramObject, OutputStream paramOutputStream)
    throws IOException
  {
    writeTable((XPOISheet)paramObject, paramOutputStream);
  }
  
  public final void writeTable(XPOISheet paramXSSFSheet, OutputStream paramOutputStream)
    throws IOException
  {
    XPOITableData localTable = paramXSSFSheet.a(tableName);
    
    paramOutputStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>".getBytes());
    paramOutputStream.write("<table ".getBytes());
    paramOutputStream.write("xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" ".getBytes());
    paramOutputStream.write("id".getBytes());
    paramOutputStream.write("=".getBytes());
    paramOutputStream.write("\"".getBytes());
    // id, displayName and ref are always written. name and totalsRowShown are written only when
    // non-null.
    paramOutputStream.write(localTable.b().getBytes(StandardCharsets.UTF_8));
    paramOutputStream.write("\"".getBytes());
    if (localTable.c() != null)
    {
      paramOutputStream.write(" ".getBytes());
      paramOutputStream.write("name".getBytes());
      paramOutputStream.write("=".getBytes());
      paramOutputStream.write("\"".getBytes());
      paramOutputStream.write(localTable.c().getBytes(StandardCharsets.UTF_8));
      paramOutputStream.write("\"".getBytes());
    }
    paramOutputStream.write(" ".getBytes());
    paramOutputStream.write("displayName".getBytes());
    paramOutputStream.write("=".getBytes());
    paramOutputStream.write("\"".getBytes());
    paramOutputStream.write(localTable.d().getBytes(StandardCharsets.UTF_8));
    paramOutputStream.write("\"".getBytes());
    paramOutputStream.write(" ".getBytes());
    paramOutputStream.write("ref".getBytes());
    paramOutputStream.write("=".getBytes());
    paramOutputStream.write("\"".getBytes());
    paramOutputStream.write(localTable.a().getBytes(StandardCharsets.UTF_8));
    paramOutputStream.write("\"".getBytes());
    if (localTable.e() != null)
    {
      paramOutputStream.write(" ".getBytes());
      paramOutputStream.write("totalsRowShown".getBytes());
      paramOutputStream.write("=".getBytes());
      paramOutputStream.write("\"".getBytes());
      paramOutputStream.write(localTable.e().getBytes(StandardCharsets.UTF_8));
      paramOutputStream.write("\"".getBytes());
    }
    paramOutputStream.write(">".getBytes());
    // Children are written in schema order: autoFilter, sortState, tableColumns, tableStyleInfo.
    // Each comes from the round-trip store, scoped to this table.
    if (workbook.getRoundtripStore().hasTableAutoFilter()) {
      writeParts(paramOutputStream, PartType.TABLE_AUTO_FILTER, localTable);
    }
    if (workbook.getRoundtripStore().hasTableSortState()) {
      writeParts(paramOutputStream, PartType.TABLE_SORT_STATE, localTable);
    }
    if (workbook.getRoundtripStore().hasTableColumns()) {
      writeParts(paramOutputStream, PartType.TABLE_COLUMNS, localTable);
    }
    if (workbook.getRoundtripStore().hasTableStyleInfo()) {
      writeParts(paramOutputStream, PartType.TABLE_STYLE_INFO, localTable);
    }
    paramOutputStream.write("</".getBytes());
    paramOutputStream.write("table".getBytes());
    paramOutputStream.write(">".getBytes());
  }
}
