package unnamed;

import org.apache.poi.xssf.usermodel.XPOICellFormatsContainer;

/** The cell formats the open workbook defines, as the sheet's style set. */
public class SheetStyleSet {

    public int getStyleCount() {
        return XPOICellFormatsContainer.getCount();
    }
}
