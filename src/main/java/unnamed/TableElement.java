/*
 * Holds one Word table block. parseChildren sorts the parsed child elements into the properties,
 * the rows and the grid widths. The getters hand out the live lists, so edits through them change
 * this table. copy builds a new table from a clone of the properties, a new grid list and each
 * row's copy().
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xwpf.model.XPOIBlock;
import org.apache.poi.xwpf.usermodel.XTableCell;
import org.apache.poi.xwpf.usermodel.XTableProperties;
import org.apache.poi.xwpf.usermodel.XTableRow;
import org.xmlpull.v1.XmlPullParser;

/**
 * A table (w:tbl): its properties, the widths of its grid columns and its rows.
 */
public class TableElement extends XPOIBlock {

    /**
     * Starts as empty properties, so getProperties does not return null even when the table has no
     * properties element.
     */
    private XTableProperties properties = new XTableProperties();
    private List<Integer> grid = new ArrayList<>();
    private List<XTableRow> rows = new ArrayList<>();

    public TableElement(BlockContext context) {
        super(context);
    }

    public TableElement(XmlPullParser parser, BlockContext context) {
        super(parser, context);
    }

    /**
     * Throws IndexOutOfBoundsException for a row or column outside the table.
     */
    public XTableCell getCell(int row, int column) {
        return (XTableCell) rows.get(row).getCells().get(column);
    }

    public List<XTableRow> getRows() {
        return rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public XTableProperties getProperties() {
        return properties;
    }

    /** The widths of the grid columns in twentieths of a point. */
    public List<Integer> getGrid() {
        return grid;
    }

    /** A new table (no id yet) with copies of the properties, grid and rows. */
    public TableElement copy() {
        TableElement t = new TableElement(context);
        t.properties = (XTableProperties) properties.clone();
        t.grid = new ArrayList<>(grid);
        for (XTableRow row : rows) {
            t.rows.add(row.copy());
        }
        return t;
    }

    @Override
    public void parseChildren() {
        if (children != null) {
            // Children other than properties, rows and tblGrid are skipped; a later properties
            // element replaces an earlier one.
            for (XPOIStubObject o : (List<XPOIStubObject>) children) {
                if (o instanceof XTableProperties) {
                    properties = (XTableProperties) o;
                } else if (o instanceof XTableRow) {
                    rows.add((XTableRow) o);
                } else if ("tblGrid".equals(o.getLocalName()) && o.getChildren() != null) {
                    // Every child of tblGrid counts as a column. Its w attribute is parsed as a
                    // float and truncated, so "1440.7" becomes 1440, and a missing w gives 0.
                    for (XPOIStubObject col : (List<XPOIStubObject>) o.getChildren()) {
                        String w = col.getAttribute("w");
                        grid.add(w == null ? 0 : (int) Float.parseFloat(w));
                    }
                }
            }
        }
        // Runs even when there are no children.
        finishParsing();
    }
}
