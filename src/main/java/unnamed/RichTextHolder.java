/*
 * Contract for text held as runs, with run listing and appending.
 */
package unnamed;

import java.util.List;

import org.apache.poi.xssf.usermodel.XPOIRichTextRun;

public interface RichTextHolder {
	public String getText();
	public List getRuns();
	public void addRun(XPOIRichTextRun run);
}
