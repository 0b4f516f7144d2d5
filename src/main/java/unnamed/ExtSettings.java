package unnamed;

import android.app.Activity;

import com.qo.android.quickcommon.dragtoolbox.ui.BaseDragToolbox;
import com.qo.android.quickpoint.smtoolbox.ParagraphFormatTab;

/**
 * The paragraph tab of the presentation editor's drag toolbox.
 */
public class ExtSettings {

    public int paragraphTabId;
    public ParagraphFormatTab paragraphTab;

    public ExtSettings(Activity activity, BaseDragToolbox dragToolbox) {
        paragraphTab = new ParagraphFormatTab(activity);
        paragraphTabId = dragToolbox.addContent(paragraphTab.rootView);
    }
}
