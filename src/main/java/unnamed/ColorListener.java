/*
 * Callback contract that receives an XPOIColor through one method.
 */
package unnamed;

import org.apache.poi.xssf.usermodel.XPOIColor;

public interface ColorListener {
	void onColor(XPOIColor color);
}
