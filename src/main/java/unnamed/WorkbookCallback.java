package unnamed;

import org.apache.poi.commonxml.model.XPOIStubObject;

/** The workbook as its part readers and writers see it. */
public interface WorkbookCallback {

    /** The workbook element was read. */
    void onWorkbook(XPOIStubObject workbook);

    /** The parts of the package kept as read, to be written back. */
    RoundtripStore getRoundtripStore();

    /** The style sheet element, the owner of the style sheet's kept parts. */
    XPOIStubObject getStyleSheet();
}
