package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

/** A table of a sheet, as its part's table element: its id, names, range and totals flag. */
public class XPOITableData extends XPOIStubObject {

    /** The table's part name in the package, e.g. "xl/tables/table1.xml". */
    public String partName;

    public XPOITableData(XmlPullParser parser) {
        super(parser);
    }

    public String getRef() {
        return getAttribute("ref");
    }

    public String getId() {
        return getAttribute("id");
    }

    /** name, null when not given */
    public String getTableName() {
        return getAttribute("name");
    }

    public String getDisplayName() {
        return getAttribute("displayName");
    }

    /** totalsRowShown, null when not given */
    public String getTotalsRowShown() {
        return getAttribute("totalsRowShown");
    }
}
