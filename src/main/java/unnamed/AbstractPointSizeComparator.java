package unnamed;

import com.qo.android.quickword.ui.QWAbstractFontFormatTab;

/**
 * Orders the short font tab's point sizes by their number.
 */
public class AbstractPointSizeComparator extends BasePointSizeComparator {

    public AbstractPointSizeComparator(QWAbstractFontFormatTab.PointSizeClickListener click) {
    }
}
