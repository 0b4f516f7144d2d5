package unnamed;

import org.apache.poi.xssf.usermodel.XPOIFont;

/**
 * A picture or chart that can be selected, moved, resized and deleted on the sheet. A chart keeps
 * its type and the range its data comes from.
 */
public class ImageChartItem extends CellRef {

    /** The chart type id (ChartCatalog); 0 for a picture. */
    public int chartType;
    public CellRange dataRange;
    public String title;
    /** The font of the chart's text; null for the default. */
    public XPOIFont font;
}
