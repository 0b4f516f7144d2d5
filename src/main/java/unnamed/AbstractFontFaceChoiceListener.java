package unnamed;

import java.util.List;

import com.qo.android.quickword.ui.QWAbstractFontFormatTab;

/**
 * The face picked in the short font tab's list.
 */
public class AbstractFontFaceChoiceListener extends BaseFontFaceChoiceListener {

    public AbstractFontFaceChoiceListener(QWAbstractFontFormatTab.FontFaceClickListener click, List faces) {
        super(click.target, faces);
    }
}
