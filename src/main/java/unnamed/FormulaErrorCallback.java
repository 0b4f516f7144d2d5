package unnamed;

import com.qo.android.quicksheet.QSInlineControl;

/** After the wrong-formula message, puts the focus back in the inline editor to fix the formula. */
public class FormulaErrorCallback implements Runnable {

    private final QSInlineControl inlineControl;

    public FormulaErrorCallback(QSInlineControl inlineControl) {
        this.inlineControl = inlineControl;
    }

    @Override
    public void run() {
        inlineControl.focusEditor();
    }
}
