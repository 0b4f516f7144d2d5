package org.apache.poi.xssf.usermodel;

import java.util.LinkedHashMap;
import java.util.Map;

/** A sheet of the spreadsheet model with its tables by name. */
public class XPOISheet {

    public final Map<String, XPOITableData> tables = new LinkedHashMap<>();

    /** The table of a name, null when there is none. */
    public XPOITableData getTable(String tableName) {
        return tables.get(tableName);
    }
}
