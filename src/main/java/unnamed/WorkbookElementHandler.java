/*
 * Handles the SpreadsheetML workbook element by reporting that namespaced tag as its match and,
 * when parsed, wrapping the parser in a new stub and passing it to the callback given at
 * construction.
 */
package unnamed;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

public final class WorkbookElementHandler extends XmlElementHandler {
	private static QName workbookQName = QName.of("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "workbook");
	private WorkbookCallback workbookHandler;
	
	public WorkbookElementHandler(WorkbookCallback c) {
		this.workbookHandler = c;
	}
	
	@Override
	public final QName getTagName() {
		return workbookQName; 
	}
	
	@Override
	public final XPOIStubObject parseElement(XmlPullParser xmlParser, XPOIStubObject xpoiStubObject) {
		// The incoming stub argument is ignored, so each call builds and returns a fresh one.
		XPOIStubObject co = new XPOIStubObject(xmlParser);
		this.workbookHandler.onWorkbook(co);
		return co;
	}
}
