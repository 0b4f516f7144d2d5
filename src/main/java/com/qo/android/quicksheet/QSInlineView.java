/*
 * An EditText that holds the cell it edits and forwards each text change to the listeners added
 * through addOnTextChangedListener. It also calls every show listener each time show makes it
 * visible. The cell is only stored here, so setCell and getCell let the code that starts and ends
 * an edit share it.
 */
package com.qo.android.quicksheet;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import unnamed.CellData;
import unnamed.InlineTextListener;
import unnamed.ShowListener;

/** The editor shown over the active cell while it is edited. */
public class QSInlineView extends EditText {

    private final List<ShowListener> showListeners = new ArrayList<>();
    private final List<InlineTextListener> textListeners = new ArrayList<>();
    private CellData cell;

    public QSInlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Color 0 is fully transparent, so whatever is drawn under the editor shows through it.
        setBackgroundColor(0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The loop runs over a copy, so a listener may add another listener while it is
                // being notified without breaking the iteration.
                for (InlineTextListener listener : new ArrayList<>(textListeners)) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** The cell being edited; null when none. */
    public void setCell(CellData cell) {
        this.cell = cell;
    }

    public CellData getCell() {
        return cell;
    }

    public void show() {
        setVisibility(VISIBLE);
        for (ShowListener listener : showListeners) {
            listener.onShow();
        }
    }

    public void hide() {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        setVisibility(INVISIBLE);
    }

    public void addOnShowListener(ShowListener listener) {
        showListeners.add(listener);
    }

    public void addOnTextChangedListener(InlineTextListener listener) {
        textListeners.add(listener);
    }
}
