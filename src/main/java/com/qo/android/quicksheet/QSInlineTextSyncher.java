/*
 * Keeps the formula bar and the inline editor showing the same text. Each change is forwarded to
 * both, then copied into whichever one differs from it. A lone "=" typed on an editable sheet that
 * is not already in formula mode starts formula editing, with the bar cursor after the equals
 * sign.
 */
package com.qo.android.quicksheet;

import unnamed.InlineTextListener;

public class QSInlineTextSyncher implements InlineTextListener
{
    private QSBarControl barControl = null;
    private QSInlineControl inlineControl = null;
    private String lastText;

    public QSInlineTextSyncher(QSBarControl barControl, QSInlineControl inlineControl) {
        super();
        this.barControl = barControl;
        this.inlineControl = inlineControl;
    }

    private boolean isTextChanged(String s) {
        // lastText is null until onTextChanged sets it, so this must only be called after that
        // assignment.
        return (!lastText.equals(s));
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        barControl.onTextChanged(s, start, before, count);
        inlineControl.onTextChanged(s, start, before, count);

        // Stored before the comparisons below, so both views are checked against the new text.
        lastText = s.toString();
        if (isTextChanged(barControl.getText())) {
            barControl.setText(lastText);
        }
        if (isTextChanged(inlineControl.getText())) {
            inlineControl.setInlineText(lastText);
        }
        // "=" typed first starts a formula in the formula bar: cells tapped next go into it
        QSSheetGridControl sheetGrid = inlineControl.sheetGrid;
        if ("=".equals(lastText) && !sheetGrid.readOnly && !sheetGrid.formulaMode) {
            sheetGrid.quicksheet.startFormulaEdit();
            barControl.setCursorPosition(1);
        }
    }

    @Override
    public final void cancelEdit() {
        barControl.cancelEdit();
        // Cancel goes to both views, bar first.
        inlineControl.cancelEdit();
    }
}
