package unnamed;

import java.util.List;

import com.qo.android.quickword.ui.QWAbstractFontFormatTab;
import com.qo.android.quickword.ui.QWBaseFontFormatTab;

/**
 * The size picked in the font tab's list: it goes to the tab, and the list closes.
 */
public class BasePointSizeChoiceListener extends BaseFontFaceChoiceListener {

    public BasePointSizeChoiceListener(QWBaseFontFormatTab.PointSizeClickListener click, List sizes) {
        this(click.tab, sizes);
    }

    protected BasePointSizeChoiceListener(QWAbstractFontFormatTab tab, List sizes) {
        super(tab, sizes);
    }

    @Override
    protected void apply(FontProperties after, String choice) {
        after.setPointSize(Float.parseFloat(choice));
    }
}
