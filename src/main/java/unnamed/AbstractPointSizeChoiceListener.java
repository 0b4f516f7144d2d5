package unnamed;

import java.util.List;

import com.qo.android.quickword.ui.QWAbstractFontFormatTab;

/**
 * The size picked in the short font tab's list.
 */
public class AbstractPointSizeChoiceListener extends BasePointSizeChoiceListener {

    public AbstractPointSizeChoiceListener(QWAbstractFontFormatTab.PointSizeClickListener click, List sizes) {
        super(click.target, sizes);
    }
}
