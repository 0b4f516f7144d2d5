/*
 * An EditText that InplaceTextEditor attaches beside the render view to collect typed text; key
 * presses go to the editor's handleKeyPress first, and only keys it leaves unhandled reach normal
 * EditText handling.
 */
package com.qo.android.am.pdflib.app;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

class HiddenEditText extends EditText
{
    private InplaceTextEditor editor;

    final TextBoxDecorator decorator;

    HiddenEditText(TextBoxDecorator decorator, Context context, String contents, InplaceTextEditor editor)
    {
        super(context);

        this.decorator = decorator;
        this.editor = editor;
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setText(contents);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return editor.handleKeyPress(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Reports a fixed size of Integer.MAX_VALUE by 100 regardless of content.
        setMeasuredDimension(Integer.MAX_VALUE, 100);
    }
}
