package com.qo.android.quicksheet;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import unnamed.DocumentChecks;
import unnamed.InlineTextListener;

/**
 * The formula bar's text field. It tells its text listeners of every change and keeps the
 * cursor's position for the formula bar control.
 */
public class QSBarView extends EditText {

    public DocumentChecks editorListener;
    public int cursorPosition;
    public int cursorEnd;
    /** Set while the user types in the bar. */
    public boolean editing;
    public final List<InlineTextListener> textListeners = new ArrayList<>();

    public QSBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editing = hasFocus();
                for (InlineTextListener listener : new ArrayList<>(textListeners)) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onSelectionChanged(int start, int end) {
        super.onSelectionChanged(start, end);
        cursorPosition = start;
        cursorEnd = end;
    }
}
